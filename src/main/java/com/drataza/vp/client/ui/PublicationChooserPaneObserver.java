/*
 * Callbacks through which PublicationChooserPane leaves for other panes, opens a publication, asks
 * for delete confirmation and reports a publication that failed to open.
 */
package com.drataza.vp.client.ui;

import com.drataza.vp.client.Publication;
import com.drataza.vp.util.PublicationDef;

public interface PublicationChooserPaneObserver {
	public void showMainMenu();
	public void showPrevious();
	public void openPublication(Publication pub, boolean fromMenu);
	public void showConfirmPublicationDeletePane(ConfirmPublicationDeletePaneObserver o);
	public void badPublication(PublicationDef pub);
}
