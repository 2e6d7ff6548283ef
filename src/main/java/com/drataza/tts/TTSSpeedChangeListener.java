package com.drataza.tts;

/**
 * 
 * listens to the changing of the speed value..
 * 
 *
 */
public interface TTSSpeedChangeListener {

	void speedChanged(int value);
	
}
