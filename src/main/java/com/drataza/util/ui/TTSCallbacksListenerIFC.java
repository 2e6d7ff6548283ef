/*
 * Callbacks a speech engine fires as it speaks: one at each word and sentence start, and one when
 * speech ends.
 */
package com.drataza.util.ui;

public interface TTSCallbacksListenerIFC {
	
	public void ended();
	
	public void wordStart(String sentence, int start, int end);
	
	public void sentenceStart(String sentence, int start, int end);
	
}
