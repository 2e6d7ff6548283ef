package com.drataza.tts;

import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.File;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Synthetiseur TTS de Acapela
 */

public class SynthesizerAcapela extends Synthesizer  
{
    
    // PUBLIC
    
    public static String       LIB_PATH = null;

    // PRIVATE
    
    private static Debug            __debug           = Debug.getInstance("SyntheAcapela");
    
    /**
     * Filled lazily by getVoiceList, once only, and ordered by voice id; later calls return the
     * same set.
     */
    private static TreeSet<Voice>   __voices;
    
    private static boolean          __available;
    
    /**
     * Set before any loading is tried, so a failed load is never retried: available() keeps
     * returning false.
     */
    private static boolean  __initialized = false;
    private TTSText         __current;
    private static int      __voiceCount;
    
    private boolean         __done;
    
    private TTSDictionnary  __ttsDict;
    
    private AcapelaVoice    __voice;
    private String          __textToSay;
    
    private DratazaResource __resource;
    
    /**
     * Loads the native library and counts voices. Any Throwable, including a missing library,
     * leaves __available false rather than escaping to the caller.
     */
    private static void init ()
    {
        try {
            __initialized = true;
            __available   = true;
            
            if (__debug.medium) {
                __debug.println("Loading Acapela DLL in Java Code");
            }

            String platform = System.getProperty("os.name");
            platform        = platform.toLowerCase();
            String arch     = "";
            
            // On macOS arch stays empty, so the plain "acapela" library name is used and LIB_PATH
            // is ignored for loading.
            if (platform.indexOf("mac") == -1) {
                if (System.getProperty("os.arch").indexOf("64") != -1) {
                    arch = "64";
                }
                else {
                    arch = "32";
                }
            }
            
            // Without LIB_PATH, the library is looked up on java.library.path under "acapela32" or
            // "acapela64".
            if(arch.equals("") || LIB_PATH == null) {
                if (__debug.medium) {
                    __debug.println("Librairie path : acapela" + arch);
                }
                System.loadLibrary("acapela" + arch);
            }
            else {
                // Appends to the static field itself, so LIB_PATH ends with "/acapela" for the
                // initDll call below as well.
                LIB_PATH             += "/acapela";
                final String libName  = System.mapLibraryName("acapela"+arch);
                if (__debug.medium) {
                    __debug.println("LIBNAME: "+libName);
                    __debug.println("Librairie path : " + new File(LIB_PATH + "/" + libName).getCanonicalPath());
                }
                System.load(new File(LIB_PATH + "/" + libName).getCanonicalPath());
            }
                
            if (__debug.medium) {
                __debug.println("Acapela DLL in Java Code... loaded : " + arch + " bits version");
                __debug.println("LIB PATH is : "+LIB_PATH);
            }
            
            // With LIB_PATH null, new File(null) throws; the catch below then marks the
            // synthesizer unavailable.
            __voiceCount = initDll(new File(LIB_PATH).getCanonicalPath());
            if (__debug.medium) {
                __debug.println("Available Voices : "+__voiceCount);
            }
            // Zero or negative voices counts as unavailable even though the library loaded.
            if(__voiceCount <= 0) { 
                if (__debug.medium) {
                    __debug.println("Acapela DLL : no voice available.");
                }
                __available = false; 
            }
            
        }
        catch (Throwable e) {
            ExceptionDebug.printStackTrace(e);
            __available   = false; 
            if (__debug.medium) {
                __debug.println("Acapela DLL failed.");
            }
        }
    }
    
    private   native static int      initDll(String path);
    private   native static String   getAcapelaVoiceInfo(int i);
    
    private   native void    initSynthe(long id, String voiceName); 
    private   native void    unload(long id); 
    private   native int     say(long id, String text);
    private   native int     save(long id, String text, String filename);
    private   native int     isSpeaking(long id);
    private   native int     isPaused(long id);
    private   native boolean stop(long id);
    private   native boolean pause(long id);
    private   native boolean resume(long id);
    private   native void    setSpeed(long id, int spd);
    private   native int     getSpeed(long id);
    private   native int     getCurrentWordStart(long id);
    private   native void    setVolume(long id, int spd);
    private   native int     getVolume(long id);
    private   native void    clearDictionnaries(long id);
    private   native void    loadDictionnaryEntry(long id, String key, String value);
    private   native void    activateDictionnary(long id);

    
    /**
     * 
     * Constructeur de l'objet Synthesizer qui permet d'acceder aux methodes de synthese vocale.
     * @param resource La ressource à transmettre.
     * @param name     Le nom du synthetiseur.
     * @param voiceId  identifiant unique de la voix
     * @param observer  le gestionnaire d'evenement de synthese
     * 
     * @exception DratazaTTSUnavailableException si la synthese n'est pas disponible
     * 
     */
    
