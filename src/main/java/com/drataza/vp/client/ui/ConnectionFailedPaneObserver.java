/*
 * Receives the request to hide the connection-failed message.
 */
package com.drataza.vp.client.ui;

public interface ConnectionFailedPaneObserver
{
	void hideConnectionFailed();
}
