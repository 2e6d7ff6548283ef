package com.drataza.util.ui;

import javax.swing.JPanel;

/**
 * Base Swing panel for Drataza components.
 */
public abstract class DratazaPane extends JPanel implements DratazaComponent {

	/**
	 * Common base for Drataza panels; it adds only the DratazaComponent contract.
	 */
	private static final long serialVersionUID = 979892983849632064L;
	
}
