/*
 * Lets the subscriptions pane ask its owner to return to the previous screen.
 */
package com.drataza.vp.client.ui;

public interface MySubsPaneObserver {
      public void showPrevious();
}
