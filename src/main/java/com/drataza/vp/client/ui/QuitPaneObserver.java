/*
 * Receiver of the QuitPane outcome: quit, or go back.
 */
package com.drataza.vp.client.ui;

public interface QuitPaneObserver {
  public void quit();
  public void showPrevious();
}
