/*
 * Puts a QuitMenu in a menu pane and serves as that menu's observer. The chosen item's id becomes
 * a QuitPaneObserver call: "yesquit" quits and "noquit" returns to the previous view.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;

public class QuitPane extends DratazaMenuPane implements DratazaMenuObserver {
	private static final long serialVersionUID = 6344395627107955124L;
	private QuitPaneObserver __observer;

	public QuitPane(QuitPaneObserver observer) {
	  super("quitpane", TextResources.getInstance().get("quitvp"), null);
	  // The pane passes itself as the menu's observer, so selections come back through doAction.
	  setMenu(new QuitMenu(this));
	  __observer = observer;
	}
	
	public void doAction(DratazaMenuItem item) {
	  // Ids other than the two known ones are ignored.
	  if("yesquit".equals(item.getId())) {
	    __observer.quit();
	  }
	  else if("noquit".equals(item.getId())) {
	    __observer.showPrevious();
	  }
	}
}
