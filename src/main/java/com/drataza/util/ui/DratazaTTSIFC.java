package com.drataza.util.ui;

/**
 * Speech output used by the menus. sayFocus is used when focus changes, and say for navigation
 * announcements.
 */
public interface DratazaTTSIFC {
    
    public boolean isResumed();
    public void resumeTTS();
    public void pauseTTS();
    
	/**
	 * Speak some text on focus change.
	 */
	public void sayFocus(String text);

	/**
	 * Speak some text. 
	 * 
	 * @param text The text to say.
	 */
	public void sayFocus(String text, boolean interruptible);
	
	/**
	 * Speak some text.
	 * 
	 * @param text The text to say.
	 * @param listener The listener that is called for callbacks during 
	 *                 speech events.
	 */
	public void say(String text, TTSCallbacksListenerIFC listener);
	
	/**
	 * Say text.
	 * 
	 * @param text Text to be read by TTS.
	 */
	public void say(String text);
	
	public void cancel();
	
	public void cancelAll();
}
