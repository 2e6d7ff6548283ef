/*
 * Drives a native speech library through JNI. A one-time static load finds the library and counts
 * its voices. Each instance binds the inherited __id handle to one voice and forwards every
 * control call with that handle. speak() prepares the text and starts native speech under the
 * instance lock, then polls outside the lock until the native side reports the end through
 * ttsEnded or stops speaking, and finally notifies the observer. The ttsStarted and ttsWordToSpeak
 * callbacks relay positions to the observer for __current, which speak() and save() set.
 * Dictionary entries are collected in a TTSDictionnary and pushed to the native side by
 * loadDictionnaries().
 */
package com.drataza.tts;

import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * MAC OSX Synthesizer JAVA part.<br/>
 */
public class SynthesizerMAC extends Synthesizer
{
	/**
	 * Set to false by speak() and ttsStarted, and to true by the native ttsEnded callback;
	 * speak()'s polling loop stops once it is true.
	 */
	private boolean __done;
	/**
	 * Text being spoken or saved; null between utterances, and stop() only reaches the native side
	 * while it is set.
	 */
	private TTSText __current;
	private TTSDictionnary __ttsDict;
	private MACVoice __voice;
	private String __textToSay;
	private DratazaResource __resource;
	
	/**
	 * Voice count reported by initDll(), which is also the exclusive upper bound of the native
	 * voice indexes.
	 */
	private static int __voiceCount;
	private static Debug __debug = Debug.getInstance("SynthesizerMac");
	/**
	 * Lazily built cache of French voices, filled once by getVoiceList().
	 */
	private static TreeSet<Voice> __voices;
	private static boolean __available;
	/**
	 * Set before any loading is attempted, so a failed load is never retried; available() reads it
	 * under the class lock.
	 */
	private static boolean __initialized = false;

	private static void init()
	{
		try
		{
			__initialized = true;
			__available = true;
			if (__debug.medium) { __debug.println("Loading MAC TTS DLL in Java Code"); };
			String libName = System.mapLibraryName("mactts");
			if (__debug.medium) { __debug.println("Librairy path: "+System.getProperty("java.library.path")+"/../app/"); }
			// Resolves <java.library.path>/../app/<platform file name for mactts> to a canonical
			// path, because System.load takes an absolute file path rather than a library name.
			System.load(new File(System.getProperty("java.library.path")+"/../app/" + libName).getCanonicalPath());
			if (__debug.medium) { __debug.println("MAC TTS LIB in Java Code... loaded"); };
			// initDll() returns the number of voices, and a count of zero or less marks the engine
			// unavailable even though the library loaded.
			__voiceCount = initDll();
			if (__debug.medium) { __debug.println("Available Voices : "+__voiceCount); }
			if (__voiceCount <=0)
			{
				if (__debug.medium) { __debug.println("MAC TTS LIB : no voice available."); };
				__available = false;
			}			
		} 
		catch(Throwable e) 
		{
			// A link error gets a one-line message and any other failure gets a full stack trace;
			// both leave __available false.
			if (e instanceof UnsatisfiedLinkError)
			{
				if (__debug.medium) { __debug.println("Error loading MAC LIB :"+e.getMessage()); };
			}
			else
			{
				ExceptionDebug.printStackTrace(e);
			}
			__available = false;
			if (__debug.medium) { __debug.println("MAC TTS LIB failed."); };
		}
	}
	
	private static native int initDll();
	private static native int getMACVoiceRank(String voiceId);
	private static native String getMACVoiceId(long index);
	private static native String getMACVoiceName(long index);
	private static native String getMACVoiceLanguage(long index);
	private static native String getMACVoiceCountry(long index);
	private native void initSynthe(long synthesizerId, String voiceId);
	private native void unload (long synthesizerId);

