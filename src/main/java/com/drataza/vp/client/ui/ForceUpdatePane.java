/*
 * Shows the three forceupdatepanel lines through the base message pane. ampOkPressed sets the done
 * flag, and nothing here clears it, so done stays true after the first press.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

public class ForceUpdatePane extends DratazaMessagePane
{
	private static final long serialVersionUID = -8127267381123593713L;
	private boolean __done = false;

	public ForceUpdatePane()
	{
		super("forceupdate",
		      new String[] { TextResources.getInstance().get("forceupdatepanel1"),
		                     TextResources.getInstance().get("forceupdatepanel2"),
		                     TextResources.getInstance().get("forceupdatepanel3") } );
	}

	public boolean done()
	{
		return __done;
	}

	/**
	 * Ends with the okbutton text, so the description also names the button.
	 */
	public String getDescription()
	{
		return TextResources.getInstance().get("forceupdatepanel1") +
			" " +
			TextResources.getInstance().get("forceupdatepanel2") +
			" " +
			TextResources.getInstance().get("forceupdatepanel3") +
			". " +
			TextResources.getInstance().get("okbutton") +
			".";
	}

	public void ampOkPressed()
	{
		__done = true;
	}
}
