package com.drataza.vp.client;

import com.drataza.util.DratazaFile;
import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.util.Debug;
import com.drataza.vp.client.ui.NisUI;
import com.drataza.vp.util.Configuration;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

public class Launcher {
	
	/** Determine the base conf path, depending on the platform, and if it is the Institute, or not.
	 * For windows (not the Institute) : default user directory + /VocalePresse.
	 * For mac : default user directory.
	 * Otherwise : current directory. */
	private static String getBaseConfDir() throws ExceptionInInitializerError, IOException {
		String platform = System.getProperty("os.name");
		platform = platform.toLowerCase();
		if (platform.indexOf("windows") != -1) platform = "Windows";
		else if (platform.indexOf("mac") != -1) platform = "Mac";
		else if (platform.indexOf("linux") != -1) platform = "Linux";
		if ("Windows".equals(platform) && !Configuration.INST) {
			FileSystemView fs = FileSystemView.getFileSystemView();
			return fs.getDefaultDirectory().getCanonicalPath() + "/" + "VocalePresse";
		} else if ("Mac".equals(platform)) {
			FileSystemView fs = FileSystemView.getFileSystemView();
			return fs.getDefaultDirectory().getCanonicalPath();
		}
		return ".";
	}
	
	public static void main(String[] args) {
		System.out.println("Starting Vocale Presse on : " + System.getProperty("os.name") + " - " + System.getProperty("os.version"));
		
		boolean console = false; 		// true if output goes to the console.
		boolean logfile = false; 		// true if output goes to log file.
		int level       = Debug.MEDIUM;	// default level for debugging.
		String locale = null;
		String baseConfigPath = null;
		
		// Parse command line arguments.
		for (int i = 0; i < args.length; i++) {
			// Not part of the else chain below, so -console may be combined with any other flag.
			if ("-console".equals(args[i])) console = true;
			
			if ("-debug".equals(args[i])) {
				logfile = true;
				
			} else if ("-level".equals(args[i])) {
				// These options read the next argument; one given last throws
				// ArrayIndexOutOfBoundsException, and a non-numeric level throws
				// NumberFormatException, before the try block.
				level = Integer.parseInt(args[++i]);
				
			} else if ("-l".equals(args[i])) {
				locale = args[++i];
				
			} else if ("-dp".equals(args[i])) {
				baseConfigPath = args[++i];
			}
		}
		
		try {
			
			// Check if it is the Institute, if so, then set this state. It is important in order to determine the serial.
			DratazaFile f = new DratazaFile("./inst.txt");
			// INST must be set before the configuration directory and serial are resolved, since
			// both depend on it.
			if (f.exists())
				Configuration.INST = true;

			 // In a jpackage build, native libraries are looked up next to the application
			 // executable.
			 if (System.getProperty("jpackage.app-path") != null) {
			 	System.out.println("Library path : " + System.getProperty("java.library.path"));
			 	System.out.println("App path : " + System.getProperty("jpackage.app-path"));
			 	File dir = new File(System.getProperty("jpackage.app-path"));
			 	System.setProperty("java.library.path", dir.getParent());
			 	System.out.println("Library path : " + System.getProperty("java.library.path"));
			 }
			
			// The Base64 codecs are installed before any client code can encrypt or decrypt saved
			// logins.
			Base64Factory.DECODER = new Base64Decoder();
			Base64Factory.ENCODER = new Base64Encoder();
			
			// -dp overrides the platform default.
			if (baseConfigPath == null)
				baseConfigPath = getBaseConfDir();

			// Instanciate the front client.
			NisUI ui = NisUI.createInstance(locale);
			
			// load client.
			NisClient client = new NisClient(console, logfile, level, baseConfigPath, ui);
			client.init();
		
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		} 
	}

}
