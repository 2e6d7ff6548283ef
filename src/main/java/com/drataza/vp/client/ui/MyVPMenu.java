/*
 * Menu with three entries: catalog, subscriptions and bookmarks. It uses the id "myvpmenu", and
 * the protected constructor accepts other item lists. Escape is sent to the observer as a
 * synthetic "backtomainmenu" selection, and Tab returns false.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class MyVPMenu extends DratazaMenu {

  private static final long serialVersionUID = 3645459402183132903L;

  public MyVPMenu(DratazaMenuObserver observer) {
      this(observer, 
              new DratazaMenuItem[] { 
                        new DratazaMenuItem("catalog"),     
                        new DratazaMenuItem("mysubs"),      
                        new DratazaMenuItem("mybookmarks") 
                        }); 
}

  protected MyVPMenu(DratazaMenuObserver observer, DratazaMenuItem[] items) {
    super(TextResources.getInstance(), TTS.def, observer, "myvpmenu");
    init(items, true);
}

  
  public boolean tabPressed() {
    return false;
  }

  public boolean escapePressed() {
    // Leaving this submenu reaches the observer the same way an ordinary selection does, under the
    // id "backtomainmenu".
    doAction(new DratazaMenuItem("backtomainmenu"));
    return true;
  }

}
