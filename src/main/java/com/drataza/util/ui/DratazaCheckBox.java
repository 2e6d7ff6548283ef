/*
 * Builds a JCheckBox that is opaque and focusable and that swaps its colors when focus changes. It
 * uses the look-and-feel's CheckBox colors, read afresh on each focus event.
 */
package com.drataza.util.ui;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

public class DratazaCheckBox extends JCheckBox {
	private static final long serialVersionUID = 5297547690742518005L;

	public DratazaCheckBox(String id) {
		super(id);
		
		setUnfocused();
		setOpaque(true);
 		setFocusable(true);

 		addFocusListener(new FocusAdapter() {
 			public void focusGained(FocusEvent event) {
 				setFocused();
 			}
 			
 			public void focusLost(FocusEvent event) {
 				setUnfocused();
 			}
 		});
	}
	
	private void setFocused() {
 		UIDefaults defs = UIManager.getDefaults();
		setBackground((Color)(defs.get("CheckBox.background")));
		setForeground((Color)(defs.get("CheckBox.foreground")));
		// The border takes the fill color, so the 2-pixel frame is invisible while the box has
		// focus.
		setBorder(new MatteBorder(2, 2, 2, 2, getBackground()));
	}
	
	private void setUnfocused() {
 		UIDefaults defs = UIManager.getDefaults();
		// The colors are inverted here, and the border then takes the new text color, which is
		// CheckBox.background. The unfocused box is therefore outlined in that color.
		setForeground((Color)(defs.get("CheckBox.background")));
		setBackground((Color)(defs.get("CheckBox.foreground")));
		setBorder(new MatteBorder(2, 2, 2, 2, getForeground()));
	}
	
}
