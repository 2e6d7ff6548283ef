package com.drataza.vp.util;

import com.drataza.xml.Directory;

/**
 * Receives the results of downloading the user's subscriptions
 */
public interface DownloaderMySubsObserver
{
	/**
	 * Receives the "result" part of the server response, renamed "subscriptions".
	 */
	public void downloadMySubsCompleted(Directory subscriptions);
	/**
	 * e is null when the server answered with a non-OK status.
	 */
	public void downloadMySubsError(Exception e);
	public void downloadMySubsConnectionFailed();
}
