package com.drataza.tts;

/**
 * Sapi5 voice factory
 */
public class Sapi5VoiceFactory 
{
	/**
	 * Returns a valid Sapi5Voice for the given voice id
	 */
	public static Sapi5Voice getInstance(String voiceId)
	{
		// Sapi5 voices are looked up by the bare voice id, with no prefix.
		return SynthesizerSapi5.getVoice(voiceId);	
	}
}
