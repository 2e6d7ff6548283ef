/*
 * Reduced main menu without the "download" and "myvp" entries, made from help, listen and prefs
 * plus "about" and "quit" as the same two flags allow. It reuses MainMenu's protected constructor,
 * so all behaviour except the item list is inherited.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class MainMenuInst extends MainMenu {

  private static final long serialVersionUID = 7740331029509722740L;

  public MainMenuInst(DratazaMenuObserver observer) {
    // Passes its own list explicitly, because MainMenu(observer) would use MainMenu.getMenuItems;
    // a static method is hidden here, not overridden.
    super (observer, getMenuItems());
  }
   
  /**
   * Follows the same flag rules as MainMenu.getMenuItems: NO_EXIT removes "quit" and NO_ABOUT
   * removes "about".
   */
  protected static DratazaMenuItem[] getMenuItems() {
      if ( UserPreferences.NO_EXIT && UserPreferences.NO_ABOUT ) 
      return new DratazaMenuItem[] { 
          new DratazaMenuItem("help"), 
          new DratazaMenuItem("listen"), 
          new DratazaMenuItem("prefs") 
    };
  
      if ( UserPreferences.NO_EXIT ) 
          return new DratazaMenuItem[] { 
              new DratazaMenuItem("help"), 
              new DratazaMenuItem("listen"), 
              new DratazaMenuItem("prefs"),
              new DratazaMenuItem("about") 
        };
      
      if ( UserPreferences.NO_ABOUT ) 
          return new DratazaMenuItem[] { 
              new DratazaMenuItem("help"), 
              new DratazaMenuItem("listen"), 
              new DratazaMenuItem("prefs"),
              new DratazaMenuItem("quit") 
        };
      
      return  new DratazaMenuItem[] { 
        new DratazaMenuItem("help"), 
        new DratazaMenuItem("listen"), 
        new DratazaMenuItem("prefs"),
        new DratazaMenuItem("about"), 
        new DratazaMenuItem("quit") 
      };
  }

}
