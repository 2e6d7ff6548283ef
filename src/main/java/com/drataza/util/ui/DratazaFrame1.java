package com.drataza.util.ui;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Unlike DratazaFrame it does not hide itself first and passes icons on without a null check.
 */
public class DratazaFrame1 extends JFrame {
	private static final long serialVersionUID = -3648209741716101579L;
	private String __id;

	public DratazaFrame1(ArrayList<Image> icons, String id, String label) {
		super(id);

		__id = id;
		setName(__id);
		setIconImages(icons);
 		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getAccessibleContext().setAccessibleName(label);
	}
	
}
