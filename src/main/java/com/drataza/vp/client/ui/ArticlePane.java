package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.text.ParagraphSplitter;
import com.drataza.util.ui.DratazaTitledPane;
import com.drataza.util.ui.TextViewer;
import com.drataza.util.ui.TextViewerObserver;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Paper;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

/**
 * The article viewer object.
 */

public class ArticlePane extends DratazaTitledPane implements TextViewerObserver {

	private static final long serialVersionUID = 4992905865318782088L;

	// Observer of this article

	protected ArticlePaneObserver __observer;


	/** The text viewer used to read the article */

	protected TextViewer __textViewer;

	/** The article currently being read */

	protected Article __article;

	/** Start sentence */

	private int __startSentenceindex = 1;

	/** The current publication */

	private Paper __publication;		

	/** The current sentence being read. */

	private int __currentSentence;

	/** The current word start, if not the beginning of the sentence */

	private int __currentWordStart;	

	/** The current sentence start */

	private int __currentSentenceStart;		

	/** The current content generated */

	private String __content;          


	/**
	 * Both flags only take effect when showViewer next builds the content.
	 */
	private boolean __includeTitle;                       
	private boolean __includeSection;          

	/** Quit reading when the article is done? */

	public boolean __quitReadingWhenDone;

	private DratazaTTS __tts;

	/**
	 * Text resources for the article's locale. Set in localInit.
	 */

	private TextResources __resources;

	/**
	 * Our local Debug
	 */

	protected Debug __debug = Debug.getInstance("ArticlePane");

	/**
	 * Construction the article pane.
	 *
	 * @param observer The callback used to notify quitting.
	 */

	public ArticlePane (ArticlePaneObserver observer) {
		// Focus given to the pane itself is passed on to the text viewer when one exists.
		super("articlepane", null, null);

		__observer = observer;
		addFocusListener(
			new FocusAdapter () {
				public void focusGained (FocusEvent event) {
					if (__textViewer != null) __textViewer.requestFocus();
				}
			});
	}

	/**
	 * Cancel reading.
	 */

	public void cancel() {
		// Needs a viewer; fails before the first init.
		__textViewer.silentCancel(); 
	}

	/**
	 *  Include article title at top of content (for streaming).
	 *
	 *  @param includeTitle Whether to include the article title.
	 */

	public void includeTitle (boolean includeTitle) {
		__includeTitle = includeTitle;
	}


	/**
	 *  Include section name at top of content (for streaming).
	 *
	 *  @param includeSection Whether to include the section name.
	 */

	public void includeSection (boolean includeSection) {
		__includeSection = includeSection;
	}

	/**
	 *  Initialize the pane for the current article.
	 */

	public void init() {
		localInit();
	}

	/**
	 * Initilize the content of this article pane given a newly set article.
	 *
	 * Sets the title of the pane corresponding to the name of the article
	 * and starts reading at the given sentence.
	 */

	public void init(Article article, int sentence) {
		__article = article;
		// Sentence indexes start at 1.
		__startSentenceindex=sentence; 
		localInit();
	}

	public void localInit() {

		// Needs __article set first; the later null check on __article does not protect this line.
		setTitle(__article.getName());

		// Default locale is used when the article has no section; otherwise the root Paper's
		// locale decides both voice and texts.
		Locale locale = Locale.getDefault();

		__publication = null;

		if (__article != null && __article.getSection() != null) {
			__publication = (Paper) __article.getSection().getRoot();
			locale = __publication.getLocale();
		}

		__tts = TTS.getInstance(locale);
		// With no voice for the locale, both the texts and the voice fall back to the defaults so
		// they match.
		if (__tts == null) {
			__resources = TextResources.getInstance(); 
			__tts = TTS.def;
		} 
		else {
			__resources = TextResources.getInstance(locale);
		} 

		// The old viewer is removed and destroyed before the new one is built, so only one listens
		// and speaks at a time.
		if (__textViewer != null) {
			remove(__textViewer);
			__textViewer.destroy();
			__textViewer = null;
		}

		showViewer();
	}

	/**
	 * Whether this pane accepts a cancel instruction.
	 *
	 * @return the text viewer's answer.
	 */

	public boolean acceptCancel() {
		return __textViewer.acceptCancel();
	}

