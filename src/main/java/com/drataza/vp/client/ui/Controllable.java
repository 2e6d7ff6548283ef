package com.drataza.vp.client.ui;

/**
 * Components that expose a control bar.
 */
public interface Controllable
{
	// return the control bar
	ControlBar getControlBar();
}
