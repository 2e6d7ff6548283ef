package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.ui.DratazaResource;

import java.io.File;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Synthesizer backed by the native Acapela library; all native calls take the synthesizer id held
 * in __id.
 */
public class SynthesizerAcapela extends Synthesizer {

	public static String LIB_PATH=null;
	private boolean __done;
	private TTSText __current;
	private TTSDictionnary __ttsDict;
	private AcapelaVoice __voice;
	private String __textToSay;
	private DratazaResource __resource;
	private static int __nbV;

	private static Debug __debug = Debug.getInstance("SyntheAcapela") ;
	private static TreeSet<Voice> __voices;
	private static boolean __available, __initialized = false;

	
	//-------------------------------------------------------------------------
	private static void init() {
	
		// The flag is set before anything can fail, so a failed load is not retried: later calls
		// to available() return false at once.
		try {
			__initialized = true;
			__available = true;
			if (__debug.medium) __debug.println("Loading Acapela DLL in Java Code") ;

	
			String platform = System.getProperty("os.name") ;
			platform = platform.toLowerCase();
	
			String arch = "";
			// On Mac the arch stays empty, so the unsuffixed library "acapela" is looked up on the
			// library path.
			if (platform.indexOf("mac") == -1) {
				if (System.getProperty("os.arch").indexOf("64") != -1) {
					 arch = "64";
				}
				else {
					 arch = "32";
				}
			}
			
			
			// With a known arch and LIB_PATH set, the library is loaded from LIB_PATH/acapela,
			// e.g. ".../acapela/" plus the platform name for "acapela64".
			if (!arch.equals("") && LIB_PATH != null) {
				// This changes the public LIB_PATH itself. It happens at most once, because init
				// runs only once.
				LIB_PATH += "/acapela";
			
				String LIBNAME = System.mapLibraryName("acapela"+arch);
				
				if (__debug.medium) __debug.println("LIBNAME: "+LIBNAME);
				if (__debug.medium) __debug.println("Librairie path : "+ new File(LIB_PATH+"/"+LIBNAME).getCanonicalPath());

				System.load(new File(LIB_PATH+"/"+LIBNAME).getCanonicalPath());
			} else {	
				if (__debug.medium) __debug.println("Librairie path : acapela"+arch);
				System.loadLibrary("acapela"+arch);
			}
			
			if (__debug.medium) __debug.println("Acapela DLL in Java Code... loaded : " + arch + " bits version") ;
			if (__debug.medium) __debug.println("LIB PATH is : " + LIB_PATH) ;

			// Returns the number of voices found; that count bounds the ids passed to
			// getAcapelaVoiceInfo.
			__nbV = initDll((new File(LIB_PATH)).getCanonicalPath());
			if (__debug.medium) __debug.println("Available Voices : "+__nbV) ;
	
			// No Voice !
			if (__nbV <= 0) {
				if (__debug.medium) __debug.println("Acapela DLL : no voice available.");
				__available = false;
			}
		} catch (Throwable e) {
			ExceptionDebug.printStackTrace(e);
			__available = false;
			if (__debug.medium) __debug.println("Acapela DLL failed.");
		} 
	
	}
	
	//-------------------------------------------------------------------------
	private static native int initDll (String path);
	private static native String getAcapelaVoiceInfo(int id);
	
	
	//--------------------------------[ DLL comunication ]--------------------

	private native void initSynthe (long id, String voice);
	private native void unload (long id);
	private native int say (long id, String text);
	private native int save (long id, String text, String path);
	
	private native int isSpeaking (long id);
	private native int isPaused (long id);

	private native boolean stop (long id);
	private native boolean pause (long id);
	private native boolean resume (long id);
	
	private native void setSpeed (long id, int value);
	private native int getSpeed (long id);
	
	private native int getCurrentWordStart (long id);
	
	private native void setVolume (long id, int value);
	private native int getVolume (long id);
	
	private native void clearDictionnaries (long id);
	private native void loadDictionnaryEntry (long id, String key, String value);
	private native void activateDictionnary (long id);


	//-------------------------------------------------------------------------
	public SynthesizerAcapela(DratazaResource resource, String id, String voiceId, SynthesizerObserver observer) throws DratazaTTSUnavailableException
	{
		super(id, voiceId, observer);
		if (!available()) throw new DratazaTTSUnavailableException(id + " - " + voiceId);
	
		if (__debug.medium) __debug.println("Creating a synthesizer Acapela : "+voiceId);

		__resource = resource;
		__ttsDict = new TTSDictionnary() ;
		__voice = AcapelaVoiceFactory.getInstance(voiceId) ;
		initSynthe (__id, __voice.getVoiceLabel()+"22k_HQ");
	}


