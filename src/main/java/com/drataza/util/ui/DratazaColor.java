/*
 * Keeps a static registry of named colors keyed by id. Each color carries a label looked up from a
 * DratazaResource when it is built. init must run before anything else: it stores the resource and
 * then creates the fixed set of colors. Because the constructors are private, the registry can
 * only be filled by init. getInstance returns null for unknown ids and for every id before init
 * has run. getColorsList returns all registered colors sorted by label.
 */
package com.drataza.util.ui;

import com.drataza.util.DratazaResource;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.plaf.ColorUIResource;

public class DratazaColor extends ColorUIResource {
	private static final long serialVersionUID = -8451281455153259045L;
	private String __id;
	private String __label;
	private static HashMap<String,DratazaColor> __colors = new HashMap<String,DratazaColor>(13);
	/**
	 * The constructor reads this field, so it must be set before the first color is built; init
	 * sets it as its very first step.
	 */
	private static DratazaResource __resource;

	public static void init(DratazaResource resource) {
		__resource = resource;
		
		__colors.put("black", new DratazaColor("black", Color.BLACK));
		__colors.put("blue", new DratazaColor("blue", Color.BLUE));
		__colors.put("cyan", new DratazaColor("cyan", Color.CYAN));
		__colors.put("dark_gray", new DratazaColor("dark_gray", Color.DARK_GRAY));
		__colors.put("gray", new DratazaColor("gray", Color.GRAY));
		__colors.put("green", new DratazaColor("green", Color.GREEN));
		__colors.put("light_gray", new DratazaColor("light_gray", Color.LIGHT_GRAY));
		__colors.put("magenta", new DratazaColor("magenta", Color.MAGENTA));
		__colors.put("orange", new DratazaColor("orange", Color.ORANGE));
		__colors.put("pink", new DratazaColor("pink", Color.PINK));
		__colors.put("red", new DratazaColor("red", Color.RED));
		__colors.put("white", new DratazaColor("white", Color.WHITE));
		__colors.put("yellow", new DratazaColor("yellow", Color.YELLOW));
		// The only entry not taken from a java.awt.Color constant; getRGBHex gives "049cff" for
		// it.
		__colors.put("lightblue", new DratazaColor("lightblue", new Color(4, 156, 255)));
	}
	
	public static DratazaColor getInstance(String id) {
		return __colors.get(id);
	}
	
	private DratazaColor(String id, Color color) {
		this(id, color.getRed(), color.getGreen(), color.getBlue());
	}
	
	private DratazaColor(String id, int r, int g, int b) {
		super(r, g, b);
		__id = id;
		// The label is looked up once, here, and cached. A later change to the resource's text is
		// not reflected in colors already built.
		__label = __resource.get(__id);
	}
	
	public String getId() {
		return __id; 
	}
	
	public String getLabel() {
		return __label; 
	}
	
	public String toString() {
		return getLabel();
	}
	
	public String getRGBHex() {
		// Integer.toHexString gives lowercase digits with no leading zero, so each channel is
		// padded to two digits. For (4, 156, 255), "4" becomes "04", giving "049cff", with no
		// leading '#'.
		String r = Integer.toHexString(getRed());
		String g = Integer.toHexString(getGreen());
		String b = Integer.toHexString(getBlue());
		if (r.length() == 1) {r = "0"+r;};
		if (g.length() == 1) {g = "0"+g;};
		if (b.length() == 1) {b = "0"+b;};
		return r + g + b;
	}
	
	public static LinkedList<DratazaColor> getColorsList() {
		// The TreeSet treats colors with equal labels as duplicates and keeps only the first, and
		// a null label throws NullPointerException here.
		TreeSet<DratazaColor> set = new TreeSet<DratazaColor>(new Comparator<DratazaColor>() { 
			public int compare(DratazaColor c1, DratazaColor c2) { 
				return c1.getLabel().compareTo(c2.getLabel()); 
			} 
		}); 
		
		Iterator<DratazaColor> it = DratazaColor.__colors.values().iterator();
		while (it.hasNext()) {
			set.add(it.next());
		};
		LinkedList<DratazaColor> colorsList = new LinkedList<DratazaColor>();
		it = set.iterator();
		while (it.hasNext()) {
			colorsList.add(it.next());
		}
		return colorsList;
	}

}
