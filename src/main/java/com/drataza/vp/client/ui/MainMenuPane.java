/*
 * Places a main menu inside a labelled pane and opens the observer's support pane from keyboard
 * shortcuts. One constructor builds a default MainMenu, and the other accepts any DratazaMenu so
 * that variants share the same shortcut listener.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuPane;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class MainMenuPane extends DratazaMenuPane {

  private static final long serialVersionUID = -3687598839603232754L;
  /**
   * Read by the anonymous key listener, which has access only to this field and not to the
   * constructor parameter.
   */
  private DratazaMainMenuObserver __observer;

  public MainMenuPane(DratazaMainMenuObserver observer) {
    this (new MainMenu(observer),observer);
  }
  
  public MainMenuPane(DratazaMenu menu,DratazaMainMenuObserver observer) {
    super("mainlabel",TextResources.getInstance().get("mainmenu"), menu);
    __observer = observer;
    // The listener is attached to the menu component rather than to the pane, so it sees keys
    // while the menu has focus.
    getMenu().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        switch (ke.getKeyCode()) {
          case KeyEvent.VK_ENTER:
            // Meta+Enter opens the support pane. Every Enter press is consumed here, with or
            // without Meta.
            if ( ke.isMetaDown() ) __observer.showSupportPane();
            ke.consume();
            break;
          default:
            break;
        }
      }

      // The Enter check is repeated on release, so one Meta+Enter stroke calls showSupportPane
      // from both keyPressed and keyReleased.
      public void keyReleased(KeyEvent ke) {
        switch (ke.getKeyCode()) {
          case KeyEvent.VK_ENTER:
            if ( ke.isMetaDown() ) __observer.showSupportPane();
             ke.consume();
            break;
          // F12 needs no modifier and acts only on release.
          case KeyEvent.VK_F12:
            __observer.showSupportPane();
             ke.consume();
            break;
          default:
            break;
        }
      }
    });
  }

}
