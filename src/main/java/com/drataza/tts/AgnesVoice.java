/*
 * Defines the Agnes Voxygen voice, with language fr and country FR.
 */
package com.drataza.tts;

public class AgnesVoice extends VoxygenVoice {
	public final static String VOICE_ID = "Agnes";

	public AgnesVoice() {
		super(VOICE_ID, "Agnès");
		setLanguage("fr");
		setCountry("FR");
	}
}
