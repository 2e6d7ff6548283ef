package com.drataza.tts;

/**
 * MAC voice factory
 */
public class MACVoiceFactory 
{
	/**
	 * Returns a valid MACVoice for the given voice id
	 */
	public static MACVoice getInstance(String voiceId)
	{
		// MAC voices are looked up natively by the bare voice id, with no prefix.
		return SynthesizerMAC.getVoice(voiceId);	
	}
}