	private native int say(long synthesizerId, String texte);
	private native int save (long synthesizerId, String texte, String fichier);
	private native int isSpeaking(long synthesizerId);
	private native int isPaused(long synthesizerId);
	private native boolean stop(long synthesizerId);
	private native boolean pause(long synthesizerId);
	private native boolean resume(long synthesizerId);
	private native void setSpeed(long synthesizerId, int vitesse);
	private native int getSpeed(long synthesizerId);
	private native int getCurrentWordStart(long synthesizerId);
	private native void setVolume(long synthesizerId, int volume);
	private native int getVolume(long synthesizerId);
	private native void clearDictionnaries(long synthesizerId);
	private native void loadDictionnaryEntry(long synthesizerId, String key, String value);
	private native void activateDictionnaries(long synthesizerId); 
	
	/**
	 * @param resource
	 * @param name
	 * @param voiceId
	 * @param observer
	 * @throws DratazaTTSUnavailableException
	 */
	public SynthesizerMAC(DratazaResource resource, String name, String voiceId, SynthesizerObserver observer) throws DratazaTTSUnavailableException
	{
		super(name, voiceId, observer);
		
		//Load and init DLL
		if (!available()) 
		{
			// Thrown when the library failed to load or reported no voices.
			throw new DratazaTTSUnavailableException(name +" - "+voiceId);
		}
		
		if (__debug.medium) { __debug.println("Creating a synthesizer MAC : "+voiceId); }
		
		__resource = resource;
		__ttsDict = new TTSDictionnary();
		// An unknown voice id throws before initSynthe, so no native synthesizer is created for
		// this instance.
		__voice = MACVoiceFactory.getInstance(voiceId);
		if (__voice == null)
		{
			throw new DratazaTTSUnavailableException(name +" - "+voiceId);
		}
		//Init synthe
		initSynthe(__id, __voice.getVoiceId());
	}
	
	@Override
	public void unload()
	{
		unload(__id);
	}

	@Override
	public String getVoiceId()
	{
		return MACVoice.SYNTHE_ID+"-"+__voiceName;
	}
	
	@Override
	public Voice getVoice()
	{
		return __voice;
	}

	/**
	 * Synchronized, so a thread on first use waits until another thread's init() has finished.
	 */
	public static synchronized boolean available()
	{
		if (!__initialized) { init();}
		return __available;
	}

	public static Set<Voice> getAvailableVoices()
	{
		return getVoiceList();
	}

	/**
	 * Return a MAC voice based on its id.
	 * 
	 * @param id
	 *            Id of the MAC voice.
	 * 
	 * @return a MAC voice based on its id, or null if not found.
	 */
	public static MACVoice getVoice(String id)
	{
		// The native rank is -1 for an unknown id; otherwise it is the index used by the other
		// getMACVoice lookups.
		int i = getMACVoiceRank (id);

		if (i == -1)
		{
			if (__debug.medium)
				__debug.println ("Voice not found for id : " + id);

			return null;
		}
		else
		{
			// Unlike getVoiceList(), no language filter applies here.
			MACVoice v = new MACVoice (id, getMACVoiceName (i));
			
			v.setLanguage (getMACVoiceLanguage (i));
			v.setCountry (getMACVoiceCountry (i));
			
			return v;
		}
	}
	
	public static Set<Voice> getVoiceList() 
	{
		// Built on the first call only; the result is then returned unchanged, including an empty
		// set when the engine is unavailable.
		if (__voices == null)
		{
			__voices = new TreeSet<Voice>();
			if (available())
			{
				// Native indexes run from 0 to __voiceCount-1; a null id at an index skips that voice.
				for (long i = 0; i < __voiceCount; i++)
				{
					String voiceId = getMACVoiceId(i);
					if (voiceId != null)
					{
						MACVoice v = new MACVoice(voiceId, getMACVoiceName(i));
						v.setLanguage(getMACVoiceLanguage(i));
						v.setCountry(getMACVoiceCountry(i));
						// Keeps the bare code fr and regional codes such as fr_FR or fr_CA; a
						// voice in en_US, for example, is skipped.
						if (v.getLanguage().startsWith("fr_") || v.getLanguage().equals("fr"))
						{
							//Add only french voices
							__voices.add(v);
							if (__debug.medium) { if (v != null) __debug.println("Added voice : "+v); }
						}
					}
				}
			}
		}
		return __voices;
	}

