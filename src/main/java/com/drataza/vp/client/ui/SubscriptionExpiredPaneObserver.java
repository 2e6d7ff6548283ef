/*
 * Callback SubscriptionExpiredPane uses once OK is pressed, to remove itself.
 */
package com.drataza.vp.client.ui;

public interface SubscriptionExpiredPaneObserver {
  public void hideSubscriptionExpired();
}
