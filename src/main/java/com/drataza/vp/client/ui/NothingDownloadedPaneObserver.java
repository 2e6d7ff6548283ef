/*
 * Callback that removes the nothing-downloaded message.
 */
package com.drataza.vp.client.ui;

public interface NothingDownloadedPaneObserver {
  public void hideNothingDownloaded();
}
