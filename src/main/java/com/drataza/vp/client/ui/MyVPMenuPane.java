/*
 * Pane that shows a MyVPMenu under the "myvpmenu" label, built either from an observer or from a
 * ready-made menu.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;

public class MyVPMenuPane extends DratazaMenuPane {

  private static final long serialVersionUID = 4650405246538110481L;

  public MyVPMenuPane(DratazaMenuObserver observer) {
    super("myvpmenu",TextResources.getInstance().get("myvpmenu"), new MyVPMenu(observer));
  }
  
  /**
   * Accepts an already built menu, such as a subclass with its own items.
   */
  public MyVPMenuPane(MyVPMenu menu) {
    super("myvpmenu",TextResources.getInstance().get("myvpmenu"), menu);
  }
}
