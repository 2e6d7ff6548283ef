package com.drataza.tts;

import com.drataza.util.ui.TTSCallbacksListenerIFC;

/**
 * Define a Text that will be pronounced by the TTS.
 */
public class TTSText  {

	private String __toSay;
	private boolean __cancellable;
	private boolean __forget;
	private TTSCallbacksListenerIFC __listener;
	
	/**
	 * constructor.
	 *
	 * @param toSay the text to say.
	 */
	public  TTSText(String toSay) {
		/**
		 * By default cancellable text.
		 */
		__toSay = toSay;
		__cancellable = true;
	}
	
	/**
	 * constructor.
	 *
	 * @param toSay the text to say.
	 * @param cancellable if the text can be interrupted by another.
	 */
	public TTSText(String toSay, boolean cancellable) {
		// Kept in the history.
		this (toSay,cancellable,false);
	}
	
	/**
	 * constructor.
	 *
	 * @param toSay the text to say.
	 * @param cancellable(interruptable by another)
	 * @param forget (not in the history).
	 */
	public TTSText(String toSay, boolean cancellable, boolean forget) {
		__toSay = toSay;
		__cancellable = cancellable;
		__forget = forget;
	}
	
	/**
	 * Constructor to use whith a callback listener.
	 *
	 * @param toSay
	 * @param cancellable
	 * @param listener
	 */
	public TTSText(String toSay, boolean cancellable, TTSCallbacksListenerIFC listener) {
		// Such a text is always kept in the history.
		this(toSay,cancellable);
		__listener = listener;
	}
	
	/**
	 * accessor for the listener related to this TTSText.
	 *
	 * @return the TTSCallbacksListenerIFC interface.
	 */
	public TTSCallbacksListenerIFC getListener() {
		return __listener;
	}
	
	/**
	 * if this text can be stopped by another one.
	 *
	 * @return boolean
	 */
	public boolean isCancellable() {
		return __cancellable;
	}
	
	/**
	 * accessor for forget arg.
	 *
	 * @return true if not kept in the history
	 */
	public boolean forget() {
		return __forget;
	}
	
	/**
	 * Returns null when the text is null.
	 */
	public String toString() {
		return getText();
	}
	
	
	/**
	 * get the text to pronounce.
	 *
	 * @return the text to say
	 */
	public String getText() {
		return __toSay;
	}
	
	/**
	 * sets a new text to say.
	 *
	 * @param toSay the text.
	 */
	public void setText(String toSay) {
		__toSay = toSay;
	}
	
}
