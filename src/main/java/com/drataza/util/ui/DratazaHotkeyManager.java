package com.drataza.util.ui;

/**
 * Callbacks for escape and tab presses from a DratazaComponent, plus methods named for saying
 * text, changing speed, muting and announcing focus.
 */
public interface DratazaHotkeyManager {
	boolean escapePressed(DratazaComponent dratazaComponent);
	boolean tabPressed(DratazaComponent dratazaComponent);
	boolean sayLastAgain();
	boolean sayAndForget(String text);
	boolean reduceSpeed();
	boolean increaseSpeed();
	boolean mute();
	void sayFocus(String description, boolean force);
}