	/**
	 * Whether this component accepts a repeat speak.
	 *
	 * @return the text viewer's answer.
	 */

	public boolean acceptRepeat() {
		return __textViewer.acceptRepeat();
	}

	/**
	 * Whether this component accepts a where am I.
	 *
	 * @return the text viewer's answer.
	 */

	public boolean acceptWhereAmI() {
		return __textViewer.acceptWhereAmI();
	}

	/**
	 * This component accept a tab event (press tab from the
	 * last component of the panel)
	 *
	 * @return boolean.
	 */

	public boolean tabPressed() {
		return __textViewer.tabPressed();
	}

	/**
	 * Escape events are handed to the text viewer.
	 *
	 * @return the text viewer's answer.
	 */

	public boolean escapePressed() {
		return __textViewer.escapePressed();
	}

	/**
	 * The application GUI description of this component.
	 *
	 * @return A description.
	 */

	public String getDescription() {	
		if (__article.getSection() != null) {	

			// Uses __publication's locale, which is set in localInit only when the article has a
			// section, as checked here.
			return 
			__resources.get("youarelistening") + " " + ((Paper) __article.getSection().getRoot()).getPublicationName(__publication.getLocale(), __resources) + ". "
			+ __resources.get("section") + " " + __article.getSection().getName() + ". "  
			+ __resources.get("article") + " - " +
			__article.getName () + ". ";
		}
		return super.getDescription();
	}

	/**
	 *  Add a keyboard listener to our viewer.
	 *
	 */

	public void addVPKeyListener(KeyListener l) {
		// Listeners must be added again after each init, since a new viewer is built every time.
		if (__textViewer != null)
			__textViewer.addKeyListener(l);
	}

	/**
	 * Diplays the article using a text viewer in the center of this package. 
	 */

	protected void showViewer () {

		// Example layout with both flags: "Section\nTitle\n\nAuthor\n\nAbstract\n\nContent\n\n"
		// followed by the end-of-article text.
		__content = ""; 

		// Assumes a section exists when __includeSection is set.
		if (__includeSection) 
			__content += __article.getSection().getName().trim() + "\n";

		if (__includeTitle)
			__content += __article.getName().trim() + "\n";

		if (__includeSection || __includeTitle)
			__content += "\n";

		if (__article.getAuthor() != null)
			__content += __article.getAuthor().trim() + "\n\n";


		if (__article.getAbstract() != null)
			__content += __article.getAbstract().trim() + "\n\n";


		if (__article.getContent() != null) 
			__content += __article.getContent().trim() + "\n\n";

		__content += __resources.get("endofarticle");

		__textViewer = 
			new TextViewer(getName(),
				       __content,
				       __startSentenceindex,
				       this,
				       __tts);

		// Braille control only applies when both accessible mode and voice-off are set.
		if (UserPreferences.ACCESSIBLE && UserPreferences.ACCESSIBLE_VOICE_OFF) {
			__textViewer.setBrailleControl(true); 
		}

		setContent(__textViewer);
	}

	/**
	 * Override the default showContent; the viewer is set up by showViewer.
	 */

	public void showContent () {
	}

	/**
	 * Visibility of the content.
	 *
	 * This method is called when the visibility of the content 
	 * is set to a different value.
	 *
	 * @param show whether the content is now visible or not visible
	 */

	public void setVisible(boolean show) {

		super.setVisible(show);

		// Set the focus on the text viewer window when this window becomes visible

		if (show && __textViewer != null) { 
			__textViewer.grabFocus(); 
		}
	}

	public void doStop() {
		__textViewer.cancel();
	}

	protected void done() {
		if (__debug.medium) __debug.println("in done");
		if (__tts != null)
			__tts.cancel();
	}

	/** Set this to true to inform the ArticlePane to quit when the current article is done reading */

	public void quitReadingWhenDone(boolean qwd) {
		__quitReadingWhenDone = qwd;
	}

	public void quitReading() {
		if (__debug.medium) __debug.println("In quitReading (). Calling abserver.quitReading ().");
		done();
		__observer.quitReading();
	}

