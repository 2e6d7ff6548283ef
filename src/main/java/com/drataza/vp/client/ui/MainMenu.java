/*
 * Builds the main menu, picking its item ids from two static UserPreferences flags and passing
 * them to the shared menu base class along with the text resources, the TTS.def speech engine and
 * the id "mainmenu". The public constructor gets its list from getMenuItems and hands it to the
 * protected constructor, which subclasses call with their own lists.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class MainMenu extends DratazaMenu {

  private static final long serialVersionUID = 1637470034158615998L;

  public MainMenu(DratazaMenuObserver observer) {
    // getMenuItems is static, so this call always binds to MainMenu's version, even when a
    // subclass is being built.
    this(observer, getMenuItems());
  }

  /**
   * Entry point for subclasses that need a different item list; the list is passed straight to
   * init.
   */
  protected MainMenu(DratazaMenuObserver observer, DratazaMenuItem[] items) {
    super(TextResources.getInstance(), TTS.def, observer, "mainmenu");
    init(items, true);
  }

  /**
   * Returns true and starts no action, so Escape never leaves this top-level menu.
   */
  public boolean escapePressed() {
    return true;
  }

  public boolean tabPressed() {
    return false;
  }
  
  /**
   * The first five ids stay in a fixed order, and "about" always comes before "quit". For example,
   * with NO_EXIT false and NO_ABOUT true, the last branch before the default applies and the menu
   * has six items ending in "quit".
   */
  protected static DratazaMenuItem[] getMenuItems() {
      // With both flags set, neither "about" nor "quit" is listed.
      if ( UserPreferences.NO_EXIT && UserPreferences.NO_ABOUT ) 
          return new DratazaMenuItem[] { 
                          new DratazaMenuItem("help"),      
                          new DratazaMenuItem("download"),  
                          new DratazaMenuItem("listen"),    
                          new DratazaMenuItem("prefs"),
                          new DratazaMenuItem("myvp")
                    };
      
      // Reached only when NO_ABOUT is false, so this branch keeps "about" and drops "quit".
      if ( UserPreferences.NO_EXIT ) 
          return new DratazaMenuItem[] { 
                          new DratazaMenuItem("help"),      
                          new DratazaMenuItem("download"),  
                          new DratazaMenuItem("listen"),    
                          new DratazaMenuItem("prefs"),   
                          new DratazaMenuItem("myvp"),
                          new DratazaMenuItem("about")      
                    };
      
      if ( UserPreferences.NO_ABOUT ) 
          return new DratazaMenuItem[] { 
                          new DratazaMenuItem("help"),      
                          new DratazaMenuItem("download"),  
                          new DratazaMenuItem("listen"),    
                          new DratazaMenuItem("prefs"),   
                          new DratazaMenuItem("myvp"),
                          new DratazaMenuItem("quit")
                    };
      
      // With neither flag set, all seven items are shown.
      return new DratazaMenuItem[] { 
              new DratazaMenuItem("help"),      
              new DratazaMenuItem("download"),  
              new DratazaMenuItem("listen"),    
              new DratazaMenuItem("prefs"),
              new DratazaMenuItem("myvp"),
              new DratazaMenuItem("about"),     
              new DratazaMenuItem("quit")      
        };
  }

}
