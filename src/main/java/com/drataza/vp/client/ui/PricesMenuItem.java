/*
 * Menu item that keeps a Directory next to its id and label, so that the data behind a selection
 * stays reachable.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.xml.Directory;

public class PricesMenuItem extends DratazaMenuItem {

  /**
   * Stored as given and returned unchanged by getDir.
   */
  private Directory __dir;

  public PricesMenuItem(String id,String label,Directory dir) {
    super(id,label);
    __dir = dir;
  }

  public Directory getDir() {
    return this.__dir;
  }
}
