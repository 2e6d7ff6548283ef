package com.drataza.tts;

/**
 * Observes the events on the synthesizer.
 */
public interface SynthesizerObserver
{
	/**
	 * Sent once per spoken text when speech is over, with the text that was spoken.
	 */
	public void ended (TTSText text);
	/**
	 * start and end are character positions within the text.
	 */
	public void word (TTSText text, int start, int end);
	public void sentence (TTSText text, int start, int end);
}
