/*
 * Receives the confirm or cancel answer from ConfirmPublicationDeletePane.
 */
package com.drataza.vp.client.ui;

public interface ConfirmPublicationDeletePaneObserver
{
	void confirmPublicationDelete();

	void cancelPublicationDelete();
}
