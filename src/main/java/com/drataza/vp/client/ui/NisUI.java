/*
 * Drives the desktop client's Swing window as a set of named cards held by a CardsManager, and
 * acts as the view for the NisController and as the observer for the panes it creates. Panes are
 * usually built on first use under a fixed string id. show pushes the current id onto a history
 * stack and showPrevious pops it, so going back depends on that push and pop order. init must run
 * first, because it sets up text resources, preferences, speech, bookmarks, the look and feel and
 * the frame in that order. Several methods called by the controller block their caller, polling a
 * pane every 100 ms until it reports it is done.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.tts.SynthesizerNone;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColor;
import com.drataza.util.ui.DratazaColorScheme;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.DratazaFrame;
import com.drataza.util.ui.DratazaHotkeyManager;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuList;
import com.drataza.util.ui.HotkeyConfigurator;
import com.drataza.util.ui.TTSCallbacksListenerIFC;
import com.drataza.vp.client.ClientUser;
import com.drataza.vp.client.NisController;
import com.drataza.vp.client.NisView;
import com.drataza.vp.client.Publication;
import com.drataza.vp.client.ui.images.ImageLoader;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.PaperItem;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.Subscription;
import com.drataza.vp.util.UserLogin;
import com.drataza.xml.Directory;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Nis native user interface
 */
