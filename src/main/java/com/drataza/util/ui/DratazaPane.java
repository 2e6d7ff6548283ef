package com.drataza.util.ui;

import javax.swing.JPanel;

/**
 * Base Swing panel for Drataza components; it adds only the DratazaComponent contract.
 */
public abstract class DratazaPane extends JPanel implements DratazaComponent {

	private static final long serialVersionUID = 979892983849632064L;
	
}