	public void doneReading(final boolean backward) {

		if (__debug.medium)
			__debug.println("in doneReading");


		// The viewer stays frozen until handleDoneReading's finally unfreezes it; on the quit path
		// it stays frozen.
		__textViewer.freeze(true);
		// Reports sentence 1 so observers record the article as back at its start.
		currentSentenceUpdated(1);
		if (__quitReadingWhenDone) {
			quitReading();
		}
		else {
			// Handled on a separate thread, on the viewer that finished even if another article
			// replaces it meanwhile
			final TextViewer viewer = __textViewer;
			new Thread () {
				public void run() {
					setName ("Done Reading handler...");
					handleDoneReading(backward, viewer);
				}
			}.start();
		}
	}

	/**
	 * Called to indicate to observers that the current sentence has been updated.
	 *
	 * @param currentSentence The value of the current sentence in the article,
	 *        beginning with index 1.
	 */

	public void currentSentenceUpdated(int currentSentence) {
		__observer.currentSentenceUpdated(currentSentence);
	}

	//
	// Handle a done reading call, reposition and controls and read again
	// the picked location
	//

	private void handleDoneReading(boolean backward, TextViewer viewer) {
		try {

			// Only a backward finish rereads the text from sentence 1, keeping the viewer's mode;
			// a forward finish just unfreezes. A viewer already replaced is not read again.
			if (backward && viewer == __textViewer) {
				int mode = viewer.getMode();
				viewer.init();

				viewer.silentlyChangeMode(mode);
				viewer.setText(__content, 1);

				viewer.sayText(false);
			}
		} catch (Exception e) { ExceptionDebug.printStackTrace(e); }
		finally { viewer.freeze(false); }
	}

	/**
	 * Next paragraph position method, based on the current position of the reader.
	 *
	 * @return The start position of the next paragraph position.
	 */

	public int nextParagraphPosition() { 
		ParagraphSplitter splitter = new ParagraphSplitter (__textViewer.getText());
		boolean hasMore;
		// Skips paragraphs starting at or before the current sentence; the first one after it is
		// the target.
		while ((hasMore = splitter.next()) && splitter.getCurrentStart() <= getCurrentSentenceStart())
			;
		// With no later paragraph, the position stays at the current sentence.
		if (hasMore)
			return splitter.getCurrentStart(); 
		else
			return __currentSentenceStart;
	}

	/**
	 * Previous paragraph position method, based on the current position of the reader.
	 *
	 * @return The start position of the previous paragraph position.
	 */

	public int prevParagraphPosition() {
		ParagraphSplitter splitter = new ParagraphSplitter (__textViewer.getText());
		// Two steps back from the first paragraph past the reader land on the start of the
		// previous paragraph; 0 when there is none.
		while (splitter.next() && splitter.getCurrentStart() <= getCurrentSentenceStart())
			;
		if (!splitter.previous()) return 0;
		if (!splitter.previous()) return 0;
		return splitter.getCurrentStart(); 
	}

	/**
	 * Set the current reading sentence.
	 *
	 * @param rank The rank of the new sentence being read.
	 * @param start The position of the new sentence being read.
	 */

	public void setCurrentSentence(int rank, int start) {

		if (__debug.medium) { 

			__debug.println("(current sentence) Sentence/Start/WordStart: "
					+  __currentSentence + "/" + 
					__currentSentenceStart + "/" + getCurrentWordStart());
		}

		// A new sentence clears the word position, so getCurrentWordStart falls back to the
		// voice's position.
		__currentWordStart = 0;
		__currentSentence = rank;
		__currentSentenceStart = start;

		if (__debug.medium) { 

			__debug.println("(next sentence) Sentence/SentenceStart/WordStart: "
					+  __currentSentence + "/" + 
					__currentSentenceStart + "/" + getCurrentWordStart());
		}

		currentSentenceUpdated(__currentSentence);
	}

	/**
	 * Set the position of the start of the current word being read, if other than at the beginning of the current sentence.
	 *
	 * @param start The position of the start of the current word being read.
	 */

	public void setCurrentWordStart(int start) {
		__currentWordStart = start;
	}

	/**
	 * Return the current word start, based on the value set by the TTS if the current word start was not set previously.
	 *
	 * @return The current word start.
	 */

	public int getCurrentWordStart() {
		// 0 means unset, so a word that truly starts at position 0 is reported by the voice
		// instead.
		if (__currentWordStart != 0) return __currentWordStart;
		return __tts.getCurrentWordStart();
	}

	public int getCurrentSentenceStart() {
		return __currentSentenceStart;
	}

}
