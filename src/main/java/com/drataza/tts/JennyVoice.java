/*
 * Defines the Voxygen voice with id Jenny, with language fr and country FR.
 */
package com.drataza.tts;

public class JennyVoice extends VoxygenVoice {
	public final static String VOICE_ID = "Jenny";

	public JennyVoice() {
		super(VOICE_ID, "Jenny");
		setLanguage("fr");
		setCountry("FR");
	}

}
