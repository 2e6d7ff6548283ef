/*
 * Callbacks from Downloader.downloadSubscriptions: progress as a percent from 0 to 100, then
 * completion with an issue count, an error, or a connection failure.
 */
package com.drataza.vp.util;

import java.util.List;

/**
 * Receives progress and results of downloading subscribed publications
 */
public interface DownloaderSubscriptionsObserver
{
	public void downloadSubscriptionsUpdate(PublicationDef def, double percent);
	public void downloadSubscriptionsCompleted(int nb, List<Subscription> subscriptions);
	public void downloadSubscriptionsError(Exception e);
	public void downloadSubscriptionsConnectionFailed();
}
