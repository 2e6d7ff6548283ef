/*
 * Drives a native speech engine through JNI behind the Synthesizer base class. The first call to
 * available() loads the platform library once, asks it for its voice count and records whether the
 * engine can be used. Each instance creates a native synthesizer under the inherited __id, and
 * every per-instance native call passes that id. speak() sends text with inline volume and rate
 * markup, then polls until speech ends before notifying the observer. The __done flag is shared by
 * speak(), unload(), ttsEnded() and ttsStarted() and decides when the wait loop stops.
 */
package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.DratazaResource;

import java.io.File;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Wraps a voxygen synthesizer.
 *
 */
public class SynthesizerVoxygen extends Synthesizer {

	/**
	 * Base directory for the native files, read by init() only when not on macOS; it must be set
	 * before the first available() call, and init() appends the platform subdirectory to it in
	 * place.
	 */
	public static String LIB_PATH = null;
	
	/**
	 * False while speak() is waiting on the engine; set true by unload(), ttsEnded() or the end of
	 * the polling loop, which exits as soon as it sees true.
	 */
	private boolean __done;
	private TTSText __current;
	private TTSDictionnary __ttsDict;
	private VoxygenVoice __voice;
	private String __textToSay;
	private DratazaResource __resource;
	
	private static Debug __debug;
	private static int __voiceCount;  
	private static TreeSet<Voice> __voices;
	private static boolean __available;

	/**
	 * Set at the very start of init(), so a failed load is never retried and available() keeps
	 * returning the same result.
	 */
	private static boolean __initialized = false;
	
	static {
		__debug = Debug.getInstance("SyntheVoxygen");
		
	}
	
	/**
	 * Library name depends on the platform: off macOS, os.arch containing "64" gives "voxygen64",
	 * otherwise "voxygen32"; on macOS it is plain "voxygen". With LIB_PATH "C:/app" on a 64-bit
	 * Windows JVM, the file loaded is C:/app/voxygen/bin/win64/voxygen64.dll. Any Throwable,
	 * including a link error, marks the engine unavailable.
	 */
	private static void init() {
		
		try {
			__initialized = true;
			__available = true;
			if (__debug.medium) {
				__debug.println("Loading Voxygen DLL in Java Code");
			}

			String platform = System.getProperty("os.name");
			platform = platform.toLowerCase(); 
			String arch;
			if (platform.indexOf("mac") == -1)
			{
				if (System.getProperty("os.arch").indexOf("64") != -1)
					arch = "64";
				else
					arch = "32";
			}
			else { arch = ""; }
			
			if (arch.equals("") || LIB_PATH == null) { 
				if (__debug.medium) { __debug.println("Librairie path : voxygen" + arch); }
				System.loadLibrary("voxygen" + arch);
			}
			else
			{
				// This lengthened path is also the directory later handed to initDll.
				LIB_PATH += "/voxygen/bin/win" + arch;

				String libName = System.mapLibraryName("voxygen" + arch);
				
				if (__debug.medium)
				{
					__debug.println("LIBNAME: " + libName);
					__debug.println("Librairie path : " + (new File(LIB_PATH+"/"+libName)).getCanonicalPath());
				}
				
				System.load((new File(LIB_PATH+"/"+libName)).getCanonicalPath()); 
			}
			if (__debug.medium) { 
				__debug.println("Voxygen DLL in Java Code... loaded : " + arch + " bits version"); 
			}
			
			if (__debug.medium) { 
				__debug.println("LIB PATH is : " + LIB_PATH); 
				
			}
						
			// The returned count sets how many voice indexes getVoiceList() queries; zero or below
			// marks the engine unavailable.
			__voiceCount = initDll((new File(LIB_PATH)).getCanonicalPath());
			if (__debug.medium) { 
				__debug.println("Available Voices : " + __voiceCount); 
			}
			
			if (__voiceCount <= 0) { 
				if (__debug.medium) { 
					__debug.println("Voxygen DLL : no voice available.");
				}
				__available = false;
			}
			
		} catch (Throwable e) {
			ExceptionDebug.printStackTrace(e);
			__available = false;
			if (__debug.medium) {
				__debug.println("Voxygen DLL failed.");
			}
		}
		

	}
	
