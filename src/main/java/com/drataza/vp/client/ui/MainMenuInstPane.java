/*
 * Main menu pane that wraps a MainMenuInst in place of the full MainMenu, keeping MainMenuPane's
 * key handling.
 */
package com.drataza.vp.client.ui;

public class MainMenuInstPane extends MainMenuPane {

  private static final long serialVersionUID = 5875121168499809248L;

  public MainMenuInstPane(DratazaMainMenuObserver observer) {
    super(new MainMenuInst(observer),observer);
  }

}
