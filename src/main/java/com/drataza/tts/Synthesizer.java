package com.drataza.tts;

import java.util.Set;

/**
 * TTS synthesizer wrapper
 */
public abstract class Synthesizer 
{
	/**
	 * Name
	 */
	protected String __name;

	/**
	 * Voice name
	 */
	protected String __voiceName;

	/**
	 * Observer of vocal synthesis events
	 */
	protected SynthesizerObserver __observer;

	/**
	 * Leaves name, observer and id unset; an id of 0 means no id was assigned.
	 */
	public Synthesizer()
	{
	}

	/**
	 * Returns name
	 */
	public String getName()
	{
		return __name;
	}

	/**
	 * ID
	 */
	protected long __id;

	/**
	 * ID generator
	 */
	private static long ID = 0;

	/**
	 * Constructs a wrapper around a TTS synthesizer
	 */
	public Synthesizer(String name, String voiceName, SynthesizerObserver observer)
	{
		__name = name;
		__voiceName = voiceName;
		__observer = observer;
		// Ids start at 1 and grow by one per wrapper; the counter is not synchronized.
		__id = ++ID;
	}

	/**
	 * Returns voice
	 */
	public abstract Voice getVoice();

	/**
	 * Unload everything when closing TTS
	 */
	public abstract void unload();

	/**
	 * Set speed
	 */
	public abstract void setSpeed(int s);

	/**
	 * Get speed
	 */
	public abstract int getSpeed();

	/**
	 * Returns currently speaking word start 
	 */
	public abstract int getCurrentWordStart();

	/**
	 * Set volume
	 * @param volume
	 */
	public abstract void setVolume(int volume);

	/**
	 * Get current volume
	 */
	public abstract int getVolume();

	/**
	 * Is TTS paused ?
	 */
	public abstract boolean isPaused();

	/**
	 * Derived from isPaused, so subclasses need only define pause state.
	 */
	public boolean isResumed() { return !isPaused(); }

	/**
	 * Stop speaking
	 */
	public abstract void stop();

	/**
	 * Pause
	 */
	public abstract void pause();

	/**
	 * Resume speaking
	 */
	public abstract void resume();

	/**
	 * Retrieve current speaking text
	 */
	public abstract TTSText getText();

	/**
	 * Speak next text
	 */
	public abstract void speak(TTSText toSay);

	/**
	 * Return available voices for this synthesizer 
	 */
	public static Set<Voice> getAvailableVoices()
	{
		// Static methods are not overridden; subclasses hide this one, and calling it on this
		// class returns null.
		return null;
	}

	/**
	 * Clear dictionnaries
	 */
	public abstract void clearDictionnaries();

	/**
	 * Add a dictionnary file
	 */
	public abstract void addDictionnary(String path);

	/**
	 * Load dictionnaries
	 */
	public abstract void loadDictionnaries();


	/**
	 * Save text
	 */
	public abstract void save(String path, String text);

	/**
	 * Returns voice id
	 */
	public abstract String getVoiceId();
}
