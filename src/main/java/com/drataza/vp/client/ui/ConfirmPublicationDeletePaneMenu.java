/*
 * Two-item menu for the delete prompt, speaking through TTS.def, with yes at index 0 and no at
 * index 1. The selection starts on no, and Escape runs the action at index 1, the no item, then
 * returns true.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;

public class ConfirmPublicationDeletePaneMenu extends DratazaMenu
{
	private static final long	serialVersionUID	= 6625763195171505033L;

	protected ConfirmPublicationDeletePaneMenu(DratazaMenuObserver observer)
	{
		super(TextResources.getInstance(), TTS.def, observer, "confirmdeletepubpane", TextResources.getInstance().get("deletepub"));
		DratazaMenuItem items[] = new DratazaMenuItem[] { new DratazaMenuItem("yesdelete"), new DratazaMenuItem("nodontdelete") };
		init(items, true);
		setSelectedIndex(1); // always default to the NO item
	}

	public boolean escapePressed()
	{
		doAction(1);
		return true;
	}
}
