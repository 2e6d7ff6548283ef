package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.DratazaResource;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Synthesizer using the Nuance TTS engine through NATIVE code.
 */
public class SynthesizerNuance
	extends Synthesizer
{
	// --------------------------
	// -- INSTANCE VARIABLES ----
	// --------------------------
	private boolean __done;
	private TTSText __current;
	private TTSDictionnary __ttsDict;
	private DratazaResource __resource;
	
	/**
	 * For debug
	 */
	private static Debug __debug = Debug.getInstance("SyntheNuance");

	/**
	 * Liste of available voices
	 */
	private static TreeSet<Voice> __voices;
	
	/**
	 * Is the TTS available?
	 */
	private static boolean __available;
		
	// --------------------
	// -- SOME METHODS ----
	// --------------------

	static
	{
		// Runs once at class load; a load failure leaves the class usable but unavailable, and it
		// is not retried.
		try
		{
			__available = true;
			
			if (__debug.medium)
				__debug.println ("Loading Nuance DLL in Java Code");
			
		    System.loadLibrary ("nuance");
		    
		    if (__debug.medium)
		    	__debug.println ("Available Voices : 1");
		}
		catch (Throwable e)
		{
			__available = false;
			
			if (__debug.medium)
				__debug.println ("Nuance DLL failed : no voice available.");
		}
	}
		
	// -- Native methods
	private native void initSynthe (long id, String name);
	
	private native void unload (long id);
	
	private native int say (long id, String text);
	
	private native boolean isPaused (long id);
	
	private native boolean stop (long id);
	
	private native boolean pause (long id);
	
	private native boolean resume (long id);
	
	private native void setSpeed (long id, int speed);
	
	private native int getSpeed (long id);
	
	private native void setVolume (long id, int volume);
	
	private native int getVolume (long id);
	
	private native void clearDictionnaries (long id);

	private native void loadDictionnaries (long id, String[] patterns, String[] replacements);
	
	private native void createDictionnary (long id, String[] patterns, String[] replacements);
	
	/**
	 * Constructor
	 * 
	 * @param voiceName
	 *            voice to choose
	 */
	public SynthesizerNuance (DratazaResource resource, String name, String voiceName, SynthesizerObserver observer)
		throws DratazaTTSUnavailableException
	{
		super (name, voiceName, observer);
		
		if (!__available)
			throw new DratazaTTSUnavailableException (name + " - " + voiceName);

		if (__debug.medium)
			__debug.println ("Creating a synthesizer Nuance : " + voiceName);

		__resource = resource;
		
		// We create the dictionnary
		__ttsDict = new TTSDictionnary ();
		
		// Synthesizer creation
		initSynthe (__id, __voiceName);
	}
	
	@Override
	public void unload ()
	{
		unload (__id);
	}
	
	@Override
	public String getVoiceId ()
	{
		return NuanceVoice.SYNTHE_ID + "-" + __voiceName;
	}
	
	/**
	 * The listed voice whose id is the voice name, or null when it is not listed.
	 */
	@Override
	public Voice getVoice ()
	{
		for (Voice v : getVoiceList ())
			if (v.getVoiceId ().equals (__voiceName))
				return v;
		return null;
	}
	
	/**
	 * Said if Nuance TTS is available.
	 * 
	 * @return  True if the Nuance TTS is installed and available.
	 */
	public static boolean available ()
	{
		return __available;	
	}
	
	/**
	 * Create and return a list of available synthesizer voices.
	 * 
	 * @return a list of available synthesizer voices.
	 */
	public static Set<Voice> getVoiceList()
	{	
		if (__voices == null)
		{
			__voices = new TreeSet<> (new Comparator<Voice> () {
				@Override
				public int compare (Voice v1, Voice v2)
				{
					String name1 = v1.getId ();
					String name2 = v2.getId ();
								
					return name1.compareTo (name2);
				}
			});
			
			if (available ())
			{
				// When the engine loads, exactly one fixed voice is listed.
				SophieVoice v = new SophieVoice ();
	
				__voices.add (v);
				
				if (__debug.medium)
					__debug.println ("Added voice : " + v);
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
		
		clearDictionnaries (__id);
		
		__ttsDict.clear ();
	}

	/**
	 * Add the entries of the french dictionary file.
	 * 
	 * @param path  directory of the dictionary files
	 */
	@Override
	public void addDictionnary (String path)
	{
		// The french dictionary is always used, whatever voice is chosen.
		path = path + "/french.txt";
		
		if (__debug.medium)
			__debug.println ("Adding dictionnary : " + path);

		__ttsDict.addEntries (path);
	}

	/**
	 * Load dictionnaries.
	 */
	@Override
	public void loadDictionnaries ()
	{
		if (__debug.medium)
			__debug.println ("Loading dictionnaries.");
		
		// The same key and value arrays go to both native calls, in this order; the indices must
		// stay aligned.
		createDictionnary (__id, __ttsDict.getKeys (), __ttsDict.getValues ());
		
		loadDictionnaries (__id, __ttsDict.getKeys (), __ttsDict.getValues ());
	}

	/**
	 * Set tts speed.
	 * 
	 * @param speed
	 *            of the TTS.
	 */
	@Override
	public synchronized void setSpeed (int speed)
	{
		setSpeed (__id, speed);
	}

	@Override
	public synchronized int getSpeed ()
	{
		return getSpeed (__id);
	}

	@Override
	public int getCurrentWordStart ()
	{
		// No word position is tracked for this engine, so 0 is always returned.
		return 0;
	}
	
	@Override
	public synchronized void setVolume (int volume)
	{
		setVolume (__id, volume);
	}

	@Override
	public synchronized int getVolume ()
	{
		return getVolume (__id);
	}

	/**
	 * Return the state of the TTS engine.
	 * 
	 * @return true if paused.
	 */
	@Override
	public synchronized boolean isPaused ()
	{
		return isPaused (__id);
	}

	/**
	 * Stops vocalization.
	 */
	@Override
	public synchronized void stop ()
	{
		stop (__id);
	}

	/**
	 * Pause current vocalization.
	 */
	@Override
	public synchronized void pause ()
	{
		pause (__id);
	}

	/**
	 * Resume paused vocalization.
	 */
	@Override
	public synchronized void resume ()
	{
		resume (__id);
	}
	
	@Override
	public synchronized TTSText getText ()
	{
		return __current;
	}

	/**
	 * Begins a vocalization.
	 */
	@Override
	public synchronized void speak (TTSText text)
	{
		if ((text == null) || (text.getText () == null)) 
			return;

		__current = text;
		
		// on simplifie quelques mots pour avoir une bonne prononciation
		String textToSay = text.getText ();

		if ((textToSay.length () == 1) && (__resource != null))
		{
			if (" ".equals (textToSay)) 
				textToSay = __resource.get ("espace", " "); 
			else
				textToSay = __resource.get (textToSay, textToSay); 
					
		}
		else
		{
			textToSay = textToSay.trim ();
			
			// Only the ")" is dropped here; the dash that remains is removed by the next check
			// when the text ends with "?", so ")- Oui ?" becomes "Oui ?".
			if (textToSay.startsWith (")-"))
			{
				textToSay = textToSay.substring (1);
				textToSay = textToSay.trim ();				
			}

			if (textToSay.endsWith ("?") && textToSay.startsWith ("-"))
			{
				textToSay = textToSay.substring (1);
				textToSay = textToSay.trim ();				
			}
		}

		say (__id, textToSay);
		
		// Reset after say() while the monitor is still held; ttsEnded cannot set it until wait()
		// releases the monitor.
		__done = false;
		
		// On attend la confirmation de Nuance
		if (__debug.medium)
			__debug.println ("Wait for low level TTS speak to complete... for: "	+textToSay);
		
		// wait() releases the monitor so that ttsEnded's thread can set __done; the 50 ms timeout
		// re-checks even without a notify.
		while (!__done)
		{
			try
			{
				wait (50);
			}
			catch (Exception e) { ExceptionDebug.printStackTrace (e);}
		}
		
		if (__debug.medium)
			__debug.println ("Low level TTS speak completed... for: "	+text.getText ());
		
		__current = null;		
	}

	/**
	 * Save the text in a file - Not supported.
	 */
	@Override
	public void save (String text, String filename)
	{
		// Not supported.
	}
	
	/**
	 * Notify observers that ended.
	 */
	protected void ttsEnded ()
	{
		// Runs on its own thread because it needs the monitor that speak() holds; the observer is
		// called after leaving the lock, so it can call back into this synthesizer.
		new Thread () {
			@Override
			public void run ()
			{
				TTSText current;
				
				synchronized (SynthesizerNuance.this)
				{
					// The text is captured under the lock, before speak() resumes and clears
					// __current.
					current = __current;
					
					__done = true;
					
					SynthesizerNuance.this.notifyAll ();
				}
				
				__observer.ended (current);
			}
		}.start ();
	}
	
	protected void ttsPaused ()
	{
	}

	protected void ttsResumed ()
	{
	}
	

	protected void ttsStarted ()
	{
		// The text is taken now, since speak() may have ended and cleared __current before the
		// thread below runs.
		final TTSText current = __current;
		new Thread () {
			@Override
			public void run ()
			{
				synchronized (SynthesizerNuance.this)
				{
					// Runs under the monitor, with the text that was current when speech started.
					SynthesizerNuance.this.__observer.sentence (current, 0, current.getText ().length () - 1);
				}
			}
		}.start ();
	}
	
	protected void ttsWordToSpeak (int start, int end)
	{
		__observer.word (__current, start, end);
	}
	
	public static void main (String[] args)
	{
	}
}