public class NisUI implements NisView, DratazaHotkeyManager,
		DratazaMainMenuObserver, QuitPaneObserver,
		LatestBookmarkPaneAlertObserver, DownloadPaneObserver,
		DownloadPricesPaneObserver, DownloadMySubsPaneObserver,
		MySubsPaneObserver, MyBookmarksPaneObserver,
		PublicationChooserPaneObserver, AboutPaneObserver,
		PublicationPaneObserver, PricesPaneObserver, PreferencesPaneObserver,
		NothingDownloadedPaneObserver, PaperInfoPaneObserver,
		ConnectionFailedPaneObserver, WrongLoginPaneObserver, InternetNotConnectedPaneObserver,
		InternetConnectionFailedPaneObserver, SubscriptionExpiredPaneObserver,
		HelpPaneObserver, SupportPaneObserver, BadPublicationPaneObserver,
		FirstTimePaneObserver {

	/**
	 * Singleton set by createInstance; it stays null until the first call.
	 */
	public static NisUI ui=null;
	
	/**
	 * Title text for the about pane, built in init from a fixed product name, the localized
	 * "version" text and VpVersion's full display string.
	 */
	private String					__productFullVersion;
	private DratazaFrame 					__frame;
	private CardsManager 					__pane;
	private NisController 					__controller;
	private Debug 							__debug = Debug.getInstance("NisUI");
	/**
	 * Id of the card on screen, set to MAIN_MENU_ID by init. Background threads and controller
	 * callbacks compare it to decide whether their result still applies to what the user sees.
	 */
	private String 							__current;
	/**
	 * History of card ids. buildMainFrame seeds it with MAIN_MENU_ID, show pushes, and
	 * showPrevious pops. The prices and subscriptions panes also pop it to drop their loading
	 * card.
	 */
	private Stack<String> 					__previousPanes;
	private ClientUser 						__user;
	private MainMenuPane 					__mainMenu;
	/**
	 * Process started by launchSupport; it is null when none was started or after killSupport.
	 */
	private Process 						__supportProcess;
	/**
	 * Set by the speech callback in sayHello when the greeting ends, and polled by the startup
	 * wait loop.
	 */
	private boolean							__goOn;
	
	/**
	 * Main menu id
	 */
	private static final String MAIN_MENU_ID = "mainmenupane";
	
	/**
	 * Creates a NisUI
	 * @param lang
	 */
	public static NisUI createInstance(String lang) {
		// Only the first call builds the instance; later calls return it and ignore lang, so the
		// default locale is set just once.
		if (ui==null)
			ui = new NisUI(lang);
		return ui;
	}
	
	/**
	 * Creates a NisUI
	 */
	private NisUI() {
		this("fr_FR");
	}
	
	/**
	 * Creates a NisUI and sets default locale
	 * @param locale
	 */
	private NisUI(String locale) {
		if (locale==null)
			locale = "fr_FR"; // default language
		
		// The locale must hold a language and a country separated by "_": "en_US" gives language
		// "en" and country "US". A string without "_" makes the second nextToken throw
		// NoSuchElementException, and any parts after the second are ignored.
		StringTokenizer st = new StringTokenizer(locale, "_");
		String lang = st.nextToken();
		String country = st.nextToken();
		
		if (__debug . medium)
			__debug.println("Using locale : " + locale);
		// Changes the JVM-wide default locale, which getAppInfo later reports.
		Locale.setDefault(new Locale(lang, country));
	}
	
	/**
	 * @see NisView#init(NisController)
	 */
	public void init(NisController controller) {
		
		// TextResources must be initialised before the color, color scheme, preferences and
		// publication setups, since each one is handed its instance.
		TextResources.init();
		DratazaColor.init(TextResources.getInstance());
		DratazaColorScheme.init(TextResources.getInstance());
		UserPreferences.load(TextResources.getInstance());
		Publication.setResource(TextResources.getInstance());
		
		__productFullVersion = "Vocale Presse " + TextResources.getInstance().get("version") + " " + VpVersion.getFullVersionDisplay();
		
		// Playback blocks until the logo has drained, so the rest of startup, including speech
		// setup, waits for it.
		playSoundLogo();
		
		initTTS();
		
		__controller = controller;
		__user = __controller.getUser();
		
		// Set accessibility launch parameters
		String cmdLine = ".\\java\\bin\\jabswitch.exe /" + (UserPreferences.ACCESSIBLE ? "enable" : "disable");
		if (__debug . medium)
			__debug . println("Modifying accessibility status: " + cmdLine);
		// Runs the bundled jabswitch tool, found relative to the working directory, to enable or
		// disable accessibility according to ACCESSIBLE. The process is not waited for, and a
		// failure to start it is only printed.
		try {
			Runtime.getRuntime().exec(cmdLine);
		} catch (IOException e) {
			e.printStackTrace();
		}
		UserPreferences.dump();
		
		// Routes hotkeys to this object's DratazaHotkeyManager methods below: speed, mute, repeat,
		// escape and tab.
		HotkeyConfigurator.setManager(this);
		
		if (UserPreferences.LOG_STATS) {
			StatsLogger.init();
			StatsLogger.println("START VP");
		}
		
		// Bookmarks must be initialised before they are loaded and before showMainFrame checks the
		// latest one. With AUTO_BOOKMARKS off, or in INST mode, none are loaded, and quit deletes
		// them.
		Bookmarks.init(Configuration.CONF_DIR);
		if (UserPreferences.AUTO_BOOKMARKS && !Configuration.INST)
			Bookmarks.load(Configuration.PUB_DIR);
		
		setLookAndFeel();
		
		// Must come before the following steps, which use the frame, __pane and __mainMenu that it
		// creates.
		buildMainFrame();
		
		// The greeting may hold startup for up to five seconds before the frame is shown.
		sayHello();
		
		if (__debug . medium)
			__debug . println("Setting TTS to " + TTS.def);
		__mainMenu.getMenu().setTTS(TTS.def);
		
		// The first card is the main menu, which is not reached through show, so its hotkeys are
		// installed directly here.
		__current = MAIN_MENU_ID;
		HotkeyConfigurator.install(__mainMenu);

		if (__debug . medium)
			__debug . println("INIT:::Show frame");
		// May put the latest-bookmark alert on top of the main menu before the frame becomes
		// visible.
		showMainFrame();
		if (__debug . medium)
			__debug . println("INIT:::Done Show frame");
	}
	
	/**
	 * Say hello at start
	 */
	private void sayHello() {

		if (__debug . medium)
			__debug . println("INIT:::Sayhello");
		
		// Returns at once when speech is off or the synthesizer is SynthesizerNone, so startup
		// does not wait for a greeting that cannot play.
		if (TTS.def==null || TTS.def.getSynthe() instanceof SynthesizerNone)
			return;
		
		// Dots in the version are spoken as the localized "point" word, so version "2.5" is read
		// as "2", that word, then "5".
		String text = TextResources.getInstance().get("hello") + " vocale presse " + TextResources.getInstance().get("version") + " " + VpVersion.getVersion().replaceAll("\\.", " " + TextResources.getInstance().get("point") + " ") + ".";
		
		// Cleared before speaking; the ended callback below sets it when the greeting finishes.
		__goOn = false;
		TTS.def.say(text, new TTSCallbacksListenerIFC() {
			public void ended() {
				__goOn = true;
			}

			public void wordStart(String text, int selectionStart, int selectionEnd) {
			}

			public void sentenceStart(String text, int selectionStart, int selectionEnd) {
			}
		});
		
		// Waits at most 50 rounds of 100 ms, which is five seconds, so a callback that never fires
		// only delays startup.
		int i=0;
		while (!__goOn && i<50) {
			i++;
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}
		
		if (__debug . medium)
			__debug . println("INIT:::Done Sayhello");
		
	}
	
	/**
	 * Initialize TTS
	 */
	private void initTTS() {

		if (__debug . medium)
			__debug . println("INIT:::Init TTS");
		
		TTS.setLibPath(Configuration.LIB_DIR+"/voices");
		if (UserPreferences.ACCESSIBLE && UserPreferences.ACCESSIBLE_VOICE_OFF)
			TTS.init("none", "none"); // Disable TTS when accessibility mode asks for no voice
		else
			TTS.init(UserPreferences.SYNTHE, UserPreferences.VOICE_NAME);
		// Rate and volume from preferences are applied after the synthesizer and voice are chosen.
		TTS.setSpeed(UserPreferences.SPEECH_RATE);
		TTS.setVolume(UserPreferences.VOLUME);

		TTS.loadDictionnaries();
		
		if (__debug . medium)
			__debug . println("INIT:::Done Init TTS");

	}
	
	/**
	 * Plays logo at start
	 */
	private void playSoundLogo() {

		AudioInputStream audioStream;
		try {
			if (__debug . medium)
				__debug . println("INIT:::Playing..."+getClass().getResource("/sounds/logo.wav"));
			// Reads the logo from the classpath; if the resource is missing or unreadable, the
			// failure ends up in one of the handlers below.
			audioStream = AudioSystem
					.getAudioInputStream(new BufferedInputStream( getClass()
							. getResourceAsStream("/sounds/logo.wav")));
			AudioFormat format = audioStream.getFormat();
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			// The line is opened in the file's own format, so the samples are written through
			// without conversion.
			SourceDataLine audioLine = (SourceDataLine) AudioSystem.getLine(info);

			audioLine.open(format);
			audioLine.start();

			// Copies the stream to the line in 4096-byte chunks; write blocks while the line's
			// buffer is full.
			byte[] bytesBuffer = new byte[4096];

			int bytesRead = -1;
			while ((bytesRead = audioStream.read(bytesBuffer)) != -1) {
				audioLine.write(bytesBuffer, 0, bytesRead);
			}

			// drain blocks until all queued audio has played, so the method returns only after the
			// logo ends.
			audioLine.drain();
			audioLine.close();
			audioStream.close();

			if (__debug . medium)
				__debug . println("INIT:::Playback completed.");

		} catch (UnsupportedAudioFileException ex) {
			// Every failure is printed and swallowed, so startup goes on without the logo.
			System.out.println("The specified audio file is not supported.");
			ex.printStackTrace();
		} catch (LineUnavailableException ex) {
			System.out
					.println("Audio line for playing back is unavailable.");
			ex.printStackTrace();
		} catch (IOException ex) {
			System.out.println("Error playing the audio file.");
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Show previous card
	 */
	public void showPrevious() {
		
		// Pops the previous id. An empty history falls back to the main menu, which buildMainFrame
		// always creates.
		if (__previousPanes.size() > 0)
			__current = __previousPanes.pop();
		else
			__current = MAIN_MENU_ID;
		
		if (__debug . medium)
			__debug . println("Showing previous card: " + __current);
		DratazaComponent comp;
		if (MAIN_MENU_ID.equals(__current))
			comp = __mainMenu;
		else {
			// A card removed after its id was pushed, such as the chooser that showDownloadPane
			// drops, yields null. The method then recurses to the next older entry, and the
			// main-menu fallback ends the recursion once the history is empty.
			comp = (DratazaComponent)getComponent(__current);
			if (comp==null) {
				showPrevious();
				return;
			}
		}
		// Unlike show, the current id is not pushed here, so going back never grows the history.
		HotkeyConfigurator.install(comp);

		__pane.show(__current);

		// Speaks the new card's description with the voice for that card, which is the publication
		// pane's own voice when that pane or the article pane is current.
		if (getCurrentTTS()!=null)
			// Playing sound
			getCurrentTTS().say(comp.getDescription());
	}
	
	/**
	 * Show a card and say its description
	 * @param component
	 */
	protected void show(String component) {
		
		show(component, false);
	}
	
	/**
	 * Show a card
	 * @param component
	 * @param silent
	 */
	private void show(String component, boolean silent) {
		
		// Null ids and the current id are ignored, so showing a card again neither pushes a
		// duplicate history entry nor repeats its description.
		if (component==null)
			return;
		
		if (component.equals(__current))
			return;
		
		if (__current != null)
			__previousPanes.push(__current);
		
		__current = component;

		if (__debug . medium)
			__debug . println("Showing card: " + __current);
		DratazaComponent comp;
		if (MAIN_MENU_ID.equals(__current))
			comp = __mainMenu;
		else
			comp = (DratazaComponent)getComponent(__current);
		// Hotkeys are bound to the new card before it is made visible.
		HotkeyConfigurator.install(comp);

		__pane.show(__current);

		// silent suppresses only the spoken description; the history, hotkeys and visible card are
		// updated either way.
		if (!silent) {
			if (__debug . medium)
				__debug . println("Calling say from NisUI::show () with comp.getDescription ()");
			if (getCurrentTTS()!=null)
				// Playing sound
				getCurrentTTS().say(comp.getDescription());
		}
	}
	
	/**
	 * Quit VP
	 */
	public void quit() {

		// The frame is hidden and disposed first, then both the current and the default voice are
		// cancelled, so nothing keeps speaking after the window is gone.
		if (__frame!=null) {
			__frame.setVisible(false);
			__frame.dispose();
		}
		if (getCurrentTTS()!=null)
			getCurrentTTS().cancelAll();
		if (TTS.def!=null)
			TTS.def.cancelAll();
		
		StatsLogger.println("QUIT  VP");
		
		// Bookmarks are kept across runs only when AUTO_BOOKMARKS is on outside INST mode;
		// otherwise they are cleared before save writes them.
		if (!UserPreferences.AUTO_BOOKMARKS || Configuration.INST) // Delete all bookmarks
			Bookmarks.deleteAll();
		Bookmarks.save();

		// The final shutdown is left to the controller.
		__controller.quit();
	}
	
	/**
	 * Sets Look and Feel
	 */
	private void setLookAndFeel() {
		
		// Colors and font size from preferences are set before Metal is installed. If Metal cannot
		// be set, the default look and feel stays in place.
		DratazaLookAndFeel.setLookAndFeelColors(UserPreferences.FOREGROUND,
												UserPreferences.BACKGROUND,
												UserPreferences.FONT_SIZE);
		try {
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (Exception e) {
			__debug.println("Metal look and feel not avaible. Using default.");
		}
	}

	/**
	 * Shows/Hide frame
	 */
	public void setVisible(boolean show) {

		__debug.println("Showing UI...");
		if (__frame!=null) {
			__frame.setVisible(show);
			if (show)
				SwingUtilities.invokeLater(() -> {
					__frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
					__frame.toFront();
					__pane.requestFocus();
				});
		}
	}

	/**
	 * Main menu action
	 */
	public void doAction(DratazaMenuItem item) {
		
		if (__debug . medium)
			__debug . println("Selected action in menu: " + item.getId());
		
		// Each menu item id maps to one pane or submenu; ids not listed here do nothing.
		if ("quit".equals(item.getId()))
			showQuitPane();
		else if ("download".equals(item.getId()))
			showDownloadPane();
		else if ("listen".equals(item.getId()))
			showPublicationChooserPane();
		else if ("help".equals(item.getId()))
			showHelpPane();
		else if ("about".equals(item.getId()))
			showAboutPane();
		else if ("prefs".equals(item.getId()))
			showPreferencesMenu();
		else if ("myvp".equals(item.getId()))
			showMyVPMenu();
		else if ("mysubs".equals(item.getId()))
			showDownloadMySubsPane();
		else if ("mybookmarks".equals(item.getId()))
			showMyBookmarksPane();
		else if ("catalog".equals(item.getId()))
			showDownloadPricesPane();
		else if ("ttspref".equals(item.getId()))
			showTTSPreferencesPane();
		else if ("textpref".equals(item.getId()))
			showTextPreferencesPane();
		else if ("vppref".equals(item.getId()))
			showVPPreferencesPane();
		else if ("internetpref".equals(item.getId()))
			showInternetPreferencesPane();
		else if ("configpref".equals(item.getId()))
			showConfigPreferencesPane();
		else if ("backtomainmenu".equals(item.getId()))
			showMainMenu();
	
	}
	
	/**
	 * Check if a card exists
	 * @param compName
	 * @return
	 */
	private boolean contains(String compName) {

		return __pane.contains(compName);

	}
	
	/**
	 * Gets a card
	 * @param compName
	 * @return
	 */
	private JComponent getComponent(String compName) {

		return __pane.getComponent(compName);
	}
	
	/**
	 * Shows publication chooser panel
	 */
	public void showPublicationChooserPane() {
		
		// Cuts off the default voice before the chooser speaks its own description.
		if (TTS.def!=null)
			TTS.def.cancel();
		
		// An existing chooser is reused, with its selection reset to the first entry.
		// showDownloadPane removes it, so the next visit builds it again from the publications
		// path.
		if (!contains("pubchooserpane"))
			__pane.add(
					new PublicationChooserPane(
							__controller
									.getPublicationsPath(),
							this, __user),
					"pubchooserpane");
		else
			((PublicationChooserPane) __pane.getComponent("pubchooserpane"))
					.setSelectedIndex(0);

		show("pubchooserpane");
	}

	/**
	 * Shows latest bookmark
	 */
	public void showLatestBookmark(Publication publication) {
		
		// Drops the alert card, then opens the publication at the bookmarked section, article and
		// sentence.
		removePane("latestbookmardalert");
		openPublication(publication, false, Bookmarks.getLatest().getSection(), Bookmarks.getLatest().getArticle(), Bookmarks.getLatest().getSentence());
	}
	
	/**
	 * Show latest bookmark alert panel
	 */
	private void showLatestBookmarkAlertPane() {
		
		if (!contains("latestbookmardalert")) {
			// Looks for the latest bookmarked issue under PUB_DIR using the default file name, and
			// switches to the XML file name when the first file does not exist.
			PublicationDef def = new PublicationDef(Bookmarks.getLatest().getPubId(), null, Bookmarks.getLatest().getDate(), TextResources.getInstance());
			try {
				def.setFilename(Publication.generateDirName(Configuration.PUB_DIR, def) + Publication.generateFilename(def));
				if (!def.exists())
					def.setFilename(Publication.generateDirName(Configuration.PUB_DIR, def) + Publication.generateFilenameXml(def));
				Publication publication = new Publication(def, __user.getUserName());
				__pane.add(
						new LatestBookmarkAlertPane(
								this, def, publication),
						"latestbookmardalert");
				if (TTS.def!=null)
					TTS.def.resumeTTS();
				show("latestbookmardalert");
			} catch (Exception e) {
				// Any failure while building the publication or the alert skips the alert and goes
				// back one card.
				ExceptionDebug.printStackTrace(e);
				showPrevious();
			}
		}
	}
	
	/**
	 * Shows quit panel
	 */
	private void showQuitPane() {
		
		if (!contains("quitpane"))
			__pane.add(
					new QuitPane(this),
					"quitpane");
		if (TTS.def!=null)
			TTS.def.resumeTTS();
		show("quitpane");
	}
	
	/**
	 * Removes a panel
	 * @param id
	 */
	protected void removePane(String id) {
		
		__pane.remove(id);
	}
	
	/**
	 * Add a panel
	 * @param o
	 * @param id
	 */
	protected void addPane(JComponent o, String id) {
		
		__pane.add(o, id);
	}
	
	/**
	 * @see com.drataza.vp.client.NisView#showConfirmAccessibilityChangePane(com.drataza.vp.client.ui.ConfirmAccessibilityChangePaneObserver)
	 */
	public void showConfirmAccessibilityChangePane(ConfirmAccessibilityChangePaneObserver obs) {

		// An existing pane is reused as it is, so obs is passed on only when the pane is built for
		// the first time.
		if (!contains("confirmaccesschange"))
			__pane.add(
					new ConfirmAccessibilityChangePane(obs),
					"confirmaccesschange");
		show("confirmaccesschange");

	}
	
	/**
	 * @see com.drataza.vp.client.NisView#showConfirmPublicationDeletePane(com.drataza.vp.client.ui.ConfirmPublicationDeletePaneObserver)
	 */
	public void showConfirmPublicationDeletePane(ConfirmPublicationDeletePaneObserver obs) {

		// This pane is always rebuilt, so it is created with the obs from this call.
		removePane("confirmdeletepub");
		__pane.add(
				new ConfirmPublicationDeletePane(obs),
				"confirmdeletepub");
		show("confirmdeletepub");

	}
	
	/**
	 * Shows download panel
	 */
	private void showDownloadPane() {
		
		if (!contains("downloadpane"))
			__pane.add(
					new DownloadPane(this),
					"downloadpane");
		// Starts the loading indicator; the completion, error and cancel callbacks stop it.
		Waiting.startLoading();
		DownloadPane pane =  (DownloadPane)getComponent("downloadpane");
		pane.init();
		// The chooser is dropped so that it is rebuilt with fresh content once the download is
		// over.
		if (contains("pubchooserpane"))
			removePane("pubchooserpane");
		
		show("downloadpane");
		
		// The download starts on a background thread after a 200 ms pause, and only if the
		// download pane is still current, so a cancel within that pause prevents the request.
		new Thread() {
			public void run() {
				try {
					System.gc();
					Thread.yield();
					sleep(200);
				} catch (Exception e) {
					ExceptionDebug.printStackTrace(e);
				}
				if ("downloadpane".equals(__current))
					__controller.downloadSubscriptions();
			}
		}.start();
	}
	
	/**
	 * Shows main menu
	 */
	public void showMainMenu() {
		
		showMainMenu(false);
	}
	
	/**
	 * Shows main menu
	 * @param silent
	 */
	public void showMainMenu(boolean silent) {
		
		// Stops any loading indicator left over from an interrupted download.
		Waiting.stopLoading();
		
		// Rebuilt only if missing, using the INST variant when Configuration.INST is set, the same
		// way buildMainFrame does.
		if (!contains(MAIN_MENU_ID)) {
			if (Configuration.INST)
				__mainMenu = new MainMenuInstPane(this);
			else
				__mainMenu = new MainMenuPane(this);
			__pane.add(__mainMenu, MAIN_MENU_ID);
		}
		
		show(MAIN_MENU_ID, silent);			
	}
	
	/**
	 * When something is read
	 */
	public void quitReading() {

		showPrevious();
	}
	
	/**
	 * Show preferences menu
	 */
	private void showPreferencesMenu() {
		
		showPreferencesMenu(false);
	}
	
	/**
	 * Show preferences menu
	 * @param silent
	 */
	private void showPreferencesMenu(boolean silent) {
		
		if (!contains("preferencesmenu")) {
			if (Configuration.INST)
				__pane.add(new PreferencesMenuInstPane(this), "preferencesmenu");
			else
				__pane.add(new PreferencesMenuPane(this), "preferencesmenu");
		}
		
		show("preferencesmenu", silent);
	}
	
	@Override
	public void updatePreferencesPane() {
		
		JComponent j;
		if (Configuration.INST)
			j = new PreferencesMenuInstPane(this);
		else
			j = new PreferencesMenuPane(this);
		// Replaces the card under the same id with a newly built one, so history entries for
		// "preferencesmenu" still resolve.
		__pane.replace("preferencesmenu", j);
	}
	
	/**
	 * Shows User's Vocale Presse menu
	 */
	private void showMyVPMenu() {
		
		if (!contains("myvpmenu"))
			__pane.add(new MyVPMenuPane(this), "myvpmenu");
		
		show("myvpmenu");
	}
	 
	/**
	 * Shows TTS preferences menu
	 */
	private void showTTSPreferencesPane() {

		if (!contains("ttspref"))
			__pane.add(
					new TTSPreferencesPane(this),
					"ttspref");

		show("ttspref");
		
	}
	
	/**
	 * Shows Text preferences menu
	 */
	private void showTextPreferencesPane() {

		if (!contains("textpref")) {
			// The text preferences pane is also given the frame, unlike the other preference
			// panes.
			__pane.add(
					new TextPreferencesPane(this, __frame),
					"textpref");
		}

		show("textpref");
		
	}
	
	/**
	 * Shows VP preferences menu
	 */
	public void showVPPreferencesPane() {

		if (!contains("vppref"))
			__pane.add(
					new VPPreferencesPane(this),
					"vppref");

		show("vppref");
	}
	
	/**
	 * Shows Internet preferences menu
	 */
	private void showInternetPreferencesPane() {

		if (!contains("internetpref"))
			__pane.add(
					new InternetPreferencesPane(this),
					"internetpref");

		show("internetpref");
	}
	
	/**
	 * Shows configuration preferences menu (currently does nothing)
	 */
	private void showConfigPreferencesPane() {

	}
	
	/**
	 * Restart application
	 */
	public void restart() {
		
		__controller.restart();
	}
	
	/**
	 * Simply restart the client
	 */
	public void simpleRestart() {

		__controller.simpleRestart();
	}
	
	/**
	 * Stream article
	 */
	public void streamArticles(PaperItem p) {

		// Hands the item to a new ArticleStreamer; no reference to it is kept here.
		new ArticleStreamer(this, p);

	}
	
	/**
	 * A sentence is updated
	 * @param currentSentence
	 */
	public void currentSentenceUpdated(int currentSentence) {
		
		// Null when no publication pane has been built yet, in which case nothing is recorded.
		PublicationPane listen = (PublicationPane) getComponent("publicationpane");
		if (listen!=null) {
			Publication publication = listen.getPublication();
			// With AUTO_BOOKMARKS on, every sentence update records the publication, date, current
			// section, that section's current article and the sentence.
			if (UserPreferences.AUTO_BOOKMARKS)
				Bookmarks.add(publication.getPubId(), publication.getDate(), publication.getCurrentSection(), publication.getSection(publication.getCurrentSection()).getCurrentArticle(), currentSentence);
		}
	}

	/**
	 * Shows an article
	 * @param article
	 */
	public void showArticle(Article article) {

		// Starts the article at sentence 1.
		showArticle(article, 1);
	}
	
	@Override
	public void showArticle(Article article, int sentence) {
		
		if (!contains("articlepane"))
			__pane.add(
					new ArticlePane(this),
					"articlepane");
		// One article pane is reused; init loads the new article and sentence before the pane is
		// shown.
		ArticlePane apane =  (ArticlePane)getComponent("articlepane");
		apane.init(article, sentence);
		show("articlepane");
	}
	
	@Override
	public void hideSupportPane() {
		
		showMainMenu();
	}
	
	@Override
	public void killSupport() {
		
		// The field is cleared before the process is destroyed, so a second call finds null and
		// does nothing.
		Process p = __supportProcess;
		__supportProcess = null;

		if (p != null) {
			if (__debug . medium)
				__debug . println("Killing support process... " + p);

			p.destroy();
		}
	}

	@Override
	public void launchSupport() {
		
		try {
			// On the Mac platform this starts a bundled server process that connects out to the
			// support host on port 5500; on any other platform it runs vps.exe from LIB_DIR.
			if (Configuration.PLATFORM_MAC.equals(Configuration.PLATFORM)) {
				if (__debug . medium)
					__debug . println("Mac detected, running VineServer.app...");
				
				// Resolves the support host name to an address before building the command; an
				// unknown host throws and is logged below.
				String supportIP = Inet4Address.getByName("support.example")
								.getHostAddress();		
				String cmd = "../PlugIns/VineServer";
				cmd = cmd + "4";
				cmd = cmd + ".app/OSXvnc-server -connectHost " +
							supportIP + " -connectPort 5500 -rfbnoauth";

				if (__debug . medium)
					__debug . println(cmd);

				__supportProcess = Runtime.getRuntime().exec(cmd);
			}
			else {
				// Slashes in LIB_DIR become backslashes, so "C:/app/lib" gives "cmd /c
				// C:\app\lib\vps.exe".
				String cmd = "cmd /c " + Configuration.LIB_DIR.replaceAll("/", "\\\\") + "\\vps.exe";
				if (__debug . medium)
					__debug . println("Windows detected, running vps.exe... : " + cmd);
				__supportProcess = Runtime.getRuntime().exec(cmd);
			}
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
		
	}
	
	@Override
	public void showSupportPane() {
		
		if (!contains("supportpane"))
			__pane.add(
					new SupportPane(this),
					"supportpane");
		show("supportpane");
	}
	
	/**
	 * Shows help panel
	 */
	private void showHelpPane() {

		if (!contains("helppane"))
			__pane.add(
					new HelpPane(this),
					"helppane");
		// The help pane is reused but initialised again on every visit.
		HelpPane help =  (HelpPane)getComponent("helppane");
		help.init();
		show("helppane");
	}
	
	@Override
	public void listenToHelp() {
		
		try {
			// Opens the help file named by the "helpfile" text resource as a publication; failures
			// are only logged.
			openPublication(Publication.getHelp(TextResources.getInstance().get("helpfile")), false);
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}
	
	public void openPublication(Publication publication, boolean hidePreviousPane) {

		// Passes -1 for section, article and sentence when no position is given.
		openPublication(publication, hidePreviousPane, -1, -1, -1);
	}
	
	public void openPublication(Bookmarks.Bookmark b, boolean hidePreviousPane) {

		// The definition is built without text resources, from the bookmark's publication id and
		// date only.
		PublicationDef def = new PublicationDef(b.getPubId(), null, b.getDate(), null);
		System.out.println("Trying... "+def);
		try {
			// Tries the current user's name first, then the demo account name, and shows the bad
			// publication pane if both fail.
			openPublication(new Publication(def, __user.getUserName()), hidePreviousPane, b.getSection(), b.getArticle(), b.getSentence());
		} catch (Exception e) {
			try {
				openPublication(new Publication(def, "demo00000"), hidePreviousPane, b.getSection(), b.getArticle(), b.getSentence());
			} catch (Exception e2) {
				ExceptionDebug.printStackTrace(e2);
				badPublication(b);
			}
		}
	}

	/**
	 * Opens a publication
	 * @param publication
	 * @param hidePublicationChooserPane
	 * @param section
	 * @param article
	 * @param sentence
	 */
	public void openPublication(Publication publication, boolean hidePublicationChooserPane, int section, int article, int sentence) {

		if (!contains("publicationpane"))
			__pane.add(
					new PublicationPane(this),
					"publicationpane");		
		PublicationPane listen =  (PublicationPane)getComponent("publicationpane");

		try {
			if (__debug . medium)
				__debug . println("Showing publication from NisUI...");
			// When init returns false, the pane is shown; with hidePublicationChooserPane the main
			// menu id is also pushed on top, so leaving goes to the main menu instead of the
			// chooser. When init returns true, the pane id is only pushed onto the history,
			// without being shown.
			if (!listen.init(publication, section, article, sentence)) {
				show("publicationpane");
				if (hidePublicationChooserPane)
					__previousPanes.push(MAIN_MENU_ID);
			}
			else
				__previousPanes.push("publicationpane");
			if (__debug . medium)
				__debug . println("Done showing publication from NisUI...");
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
			// Any exception from init sends the user to the bad publication pane.
			badPublication((PublicationDef)null);
		}
	}
	
	@Override
	public void badPublication(Bookmarks.Bookmark b) {
		
		// Both overloads show the same pane; neither the bookmark nor the def is used.
		badPublication((PublicationDef)null);
	}
	
	@Override
	public void badPublication(PublicationDef def) {
		
		if (!contains("badpublicationpane"))
			__pane.add(
					new BadPublicationPane(this),
					"badpublicationpane");
		show("badpublicationpane");
	}
	
	/**
	 * Hide download panel
	 * @param somethingDownloaded
	 */
	public void hideDownloadPane(boolean somethingDownloaded) {

		// Ignored unless the download pane is still current, so a user who has moved on is not
		// pulled away. Otherwise a download with results opens the chooser, and one without
		// results opens the nothing-downloaded pane.
		if ("downloadpane".equals(__current)) {
			if (somethingDownloaded)
				showPublicationChooserPane();
			else
				showNothingDownloaded();
		}
	}
	
	@Override
	public void hideTextPreferencesPane() {
		
		// Each of the four preference panes returns to the preferences menu through show, which
		// pushes the closing pane onto the history.
		showPreferencesMenu();
	}

	@Override
	public void hideTTSPreferencesPane() {
		
		showPreferencesMenu();
	}

	@Override
	public void hideVPPreferencesPane() {
		
		showPreferencesMenu();
	}
	
	@Override
	public void hideInternetPreferencesPane() {
		
		showPreferencesMenu();
	}

	public void quitReadingAbout() {

		showMainMenu();
	}
	
	@Override
	public void quitReadingFirstTime() {
		
		showMainMenu();
	}
	
	/**
	 * Shows about panel
	 */
	private void showAboutPane() {

		if (!contains("about"))
			__pane.add(
					new AboutPane(this, __productFullVersion),
					"about");
		AboutPane about = (AboutPane) getComponent("about");
		// The about pane is reused but initialised again on every visit.
		about.init();
		show("about");
	}
	
	public void showFirstTimePane() {
		
		__debug.println("Showing First Time Pane...");
		if (!contains("firsttimepane"))
			__pane.add(
					new FirstTimePane(this),
					"firsttimepane");
		FirstTimePane firstTimePane = (FirstTimePane) getComponent("firsttimepane");
		// The first-time pane is reused but initialised again on every visit.
		firstTimePane.init();
		show("firsttimepane");	
	}
	
	/**
	 * Shows main frame
	 */
	private void showMainFrame() {

		if (__frame != null) {

			// The alert is shown only with AUTO_BOOKMARKS on and a saved latest bookmark, and it
			// is shown before the frame appears.
			if (Bookmarks.getLatest()!=null && UserPreferences.AUTO_BOOKMARKS) {
				if (__debug . medium)
					__debug . println("Latest bookmark found");
				showLatestBookmarkAlertPane();
			}
			
			// Packs and centres the frame; setVisible then maximizes it.
			__frame.pack();
			__frame.setLocationRelativeTo(null);
		}
		setVisible(true);

	}
	
	/**
	 * Build main frame
	 */
	private void buildMainFrame() {

		if (__debug . medium)
			__debug . println("INIT:::Build Frame");
		
		// The history must exist before any card is shown.
		__previousPanes = new Stack<String>();
		
		// Icons from 16 to 1024 pixels let the platform pick the best size for each context.
		ArrayList<Image> icons = new ArrayList<Image>();
		icons.add(ImageLoader.getImage("logo_vp_16.png"));
		icons.add(ImageLoader.getImage("logo_vp_32.png"));
		icons.add(ImageLoader.getImage("logo_vp_64.png"));
		icons.add(ImageLoader.getImage("logo_vp_128.png"));
		icons.add(ImageLoader.getImage("logo_vp_256.png"));
		icons.add(ImageLoader.getImage("logo_vp_512.png"));
		icons.add(ImageLoader.getImage("logo_vp_1024.png"));
		String version = VpVersion.getVersion();
		
		__frame =
				new DratazaFrame(icons,
						"Vocale Presse " + version + " - Example Labs",
						"Vocale Presse " + version);
		__frame.getAccessibleContext().setAccessibleName(null);
		
		if (__frame!=null)
			Waiting.init(__frame);

		// The number of rows visible in menu lists scales with the font size: 640 / 20 gives 32
		// rows. This is integer division, so FONT_SIZE must not be zero.
		DratazaMenuList.MAX_VISIBLE=640 / UserPreferences.FONT_SIZE;
		
		// The shared main manager becomes the frame's content pane, and every card is added to it.
		__pane = CardsManager.getMainManager();
		__frame.setContentPane(__pane);
		
		// Base history entry, so going back from the first card opened reaches the main menu.
		__previousPanes.push(MAIN_MENU_ID);
		if (Configuration.INST)
			__mainMenu = new MainMenuInstPane(this);
		else
			__mainMenu = new MainMenuPane(this);
		__pane.add(__mainMenu, MAIN_MENU_ID);
		// The TTS preferences pane is built at startup, while the other panes are built on first
		// use.
		__pane.add(
				new TTSPreferencesPane(this),
				"ttspref");
		
		__frame.addWindowFocusListener(new WindowAdapter() {
			public void windowLostFocus(WindowEvent e) {
				if (__debug . medium)
					__debug . println("In windowLostFocus for main frame.");
			}

			public void windowGainedFocus(WindowEvent e) {

				if (__debug . medium)
					__debug . println("In windowGainedFocus for main frame.");
				// Records when the window regained focus for the speech layer, then lets
				// HotkeyConfigurator react to the focus change.
				TTS.setLastWindowActivation(System.currentTimeMillis());
				HotkeyConfigurator.focusGained();
			}
		});
		
		__frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	if (!UserPreferences.NO_EXIT) // close icon is ignored when NO_EXIT is set
            		showQuitPane();
            }
        });
		
		if (__debug . medium)
			__debug . println("INIT::: Done build Frame");
	}
	
	/**
	 * @see com.drataza.vp.client.ui.DownloadPaneObserver#cancelDownload()
	 */
	public synchronized void cancelDownload() {
		
		if (__debug . medium)
			__debug . println("Canceling download...");
		// Stops the indicator and the controller's download, then moves to the main menu. After
		// that, late download callbacks find another card current and do not navigate.
		Waiting.stopLoading();
		__controller.cancelDownloadSubscriptions();
				
		showMainMenu();
	}
	
	/**
	 * Destroy UI
	 */
	public void destroy() {

		// With a voice, the program exits in the ended callback after "bye" is spoken; without
		// one, it exits at once.
		if (TTS.def!=null)
			TTS.def.say(TextResources.getInstance().get("bye") + ".", new TTSCallbacksListenerIFC() {
				
				@Override
				public void ended() {
					TTS.destroy();
					System.exit(0);
				}
				
				@Override
				public void wordStart(String text, int start, int end) {
				}
				
				@Override
				public void sentenceStart(String text, int start, int end) {
				}
			});
		else {
			TTS.destroy();
			System.exit(0);
		}
		// Sleeps ten seconds so the caller does not return while the farewell plays; if the
		// callback never fires, the method returns after that.
		try { Thread.sleep(10000); } catch (InterruptedException e) { ExceptionDebug.printStackTrace(e); }
	}
 
	public void resetPassword(boolean firstTime) {
		
		// When firstTime is true, nothing happens.
		if (!firstTime) {

			// We reset password because user changed it
			__user.clear();
			// We also forget the remembered user
			ClientUser.forgetUser();
			
			// The wrong-login pane is reused or built, initialised, shown, and the caller is
			// blocked until it reports done.
			WrongLoginPane wlp = (WrongLoginPane)getComponent("wrongloginpane");
			if (wlp==null) {
				wlp = new WrongLoginPane(this);
				__pane.add(wlp, "wrongloginpane");
			}
			wlp.init();
			show("wrongloginpane");
			while (!wlp.done()) {
				try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
			}
		}
	}
	
	@Override
	public boolean isMobile() {

		return false;
	}

	public String getAppInfo() {
		
		// Built by hand as JSON. The locale part joins the default locale's language and country,
		// so French in France gives "fr_FR".
		return "{\"app\":\"vpdesktop\",\"version\":\"" + VpVersion.getFullVersion() + "\",\"locale\":\"" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry() + "\",\"type\":\"computer\",\"os\":\"" + Configuration.PLATFORM + "\",\"osversion\":\"" + Configuration.PLATFORM_VERSION + "\"}";
	}
	
	/**
	 * Show login type chooser menu
	 * @return the chosen login type
	 */
	private int showChooseLoginTypePane() {
		
		if (!contains("logintypemenu"))
			__pane.add(new LoginTypeMenuPane(), "logintypemenu");
		// Blocks the caller until the type menu reports done, then returns the chosen type number.
		LoginTypeMenuPane login = (LoginTypeMenuPane)getComponent("logintypemenu");
		login.init();
		show("logintypemenu");
		while (!login.done()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}

		return login.getLoginType();
	}
	
	/**
	 * Shows login panel
	 * @return true if updated
	 */
	private boolean showLoginPane() {
		
		if (!contains("loginpane"))
			__pane.add(new LoginPane(null), "loginpane");
		LoginPane login = (LoginPane)getComponent("loginpane");
		login.init();
		show("loginpane");
		while (!login.done()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}

		// Credentials are stored only when the login was not cancelled, and they are remembered
		// only if the user asked for it.
		if (!login.wasCancelled()) {
			__user.setUserName(login.getUserName());
			__user.setPassword(login.getPassword());
			if (login.getRemember())
				__user.rememberUser();
		}
		
		// A cancel sends the user to the main menu and returns false; otherwise the method goes
		// back past the login card and returns true.
		if (login.wasCancelled()) {
			showMainMenu();
			return false;
		}

		showPrevious();

		return true;
	}
	
	@Override
	public void downloadSubscriptionsUpdate(PublicationDef pub, double completion) {
		
		// Progress is ignored unless the download pane is current. The fraction is truncated to an
		// int, so 57.9 shows as 57.
		if ("downloadpane".equals(__current)) {
			DownloadPane pane = (DownloadPane)getComponent("downloadpane");
			pane.update(pub, (int)completion);
		} else
			if (__debug . medium)
				__debug . println("updateDownload but downloadpane is not the current pane...");
	}
	
	/**
	 * Show download prices pane
	 */
	private void showDownloadPricesPane() {
		
		// An already downloaded catalog is shown again without asking the controller for prices.
		if (contains("pricespane")) {
			show("pricespane");
			return;
		}
		
		if (!contains("downloadpricespane"))
			__pane.add(
					new DownloadPricesPane(this),
					"downloadpricespane");
		Waiting.startLoading();
		DownloadPricesPane pane =  (DownloadPricesPane)getComponent("downloadpricespane");
		pane.init();
		if (contains("pricespane"))
			removePane("pricespane");
		
		show("downloadpricespane");
		
		// Same delayed start as the subscription download: a 200 ms pause, and the request is made
		// only if the loading card is still current.
		new Thread() {
			public void run() {
				try {
					sleep(200);
				} catch (Exception e) {
					ExceptionDebug.printStackTrace(e);
				}
				if ("downloadpricespane".equals(__current))
					__controller.downloadPrices();
			}
		}.start();
	}

	@Override
	public void downloadPricesError(Exception e) {
		
		// The prices and subscriptions error and connection callbacks all stop the indicator and
		// show the connection failed pane.
		Waiting.stopLoading();
		showConnectionFailed();
	}

	@Override
	public void downloadPricesConnectionFailed() {
		
		Waiting.stopLoading();
		showConnectionFailed();
	}

	@Override
	public void downloadMySubsConnectionFailed() {
		
		Waiting.stopLoading();
		showConnectionFailed();
	}

	@Override
	public void downloadMySubsError(Exception e) {
		
		Waiting.stopLoading();
		showConnectionFailed();
	}
	
	@Override
	public void cancelDownloadPrices() {
		
		if (__debug . medium)
			__debug . println("Canceling prices download...");
		Waiting.stopLoading();
		__controller.cancelDownloadPrices();
				
		// Cancelling the prices download goes back one card, while cancelDownload goes to the main
		// menu.
		showPrevious();
	}
	
	@Override
	public void downloadPricesCompleted(Directory catalog) {
		
		Waiting.stopLoading();

		// The catalog is shown only if the user is still on the loading card.
		if ("downloadpricespane".equals(__current))
			showPricesPane(catalog);
	}
	
	/**
	 * Show prices pane
	 * @param catalog
	 */
	private void showPricesPane(Directory catalog) {
		
		if (!contains("pricespane"))
			__pane.add(new PricesPane(this), "pricespane");
		PricesPane pane = (PricesPane)getComponent("pricespane");
		pane.init(catalog);
		// The loading card is removed and its history entry dropped. From the main menu: show
		// pushes main to give [main, main]; the pop here leaves [main] with main as current;
		// showing prices gives [main, main], so going back lands on the main menu.
		if (contains("downloadpricespane")) {
			removePane("downloadpricespane");
			if ("downloadpricespane".equals(__current))
				__current = __previousPanes.pop();
		}
		show("pricespane");
	}
	
	/**
	 * Show my bookmarks pane
	 */
	private void showMyBookmarksPane() {
		
		// Always rebuilt and initialised before it is added, so the list reflects the current
		// bookmarks.
		removePane("mybookmarkspane");
		MyBookmarksPane pane = new MyBookmarksPane(this);
		pane.init();
		__pane.add(pane, "mybookmarkspane");
		show("mybookmarkspane");
	}
	
	/**
	 * Shows download my subscriptions pane
	 */
	private void showDownloadMySubsPane() {
		
		// Subscriptions already downloaded are shown again without asking the controller.
		if (contains("mysubspane")) {
			show("mysubspane");
			return;
		}
		
		if (!contains("downloadmysubspane"))
			__pane.add(
					new DownloadMySubsPane(this),
					"downloadmysubspane");
		Waiting.startLoading();
		DownloadMySubsPane pane =  (DownloadMySubsPane)getComponent("downloadmysubspane");
		pane.init();
		
		show("downloadmysubspane");
		
		new Thread() {
			public void run() {
				try {
					sleep(200);
				} catch (Exception e) {
					ExceptionDebug.printStackTrace(e);
				}
				if ("downloadmysubspane".equals(__current))
					__controller.downloadMySubs();
			}
		}.start();
	}
	
	@Override
	public void downloadMySubsCompleted(Directory subs) {
	
		Waiting.stopLoading();

		if ("downloadmysubspane".equals(__current))
			showMySubsPane(subs);
	}
	
	@Override
	public void cancelDownloadMySubs() {
		
		if (__debug . medium)
			__debug . println("Canceling my subs download...");
		Waiting.stopLoading();
		__controller.cancelDownloadMySubs();
				
		showPrevious();
	}
	
	/**
	 * Show my subscriptions pane
	 * @param subs
	 */
	private void showMySubsPane(Directory subs) {
		
		if (!contains("mysubspane"))
			__pane.add(new MySubsPane(this), "mysubspane");
		MySubsPane pane = (MySubsPane)getComponent("mysubspane");
		pane.init(subs);
		// Same removal of the loading card and its history entry as in showPricesPane.
		if (contains("downloadmysubspane")) {
			removePane("downloadmysubspane");
			if ("downloadmysubspane".equals(__current))
				__current = __previousPanes.pop();
		}
		show("mysubspane");
	}

	@Override
	public void showPaperInfo(PricesPaperMenuItem item) {
		
		if (!contains("paperinfopane"))
			__pane.add(new PaperInfoPane(this), "paperinfopane");
		// One paper info pane is reused and initialised with each item.
		PaperInfoPane pane = (PaperInfoPane)getComponent("paperinfopane");
		pane.init(item);
		show("paperinfopane");
	}
	
	/**
	 * We didn't download anything
	 */
	private void showNothingDownloaded() {
		
		Waiting.stopLoading();
		if (!contains("nothingpane"))
			__pane.add(
					new NothingDownloadedPane(this),
					"nothingpane");
		show("nothingpane");
	}
	
	public void downloadSubscriptionsConnectionFailed() {
		
		Waiting.stopLoading();
		showConnectionFailed();
	}

	/**
	 * Show connection failed pane
	 */
	private void showConnectionFailed() {
		
		Waiting.stopLoading();
		if (!contains("connectionfailedpane"))
			__pane.add(
					new ConnectionFailedPane(this),
					"connectionfailedpane");
		show("connectionfailedpane");

	}
	
	@Override
	public void hideNothingDownloaded() {

		showMainMenu();
	}
	
	@Override
	public void hideBadPublication() {
		
		showPrevious();
	}
	
	@Override
	public void hideConnectionFailed() {
		
		showMainMenu();
	}
	
	@Override
	public void hideWrongLogin() {
		
		// Re-initialises the login pane, if it exists, before going back to it.
		LoginPane login = (LoginPane)getComponent("loginpane"); 
		if (login!=null)
			login.init();
		
		showPrevious();
	}
	
	public void showUpdateProgress() {
		
		if (!contains("updateprogress"))
			__pane.add(
					new ForceUpdateProgressPane(),
					"updateprogress");
		ForceUpdateProgressPane force = (ForceUpdateProgressPane)getComponent("updateprogress");
		// This pane is shown before init is called, and the caller is blocked until initCompleted
		// reports true.
		show("updateprogress");
		force.init();
		while (!force.initCompleted()) {
			try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
		}
	}
	
	/**
	 * Shows the forced update notification, waits for it, then shows update progress
	 */
	public void forceUpdateNotification() {
		
		if (!contains("forceupdate"))
			__pane.add(
					new ForceUpdatePane(),
					"forceupdate");
		ForceUpdatePane force = (ForceUpdatePane)getComponent("forceupdate");
		show("forceupdate");
		// Blocks until the notice is acknowledged, then moves to the progress pane.
		while (!force.done()) {
			try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
		}
		
		showUpdateProgress();
	}
	
	/**
	 * Updates the forced update progress and waits until it is done
	 * @param completion
	 */
	public void forceUpdateStatus(int completion) {
		
		// Needs the progress pane created by showUpdateProgress. Each status update blocks its
		// caller until the pane reports done.
		ForceUpdateProgressPane force = (ForceUpdateProgressPane)getComponent("updateprogress");
		force.update(completion);
		while (!force.done()) {
			try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
		}
	}
	
	/**
	 * Show done update panel
	 */
	public void doneWithUpdate() {
		
		if (!contains("forceupdatedone"))
			__pane.add(
					new ForceUpdateDonePane(),
					"forceupdatedone");
		ForceUpdateDonePane force = (ForceUpdateDonePane)getComponent("forceupdatedone");
		show("forceupdatedone");
		// Shown before init, then the caller is blocked until the pane reports done.
		force.init();
		while (!force.done()) {
			try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
		}
	}
	
	public void hideInternetNotConnected() {
		
		showPrevious();
	}
	
	/**
	 * Show internet not connected panel
	 * @return if should wait and try again
	 */
	public boolean internetNotConnected() {
		
		if (!contains("internetnotconnected"))
			__pane.add(
					new InternetNotConnectedPane(this),
					"internetnotconnected");
		InternetNotConnectedPane inc = (InternetNotConnectedPane)getComponent("internetnotconnected");
		inc.init();
		show("internetnotconnected");
		while (!inc.done()) {
			try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
		}

		// Returns true unless the user cancelled the pane.
		return !inc.wasCancelled();
	}
	
	@Override
	public void hideInternetConnectionFailed() {
		
	}
	
	/**
	 * Show internet connection failed panel
	 * @return always true
	 */
	public boolean internetConnectionFailed() {
		
		if (!contains("internetconnectionfailed"))
			__pane.add(
					new InternetConnectionFailedPane(this),
					"internetconnectionfailed");
		InternetConnectionFailedPane icf = (InternetConnectionFailedPane)getComponent("internetconnectionfailed");
		icf.init();
		show("internetconnectionfailed");
		while (!icf.done()) {
			try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
		}
		
		// Returns true once the pane is dismissed, whatever the user chose.
		return true;
	}
	
	@Override
	public void hideSubscriptionExpired() {
		
		showPrevious();
	}
	
	/**
	 * Get current TTS
	 * @return
	 */
	private DratazaTTS getCurrentTTS() {

		// Both the publication pane and the article pane speak through the publication pane's
		// voice; every other card uses the default voice.
		if ("publicationpane".equals(__current) || "articlepane".equals(__current))
			return ((PublicationPane) getComponent("publicationpane")).getTTS();
		else
			return TTS.def;
	}
	
	public String getDictionnaryDir() {
		
		return UserPreferences.getDictionnaryDir();
	}

	/**
	 * For hotkey handling
	 */
	@Override
	public void sayFocus(String text, boolean updateLast) {

		if (__debug . medium)
			__debug . println("Window gained Focus -> HotKey focusGained () -> SAY... " + text);
		
		// Without a voice nothing happens. Otherwise the activation time is recorded, and the text
		// is spoken only while the voice is resumed.
		DratazaTTS tts = getCurrentTTS();
		if (tts==null)
			return;
		tts.setLastWindowActivation(System.currentTimeMillis());
		if (tts!=null && (tts.isResumed()))
			tts.say(text);

	}
	
	@Override
	public boolean reduceSpeed() {

		if (__debug . medium)
			__debug . println("reduceSpeed");
		
		// Hotkey handlers return true even when no voice is available.
		DratazaTTS tts = getCurrentTTS();
		if (tts!=null)
			tts.reduceSpeed();
		return true;
	}

	@Override
	public boolean increaseSpeed() {

		if (__debug . medium)
			__debug . println("increaseSpeed");
		
		DratazaTTS tts = getCurrentTTS();
		if (tts!=null)
			tts.increaseSpeed();
		return true;
	}

	@Override
	public boolean mute() {

		if (__debug . medium)
			__debug . println("mute");
		
		// Mute cancels all queued speech on the current card's voice.
		if (getCurrentTTS()!=null)
			getCurrentTTS().cancelAll();
		
		return true;
	}

	@Override
	public boolean sayAndForget(String text) {
		if (getCurrentTTS()!=null)
			getCurrentTTS().sayAndForget(text);
		return true;
	}

	@Override
	public boolean sayLastAgain() {
		if (getCurrentTTS()!=null)
			getCurrentTTS().sayLastAgain();
		return true;
	}

	@Override
	public boolean escapePressed(DratazaComponent component) {

		// Escape and tab are handled by the focused component itself.
		return component.escapePressed();
	}

	@Override
	public boolean tabPressed(DratazaComponent component) {

		return component.tabPressed();
	}

	//-------------------
	// Implement Drataza UI
	//-------------------
	//-------------------

	@Override
	public UserLogin getUserLogin() {
		
		// The client user also serves as the login object.
		return __user;
	}

	@Override
	public boolean updateUserLogin() {
		
		if (__debug . medium)
			__debug . println("In updateUserLogin, user is : "+__user);
		
		// When both a name and a password are already set, it returns false without prompting.
		if (__user.getUserName()!=null && __user.getPassword()!=null)
			return false;
		
		if (__debug . medium)
			__debug . println("In AndroidUI, UI need to get the user information...");
		
		int loginType = showChooseLoginTypePane();
		
		if (__debug . medium)
			__debug . println("In updateUserLogin, login type : " + loginType);
		
		// 0: Cancel
		// 1: Demo
		// 2: Login/password
		
		if (loginType==1) {
			// Demo login sets the name, password and serial to the demo account, goes back past
			// the type menu, and returns true.
			__user.setUserName("demo00000");
			__user.setPassword("demo00000");
			__user.setSerial("demo00000");
			showPrevious();	
			return true;
		}
		
		if (loginType==2) {
			// Going back first means that showLoginPane's show pushes the card under the type
			// menu, not the menu itself.
			showPrevious();	
			return showLoginPane();
		}
		
		// Any other type, including cancel, goes to the main menu and returns false.
		showMainMenu();
		return false;
	}
	
	@Override
	public void userIsValid() {

		// For the demo account, the serial and user data are cleared once validation succeeds.
		if ("demo00000".equals(__user.getUserName())) {
			__user.setSerial(null);
			__user.clear();
		}
	}
	
	public void downloadSubscriptionsError(Exception e) {

		Waiting.stopLoading();
		// Subscription download errors end on the same connection failed pane as connection
		// failures.
		downloadSubscriptionsConnectionFailed();
	}
	
	@Override
	public void downloadSubscriptionsCompleted(int downloaded, List<Subscription> expiredSubs) {
		
		Waiting.stopLoading();

		// One expired-subscription pane is shown for each expired subscription, and the caller is
		// blocked until each one is dismissed.
		if (expiredSubs != null && expiredSubs.size() > 0) {
			if (!contains("subscriptionexpired"))
				__pane.add(
						new SubscriptionExpiredPane(this),
						"subscriptionexpired");
			SubscriptionExpiredPane se = (SubscriptionExpiredPane)getComponent("subscriptionexpired");
			for (Subscription sub : expiredSubs) {
				se.init(sub);
				
				show("subscriptionexpired");
				
				while (!se.done())
					try {Thread.sleep(100);} catch (Exception e) {ExceptionDebug.printStackTrace(e);}
			}
		}

		// Navigation runs on a new thread after garbage collection hints: 0 downloads leads to the
		// nothing-downloaded pane, and 3 downloads leads to the chooser.
		new Thread() {
			public void run() {
				System.gc();
				Thread.yield();
				System.gc();
				hideDownloadPane((downloaded > 0));
			}
		}.start();
	}
}
