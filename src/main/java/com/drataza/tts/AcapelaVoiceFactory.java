/*
 * Maps a voice id to a new Acapela voice object, built fresh on every call.
 */
package com.drataza.tts;

public class AcapelaVoiceFactory {

	public static AcapelaVoice getInstance(String voiceId) {
		// The matching is case-sensitive, and a null id throws here.
		if (voiceId.equals("claire")) {
			return new ClaireVoice();
		} else if (voiceId.equals("heather")) {
			return new HeatherVoice();
		} else {
			// Any unrecognised id falls back to Claire instead of failing.
			return new ClaireVoice();
		}
	}
}
