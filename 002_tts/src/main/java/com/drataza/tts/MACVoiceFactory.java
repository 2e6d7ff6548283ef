package com.drataza.tts;

public class MACVoiceFactory {

    /**
     * Delegates the lookup for this id to SynthesizerMAC.getVoice.
     */
    public static MACVoice getInstance(String voiceId) {
        return SynthesizerMAC.getVoice(voiceId);
    }
}
