package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.ui.DratazaResource;
import com.drataza.util.ui.DratazaTTSIFC;
import com.drataza.util.ui.TTSCallbacksListenerIFC;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Speech queue with its own thread that feeds texts one at a time to the synthesizer.
 */
public class DratazaTTS extends Thread implements SynthesizerObserver,
		DratazaTTSIFC {

	private int __currentVoice;

	private Synthesizer __synthe;

	private String __name;

	private String __last;

	private LinkedList<TTSText> __list = new LinkedList<TTSText>();
	private long __lastWindowActivation = 0;
	private boolean __stop = false;
	
	public TTSSpeedChangeListener __speedListener;

	private Debug __debug;

	private static Debug __debugAK = Debug
			.getInstance("DratazaTTS");
	
	private static String LIB_PATH;

	/**
	 * Also sets the path on the Acapela and Voxygen synthesizers, so call it before any instance
	 * is built.
	 */
	public static void setLibPath(String libPath) {
		LIB_PATH = libPath;
		SynthesizerAcapela.LIB_PATH = LIB_PATH;
		SynthesizerVoxygen.LIB_PATH = LIB_PATH;
	}

	public DratazaTTS(String name, String synthe, String voice,
			DratazaResource resource) throws DratazaTTSUnavailableException {
		this(name, synthe, voice, resource, true);
	}

	/**
	 * When keepTrying is true, a failing voice is replaced by the next voice in getVoiceList
	 * order.
	 */
	public DratazaTTS(String name, String synthe, String voice,
			DratazaResource resource, boolean keepTrying)
			throws DratazaTTSUnavailableException {
		__name = name;
		__debug = Debug.getInstance("DratazaTTS(" + __name + ")");
		__currentVoice = 0;

		init(name, synthe, voice, resource, keepTrying);

		// The thread starts only after init succeeds, so a thrown exception leaves no running
		// thread.
		this.start();
	}

	private static SynthesizerFactory __syntheFactory;

	public static void setSynthesizerFactory(SynthesizerFactory syntheFactory) {
		__syntheFactory = syntheFactory;
	}

	public void reinit(String name, String synthe, String voice,
			DratazaResource resource) throws DratazaTTSUnavailableException {
		reinit(name, synthe, voice, resource, true);
	}

	/**
	 * The old synthesizer is stopped before init and unloaded only after it, so it stays loaded
	 * while the new one is created.
	 */
	public void reinit(String name, String synthe, String voice,
			DratazaResource resource, boolean keepTrying)
			throws DratazaTTSUnavailableException {
		if (__debug.medium)
			__debug.println("Reinitializing TTS");
		__name = name;
		__debug = Debug.getInstance("DratazaTTS(" + __name + ")");
		__currentVoice = 0;

		Synthesizer lastSynthe = __synthe;

		__synthe = null;
		clearList();
		// Throws NullPointerException if the TTS was destroyed, since destroyTTS sets __synthe to
		// null.
		lastSynthe.stop();
		init(name, synthe, voice, resource, keepTrying);
		lastSynthe.unload();
		
	}

	public void destroyTTS() {
		if (__synthe != null) {
			__synthe.stop();
			__synthe.unload();
			__synthe = null;
		}
		// Only ends the run loop; the thread exits on its next pass.
		__stop = true;
	}

	private void init(String name, String synthe, String voice,
			DratazaResource resource, boolean keepTrying)
			throws DratazaTTSUnavailableException {
		if (__debug.medium)
			__debug.println("Initializing VOICE : " + synthe + ", " + voice);

		if (__syntheFactory == null)
			__syntheFactory = new SynthesizerFactory();
		__synthe = __syntheFactory.create(name, synthe, voice, resource, this);

		// the requested synthesizer could not be created
		if (__synthe == null) {
			// only keep trying if keepTrying is true
			if (keepTrying == true) {
				if (__debug.medium)
					__debug.println("Voice " + voice + ", " + synthe
							+ " is not available");
				Iterator<Voice> it = getVoiceList().iterator();
				int i = 0;
				Voice nextVoice = null;
				// Skips the voices already tried; __currentVoice counts the attempts since the
				// last reset to 0.
				while (i++ < __currentVoice)
					it.next();
				__currentVoice++;
				if (it.hasNext())
					nextVoice = it.next();
				if (__debug.medium)
					if (nextVoice != null)
						__debug.println("Trying : " + nextVoice.getVoiceId()
								+ ", " + nextVoice.getSyntheId());
					else
						__debug.println("Trying : nextVoice... null");
				if (nextVoice != null) {
					// Stops the recursion when the fallback picked is the voice that just failed.
					if (synthe.equals(nextVoice.getSyntheId())
							&& voice.equals(nextVoice.getVoiceId()))
						throw new DratazaTTSUnavailableException(name + " - "
								+ synthe + " - " + voice);
					// Recursive; each failure moves one voice further, ending when the list runs
					// out.
					init(name, nextVoice.getSyntheId(), nextVoice.getVoiceId(),
							resource, keepTrying);
				} else {
					throw new DratazaTTSUnavailableException(name + " - "
							+ synthe + " - " + voice);
				}
			} else {
				throw new DratazaTTSUnavailableException(name + " - " + synthe
						+ " - " + voice);
			}
		}
	}

	public void unload() {
		__synthe.unload();
	}
	
	public void setLastWindowActivation(long l) {
		__lastWindowActivation = l;
	}

    public void sayFocus(String text) {
        sayFocus(text, false);
    }

	public void sayFocus(String text, boolean isKey) {
		if (__debug.medium)
			__debug.println("ENTERRING SAY FOCUS... "
					+ __lastWindowActivation);
		// Focus speech is dropped within 300 ms of a window activation, e.g. activation at 1000
		// and a call at 1200 says nothing.
		if (System.currentTimeMillis() - __lastWindowActivation > 300) {
			cancelAll();
			say(text);
		} else if (__debug.medium)
			__debug.println("SAY FOCUS NOT TALKING... JUST HAD FOCUS...");
	}

	public static Set<Voice> getVoiceList() {
		if (__debugAK.medium)
			__debugAK.println("Retrieving available voices...");
		// This comparator never returns a negative value and is not symmetric, so ordering and
		// duplicate removal depend on insertion order.
		TreeSet<Voice> ret = new TreeSet<Voice>(new Comparator<Voice>() {

			@Override
			public int compare(Voice o1, Voice o2) {
				if (o1.equals(o2))
					return 0;
				return 1;
			}
		});
		
		if (SynthesizerVoxygen.available())
			ret.addAll(SynthesizerVoxygen.getVoiceList());
		if (SynthesizerNuance.available())
			ret.addAll(SynthesizerNuance.getVoiceList());
		if (SynthesizerAcapela.available())
			ret.addAll(SynthesizerAcapela.getVoiceList());
		if (SynthesizerSapi5.available())
			ret.addAll(SynthesizerSapi5.getVoiceList());
        if (SynthesizerMAC.available())
            ret.addAll(SynthesizerMAC.getVoiceList());

		return ret;
	}

	/**
	 * Leaves out SAPI5 and MAC voices; voices with equal getId() collapse into one entry.
	 */
	public static Set<Voice> getPrivateVoices() {
		TreeSet<Voice> ret = new TreeSet<Voice>(new Comparator<Voice>() {

			@Override
			public int compare(Voice o1, Voice o2) {
				String st1 = o1.getId();
				String st2 = o2.getId();
				return st1.compareTo(st2);
			}
		});
		if (SynthesizerVoxygen.available()) {
			ret.addAll(SynthesizerVoxygen.getVoiceList());
		}
		if (SynthesizerNuance.available()) {
			ret.addAll(SynthesizerNuance.getVoiceList());
		}
		if (SynthesizerAcapela.available()) {
			ret.addAll(SynthesizerAcapela.getVoiceList());
		}

		return ret;
	}

	/**
	 * Has no entry for "voxygen" or "mac" and returns null for them and for unknown ids.
	 */
	public static String getSynthesizerLabel(String id) {
		if ("nuance".equals(id)) {
			return "Nuance";
		} else if ("acapela".equals(id)) {
			return "Acapela";
		} else if ("sapi5".equals(id)) {
			return "Sapi 5";
		} else if ("text".equals(id)) {
			return "Text";
		}
		return null;
	}

	public static String getSynthesizerCode(String label) {
		if ("Nuance".equals(label)) {
			return "nuance";
		} else if ("Acapela".equals(label)) {
			return "acapela";
		} else if ("Sapi 5".equals(label)) {
			return "sapi5";
		} else if ("Text".equals(label)) {
			return "text";
		}
		return null;
	}

	/**
	 * Returns null for an unknown id, including "mac".
	 */
	public static Set<Voice> getAvailableVoices(String synthe) {
		if ("nuance".equals(synthe)) {
			return SynthesizerNuance.getAvailableVoices();
		} else if ("acapela".equals(synthe)) {
			return SynthesizerAcapela.getAvailableVoices();
		} else if ("voxygen".equals(synthe)) {
			return SynthesizerVoxygen.getAvailableVoices();
		} else if ("sapi5".equals(synthe)) {
			return SynthesizerSapi5.getAvailableVoices();
		} else if ("text".equals(synthe)) {
			return SynthesizerDefault.getAvailableVoices();
		}
		return null;
	}

	public Set<Voice> getAvailableVoices() {
		// Calls the static base method, which returns null, not the current synthesizer's voices.
		return Synthesizer.getAvailableVoices();
	}

	public void clearDictionnaries() {
		__synthe.clearDictionnaries();
	}

	public void addDictionnary(String filename) {
		__synthe.addDictionnary(filename);
	}

	public void loadDictionnaries() {
		__synthe.loadDictionnaries();
	}

	public boolean isResumed() {
		return __synthe.isResumed();
	}

	public void resumeTTS() {
		if (__debug.medium)
			__debug.println("Resuming TTS");
		__synthe.resume();
	}

	public void pauseTTS() {
		if (__debug.medium)
			__debug.println("Pausin TTS");
		__synthe.pause();
	}

	public void sayAndWait(String s) {
		if (__debug.medium)
			__debug.println("sayAndWait: " + s);
		addList(new TTSText(s, false));
	}

	public Synthesizer getSynthe() {
		return __synthe;
	}

	public void say(String s, TTSCallbacksListenerIFC listener) {
		if (__debug.medium)
			__debug.println("say with listener: " + s);
		addList(new TTSText(s, true, listener));
	}
	
	public void say(String s) {
		if (__debug.medium)
			__debug.println("say: " + s);
		addList(new TTSText(s, true));
	}

	/**
	 * The true flags mark the text as cancellable and as forgotten, so it never becomes __last.
	 */
	public void sayAndForget(String s) {
		if (__debug.medium)
			__debug.println("say and forget not implemented...: " + s);
		addList(new TTSText(s, true, true));
	}

	public String getLastText() {
		return __last;
	}

	/**
	 * Says null again if nothing has been spoken yet.
	 */
	public void sayLastAgain() {
		cancel();
		say(__last);
	}

	public void cancel() {
		if (__debug.medium)
			__debug.println("Cancelling... ");

		clearList();

		// A null __synthe makes this throw; the exception is printed and the queue is still
		// cleared.
		try {
			if (__synthe.getText() == null) {
				__synthe.stop();
			} else {
				// A text that cannot be cancelled keeps playing; only queued texts are dropped.
				if (__synthe.getText().isCancellable()) {
					__synthe.stop();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each new text cancels everything pending, so the queue holds at most the latest item.
	 */
	private void addList(TTSText s) {
		if (__debug.high)
			__debug.println("Enqueing...: " + s.getText());

		cancel();

		__list.add(s);
	}

	/**
	 * __list is a LinkedList without synchronization, shared between callers and this thread.
	 */
	public void run() {
		// A possible problem could be if a new TTSText is added on the list
		// before the last one actually ended

		TTSText ts = null;

		while (!__stop) {
			setName("TTS thread for " + __name);

			try {

				if (__list.size() > 0) {

					// REMOVE FROM LIST ONLY IF SYNTHE ACCEPTS TO START
					// SPEAKING
					// IF NOT KEEP MESSAGE ON THE QUEUE
					ts = null;
					try {
						// A text leaves the queue only when the synthesizer is idle or its current
						// text can be cancelled.
						if ((__synthe.getText() == null)
								|| (__synthe.getText().isCancellable())) {
							ts = __list.remove(0);
						}
					} catch (Exception ie) {
						ie.printStackTrace();
					}

					if (ts != null) {
						// interrupt whatever is currently being spoken
						if (__synthe.getText() != null) {
							__synthe.stop();
						}
					}

					if (ts != null) {
						if (!ts.forget()) {
							// if it's a say and forget we don't store it!!
							__last = ts.getText();
						}
						if (__debug.medium)
							__debug.println("About to speak: " + ts.getText());
						__synthe.speak(ts);
					} else
						try {
							// Short poll while a text that cannot be cancelled finishes.
							sleep(10);
						} catch (Exception e2) {
							e2.printStackTrace();
						}

				} else {
					try {
						sleep(10);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			} catch (Exception ie1) {
				ie1.printStackTrace();
				try {
					sleep(10);
				} catch (Exception ignore) {
					ie1.printStackTrace();
				}
			}
		}
		if (__debug.medium)
			__debug.println("Exiting TTS thread for " + __name);
	}

	public void setSpeed(int speed) {
		int oldSpeed = __synthe.getSpeed();
		if (speed != oldSpeed) {
			// Clamped to 1..10 after the change test, so asking for 11 at speed 10 still calls
			// setSpeed(10) and notifies again.
			if (speed > 10)
				speed = 10;
			else if (speed < 1)
				speed = 1;
			__synthe.setSpeed(speed);
			if (__speedListener != null)
				__speedListener.speedChanged(speed);
		}
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void addSpeedChangeListener(TTSSpeedChangeListener l) {
		__speedListener = l;
	}

	/**
	 * Returns the voice id, not the synthesizer id.
	 */
	public String getSyntheId() {
		return __synthe.getVoiceId();
	}

	public int getSpeed() {
		return __synthe.getSpeed();
	}

	public int getCurrentWordStart() {
		return __synthe.getCurrentWordStart();
	}

	public void setVolume(int volume) {
		// Clamped to 1..10, so 0 becomes 1 and 15 becomes 10.
		if (volume < 1)
			volume = 1;
		else if (volume > 10)
			volume = 10;
		__synthe.setVolume(volume);
	}

	public int getVolume() {
		return __synthe.getVolume();
	}

	public void increaseSpeed() {
		setSpeed(getSpeed() + 1);
	}

	public void reduceSpeed() {
		setSpeed(getSpeed() - 1);
	}

	public void cancelAll() {
		clearList();

		if (__synthe.getText() == null)
			return;
		__synthe.stop();
	}

	private void clearList() {
		// Walks from the end so remove(i) does not shift the indexes still to visit; each dropped
		// text gets its ended callback first.
		for (int i = __list.size() - 1; i >= 0; i--) {
			try {
				TTSText ts = __list.get(i);

				ended(ts);

				__list.remove(i);
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}
	}

	// SynthesizerObserver implementation
	@Override
	public void sentence(TTSText text, int start, int end) {
		// Throws NullPointerException when text is null, unlike word and ended.
		TTSCallbacksListenerIFC listener = text.getListener();
		if (listener != null) listener.sentenceStart(text.getText(), start, end);
	}

	@Override
	public void word(TTSText text, int start, int end) {
		if (text == null)
			return;
		TTSCallbacksListenerIFC listener = text.getListener();
		if (listener != null)listener.wordStart(text.getText(), start, end);
	}

	@Override
	public void ended(TTSText text) {
		if (text == null)
			return;

		if (__debug.high)
			__debug.println("##############################################ENDED "
					+ " "
					+ text.getText());
		TTSCallbacksListenerIFC listener = text.getListener();
		if (listener != null) listener.ended();
		
		if (__debug.high)
			__debug.println("##############################################EXITING ended");
	}

	public static void main(String[] args) {
		try {
			// Uses synthesizer "test"; if it is unavailable the fallback walks the voice list.
			DratazaTTS tts = new DratazaTTS(null, "test", "Sophie", null);
			if (args.length == 0) {

				tts.say("- C'est une fosse, n'est-ce pas?");

			} else {
				tts.say(args[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