	//--------------------------------------------------------------------------
	public void unload() {
		unload (__id);
		__done = true;
	}
	
	//--------------------------------------------------------------------------
	public String getVoiceId()
	{
		return  AcapelaVoice.SYNTHE_ID + "-"+ __voiceName;
	}
	
	//-------------------------------------------------------------------------
	public static boolean available() {
		// The first call to available() triggers the native load.
		if (!__initialized) init();
		
		return __available;
	} //available
	

	//-------------------------------------------------------------------------
	public static Set<Voice> getAvailableVoices() {
		return getVoiceList();
	}


	//-------------------------------------------------------------------------
	public static Set<Voice> getVoiceList() {

		if(__voices == null) {

			// Voices are ordered by id, so two voices with the same id keep only the first.
			__voices = new TreeSet<Voice>(new Comparator<Voice>(){
				public int compare(Voice v1, Voice v2) {
					String name1 = v1.getId(), name2 = v2.getId();
					return name1.compareTo(name2);
				}//compare
			});

			if(available())
				for (int i =0;i<__nbV;i++){
					String vName = getAcapelaVoiceInfo(i);
					
					AcapelaVoice v = null;
					// Only these two engine names become voices; any other name is logged and
					// ignored.
					if (vName.equals("Claire22k_HQ")) {
						v =new ClaireVoice();
						__voices.add(v);
					} else if (vName.equals("Heather22k_HQ")) {
						v =new HeatherVoice();
						__voices.add(v);
					} else {
						if (__debug.medium) __debug.println("Found unknown voice : "+vName);
					}
					
					if (__debug.medium && v != null) __debug.println("Added voice : "+ v);
				}//for
		}

		return __voices;

	}


	//--------------------------------------------------------------------------
	public void clearDictionnaries() {
		if (__debug.medium) __debug.println("Clearing dictionnaries...");
		__ttsDict.clear();
		clearDictionnaries (__id);
	}


	//--------------------------------------------------------------------------
	public void addDictionnary(String path) {
		if (__debug.medium) __debug.println("Adding dictionnary : "+path+"/"+__voice.getLanguage()+".txt");
		__ttsDict.addEntries(path+"/"+__voice.getLanguage()+".txt");

	}
	

	//--------------------------------------------------------------------------
	public void loadDictionnaries() {	
		if (__debug.medium) __debug.println("Loading dictionnaries.");

		String[] keys = __ttsDict.getKeys();
		String[] values = __ttsDict.getValues();
		for (int i = 0; i < keys.length; i++) {
			loadDictionnaryEntry(__id,keys[i],values[i]);
		}
		activateDictionnary (__id);
	}

	


	//--------------------------------------------------------------------------
	public void setSpeed(int speed) {
		if (__debug.medium) __debug.println("Setting speed to "+speed);
		// Maps the caller's scale onto the engine rate: speed 10 gives 20+10*20 = 220.
		setSpeed (__id,20+speed*20);
	}

	//--------------------------------------------------------------------------
	public int getSpeed() {
		// Inverse of setSpeed with integer division: 220 gives (220-20)/20 = 10.
		return (getSpeed (__id)-20)/20;
	}


	//-------------------------------------------------------------------------
	public int getCurrentWordStart() {
		return getCurrentWordStart (__id);
	}

	//-------------------------------------------------------------------------
	public void setVolume(int volume) {
		// Volume 10 is sent as 150; getVolume divides by 15 again.
		setVolume (__id,volume*15);
	}

	//-------------------------------------------------------------------------
	public int getVolume() {
		return getVolume (__id)/15;
	}

	//-------------------------------------------------------------------------
	public boolean isPaused() {
		return isPaused (__id)!=0;
	}




	//-------------------------------------------------------------------------
	/**
	 * Tells whether the synthesizer is currently speaking.
	 */
	public boolean isSpeaking() {
		return isSpeaking (__id)!=0;
	}

