/*
 * Preferences pane that wraps a PreferencesMenuInst and keeps the parent's label.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuObserver;

public class PreferencesMenuInstPane extends PreferencesMenuPane {

  private static final long serialVersionUID = -5296674541275389711L;

  public PreferencesMenuInstPane(DratazaMenuObserver observer) {
      super(new PreferencesMenuInst(observer));
  }
}
