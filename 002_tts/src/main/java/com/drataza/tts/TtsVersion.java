package com.drataza.tts;

/**
 * Version of the TTS layer.
 */
public class TtsVersion {

	/**
	 * String indicates the major number of the TTS layer version.
	 */
	static private String MAJOR_VERSION = "1";
	
	/**
	 * String indicates the minor number of the TTS layer version
	 */
	static private String MINOR_VERSION = "0";
	
	/**
	 * String indicates the build number of the TTS layer 
	 */
	static private String BUILD = "000056";
	
	/**
	 * composed information of version.
	 *
	 * @return version.
	 */
	public static String getFullVersion() {
		// For example "1.0.000056".
		return MAJOR_VERSION + "."+MINOR_VERSION + "." +BUILD;
	}

	/**
	 * Only major and minor versions.
	 *
	 * @return version.
	 */
	public static String getVersion() {
		return MAJOR_VERSION +"." +MINOR_VERSION;
	}
	
}
