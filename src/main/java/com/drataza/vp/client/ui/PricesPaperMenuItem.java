/*
 * Menu entry for one paper in the price catalog, reading its fields from the paper's Directory.
 * Most getters return a named value directly. The three price getters look up prices/price3m,
 * price6m or price12m and return null when that sub-directory is missing, so a paper may lack a
 * price for any period.
 */
package com.drataza.vp.client.ui;

import com.drataza.xml.Directory;

public class PricesPaperMenuItem extends PricesMenuItem {
	public PricesPaperMenuItem(String id, String description, Directory dir) {
		super(id, description, dir);
	}
	
	public String getPaperLabel() {
		return getDir().getValue("label");
	}
	
	public String getPaperDescription() {
		return getDir().getValue("description");
	}
	
	public String getPaperTirage() {
		return getDir().getValue("tirage");
	}
	
	public String getPaperWhen() {
		return getDir().getValue("when");
	}
	
	public String getPaperWeb() {
		return getDir().getValue("web");
	}

	public String getPaperPrice3m() {
		Directory prices = getDir().getDirectory("prices/price3m");
		if (prices != null) {
			return prices.getValue();
		}
		return null;
	}
	
	public String getPaperPrice6m() {
		Directory prices = getDir().getDirectory("prices/price6m");
		if (prices != null) {
			return prices.getValue();
		}
		return null;
	}
	
	public String getPaperPrice12m() {
		Directory prices = getDir().getDirectory("prices/price12m");
		if (prices != null) {
			return prices.getValue();
		}
		return null;
	}
}
