/*
 * Formats fixed version parts into four strings: "3.11-411", "3.11 (411)", "3.11", and the build
 * alone, "411".
 */
package com.drataza.vp.client.ui;

public class VpVersion {
	private static String MAJOR_VERSION = "3";
	private static String MINOR_VERSION = "11";
	private static String BUILD         = "411";
	
	public static String getFullVersion() {
		return MAJOR_VERSION + "." + MINOR_VERSION + "-" + BUILD;
	}
	
	public static String getFullVersionDisplay() {
		return MAJOR_VERSION + "." + MINOR_VERSION + " (" + BUILD + ")";
	}
	
	public static String getVersion() {
		return MAJOR_VERSION + "." + MINOR_VERSION;
	}
	
	public static String getBuild() {
		return BUILD;
	}
}
