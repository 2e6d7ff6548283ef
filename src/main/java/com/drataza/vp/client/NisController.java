package com.drataza.vp.client;

/** Controller for the client side : interface so that user can notify
 * any attend action as downloads... The view only access to the controller
 * via the NisController interface (MVC Pattern). */
public interface NisController {
	
	/**
	 * Actions the view can request; downloads run through the client's Downloader and each has a
	 * matching cancel.
	 */
	public void quit();
	
	public void downloadSubscriptions();
	
	public void cancelDownloadSubscriptions();
	
	public void downloadPrices();

	public void cancelDownloadPrices();
	
	public void downloadMySubs();
	
	public void cancelDownloadMySubs();
	
	public ClientUser getUser();

	public String getPublicationsPath();
	
	public void restart();
	
	public void simpleRestart();

}