    public SynthesizerAcapela(DratazaResource resource, String name, String voiceId, SynthesizerObserver observer) 
        throws DratazaTTSUnavailableException
    {
        // The base constructor runs first; availability is checked only afterwards, so it can
        // throw after super.
        super(name, voiceId, observer);
        
        if (!available()) {
            throw new DratazaTTSUnavailableException(name + " - " + voiceId);
        }
        
        if (__debug.medium) {
            __debug.println("Creating a synthesizer Acapela : " + voiceId);
        }
        
        __resource     = resource;
        __ttsDict      = new TTSDictionnary();
        
        __voice        = AcapelaVoiceFactory.getInstance(voiceId);
        // The engine voice name is the label with "22k_HQ" appended, matching the names
        // getVoiceList recognises.
        initSynthe(__id, __voice.getVoiceLabel()+"22k_HQ");
        
    }
    
    public  void unload() 
    {
        unload(__id);
        __done = true;
    }
    
    public  String getVoiceId ()
    {
        return AcapelaVoice.SYNTHE_ID + "-" + __voiceName;
    }
    
    public  Voice getVoice ()
    {
        return __voice;
    }
    
    /**
     * 
     * Verifie si la synthese est disponible pour ce type de synthetiseur.
     * @return Vrai si la synthese est disponible pour ce type de synthetiseur.
     * 
     */
    
    public static boolean available()
    {
        if (!__initialized) {
            init();
        }
        return __available;
    }

    /**
     * 
     * Fournit la liste des voix disponibles de ce type de synthetiseur.
     * @return La liste des voix disponibles.
     * 
     */
    
    public static Set<Voice> getAvailableVoices ()
    {
        return getVoiceList();
    }
    
    /**
     * 
     * @return les voix disponibles pour Acapela
     * 
     */
     
