/*
 * A titled preferences pane, titled from the "ttspref" resource, whose content is a
 * TTSPreferencesPaneContent with the same observer.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaTitledPane;

public class TTSPreferencesPane extends DratazaTitledPane {
  private static final long serialVersionUID = -7207608891772212860L;
  
  public TTSPreferencesPane(PreferencesPaneObserver observer) {
    super("ttspref", TextResources.getInstance().get("ttspref"), null);
    setContent(new TTSPreferencesPaneContent(observer));
  }
}
