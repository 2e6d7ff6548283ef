package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.ui.DratazaResource;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Synthesizer using the MAC TTS engine through NATIVE code.
 */
public class SynthesizerMAC
	extends Synthesizer
{
	// --------------------------
	// -- INSTANCE VARIABLES ----
	// --------------------------
	private boolean __done;
	private TTSText __current;
	private TTSDictionnary __ttsDict;
	private MACVoice __voice;
	private String __textToSay;
	private DratazaResource __resource;

	private static int __nbV;

	/**
	 * For debug
	 */
	private static Debug __debug = Debug.getInstance("SynthesizerMac");

	/**
	 * Liste of available voices
	 */
	private static TreeSet<Voice> __voices;

	/**
	 * Is the TTS available?
	 */
	private static boolean __available;

	private static boolean __initialized = false;

	// --------------------
	// -- SOME METHODS ----
	// --------------------

	private static void init ()
	{
		// __initialized is set before anything can fail, so a failed library load or an empty
		// voice list is never retried; available() keeps returning false.
		try
		{
			__initialized = true;
			// Starts optimistic and is cleared below when the library fails to load or reports no
			// voice.
			__available = true;

			if (__debug.medium)
				__debug.println ("Loading MAC TTS DLL in Java Code");

			System.loadLibrary ("mactts");

			if (__debug.medium)
				__debug.println ("MAC TTS DLL in Java Code... loaded");

			// Nombre de voix disponibles
			__nbV = initDll ();

			if (__debug.medium)
				__debug.println ("Available Voices : " + __nbV);

			// Zero or a negative count is treated as "no usable engine", even though the library
			// loaded.
			if (__nbV <= 0)
			{
				if (__debug.medium)
					__debug.println ("MAC TTS DLL : no voice available.");

				__available = false;
			}
		}
		catch (Throwable e)
		{
			ExceptionDebug.printStackTrace (e);

			__available = false;

			if (__debug.medium)
				__debug.println ("MAC TTS DLL failed.");
		}
	}
	
	// -- Native calls
	private static native int initDll ();
	
	private static native int getMACVoiceRank (String voiceID);
	
	private static native String getMACVoiceId (long index);
	
	private static native String getMACVoiceName (long index);
	
	private static native String getMACVoiceLanguage (long index);
	
	private static native String getMACVoiceCountry (long index);


	private native void initSynthe (long id, String name);
	
	private native void unload (long id);

	private native int say (long id, String text);

	private native int save (long id, String text, String filename);

	private native int isSpeaking (long id);

	private native int isPaused (long id);

	private native boolean stop (long id);

	private native boolean pause (long id);

	private native boolean resume (long id);

	private native void setSpeed (long id, int speed);

	private native int getSpeed (long id);

	private native int getCurrentWordStart (long id);

	private native void setVolume (long id, int volume);

	private native int getVolume (long id);

	private native void clearDictionnaries (long id);

	private native void loadDictionnaryEntry (long id, String word, String translationScheme);

	private native void activateDictionnaries (long id);

	/**
	 * Constructor
	 * 
	 * @param voiceName
	 *            id of the voice to choose
	 */
	public SynthesizerMAC (DratazaResource resource, String name, String voiceName, SynthesizerObserver observer)
		throws DratazaTTSUnavailableException
	{
		// The superclass constructor runs first, so __id and __voiceName are set before the
		// availability check and the native init use them.
		super (name, voiceName, observer);

		if (!available ())
			throw new DratazaTTSUnavailableException (name + " - " + voiceName);

		if (__debug.medium)
			__debug.println ("Creating a synthesizer MAC : " + voiceName);

		__resource = resource;

		// On créé le dictionnaire
		__ttsDict = new TTSDictionnary ();

		// Création de la voix
		__voice = MACVoiceFactory.getInstance (voiceName);

		// Creation du synthetiseur
		initSynthe (__id, __voice.getVoiceId());
	}

	@Override
	public void unload ()
	{
		unload (__id);
	}

	@Override
	public String getVoiceId ()
	{
		return MACVoice.SYNTHE_ID + "-" + __voiceName;
	}

	/**
	 * Said if MAC TTS is available.
	 * 
	 * @return True if the MAC TTS is installed and available.
	 */
	public static boolean available ()
	{
		// Lazy, one-time initialisation; every static entry point that needs the native library
		// goes through here.
		if (!__initialized)
			init ();

		return __available;
	}

	/**
	 * Enumeration of the installed MAC voices.
	 * 
	 * @return the installed MAC voices.
	 */
	public static Set<Voice> getAvailableVoices ()
	{
		return getVoiceList ();
	}

	/**
	 * Return a MAC voice based on its id.
	 * 
	 * @param id
	 *            Id of the MAC voice.
	 * 
	 * @return a MAC voice based on its id, or null if not found.
	 */
	public static MACVoice getVoice (String id)
	{
		int i = getMACVoiceRank (id);

		// The native rank lookup returns -1 when no installed voice has this id.
		if (i == -1)
		{
			if (__debug.medium)
				__debug.println ("Voice not found for id : " + id);

			return null;
		}
		else
		{
			MACVoice v = new MACVoice (id, getMACVoiceName (i));
			
			v.setLanguage (getMACVoiceLanguage (i));
			v.setCountry (getMACVoiceCountry (i));
			
			return v;
		}
	}

	/**
	 * Create and return a list of available synthesizer voices.
	 * 
	 * @return a list of available synthesizer voices.
	 */
	public static Set<Voice> getVoiceList ()
	{
		// Built once and cached; later calls return the same set even if voices are installed
		// afterwards.
		if (__voices == null)
		{
			// Voices are ordered and deduplicated by id, so two native entries with the same id
			// keep only the first one added.
			__voices = new TreeSet<> (new Comparator<Voice> () {
				@Override
				public int compare (Voice v1, Voice v2)
				{
					String name1 = v1.getId ();
					String name2 = v2.getId ();
	
					return name1.compareTo (name2);
				}
			});

			// The loop bound comes from the count that init() stored, so available() must run
			// before it.
			if (available ())
			{
				String vName;
				
				for (long i = 0;i < __nbV;i++)
				{
					vName = getMACVoiceId (i);
					
					// Entries for which the native side returns no id are skipped rather than
					// added with a null id.
					if (vName != null)
					{
						MACVoice v = new MACVoice (vName, getMACVoiceName (i));
						
						v.setLanguage (getMACVoiceLanguage (i));
						v.setCountry (getMACVoiceCountry (i));
	
						__voices.add (v);
						
						if (__debug.medium)
							if (v != null)
								__debug.println ("Added voice : " + v);
					}
				}
			}
		}

		return __voices;
	}

	// ---------------------------------
	// -- METHODS FOR SYNTHESIZERS ----
	// ---------------------------------

	/**
	 * Clears dictionnaries.
	 */
	@Override
	public void clearDictionnaries ()
	{
		if (__debug.medium)
			__debug.println ("Clearing dictionnaries...");

		__ttsDict.clear ();

		// The Java-side entries and the engine's entries are both cleared, so a later
		// loadDictionnaries starts empty.
		clearDictionnaries (__id);
	}

	/**
	 * Add the entries of the dictionary file matching the voice language.
	 * 
	 * @param path
	 *            directory of the dictionary files
	 */
	@Override
	public void addDictionnary (String path)
	{
		if (__debug.medium)
			__debug.println ("Adding dictionnary : " + path + "/" + __voice.getLanguage () + ".txt");

		// Only the file named after the voice language is read; for example, a voice with language
		// "fr" reads path + "/fr.txt".
		__ttsDict.addEntries (path + "/" + __voice.getLanguage () + ".txt");
	}

	/**
	 * Load dictionnaries.
	 */
	@Override
	public void loadDictionnaries ()
	{
		if (__debug.medium)
			__debug.println ("Loading dictionnaries.");

		// Chargement des dictionnaires
		String[] keys = __ttsDict.getKeys ();
		// keys[i] and values[i] form one entry, so both arrays must come back in the same order
		// and with the same length.
		String[] values = __ttsDict.getValues ();

		for (int i = 0;i < keys.length;i++)
			loadDictionnaryEntry (__id, keys[i], values[i]);

		// Activation des dictionnaires
		activateDictionnaries (__id);
	}

	/**
	 * Set tts speed.
	 * 
	 * @param speed
	 *            of the TTS.
	 */
	@Override
	public void setSpeed (int speed)
	{
		if (__debug.medium)
			__debug.println ("Setting speed to " + speed);

		// Converts the speed level to the engine rate.
		setSpeed (__id, 100 + speed * 30);
	}
	
	@Override
	public int getSpeed ()
	{
		// Inverse of setSpeed; the integer division truncates, so a rate of 260 reads back as
		// level 5.
		return (getSpeed (__id) - 100) / 30;
	}

	@Override
	public int getCurrentWordStart ()
	{
		return getCurrentWordStart (__id);
	}

	@Override
	public void setVolume (int volume)
	{
		setVolume (__id, volume);
	}

	@Override
	public int getVolume ()
	{
		return getVolume (__id);
	}

	/**
	 * Return the state of the TTS engine.
	 * 
	 * @return true if paused.
	 */
	@Override
	public boolean isPaused ()
	{
		// The native call returns an int flag, and any non-zero value means paused.
		return isPaused (__id) != 0;
	}
	
	public boolean isSpeaking ()
	{
		return isSpeaking (__id) != 0;
	}

	/**
	 * Pause current vocalization.
	 */
	@Override
	public void pause ()
	{
		pause (__id);
	}

	/**
	 * Resume paused vocalization.
	 */
	@Override
	public void resume ()
	{
		resume (__id);
	}
	
	@Override
	public TTSText getText ()
	{
		return __current;
	}

	/**
	 * Stops vocalization.
	 */
	@Override
	public void stop ()
	{
		// Shares the monitor with the setup part of speak(), so stop never runs while a new text
		// is being installed.
		synchronized (this) 
		{
			if (__debug.medium)
				__debug.println ("Entering Stop ()");
			
			// Nothing is sent to the engine when no text is current.
			if (__current != null)
				stop (__id);		
		}
	}

	/**
	 * Begins a vocalisation.
	 */
	@Override
	public void speak (TTSText text)
	{
		// Only the setup and the say call hold the monitor; the polling below runs outside it so
		// that stop() can get in while speech continues.
		synchronized (this) 
		{
			__done = false;

			if (__debug.medium)
				__debug.println ("In speak for: " + (text == null ? null : text.getText()));
			
			if ((text == null) || (text.getText () == null))
				return;
	
			__current = text;

			__textToSay = text.getText ();

			// A single character is spoken through its resource label; a space uses the "espace"
			// key and falls back to the character itself.
			if ((__textToSay.length () == 1) && (__resource != null))
			{
				if (" ".equals (__textToSay))
					__textToSay = __resource.get ("espace", " "); 
				else
					__textToSay = __resource.get (__textToSay, __textToSay); 
						
			}
			else
			{
				__textToSay = __textToSay.trim ();
				
				// A question written as a dialogue line loses its leading dash, for example "- Oui
				// ?" becomes "Oui ?".
				if (__textToSay.endsWith ("?") && __textToSay.startsWith ("-"))
				{
					__textToSay = __textToSay.substring (1);
					__textToSay = __textToSay.trim ();				
				}
			}
	
			// Vocalisation effective
			if (!__done)
				say (__id, __textToSay);
			else
				return;
		}
		
		// Polls the engine until the vocalisation is over
		try
		{
			// Ends when ttsEnded sets __done or the engine no longer reports speaking, checked
			// every 10 ms.
			while ( (!__done) && (this.isSpeaking ()) )
				Thread.sleep (10);
			
			__done = true;
		}
		catch (Exception e) { ExceptionDebug.printStackTrace (e);}
		
		if (__debug.medium)
			__debug.println ("Low level TTS speak completed... for: "	+ text.getText ());
		
		// ended is sent on the calling thread after polling, whatever stopped the loop.
		__observer.ended (text);
		
		__current = null;		
	}
	
	/**
	 * Save the text in a file.
	 */
	@Override
	public void save (String text, String filename)
	{
		// Recorded as current so that callbacks fired during the save have a text to report.
		__current = new TTSText (text);
		save (__id, text, filename);
	}

	/**
	 * Notify observers that ended.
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
		__done = false;

		// The thread starts only for a non-empty text, so the sentence range given to the observer
		// is never negative.
		new StartedThread (__current);
	}

	protected void ttsWordToSpeak (int start, int end)
	{
		__observer.word (__current, start, end);
	}
	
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
			
			// With null or empty text the thread is never started and no sentence event is sent.
			if ((__tCurrent == null) || (__tCurrent.getText () == null) || (__tCurrent.getText ().length () == 0))
				return;
			
			start ();
		}
		
		@Override
		public void run ()
		{
			setName ("MAC TTS - ttsStarted Thread");
			
			if (__observer != null) 
				__observer.sentence (__tCurrent, 0, __tCurrent.getText ().length () - 1);
		}
	}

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
		
	    System.exit (0);
	}
}
