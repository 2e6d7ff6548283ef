/*
 * Callbacks through which the preference panes ask their owner to refresh, hide each preference
 * pane, confirm an accessibility change or restart.
 */
package com.drataza.vp.client.ui;

public interface PreferencesPaneObserver {
  
  public void updatePreferencesPane();
  public void hideTTSPreferencesPane();
  public void hideTextPreferencesPane();
  public void hideInternetPreferencesPane();
  public void hideVPPreferencesPane();
  public void showConfirmAccessibilityChangePane(ConfirmAccessibilityChangePaneObserver observer);
  public void simpleRestart();
  public void showVPPreferencesPane();
  
  
}
