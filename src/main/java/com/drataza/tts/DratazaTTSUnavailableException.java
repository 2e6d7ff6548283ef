package com.drataza.tts;

/**
 * Thrown when DRATAZA TTS is unavailable
 */
public class DratazaTTSUnavailableException extends Exception
{

	/**
	 * Fixed so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 9095329044344816910L;

	/**
	 * Constructs the DratazaTTSUnavailableException
	 * @param msg Message
	 */
	public DratazaTTSUnavailableException(String msg)
	{
		// The message names the requested name, synthesizer and voice.
		super(msg);
	}
}
