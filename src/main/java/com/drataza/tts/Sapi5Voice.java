/*
 * Concrete voice for the sapi5 synthesizer, labelled Sapi 5, where callers supply the id and name.
 */
package com.drataza.tts;

public class Sapi5Voice extends Voice {
	protected static String SYNTHE_ID = "sapi5";
	

	public Sapi5Voice(String voiceId, String voiceName) {
		super(voiceId, voiceName, SYNTHE_ID, "Sapi 5");
	}
}
