package com.drataza.tts;

/**
 * French (France) voice whose name is "Virginie" and whose id is "virginie".
 */
public class VirginieVoice extends NuanceVoice {

	public VirginieVoice() {
		super("Virginie","virginie");
        setLanguage("fr");
        setCountry("FR");
	}
}
