package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.PaperItem;
import com.drataza.vp.util.Section;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Streams the articles of a publication one after another in an article pane.
 */

public class ArticleStreamer extends Thread implements ArticlePaneObserver {

    /** The main UI interface */

    private NisUI __ui;

    /** The current publication */

    private Publication __publication;

    /** The current section */

    private Section __section;

    /** The current article */

    private Article __article;

    /** The article pane */

    private ArticlePane __apane;

    /** The key adapter */

    private KeyAdapter __kl;

    /**
     * Our local Debug
     */

    protected Debug __debug = Debug.getInstance("ARTICLE-STREAMER");

    /**
     * A streaming listener.
     *
     * @param ui The UI of the entire NIS
     * @param p The current paper item
     */

    public ArticleStreamer (NisUI ui, PaperItem p) {

        setName("Article Streamer");
        __ui = ui;

        // First, go down to the first article while on a section

        while (p instanceof Section)
            p = ((Section) p).getContentArray()[0];

        //
        // Set the key listener
        //

        __kl =
	    new KeyAdapter() {
                public void keyPressed (KeyEvent ke) {
                    switch (ke.getKeyCode()) {
                    default: break;
                    }
                }

                public void keyReleased (KeyEvent ke) {
                    switch (ke.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                    	// Enter only stops streaming when the meta key is held; F8 always stops
                    	// it.
                    	if (ke.isMetaDown()) {
                    		ke.consume();
                    		done ();
                    	}
                    	break;
                    case KeyEvent.VK_F8:

                    	ke.consume();
                        done();
                        break;
                    default: break;
                    }
                }
            };

        //
        // Set the start parameters
        //

        __article = (Article) p;
        __section = __article.getSection();

        Section s = __section;

        // Walks up to the root section, which must be a Publication.
        while (s.getParent() != null)
            s = s.getParent();
        __publication = (Publication) s;
        __publication.setCurrentSection(__publication.getSectionIndex(__section));
        __section.setCurrentSection(0);
        __section.setCurrentArticle(__section.getArticleIndex(__article));

        //
        // Start streaming...
        //

        __apane = new ArticlePane(this);
        __apane.includeSection(true);
        __apane.includeTitle(true);
        __apane.quitReadingWhenDone(true);
        // The pane calls quitReading at the end of each article, which is what moves on to the
        // next one.
        __apane.init(__article, 1);
        __apane.addKeyListener(__kl);
        __apane.addVPKeyListener(__kl);
        __ui.removePane("articlepane");
        __ui.addPane (__apane, "articlepane");
        __ui.show("articlepane");
    }

    /**
     * The currently read sentence was updated
     *
     * @param currentSentence The index of the current sentence starting at 1
     */

    public void currentSentenceUpdated(int currentSentence) {
        // Each sentence change records a bookmark as publication, section, article and sentence,
        // when auto bookmarks are on.
        if (UserPreferences.AUTO_BOOKMARKS)
            Bookmarks.add(
			  __publication.getPubId(), 
			  __publication.getDate(),
			  __publication.getCurrentSection(),
			  __section.getCurrentArticle(),
			  currentSentence);
    }

    /**
     * Called when an article is done; moves on to the next article.
     */

    public void quitReading() {

        // At the last article of a section, moves to the next section; at the last section of the
        // publication, stops.
        if (__section.getCurrentArticle() >= __section.getContentArray().length - 1) {
            if (__publication.getCurrentSection() >= __publication.getContentArray().length - 1) {
                __publication.setCurrentArticle(-1);
                done();
                return;
            }

            __publication.setCurrentSection(__publication.getCurrentSection() + 1);

            __section = __publication.getSection(__publication.getCurrentSection());
            // Set to -1 so the increment below picks article 0 of the new section.
            __section.setCurrentArticle(-1);
        }

        __section.setCurrentArticle(__section.getCurrentArticle() + 1);
        __article = (Article) (__section.getContentArray()[__section.getCurrentArticle()]);
        if (__debug.medium) __debug.println("Start reading next article...");
        __apane.cancel();

        // Short pause between the cancel of one article and the start of the next.
        try { Thread.sleep(500); } catch (Exception e) { ExceptionDebug.printStackTrace(e); }
        
        __apane.init(__article, 1);
        // init builds a new viewer, so the key listener must be added again.
        __apane.addVPKeyListener(__kl);
        __apane.requestFocus();
        __apane.getParent().validate();
    }

    //
    // Quit streaming the article
    //

    private void done() {
        if (__debug.medium) __debug.println("Quitting article streamer...");
        __apane.cancel();
        // Takes the pane out of the UI and goes back to the screen shown before it.
        __ui.removePane("articlepane");
        __ui.showPrevious();
    }
}
