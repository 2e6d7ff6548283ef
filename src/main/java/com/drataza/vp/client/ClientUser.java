/*
 * Keeps one process-wide client user and stores its login in the USER_FILENAME properties file
 * under the configuration directory. rememberUser writes it and retrieveUserLoginInfo reads it
 * back. The user name is encrypted with the serial as key, or with a fixed string when
 * Configuration.INST is set. The password is encrypted with the user name as key, so the name must
 * be decrypted before the password. Line breaks in the ciphertext become "###NNN" on save and are
 * restored on load, so each value stays on one properties line.
 */
package com.drataza.vp.client;

import com.drataza.util.DratazaEncrypter;
import com.drataza.util.DratazaFile;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.Serial;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.User;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/** Cette classe represente un utilisateur du client d'Drataza. */
public class ClientUser extends User {
	
	private static Debug __debug = Debug.getInstance("USER");
	
	/**
	 * Holds the instance handed out by createInstance; null until its first call.
	 */
	private static ClientUser __unique;

	public static String USER_FILENAME = ".user";

	/** Constructeur (vide) d'un utilisateur du client d'Drataza. */
	public ClientUser() {
		super();
	}
	
	/** Permet de recuperer une unique instance d'un utilisateur (singleton). */
	public static ClientUser createInstance() {
		// The first call builds the user and every later call returns that same object.
		if (__unique == null)
			__unique = new ClientUser();
		return __unique;
	}
	
	/** Load info concerning the user's login from a properties file. */
	public void retrieveUserLoginInfo() {
		if (__debug.medium)
			__debug.println("In retrieveUserLoginInfo : ");
		try {
			// load encrypted properties.
			Properties config = new Properties();
			String path = Configuration.CONF_DIR + "/" + USER_FILENAME;
			try (FileInputStream fis = new FileInputStream(path)) {
				config.load(fis);
			}
			// A missing serial is generated and kept on the user, so loading and saving derive the
			// same key when INST is not set.
			if (getSerial() == null)
				setSerial(generateValid());
			String encKey =  Configuration.INST ? "ENCRYPTION_KEY_PLACEHOLDER" : getSerial();
			
			if (__debug.medium)
				__debug.println("Loading user from : " + path);
			// "###NNN" is turned back into line breaks before decrypting, which reverses
			// rememberUser. The name is set first because the next line uses it as the password
			// key.
			setUserName(new DratazaEncrypter(encKey).decrypt(config.getProperty("login").replaceAll("###NNN", "\n")));
			setPassword(new DratazaEncrypter(getUserName()).decrypt(config.getProperty("password").replaceAll("###NNN", "\n")));
		} catch (Exception e) {
			// Any failure, such as a missing file, a missing property or a decryption error, is
			// only logged, so fields not yet set keep their earlier values.
			ExceptionDebug.printStackTrace(e);
		}
	}
	
	/** Forgets user and delete user's saved login info. */
	public static void forgetUser() {
		// Only the file is removed; the in-memory user name and password stay as they are.
		String file = Configuration.CONF_DIR + "/" + USER_FILENAME;
		DratazaFile f = new DratazaFile(file);
		if (f.exists())
			f.delete();
	}
	
	public void rememberUser() {
		// Saves nothing without a user name or password, or for the "demo00000" account.
		if (getUserName() == null || getUserName().equals("demo00000") || getPassword() == null) return;
		if (__debug.medium)
			__debug.println("In ClientUser:rememberUser.");
		Properties userProp = new Properties();
		if (getSerial() == null)
			setSerial(generateValid());
		String encKey = Configuration.INST ? "ENCRYPTION_KEY_PLACEHOLDER" : getSerial();
		try {
			String loginCrypt  = new DratazaEncrypter(encKey).encrypt(getUserName()).replaceAll("\n", "###NNN");
			String passwdCrypt = new DratazaEncrypter(getUserName()).encrypt(getPassword()).replaceAll("\n", "###NNN");
			userProp.setProperty("login", loginCrypt);
			userProp.setProperty("password", passwdCrypt);
			String path = Configuration.CONF_DIR + "/" + USER_FILENAME;
			if (__debug.medium)
				__debug.println("In ClientUser:rememberUser: saving file " + path);
			DratazaFile file = new DratazaFile(path);
			// The configuration directory is created only when the file is absent, so
			// FileOutputStream can open the path.
			if (!file.exists()) {
				file = new DratazaFile(Configuration.CONF_DIR);
				file.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(path);
			// Overwrites any earlier file with just the login and password entries.
			userProp.store(fos, null);
			fos.close();
		} catch (Throwable t) {
			ExceptionDebug.printStackTrace(t);
		}
	}
	
	/** Generate a valid serial. */
	public static String generateValid() {
		// The serial comes from Serial.generateValid applied to the voice.vpu key file.
		return Serial.generateValid(Configuration.KEY_DIR + "/voice.vpu");
	}
}
