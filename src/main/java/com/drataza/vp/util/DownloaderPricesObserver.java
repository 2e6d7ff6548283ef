package com.drataza.vp.util;

import com.drataza.xml.Directory;

/**
 * Receives the results of downloading the prices catalog
 */
public interface DownloaderPricesObserver
{
	/**
	 * Receives the "result" part of the server response, renamed "catalog".
	 */
	public void downloadPricesCompleted(Directory catalog);
	/**
	 * e is null when the server answered with a non-OK status.
	 */
	public void downloadPricesError(Exception e);
	public void downloadPricesConnectionFailed();
}
