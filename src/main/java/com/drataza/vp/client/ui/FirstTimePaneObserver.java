/*
 * Extends the article-pane observer with one callback for the first-run pane.
 */
package com.drataza.vp.client.ui;

public interface FirstTimePaneObserver extends ArticlePaneObserver
{
	void quitReadingFirstTime();
}
