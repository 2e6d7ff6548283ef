/*
 * Lets the user browse stored publications as a tree of spoken menus, open one, or delete it.
 * ListenMenu reads the tree from disk when given no list, or else shows the given PublicationList.
 * The pane swaps in a new ListenMenu through reinit whenever it moves to another folder. Choosing
 * a publication disables the menu, may speak a loading message, and then asks the observer to open
 * it. Delete goes through the observer's confirmation pane, which calls back
 * confirmPublicationDelete or cancelPublicationDelete.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.util.DratazaFile;
import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuItem;
import com.drataza.util.ui.DratazaMenuObserver;
import com.drataza.util.ui.DratazaMenuPane;
import com.drataza.util.ui.KeyPressedItem;
import com.drataza.util.ui.TTSCallbacksListenerIFC;
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.PublicationList;
import com.drataza.vp.util.PublicationListDef;
import com.drataza.vp.util.PublicationListItem;
import com.drataza.vp.util.UserLogin;

import java.awt.event.KeyEvent;
import java.util.Iterator;

public class PublicationChooserPane extends DratazaMenuPane implements DratazaMenuObserver, ConfirmPublicationDeletePaneObserver {
	private static final long serialVersionUID = 4675992033143016871L;
	private PublicationChooserPaneObserver __observer;
	/**
	 * May be null, in which case the disk listing is read with no user name.
	 */
	private UserLogin __user;
	/**
	 * Handed to every ListenMenu, but only read from when that menu is given no list.
	 */
	private String __publicationsPath;
	private Debug __debug = Debug.getInstance("PUBLICATION-CHOOSER");
	
	static class ListenMenu extends DratazaMenu {
		private static final long serialVersionUID = 3496238209877516840L;
		private PublicationList __root;
		
		/**
		 * A null publications list makes the tree load from disk for the user, or for no user;
		 * otherwise the given list is shown as is. Either way, each entry of __root becomes one
		 * PublicationChooserMenuItem, in order.
		 */
		public ListenMenu(String publicationsPath, PublicationList publications, DratazaResource res, DratazaTTS tts, String id, String label, UserLogin userLogin) {
			super(TextResources.getInstance(), tts, id, label);
			setEmptyMessage(TextResources.getInstance().get("listenempty"));
			if (publications == null) {
				__root = null;
				if (userLogin != null) {
					__root = Publication.getSubsFromDisk(publicationsPath, userLogin.getUserName(), res);
				}
				else {
					__root = Publication.getSubsFromDisk(publicationsPath, null, res);
				}
				// When the loaded top level ends with a folder, that last folder is relabelled
				// with the archives text.
				if (__root.size() > 0 && __root.get(__root.size()-1) instanceof PublicationList) {
					((PublicationList)__root.get(__root.size()-1)).setLabel(TextResources.getInstance().get("archives"));
				}
			}
			else {
				__root = publications;
			}
			DratazaMenuItem[] items = new DratazaMenuItem[__root.size()];
			for (int i=0; i<__root.size(); i++) {
				items[i] = new PublicationChooserMenuItem(__root.get(i).getLabel(), __root.get(i));
			}
			init(items, false, -1);
		}

		public boolean tabPressed() {
			return false;
		}
		
		/**
		 * Escape only acts while the menu is enabled, so it is ignored while a publication is
		 * loading, yet the key is still reported as handled.
		 */
		public boolean escapePressed() {
			if (isEnabled()) {
				doAction(null);
			}
			return true;
		}
		
		public PublicationList getRoot() {
			return __root;
		}
	};
	
	public PublicationChooserPane(String publicationsPath, PublicationChooserPaneObserver o, UserLogin userLogin) {
		// The first menu reads the tree from disk and uses the default TTS.
		super("pubchooserpane", TextResources.getInstance().get("publicationchoose"), new PublicationChooserPane.ListenMenu(publicationsPath, null, TextResources.getInstance(), TTS.def, "pubchooserpane", TextResources.getInstance().get("publicationchoose"), userLogin));
		__user = userLogin;
		__publicationsPath = publicationsPath;
		// The observer can only be attached once super has returned and the menu exists.
		getMenu().setObserver(this);
		__observer = o;
	}
	
	/**
	 * Indices at or past the element count are ignored.
	 */
	public void setSelectedIndex(int index) {
		PublicationChooserPane.ListenMenu listenMenu = (PublicationChooserPane.ListenMenu)getMenu();
		if (listenMenu != null && index < listenMenu.getElementCount()) {
			listenMenu.setSelectedIndex(index);
		}
	}
	
	public void doAction(DratazaMenuItem sel) {
		if (sel == null) {
			upDirectory();
			return;
		}
		else if (!Configuration.INST) {
			if (sel instanceof KeyPressedItem) {
				KeyPressedItem it = (KeyPressedItem)sel;
				if (it.getKeycode() == KeyEvent.VK_DELETE) {
					PublicationChooserMenuItem pli = (PublicationChooserMenuItem)it.getItem();
					if (pli.getItem() instanceof PublicationListDef) {
						__observer.showConfirmPublicationDeletePane(this);
						return;
					}
				}
			}
		}
		if (!(sel instanceof PublicationChooserMenuItem)) {
			return;
		}
		PublicationListItem localItem = ((PublicationChooserMenuItem)sel).getItem();
		if (localItem instanceof PublicationListDef) {
			// The menu stays disabled until openPublication finishes, which blocks Escape and
			// further choices during loading.
			getMenu().setEnabled(false);
			final PublicationDef def = ((PublicationListDef)localItem).getDef();
			if (TTS.def != null) {
				// With speech available, opening waits until the loading message has ended;
				// without TTS it opens at once.
				TTS.def.say(TextResources.getInstance().get("loading") + ".", new TTSCallbacksListenerIFC() {
					
					@Override
					public void sentenceStart(String text, int offset, int length) {
					}
					
					@Override
					public void ended() {
						openPublication(def);
					}
					
					@Override
					public void wordStart(String text, int offset, int length) {
					}
				});				
			}
			else {
				openPublication(def);				
			}
		}
		else {
			// A folder is shown by replacing the menu with one over that folder's list, spoken on
			// focus.
			reinit((PublicationList)localItem, true);
			getMenu().grabFocus();
		}
	}

	/**
	 * fromMenu is true when the shown folder is the top level. It first opens with the user's
	 * name; if that throws, including when __user is null, it retries with demo00000. Only a
	 * second failure re-enables the menu and reports badPublication.
	 */
	private void openPublication(PublicationDef def) {
		if (__debug.medium) {
			__debug.println("Opening publication from PublicationChooserPane...");
		}
		PublicationList root = ((PublicationChooserPane.ListenMenu)getMenu()).getRoot();
		try {
			__observer.openPublication(new Publication(def, __user.getUserName()), (root.getParent() == null));
		}
		catch(Exception e) {
			try {
				__observer.openPublication(new Publication(def, "demo00000"), (root.getParent() == null));				
			}
			catch (Exception e2) {
				ExceptionDebug.printStackTrace(e2);
				getMenu().setEnabled(true);
				__observer.badPublication(def);
				return;				
			}
		}
		getMenu().setEnabled(true);
	}
	
	private void reinit(PublicationList root, boolean talkOnFocus) {
		reinit(root, talkOnFocus, -1);
	}
	
	/**
	 * Re-enables the current menu and then replaces it with a new ListenMenu over root, with no
	 * rank speech or prefix. A selectedIndex of -1 keeps the new menu's default selection.
	 */
	private void reinit(PublicationList root, boolean talkOnFocus, int selectedIndex) {
		getMenu().setEnabled(true);
		PublicationChooserPane.ListenMenu listenMenu = new PublicationChooserPane.ListenMenu(__publicationsPath, root, TextResources.getInstance(), TTS.def, "pubchooserpane", TextResources.getInstance().get("publicationchoose"), __user);
		listenMenu.talkOnFocus(talkOnFocus);
		listenMenu.setObserver(this);
		listenMenu.verboseRank(false);
		listenMenu.setPrefix(null);
		setMenu(listenMenu);
		if (selectedIndex != -1) {
			listenMenu.setSelectedIndex(selectedIndex);
		}
	}

	/**
	 * The old menu is told not to speak again when it regains focus.
	 */
	public void cancelPublicationDelete() {
		getMenu().talkOnFocus(false);
		__observer.showPrevious();
	}

	/**
	 * Depends on the selection still being the publication whose Delete opened the confirmation.
	 * doAction only asks for confirmation on a PublicationListDef, which makes these casts hold.
	 * It removes the file and bookmarks, then returns to the previous pane.
	 */
	public void confirmPublicationDelete() {
		PublicationListItem localItem = ((PublicationChooserMenuItem)getMenu().getSelectedItem()).getItem();
		deletePublication(((PublicationListDef)localItem).getDef());
		Bookmarks.delete(((PublicationListDef)localItem).getDef());
		__observer.showPrevious();
	}

	/**
	 * Removes the file, then the entry from the shown list. If the list empties, empty folders are
	 * removed going upward and the selection resets to 0. At the top level, a matching archive
	 * entry instead supplies a replacement for the deleted slot.
	 */
	private void deletePublication(PublicationDef def) {
		DratazaFile f = new DratazaFile(def.getFilename());
		f.delete();
		
		// update menu
		int index = getMenu().getSelectedIndex();
		PublicationList root = ((PublicationChooserPane.ListenMenu)getMenu()).getRoot();
		PublicationListItem deleted = root.get(index);
		root.remove(index);
		
		if (root.size() == 0) {
			index = 0;
			// For example, deleting the only item of a folder inside the archives removes that
			// folder, and then the archives folder too if that was its only child.
			while (root.size() == 0) {
				PublicationList parent = root.getParent();
				if (parent != null) {
					parent.remove(root);
					root = parent;
				}
				else {
					break;
				}
			}
		}
		else {
			if (root.getParent() == null && root.size() > 0 && (root.get(root.size()-1) instanceof PublicationList)) {
				PublicationList archives = (PublicationList)root.get(root.size()-1);
				PublicationList parent = null;
				PublicationListItem item = null;
				boolean found = false;
				Iterator iterator = archives.iterator();
				while (iterator.hasNext()) {
					item = (PublicationListItem)iterator.next();
					// Archive entries are matched by label against the deleted publication's
					// label.
					if (((PublicationListDef)deleted).getDef().getLabel().equals(item.getLabel())) {
						found = true;
						break;
					}
				}
				// move the first archived publication of the matching entry back to the top level
				if (found) {
					// Descends through first children until it reaches a publication, keeping its
					// folder in parent.
					while (item instanceof PublicationList) {
						parent = (PublicationList)item;
						item = parent.get(0);
					}
					// The first archived publication is copied into the deleted entry's index and
					// then removed from its folder.
					root.add(index, new PublicationListDef(((PublicationListDef)item).getDef(), false));
					parent.remove(0);
					// Empty folders are pruned upward.
					while (parent != null && parent.size() == 0) {
						PublicationList empty = parent;
						parent = parent.getParent();
						parent.remove(empty);
					}
				}
			}
		}
		reinit(root, false);
		// Keeps the same position when it still exists, otherwise selects the entry before it. For
		// example, deleting index 2 of 3 entries leaves 2 entries and selects index 1.
		if (index < getMenu().getElementCount()) {
			getMenu().setSelectedIndex(index);
		}
		else if (getMenu().getElementCount() > 0) {
			getMenu().setSelectedIndex(index-1);
		}
		getMenu().grabFocus();
	}
	
	/**
	 * Going up reopens the parent with the folder just left selected. At the top, the menu is
	 * rebuilt over the same list before the main menu is shown.
	 */
	private void upDirectory() {
		PublicationList root = ((PublicationChooserPane.ListenMenu)getMenu()).getRoot();
		if (root.getParent() != null) {
			System.out.println("INDEX IN PARENT: " + root.getIndexInParent());
			reinit(root.getParent(), true, root.getIndexInParent());
			getMenu().grabFocus();
		}
		else {
			reinit(root, true);
			__observer.showMainMenu();
		}
	}
}
