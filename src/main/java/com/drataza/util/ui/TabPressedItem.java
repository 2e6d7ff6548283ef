package com.drataza.util.ui;

/** Cet evenement est un faux DratazaMenuItem permettant d'indiquer que l'utilisateur a actionne la touche tab. */
public class TabPressedItem extends DratazaMenuItem {
	
	/** Constructeur a partir d'un autre item : on recupere le label et l'index de celui-ci. */
	public TabPressedItem(DratazaMenuItem item) {
		// The fixed name marks this item as the tab key; label and index are copied only when a
		// source item exists, so a null item leaves them at their defaults.
		super("special_item_tab");
		if (item != null) {
			setLabel(item.getLabel());
			setIndex(item.getIndex());
		}
	}

}
