package com.drataza.util.ui;

/**
 * Implemented by components which do something with an activated menu item.
 */
public interface DratazaMenuObserver {
	/**
	 * Receives the activated item. It can be null for clicks outside any row, or a KeyPressedItem
	 * for key presses.
	 */
	void doAction(DratazaMenuItem item);
}
