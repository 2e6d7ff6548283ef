/*
 * Shows a message pane offering to resume at the latest bookmark, with lines for an intro, the
 * publication name and date, and the bookmark's section and article. The static helpers build
 * these lines inside the super constructor call, reading Bookmarks.getLatest() at construction
 * time. OK asks the observer to open the bookmark; Cancel asks it to return to the previous
 * screen.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.Section;

public class LatestBookmarkAlertPane extends DratazaMessagePane {

	private LatestBookmarkPaneAlertObserver __observer;
	private Publication                     __publication;

	public LatestBookmarkAlertPane(LatestBookmarkPaneAlertObserver observer, PublicationDef pubDef, Publication publication) {
		// Section and article lines become empty strings when the bookmark does not resolve to an
		// existing section or article.
		super("latestbookmarkalertpane",
				new String[] {
				TextResources.getInstance().get("latestbookmarkalertpaneintro"),
				LatestBookmarkAlertPane.getPublicationName(pubDef),
				LatestBookmarkAlertPane.getSectionLabel(publication),
				LatestBookmarkAlertPane.getArticleTitle(publication)
		},true,true);

		__publication = publication;
		__observer = observer;
	}

	/**
	 * Ends a line as a sentence for speech: "Sports" becomes "Sports.", "News!" stays unchanged,
	 * and null is returned as null.
	 */
	private static String addLastDot(String message) {
		if(message==null)
			return null;
		if(!message.endsWith(".") && !message.endsWith("!") && !message.endsWith("?"))
			return message+".";
		else
			return message;
	}

	private static String getPublicationName(PublicationDef pubDef) {
		return pubDef.getPublicationNameDate();
	}

	private static String getSectionLabel(Publication publication) {

		// A negative section index means the bookmark has no section; a section missing from the
		// publication also gives an empty line.
		if(Bookmarks.getLatest().getSection()>=0){
			Section section = publication.getSection(Bookmarks.getLatest().getSection());
			if(section!=null)
				return TextResources.getInstance().get("Section")+": "+addLastDot(section.getName());
		}

		return "";
	}

	private static String getArticleTitle(Publication publication) {

		// Both indices must be non-negative and both the section and the article must exist;
		// otherwise the line is empty.
		if(Bookmarks.getLatest().getSection()>=0 && Bookmarks.getLatest().getArticle()>=0){
			Section section = publication.getSection(Bookmarks.getLatest().getSection());
			if(section!=null) {
				Article article = section.getArticle(Bookmarks.getLatest().getArticle());
				if(article!=null)
					return TextResources.getInstance().get("Article")+": "+addLastDot(article.getName());
			}
		}

		return "";
	}

	public void ampOkPressed() {
		// Hands the stored publication to the observer so it can be opened at the bookmark.
		__observer.showLatestBookmark(__publication);
	}

	public void ampCancelPressed() {
		__observer.showPrevious();
	}

}
