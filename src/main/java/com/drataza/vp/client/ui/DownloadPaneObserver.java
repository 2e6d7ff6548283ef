/*
 * Receives hide requests, with whether progress was made, and cancellations.
 */
package com.drataza.vp.client.ui;

public interface DownloadPaneObserver
{
	void hideDownloadPane(boolean hasProgress);
	
	void cancelDownload();
}