    public static Set<Voice> getVoiceList ()
    {
        // Built once; if available() is false at that moment the set stays empty for good.
        if(__voices == null) {
            __voices = new TreeSet<Voice>(new Comparator<Voice>()
            {
                public int compare(Voice v1, Voice v2)
                {
                    final String name1 = v1.getId();
                    final String name2 = v2.getId();
                    return name1.compareTo(name2);
                }
            });
            
            if(available()) {
                for(int i = 0; i < __voiceCount; i++)  {
                    final String       vName  = getAcapelaVoiceInfo(i);
                    AcapelaVoice       v      = null;
                    
                    // Only these two engine names become voices; any other name is logged and
                    // skipped.
                    if      (vName.equals("Claire22k_HQ"))  { v = new ClaireVoice();  __voices.add(v); }
                    else if (vName.equals("Heather22k_HQ")) { v = new HeatherVoice(); __voices.add(v); }
                    else {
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

    /**
     * 
     * Remise a zero du dictionnaire de prononciations.
     * 
     */

    public void clearDictionnaries ()
    {
        if (__debug.medium) {
            __debug.println("Clearing dictionnaries...");
        }
        __ttsDict.clear();
        clearDictionnaries(__id);
    }

    /**
     * 
     * Ajout d'un dictionnaire de prononciations.
     * @param path Le path du repertoire dictionnaires.
     * 
     */

    public void addDictionnary (String path)
    {
        if (__debug.medium) {
            __debug.println("Adding dictionnary : " + path + "/" + __voice.getLanguage() + ".txt");
        }
        // The dictionary file is chosen by the voice language: path + "/" + language + ".txt".
        __ttsDict.addEntries(path + "/" + __voice.getLanguage() + ".txt");
    }

    /**
     * 
     * Chargement des dictionnaires de prononciations precedemment accumules dans 
     * le synthetiseur vocal.
     * 
     */

    public  void loadDictionnaries()
    {
        if (__debug.medium) {
            __debug.println("Loading dictionnaries.");
        }
        // Keys and values are read as parallel arrays; entry i of one matches entry i of the
        // other.
        final String[] keys   = __ttsDict.getKeys();
        final String[] values = __ttsDict.getValues();
        for (int i = 0; i < keys.length; i++) {
            if (__debug.high) {
                __debug.println("Loading dictionnariesentry : "+keys[i]+" ### "+values[i]);
            }
            loadDictionnaryEntry(__id, keys[i], values[i]);
        }
        // Entries take effect only after activation, so call this after all loadDictionnaryEntry
        // calls.
        activateDictionnary(__id);
    }

    /**
     * 
     * Fixe la vitesse de debit de la voix synthetique.
     * @param spd  La vitesse de debit peut varier de 1 a 10.
     * 
     */
    
    public void setSpeed (int spd)
    {
        if (__debug.medium) {
            __debug.println("Setting speed to "+spd);
        }
        // Maps the 1 to 10 scale onto the engine: 1 gives 40, 5 gives 120, 10 gives 220.
        setSpeed(__id, 20 + (spd * 20));
    }

    /**
     * 
     * Obtention de la vitesse de debit de la voix synthetique.
     * @return  La vitesse de debit de la voix synthetique.
     * 
     */
    
    public int getSpeed ()
    {
        // Inverse of setSpeed with integer division; an engine value of 130 reads back as 5.
        return (getSpeed(__id) - 20) / 20;
    }

    /**
     * 
     * Obtention de l'index du debut du prochain mot phonetise
     * @return doit retouner l'index du debut du prochain mot phonetise si possible sinon 0
     * 
     */
    
    public int getCurrentWordStart()
    {
        return getCurrentWordStart(__id);
    }

    /**
     * 
     * Fixe le volume sonore de la voix synthetique.
     * @param volume  Le volume sonore de la voix synthetique peut varier de 1 a 10.
     * 
     */
    
    public void setVolume (int volume)
    {
        // Engine volume is 15 times the scale: 10 gives 150. getVolume divides by 15 and
        // truncates.
        setVolume(__id, volume * 15);
    }

    /**
     * 
     * Obtention du volume sonore de la voix synthetique.
     * @return <code>getVolume()</code> doit retourner le volume sonore de la voix synthetique.
     * 
     */
    
    public int getVolume ()
    {
        return getVolume(__id) / 15;
    }

    /**
     * 
     * Verification si la synthese vocale est en etat de pause.
     * @return <code>isPaused()</code> doit retourner vrai si la synthese est en etat de pause.
     * 
     */

    public boolean isPaused()
    {
        return isPaused(__id) != 0;
    }

    /**
     * 
     * Verification si la synthese vocale est en etat de vocalisation.
     * @return <code>isSpeaking()</code> doit retourner vrai si la synthese est en etat de vocalisation.
     * 
     */

    public boolean isSpeaking ()
    {
        return isSpeaking(__id) != 0;
    }

    /**
     * 
     * Mise en pause de la synthese vocale.
     * 
     */

    public void pause()
    {
        pause(__id);
    }

    /**
     * 
     * Reprise de la synthese vocale apres la pause.
     * 
     */

    public void resume()
    {
        resume(__id);
    }

    /**
     * 
     * Obtention de la chaine de caracteres en train d'effectuer la vocalisation
     * sinon en train d'effectuer la pause.
     * @return <code>getText()</code> doit retourner la chaine de caracteres en train d'effectuer
     *         la vocalisation sinon en train d'effectuer la pause, sinon nulle.
     * 
     */

    public TTSText getText ()
    {
        return __current;
    }

    /**
     * 
     * Arret de la synthese vocale.
     * 
     */

    public void stop ()
    {
        // Calls stop only while a text is current; between texts it does nothing.
        synchronized (this) {
            if (__debug.medium) {
               __debug.println("Entering Stop ()");
            }
            if (__current != null) {
                stop(__id);
            }
        }
    }

    /**
     * 
     * Dit un texte avec une voix une vitesse et un volume donnes.
     * @param text Le texte a dire.
     * 
     */

    public void speak (TTSText text)
    {
        // Only preparation and the native say call are under the lock; the wait loop runs outside
        // it, so stop() can take the lock meanwhile.
        synchronized (this) {
            __done = false;

            if (__debug.medium && text != null) {
                __debug.println("In speak for: "+text.getText());
            }
            
            if (text == null || text.getText() == null) {
                return;
            }
            __current  = text;
            __textToSay = text.getText();
            
            // A single character is replaced by its resource entry (a space uses "espace"),
            // falling back to the character itself.
            if (__textToSay.length() == 1 && __resource != null) {
                if (" ".equals(__textToSay)) {
                    __textToSay = __resource.get("espace", " ");
                }
                else {
                    __textToSay = __resource.get(__textToSay, __textToSay);
                }
            }
            else {
                /*
                 Traitements specifiques Acapela.
                 */
                __textToSay = __textToSay.trim();
                // A trimmed text that begins with "-" and ends with "?" loses the leading dash
                // before being spoken.
                if (__textToSay.endsWith("?") && __textToSay.startsWith("-")) { 
                    __textToSay = __textToSay.substring(1);
                    __textToSay = __textToSay.trim();
                }
            }
            
            // Checked after preparing the text, so the text is not spoken if __done was set in the
            // meantime.
            if(__done)  {
                return;
            }
            say(__id, __textToSay);
        }

        try {
            // Polls every 10 ms until the engine stops speaking or ttsEnded sets __done.
            while (!__done && isSpeaking()) {
                Thread.sleep(10);
            }
            __done = true;
        }
        catch (Exception e) {
            ExceptionDebug.printStackTrace(e);
        }
        if (__debug.medium) {
            __debug.println("Low level TTS speak completed... for: "+text.getText());
        }
        
        // ended is reported here, after polling, even when stop() cut speech short.
        __observer.ended(text);
        
        __current = null;
    }

    /**
     * 
     * Sauvegarde un texte en wav avec une voix une vitesse et un volume donnes.
     * @param text     Le texte a sauvegarder.
     * @param filename Le nom du fichier de sauvegarde.
     * 
     */
    
    public void save(String text, String filename)
    {
        __current = new TTSText(text);
        save(__id, text, filename);
    }
    
    /**
     * 
     *  Gestionnaire d'evenement de fin de vocalisation
     *
     */
    
    protected  void ttsEnded ()
    {
        __done = true;
    }

    /**
     * 
     *  Gestionnaire d'evenement de debut de vocalisation
     *
     */
    
    protected  void ttsStarted ()
    {
        __done = false;

        // The thread starts only for a non-null, non-empty text, so sentence is never reported
        // with an empty range.
        new StartedThread(__current);
    }
    
    class EndedThread extends Thread
    {
        private TTSText       __tCurrent;
        
        public  EndedThread(TTSText current)
        {
            __tCurrent = current;
            start();
        }
        
        public  void run ()
        {
            setName("Acapela - ttsEnded Thread");
            __observer.ended(__tCurrent);
        }
    }
    
    class StartedThread extends Thread
    {
        private TTSText       __tCurrent;
        
        public  StartedThread(TTSText current)
        {
            __tCurrent = current; 
            if(__tCurrent != null && __tCurrent.getText() != null && __tCurrent.getText().length() != 0) {
                start();
            }
        }
        
        public  void run ()
        {
            setName("Acapela - ttsStarted Thread");
            if (__observer != null) {
                // The sentence range is 0 to length - 1: "Bonjour" gives 0 to 6.
                __observer.sentence(__tCurrent, 0, __tCurrent.getText().length()-1);
            }
        }
    }
    
    
    /**
     * 
     *  Gestionnaire d'evenement de mise en pause de vocalisation
     *
     */
    
    protected void ttsPaused ()
    {
    }
 
    /**
     * 
     *  Gestionnaire d'evenement de reprise de vocalisation
     *
     */
     
    protected void ttsResumed ()
    {
    }
    
    /**
     * 
     *  Gestionnaire d'evenement de mot en cour de vocalisation
     *
     */
     
    protected void ttsWordToSpeak (int i, int j)
    {
        __observer.word(__current, i, j);
    }

    /**
     * 
     * @param args Les arguments passes par la ligne de commande.
     * 
     */

    public static void main(String[] args)
    {
        try {
            final SynthesizerAcapela synthe = new SynthesizerAcapela(null, "acapela", "Claire", new SynthesizerObserver() {
                public void ended (TTSText text)
                {
                    __debug.println("Ended : "+text.getText());
                }
                public void word (TTSText text, int start, int end)
                {
                    __debug.println("Word : "+text.getText().substring(start, end));
                }
                public void sentence (TTSText text, int start, int end)
                {
                    __debug.println("Sentence : "+text.getText());
                }
            });
            synthe.setSpeed(10);
            synthe.setVolume(10);
            
            synthe.speak(new TTSText("Bonjour monsieur de la fuentessa. Comment ca va ?"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

}