	@Override
	public void clearDictionnaries()
	{
		if (__debug.medium) { __debug.println("Clearing dictionnaries..."); }
		// Empties the Java-side entries and then the native ones, so a later loadDictionnaries()
		// starts from nothing.
		__ttsDict.clear();
		clearDictionnaries(__id);
	}

	@Override
	public void addDictionnary(String path)
	{
		//Dictionnary file is named after the voice language, e.g. fr_FR.txt
		if (__debug.medium) { __debug.println("Adding dictionnary : "+path+"/"+__voice.getLanguage()+".txt"); }
		// Entries merge into the existing dictionary, so a key already present takes this file's
		// value; a missing file is only logged.
		__ttsDict.addEntries(path+"/"+__voice.getLanguage()+".txt");
	}

	@Override
	public void loadDictionnaries()
	{
		if (__debug.medium) { __debug.println("Loading dictionnaries."); }			
		//Load dictionnaries
		String[] keys = __ttsDict.getKeys();
		String[] values = __ttsDict.getValues();
		// keys[i] is sent with values[i]; both arrays come from the same dictionary with no change
		// in between.
		for (int i=0; i<keys.length; i++)
		{
			loadDictionnaryEntry(__id, keys[i], values[i]);
		}
		// Entries take effect only after this activation call.
		activateDictionnaries(__id);
	}
	
	/**
	 * Maps the speed scale onto the native rate (100 + speed * 30).
	 * @param speed new speed value
	 */
	@Override
	public void setSpeed(int speed)
	{
		if (__debug.medium) { __debug.println("Setting speed to "+speed); }			
		// Example: speed 5 gives native rate 250, speed 10 gives 400 and speed 0 gives 100.
		setSpeed(__id, 100 + (speed *30));
	}

	@Override
	public int getSpeed()
	{
		// Inverse of setSpeed using integer division: rate 250 gives 5, and a rate of 260 also
		// gives 5.
		return (getSpeed(__id) - 100) / 30;
	}
	
	/**
	 * @return start char of the current word being said, 0 if the position has not been computed yet, or -1 if not currently speaking
	 */
	@Override
	public int getCurrentWordStart() 
	{
		return getCurrentWordStart(__id);
	}

	@Override
	public void setVolume(int volume) 
	{
		setVolume(__id, volume);
	}

	@Override
	public int getVolume() 
	{
		return getVolume(__id);
	}
	
	@Override
	public boolean isPaused()
	{
		// The native calls return ints, and any non-zero value means true.
		return (isPaused(__id) != 0);
	}
	
	public boolean isSpeaking()
	{
		return (isSpeaking(__id) != 0);
	}

	/**
	 * Pause the TTS.
	 */
	@Override
	public void pause()
	{
		pause(__id);
	}

	@Override
	public void resume()
	{
		resume(__id);
	}
	
	@Override
	public TTSText getText()
	{
		return __current;
	}
	
	@Override
	public void stop()
	{
		//Keep other user threads out while stopping.
		synchronized (this)
		{
			if (__debug.medium) { __debug.println("Entering Stop ()"); }
			// The native stop is only issued while speak() or save() has a current text.
			if (__current != null)
			{
				stop(__id);
			}
		}		
	}

