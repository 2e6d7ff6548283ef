/*
 * Shows a two-line message saying the login failed. Pressing OK sets the done flag and asks the
 * observer to hide the pane. init clears the flag so the pane can be shown again.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

/**
 * This is the wrong login pane.
 *
 */

public class WrongLoginPane extends DratazaMessagePane {

	private static final long serialVersionUID = 5564556439552848300L;

	private WrongLoginPaneObserver __observer;

	private boolean __done = false;

	/**
	 * Constructor.
	 */
	public WrongLoginPane(WrongLoginPaneObserver observer) {
		super("wrongloginpane", new String[] {TextResources.getInstance().get("wrongloginl1"), TextResources.getInstance().get("wrongloginl2")});

		__observer = observer;
	}

	public void init() {
		__done = false;
	}

	public boolean done() {
		return __done;
	}

	/**
	 * Joins both message lines, then the OK button label, ending each with a period.
	 */
	public String getDescription() {
		return TextResources.getInstance().get("wrongloginl1") + " " + TextResources.getInstance().get("wrongloginl2") + ". " +
			TextResources.getInstance().get("okbutton") + ".";
	}

	public void ampOkPressed() {
		__done = true;
	    __observer.hideWrongLogin();
	}
}
