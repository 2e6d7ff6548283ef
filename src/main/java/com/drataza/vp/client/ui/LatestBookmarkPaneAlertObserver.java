/*
 * Callback used by LatestBookmarkAlertPane, with one method for each of its two buttons.
 */
package com.drataza.vp.client.ui;

import com.drataza.vp.client.Publication;

public interface LatestBookmarkPaneAlertObserver {

	public void showLatestBookmark(Publication publication);
	public void showPrevious();
}
