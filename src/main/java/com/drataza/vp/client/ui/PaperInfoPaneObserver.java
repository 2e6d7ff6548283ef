/*
 * Marker type for the paper info pane's observer; it adds nothing to ArticlePaneObserver.
 */
package com.drataza.vp.client.ui;

public interface PaperInfoPaneObserver extends ArticlePaneObserver {
}
