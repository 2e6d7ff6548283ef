/*
 * Rewrites the Swing UIManager defaults into a two-colour scheme and can also set one font size
 * for all fonts. Every default key is walked first. Colour resources whose key contains "reground"
 * get the foreground colour, and those containing "ckground" get the background colour. Fixed puts
 * then follow and override the loop for lists, text areas, progress bars, panels and labels,
 * several with the roles swapped. Components created earlier keep their old values until their UI
 * is updated.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaColor;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

public class DratazaLookAndFeel {

	public static void setLookAndFeelColors(DratazaColor fore, DratazaColor back) {
		// -1 means the font defaults are left untouched.
		setLookAndFeelColors(fore, back, -1);
	}
		
	public static void setLookAndFeelColors(DratazaColor fore, DratazaColor back, int fontSize) {
		
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while(keys.hasMoreElements()) {
		
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			
			if (value instanceof ColorUIResource) {
				// Assumes that every key holding a colour resource is a String.
				String keyText = (String)key;
				// Dropping the first letter lets one test match both "foreground" and
				// "Foreground"; "ckground" does the same for "background" and "Background".
				if (
						keyText.indexOf("reground") != -1
						) {
					UIManager.put(key, fore);
				}
	
				else if (
						keyText.indexOf("ckground") != -1
						) {
					UIManager.put(key, back);
				}
			}
			
			else if (fontSize != -1 && value instanceof FontUIResource) {
				FontUIResource currentFont = (FontUIResource)value;
				// Only the family name is kept: bold and italic become plain, and every font gets
				// the same size.
				FontUIResource newFont = new FontUIResource(currentFont.getName(), Font.PLAIN, fontSize);
				
				UIManager.put(key, newFont);
			}
		}
	
		// These puts run after the loop and win over it. For example, "TextArea.foreground" is set
		// to fore in the loop and then to back below.
		UIManager.put("List.selectionBackground", back);
		UIManager.put("List.selectionForeground", fore);

		// text area
		UIManager.put("TextArea.selectionBackground", back);
		UIManager.put("TextArea.selectionForeground", fore);

		// Progress bar inverted:
		UIManager.put("ProgressBar.foreground", back);
		UIManager.put("ProgressBar.background", fore);
		UIManager.put("ProgressBar.selectionBackground", back);
		UIManager.put("ProgressBar.selectionForeground", fore);    		
		UIManager.put("ProgressBar.shadow", fore);
		UIManager.put("ProgressBar.highlight", fore);       			

		UIManager.put("TextArea.foreground", back);
		UIManager.put("TextArea.background", fore);
		UIManager.put("Panel.background", fore);
		UIManager.put("Panel.foreground", back);
		UIManager.put("List.foreground", back);
		UIManager.put("List.background", fore);
		UIManager.put("Label.background", back);
			
	}
	
	/**
	 * Does the same font pass as the three-argument setLookAndFeelColors, but leaves colours
	 * alone.
	 */
	public static void setFontSize(int fontSize) {
		
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while(keys.hasMoreElements()) {
		
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			
			if (value instanceof FontUIResource) {
				FontUIResource currentFont = (FontUIResource)value;
				FontUIResource newFont = new FontUIResource(currentFont.getName(), Font.PLAIN, fontSize);
				
				UIManager.put(key, newFont);
			}
		}
	}
	
}
