/*
 * Shows a nested price catalog as a spoken menu that steps from countries to frequencies to
 * papers. init stores the root Directory and builds the first PricesMenu. Each selection moves
 * __current to the chosen entry's Directory, and showCurrent rebuilds the menu for that level,
 * while Escape walks back up. PricesMenu.init uses the Directory's name to decide which child list
 * to show. A paper entry is handed to the observer instead of opening a further level.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;
import com.drataza.util.ui.KeyPressedItem;
import com.drataza.util.ui.TabPressedItem;
import com.drataza.xml.Directory;

import java.util.Iterator;

public class PricesPane extends DratazaMenuPane implements DratazaMenuObserver {
	private static final long serialVersionUID = -8784548453466427746L;
	private PricesPaneObserver __observer;
	/**
	 * Root of the catalog, set once by init.
	 */
	private Directory __prices;
	/**
	 * Directory whose children are listed now; PricesMenu.init only builds items when its name is
	 * catalog, countries_element or frequencies_element.
	 */
	private Directory __current;
	private TextResources __resources;
	private DratazaTTS __tts;
	private Debug __debug = Debug.getInstance("PRICES-PANE");
	
	static class PricesMenu extends DratazaMenu {
		private static final long serialVersionUID = -5998293669569208535L;
		public PricesMenu(DratazaResource res, DratazaTTS tts, String id) {
			super(res, tts, id);
		}
		/**
		 * Escape is reported as a null selection, which PricesPane.doAction treats as going back
		 * one level.
		 */
		public boolean escapePressed() {
			doAction(null);
			return true;
		}
		
		/**
		 * Tab is reported as a TabPressedItem that wraps the currently selected item.
		 */
		public boolean tabPressed() {
			doAction(new TabPressedItem(getSelectedItem()));
			return true;
		}
		
		/**
		 * Maps a two-letter country id to a French display name; any other id, such as "DE", gives
		 * "Inconnu".
		 */
		private String countryLabel(String id) {
			if (id.equals("FR")) {
				return "France";
			}
			else if (id.equals("BE")) {
				return "Belgique";
			}
			else if (id.equals("CA")) {
				return "Canada";
			}
			else if (id.equals("US")) {
				return "États-Unis";
			}
			else if (id.equals("TU")) {
				return "Tunisie";
			}
			return "Inconnu";
		}

		/**
		 * The name of dir picks the level: a catalog lists its countries, a countries_element its
		 * frequencies, a frequencies_element its papers. Each child's id value becomes the item
		 * id, and papers become PricesPaperMenuItem so doAction can tell them apart from levels to
		 * open.
		 */
		public void init(Directory dir, int selectedIndex) {
			DratazaMenuItem[] items = null;
			if (dir.getName().equals("catalog")) {
				dir = dir.getDirectory("countries");
				items = new PricesMenuItem[dir.getSize()];
				Iterator<Directory> it = dir.iterator();
				int i = 0;
				while (it.hasNext()) {
					Directory tmp = it.next();
					// Country labels come from countryLabel rather than from the text resources.
					items[i++] = new PricesMenuItem(tmp.getValue("id"), countryLabel(tmp.getValue("id")), tmp);
				}
			}
			else if (dir.getName().equals("countries_element")) {
				dir = dir.getDirectory("frequencies");
				items = new DratazaMenuItem[dir.getSize()];
				Iterator<Directory> it = dir.iterator();
				int i = 0;
				while (it.hasNext()) {
					Directory tmp = it.next();
					// Frequency labels are looked up in the menu's resources, using the frequency
					// id as the key.
					items[i++] = new PricesMenuItem(tmp.getValue("id"), this.getResource().get(tmp.getValue("id")), tmp);
				}
			}
			else if (dir.getName().equals("frequencies_element")) {
				dir = dir.getDirectory("papers");
				items = new DratazaMenuItem[dir.getSize()];
				Iterator<Directory> it = dir.iterator();
				int i = 0;
				while (it.hasNext()) {
					Directory tmp = it.next();
					// Paper labels are read straight from the entry's label value.
					items[i++] = new PricesPaperMenuItem(tmp.getValue("id"), tmp.getValue("label"), tmp);
				}
			}
			init(items, false, selectedIndex);
		}
	}

	public PricesPane(PricesPaneObserver o) {
		super("pricespane", null, null);
		__observer = o;
	}
	
	public DratazaTTS getTTS() {
		return __tts;
	}
	
	/**
	 * Must run before the pane is used, because it sets the resources and TTS that showCurrent
	 * later reuses.
	 */
	public void init(Directory prices) {
		__prices = prices;
		__current = __prices;
		__resources = TextResources.getInstance();
		__tts = TTS.def;
		setLabel(__resources.get("pricescountrypane"));
		PricesMenu m = new PricesMenu(__resources, __tts, "pricespane");
		m.setObserver(this);
		m.verboseRank(false);
		m.setLabel(__resources.get("pricescountrypane"));
		m.init(__prices, -1);
		setMenu(m);
		m.grabFocus();
	}

	/**
	 * A null selection means Escape. Speech is cancelled and __current climbs two parents, past
	 * the list directory (countries or frequencies) that holds the element. From a
	 * countries_element this reaches the catalog; from the catalog it reaches null, and the
	 * observer's showPrevious is called.
	 */
	public void doAction(DratazaMenuItem sel) {
		if (sel == null) {
			if (__tts != null) {
				__tts.cancel();
			}
			if (__current != null) {
				__current = __current.getParent();
			}
			if (__current != null) {
				__current = __current.getParent();
			}
			if (__current == null) {
				__observer.showPrevious();
			}
			else {
				showCurrent();
			}
			return;
		}
		else if (sel instanceof KeyPressedItem) {
			// Other key presses are ignored here.
			return;
		}
		else if (sel instanceof PricesPaperMenuItem) {
			// Papers are leaves: their details go to the observer and the menu stays as it is.
			showPaperInfo((PricesPaperMenuItem)sel);
			return;
		}
		else {
			// Any other item is a country or a frequency, and its Directory becomes the new level.
			__current = ((PricesMenuItem)sel).getDir();
		}
		showCurrent();
	}
	
	/**
	 * Rebuilds the menu for __current. Unlike init, it turns on talkOnFocus so the new level is
	 * announced. It then revalidates this pane and its parent so the swapped menu gets laid out.
	 */
	private void showCurrent() {
		if (__debug.medium) {
			__debug.println("Showing current");
		}
		
		// The old menu is removed before the new one is built and set.
		setMenu(null);
		
		PricesMenu m = new PricesMenu(__resources, __tts, "pricespane");
		m.setObserver(this);
		m.verboseRank(false);
		String label;
		if (__current.getName().equals("catalog")) {
			label = __resources.get("pricescountrypane");
		}
		else if (__current.getName().equals("countries_element")) {
			label = __resources.get("pricesfrequenciespane");
		}
		else if (__current.getName().equals("frequencies_element")) {
			label = __resources.get("priccespaperspane");
		}
		else {
			// Used when __current is none of the three known levels.
			label = "Inconnu";
		}
		setLabel(label);
		m.setLabel(label);
		m.init(__current, -1);
		m.talkOnFocus(true);
		setMenu(m);
		validate();
		getParent().validate();
		m.grabFocus();
	}
	
	private void showPaperInfo(PricesPaperMenuItem sel) {
		__observer.showPaperInfo(sel);
	}
}
