/*
 * Asks whether to delete a publication through a two-item menu and forwards the answer to its
 * observer. The pane passes itself as the menu's observer, and doAction maps the yes item id to
 * confirmPublicationDelete and the no item id to cancelPublicationDelete; any other id is ignored.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;

public class ConfirmPublicationDeletePane extends DratazaMenuPane implements DratazaMenuObserver
{
	private static final long						serialVersionUID	= -9018692150961634935L;

	// the observer
	private ConfirmPublicationDeletePaneObserver	__observer;

	public ConfirmPublicationDeletePane(ConfirmPublicationDeletePaneObserver observer)
	{
		super("confirmdeletepub", TextResources.getInstance().get("deletepub"), null);
		setMenu(new ConfirmPublicationDeletePaneMenu(this));
		__observer = observer;
	}

	public void doAction(DratazaMenuItem item)
	{
		if ("yesdelete".equals(item.getId()))
		{
			__observer.confirmPublicationDelete();
		}
		else if ("nodontdelete".equals(item.getId()))
		{
			__observer.cancelPublicationDelete();
		}
	}
}
