package com.drataza.vp.client;

import com.drataza.vp.util.DownloaderMySubsObserver;
import com.drataza.vp.util.DownloaderPricesObserver;
import com.drataza.vp.util.DownloaderSubscriptionsObserver;
import com.drataza.vp.util.LoginManager;

/**
 * This defines the front end part of the NisClient application. This interface
 * should be implemented by any front end.
 */
public interface NisView extends DownloaderSubscriptionsObserver, DownloaderPricesObserver,
		DownloaderMySubsObserver, LoginManager {
	
	/** Return true if it can be used on a mobile terminal, false otherwise. */
	public boolean isMobile();

	/** Get information about application. */
	@Override
	public String getAppInfo();
	
	public void setVisible(boolean b);
	
	/**
	 * Called once by NisClient.init with the controller the view must use for all actions.
	 */
	public void init(NisController ctrl);
	
	public void destroy();
}
