/*
 * Defines the Acapela voice with id claire, with language fr and country FR.
 */
package com.drataza.tts;

public class ClaireVoice extends AcapelaVoice {

	public ClaireVoice() {
		super("claire", "Claire");
		setLanguage("fr");
		setCountry("FR");
	}
}
