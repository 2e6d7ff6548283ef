/*
 * Password field that marks focus by swapping its text and background colours, and drawing a
 * 2-pixel border in the new text colour, on each focus gain and loss.
 */
package com.drataza.util.ui;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;
import javax.swing.border.MatteBorder;

public class DratazaPasswordField extends JPasswordField {

	private static final long serialVersionUID = 169047223208778841L;

	public DratazaPasswordField(int len) {
		super(len);
		
		setCaretColor(getForeground());
		
		// This first swap makes the unfocused field start inverted; gaining focus swaps back to
		// the default colours.
		switchFocus();
		
		setOpaque(true);
		setFocusable(true);
		
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				switchFocus();
			}
			public void focusLost(FocusEvent event) {
				switchFocus();
			}
		});
	}
	
	private void switchFocus() {
		Color c = getForeground();
		setForeground(getBackground());
		setBackground(c);
		setBorder(new MatteBorder(2,2,2,2,getForeground()));
	}
}
