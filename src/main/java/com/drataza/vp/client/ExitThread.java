package com.drataza.vp.client;

import com.drataza.util.DratazaFile;
import com.drataza.util.ExceptionDebug;
import com.drataza.vp.util.Configuration;

import java.io.File;

/**
 * Cette classe implemente un thread charge de tuer l'application. On lit en
 * continue dans un fichier specifique, et lorsque celui ci est cree, on kill
 * lapplication
 */
public class ExitThread extends Thread {

	/**
	 * Any stale .exit file is removed before start, otherwise the thread would exit the
	 * application at once.
	 */
	public ExitThread() {
		setName("ExitThread");
		File f = new File(Configuration.DATA_DIR + "/.exit");
		f.delete();
		start();
	}

	@Override
	public void run() {
		// Polls once a second; creating DATA_DIR/.exit from outside ends the process with status
		// 0.
		DratazaFile f = new DratazaFile(Configuration.DATA_DIR + "/.exit");
		while (!f.exists()) {
			try {
				sleep(1000);
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}

		f.delete();
		System.exit(0);
	}
}
