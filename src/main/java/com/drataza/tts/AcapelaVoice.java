/*
 * Abstract base that gives each subclass voice the fixed Acapela synthesizer id and label.
 */
package com.drataza.tts;

public abstract class AcapelaVoice extends Voice {
	protected static String SYNTHE_ID = "acapela";
	protected static String SYNTHE_LABEL = "Acapela";

	public AcapelaVoice(String voiceId, String voiceName) {
		super(voiceId, voiceName, SYNTHE_ID, SYNTHE_LABEL);
	}
}
