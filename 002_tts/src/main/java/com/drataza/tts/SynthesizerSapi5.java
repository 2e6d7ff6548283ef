package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.ui.DratazaResource;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Wraps native Sapi5 TTS calls in java synthesizer sapi5.
 */
public class SynthesizerSapi5 extends Synthesizer {

    private boolean __done;
    private TTSText __current;
    private TTSDictionnary __ttsDict;
    private DratazaResource __resource;
    private static Debug __debug;
    private static TreeSet<Voice> __voices;
    private static boolean __available;

    static {
        __debug = Debug.getInstance("SyntheSapi5");
        try {
            // Set before loading so that only a thrown loadLibrary clears it.
            __available = true;
            if (__debug.medium) {
                __debug.println("Loading SAPI5 DLL in Java Code");
            }
            System.loadLibrary("sapi5");
        } catch (Throwable e) {

            __available = false;
            ExceptionDebug.printStackTrace("SAPI5 DLL failed : no voice available.", e);
        }
    }



    private static native String[] getVoices();

    private native void initSynthe(long ptId,String voiceName);
    private native void unload(long ptId);
    private native void pumpEvents(long ptId);
    private native int save(long ptId, String toSay, String path);
    private native int say(long ptId, String toSay);
    private native int isPaused(long ptId);
    private native boolean stop(long ptId);
    private native boolean pause(long ptId);
    private native boolean resume(long ptId);
    private native boolean isSpeaking(long ptId);
    private native void setSpeed(long ptId, int speed);
    private native int getSpeed(long ptId);
    private native void setVolume(long ptId, int vol);
    private native int getVolume(long ptId);
    private native void clearDictionnaries(long ptId);
    private native void loadDictionnaries(long ptId, String[] key, String[] value);



    /**
     * Constructor.
     *
     * @param res appli resources.
     * @param name by default.
     * @param voiceName the voice name.
     * @param observer observer of the sound events.
     * @throws DratazaTTSUnavailableException if synthe not loaded.
     */
    public SynthesizerSapi5 (DratazaResource res, String name, String voiceName, SynthesizerObserver observer)
    throws DratazaTTSUnavailableException
    {
        super (name, voiceName, observer);
        if (!available()) {
            throw new DratazaTTSUnavailableException(name + " - " + voiceName);
        }
        if (__debug.medium) {
            __debug.println("Creating a synthesizer sapi5 : " + voiceName);
        }
        __resource = res;
        __ttsDict = new TTSDictionnary();
        // Must run before the pumping thread starts, since that thread hands the same handle to
        // the native event loop.
        initSynthe(__id,voiceName);
        // pumpEvents does not return while the synthesizer lives, so it gets its own thread;
        // without it ttsEnded is never called and speak waits forever.
        new Thread() {
            public void run()
            {
                setName("SAPI5 pumping thread..");
                pumpEvents(__id);
            }
        }.start();
        if (__debug.medium) {
            __debug.println("Synthesizer sapi5 : " + voiceName + " created!");
        }
    }

    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#getVoiceId()
     */
    public String getVoiceId() {
        return Sapi5Voice.SYNTHE_ID + "-" + __voiceName;
    }

    public void unload() {
        // Marking done after unloading releases any speak call still waiting in its loop.
        unload(__id);
        __done = true;
    }

    public void clearDictionnaries() {
        if (__debug.medium) {
            __debug.println("Clearing dictionnaries...");
        }
        clearDictionnaries(__id);
        __ttsDict.clear();
    }
    /**
     * If the native SAPI is available.
     *
     * @return boolean if SAPI dll is available
     */
    public static boolean available() {
        return __available;
    }

    /**
     * Get all the available voices.
     *
     * @return list of voices.
     */
    public static Set<Voice> getAvailableVoices() {
        return getVoiceList();
    }

    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#getVoiceList()
     */
    public static Set<Voice> getVoiceList() {
        if (__voices == null) {
            __voices = new TreeSet<Voice>(new Comparator<Voice>() {

                public int compare(Voice v1, Voice v2)
                {
                    // Two nulls compare equal; one null compares as smaller whichever side it is
                    // on, so the order is not symmetric for nulls.
                    if (v1 == null && v2 == null) {
                        return 0;
                    } else if (v1 == null || v2 == null) {
                        return -1;
                    } else {
                        String name1 = v1.getId();
                        String name2 = v2.getId();
                        return name1.compareTo(name2);
                    }
                }
            });

            if (available()) {
                String[] voices = getVoices();
                for (int i = 0; i < voices.length; i++) {
                    // The native voice name serves as both the id and the display name.
                    Sapi5Voice v = new Sapi5Voice(voices[i], voices[i]);
                    __voices.add(v);
                    if (__debug.medium) {
                        __debug.println("Added voice : " + v);
                    }
                }
            }
        }
        return __voices;
    }
    
    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#addDictionnary(java.lang.String)
     */
    public void addDictionnary(String path) {
        // The file name is always fr.txt, whatever language the voice uses.
        if (__debug.medium) {
            __debug.println("Adding dictionnary : " + path + "/" + "fr.txt");
        }

        // Load the dictionnary.
        __ttsDict.addEntries(path + "/" + "fr.txt");
    }
    
    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#loadDictionnaries()
     */
    public void loadDictionnaries() {
        if (__debug.medium) {
            __debug.println("Loading dictionnaries.");
        }
        // Keys and values come from two separate array conversions of the same table; the native
        // side pairs them by index.
        loadDictionnaries(__id, __ttsDict.getKeys(), __ttsDict.getValues());
    } 

    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#setSpeed(int)
     */
    public synchronized void setSpeed(int rate) {
        switch (rate) {
            case 1:
                rate = -10;
                break;
            case 2:
                rate = -7;
                break;
            case 3:
                rate = -4;
                break;
            case 4:
                rate = -2;
                break;
            case 5:
                rate = 0;
                break;
            case 6:
                rate = 2;
                break;
            case 7:
                rate = 4;
                break;
            case 8:
                rate = 6;
                break;
            case 9:
                rate = 8;
                break;
            case 10:
                rate = 10;
                break;
        }
        setSpeed(__id, rate);
    }

    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#getSpeed()
     */
    public synchronized int getSpeed() {

        int rate = getSpeed(__id);
        switch (rate) {
            case -10:
                rate = 1;
                break;
            case -7:
                rate = 2;
                break;
            case -4:
                rate = 3;
                break;
            case -2:
                rate = 4;
                break;
            case 0:
                rate = 5;
                break;
            case 2:
                rate = 6;
                break;
            case 4:
                rate = 7;
                break;
            case 6:
                rate = 8;
                break;
            case 8:
                rate = 9;
                break;
            case 10:
                rate = 10;
                break;
        }
        return rate;
    }

