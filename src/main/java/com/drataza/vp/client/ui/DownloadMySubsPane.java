/*
 * Message pane shown while the user's subscriptions download; its spoken description joins both
 * message lines with a space and ends with a period. Its ampOkPressed handler calls the observer's
 * cancelDownloadMySubs.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

/**
 * Message shown while subscriptions download; the two false flags are passed to
 * DratazaMessagePane.
 */
public class DownloadMySubsPane extends DratazaMessagePane
{
	private static final long					serialVersionUID	= -1269108410046767428L;

	private DownloadMySubsPaneObserver	__observer;

	public DownloadMySubsPane(DownloadMySubsPaneObserver observer)
	{
		super("downloadmysubspane",

				new String[] { 
				TextResources.getInstance().get("downloadingmysubs"),
				TextResources.getInstance().get("downloadingmysubs2")
				}, false,false);
		
		__observer = observer;
	}

	public void init()
	{
	}

	public String getDescription()
	{
		return TextResources.getInstance().get("downloadingmysubs") + " " + TextResources.getInstance().get("downloadingmysubs2") + ". ";

	}

	public void ampOkPressed()
	{
		__observer.cancelDownloadMySubs();
	}
}
