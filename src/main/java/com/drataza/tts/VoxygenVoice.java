/*
 * Base class that tags every subclass voice with the shared synthesizer id and label from the
 * static fields.
 */
package com.drataza.tts;

public abstract class VoxygenVoice extends Voice {

	protected static String SYNTHE_ID = "voxygen";	
	protected static String SYNTHE_LABEL = "Voxygen";
	
	public VoxygenVoice(String voiceId, String voiceLabel) {
		super(voiceId, voiceLabel, SYNTHE_ID, SYNTHE_LABEL);
	}	
}
