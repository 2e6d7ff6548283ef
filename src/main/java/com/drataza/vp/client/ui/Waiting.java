package com.drataza.vp.client.ui;

import java.awt.Component;
import java.awt.Cursor;

/**
 * This class is used to start and stop the loading.
 *
 */

public class Waiting {
	
	/**
	 * Null until init is called; both loading calls do nothing until then, beep included.
	 */
	private static Component __frame;
	
	/**
	 * Initializes the objects.
	 * @param frame the frame reference
	 */
	public static void init(Component frame) {
		__frame = frame;
		// Sound is set up here so the loading beep is ready before first use.
		Sound.init();
	}
	
	/**
	 * Starts the loading.
	 */
	public static void startLoading() {
		if (__frame != null) {
    		Sound.startLoadingBeep();
    		// Beep and wait cursor always start together and stopLoading ends both.
    		__frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
    }
    
	/**
	 * Stops the loading.
	 */
    public static void stopLoading() {    	
    	if (__frame != null) {
    		Sound.stopLoadingBeep();
    		__frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	}
    }

}
