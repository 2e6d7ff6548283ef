/*
 * Runs the client headless from the command line: main reads the flags, picks a configuration
 * directory, builds a NisClient with this object as its view, and starts a download through the
 * controller received in init. The controller reports back through the NisView callbacks. Of
 * these, only the subscription progress, error, connection-failure and completion callbacks act.
 * Completion ends the JVM with the code held in __status unless keep-alive mode is on, in which
 * case main repeats the download every hour while holding this object's monitor.
 */
package com.drataza.vp.client.ui.autodownload;

import com.drataza.util.DratazaFile;
import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.vp.client.ClientUser;
import com.drataza.vp.client.NisClient;
import com.drataza.vp.client.NisController;
import com.drataza.vp.client.NisView;
import com.drataza.vp.client.ui.VpVersion;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.Subscription;
import com.drataza.vp.util.UserLogin;
import com.drataza.xml.Directory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileSystemView;

/**
 * Command-line view for NisClient that downloads subscriptions without a window and ends the JVM
 * when the controller reports completion, unless it runs with -keep-alive.
 */
public class Download implements NisView
{
  private NisController __controller;
  private ClientUser __user;
  /**
   * Set by any progress callback and never cleared, so in keep-alive mode the no-file message can
   * only appear before the first update of the process.
   */
  private boolean __progressReceived;
  /**
   * __current and __currentDate hold the label and date last printed, so repeated updates for the
   * same publication print a single line.
   */
  private String __current;
  private String __currentDate;
  private boolean __keepAlive;
  /**
   * Exit code given to System.exit at completion: 0 unless an error or a failed connection set it
   * to 1, and nothing in this class sets it back.
   */
  private int __status;
  
  private Debug __debug;
  
  public Download ()
  {
	__debug = Debug.getInstance ("DOWNLOADER");
  }
  
  public void init (NisController controller)
  {
    System.out.println ("Initialisation de la tâche Download...");
    __user = controller.getUser ();
    setController (controller);
    __user.retrieveUserLoginInfo ();
  }  
  
  public void resetPassword (boolean reset)
  {
  }
  
  /**
   * Needs __controller, set by init or setController. Any Throwable, errors included, is logged
   * and swallowed here, so a failed download neither exits nor reaches the handlers in main.
   */
  public void download ()
  {
    try
    {
      System.err.println ("Lancement du téléchargement.");
      __controller.downloadSubscriptions ();
    }

    catch (Throwable t)
    {
      ExceptionDebug.printStackTrace (t);
    }
  }
  
  public String getAppInfo ()
  {
    if (__debug.medium) __debug.println ("Generating app info...");
    // Builds the JSON text by plain concatenation. The locale part is the language and country
    // joined by an underscore: fr and FR give fr_FR, and an empty country leaves fr_.
    return ("{\"app\":\"download\"," + 
            "\"version\":\"" + VpVersion.getFullVersion () + "\"," + 
            "\"locale\":\"" + Locale.getDefault ().getLanguage () + "_" + Locale.getDefault ().getCountry () + "\"," +
            "\"type\":\"computer\"," +
            "\"os\":\"" + Configuration.PLATFORM + "\"," +
            "\"osversion\":\"" + Configuration.PLATFORM_VERSION + "\"}");
  }
  
  public boolean updateUserLogin ()
  {
    if (__debug.medium) __debug.println ("In updateUserLogin ()...");
    // Never returns false: a missing user name or password ends the JVM with code 1, otherwise the
    // result is true.
    if (__user.getUserName() == null || __user.getPassword() == null)
    {
      System.err.println ("Informations utilisateur non valide...");
      System.exit (1);
    }

    return (true);
  }
  
  public UserLogin getUserLogin ()
  {
    return (__user);
  }
  
  public void userIsValid ()
  {
  }
  
  public void setController (NisController controller)
  {
    __controller = controller;
  }
  
  public void initDownload ()
  {
    if (__debug.medium) __debug.println ("Starting download...");
  }
  
  /**
   * Cette méthode est appelée lorsqu'une nouvelle information de téléchargement est disponible
   */

  public void downloadSubscriptionsUpdate (PublicationDef pub, double completion)
  {
    __progressReceived = true;
    

    // Prints only when the label or the date differs from the last one printed; three updates with
    // the same label and date give one line, and a null pub only sets the progress flag and the
    // debug trace.
    if (pub != null && (!pub.getLabel().equals (__current) || !pub.getDate().equals (__currentDate)))
    {
      __current = pub.getLabel ();
      __currentDate = pub.getDate ();
      
      System.err.println ("  --> " + __current + " (" + pub.getDate() + ")");
    }


    if (__debug.medium) __debug.println ("Receveived subscription info : " + pub + ", Completion: " + completion);      
  }
  
  public void cancelDownload ()
  {
    if (__debug.medium) __debug.println ("Download was cancelled by user...");
  }
  
  public void downloadSubscriptionsCompleted (int downloaded, List<Subscription> expiredSubs)
  {
    // The final message and exit code are the same whether or not anything was downloaded.
    if (!__progressReceived)
    {
      System.err.println ("Aucun fichier téléchargé.");
    }

    System.err.println ("Téléchargement terminé");
    // Ends the JVM here, with code 1 after an error or a failed connection, except in keep-alive
    // mode, where the hourly loop in main goes on.
    if (!__keepAlive) System.exit (__status);
  }
  
