/*
 * Holds the program's settings as shared static fields that any class can read or change. The
 * platform and CPU width are detected once, when the class is first loaded. load() must run before
 * the directory fields are non-null: it derives the directories from a base folder, creates the
 * data folder, then overrides the defaults from the base folder's config.txt. save() writes the
 * current values back to that same file, and dump() logs a snapshot. A missing or unreadable
 * config file leaves the directories set but the server, proxy and timing values unchanged.
 */
package com.drataza.vp.util;

import com.drataza.util.DratazaEncrypter;
import com.drataza.util.DratazaFile;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class Configuration {
    /**
     * Its medium flag gates dump() and its high flag picks a full stack trace over a one-line
     * warning in load().
     */
    private static Debug __debug = Debug.getInstance("CONFIG");
    
	// files stuff
	public static String ROOT_DIR       = ".";
	
    // set by load()
    public static String BASE_CONF_DIR  = null; //ROOT_DIR unless given
    public static String LIB_DIR        = null; //./lib
    public static String DATA_DIR       = null; //./data
    public static String PUB_DIR        = null; //./data/papers
    public static String CONF_DIR       = null; //./data/conf
    public static String KEY_DIR        = null; //depend on OS (mac = data, win = %APPDATA%/vp unless INST, others = lib)
    public static String JAVA_LIB_DIR   = null; //./java/lib
	
    public final static String SERVER_URL_DEFAULT = "https://files.audiopaper.example";
    
	// need to call load() to set these
	public static String SERVER_URL = SERVER_URL_DEFAULT;
	public static String PROXY      = null;
	public static String PROXY_USER = null;
	public static String PROXY_PASS = null;
	public static int NB_ISSUES_TO_KEEP = 0;
	public static boolean KEY_TO_FILE_OK = true;
	
	/**
	 * A substring test on the architecture name, so "amd64" or "aarch64" gives 64 and "x86" gives
	 * 32.
	 */
	public static int OS_ARCH = (System.getProperty("os.arch").indexOf("64") != -1) ? 64 : 32;
    /**
     * Only read by load() on Windows to choose KEY_DIR, so it must be set before load() runs.
     */
    public static boolean INST = false;
	public static String PLATFORM = null;
	public final static String PLATFORM_MAC     = "mac";
	public final static String PLATFORM_WINDOWS = "windows";
	public final static String PLATFORM_LINUX   = "linux";
    public static String PLATFORM_VERSION = null;
	static {
        // Maps os.name to one of the three constants by substring, e.g. "Mac OS X" lowercased
        // contains "mac"; any other name stays the full lowercased string, so load() sends it to
        // the final KEY_DIR branch.
        String platform = System.getProperty("os.name");
        platform = platform.toLowerCase();
        if (platform.indexOf(PLATFORM_WINDOWS) != -1) {
            platform = PLATFORM_WINDOWS;
        } else if (platform.indexOf(PLATFORM_MAC) != -1) {
            platform = PLATFORM_MAC;
        } else if (platform.indexOf(PLATFORM_LINUX) != -1) {
            platform = PLATFORM_LINUX;
        }
		PLATFORM = platform;
		PLATFORM_VERSION = System.getProperty("os.version");
	}
	
	/**
	 * Defaults to 60, is replaced by SLEEP from config.txt and is always written by save().
	 */
	public static int SLEEP = 60;
	public static void dump() {
		// The whole report is only built when medium debugging is on.
		if (__debug.medium) {
	        String conf = "";
	        conf += "\n*****************************************************************************";
	        conf += "\nOS                 : "+PLATFORM+" ("+System.getProperty("os.name").trim()+")";
	        conf += "\nOS VERSION         : "+PLATFORM_VERSION.trim();
	        conf += "\nOS ARCH            : "+OS_ARCH;
            conf += "\nENCODING           : "+System.getProperty("file.encoding");
	        conf += "\nJPACKAGE PATH      : "+System.getProperty("jpackage.app-path");
	        conf += "\nLIBRARY PATH       : "+System.getProperty("java.library.path");
	        conf += "\nROOT_DIR           : "+ROOT_DIR;
	        conf += "\nBASE_CONF_DIR      : "+BASE_CONF_DIR;
	        conf += "\nDATA_DIR           : "+DATA_DIR;
	        conf += "\nPUB_DIR            : "+PUB_DIR;
	        conf += "\nCONF_DIR           : "+CONF_DIR;
	        conf += "\nJAVA_LIB_DIR       : "+JAVA_LIB_DIR;
	        conf += "\nLIB_DIR            : "+LIB_DIR;
	        conf += "\nKEY_DIR            : "+KEY_DIR;
	        conf += "\nSERVER_URL         : "+SERVER_URL;
	        conf += "\nINST               : "+INST;
	        conf += "\nSLEEP              : "+SLEEP;
	        conf += "\nPROXY              : "+PROXY;
	        conf += "\nPROXY_USER         : "+PROXY_USER;
	        // never write the password itself to the log
	        conf += "\nPROXY_PASS         : "+(PROXY_PASS != null ? "********" : null);
	        conf += "\nNB_ISSUES_TO_KEEP  : "+NB_ISSUES_TO_KEEP;
	        conf += "\n*****************************************************************************";
			
			__debug.println(conf);
		}
	}
	
	/**
	 * A null baseConfDir falls back to ROOT_DIR. The parseInt calls sit outside any try, so a
	 * non-numeric NB_ISSUES_TO_KEEP or SLEEP throws NumberFormatException out of load and skips
	 * every later setting.
	 */
	public static void load(String baseConfDir) {
        // set conf dirs
        if (baseConfDir != null) {
            BASE_CONF_DIR = baseConfDir;
        } else {
            BASE_CONF_DIR = ROOT_DIR;
        }
		// With baseConfDir "conf", DATA_DIR becomes "conf/data" and PUB_DIR "conf/data/papers",
		// while LIB_DIR and JAVA_LIB_DIR always hang off ROOT_DIR.
		DATA_DIR       = BASE_CONF_DIR+"/data";
		PUB_DIR        = DATA_DIR+"/papers";
		CONF_DIR       = DATA_DIR+"/conf";
		LIB_DIR        = ROOT_DIR+"/lib";
		JAVA_LIB_DIR   = ROOT_DIR+"/java/lib";
        // KEY_DIR is taken from the default DATA_DIR here, so a later DATA_PATH override does not
        // move the keys on a Mac.
        if (PLATFORM_MAC.equals(PLATFORM)) {
            KEY_DIR = DATA_DIR;
        } else if (PLATFORM_WINDOWS.equals(PLATFORM) && !INST) {
            KEY_DIR = System.getenv("APPDATA")+"/vp";
        } else {
            KEY_DIR = LIB_DIR;
        }


		// create dir if not exist
		DratazaFile file = new DratazaFile(DATA_DIR);
		// The default data folder is created before the file is read, even if DATA_PATH later
		// points elsewhere.
		if (!file.exists()) {
			file = new DratazaFile(DATA_DIR);
			file.mkdirs();
		}
		
		// open config file and use properties
		String confFile = BASE_CONF_DIR+"/config.txt";
		Properties config = new Properties();
		try {
			__debug.println("Loading configuration from "+new File(confFile).getCanonicalPath());
			try (FileInputStream fis = new FileInputStream(confFile)) {
				config.load(fis);
			}
		} catch (Exception e) {
		    if (__debug.high) {
		        ExceptionDebug.printStackTrace(e);
		    } else {
		        __debug.warnln(confFile+" not found !");
		    }
    		// Returning here keeps the earlier server, proxy and SLEEP values.
    		return;
		}
		
		// if defined 
		if (config.getProperty("NB_ISSUES_TO_KEEP") != null) {
			NB_ISSUES_TO_KEEP = Integer.parseInt(config.getProperty("NB_ISSUES_TO_KEEP"));
		}
		if (config.getProperty("SERVER_URL") != null) {
			SERVER_URL = config.getProperty("SERVER_URL");
		}
		if (config.getProperty("PROXY") != null) {
			PROXY = config.getProperty("PROXY");
			String machine = null;
			String port = null;
			
			// "host:3128" becomes host "host" and port "3128", and a bare "host" is saved back
			// into PROXY as "host:8080".
			StringTokenizer tok = new StringTokenizer(PROXY, ":");
			if (tok.hasMoreTokens()) machine = tok.nextToken().trim();
			if (tok.hasMoreTokens()) port = tok.nextToken().trim();
			if (port == null) port = "8080";
			PROXY = machine+":"+port;
		}
		// Both proxy credentials are assigned even when absent, so a missing key resets them to
		// null.
		PROXY_USER = config.getProperty("PROXY_USER");

        PROXY_PASS = config.getProperty("PROXY_PASS");
        if (PROXY_PASS != null) {
            try {
                // The file holds the encrypted form; if decryption throws, PROXY_PASS keeps that
                // encrypted text.
                PROXY_PASS = new DratazaEncrypter("").decrypt(PROXY_PASS);
            } catch (Exception e) {
                ExceptionDebug.printStackTrace(e);
            }
        }
		if (config.getProperty("SLEEP") != null) {
			SLEEP = Integer.parseInt(config.getProperty("SLEEP"));
		}
		
		// custom DATA_DIR
		String tmp = config.getProperty("DATA_PATH");
		// DATA_PATH replaces DATA_DIR and its two subfolders but not KEY_DIR.
		if (tmp != null) {
			DATA_DIR = tmp;
			PUB_DIR  = DATA_DIR+"/papers";
			CONF_DIR = DATA_DIR+"/conf";
		}
	}
	
	/**
	 * Writes only values that differ from their defaults or are non-blank, except SLEEP and
	 * NB_ISSUES_TO_KEEP, which are always written. The proxy user and password are trimmed in
	 * place, so the static fields change too.
	 */
	public static void save() {
        Properties config = new Properties();
        if (SERVER_URL != null && !SERVER_URL.equals(SERVER_URL_DEFAULT)) {
            config.setProperty("SERVER_URL", SERVER_URL);
        }
        if (PROXY != null && PROXY.trim().length() > 0) {
            config.setProperty("PROXY", PROXY);
        }
        if (PROXY_USER != null && PROXY_USER.trim().length() != 0) {
            PROXY_USER = PROXY_USER.trim();
            config.setProperty("PROXY_USER", PROXY_USER);
        }
        if (PROXY_PASS != null && PROXY_PASS.trim().length() != 0) {
            PROXY_PASS = PROXY_PASS.trim();
            try {
                // Built the same way as the decrypter in load(), so the value reads back; if
                // encryption fails the key is left out.
                config.setProperty("PROXY_PASS", new DratazaEncrypter("").encrypt(PROXY_PASS));
            } catch (Exception e) {
                ExceptionDebug.printStackTrace(e);
            }
        }
        config.setProperty("SLEEP", "" + SLEEP);
        // With BASE_CONF_DIR ".", a DATA_DIR of "./data" is the derived default and is not stored,
        // so load() derives it again.
        if (DATA_DIR != null && !DATA_DIR.equals(BASE_CONF_DIR+"/data")) {
            config.setProperty("DATA_PATH", DATA_DIR);
        }
        
        config.setProperty("NB_ISSUES_TO_KEEP", "" + NB_ISSUES_TO_KEEP);
        
        try {
            String confFile = BASE_CONF_DIR+"/config.txt";
            __debug.println("Saving configuration to "+confFile);
            
            // create dir if not exist
            DratazaFile file = new DratazaFile(confFile);
            if (!file.exists()) {
                file = new DratazaFile(ROOT_DIR);
                file.mkdirs();
            }

            // open config file and use properties
            FileOutputStream fos = new FileOutputStream(confFile);
            // Rewrites the whole file with only the keys set above, so keys left out are dropped
            // from it.
            config.store(fos, null);
            fos.close();
        } catch (Throwable t) {
            ExceptionDebug.printStackTrace(t);
        }
	}
}
