/*
 * Receives the yes or no answer from ConfirmAccessibilityChangePane.
 */
package com.drataza.vp.client.ui;

public interface ConfirmAccessibilityChangePaneObserver
{
	void confirmAccessibilityChange();

	void cancelAccessibilityChange();
}