	@Override
	public void speak(TTSText text)
	{
		//Keep other user threads out while starting to speak.
		synchronized (this)
		{
			// Cleared first; the native ttsEnded callback may set it again at any point after
			// this.
			__done = false;

			if (__debug.medium) { __debug.println("In speak for: "+(text == null ? null : text.getText())); }
			// Null text returns at once without calling the observer.
			if (text == null || text.getText() == null) return;
			__current = text;
			__textToSay = text.getText();
			// A lone character is spoken by its resource entry: a space is looked up under the key
			// espace, and any other character under itself, each falling back to the character.
			// For example, ? stays ? when no entry exists. With a null resource this lookup is
			// skipped.
			if (__textToSay.length() == 1 && __resource != null)
			{
				if (" ".equals(__textToSay)) 
				{
					__textToSay = __resource.get("espace", " ");
				}
				else
				{
					__textToSay = __resource.get(__textToSay, __textToSay);
				}
			}
			else
			{
				// Longer text is trimmed, so a question such as - Ca va ? becomes Ca va ?.
				__textToSay = __textToSay.trim();
				if (__textToSay.endsWith("?") && __textToSay.startsWith("-"))
				{
					//Drop the leading dash of a question
					__textToSay = __textToSay.substring(1);
					__textToSay = __textToSay.trim();
				}
			}
			// If the native end callback has already set __done, nothing is said and the method
			// returns without notifying the observer.
			if (__done) return;
			say(__id, __textToSay);
		}
		try
		{
			// Polling runs outside the lock so stop() can get in. It ends on the ttsEnded flag or
			// when the native side no longer reports speaking, checking every 10 ms.
			while (!__done && isSpeaking())
			{
				Thread.sleep(10);
			}
			__done = true;
		}
		catch (Exception e)
		{
			ExceptionDebug.printStackTrace(e);
		}
		
		if (__debug.medium) { __debug.println("Low level TTS speak completed... done: , isSpeaking: "+isSpeaking()+", for: "+__textToSay); }
		// The observer hears of the end on the calling thread, then __current is cleared, after
		// which stop() skips the native call.
		__observer.ended(text);
		__current = null;
	}

	@Override
	public void save(String text, String filename)
	{
		// Gives the callbacks and stop() a current text during the native file save; it is not
		// cleared here.
		__current = new TTSText(text);
		save(__id, text, filename);
	}

	/**
	 * Called from native code when speech has ended; speak() then notifies the observer.
	 */
	protected void ttsEnded ()
	{
		__done = true;

	}

	protected void ttsPaused ()
	{
	}

	protected void ttsResumed ()
	{
	}

	protected void ttsStarted ()
	{
		// The sentence callback is delivered on a new thread, with the text that is current at
		// this moment.
		__done = false;

		new StartedThread (__current);
	}

	protected void ttsWordToSpeak (int start, int end)
	{
		// Word positions come from the native side and refer to the current text.
		__observer.word (__current, start, end);
	}
	
	/**
	 * Reports the end for a given text on its own thread, which its constructor starts.
	 */
	class EndedThread
		extends Thread
	{
		private TTSText __tCurrent;
		
		public EndedThread (TTSText current)
		{
			__tCurrent = current;
						
			start ();
		}
		
		@Override
		public void run ()
		{
			setName ("MAC TTS - ttsEnded Thread");
			__observer.ended (__tCurrent);
		}
	}
	
	class StartedThread
		extends Thread
	{
		private TTSText __tCurrent;
		
		public StartedThread (TTSText current)
		{
			__tCurrent = current;
			
			// Null or empty text starts no thread, so no sentence is reported.
			if ((__tCurrent == null) || (__tCurrent.getText () == null) || (__tCurrent.getText ().length () == 0))
				return;
			
			start ();
		}
		
		@Override
		public void run ()
		{
			setName ("MAC TTS - ttsStarted Thread");
			
			// The sentence spans the whole text, inclusive: for Bonjour it runs from 0 to 6.
			if (__observer != null) 
				__observer.sentence (__tCurrent, 0, __tCurrent.getText ().length () - 1);
		}
	}

	/**
	 * Demo that speaks one sentence with voice id Claire at speed 10 (native rate 400) and volume
	 * 10, with no resource, then exits the JVM.
	 */
	public static void main (String[] args)
	{
		try
		{
			SynthesizerMAC synthe = new SynthesizerMAC (null, "acapela", "Claire", 
				new SynthesizerObserver () {
					@Override
					public void ended (TTSText text)
					{
						System.out.println ("Ended : " + text.getText ());
					}
	
					@Override
					public void word (TTSText text, int start, int end)
					{
						System.out.println ("Word : " + text.getText ().substring (start, end));
					}
	
					@Override
					public void sentence (TTSText text, int start, int end)
					{
						System.out.println ("Sentence : " + text.getText ());
					}
				}
			);
	
			synthe.setSpeed (10);
			synthe.setVolume (10);
	
			synthe.speak (new TTSText ("Bonjour monsieur de la fuentessa. Comment ca va ?"));
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
	    // Reached even if the constructor threw, for example when the engine is unavailable.
	    System.exit (0);
	}
}
