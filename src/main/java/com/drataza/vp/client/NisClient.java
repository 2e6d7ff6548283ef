/*
 * Acts as the client controller. The constructor loads the configuration, logging, saved login,
 * the single-instance check unless INST is set, and labels, in that order. init then starts the
 * exit watcher and passes the controller to the view. Download requests and cancellations go to a
 * Downloader that reports to the view. restart and simpleRestart launch a native updater or
 * launcher and end this process; restart exits through a watcher thread that waits for the
 * .restarting file written by KillOld.
 */
package com.drataza.vp.client;

import com.drataza.util.DratazaFile;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.Logger;
import com.drataza.util.UniqueInstance;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.Downloader;
import com.drataza.vp.util.Labels;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Cette classe represente le client nis. */
public class NisClient implements NisController {
	/**
	 * The view is both the user interface and the observer of every download.
	 */
	private final NisView __view;
	private final ClientUser __user;
	/**
	 * Null when Configuration.INST is set; restart and simpleRestart call relaxInstance on it.
	 */
	private final UniqueInstance __uniqueInstance;
	/**
	 * Chooses the argument for the updater or launcher: "-debug" when true, otherwise "-nothing".
	 */
	private boolean __logfile;
	
	/** Charge des telechargements. */
	private Downloader __downloader;
	
	private final Debug __debug = Debug.getInstance("NISCLIENT");
	
	
	// Thread that check when to exit from drataza.
	public static boolean EXIT_THREAD = true;

	/** Constructeur.
	 * On charge la configuration, on initialise le logger, on cree l'utilisateur du client, on recupere
	 * les logins si ceux ci avait ete sauve a la precedente session.
	 * A ce stade l'interface graphique n'a pas demarre. */
	public NisClient(boolean console, boolean logfile, int level, String baseConfDir, NisView view) {
		__logfile = logfile;
		__view = view;
		// The view fills all four parameters, since NisView extends the three downloader observer
		// interfaces and LoginManager.
		__downloader = new Downloader(__view, __view, __view, __view);
		Thread.currentThread().setName("Nis Client main thread.");
		try {
			// On IOException the path string is kept as given.
			baseConfDir = new File(baseConfDir).getAbsoluteFile().getCanonicalPath();
		} catch (IOException e1) {
			__debug.println("Invalid path " + baseConfDir);
			e1.printStackTrace();
		}

		// Must come first, because DATA_DIR, CONF_DIR and INST are read by the logger, the user
		// loading and the instance check below.
		Configuration.load(baseConfDir);
		Logger.initialize(console, logfile, level, Configuration.DATA_DIR + "/logs");
		ExceptionDebug.setDebug(true);
		
		
		// get user info from the file that stores information of a previous session.
		__user = ClientUser.createInstance();
		// The saved login is read before the instance check, so a duplicate instance loads it and
		// then exits.
		__user.retrieveUserLoginInfo();
		
		if (!Configuration.INST) {
			__uniqueInstance = new UniqueInstance();
			// A second running instance ends here with status 0, before labels load or the view
			// starts.
			if (!__uniqueInstance.isUnique()) {
				if (__debug.medium)
					__debug.println("An instance is already running. Exiting...");
				System.exit(0);
			}
		} else {
			__uniqueInstance = null;
		}

		Labels.load(Configuration.CONF_DIR);

		Configuration.dump();
	}
	
	/** Get the current NisView, needed by other classes from outer package. */
	public NisView getView() {
		return __view;
	}
	
	/** Init the ui. */
	public void init() {
		// When EXIT_THREAD is set, an ExitThread ends the process once DATA_DIR/.exit appears.
		if (EXIT_THREAD) new ExitThread();
		__view.init(this);
	}

	@Override
	public void quit() {
		// The view is destroyed before the JVM exits.
		__view.destroy();
		System.exit(0);
	}
	
	@Override
	public String getPublicationsPath() {
		return Configuration.PUB_DIR;
	}

	@Override
	public void downloadSubscriptions() {
		__downloader.downloadSubscriptions();
	}

	@Override
	public void cancelDownloadSubscriptions() {
		__downloader.cancelDownloadSubscriptions();
	}

	@Override
	public void downloadPrices() {
		__downloader.downloadPrices();
	}

	@Override
	public void cancelDownloadPrices() {
		__downloader.cancelDownloadPrices();
	}
	
	@Override
	public void downloadMySubs() {
		__downloader.downloadMySubs();
	}

	@Override
	public void cancelDownloadMySubs() {
		__downloader.cancelDownloadMySubs();
	}

	@Override
	public ClientUser getUser() {
		return __user;
	}

	/**
	 * Starts a thread that polls every 100 ms for .restarting in the working directory, waits 200
	 * ms more, deletes the file and exits the process.
	 */
	private void startShutdownThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DratazaFile f = new DratazaFile(".restarting");
				System.out.println("Waiting for shutdown command...");
				while (!f.exists()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						ExceptionDebug.printStackTrace(e);
					}
				}
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					ExceptionDebug.printStackTrace(e);
				}
				// Deleting the file ends KillOld's wait loop, so both processes exit.
				boolean deleted = f.delete();
				System.out.println("Received shutdown command (" + deleted + ")...");
				System.exit(0);
			}
		}).start();
	}
	
	@Override
	public void restart() {
		__uniqueInstance.relaxInstance();
		startShutdownThread();
		try {
			// Pauses 100 ms after starting the watcher, before the updater is launched.
			Thread.sleep(100);
		} catch (Exception e2) {
			ExceptionDebug.printStackTrace(e2);
		}
		try {
			Process p = null;
			try {
				// The "windows" platform runs update.exe from the current directory; other
				// platforms run ./update.
				if ("windows".equals(Configuration.PLATFORM))
					p = Runtime.getRuntime().exec(".\\update.exe" + (__logfile ? " -debug" : " -nothing"));
				else
					p = Runtime.getRuntime().exec("./update" + (__logfile ? " -debug" : " -nothing"));
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
			// If exec threw, the error is logged and the process exits with status 0.
			if (p == null) {
				System.out.println("Native update process failed to start.");
				System.exit(0);
			}
			InputStream input = p.getInputStream();
			System.out.println("Waiting for updater to start...");
			// The shutdown thread ends the process once the updater has signalled; the loop ends when
			// the updater closes its output.
			while (true) {
				// Echoes the updater's output one byte per line, sleeping 10 ms between bytes; -1
				// means end of stream.
				int c = input.read();
				if (c == -1) break;
				System.out.println((char)c);
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					ExceptionDebug.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}
	
	@Override
	public void simpleRestart() {
		System.out.println("Restarting from launcher... with option : " + (__logfile ? " -debug" : " -nothing"));
		__uniqueInstance.relaxInstance();
		try {
			Thread.sleep(500);
			Process p = null;
			try {
				// Runs launcher.exe on every platform, 500 ms after relaxInstance, and the process
				// exits once it has started.
				p = Runtime.getRuntime().exec(".\\launcher.exe" + (__logfile ? " -debug" : " -nothing"));
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
			if (p == null) {
				System.out.println("Native launcher process failed to start.");
				System.exit(0);
			}
			p.getInputStream();
			System.exit(0);
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}
}