	//-------------------------------------------------------------------------
	/**
	 * Pauses speaking.
	 */
	public void pause() {
		pause (__id);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Resumes speaking.
	 */
	public void resume() {
		resume (__id);
	}
	

	//-------------------------------------------------------------------------
	/**
	 * Returns the text currently spoken.
	 */
	public TTSText getText() {
		return __current;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Stop speaking.
	 */
	public void stop() {
		synchronized (this) {
			if (__debug.medium) __debug.println("Entering Stop ()");
			
			// Only asks the engine to stop while a text is current.
			if (__current != null) {
				stop (__id);
			}
		}
	}


	//-------------------------------------------------------------------------
	/**
	 * Speaks a text and waits until it is spoken.
	 */
	public void speak(TTSText text){

		synchronized (this) {
			__done = false;

			if (__debug.medium) __debug.println("In speak for: "+(text == null ? null : text.getText()));

			if (text == null || text.getText() == null) return;

			__current = text;
			
			// A single character is replaced by its spoken form from the resources
			__textToSay = text.getText();
			

			// A single character such as "," is replaced by the resource entry for that character.
			// A space uses the key "espace", and the character itself is the fallback.
			if (__textToSay.length()==1 && __resource != null) {
				if (" ".equals(__textToSay)) {
					__textToSay  = __resource.get("espace"," ");
				} else {
					__textToSay  = __resource.get(__textToSay,__textToSay);
				}
			} else {
				
				// Nettoyage pour les corrections
				__textToSay = __textToSay.trim();
				// A trimmed text like "- oui ?" loses its leading dash and becomes "oui ?".
				if (__textToSay.endsWith("?") && __textToSay.startsWith("-"))
				
				{
	
					__textToSay = __textToSay.substring(1);
					__textToSay = __textToSay.trim();
				}
			}
			
			// If the text was marked done before reaching the engine, it is not spoken.
			if (__done) return;
			say (__id,__textToSay);
		}

		// The wait happens outside the lock so that stop() can take the monitor while speech runs.
		try {
			
			while (!__done && isSpeaking()) {
				Thread.sleep(10);
			}
			__done = true;
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
		
		
		if (__debug.medium) __debug.println("Low level TTS speak completed... for: "+text.getText());
		
		__observer.ended (text);
		__current = null;
	}

	//-------------------------------------------------------------------------
	public void save(String text,String path){
		__current = new TTSText(text);
		save (__id,text,path);
	}


	protected void ttsEnded() {
		__done = true;
	}

	/**
	 * The observer is notified on a separate thread so the native callback is not blocked.
	 */
	protected void ttsStarted() {
		__done = false;
		new StartedThread(__current);

	}

	class EndedThread extends Thread
	{
		private TTSText __tCurrent;
		public EndedThread (TTSText current)
		{
			__tCurrent = current;
			start();
		}
		public void run ()
		{
			setName("Acapela - ttsEnded Thread");
			__observer.ended(__tCurrent);
		}
	}


	class StartedThread extends Thread
	{
		private TTSText __tCurrent;
		public StartedThread (TTSText current)
		{
			__tCurrent = current;
			// An empty or missing text never starts the thread, so no sentence event is sent for
			// it.
			if (__tCurrent == null || __tCurrent.getText() == null || __tCurrent.getText().length() == 0 ) {
				return;
			}
			start();
		}
		public void run ()
		{
			setName("Acapela - ttsStarted Thread");

			// The end index is inclusive: the last character, length-1.
			if (__observer != null) __observer.sentence(__tCurrent,0,__tCurrent.getText().length()-1);
		}
	}


	protected void ttsPaused() {
	}

	protected void ttsResumed() {
	}

	//--------------------------------------------------------------------------
	protected void ttsWordToSpeak(int debut, int fin) {
		__observer.word(__current,debut,fin);
	}


	/**
	 * Manual demo: speaks one French sentence with the "Claire" voice, then exits.
	 */
	public static void main(String[] args) {
		try {


			SynthesizerAcapela synthe = new SynthesizerAcapela(null,"acapela","Claire",new SynthesizerObserver(){
				public void ended (TTSText text)
				{
					System.out.println("Ended : "+text.getText());

				}
				public void word (TTSText text, int start, int end)
				{
					System.out.println("Word : "+text.getText().substring(start,end));
				}

				public void sentence (TTSText text, int start, int end)
				{
					System.out.println("Sentence : "+text.getText()  );
				}
			});


			synthe.setSpeed(10);
			synthe.setVolume(10);
			synthe.speak (new TTSText("Bonjour monsieur de la fuentessa. Comment ca va ?"));
		}
		catch (Exception e) {
			e.printStackTrace();
		} 

		System.exit(0);
	}

}
