/*
 * Runs a system-tray client that downloads the user's subscriptions in the background about once
 * an hour, and offers a few Swing panes for login, preferences and an about screen. main reads the
 * command-line flags, decides on a base directory and hands a new instance to NisClient. init,
 * given a controller, loads text resources, preferences and speech, reads the stored login, builds
 * the frame and tray menu, and starts the downloader thread last. That thread disables the
 * Download item, calls the controller to download, then waits up to an hour or until the tray's
 * Download item notifies it. Controller callbacks such as downloadCompleted, cancelDownload and
 * connectionFailed return the menu to idle through restoreMenu, and every pane is created on first
 * use inside one CardsManager and switched to by name through show.
 */
package com.drataza.vp.client.ui.autodownload;

import com.drataza.util.DratazaFile;
import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColor;
import com.drataza.util.ui.DratazaColorScheme;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.DratazaFrame;
import com.drataza.util.ui.DratazaHotkeyManager;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.HotkeyConfigurator;
import com.drataza.vp.client.ClientUser;
import com.drataza.vp.client.NisClient;
import com.drataza.vp.client.NisController;
import com.drataza.vp.client.NisView;
import com.drataza.vp.client.Publication;
import com.drataza.vp.client.ui.AboutPane;
import com.drataza.vp.client.ui.AboutPaneObserver;
import com.drataza.vp.client.ui.DratazaLookAndFeel;
import com.drataza.vp.client.ui.CardsManager;
import com.drataza.vp.client.ui.ConfirmAccessibilityChangePaneObserver;
import com.drataza.vp.client.ui.InternetPreferencesPane;
import com.drataza.vp.client.ui.LoginPane;
import com.drataza.vp.client.ui.LoginPaneObserver;
import com.drataza.vp.client.ui.PreferencesMenuPane;
import com.drataza.vp.client.ui.PreferencesPaneObserver;
import com.drataza.vp.client.ui.TTS;
import com.drataza.vp.client.ui.TTSPreferencesPane;
import com.drataza.vp.client.ui.TextPreferencesPane;
import com.drataza.vp.client.ui.UserPreferences;
import com.drataza.vp.client.ui.VPPreferencesPane;
import com.drataza.vp.client.ui.VpVersion;
import com.drataza.vp.client.ui.images.ImageLoader;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.Subscription;
import com.drataza.vp.util.UserLogin;
import com.drataza.xml.Directory;

import java.awt.AWTException;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Serves as the view handed to the client, the observer of preferences and login panes, and the
 * hotkey manager that init registers with HotkeyConfigurator.
 */
