/*
 * Makes an opaque, focusable JLabel act as a button. Its colors are swapped whenever keyboard
 * focus changes, using the look-and-feel's Label colors, which are read afresh on each focus
 * event.
 */
package com.drataza.util.ui;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

public class DratazaButton extends JLabel {
	private static final long serialVersionUID = 6792321334597549051L;

	public DratazaButton(String id) {
		// Pads the text with one space on each side, so "OK" is shown as " OK ", and centres it.
		super(" "+id+" ", CENTER);
		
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
		setBackground((Color)(defs.get("Label.background")));
		setForeground((Color)(defs.get("Label.foreground")));
		// The border takes the fill color, so the 2-pixel frame merges into the background. In
		// setUnfocused the frame takes the text color instead, which shows a visible outline.
		setBorder(new MatteBorder(2, 2, 2, 2, getBackground()));
	}
	
	private void setUnfocused() {
 		UIDefaults defs = UIManager.getDefaults();
		// The colors are deliberately inverted here. If Label.background is light and
		// Label.foreground is dark, an unfocused button shows light text on a dark fill.
		setForeground((Color)(defs.get("Label.background")));
		setBackground((Color)(defs.get("Label.foreground")));
		setBorder(new MatteBorder(2, 2, 2, 2, getForeground()));
	}
	
}
