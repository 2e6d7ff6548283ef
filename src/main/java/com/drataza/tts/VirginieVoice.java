package com.drataza.tts;

/**
 * French (France) voice whose id is "Virginie" and whose name is "virginie".
 */
public class VirginieVoice extends NuanceVoice {

	public VirginieVoice() {
		super("Virginie","virginie");
        setLanguage("fr");
        setCountry("FR");
	}
}
