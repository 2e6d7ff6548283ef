package com.drataza.tts;

import com.drataza.util.ui.DratazaResource;

/**
 * Maps a TTS engine name to a synthesizer implementation.
 */
public class SynthesizerFactory
{
	/**
	 * Returns null for an unknown engine name or when the chosen engine reports itself
	 * unavailable; callers must check for null.
	 */
	public Synthesizer
	create (String name, String tts, String voice, DratazaResource r, SynthesizerObserver o)
	{
	  Synthesizer s = null;
		try
		{
			if ("nuance".equals(tts)) s = new SynthesizerNuance(r,name,voice,o);
			else if ("acapela".equals(tts)) s = new SynthesizerAcapela(r,name,voice,o);
			else if ("voxygen".equals(tts)) s = new SynthesizerVoxygen(r,name,voice,o);
			else if ("sapi5".equals(tts)) s = new SynthesizerSapi5(r,name,voice,o);
			else if ("mac".equals(tts)) s = new SynthesizerMAC(r,name,voice,o);
			else if ("text".equals(tts)) s = new SynthesizerDefault(r,name,o);
			else if ("none".equals(tts)) s = new SynthesizerNone(r,name,o);
			else throw new DratazaTTSUnavailableException(name + " - " + tts + " - " +  voice);
		}
		catch (DratazaTTSUnavailableException e)
		{
			// unavailable synthesizer: null is returned
		}
		return s;
	}
}
