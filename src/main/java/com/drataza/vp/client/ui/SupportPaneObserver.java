/*
 * Actions SupportPane requests: hide itself, start support, or stop it.
 */
package com.drataza.vp.client.ui;

public interface SupportPaneObserver {
  public void hideSupportPane();
  public void launchSupport();
  public void killSupport();
}
