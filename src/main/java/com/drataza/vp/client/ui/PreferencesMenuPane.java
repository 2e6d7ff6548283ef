/*
 * Pane that shows a PreferencesMenu under the "preferencesmenu" label, built either from an
 * observer or from a ready-made menu.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;

public class PreferencesMenuPane extends DratazaMenuPane {

  private static final long serialVersionUID = 4997143677372836101L;

  public PreferencesMenuPane(DratazaMenuObserver observer) {
    super("preferencesmenu",TextResources.getInstance().get("preferencesmenu"), new PreferencesMenu(observer));
  }
  
  /**
   * Accepts a prebuilt menu, so that variants such as PreferencesMenuInst keep the same label.
   */
  public PreferencesMenuPane(PreferencesMenu menu) {
    super("preferencesmenu",TextResources.getInstance().get("preferencesmenu"), menu);
  }
}
