package com.drataza.tts;

import com.drataza.util.ui.DratazaResource;

/**
 * This synthesizer is called when no synthesizer are available.
 * It does nothing (except send events), but it has to exists to 
 * let Drataza do his job. If your application don't use vocal feedback,
 * use it.
 */
public class SynthesizerNone
	extends Synthesizer
{
	/**
	 * Set only for the duration of speak(); null at all other times.
	 */
	private TTSText __text;
	private boolean __paused;
	private boolean __speaking;
	
	/**
	 * Constructor
	 */
	public SynthesizerNone (DratazaResource resource, String name, SynthesizerObserver observer)
	{
		super (name, name, observer);
	}

	@Override
	public void unload ()
	{
		// Nothing to do.
	}
	
	@Override
	public String getVoiceId ()
	{
		// Fixed id, because no engine or voice is behind this synthesizer.
		return "none-none";
	}
	
	@Override
	/**
	 * Save the text in a file - This method do nothing.
	 */
	public void save (String text, String filename)
	{
		// Do nothing.
	}

	@Override
	/**
	 * Clears dictionnaries - This method do nothing.
	 */
	public void clearDictionnaries ()
	{
		// Do nothing.
	}

	@Override
	/**
	 * Load dictionnaries - This method do nothing.
	 */
	public void loadDictionnaries ()
	{
		// Do nothing.
	}

	@Override
	/**
	 * Add a dictionary file - This method do nothing.
	 * 
	 * @param filename file name.
	 */
	public void addDictionnary (String filename)
	{
		// Do nothing.
	}

	@Override
	/**
	 * Set tts speed - This method do nothing.
	 * 
	 * @param speed of the TTS.
	 */
	public void setSpeed (int speed)
	{
		// Do nothing.
	}
	
	@Override
	public int getSpeed ()
	{
		// Constant mid-range values are reported, because setSpeed and setVolume store nothing.
		return 5;
	}

	@Override
	public int getCurrentWordStart ()
	{
		return 0;
	}

	@Override
	/**
	 * Set volume - This method do nothing.
	 * 
	 * @param volume of the TTS.
	 */
	public void setVolume (int volume)
	{
		// Do nothing.
	}

	@Override
	public int getVolume ()
	{
		return 5;
	}

	@Override
	/**
	 * Said if the TTS is paused.
	 * 
	 * @return true is the TTS is paused.
	 */
	public boolean isPaused ()
	{
		return __paused;
	}
	
	@Override
	/**
	 * Said if the TTS is not paused.
	 * 
	 * @return true is the TTS is not paused.
	 */
	public boolean isResumed ()
	{
		return !isPaused ();
	}
	
	/**
	 * Said if the TTS is speaking.
	 * 
	 * @return true is the TTS is speaking.
	 */
	public boolean isSpeaking ()
	{
		return __speaking;
	}

	@Override
	/**
	 * Stops vocalization - This method only clears the paused state.
	 */
	public void stop ()
	{
		__paused = false;
	}

	@Override
	/**
	 * Pause current vocalization - This method only sets the paused state.
	 */
	public void pause ()
	{
		__paused = true;
	}

	@Override
	/**
	 * Resume paused vocalization - This method only clears the paused state.
	 */
	public void resume ()
	{
		__paused = false;
	}
	
	/**
	 * Return the text currently spoken.
	 * 
	 * @return the text currently spoken.
	 */
	@Override
	public TTSText getText ()
	{
		return __text;
	}	
	
	@Override
	/**
	 * Speak method - This method only sends the sentence and ended events.
	 * 
	 * To avoid that Drataza stalls, we emulate speaking and call ended.
	 */
	public void speak (TTSText text)
	{
		__text = text;
		
		// Empty or null text still gets an ended event, so a caller waiting on ended never hangs;
		// a non-null text with null content would throw here.
		if ((text == null) || (text.getText ().length () == 0))
		{
			__text = null;
			__observer.ended (text);
			return;
		}

		__speaking = true;
		
		String textToSay = text.getText ();
		// Both events are sent synchronously on the caller's thread, sentence first and then
		// ended, and the range 0 to length-1 is inclusive.
		__observer.sentence (text, 0, textToSay.length () - 1);
		
		__text = null;
		__speaking = false;
		__observer.ended (text);
	}
}
