/*
 * Turns a voice label into a new voice object on each call.
 */
package com.drataza.tts;

public class VoxygenVoiceFactory {

	public static VoxygenVoice getInstance(String voiceLabel)
	{
		if (voiceLabel.equals("Agnes")) return new AgnesVoice();
		if (voiceLabel.equals("Jenny")) return new JennyVoice();
		// Unmatched labels fall back to AgnesVoice, never null.
		return new AgnesVoice();
	}
}
