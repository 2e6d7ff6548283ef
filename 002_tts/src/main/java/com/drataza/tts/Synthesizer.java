package com.drataza.tts;

import java.util.Set;

/**
 * Base class for speech engines; DratazaTTS calls these methods from its queue thread.
 */
public abstract class Synthesizer {
	protected long __id;

	protected String __name;

	protected String __voiceName;

	protected SynthesizerObserver __observer;
	
	private static long ID = 0;
	
	/**
	 * Leaves __id at 0 and __observer null.
	 */
	public Synthesizer() {
		
	}

	public Synthesizer(String name, String voiceName,
			SynthesizerObserver observer) {
		super();
		this.__name = name;
		this.__voiceName = voiceName;
		this.__observer = observer;
		// Ids start at 1 and go up per instance; the counter has no synchronization.
		__id = ++ID;
	}

	public String getName() {
		return __name;
	}
	
	public boolean isResumed() {
		return !isPaused();
	}

	/**
	 * Static, so it cannot be overridden; subclasses hide it with their own static method.
	 */
	public static Set<Voice> getAvailableVoices() {
		return null;
	};
	
	public abstract void unload();
	
	public abstract void setSpeed(int speed);
	
	public abstract int getSpeed();
	
	public abstract int getCurrentWordStart();
	
	public abstract void setVolume(int volume);
	
	public abstract int getVolume();
	
	public abstract boolean isPaused();
	
	public abstract void stop();
	
	public abstract void pause();
	
	public abstract void resume();
	
	/**
	 * Null when nothing is being spoken; DratazaTTS treats null as idle.
	 */
	public abstract TTSText getText(); 
	
	public abstract void speak(TTSText text);
	
	public abstract void clearDictionnaries();
	
	public abstract void addDictionnary(String filename);
	
	public abstract void loadDictionnaries();
	
	public abstract void save(String filename, String text);
	
	public abstract String getVoiceId();
}
