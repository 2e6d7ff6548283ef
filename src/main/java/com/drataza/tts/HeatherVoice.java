/*
 * Defines the Acapela voice with id heather, with language en and country US.
 */
package com.drataza.tts;

public class HeatherVoice extends AcapelaVoice {

	public HeatherVoice() {
		super("heather", "Heather");
		setLanguage("en");
		setCountry("US");
	}
}
