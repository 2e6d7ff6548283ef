/*
 * A one-line message pane inviting the user to press F12 for support. Keys map to observer calls:
 * Q stops support, while Space, Enter or F12 start it. OK hides the pane.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class SupportPane extends DratazaMessagePane {
  private static final long serialVersionUID = 280978526408686332L;
  private SupportPaneObserver __observer;
  
  public SupportPane(SupportPaneObserver observer) {
    super(
      "supportpane",
      new String[] {
        TextResources.getInstance().get("pressf12frosupport")
      }, false, false);
    __observer = observer;
    addKeyListener(new KeyAdapter() {
      // Acts on key release and marks handled keys as consumed; other keys pass through untouched.
      public void keyReleased(KeyEvent ke) {
        switch(ke.getKeyCode()) {
          case KeyEvent.VK_Q:
            __observer.killSupport();
            ke.consume();
            break;
          case KeyEvent.VK_SPACE:
          case KeyEvent.VK_ENTER:
          case KeyEvent.VK_F12:
            __observer.launchSupport();
            ke.consume();
            break;
        }
      }
    });
    // Assistive technology gets the same sentence as getDescription.
    getAccessibleContext().setAccessibleName(getDescription());
  }
  
  @Override
  public String getDescription() {
    return TextResources.getInstance().get("pressf12frosupport") + ". ";
  }
  
  public void ampOkPressed() {
    __observer.hideSupportPane();
  }
}
