/*
 * Shows a connection-failure message of four text lines and, when its ampOkPressed handler runs,
 * asks the observer to hide it. getDescription builds the spoken text from the same four resource
 * strings joined by spaces, followed by the ok button text and a period, so what is spoken matches
 * what is displayed.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

public class ConnectionFailedPane extends DratazaMessagePane
{
	private static final long						serialVersionUID	= 5026362346749415729L;

	private ConnectionFailedPaneObserver	__observer;

	public ConnectionFailedPane(ConnectionFailedPaneObserver observer)
	{
		super("connectionfailedpane",
	
		new String[] { 
				TextResources.getInstance().get("connectionfailed"),
				TextResources.getInstance().get("connectionfailedl1"),
				TextResources.getInstance().get("connectionfailedl2"),
				TextResources.getInstance().get("connectionfailedl3")
				});
		__observer = observer;
	}

	public String getDescription()
	{
		return  TextResources.getInstance().get("connectionfailed") + " " + 
			TextResources.getInstance().get("connectionfailedl1") + " " + 
			TextResources.getInstance().get("connectionfailedl2") + " " + 
			TextResources.getInstance().get("connectionfailedl3") + " " + 
			TextResources.getInstance().get("okbutton") + ".";

	}

	public void ampOkPressed()
	{
		__observer.hideConnectionFailed();
	}

}