  public void downloadPricesCompleted (Directory dir)
  {
  }
  
  public void downloadMySubsCompleted (Directory dir)
  {
  }
  
  public void downloadSubscriptionsError (Exception e)
  {
    // Error and connection failure both set __status to 1 and reuse the completion path, so they
    // print the same closing messages and exit the same way.
    System.err.println ("Erreur pendant le téléchargement");
    __status = 1;
    downloadSubscriptionsCompleted (0, null);
  }
  
  public void downloadPricesError (Exception e)
  {
  }
  
  public void downloadSubscriptionsConnectionFailed ()
  {
    System.err.println ("Impossible de se connecter au serveur");
    // A connection failure is reported as a completion, with exit code 1.
    __status = 1;
    downloadSubscriptionsCompleted (0, null);
  }
  
  public void downloadPricesConnectionFailed ()
  {
  }
  
  public void downloadMySubsError (Exception e)
  {
  }

  public void downloadMySubsConnectionFailed ()
  {
  }
  
  public void setVisible (boolean show)
  {
  }
  
  public void destroy ()
  {
  }

  public boolean isMobile ()
  {
    return (false);
  }
  
  private static String getBaseConfDir () throws ExceptionInInitializerError, IOException
  {
    FileSystemView fs;
    String        platform = System.getProperty ("os.name");

    // On cherche d'abord la platform reelle sur laquelle tourne Java
    platform = platform.toLowerCase ();

    // os.name is matched on substrings of its lower-cased form, so Windows 10 becomes Windows and
    // Mac OS X becomes Mac; Linux and unknown systems both fall through to the last branch, which
    // returns the working directory.
    if (platform.indexOf ("windows") != -1) platform = "Windows";
    else if (platform.indexOf ("mac") != -1) platform = "Mac";
    else if (platform.indexOf ("linux") != -1) platform = "Linux";

    if ("Windows".equals (platform))
    {
      // Configuration.INST is set by main from inst.txt before this runs, so an installed copy
      // uses the working directory while other Windows copies use a fixed folder under the user's
      // default directory.
      if (Configuration.INST) return (".");
      else 
      {
        fs = FileSystemView.getFileSystemView ();
        return (fs.getDefaultDirectory ().getCanonicalPath() + "/VocalePresse");
      }
    }
    
    else if ("Mac".equals (platform))
    {
      fs = FileSystemView.getFileSystemView ();
      return (fs.getDefaultDirectory ().getCanonicalPath());
    }
    
    else
    {
      return ("."); 
    }      
  }
  
  public static void main (String[] args) 
  {
    // Encodeurs Base64 internes
    Base64Factory.DECODER = new Base64Decoder ();
    Base64Factory.ENCODER = new Base64Encoder ();

    boolean console = false;
    boolean logfile = false;
    boolean keepAlive = false;

    int level = -1;
    
    String baseConfigPath = null;

    // -level and -dp take the next argument and skip over it by advancing i. A non-numeric level
    // throws NumberFormatException before the try below, and unknown flags are ignored.
    if (args.length > 0)
    {
      for (int i = 0; i < args.length; i++)
      {
        if ("-console".equals (args[i]))
        {
          console = true;
        }
        
        else if ("-keep-alive".equals (args[i]))
        {
          keepAlive = true;
        }

        else if ("-debug".equals (args[i]))
        {
          logfile = true;
        }

        else if ("-level".equals (args[i]))
        {
          level = Integer.parseInt (args[++i]);
        }

        // Le répertoire de base peut être différent de .
        else if ("-dp".equals (args[i]))
        {
          baseConfigPath = args[++i];
        }
      } 
    }
    
    try
    {
      // Version d'installation ??
      DratazaFile f = new DratazaFile ("./inst.txt");
      // Must come before getBaseConfDir, which reads Configuration.INST; an explicit -dp path
      // skips that lookup.
      if (f.exists ()) Configuration.INST = true;
      
      if (baseConfigPath == null) baseConfigPath = Download.getBaseConfDir ();
      
      Download downloader = new Download ();
      // Set before the client is built and started, so the completion callback already knows not
      // to exit.
      downloader.__keepAlive = keepAlive;
      NisClient client = new NisClient (console, logfile, level, baseConfigPath, downloader);
      client.init ();
      
      if (keepAlive)
      {
        // Loops forever. wait releases the monitor for up to 3600000 ms (one hour), and a notify
        // on downloader ends the wait early. The single download after this block runs only when
        // keep-alive is off.
        while (true)
        {
          synchronized (downloader)
          {
            try
            {
              System.out.println ("Downloading...");
              downloader.download ();
            }
            
            catch (Exception e)
            {
              ExceptionDebug.printStackTrace (e);
            }
            
            try
            {
              System.out.println ("Done downloading... waiting...");
              downloader.wait (3600000);
            }
            
            catch (Exception e)
            {
              ExceptionDebug.printStackTrace (e);
            }
          }
        }
      }
      
      downloader.download ();
    }

    catch (Exception e) 
    {
      // Setup failures, such as an IOException while resolving the configuration path, end the JVM
      // with code 1.
      e.printStackTrace ();
      
      System.exit (1);
    }
  }
}
