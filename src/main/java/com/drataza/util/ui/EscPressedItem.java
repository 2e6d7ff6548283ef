/*
 * Menu item built on the fixed string special_item_esc; a non-null item gives it its label and
 * index.
 */
package com.drataza.util.ui;

public class EscPressedItem extends DratazaMenuItem {

	public EscPressedItem(DratazaMenuItem item) {
		super("special_item_esc");
		if(item != null) {
			setLabel(item.getLabel());
			setIndex(item.getIndex());
		}
	}

}