    /* (non-Javadoc)
     * @see com.drataza.tts.Synthesizer#getCurrentWordStart()
     */
    public int getCurrentWordStart() {
        // Not implemented natively.
        return 0;
    }
    
    /**
     * Set volume.
     *
     * @param vol the new volume (0 min to 10 max)
     */
    public synchronized void setVolume(int vol) {
        setVolume(__id, vol * 10);
    }

    /**
     * Accessor for the TTS volume.
     *
     * @return int the volume (from 0 min to 10 max)
     */
    public synchronized int getVolume() {
        return getVolume(__id) / 10;
    }

    /**
     * If the synthe is paused.
     *
     * @return boolean true if paused.
     */
    public synchronized boolean isPaused() {
        return (isPaused(__id) == 0) ? false : true;
    }

    /**
     * Stops the synthesizer.
     */
    public synchronized void stop() {
        stop(__id);
    }

    /**
     * Pauses the synthesizer.
     */
    public synchronized void pause() {
        pause(__id);
    }

    /**
     * Resume the synthesizer.
     */
    public synchronized void resume() {
        resume(__id);
    }

    /**
     * get the text being spoke
     * @return current TTSText, null if none is being spoken.
     */
    public synchronized TTSText getText() {
        return __current;
    }

    /**
     * Speak.
     *
     * @param text to say
     */
    public synchronized void speak(TTSText text) {
        // This logs text.getText() before the null check below, so a null text throws here when
        // medium debugging is on.
        if (__debug.medium) {
            __debug.println("In speak for: " + text.getText());
        }
        if (text == null || text.getText() == null) {
            return;
        }
        __current = text;
        String textToSay = text.getText();
        // A single character is spoken through its resource entry (a space uses the key "espace"),
        // so punctuation can be read out as a word; the raw character is the fallback.
        if (textToSay.length() == 1 && __resource != null) {       	
            if (" ".equals(textToSay)) {
                textToSay = __resource.get("espace", " ");
            } else {
                textToSay = __resource.get(textToSay, textToSay);
            }
        } else {
            textToSay = textToSay.trim();
            // A text that starts with "-" and ends with "?" loses its leading dash before it is
            // spoken.
            if (textToSay.endsWith("?") && textToSay.startsWith("-")) {
                textToSay = textToSay.substring(1);
                textToSay = textToSay.trim();
            }
        }
        // Cleared before say so that an end event fired during say is not lost.
        __done = false;

        say(__id,textToSay);

        if (__debug.medium) {
            __debug.println("Wait for low level TTS speak to complete... for: " + textToSay);
        }
        // Enter in a waiting state until we complete the process.
        while (!__done) {
            try {
                // wait releases this monitor, letting ttsEnded set __done; the 100 ms timeout
                // re-checks in case a notify is missed.
                wait(100);
            } catch (Exception e) {
                ExceptionDebug.printStackTrace(e);
            }
        }
        if (__debug.medium) {
            __debug.println("Low level TTS speak completed... for: " + text.getText());
        }
        __current = null;
    }

    /**
     * Saves the tts speech to a file.
     *
     * @param text to say
     * @param tofilename the file.
     */
    public void save(String text, String tofilename) {
        // Unlike speak, this neither waits nor clears __current afterwards.
        __current = new TTSText(text);
        save(__id, text, tofilename);
    }    

    protected void ttsEnded() {
        // Runs on a new thread because speak holds the monitor while it waits; the lock is only
        // free during wait.
        new Thread() {
            public void run()
            {
                TTSText current;
                synchronized (SynthesizerSapi5.this) {
                    current = __current;
                    __done = true;
                    SynthesizerSapi5.this.notifyAll();
                }
                // The observer is called outside the lock so a callback that speaks again does not
                // deadlock.
                __observer.ended(current);                
            }
        }.start();
    }

    protected void ttsStarted() {
        new Thread() {
            public void run() {
                synchronized (SynthesizerSapi5.this) {
                    // Reports the whole text as one sentence (0 to length-1); this throws if
                    // __current is null.
                    __observer.sentence(__current, 0, __current.getText().length() - 1);
                }
            }
        }.start();
    }
    
    protected void ttsPaused() {
    } 
    
    protected void ttsResumed() {
    }

    protected void ttsWordToSpeak(int startIndex,int endIndex) {
        __observer.word(__current, startIndex, endIndex);
    }
    
    public static void main(String[] args)
    {
    }

}
