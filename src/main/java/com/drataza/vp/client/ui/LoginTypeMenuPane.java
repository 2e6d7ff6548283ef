/*
 * Wraps LoginTypeMenu in a pane and turns its actions into a login type number that callers poll.
 * done becomes true on any chosen item or on Escape. init must be called before each display to
 * clear the previous choice.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;
import com.drataza.util.ui.KeyPressedItem;

public class LoginTypeMenuPane extends DratazaMenuPane {

	private static final long serialVersionUID = 950916176595854069L;

	private boolean __done;
	/**
	 * 0 for "back to main menu" or no choice yet; otherwise the item's index plus one, so index 0
	 * gives 1.
	 */
	private int     __type;

	public LoginTypeMenuPane() {
		super("logintypemenu",
				TextResources.getInstance().get("logintypemenu"),
				new LoginTypeMenu());
		getMenu().setObserver(new DratazaMenuObserver() {

			public void doAction(DratazaMenuItem item) {
				// KeyPressedItem actions are ignored and leave done false.
				if(item instanceof KeyPressedItem)
					return;
				if("backtomainmenu".equals(item.getId()))
					__type=0;
				else
					__type=item.getIndex()+1;
				__done=true;
			}
		});
	}

	/**
	 * Clears the previous result and selects the first item.
	 */
	public void init() {
		__done=false;
		__type=0;
		getMenu().setSelectedIndex(0);
	}

	public int getLoginType() {
		return this.__type;
	}

	public boolean done() {
		return __done;
	}
}
