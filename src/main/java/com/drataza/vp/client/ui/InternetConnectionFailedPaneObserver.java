/*
 * Callback the connection-failed pane uses to ask to be hidden after OK.
 */
package com.drataza.vp.client.ui;

public interface InternetConnectionFailedPaneObserver
{
	void hideInternetConnectionFailed();
}
