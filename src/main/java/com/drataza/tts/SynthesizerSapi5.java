/*
 * Drives the Windows SAPI 5 engine through JNI. A one-time static check loads a 32- or 64-bit
 * native library, on Windows only. Each instance binds the inherited __id handle to one voice,
 * runs the native event pump on its own thread, and forwards control calls, mapping speed and
 * volume between this code's scale and SAPI's. speak() holds the instance lock and waits on it
 * until ttsEnded, on a fresh thread, takes the lock, sets __done and calls notifyAll. The
 * ttsStarted and ttsWordToSpeak callbacks report positions to the observer for __current.
 */
package com.drataza.tts;

import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * SAPI 5 Synthesizer JAVA part.<br/>
 */
public class SynthesizerSapi5 extends Synthesizer
{
	/**
	 * Set to true by ttsEnded and unload(); speak() waits until it is true.
	 */
	private boolean __done;
	/**
	 * Text being spoken or saved; read by the callbacks and cleared at the end of speak().
	 */
	private TTSText __current;
	private TTSDictionnary __ttsDict;
	private Sapi5Voice __voice;
	private DratazaResource __resource;
	
	private static Debug __debug = Debug.getInstance("SyntheSapi5");
	private static TreeSet<Voice> __voices;
	private static boolean __available;
	/**
	 * Set before loading so init() runs at most once, even when it fails.
	 */
	private static boolean __initialized = false;

	private native static String[] getVoices();
	private native void initSynthe(long synthesizerId, String voiceName);
	private native void unload(long synthesizerId);
	private native void pumpEvents(long synthesizerId);
	private native int save(long synthesizerId, String text, String filename);
	private native int say(long synthesizerId, String texte);
	private native int isPaused(long synthesizerId);
	private native boolean stop(long synthesizerId);
	private native boolean pause(long synthesizerId);
	private native boolean resume(long synthesizerId);
	private native boolean isSpeaking(long synthesizerId);
	private native void setSpeed(long synthesizerId, int vitesse);
	private native int getSpeed(long synthesizerId);
	private native void setVolume(long synthesizerId, int volume);
	private native int getVolume(long synthesizerId);
	private native void clearDictionnaries(long synthesizerId);
	private native void loadDictionnaries(long synthesizerId, String[] key, String[] value);
	
	private static void init()
	{
		try
		{
			__initialized = true;
			__available = true;
			
			if (__debug.medium) { __debug.println("Loading Sapi5 DLL in Java Code"); };
			String platform = System.getProperty("os.name");
			platform = platform.toLowerCase();
			// On any other OS the engine is unavailable and no library is loaded.
			if (platform.indexOf("windows") == -1)
			{
				__available = false;
				return;
			}
			
			// An os.arch containing 64, such as amd64, selects sapi564; anything else, such as
			// x86, selects sapi532.
			String arch = (System.getProperty("os.arch").indexOf("64") == -1) ? "32" : "64";
			String libName = System.mapLibraryName("sapi5"+arch);
			if (__debug.medium) { __debug.println("LIBNAME: "+libName); }
			// Loaded by name from java.library.path; libName only feeds the log.
			System.loadLibrary("sapi5"+arch);
			if (__debug.medium) { __debug.println("Sapi5 DLL in Java Code... loaded : "+arch +" bits version"); };
		} 
		catch(Throwable e) 
		{
			// Any load failure, including a library that cannot be found, leaves the engine
			// unavailable.
			ExceptionDebug.printStackTrace(e);
			__available = false;
			if (__debug.medium) { __debug.println("Sapi5 DLL failed."); };
		}
	}

	/**
	 * @param resource
	 * @param name
	 * @param voiceName
	 * @param observer
	 * @throws DratazaTTSUnavailableException
	 */
	public SynthesizerSapi5(DratazaResource resource, String name, String voiceName, SynthesizerObserver observer) throws DratazaTTSUnavailableException 
	{
		super(name, voiceName, observer);

		//Check if Sapi5 is available ...
		if (!available()) 
		{
			throw new DratazaTTSUnavailableException(name +" - "+voiceName);
		}
		
		if (__debug.medium) { __debug.println("Creating a synthesizer sapi5 : "+voiceName); }

		__resource = resource;
		__ttsDict = new TTSDictionnary();
		// An unknown voice name throws before initSynthe, so neither a native synthesizer nor a
		// pump thread is created.
		__voice = Sapi5VoiceFactory.getInstance(voiceName);
		
		if (__voice == null)
		{
			throw new DratazaTTSUnavailableException(name +" - "+voiceName);
		}
		//Init synthe
		initSynthe(__id, voiceName);

		//Pump Windows Message !!
		new Thread()
		{
			@Override
			public void run()
			{
				setName("SAPI5 pumping thread..");
				// The native pump runs on this thread rather than the caller's, so the constructor
				// does not wait for it.
				pumpEvents(__id);
			}
		}.start();
		
		if (__debug.medium) { __debug.println("Synthesizer sapi5 : "+voiceName+ " created!"); }
	}

