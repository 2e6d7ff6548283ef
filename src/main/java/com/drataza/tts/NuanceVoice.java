/*
 * Abstract base that gives each subclass voice the nuance synthesizer id and the Nuance label.
 */
package com.drataza.tts;

public abstract class NuanceVoice extends Voice {
    protected static String SYNTHE_ID = "nuance";
    

    public NuanceVoice(String voiceId, String voiceName) {
        super(voiceId, voiceName, SYNTHE_ID, "Nuance");
    }
}
