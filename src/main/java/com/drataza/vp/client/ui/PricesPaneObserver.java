/*
 * Callbacks a PricesPane uses to leave the catalog or to show a chosen paper's details.
 */
package com.drataza.vp.client.ui;

public interface PricesPaneObserver {
	public void showPrevious();
	public void showPaperInfo(PricesPaperMenuItem sel);
}
