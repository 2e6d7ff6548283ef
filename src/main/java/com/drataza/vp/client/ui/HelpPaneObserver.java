/*
 * Extends the article-pane observer with listenToHelp, which the help pane calls on F12 or
 * Cmd-Enter.
 */
package com.drataza.vp.client.ui;

public interface HelpPaneObserver extends ArticlePaneObserver
{
	void listenToHelp();
}
