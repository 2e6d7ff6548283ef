/*
 * Text field that marks focus by swapping its text and background colours and drawing a 2-pixel
 * border in the new text colour. It swaps once when built and again on each focus gain and loss.
 */
package com.drataza.util.ui;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.border.MatteBorder;

public class DratazaTextField extends JTextField {
	
	private static final long serialVersionUID = -6525372065052130649L;

	public DratazaTextField(int len) {
		this(len, true);
	}
	
	public DratazaTextField(int len, boolean addFocus) {
		super(len);
		
		// The caret keeps the original text colour because it is set before the first swap.
		setCaretColor(getForeground());
		
		switchFocus();
		
		setOpaque(true);
		setFocusable(true);
		
		// With addFocus false the colours stay as the constructor left them, swapped from the
		// defaults.
		if (addFocus) {
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent event) {
					switchFocus();
				}
				public void focusLost(FocusEvent event) {
					switchFocus();
				}
			});
		}
	}
	
	private void switchFocus() {
		Color c = getForeground();
		setForeground(getBackground());
		setBackground(c);
		setBorder(new MatteBorder(2,2,2,2,getForeground()));
	}
}
