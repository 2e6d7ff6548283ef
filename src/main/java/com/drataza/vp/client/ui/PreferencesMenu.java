/*
 * Builds the preferences menu, with the id "preferencesmenu", from a list chosen by two static
 * UserPreferences flags. Escape is sent to the observer as a synthetic "backtomainmenu" selection,
 * and Tab returns false. The protected constructor lets subclasses supply their own lists.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class PreferencesMenu extends DratazaMenu {

  private static final long serialVersionUID = -8919401457207578374L;

  public PreferencesMenu(DratazaMenuObserver observer) {

      // getMenuItems is static, so this always uses PreferencesMenu's list; subclasses call the
      // protected constructor directly.
      this(observer, getMenuItems()); 
  }
  
  protected static DratazaMenuItem[] getMenuItems() {
      // When both ACCESSIBLE and ACCESSIBLE_VOICE_OFF are set, the speech preferences entry
      // "ttspref" is left out and three items remain; otherwise there are four.
      if ( UserPreferences.ACCESSIBLE_VOICE_OFF && UserPreferences.ACCESSIBLE ) 
          return new DratazaMenuItem[] { 
                        new DratazaMenuItem("textpref"),    
                        new DratazaMenuItem("vppref"),    
                        new DratazaMenuItem("internetpref") 
                    }; 
        
        return new DratazaMenuItem[] { 
                        new DratazaMenuItem("ttspref"),   
                        new DratazaMenuItem("textpref"),    
                        new DratazaMenuItem("vppref"),    
                        new DratazaMenuItem("internetpref") 
                    }; 
  }

  protected PreferencesMenu(DratazaMenuObserver observer, DratazaMenuItem[] items) {

    super(TextResources.getInstance(), TTS.def, observer, "preferencesmenu");
    init(items, true);
  }

  public boolean tabPressed() {
    return false;
  }

  /**
   * Leaving the menu reaches the observer as a selection with the id "backtomainmenu".
   */
  public boolean escapePressed() {
    doAction(new DratazaMenuItem("backtomainmenu"));
    return true;
  }

}
