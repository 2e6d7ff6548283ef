/*
 * Message pane shown while prices download, with two lines whose spoken description joins them
 * with a space and adds a closing period. Its ampOkPressed handler asks the observer to cancel the
 * prices download.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

public class DownloadPricesPane extends DratazaMessagePane
{
	private static final long					serialVersionUID	= -526044755994582853L;

	private DownloadPricesPaneObserver	__observer;

	public DownloadPricesPane(DownloadPricesPaneObserver observer)
	{
		super("downloadpricespane",
	
		new String[] { 
				TextResources.getInstance().get("downloadingprices"),
				TextResources.getInstance().get("downloadingprices2")
				}, false,false);
		
		__observer = observer;
	}

	public void init()
	{
	}

	public String getDescription()
	{
		return TextResources.getInstance().get("downloadingprices") + " " + TextResources.getInstance().get("downloadingprices2") + ". ";

	}

	public void ampOkPressed()
	{
		__observer.cancelDownloadPrices();
	}
}
