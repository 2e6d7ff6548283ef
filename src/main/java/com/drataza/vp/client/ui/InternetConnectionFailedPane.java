/*
 * A one-line message pane reporting a failed internet connection. init clears done, and
 * ampOkPressed sets it and asks the observer to hide the pane.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

public class InternetConnectionFailedPane extends DratazaMessagePane
{
	private static final long serialVersionUID = -2199678565573507348L;
	private InternetConnectionFailedPaneObserver __observer;
	private boolean __done;

	public InternetConnectionFailedPane(InternetConnectionFailedPaneObserver observer)
	{
		super("internetconnectionfailed",
		      new String[] { TextResources.getInstance().get("internetconnectionfailed") });
		__observer = observer;
	}

	public void init()
	{
		// Resets done, so an OK press from an earlier showing does not carry over.
		__done = false;
	}


	public boolean done()
	{
		return __done;
	}

	public String getDescription()
	{
		return TextResources.getInstance().get(
			"internetconnectionfailed") + ". " +
				TextResources.getInstance().get("okbutton") + ".";
	}

	public void ampOkPressed()
	{
		__done = true;
		__observer.hideInternetConnectionFailed();
	}
}