	private static native int initDll(String path);
	private static native String getVoxygenVoiceInfo(int voiceIndex);

	/**
	 * The ptId argument is the inherited __id, naming the native synthesizer that initSynthe
	 * creates for this instance.
	 */
	private native void initSynthe(long ptId, String voiceId);
	private native void unload(long ptId);
	private native int say(long ptId, String toSay);
	private native int save(long ptId, String text, String path);
	private native int isSpeaking(long ptId);
	private native int isPaused(long ptId);
	private native boolean stop(long ptId);
	private native boolean pause(long ptId);
	private native boolean resume(long ptId);
	private native void setSpeed(long ptId, int rate);
	private native int getSpeed(long ptId);
	private native int getCurrentWordStart(long ptId);
	private native void setVolume(long ptId, int rate);
	private native int getVolume(long ptId);
	private native void clearDictionnaries(long ptId);
	private native void loadDictionnaryEntry(long ptId, String key, String value);
	private native void activateDictionnary(long ptId);
	
	
	
	/**
	 * Constructor.
	 *
	 * @param res appli resources.
	 * @param name of synthesizer.
	 * @param voiceName voice name.
	 * @param observer the synth observer.
	 */
	public SynthesizerVoxygen (DratazaResource res, String name, String voiceName, SynthesizerObserver observer)
	throws DratazaTTSUnavailableException
	{
		super (name, voiceName, observer);
		// Triggers the one-time library load, so construction fails with
		// DratazaTTSUnavailableException when the engine or its voices are missing.
		if (!available()) {
			throw new DratazaTTSUnavailableException(name + " - " + voiceName);
		}
		if (__debug.medium) {
			__debug.println("Creating a synthesizer Voxygen : " + voiceName);
		}
		__resource = res;
		__ttsDict = new TTSDictionnary();
		__voice = VoxygenVoiceFactory.getInstance(voiceName);
		
		// Must run before any other native call on this instance, since those calls all address
		// the synthesizer created here.
		initSynthe(__id,__voice.getVoiceId());
	}

	/**
	 * Unloads the synthesizer.
	 */
	public void unload() {
		unload(__id);
		__done = true;
	}
	
	/**
	 * Built from the requested voice name, not from the voice the factory resolved.
	 */
	public String getVoiceId() {
		return VoxygenVoice.SYNTHE_ID + "-" + __voiceName; 
	}
	
	public Voice getVoice() {
		return __voice;
	}
	
	public static boolean available() {
		if (!__initialized)
			init();
	
		return __available;
	}
	
	public static Set<Voice> getAvailableVoices() {
		return getVoiceList();
	}
	
