/*
 * Builds a JFrame that starts hidden, uses the id as both title and component name, and takes its
 * accessible name from the label.
 */
package com.drataza.util.ui;

import java.awt.Image;
import java.util.List;

import javax.swing.JFrame;

public class DratazaFrame extends JFrame {
	private static final long serialVersionUID = -3648209741716101579L;
	private String __id;

	public DratazaFrame(List<? extends Image> icons, String id, String label) {
		super(id);

		__id = id;
		setVisible(false);
		setName(__id);
		if (icons != null) { setIconImages(icons); }
 		// The close button neither hides nor disposes the frame, so any close behavior has to come
 		// from a WindowListener.
 		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getAccessibleContext().setAccessibleName(label);
	}
	
}
