/*
 * Receives the request to cancel the subscriptions download.
 */
package com.drataza.vp.client.ui;

public interface DownloadMySubsPaneObserver
{
	void cancelDownloadMySubs();
}