	/**
	 * Built once and cached, even when the engine is unavailable, in which case the cached set
	 * stays empty. Voices are ordered by getId(), and the TreeSet keeps only one voice per id, so
	 * repeated engine entries collapse. Only the names "Agnes" and "Jenny" produce voices; other
	 * names are logged and skipped.
	 */
	public static Set<Voice> getVoiceList() {
		if (__voices == null) {
			__voices = new TreeSet<Voice>(new Comparator<Voice>() {

				public int compare(Voice v1, Voice v2) {
					String name1 = v1.getId();
					String name2 = v2.getId();
					
					return name1.compareTo(name2);
				}

			});
			if (available()) {
				VoxygenVoice v;
				String vName;
				for (int i = 0; i < __voiceCount; i++) {
					vName = getVoxygenVoiceInfo(i);
					v = null;
					if (vName.equals("Agnes")) {
						v = new AgnesVoice();
						__voices.add(v);
					} else if (vName.equals("Jenny")) {
						v = new JennyVoice();
						__voices.add(v);
					} else {
						if (__debug.medium) {
							__debug.println("Found unknown voice : " + vName);
						}
					}
					
					if (__debug.medium && v != null) {
						__debug.println("Added voice : " + v);
					}
				}
			}
		}

		return __voices;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#clearDictionnaries()
	 */
	public void clearDictionnaries() {
		if (__debug.medium) {
			__debug.println("Clearing dictionnaries...");
		}
		// Clears the Java-side entries too, so a later loadDictionnaries() does not push the
		// removed entries again.
		__ttsDict.clear();
		clearDictionnaries(__id);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#addDictionnary(java.lang.String)
	 */
	public void addDictionnary(String path) {
		// Reads a file named after the voice language, e.g. path "dict" and language "fr" give
		// "dict/fr.txt"; entries reach the engine only when loadDictionnaries() runs.
		if (__debug.medium) {
			__debug.println("Adding dictionnary : " + path + "/"+__voice.getLanguage() +".txt");
		}

		// Load the dictionnary.
		__ttsDict.addEntries(path + "/" + __voice.getLanguage()+".txt");		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#loadDictionnaries()
	 */
	public void loadDictionnaries() {
		if (__debug.medium) {
			__debug.println("Loading dictionnaries.");
		}
		
		// Keys and values are used as parallel arrays, pairing entries by index;
		// activateDictionnary runs once after every entry is sent.
		String[] keys = __ttsDict.getKeys();
		String[] values = __ttsDict.getValues();
		for (int i =0; i < keys.length; i++) {
			loadDictionnaryEntry(__id, keys[i], values[i]);
		}
		
		activateDictionnary(__id);
	} 
	
	/*
	 * (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#setSpeed(int)
	 */
	public void setSpeed(int speed) {
		if (__debug.medium) {
			__debug.println("Setting speed to " + speed);
		}
		setSpeed(__id, speed);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#getSpeed()
	 */
	public int getSpeed() {
		return getSpeed(__id);
	}

	/**
	 * Gives the start of the current word.
	 */
	public int getCurrentWordStart() {
		return getCurrentWordStart(__id);
	}	
	
	/**
	 * Sets the volume.
	 *
	 */
	public void setVolume(int vol) {
		setVolume(__id,vol);
	}
	
	/**
	 * gets the volume
	 * @return value of the volume.
	 */
	public int getVolume() {
		return getVolume(__id);
	}

	/*
	 * (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#isPaused()
	 */
	public boolean isPaused() {
		// The native call returns an int, and any nonzero value means paused.
		return isPaused(__id) != 0;
	}

	public boolean isSpeaking() {
		return isSpeaking(__id) != 0;
	}
	
	/**
	 * Pause the synthe.
	 */
	public void pause() {
		pause(__id);
	}
	
	/**
	 * resume the synthe.
	 */
	public void resume() {
		resume(__id);
	}
	
	/* (non-Javadoc)
	 * @see com.drataza.tts.Synthesizer#getText()
	 */
	public TTSText getText() {
		return __current;
	}
	
	/**
	 * stops the synthe.
	 */
	public void stop() {
		if (__debug.medium) {
			__debug.println("Entering Stop ()");
		}
		
		stop(__id);
	}
	
	/**
	 * Speak a text.
	 *
	 * @param text to speak.
	 */
	public void speak(TTSText text) {
    	// Only text preparation and the native say call are synchronized; the wait for the end of
    	// speech runs outside the lock.
    	synchronized (this) {
    		__done = false;
    		if (__debug.medium) {
				__debug.println("In speak for: " + text.getText());
			}
			if (text == null || text.getText() == null) {
				return;
			}
			__current = text;
			__textToSay = text.getText();
			// A single character is spoken through the resources: a space via the key "espace",
			// any other character using itself as both key and default, so "?" becomes its
			// resource value or stays "?".
			if (__textToSay.length() == 1 && __resource != null) {
				if (" ".equals(__textToSay)) {
					__textToSay = __resource.get("espace", " ");
				} else {
					__textToSay = __resource.get(__textToSay, __textToSay);
				}
			} else {
				// Longer text is trimmed, and a leading dash is dropped when the text also ends
				// with "?": " -Ca va ?" becomes "Ca va ?".
				__textToSay = __textToSay.trim();
    			if (__textToSay.endsWith("?") && __textToSay.startsWith("-")) {
    				__textToSay = __textToSay.substring(1);
    				__textToSay = __textToSay.trim();
    			}
    		}
    		
    		// Leaves without speaking or notifying the observer if unload() or ttsEnded() set
    		// __done during preparation.
    		if (__done) {
    			return;
    		}
    		// Markup scales the values: volume 10 and speed 10 give "\volume{100}\rate{250%}" in
    		// front of the text.
    		say(__id,"\\volume{" + getVolume() * 10 +"}"+ "\\rate{" + getSpeed() * 25 + "%}" +__textToSay);
    	}
    	try {
    		// Polls every 10 ms until the engine stops speaking or another thread sets __done.
    		while (!__done && isSpeaking()) {
				Thread.sleep(10);
			}
			__done = true;
		}
		catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
		if (__debug.medium) {
			__debug.println("Low level TTS speak completed... for: " + text.getText());
		}  
		// Runs on the caller's thread after the wait, before the current text is cleared.
		__observer.ended(text);
		__current = null;
	}
	
	public void save(String text, String tofilename) {
		// Sets the current text so callbacks raised while saving refer to it.
		__current = new TTSText(text);
		save(__id,text,tofilename);
	}	

	protected void ttsEnded() {
		__done = true;
	}

	/**
	 * Reports the whole current text as one sentence, on a separate thread.
	 */
	protected void ttsStarted()
	{
		__done = false;
		new StartedThread(__current);
	}	

	
	/**
	 * Delivers the ended notification on its own thread; the constructor starts it at once.
	 */
	class EndedThread extends Thread {
		private TTSText __tCurrent;
		
		public EndedThread(TTSText current) {
			super();
			__tCurrent = current;
			start();
		}
		
		public void run() {
			setName("Voxygen - ttsEnded Thread");
			__observer.ended(__tCurrent);
		}
	}
	
	class StartedThread extends Thread {
		private TTSText __tCurrent;
		
		public StartedThread(TTSText current) {
			super();
			__tCurrent = current;
			// A null or empty text leaves the thread unstarted, so no sentence is reported.
			if (__tCurrent == null || __tCurrent.getText() == null || __tCurrent.getText().length() == 0) {
				return;
			}
			start();
		}
		
		public void run() {
			setName("Voxygen - ttsStarted Thread");
			if (__observer != null) {
				// The end index is the last character's index: "Bonjour" gives 0 to 6.
				__observer.sentence(__tCurrent, 0, __tCurrent.getText().length()-1);
			}
		}
	}
	
	protected void ttsPaused() {
	} 
    
    protected void ttsResumed() {
    }
	
    protected void ttsWordToSpeak(int startIndex,int endIndex) {		
		// Word bounds are reported against the text held in __current.
		__observer.word(__current, startIndex, endIndex);
	}
	
	/**
	 * Demo with null resources, so single-character lookup is skipped; System.exit ends the
	 * process once speak() has returned.
	 */
	public static void main(String[] args)
	{
		try {
			SynthesizerVoxygen synthe = new SynthesizerVoxygen(null, "voxygen", "Claire",new SynthesizerObserver() {
			
				public void ended(TTSText text)
				{
					System.out.println("Ended : " + text.getText());
				}
				public void word(TTSText text, int start, int end)
				{
					System.out.println("Word : " + text.getText().substring(start,end));
				}
				public void sentence(TTSText text, int start, int end)
				{
					System.out.println("Sentence : " + text.getText());
				}
			});
			
			synthe.setSpeed(10);
			synthe.setVolume(10);
			synthe.speak(new TTSText("Bonjour monsieur Martin. Comment ca va ?"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
