/*
 * Defines the Nuance voice with id sophie, with language fr and country FR.
 */
package com.drataza.tts;

public class SophieVoice extends NuanceVoice {

	public SophieVoice() {
		super("sophie", "Sophie");
		setLanguage("fr");
		setCountry("FR");
	}

}
