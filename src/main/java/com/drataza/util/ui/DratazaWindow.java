/*
 * Undecorated window with an icon and the fixed name "Drataza Window"; maximize sizes it to the
 * screen size reported by the default toolkit.
 */
package com.drataza.util.ui;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JWindow;

public class DratazaWindow extends JWindow {
	private static final long serialVersionUID = -3169789297753174243L;

	public DratazaWindow(final Image icon, final String name) {
		super();
		setName("Drataza Window");
		setIconImage(icon);
	}

	public void maximize() {
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
	}

}