public class AutoDownload implements NisView, DratazaMenuObserver,
  DratazaHotkeyManager, AboutPaneObserver, LoginPaneObserver,
  PreferencesPaneObserver {
  /**
   * Set through setController from init; download and the Stop menu item call it.
   */
  private NisController __controller;
  private Debug __debug = Debug.getInstance ("AUTO_DOWNLOADER");
  private Image __iconImage;
  /**
   * Created with the instance but started only at the end of init, after the tray items it touches
   * exist; its monitor is also the wake-up signal used by the Download menu item.
   */
  private DownloaderThread __thread = new DownloaderThread ();
  /**
   * Taken from the controller in init; prepareUI reads its user name and password, so init must
   * set it before building the UI.
   */
  private ClientUser __user;

  private TrayIcon __trayIcon;
  private PopupMenu __popup;
  /**
   * Download is disabled while a cycle runs or while no login is stored; Stop is enabled only
   * during a cycle, and both are toggled by the downloader loop, restoreMenu, updateUserLogin and
   * forgetUser.
   */
  private MenuItem __itemDownload;
  private MenuItem __itemStopDownload;

  /**
   * Names of cards shown before __current, pushed by show.
   */
  private Stack <String> __previousPanes;
  /**
   * Null until the first card is shown, so the first show pushes nothing onto __previousPanes.
   */
  private String __current;

  private DratazaFrame __frame;
  private CardsManager __pane;

  private String __productNameAndVersion;

  /**
   * Must run after __user is set, because the login check near the end reads it; builds the frame
   * first, then the popup with six items and one separator, then adds the tray icon.
   */
  private void prepareUI () {
    setLookAndFeel ();
    buildMainFrame ();

    SystemTray tray = SystemTray.getSystemTray ();

    __iconImage = ImageLoader.getImage ("logo_vp_16.png");

    __popup = new PopupMenu ();

    // Opens the preferences menu silently, so its description is not spoken.
    MenuItem item = new MenuItem ("Préférences");
    item.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
      	showPreferencesMenu (true);
      }
    });    

    __popup.add (item);
    item.setFont (new Font ("Arial", Font.PLAIN, UserPreferences.FONT_SIZE));

    item = new MenuItem ("Télécharger maintenant");
    item.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        // The downloader holds its monitor through a whole download cycle, so the notify is sent
        // from a thread of its own and the menu does not wait for the cycle to end.
        new Thread () {
          public void run () {
            synchronized (__thread) {
              __thread.notify ();
            }
          }
        }.start ();
      }
    });

    __popup.add (item);
    __itemDownload = item;
    item.setFont (new Font ("Arial", Font.PLAIN, UserPreferences.FONT_SIZE));

    // Cancels through the controller and restores the menu at once, without waiting for the
    // cancelDownload callback; it starts disabled and is enabled only by the downloader loop.
    item = new MenuItem ("Arrêter le téléchargement");
    item.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        __controller.cancelDownloadSubscriptions ();
        restoreMenu ();
      }
    });

    __popup.add (item);
    __itemStopDownload = item;
    __itemStopDownload.setEnabled (false);
    item.setFont (new Font ("Arial", Font.PLAIN, UserPreferences.FONT_SIZE));

    item = new MenuItem ("Informations utilisateur");
    item.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        showLogin ();
      }
    });

    __popup.add (item);
    item.setFont (new Font ("Arial", Font.PLAIN, UserPreferences.FONT_SIZE));

    __popup.addSeparator ();

    item = new MenuItem ("A propos...");
    item.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        showAbout ();
      }
    });

    __popup.add (item);
    item.setFont (new Font ("Arial", Font.PLAIN, UserPreferences.FONT_SIZE));

    // Ends the JVM with status 0 straight away, which also ends the downloader thread.
    item = new MenuItem ("Quitter");
    item.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        System.exit (0);
      }
    });

    __popup.add (item);
    item.setFont (new Font ("Arial", Font.PLAIN, UserPreferences.FONT_SIZE));

    __trayIcon = new TrayIcon (__iconImage,
        "Vocale Presse - Téléchargeur automatique", __popup);
    __trayIcon.setImageAutoSize (true);

    // With no stored login the Download item stays disabled and the tooltip asks for user
    // information, until loginProvided calls restoreMenu.
    if (__user.getUserName () == null
          || __user.getPassword () == null) {
      if (__debug.medium)
        __debug.println ("No user information found on disk...");

      __trayIcon.setToolTip ("Veuillez entrer les informations utilisateur.");
      __itemDownload.setEnabled (false);
    }

    // If the tray refuses the icon the error is only printed; the downloader thread is still
    // started by init and keeps running.
    try {
      tray.add (__trayIcon);
    } catch (AWTException e) {
      System.err.println ("TrayIcon could not be added.");
    }
  }

  /**
   * Colors and font size from the preferences are set before the Metal look and feel is installed;
   * if installing it fails, the default look and feel stays.
   */
  private void setLookAndFeel () {
    DratazaLookAndFeel.setLookAndFeelColors (
      UserPreferences.FOREGROUND,
      UserPreferences.BACKGROUND,
      UserPreferences.FONT_SIZE);

    try {
      UIManager.setLookAndFeel ("javax.swing.plaf.metal.MetalLookAndFeel");
    } catch (Exception e) {
      __debug.println (
          "Windows look and feel not avaible. Using default.");
    }
  }

  private boolean contains (String compName) {
    return __pane.contains (compName);
  }

  private JComponent getComponent (String compName) {
    return __pane.getComponent (compName);
  }

  private void hide () {
    if (__debug.medium)
      __debug.println ("In hide (). Hiding Frame.");

    __frame.setVisible (false);
  }

  /**
   * The one-argument form is silent: the card's description is not spoken.
   */
  protected void show (String component) {
    show (component, true);
  }

  /**
   * When the name differs from the current card, it records the previous card, installs hotkeys on
   * the new one, optionally speaks its description, stamps the activation time and switches cards;
   * a null or unchanged name only makes the frame visible again. Example: with the preferences
   * menu showing, choosing the TTS item calls show ("ttspref", false), pushes "preferencesmenu"
   * and speaks the TTS pane's description.
   */
  private void show (String component, boolean silent) {
    if (component != null && !component.equals (__current)) {
      // The card that was shown before goes on __previousPanes. Nothing shown here pops it.
      if (__current != null) {
          __previousPanes.push (__current);
      }

      __current = component;

      if (__debug.medium)
        __debug.println ("Showing card: " + __current);

      // Every card registered in __pane must be a DratazaComponent, or this cast fails.
      DratazaComponent comp =
        (DratazaComponent)getComponent (__current);

      HotkeyConfigurator.install (comp);

      if (!silent) {
        if (__debug.medium)
          __debug.println (
              "Calling say from AutoDownload::show () with comp.getDescription ()");

          if (TTS.def != null) {
            TTS.def.say (comp.getDescription ());
          }
      }

      // The activation time is stamped even for silent shows, whenever a speech engine exists.
      if (TTS.def != null) {
        TTS.setLastWindowActivation (System.currentTimeMillis ());
      }

      __pane.show (__current);
      __frame.validate ();
      __frame.setVisible (true);
    } else {
      __frame.setVisible (true);
    }
  }

  /**
   * Builds the frame with icons from 16 to 1024 pixels, the shared cards manager and listeners
   * that hide the frame instead of disposing it.
   */
  private void buildMainFrame () {
    ArrayList <Image> icons = new ArrayList <Image> ();

    icons.add (ImageLoader.getImage ("logo_vp_16.png"));
    icons.add (ImageLoader.getImage ("logo_vp_32.png"));
    icons.add (ImageLoader.getImage ("logo_vp_64.png"));
    icons.add (ImageLoader.getImage ("logo_vp_128.png"));
    icons.add (ImageLoader.getImage ("logo_vp_256.png"));
    icons.add (ImageLoader.getImage ("logo_vp_512.png"));
    icons.add (ImageLoader.getImage ("logo_vp_1024.png"));

    __frame = new DratazaFrame (
                            icons,
                            "Vocale Presse - Northwind Labs - www.northwind.example",
                            "Vocale Presse - Northwind Labs - www.northwind.example");

    // Every pane is later added to this manager under a name, and show switches between them by
    // that name.
    __pane = CardsManager.getMainManager ();
    __pane.setName ("VP mainpane");

    __previousPanes = new Stack <String> ();

    Container mainPane = __frame.getContentPane ();
    mainPane.setName ("Java Main Pane");
    mainPane.add (__pane);

     // Closing only hides the window and passes Escape to the current card, so the card reacts as
     // if Escape had been pressed while the program stays in the tray.
     __frame.addWindowListener (new WindowAdapter() {
      public void windowClosing (WindowEvent e) {
        hide ();
        escapePressed ((DratazaComponent)__pane.getCurrent ());
      }
    });

    __frame.addWindowStateListener (new WindowAdapter () {
      public void windowStateChanged (WindowEvent e) {
        // Any state other than maximized hides the frame; it is then maximized again
        if (e.getNewState () != Frame.MAXIMIZED_BOTH) {
          hide ();
          escapePressed ((DratazaComponent)__pane.getCurrent ());
        }
        __frame.setExtendedState (Frame.MAXIMIZED_BOTH);
      }
    });

    __frame.addWindowFocusListener (new WindowAdapter () {
      public void windowLostFocus (WindowEvent e) {
        if (__debug.medium)
          __debug.println ("In windowLostFocus for main frame.");

      }

      // Gaining focus refreshes the speech activation time and notifies HotkeyConfigurator.
      public void windowGainedFocus (WindowEvent e) {
        if (__debug.medium)
          __debug.println ("In windowGainedFocus for main frame.");

        if (TTS.def != null) {
          TTS.setLastWindowActivation (System.currentTimeMillis ());
        }

        HotkeyConfigurator.focusGained ();
      }
    });

    // Sized to the usable screen area returned by getMaximumWindowBounds, made non-resizable and
    // centered.
    __frame.pack ();
    __frame.setBounds (
      GraphicsEnvironment
        .getLocalGraphicsEnvironment ().getMaximumWindowBounds ());
    __frame.setResizable (false);
    __frame.setLocationRelativeTo (null);
  }

  /**
   * The frame is made visible before the card is created; the pane is built once, and init runs on
   * every call to reset it before it is shown.
   */
  private void showAbout () {
    __frame.setVisible (true);

    if (!contains ("about")) {
      __pane.add (new AboutPane (this, __productNameAndVersion), "about");
    }

    AboutPane about = (AboutPane)getComponent ("about");
    about.init ();
    show ("about");
  }

  /**
   * Both callbacks only hide the frame, and "about" stays the current card, so a later showAbout
   * takes the else branch of show and simply makes the frame visible again.
   */
  public void quitReading () {
    quitReadingAbout ();
  }

  public void quitReadingAbout () {
    if (__debug.medium)
      __debug.println ("In quitReadingAbout...");

    hide ();
  }

  /**
   * The frame is hidden in either case; only when credentials are provided are they stored on the
   * user, kept through rememberUser and the menu restored, so Download becomes enabled.
   */
  public void loginProvided (boolean provided,
                             String login,
                             String passwd) {
    hide ();

	  if (provided) {
      __trayIcon.setToolTip (
        "Vocale Presse " +
        VpVersion.getFullVersion () +
        " - Téléchargeur automatique");

      __user.setUserName (login);
      __user.setPassword (passwd);
      __user.rememberUser ();

      restoreMenu ();
	  }
  }

  /**
   * The pane is reused and refilled each time with the current name and password, which may be
   * null when none are stored.
   */
  private void showLogin () { 
    if (__debug.medium)
      __debug.println ("Showing LoginPane...");

	  if (!contains ("loginpane")) {
	    __pane.add (new LoginPane (this), "loginpane");
	  }
	
	  LoginPane lp = (LoginPane)getComponent ("loginpane");
	  lp.init (__user.getUserName (),
	           __user.getPassword ());

	  show ("loginpane");
	}

  /**
   * Dispatches on the menu item id; unknown ids are ignored, and "backtomainmenu" hides the frame
   * instead of returning to an earlier card.
   */
  public void doAction (DratazaMenuItem item) {
    if ("ttspref".equals (item.getId ()))
      showTTSPreferencesPane ();
    else if ("textpref".equals (item.getId ()))
      showTextPreferencesPane ();
    else if ("vppref".equals (item.getId ()))
      showVPPreferencesPane ();
    else if ("internetpref".equals (item.getId ()))
      showInternetPreferencesPane ();
    else if ("backtomainmenu".equals (item.getId ()))
      hidePreferences ();
  }

  /**
   * These sub-panes are shown with speech on, so their descriptions are spoken.
   */
  private void showTTSPreferencesPane () {
    if (!contains ("ttspref")) {
      __pane.add (new TTSPreferencesPane (this), "ttspref");
    }

    show ("ttspref", false);
  }

  public void showVPPreferencesPane () {
    if (!contains ("vppref")) {
      __pane.add (new VPPreferencesPane (this), "vppref");
    }

    show ("vppref", false);
  }

  private void showInternetPreferencesPane () {
    if (!contains ("internetpref")) {
      __pane.add (new InternetPreferencesPane (this), "internetpref");
    }

    show ("internetpref", false);
  }

  private void showTextPreferencesPane () {
    if (!contains ("textpref")) {
      __pane.add (new TextPreferencesPane (this, __frame), "textpref");
    }

    show ("textpref", false);
  }

  /**
   * Each hide callback returns to the preferences menu, spoken this time.
   */
  public void hideVPPreferencesPane () {
    showPreferencesMenu (false);
  }

  public void setNbIssuesToKeep (int nbIssuesToKeep) {
  }

  /**
   * Besides the static forget call, only the menu and tooltip change; Download stays disabled
   * until a login is provided.
   */
  public void forgetUser () {
    ClientUser.forgetUser ();

    __itemDownload.setEnabled (false);
    __trayIcon.setToolTip ("Veuillez entrer les informations utilisateur.");
  }

  public void hideInternetPreferencesPane () {
    showPreferencesMenu (false);
  }

  public void hideTextPreferencesPane () {
    showPreferencesMenu (false);
  }

  public void hideTTSPreferencesPane () {
    showPreferencesMenu (false);
  }

  private void hidePreferences () {
    hide ();
  }

  /**
   * Created on first use; it is silent when opened from the tray and spoken when a sub-pane
   * returns to it.
   */
  private void showPreferencesMenu (boolean silent) {
    if (!contains ("preferencesmenu"))
      __pane.add (new PreferencesMenuPane (this), "preferencesmenu");

    show ("preferencesmenu", silent);
  }

  /**
   * Any Throwable from the controller is logged and swallowed, so the downloader loop goes on to
   * its hourly wait instead of dying.
   */
  public void download () {
    try {
      __controller.downloadSubscriptions ();
  	} catch (Throwable t) {
      ExceptionDebug.printStackTrace (t);
  	} 
  }

  /**
   * Builds a JSON object by string concatenation; for a default locale with language "fr" and
   * country "FR" the locale value is "fr_FR", and an empty country gives "fr_".
   */
  public String getAppInfo () {
	  __debug.println ("Generating app info...");

	  return "{" +
	   "\"app\":\"autodownload\"," +
	   "\"version\":\"" + VpVersion.getFullVersion () + "\"," +
	   "\"locale\":\"" + Locale.getDefault ().getLanguage () + "_" +
	                     Locale.getDefault ().getCountry () + "\"," +
	   "\"type\":\"computer\"," +
	   "\"os\":\"" + Configuration.PLATFORM + "\"," +
	   "\"osversion\":\"" + Configuration.PLATFORM_VERSION +
	   "\"}";
  }

  public UserLogin getUserLogin () {
    return __user;
  }

  /**
   * Returns true only when both name and password are present; a false result disables both tray
   * items and sets the prompting tooltip, while true changes nothing.
   */
  public boolean updateUserLogin () {
    if (__debug.medium) {
      __debug.println ("In updateUserLogin ()...");
    }

    boolean ret;
    if (__user.getUserName () != null && __user.getPassword () != null) {
      ret = true;
    } else {
      if (__debug.medium) {
        __debug.println ("No user information found on disk...");
      }

      __trayIcon.setToolTip ("Veuillez entrer les informations utilisateur.");
      __itemStopDownload.setEnabled (false);
      __itemDownload.setEnabled (false);     
    	ret = false;   	
    }


    return ret;
  }

  public void setController (NisController controller) {
    __controller = controller;
  }

  public void initDownload () {
    if (__debug.medium)
      __debug.println ("Starting download...");
  }

  /**
   * Progress is only logged; the tray does not show it.
   */
  public void updateDownload (PublicationDef pub, double completion) {
    if (__debug.medium)
      __debug.println (
        "Receveived subscription info: " + pub + ", Completion: " + completion);
  }

  public void cancelDownload () {
    if (__debug.medium)
      __debug.println ("Download was cancelled by user...");
    restoreMenu ();
  }

  public void downloadCompleted () {
    if (__debug.medium)
      __debug.println ("Download is over...");
    restoreMenu ();
  }

  public void downloadPricesCompleted (Directory dir) {
  }

  public void downloadMySubsCompleted (Directory dir) {
  }

  /**
   * Returns the menu to idle: the tooltip shows the next download time, Stop is disabled and
   * Download enabled; completion, cancel, connection failure, a provided login and the Stop item
   * all lead here.
   */
  private void restoreMenu () {
    __trayIcon.setToolTip (
      "Vocale Presse " + VpVersion.getFullVersion () +
      " - Téléchargeur automatique\n" +
      "Prochain téléchargement à " + nextDownloadTime ());
    __itemStopDownload.setEnabled (false);
    __itemDownload.setEnabled (true);
  }

  /**
   * A failed connection is handled like a finished cycle, so the menu returns to idle.
   */
  public void connectionFailed () {
    if (__debug.medium)
      __debug.println ("Connection to the server failed...");
    downloadCompleted ();
  }

  public void forceUpdateNotification () {
    if (__debug.medium)
      __debug.println ("About to download new version...");
  }

  public void doneWithUpdate () {
  }

  public void forceUpdateStatus (int completion) {
    if (__debug.medium)
      __debug.println ("Downloading new version: " + completion);
  }

  /**
   * Current time plus one hour in 24-hour "H:mm" form, with no leading zero on the hour: 9:05
   * gives "10:05" and 23:30 gives "0:30".
   */
  private String nextDownloadTime () {
    Calendar cal = Calendar.getInstance ();
    cal.add (Calendar.HOUR_OF_DAY, 1);

    SimpleDateFormat timeWriter = new SimpleDateFormat ("H:mm");
    return timeWriter.format (cal.getTime ());
  }

  /**
   * Inner, non-static thread, so it reads the outer instance's tray items and controller directly.
   */
  class DownloaderThread extends Thread {
    public void run () {
      __debug.println (
        "Starting downloader. Waiting for a minute before going on...");

      // The first delay comes from Configuration.SLEEP in seconds, and is 60 when that is zero or
      // negative; for example, SLEEP of 30 gives wait (30000), and a notify from the Download item
      // ends the wait early.
      int sleep = Configuration.SLEEP;
      if (sleep <= 0) {
      	sleep = 60;
      }
      if (sleep > 0) {
          synchronized (this) {
              try {
                wait (sleep * 1000);
              } catch (Exception e) {
                e.printStackTrace ();
             }
           }
      }

      // The loop has no exit; the thread is created from the main thread without being marked
      // daemon, so it keeps running until System.exit.
      while (true) {
        // The whole cycle runs while holding the monitor, so a notify() sent during download()
        // waits in its own thread until wait() is reached. A notify() that comes while no thread
        // is waiting does nothing.
        synchronized (this) {
          try {
            __itemDownload.setEnabled (false);
            __itemStopDownload.setEnabled (true);

            __trayIcon.setToolTip (
              "Vocale Presse " + VpVersion.getFullVersion () +
              " - Téléchargeur automatique\n" +
              "Téléchargement en cours...");

            download ();
            // Waits one hour, 3,600,000 ms, or until the Download item notifies; an exception such
            // as an interrupt is logged and the next cycle starts at once.
            wait (3600000); // 60 min
          } catch (Exception e) {
          	
          	ExceptionDebug.printStackTrace (e);
          }
        }
      }
    }
  }

  public String getBaseConfDir (String platform)
    throws ExceptionInInitializerError, IOException {
    return "";
  }
  
  /**
   * The order matters: the user and controller come first, text resources are loaded before colors
   * and preferences, a speech failure is only logged so the program runs without speech, and the
   * login is read before prepareUI checks it.
   */
  public void init (NisController controller) {
    __debug.println ("Initializing AutoDownload");
    __user = controller.getUser ();
    System.out.println ("Got user from controller : " + __user);
    setController (controller);
    
    TextResources.init ();
    DratazaColor.init (TextResources.getInstance ());
    DratazaColorScheme.init (TextResources.getInstance ());
    HotkeyConfigurator.setManager (this);
    
    UserPreferences.load (TextResources.getInstance ());
    
    // Result has the form product name, resource "version" text, a space, then the version string.
    String version = VpVersion.getVersion ();
    String productName = "Vocale Presse " +
      TextResources.getInstance ().get ("version") + " ";

    __productNameAndVersion = productName + version;
    
    try {
      // Voices are looked up in a "voices" folder under Configuration.LIB_DIR.
      TTS.setLibPath (Configuration.LIB_DIR + "/voices");
      TTS.init (
        UserPreferences.SYNTHE,
        UserPreferences.VOICE_NAME);
        
      TTS.setSpeed (UserPreferences.SPEECH_RATE);
      TTS.setVolume (UserPreferences.VOLUME);
      TTS.loadDictionnaries ();
      
    } catch (Exception e2) {
      ExceptionDebug.printStackTrace ("TTS initialization error", e2);
    }
    
    __user.retrieveUserLoginInfo ();
     
    prepareUI ();
    __thread.start ();
  }

  public boolean internetNotConnected () {
    return false;
  }

  public boolean internetConnectionFailed () {
    return false;
  }

  public void expiredSubscription(Subscription sub) {
  }
  
  
  public void destroy () {

  }

  public void listenTo(PublicationDef pub) { /* NO THINGS TO DO */  }

  public void setVisible (boolean show) {
  }

  /**
   * Any connection error ends the cycle and restores the idle menu.
   */
  public void setConnectionError (Exception e) {
    downloadCompleted ();
  }

  public void showSplashPage () {

  }

  public void hideSplashPage () {

  }

  @Override
  public boolean isMobile() {
    return false;
  }

  /**
   * Maps os.name to a family by substring, e.g. "Windows 10" to "Windows" and "Mac OS X" to "Mac";
   * Windows without inst.txt gets a subfolder of the default user directory, Mac gets that
   * directory itself, and every other case, Windows with INST set included, gets ".".
   */
  private static String getBaseConfDir ()
    throws ExceptionInInitializerError, IOException {

    String platform = System.getProperty ("os.name");
    platform = platform.toLowerCase ();
    if (platform.indexOf ("windows") != -1) {
      platform = "Windows";
    } else if (platform.indexOf ("mac") != -1) {
      platform = "Mac";
    } else if (platform.indexOf ("linux") != -1) {
      platform = "Linux";
    }

    if ("Windows".equals (platform) && !Configuration.INST) {
      FileSystemView fs = FileSystemView.getFileSystemView ();
      return fs.getDefaultDirectory ().getCanonicalPath () + "/VocalePresse";
    } else if ("Mac".equals (platform)) {
	    FileSystemView fs = FileSystemView.getFileSystemView ();
	    return fs.getDefaultDirectory ().getCanonicalPath ();
    }

    return ".";
  }


  /**
   * Base64 coders are installed first; recognised flags are -console, -debug for a log file and
   * -level N, and any exception during startup is printed before exiting with status 1.
   */
  public static void main (String [] args) {
    try {
      Base64Factory.DECODER = new Base64Decoder ();
      Base64Factory.ENCODER = new Base64Encoder ();

      boolean console	= false;
      boolean logfile = false;
      int level       = -1;

      for (int i = 0; i < args.length; i++) {
        if ("-console".equals (args[i])) {
          console = true;
        }
        if ("-debug".equals (args[i])) {
          logfile = true;
        }
        // The value after -level is consumed by i++; a non-number throws NumberFormatException and
        // a missing value throws ArrayIndexOutOfBoundsException, and both end in exit status 1.
        if ("-level".equals (args[i])) {
          i++;
          level = Integer.parseInt (args[i]);
        }
        if ("-l".equals (args[i])) {
        }
      }

      // Must run before getBaseConfDir, since Configuration.INST decides the Windows directory
      // there.
      DratazaFile f = new DratazaFile ("./inst.txt");
      if (f.exists ()) {
        Configuration.INST = true;
      }
      
      NisClient client =
        new NisClient (console, logfile, level, getBaseConfDir (),
                new AutoDownload ());
      client.init ();

      // Runs only after client.init returns; old issues beyond Configuration.NB_ISSUES_TO_KEEP are
      // then cleaned.
      UserPreferences.ADMIN = true;
      Publication.cleanOldPublications (Configuration.NB_ISSUES_TO_KEEP);
    } catch (Exception e) {
      e.printStackTrace ();

      System.exit (1);
    }
  }

  /**
   * Speaks only when an engine exists and is resumed; otherwise the text is dropped.
   */
  public void sayFocus (String text, boolean updateLast) {
    if (__debug.medium) {
      __debug.println ("Window gained Focus -> HotKey focusGained () -> SAY... " + text);
    }

    if (TTS.def != null && TTS.def.isResumed ()) {
      TTS.def.sayFocus (text, updateLast);
    }
  }

  /**
   * The hotkey handlers here return true in every case, whether or not an engine exists.
   */
  public boolean increaseSpeed () {
    TTS.increaseSpeed ();
    return true;
  }

  public boolean mute () {
    if (TTS.def != null) {
      TTS.def.cancelAll ();
    }
    return true;
  }

  public boolean sayAndForget (String text) {
    if (TTS.def != null) {
      TTS.def.sayAndForget (text);
    }

    return true;
  }

  public boolean sayLastAgain () {
    if (TTS.def != null) {
      TTS.def.sayLastAgain ();
    }

    return true;
  }

  public boolean reduceSpeed () {
    TTS.reduceSpeed ();

    return true;
  }

  /**
   * Escape and Tab are forwarded to the given component, which decides the result.
   */
  public boolean escapePressed (DratazaComponent component) {
    return component.escapePressed ();
  }

  public boolean tabPressed (DratazaComponent component) {
    return component.tabPressed ();
  }

  /**
   * The change is confirmed at once, without showing any pane.
   */
  public void showConfirmAccessibilityChangePane (
                ConfirmAccessibilityChangePaneObserver obs) {
    obs.confirmAccessibilityChange ();
  }

  public void restart () {
  }

  public void simpleRestart() {
  }

  public void updatePreferencesPane () {
  }

  /**
   * A user the controller reports as valid is kept through rememberUser.
   */
  public void userIsValid () {
    __user.rememberUser ();
  }
  
  /**
   * These adapters route the controller's subscription callbacks to the generic progress,
   * completion and error handlers above.
   */
  public void downloadSubscriptionsUpdate (PublicationDef def, double completion) { updateDownload (def, completion); }
  public void downloadSubscriptionsCompleted (int downloaded, List <Subscription> expiredSubs) { downloadCompleted (); }
  public void downloadSubscriptionsError (Exception e) { setConnectionError (e); }
  public void downloadSubscriptionsConnectionFailed () { connectionFailed (); }

  public void downloadPricesError (Exception e) { /* NO THINGS TO DO */ }
  public void downloadPricesConnectionFailed () { /* NO THINGS TO DO */ }

  public void downloadMySubsError (Exception e) { /* NO THINGS TO DO */ }
  public void downloadMySubsConnectionFailed () { /* NO THINGS TO DO */ }
}
