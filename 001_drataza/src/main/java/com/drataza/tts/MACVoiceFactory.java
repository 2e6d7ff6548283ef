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
		// MAC voices are looked up by the synthesizer id prefix joined with "-" to the voice id.
		return SynthesizerMAC.getVoice(MACVoice.SYNTHE_ID + "-" + voiceId);	
	}
}
