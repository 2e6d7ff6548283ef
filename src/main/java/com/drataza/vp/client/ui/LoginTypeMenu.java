/*
 * Shows a two-item menu choosing between demo and account login, spoken through TTS.def. Escape is
 * turned into a synthetic "backtomainmenu" action for the menu's observer.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class LoginTypeMenu extends DratazaMenu {

	private static final long serialVersionUID = -8743384821248899814L;

	public LoginTypeMenu() {
		// No observer exists yet; LoginTypeMenuPane installs one after construction.
		super(TextResources.getInstance(),TTS.def,(DratazaMenuObserver)null,"logintypemenu");
		DratazaMenuItem[] items = new DratazaMenuItem[]{
			new DratazaMenuItem("usedemo"),
			new DratazaMenuItem("useaccount")
		};
		init(items,true);
	}

	public boolean tabPressed() {return false;}
	public boolean escapePressed() {
		// Pressing Escape fires the same action path as choosing an item, using the id
		// "backtomainmenu".
		doAction(new DratazaMenuItem("backtomainmenu"));
		return true;
	}
}
