/*
 * Builds an about article whose text is the given banner, a blank line, then the "aboutinfo"
 * resource with its ###MAGICKEY### placeholder replaced by the key text for the current platform,
 * and a closing period. When the viewer is shown, it adds a key listener to the text viewer.
 * Meta+Enter on press, or F12 on release, then opens the desktop mail client. The mail is
 * addressed to the support resource, with a subject built from the question resource and the
 * program version.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Configuration;

import java.awt.Desktop;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;

public class AboutPane extends ArticlePane {
	
	private static final long serialVersionUID = -3332673161502613077L;
	
	/**
	 * @param ao AboutPaneObserver
	 * @param openingBanner text shown before the about information
	 */
	public AboutPane(
					AboutPaneObserver ao,
					String openingBanner) {
		
		super(ao);

		setName("about");

		__debug = Debug.getInstance("AboutPane");
		
		String about;
				
		if (!"mac".equals(Configuration.PLATFORM)) {
			// replaceAll reads the placeholder as a regular expression; '#' has no special meaning
			// there, so it matches the literal text.
			about = TextResources.getInstance().get("aboutinfo").replaceAll("###MAGICKEY###",TextResources.getInstance().get("magickey-pc"));
		}
		
		else {
			about = TextResources.getInstance().get("aboutinfo").replaceAll("###MAGICKEY###",TextResources.getInstance().get("magickey-mac"));
		}
		
		// With banner "Hello" and resolved text "Press X to start", the content becomes
		// "Hello\n\nPress X to start.".
		about = openingBanner + "\n\n" + about + ".";
		
		__article = new Article(null);

		__article.setName(TextResources.getInstance().get("abouttitle"));
		__article.setContent(about);
	}
	/**
	 * @see com.drataza.vp.client.ui.ArticlePane#currentSentenceUpdated(int)
	 */
	public void currentSentenceUpdated(int index) {
	}

	/**
	 * @see com.drataza.vp.client.ui.ArticlePane#showViewer()
	 */
	protected void showViewer() {
		super.showViewer();
		__textViewer.addKeyListener(new KeyAdapter() {
		
			public void keyPressed(KeyEvent ke) {
				switch(ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					if (ke.isMetaDown()) {
						// The press is consumed so Meta+Enter does no other handling in the
						// viewer.
						sendEmail();
						ke.consume();
					}
					break;
				}
			}
			
			
			public void keyReleased(KeyEvent ke) {
				switch(ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					// The mail was sent on the press; the release is only swallowed.
					if (ke.isMetaDown()) {
						ke.consume();
					}
					break;
				case KeyEvent.VK_F12:
					// F12 acts on release, unlike Meta+Enter, which acts on the press.
					sendEmail();
					ke.consume();
					break;
				}
			}
			
		});
	}

	private void sendEmail() {
		
		try {
			// Without desktop support, nothing happens and no error is reported.
			if (Desktop.isDesktopSupported()) {
				// The three-argument URI constructor quotes illegal characters, so spaces in the
				// subject text are percent-encoded in the mailto URI.
				URI uriMailTo = new URI(
						"mailto",
						TextResources.getInstance().get("supportemail") + "?subject=" + TextResources.getInstance().get("vpquestion") + " " + VpVersion.getVersion(),
						null);
				Desktop.getDesktop().mail(uriMailTo);
			}
		}
		
		catch(Exception e) {
			// URI syntax errors and a missing or failing mail handler are only logged; the pane
			// stays as it is.
			ExceptionDebug.printStackTrace(e);
		}
		
	}
	
}
