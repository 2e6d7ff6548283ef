/*
 * Reduced preferences menu that offers only the speech and text entries and inherits the rest of
 * PreferencesMenu.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class PreferencesMenuInst extends PreferencesMenu {

  private static final long serialVersionUID = -328917244078992013L;

  public PreferencesMenuInst(DratazaMenuObserver observer) {
    // Calls the protected constructor so that this class's getMenuItems is used, not the parent's.
    super(observer, getMenuItems());
  }
  
  protected static DratazaMenuItem[] getMenuItems() {
    // The same accessibility rule as the parent: with both flags set, only "textpref" remains.
    if ( UserPreferences.ACCESSIBLE_VOICE_OFF && UserPreferences.ACCESSIBLE ) 
        return new DratazaMenuItem[] { 
                      new DratazaMenuItem("textpref")   
                  }; 
    
    return new DratazaMenuItem[] { 
                      new DratazaMenuItem("ttspref"),   
                      new DratazaMenuItem("textpref")   
                  }; 
}
}
