package com.drataza.tts;

import com.drataza.util.DratazaResource;

/**
 * A simulator for TTS, for developpers that dont have a TTS installed.
 */
public class SynthesizerNone extends Synthesizer
{
	private TTSText __text;
	private boolean __paused;
	private boolean __speaking;
	
	/**
	 * @param resource
	 * @param name
	 * @param observer
	 */
	public SynthesizerNone(DratazaResource resource, String name, SynthesizerObserver observer)
	{
		super(name, name, observer);
	}

	@Override
	public void unload()
	{
	}

	@Override
	public String getVoiceId()
	{
		return "none-none";
	}
	
	@Override
	public Voice getVoice()
	{
		return null;
	}
	
	@Override
	public void save(String text, String filename)
	{
		//Not implemented
	}
	
	@Override
	public void clearDictionnaries()
	{
		//Not implemented
	}

	@Override
	public void loadDictionnaries()
	{
		//Not implemented
	}

	@Override
	public void addDictionnary(String filename)
	{
		//Not implemented
	}

	@Override
	public void setSpeed(int speed)
	{
		//Not implemented
	}

	@Override
	public int getSpeed()
	{
		return 5;
	}
	
	/**
	 * @return always 0, no word position is computed
	 */
	@Override
	public int getCurrentWordStart() 
	{
		return 0;
	}

	@Override
	public void setVolume(int volume) 
	{
	}

	@Override
	public int getVolume() 
	{
		return 5;
	}
	
	@Override
	public boolean isPaused()
	{
		return __paused;
	}
	
	@Override
	public boolean isResumed()
	{
		return !isPaused();
	}
	
	public boolean isSpeaking()
	{
		return __speaking;
	}
	
	@Override
	public void stop()
	{
		__paused = false;
	}

	@Override
	public void pause()
	{
		__paused = true;
	}

	@Override
	public void resume()
	{
		__paused = false;
	}
	
	@Override
	public TTSText getText()
	{
		return __text;
	}

	@Override
	public void speak(TTSText text)
	{
		//Dont really say the text
		__text = text;
		// A null TTSText or empty text ends at once without a sentence callback; a TTSText whose
		// getText() is null throws here.
		if (text == null || text.getText().length() == 0)
		{
			__text = null;
			__observer.ended(text);
			return;
		}
		__speaking = true;
		
		String textToSay = text.getText();

		//Simulate TTS callbacks ...
		__observer.sentence(text, 0, textToSay.length()-1);
		__text = null;
		__speaking = false;
		__observer.ended(text);
	}
}