	@Override
	public String getVoiceId()
	{
		return Sapi5Voice.SYNTHE_ID+"-"+__voiceName;
	}
	
	@Override
	public Voice getVoice()
	{
		return __voice;
	}
	
	public static Sapi5Voice getVoice(String id)
	{
		// No engine lookup is made: the given id serves as both the voice id and the name.
		return new Sapi5Voice(id, id);
	}
	
	@Override
	public void unload()
	{
		unload(__id);
		// Also releases a speak() call waiting for the end, which sees the flag on its next 100 ms
		// wake-up.
		__done = true;
	}


	@Override
	public void clearDictionnaries()
	{
		if (__debug.medium) { __debug.println("Clearing dictionnaries..."); }
		clearDictionnaries(__id);
		__ttsDict.clear();
	}


	public static synchronized boolean available()
	{
		if (!__initialized) { init();}
		return __available;
	}


	public static Set<Voice> getAvailableVoices()
	{
		return getVoiceList();
	}

	
	public static Set<Voice> getVoiceList() 
	{
		if (__voices == null)
		{
			// Ordered and de-duplicated by getId(), so voices with the same engine and voice id
			// count once; a null compared with a non-null voice gives -1 in either order.
			__voices = new TreeSet<Voice>(new Comparator<Voice>() 
			{
			    @Override
			    public int compare(Voice v1, Voice v2)
			    {
			        if (v1 == null && v2 == null) return 0;
			        if (v1 != null && v2 != null)
			        {
			        	String name1 = v1.getId();
			        	String name2 = v2.getId();
			        	return name1.compareTo(name2);
			        }
			        return -1;
			    }
			});
			
			if (available())
			{
				String[] voices = getVoices();
				for (int i=0; i<voices.length; i++)
				{
					// The native voice string is used as both voice id and voice name.
					Sapi5Voice v = new Sapi5Voice(voices[i], voices[i]);
					//Add all languages
					__voices.add(v);
					if (__debug.medium) { __debug.println("Added voice : "+v); }
				}				
			}
		}
		return __voices;
	}


	@Override
	public void addDictionnary(String path)
	{
		if (__debug.medium) { __debug.println("Adding dictionnary : "+path+"/fr.txt"); }
		// Always reads <path>/fr.txt, whatever the voice's language.
		__ttsDict.addEntries(path+"/fr.txt");
	}

	@Override
	public void loadDictionnaries()
	{
		// Keys and values go to the native side as two arrays matched by index.
		if (__debug.medium) { __debug.println("Loading dictionnaries."); }			
		//Load dictionnaries
		loadDictionnaries(__id, __ttsDict.getKeys(), __ttsDict.getValues());
	}
	/**
	  * Maps the 1-10 speed scale onto the SAPI -10..10 rate, other values are passed as is.
	  * @param speed new speed value
	  */
	@Override
	public synchronized void setSpeed(int speed)
	{
		// Example: 3 becomes -4 and 8 becomes 6; values outside 1 to 10, such as 0 or 12, reach
		// the engine unchanged.
		switch (speed)
		{
			case 1: speed = -10; break;
			case 2: speed = -7; break;
			case 3: speed = -4; break;
			case 4: speed = -2; break;
			case 5: speed = 0; break;
			case 6: speed = 2; break;
			case 7: speed = 4; break;
			case 8: speed = 6; break;
			case 9: speed = 8; break;
			case 10: speed = 10; break;
			default: 
		}
		setSpeed(__id, speed);
	}

