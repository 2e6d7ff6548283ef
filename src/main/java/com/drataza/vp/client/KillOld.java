/*
 * Stops a running client by writing a .restarting properties file in the working directory and
 * then polling every 100 ms until that file is deleted. NisClient's shutdown thread deletes this
 * file before it exits, and KillOld then exits as well.
 */
package com.drataza.vp.client;

import com.drataza.util.DratazaFile;
import com.drataza.util.ExceptionDebug;

import java.io.FileOutputStream;
import java.util.Properties;

public class KillOld {

	public KillOld() {
		createRestartFile();
		DratazaFile f = new DratazaFile(".restarting");
		// If the file could not be written it does not exist, so the loop ends at once.
		while (f.exists()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.exit(0);
	}

	private void createRestartFile() {
		Properties restart = new Properties();
		restart.setProperty("restart", "true");
		try {
			FileOutputStream fos = new FileOutputStream(".restarting");
			restart.store(fos, null);
			fos.close();
			fos = null;
			System.out.println("File .restarting created");

		} catch (Throwable t) {
			ExceptionDebug.printStackTrace(t);
		}
	}
	
	public static void main(String[] args) {
		System.out.println("Fermeture de Vocale Presse...");
		new KillOld();
	}
}
