/*
 * Callback the Yes/No connection pane uses to ask to be hidden after either answer.
 */
package com.drataza.vp.client.ui;

public interface InternetNotConnectedPaneObserver
{
	void hideInternetNotConnected();
}
