/*
 * A two-item yes/no menu confirming that the program should quit. It speaks through the default
 * TTS instance, and its Escape key acts like choosing the second item.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class QuitMenu extends DratazaMenu {
	private static final long serialVersionUID = -4083706226160282748L;

	protected QuitMenu(DratazaMenuObserver observer) {
	  super(
	      TextResources.getInstance(),
	      TTS.def,
	      observer,
	      "quitpane",
	      TextResources.getInstance().get("quitvp"));
	  
	  init(new DratazaMenuItem[] {
	    new DratazaMenuItem("yesquit"),
	    new DratazaMenuItem("noquit"),
	  }, true);
	  // Index 0 is "yesquit", so that item is selected when the menu opens.
	  setSelectedIndex(0);
	}
	
	@Override
	public boolean escapePressed() {
	  // Index 1 is "noquit", so Escape behaves as if the user declined to quit.
	  doAction(1);
	  return true;
	}
}
