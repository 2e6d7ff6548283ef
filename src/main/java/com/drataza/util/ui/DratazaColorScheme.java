/*
 * Pairs a foreground and a background DratazaColor into a scheme keyed by
 * "foregroundId-backgroundId". init registers a fixed set of such pairs in a static map.
 * getInstance looks a scheme up by that key, and getColorSchemes lists all registered schemes
 * sorted by label. A label is built on every call from the shared resource, in the form foreground
 * label, the "over" text, then background label. Any scheme's getLabel throws NullPointerException
 * until init has stored the resource.
 */
package com.drataza.util.ui;

import com.drataza.util.DratazaResource;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

public class DratazaColorScheme {
	private DratazaColor __background;
	private DratazaColor __foreground;
	private static DratazaResource __resource;
	private static HashMap<String,DratazaColorScheme> __schemes = new HashMap<String,DratazaColorScheme>(23);
	
	/**
	 * DratazaColor.init must run first; otherwise getInstance returns null and getId throws
	 * NullPointerException.
	 */
	public static void init(DratazaResource resource) {
		// Only getLabel reads this field; getId uses the colors' own ids and does not need it.
		__resource = resource;

		// The constructor takes the foreground first, so this registers blue text on a green
		// background under the key "blue-green".
		DratazaColorScheme scheme = new DratazaColorScheme(DratazaColor.getInstance("blue"), DratazaColor.getInstance("green"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("green"), DratazaColor.getInstance("blue"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("white"), DratazaColor.getInstance("green"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("white"), DratazaColor.getInstance("red"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("white"), DratazaColor.getInstance("magenta"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("white"), DratazaColor.getInstance("blue"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("yellow"), DratazaColor.getInstance("blue"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("white"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("black"), DratazaColor.getInstance("white"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("green"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("orange"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("lightblue"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("yellow"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("magenta"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("red"), DratazaColor.getInstance("black"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("gray"), DratazaColor.getInstance("light_gray"));
		__schemes.put(scheme.getId(), scheme);
		scheme = new DratazaColorScheme(DratazaColor.getInstance("light_gray"), DratazaColor.getInstance("gray"));
		__schemes.put(scheme.getId(), scheme);
	}

	/**
	 * Schemes made with this public constructor are not added to the map, so getInstance cannot
	 * find them. Null colors are accepted here but make getId and getLabel throw
	 * NullPointerException.
	 */
	public DratazaColorScheme(DratazaColor foreground, DratazaColor background) {
		__foreground = foreground;
		__background = background;
	}
	
	public static LinkedList<DratazaColorScheme> getColorSchemes() {
		// Schemes whose labels compare equal collapse to one entry in this set, so the returned
		// list can be shorter than the map.
		TreeSet<DratazaColorScheme> set = new TreeSet<DratazaColorScheme>(new Comparator<DratazaColorScheme>() { 
			public int compare(DratazaColorScheme c1, DratazaColorScheme c2) { 
				return c1.getLabel().compareTo(c2.getLabel()); 
			} 
		}); 
		
		Iterator<DratazaColorScheme> it = DratazaColorScheme.__schemes.values().iterator();
		while (it.hasNext()) {
			set.add(it.next());
		}
		LinkedList<DratazaColorScheme> colorsList = new LinkedList<DratazaColorScheme>();
		it = set.iterator();
		while (it.hasNext()) {
			colorsList.add(it.next());
		}
		return colorsList;
	}
	
	public static DratazaColorScheme getInstance(String id) {
		return __schemes.get(id);
	}
	
	public String getId() {
		// For example, foreground white over background blue gives "white-blue", the same string
		// init uses as the map key.
		return __foreground.getId() + "-" + __background.getId(); 
	}
	
	public String getLabel() {
		// This looks up the resource by color id on every call, rather than using DratazaColor's
		// cached label. With ids yellow and black it returns the resource's text for "yellow",
		// then "over", then "black", separated by single spaces.
		return __resource.get(__foreground.getId()) + " " + __resource.get("over") + " " + __resource.get(__background.getId()); 
	}
	
	public String toString() {
		return getLabel();
	}

	public DratazaColor getForeground() {
		return __foreground;
	}
	
	public DratazaColor getBackground() {
		return __background;
	}

}
