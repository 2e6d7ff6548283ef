package com.drataza.tts;

/**
 * Thrown when neither the requested voice nor any fallback could be created.
 */
public class DratazaTTSUnavailableException extends Exception {
	public DratazaTTSUnavailableException(String name) {
		super(name);
	}
}