	@Override
	public synchronized int getSpeed()
	{
		int speed = getSpeed(__id);
		// Inverse table: -4 gives 3, and a rate not in the table, such as -5, is returned as is.
		switch (speed)
		{
			case -10: speed = 1; break;
			case -7: speed = 2; break;
			case -4: speed = 3; break;
			case -2: speed = 4; break;
			case 0: speed = 5; break;
			case 2: speed = 6; break;
			case 4: speed = 7; break;
			case 6: speed = 8; break;
			case 8: speed = 9; break;
			case 10: speed = 10; break;
			default: 
		}
		return speed;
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
	public synchronized void setVolume(int volume) 
	{
		// Scales by ten, so 7 becomes 70.
		setVolume(__id, volume*10);
	}

	@Override
	public synchronized int getVolume() 
	{
		// Uses integer division, so a native 75 reads back as 7.
		return getVolume(__id) / 10;
	}
	
	@Override
	public synchronized boolean isPaused()
	{
		return (isPaused(__id) != 0);
	}
	
	@Override
	public synchronized void stop()
	{
		stop(__id);
	}

	/**
	 * Pause the TTS.
	 */
	@Override
	public synchronized void pause()
	{
		pause(__id);
	}

	@Override
	public synchronized void resume()
	{
		resume(__id);
	}
	
	@Override
	public synchronized TTSText getText()
	{
		return __current;
	}
	
	
	 public static void main(String args[])
	 {
	 }
	 
	/**
	 * Blocks until the ttsEnded callback reports the end of speech.
	 */
	@Override
	public synchronized void speak(TTSText text)
	{
		if (__debug.medium) { __debug.println("In speak for: "+(text == null ? null : text.getText())); }
		if (text == null || text.getText() == null) return;
		__current = text;
		String textToSay = text.getText();
	
		if (textToSay.length() == 1 && __resource != null)
		{
			if (" ".equals(textToSay)) 
			{
				textToSay = __resource.get("espace", " ");
			}
			else
			{
				textToSay = __resource.get(textToSay, textToSay);
			}
		}
		else
		{
			textToSay = textToSay.trim();
			if (textToSay.endsWith("?") && textToSay.startsWith("-"))
			{
				//Drop the leading dash of a question
				textToSay = textToSay.substring(1);
				textToSay = textToSay.trim();
			}
		}
	
		// Cleared just before say(), so only an end reported after this point releases the loop
		// below.
		__done = false;
		say(__id, textToSay);
		if (__debug.medium) { __debug.println("Wait for low level TTS speak to complete... for: "+textToSay); }			
		while (!__done)
		{
			try
			{
				// wait() releases the lock so the ttsEnded thread can enter and set __done. The
				// 100 ms timeout also picks up changes made without notifyAll, such as in
				// unload().
				wait(100);
			}
			catch (Exception e)
			{
				ExceptionDebug.printStackTrace(e);
			}
		}
		if (__debug.medium) { __debug.println("Low level TTS speak completed... for: "+text.getText()); }
		// The observer is not called here; the ttsEnded thread does that after releasing the lock.
		__current = null;	
	}

	@Override
	public void save(String text, String filename)
	{
		// Gives the callbacks a current text during the file save; it stays set afterwards.
		__current = new TTSText(text);
		save(__id, text, filename);
	}
	
	//////////////////// CALLBACKS METHODS ///////////////////////////////////////////////
	protected void ttsEnded()
	{
		// The native callback only starts a thread, and that thread takes the lock that speak()
		// releases while waiting.
		new Thread()
		{
			@Override
			public void run()
			{
				TTSText current;
				synchronized (SynthesizerSapi5.this)
				{
					current = __current;
					__done = true;
					SynthesizerSapi5.this.notifyAll();
				}
				// Called outside the lock, with the text captured under it.
				__observer.ended(current);
			}
		}.start();
	}

	protected void ttsStarted()
	{
		// The text is taken now, since speak() may have ended and cleared __current before the
		// thread below runs.
		final TTSText current = __current;
		new Thread()
		{
			@Override
			public void run()
			{
				// The observer runs under the instance lock, so it cannot overlap other
				// synchronized calls or speak() outside its wait().
				synchronized (SynthesizerSapi5.this)
				{
					// Inclusive range over the whole text.
					__observer.sentence(current, 0, current.getText().length()-1);
				}
			}
		}.start();
	}

	protected void ttsPaused()
	{
		//Nothing for now...
	}

	protected void ttsResumed()
	{
		//Nothing for now...
	}

	protected void ttsWordToSpeak(int start, int end)
	{
		// Not synchronized, so __current is read as it stands and may already be null once speak()
		// has finished.
		__observer.word(__current, start, end);
	}
	
	//////////////////// CALLBACKS END ///////////////////////////////////////////////////
}
