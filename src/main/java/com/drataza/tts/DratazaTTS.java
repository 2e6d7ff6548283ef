package com.drataza.tts;

import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.ui.DratazaTTSIFC;
import com.drataza.util.ui.TTSCallbacksListenerIFC;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * TTS Manager : handles several tts engines sequentially
 */
public class DratazaTTS 
	extends		Thread
	implements	SynthesizerObserver, DratazaTTSIFC
{

	/**
	 * Native library path
	 */
	private static String LIB_PATH;

	public static void setLibPath(String path)
	{
		LIB_PATH = path;
		// The Acapela synthesizer reads its own static path, so it must be set here before any
		// Acapela synthesizer is created.
		SynthesizerAcapela.LIB_PATH = LIB_PATH;
		SynthesizerVoxygen.LIB_PATH = LIB_PATH;
	}
	
	/**
	 * 
	 * List of strings to speak
	 */
	private List<TTSText>	__list;

	/**
	 * Last said text
	 */
	private String __last;

	/**
	 * Last window activation
	 */
	private long __lastWindowActivation;

	/**
	 * Synthesizer currently in use
	 */
	private Synthesizer __synthe;

	/**
	 * Debug
	 */
	private Debug __debug;

	/**
	 * Debug for static methods
	 */
	private static Debug __staticDebug = Debug.getInstance("DratazaTTS");

	/**
	 * Name
	 */
	private String __name;

	/**
	 * Stop ?
	 */
	private volatile boolean __stop = false;

	/**
	 * Constructs a TTS Manager for the desired synthesizer and language
	 */
	public DratazaTTS(String name, String syntheId, String voiceId, DratazaResource resources) throws DratazaTTSUnavailableException
	{
		// Falls back to another voice of the default locale when the requested one cannot be
		// created.
		this(name, syntheId, voiceId, resources, true);
	}

	/**
	 * Constructs a TTS Manager for the desired synthesizer and language
	 */
	public DratazaTTS(String name, String syntheId, String voiceId, DratazaResource resources, boolean tryAnotherOne) throws DratazaTTSUnavailableException
	{
		// The queue must exist before start(), since run() reads it at once.
		__list = Collections.synchronizedList(new LinkedList<TTSText>());
		__lastWindowActivation = 0l;
		__name = name;
		__debug = Debug.getInstance("DratazaTTS(" + __name + ")");
		// A fresh set records voices already tried, so fallback never retries a voice; null when
		// no fallback is wanted.
		init(name, syntheId, voiceId, resources, tryAnotherOne, (tryAnotherOne ? new TreeSet<Voice>():null));
		// Starts the speaking loop only after init succeeded; a failed init throws before any
		// thread exists.
		start();
	}

	/**
	 * Synthesizer factory
	 */
	private static SynthesizerFactory __syntheFactory;

	/**
	 * Set synthe factory
	 */
	public static void setSynthesizerFactory(SynthesizerFactory factory)
	{
		__syntheFactory = factory;
	}


	/**
	 * Reinitialize current TTS
	 */
	public void reinit(String name, String syntheId, String voiceId, DratazaResource resources) throws DratazaTTSUnavailableException
	{
		reinit(name, syntheId, voiceId, resources, true);
	}

	/**
	 * Reinitialize current TTS
	 */
	public void reinit(String name, String syntheId, String voiceId, DratazaResource resources, boolean tryAnotherOne) throws DratazaTTSUnavailableException
	{
		if(__debug.medium)
			__debug.println("Reinitializing TTS");

		__name = name;
		__debug = Debug.getInstance("DratazaTTS(" + __name + ")");

		// The old synthesizer is stopped before the new one is created and unloaded only after, so
		// an init failure leaves it stopped but still loaded.
		Synthesizer old = __synthe;
		__synthe = null;
		// Pending texts get their ended callback before being dropped.
		clearList();
		old.stop();

		init(name, syntheId, voiceId, resources, tryAnotherOne, (tryAnotherOne ? new TreeSet<Voice>():null));

		old.unload();
	}

	/**
	 * Destroy TTS
	 */
	public void destroyTTS()
	{
		if(__synthe != null) {
			__synthe.stop();
			__synthe.unload();
			__synthe = null;
		}
		// run() checks this flag each pass, so the thread exits within about one sleep of 10 ms.
		__stop = true;
	}

	/**
	 * Tries the factory first; on failure walks all known voices and recurses on the first untried
	 * one matching the default language and country. Every voice seen, matching or not, is added
	 * to alreadyTried, so the recursion ends.
	 */
	private void init(String name, String syntheId, String voiceId, DratazaResource resources, boolean tryAnotherOne, Set<Voice> alreadyTried) throws DratazaTTSUnavailableException
	{
		if(__debug.medium)
			__debug.println("Initializing VOICE : " + syntheId + ", " + voiceId);

		// The factory is created lazily only if none was set through setSynthesizerFactory.
		if(__syntheFactory == null)
			__syntheFactory = new SynthesizerFactory();

		__synthe = __syntheFactory.create(name, syntheId, voiceId, resources, this);
		if(__synthe == null) {
			if(tryAnotherOne) {
				/*
				 * Try to retrieve another voice
				 */
				if(__debug.medium)
					__debug.println("Voice " + voiceId + ", " + syntheId + " is not available");

				/*
				 * Retrieve list of synthesizers
				 */
				Iterator<Voice> it = getVoiceList().iterator();
				Voice tmp = null;
				Voice nextVoice = null;
				while(it.hasNext()) {
					tmp = it.next();

					/*
					 * Retrieve a voice in current language/country
					 */
					if (tmp == null)
						continue;

					if(alreadyTried.contains(tmp))
						continue;

					alreadyTried.add(tmp);

					if (tmp.getLanguage().equals(Locale.getDefault().getLanguage()) && tmp.getCountry().equals(Locale.getDefault().getCountry()))
					{
						nextVoice = tmp;
						break;
					}
				}

				if(__debug.medium) {
					if(nextVoice != null)
						__debug.println("Trying : " + nextVoice.getVoiceId() + ", " + nextVoice.getSyntheId());
					else
						__debug.println("Trying : nextVoice... null");
				}

				if(nextVoice != null) {
					init(name, nextVoice.getSyntheId(), nextVoice.getVoiceId(), resources, tryAnotherOne, alreadyTried);
					return;
				} else {
					// No untried voice of the default locale remains.
					throw new DratazaTTSUnavailableException(name + " - " + syntheId + " - " + voiceId);
				}
			} else {
				throw new DratazaTTSUnavailableException(name + " - " + syntheId + " - " + voiceId);
			}
		}
	}

	/**
	 * Unload everything when closing TTS
	 */
	public void unload()
	{
		__synthe.unload();
	}

	/**
	 * Last time a window was activated
	 */
	public void setLastWindowActivation(long time)
	{
		__lastWindowActivation = time;
	}

	/**
	 * Say focus
	 */
	@Override
	public void sayFocus(String s)
	{
		sayFocus(s, false);
	}

	/**
	 * Say focus
	 */
	@Override
	public void sayFocus(String s, boolean updateLastTalk)
	{	
		if(__debug.medium)
			__debug.println("ENTERRING SAY FOCUS... " + __lastWindowActivation);

		// Focus speech is ignored within 300 ms of a window activation, e.g. activation at t=1000
		// silences focus until t=1300.
		if(System.currentTimeMillis() - __lastWindowActivation > 300)
		{
			cancelAll();
			say(s);
		}
		else
		{
			if(__debug.medium)
				__debug.println("SAY FOCUS NOT TALKING... JUST HAD FOCUS...");
		}
	}

	/**
	 * Return available voices
	 */
	public static Set<Voice> getVoiceList()
	{
		if(__staticDebug.medium)
			__staticDebug.println("Retrieving available voices...");

		// Natural ordering of Voice removes duplicates across engines.
		TreeSet<Voice> voices = new TreeSet<Voice>(); 
		
		if(SynthesizerVoxygen.available())
			voices.addAll(SynthesizerVoxygen.getVoiceList());
		if(SynthesizerNuance.available())
			voices.addAll(SynthesizerNuance.getVoiceList());
		if(SynthesizerAcapela.available())
			voices.addAll(SynthesizerAcapela.getVoiceList());
		if(SynthesizerSapi5.available())
			voices.addAll(SynthesizerSapi5.getVoiceList());
		if(SynthesizerMAC.available())
			voices.addAll(SynthesizerMAC.getVoiceList());

		return voices;
	}

	/**
	 * Return available private voices
	 */
	public static Set<Voice> getPrivateVoices()
	{
		// Ordered by id only, so two voices with the same id count as one.
		TreeSet<Voice> voices = new TreeSet<Voice>(
			new Comparator<Voice>() {
				@Override
				public int compare(Voice v1, Voice v2) {
					String s1 = v1.getId();
					String s2 = v2.getId();
					return s1.compareTo(s2);
				}});

		if(SynthesizerVoxygen.available())
			voices.addAll(SynthesizerVoxygen.getVoiceList());
		if(SynthesizerNuance.available())
			voices.addAll(SynthesizerNuance.getVoiceList());
		if(SynthesizerAcapela.available())
			voices.addAll(SynthesizerAcapela.getVoiceList());

		return voices;
	}

	/**
	 * Get synthesizer label from code
	 */
	public static String getSynthesizerLabel(String code)
	{
		if("nuance".equals(code))
			return "Nuance";
		if("acapela".equals(code))
			return "Acapela";
		if("sapi5".equals(code))
			return "Sapi 5";
		if("text".equals(code))
			return "Text";
		// "mac" has no label here though getSynthesizerCode maps "Mac" to it.
		return null;
	}


	/**
	 * Get synthesizer code from label
	 */
	public static String getSynthesizerCode(String synthesizerName)
	{
		if("Nuance".equals(synthesizerName))
			return "nuance";
		if("Mac".equals(synthesizerName))
			return "mac";
		if("Acapela".equals(synthesizerName))
			return "acapela";
		if("Sapi 5".equals(synthesizerName))
			return "sapi5";
		if("Text".equals(synthesizerName))
			return "text";
		return null;
	}



	/**
	 * Return available voices for a given synthesizer
	 */
	public static Set<Voice> getAvailableVoices(String synthesizerId)
	{
		if("mac".equals(synthesizerId))
			return SynthesizerMAC.getAvailableVoices();
		else if("nuance".equals(synthesizerId))
			return SynthesizerNuance.getAvailableVoices();
		else if("acapela".equals(synthesizerId))
			return SynthesizerAcapela.getAvailableVoices();
		else if("voxygen".equals(synthesizerId))
			return SynthesizerVoxygen.getAvailableVoices();
		else if("sapi5".equals(synthesizerId))
			return SynthesizerSapi5.getAvailableVoices();
		else if("text".equals(synthesizerId))
			return SynthesizerDefault.getAvailableVoices();
		return null;
	}


	/**
	 * Return available voices for a given synthesizer
	 */
	public Set<Voice> getAvailableVoices()
	{
		return __synthe.getAvailableVoices();
	}


	/**
	 * Clear dictionnaries
	 */
	public void clearDictionnaries()
	{
		__synthe.clearDictionnaries();
	}

	/**
	 * Add a dictionnary file
	 * @param path
	 */
	public void addDictionnary(String path)
	{
		__synthe.addDictionnary(path);
	}

	/**
	 * Load dictionnaries
	 */
	public void loadDictionnaries()
	{
		__synthe.loadDictionnaries();
	}

	/**
	 * Gets information on TTS state
	 * @return true is TTS is resumed
	 */
	@Override
	public boolean isResumed()
	{
		return __synthe.isResumed();
	}

	/**
	 * Resume TTS
	 */
	@Override
	public void resumeTTS()
	{
		if(__debug.medium)
			__debug.println("Resuming TTS");

		__synthe.resume();
	}

	/**
	 * Pause TTS
	 */
	@Override
	public void pauseTTS()
	{
		if(__debug.medium)
			__debug.println("Pausin TTS");

		__synthe.pause();
	}

	/**
	 * Say and wait for completion
	 */
	public void sayAndWait(String s)
	{
		if(__debug.medium)
			__debug.println("sayAndWait: " + s);
		// Marked not cancellable, so later say() calls will not stop it while spoken; this method
		// itself returns at once.
		addList(new TTSText(s, false /*cancellable*/));
	}


	/**
	 * Returns the synthesizer currently in use
	 */
	public Synthesizer getSynthe()
	{
		return __synthe;
	}


	/**
	 * Say with callbacks
	 */
	@Override
	public void say(String s, TTSCallbacksListenerIFC listener)
	{
		if(__debug.medium)
			__debug.println("say with listener: " + s);
		addList(new TTSText(s, true /*cancellable*/, listener));
	}


	/**
	 * Say
	 */
	@Override
	public void say(String s)
	{
		if(__debug.medium)
			__debug.println("say: " + s);
		addList(new TTSText(s, true /*cancellable*/));
	}

	/**
	 * Say, but do not use for repeat
	 */
	public void sayAndForget(String s)
	{
		if(__debug.medium)
			__debug.println("say and forget not implemented...: " + s);
		addList(new TTSText(s, true /*cancellable*/, true /*forget*/));
	}

	/**
	 * Get last said text
	 */
	public String getLastText()
	{
		return __last;
	}

	/**
	 * Repeat last text
	 */
	public void sayLastAgain()
	{
		// Stops current cancellable speech and clears the queue before repeating; with nothing
		// said yet __last is null.
		cancel();
		say(__last);
	}

	/**
	 * Cancels last said text
	 */
	@Override
	public void cancel()
	{
		if(__debug.medium)
			__debug.println("Cancelling... ");
		clearList();
		try {
			// Stops when the synthesizer reports no text; a running non-cancellable text keeps
			// playing.
			if(__synthe.getText() == null)
				__synthe.stop();
			else {
				if(__synthe.getText().isCancellable()) {
					__synthe.stop();
				}
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
	}

	/**
	 * Add text to a list
	 */
	private void addList(TTSText s)
	{
		if(__debug.high)
			__debug.println("Enqueing...: " + s.getText());
		// Each new text replaces everything queued, so the queue holds at most one pending entry.
		cancel();
		__list.add(s);
	}

	/**
	 * Main loop 
	 */
	@Override	
	public void run()
	{
		// Polls the queue every 10 ms; the list is synchronized, as callers on other threads add to it.
		while(!__stop) {
			setName("TTS thread for " + __name);	
			try {
				if(__list.size() > 0) {
					TTSText text = null;

					/*
					 * Only take the next text when nothing is being spoken
					 * or when the current text can be cancelled
					 */
					if(__synthe.getText() == null || __synthe.getText().isCancellable()) 
					{
						// A queued text waits while a non-cancellable text is speaking.
						text = null;
						try {
							text = __list.remove(0);
						}
						catch(Exception e2)	{
							e2.printStackTrace();
						}
						// A cancellable text in progress is interrupted by the newer one.
						if(text != null && __synthe.getText() != null) {
							__synthe.stop();
						}
					}
					if(text != null) {

						/*
						 * Remember last talk, except for fake talks
						 */
						if(!text.forget())
							__last = text.getText();

						if(__debug.medium)
							__debug.println("About to speak: " + text.getText());

						__synthe.speak(text);
					} else {
						try {
							sleep(10);
						}
						catch(Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					try {
						sleep(10);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				try {
					sleep(10);
				}
				catch(Exception e1) {
					e.printStackTrace();
				}
			}
		}

		if(__debug.medium)
			__debug.println("Exiting TTS thread for " + __name);
	}

	public TTSSpeedChangeListener __speedListener;

	/**
	 * Set speed
	 */
	public void setSpeed(int s)
	{
		// Comparing with the unclamped value means e.g. s=11 at speed 10 still calls setSpeed(10)
		// and notifies the listener.
		int oldValue = __synthe.getSpeed();

		if(s != oldValue) {
			// Speed is kept within 1..10.
			if(s > 10) 
				s = 10;
			else if (s < 1)
				s = 1;

			__synthe.setSpeed(s);

			if(__speedListener != null)
				__speedListener.speedChanged(s);
		}
	}

	public void addSpeedChangeListener(TTSSpeedChangeListener l)
	{
		// Only one listener is kept; a new one replaces the previous.
		__speedListener = l;
	}

	/**
	 * Returns the id of the current voice, as the synthesizer gives it
	 */
	public String getVoiceId()
	{
		return __synthe.getVoiceId();
	}

	/**
	 * Return current voice
	 */
	public Voice getVoice()
	{
		return __synthe.getVoice();
	}

	/**
	 * 
	 * Returns speed
	 */
	 public int getSpeed()
	 {
		 return __synthe.getSpeed();
	 }

	 /**
	  * Returns currently speaking word start 
	  */
	 public int getCurrentWordStart()
	 {
		 return __synthe.getCurrentWordStart();
	 }


	 /**
	  * Set voice volume
	  * @param volume
	  */
	 public void setVolume(int volume)
	 {
		 // Volume is kept within 1..10, e.g. 0 becomes 1 and 15 becomes 10.
		 if(volume < 1) volume = 1;
		 else if(volume > 10) volume = 10;

		 __synthe.setVolume(volume);
	 }

	 /*
	  * Get current volume
	  */
	 public int getVolume()
	 {
		 return __synthe.getVolume();
	 }

	 /**
	 * Increase speed by 1
	 */
	public void increaseSpeed()
	{
		setSpeed(getSpeed() + 1);
	}
	 
	/**
	 * reduce speed by 1
	 */
	public void reduceSpeed()
	{
		setSpeed(getSpeed() - 1);
	}

	/**
	 * Cancel all things
	 */
	@Override
	public void cancelAll()
	{
		clearList();
		if(__synthe.getText() == null) return;	
		__synthe.stop();
	}

	private void clearList()
	{
		// Walks backwards so removal by index does not shift entries not yet visited.
		for (int i = __list.size() - 1; i >= 0; i--) {
			try {
				ended(__list.remove(i));
			}
			catch(Exception e1) {
				ExceptionDebug.printStackTrace(e1);
			}
		}
	}


	@Override
	public void sentence(TTSText text, int start, int end) 
	{
		TTSCallbacksListenerIFC listener = text.getListener();
		if(listener != null)
			listener.sentenceStart(text.getText(), start, end);
	}


	@Override
	public void word(TTSText text, int start, int end)
	{
		// Null texts are ignored, unlike in sentence() where a null text throws.
		if(text == null)
			return;
		TTSCallbacksListenerIFC listener = text.getListener();
		if(listener != null)
			listener.wordStart(text.getText(), start, end);
	}

	@Override
	public void ended(TTSText text)
	{
		if(text == null)
			return;
		if(__debug.high)
			__debug.println("##############################################ENDED  " + text.getText());
		TTSCallbacksListenerIFC listener = text.getListener();
		if(listener != null) {
			listener.ended();
		}
		if(__debug.high)
			__debug.println("##############################################EXITING ended");
	}



	public static void main(String[] args)
	{
		try {
			// A manual run; the "test" id may fall back to a default locale voice.
			// The engines of the run folder, where the client points them (TTS.setLibPath)
			setLibPath("lib/voices");
			DratazaTTS tts = new DratazaTTS(null, "test", "Sophie", null);
			if(args.length == 0) {
				tts.say("- C'est une fosse, n'est-ce pas?");
			} else 
				tts.say(args[0]);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


}
