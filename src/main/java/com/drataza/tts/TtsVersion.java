/*
 * Builds version strings from three fixed parts: getFullVersion gives 1.0.000056 and getVersion
 * gives 1.0.
 */
package com.drataza.tts;

public class TtsVersion
{
	private static String MAJOR_VERSION = "1";
	private static String MINOR_VERSION = "0";
	private static String BUILD = "000056";
	
	public static String getFullVersion()
	{
		return MAJOR_VERSION+"."+MINOR_VERSION+"."+BUILD;
	}
	
	public static String getVersion()
	{
		return MAJOR_VERSION+"."+MINOR_VERSION;
	}
}
