/*
 * Menu item that carries a key code, a meta-down flag and a related DratazaMenuItem, set once in
 * the constructor and readable through getters. Both constructor strings are "key_" plus the code,
 * so VK_ENTER gives "key_10".
 */
package com.drataza.util.ui;

import java.awt.event.KeyEvent;

public class KeyPressedItem extends DratazaMenuItem {
	private int __keycode;
	private boolean __metaDown;
	private DratazaMenuItem __item;
	public static final int VK_F8 = KeyEvent.VK_F8;
	public static final int VK_DELETE = KeyEvent.VK_DELETE;
	public static final int VK_ENTER = KeyEvent.VK_ENTER;

	/**
	 * Same as the four-argument constructor with metaDown false.
	 */
	public KeyPressedItem(final int index,
			              final int keycode,
			              final DratazaMenuItem item)
	{
		this(index, keycode, item, false);
	}

	public KeyPressedItem(final int index,
            final int keycode,
            final DratazaMenuItem item,
            final boolean metaDown)
	{
		super("key_" + keycode, "key_" + keycode);
		setIndex(index);
		__keycode = keycode;
		__item = item;
		__metaDown = metaDown;
	}

	public int getKeycode() { return __keycode; }
	public boolean isMetaDown() { return __metaDown; }
	public DratazaMenuItem getItem() { return __item; }
}
