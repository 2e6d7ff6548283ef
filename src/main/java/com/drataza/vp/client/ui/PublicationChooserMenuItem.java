/*
 * Menu entry that pairs a spoken label with the PublicationListItem it stands for;
 * PublicationChooserPane reads the item back when the entry is selected.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.vp.util.PublicationListItem;

public class PublicationChooserMenuItem extends DratazaMenuItem {
	private PublicationListItem __item;
	
	public PublicationChooserMenuItem(String label, PublicationListItem item) {
		super(label);
		__item = item;
	}
	
	public String toString() {
		return getId();
	}
	
	public PublicationListItem getItem() {
		return __item;
	}
}
