/*
 * Receives the request to cancel the prices download.
 */
package com.drataza.vp.client.ui;

public interface DownloadPricesPaneObserver
{
	void cancelDownloadPrices();
}
