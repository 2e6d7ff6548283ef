/*
 * Presents an opened Publication as a spoken menu of its sections and articles. init records the
 * publication, picks TTS and text resources for its locale, and may restore a saved section and
 * article. doAction then descends into sections, hands articles to the observer, and on Escape
 * climbs to the parent section or closes the publication. __current is the Section being listed,
 * and its stored current-section or current-article index restores the selection when the user
 * returns to it.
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
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.PaperItem;
import com.drataza.vp.util.Section;

import java.awt.event.KeyEvent;

public class PublicationPane extends DratazaMenuPane implements DratazaMenuObserver {
	private static final long serialVersionUID = -2070353798305964076L;
	private PublicationPaneObserver __observer;
	private Publication __publication;
	private TextResources __resources;
	private DratazaTTS __tts;
	/**
	 * At the top level this is the Publication itself, which init assigns here.
	 */
	private Section __current;
	private Debug __debug = Debug.getInstance("PUBLICATION-PANE");
	
	static class PublicationMenu extends DratazaMenu {
		private static final long serialVersionUID = -2868845137657924390L;
		public PublicationMenu(DratazaResource res, DratazaTTS tts, String id) {
			super(res, tts, id);
		}
		public boolean escapePressed() {
			doAction(null);
			return true;
		}
		
		public boolean tabPressed() {
			doAction(new TabPressedItem(getSelectedItem()));
			return true;
		}
		
		public void init(PaperItem objects[]) {
			init(objects, -1);
		}

		/**
		 * Builds one item per PaperItem. With ARTICLES_DETAILS on, an article title adds its page
		 * (the folio first, else the page number) and word count from the resource texts. For
		 * example, page 3 and 250 words gives the name followed by "(" page-text " 3, 250 "
		 * words-text ").". Other items use toString, and a null title falls back to
		 * defaultitemtitle.
		 */
		public void init(PaperItem objects[], int selectedIndex) {
			DratazaMenuItem[] items = new DratazaMenuItem[objects.length];
			for (int i=0; i<objects.length; i++) {
				String title = null;
				String words = null;
				if ((objects[i] instanceof Article) && (UserPreferences.ARTICLES_DETAILS)) {
					Article a = (Article)objects[i];
					words = a.getWords();
					String page = a.getFolio();
					if (page == null) {
						page = (a.getPage() == null ? null : ("" + a.getPage()));
					}
					if (words != null) {
						title = words + " " + __resource.get("words");
					}
					if (page != null) {
						if (title == null) {
							title = __resource.get("page") + " " + page;
						}
						else {
							title = __resource.get("page") + " " + page + ", " + title;
						}
					}
					if (title != null) {
						title = a.getName() + " (" + title + ").";
					}
					else {
						title = a.getName();
					}
				}
				else {
					title = objects[i].toString();
				}
				if (title == null) {
					title = __resource.get("defaultitemtitle");
				}
				items[i] = new DratazaMenuItem(null, title);
			}
			init(items, false, selectedIndex);
		}
	}

	public PublicationPane(PublicationPaneObserver o) {
		super("publicationpane", null, null);
		__observer = o;
	}
	
	public DratazaTTS getTTS() {
		return __tts;
	}
	
	/**
	 * Opens at section 0, article 0, position 0.
	 */
	public boolean init(Publication pub) throws Exception {
		return init(pub, 0, 0, 0);
	}

	/**
	 * Returns true when a saved article was found and handed to the observer with position p.
	 * Returns false when only the menu is shown.
	 */
	public boolean init(Publication pub, int s, int a, int p) throws Exception {
		__publication = pub;
		__current = __publication;
		// If no TTS exists for the publication's locale, the default TTS and the default resources
		// are used instead.
		__tts = TTS.getInstance(__publication.getLocale());
		if (__tts == null) {
			__resources = TextResources.getInstance();
			__tts = TTS.def;
		}
		else {
			__resources = TextResources.getInstance(__publication.getLocale());
		}
		String pubName = __publication.getPublicationName(__publication.getLocale(), __resources);
		StatsLogger.println("OPEN  " + pubName);
		setLabel(pubName);
		PublicationMenu m = new PublicationMenu(__resources, __tts, "publicationpane");
		m.setObserver(this);
		m.verboseRank(true);
		m.setLabel(pubName);
		Article article = null;
		__publication.setCurrentSection(s);
		__current = __publication;
		// A negative s stays at the publication root. A missing section falls back to section 0
		// and skips the article restore. A missing article resets the current article to 0, and
		// nothing is opened.
		if (s >= 0) {
			__current = __publication.getSection(s);
			if (__current == null) {
				__current = __publication;
				__current = __publication.getSection(0);
			}
			else if (a >= 0) {
				article = __current.getArticle(a);
				if (article != null) {
					__current.setCurrentArticle(a);
				}
				else {
					__current.setCurrentArticle(0);
				}
			}
		}
		PaperItem[] content = __current.getContentArray();
		// The prefix spoken before each rank depends on whether this level holds sections or
		// articles, judged by its first entry.
		if (content.length == 0) {
			m.setPrefix(null);
		}
		else if (content[0] instanceof Section) {
			m.setPrefix(__resources.get("section"));
		}
		else {
			m.setPrefix(__resources.get("article"));
		}
		m.init(content);
		setMenu(m);
		// When an article is restored, its row is selected and the observer shows it at p, without
		// the menu grabbing focus.
		if (article != null) {
			m.setSelectedIndex(__current.getCurrentArticle());
			m.talkOnFocus(true);
			__observer.showArticle(article, p);
			return true;
		}
		else {
			m.setSelectedIndex(__current.getCurrentSection());
			m.talkOnFocus(true);
			m.grabFocus();
			return false;
		}
	}
	
	public Publication getPublication() {
		return __publication;
	}
	
	/**
	 * Rebuilds the menu for __current after moving up or down and restores its saved index. A
	 * current article below 0 leaves the default selection.
	 */
	private void showCurrentSection() {
		if (__debug.medium) {
			__debug.println("Showing section");
		}
		
		setLabel(__publication.getPublicationName(__publication.getLocale(), __resources));
		
		setMenu(null);
		
		PublicationMenu m = new PublicationMenu(__resources, __tts, "publicationpane");
		m.setObserver(this);
		m.verboseRank(true);
		m.setLabel(__publication.getPublicationName(__publication.getLocale(), __resources));
		PaperItem[] content = __current.getContentArray();
		m.talkOnFocus(true);
		m.init(content);
		if (content.length == 0) {
			m.setPrefix(null);
		}
		else {
			if (content[0] instanceof Section) {
				m.setPrefix(__resources.get("section"));
				m.setSelectedIndex(__current.getCurrentSection());
			}
			else {
				m.setPrefix(__resources.get("article"));
				if (__current.getCurrentArticle() >= 0) {
					m.setSelectedIndex(__current.getCurrentArticle());
				}
			}
		}
		
		setMenu(m);
		validate();
		getParent().validate();
		m.grabFocus();
	}

	/**
	 * Null means Escape: speech stops, and the publication either closes at the top level (logging
	 * CLOSE after the observer is told) or moves up one section.
	 */
	public void doAction(DratazaMenuItem sel) {
		if (sel == null) {
			if (__tts != null) {
				__tts.cancel();
			}
			if (__current.getParent() == null) {
				__observer.showPrevious();
				StatsLogger.println("CLOSE " + __publication.getPublicationName(__publication.getLocale(), __resources));
			}
			else {
				__current = __current.getParent();
				showCurrentSection();
			}
			return;
		}
		
		else if (sel instanceof KeyPressedItem) {
			KeyPressedItem it = (KeyPressedItem)sel;
			// F8, or Meta+Enter
			if (it.getKeycode() == KeyEvent.VK_F8 || (it.getKeycode() == KeyEvent.VK_ENTER && it.isMetaDown())) {
				streamArticles(__current.getContentArray()[it.getIndex()]);
			}
			return;
		}
		// The selection index maps into __current's content array, in the same order
		// PublicationMenu.init built the rows.
		PaperItem it = __current.getContentArray()[sel.getIndex()];
		if (it instanceof Section) {
			// The index is stored in the parent before descending, so returning reselects this
			// section.
			__current.setCurrentSection(sel.getIndex());
			__current = (Section)it;
			if (UserPreferences.AUTO_BOOKMARKS) {
				// Section bookmarks record -1 as the article; article bookmarks record the current
				// section and the article index.
				Bookmarks.add(__publication.getPubId(), __publication.getDate(), sel.getIndex(), -1, 1);
			}
			showCurrentSection();
		}
		else if (it instanceof Article) {
			__current.setCurrentArticle(sel.getIndex());
			if (UserPreferences.AUTO_BOOKMARKS) {
				Bookmarks.add(__publication.getPubId(), __publication.getDate(), __publication.getCurrentSection(), sel.getIndex(), 1);
			}
			// Passes 1 where init passes the restored position p.
			__observer.showArticle((Article)it, 1);
		}
	}

	private void streamArticles(PaperItem p) {
		__observer.streamArticles(p);
	}
}
