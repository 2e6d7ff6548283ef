/*
 * Concrete voice for the mac synthesizer, where callers supply the id and name.
 */
package com.drataza.tts;

public class MACVoice extends Voice {
    protected static String SYNTHE_ID = "mac";

    public MACVoice(String voiceId, String voiceName) {
        super(voiceId, voiceName, SYNTHE_ID, "MAC");
    }
}
