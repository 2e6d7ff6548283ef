/*
 * Adds no methods to ArticlePaneObserver; it is only the observer type AboutPane takes.
 */
package com.drataza.vp.client.ui;

public interface AboutPaneObserver extends ArticlePaneObserver {
	
}
