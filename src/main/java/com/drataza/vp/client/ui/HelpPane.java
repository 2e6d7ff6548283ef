/*
 * An article pane that shows the help text, with the ###MAGICKEY### placeholder replaced by a
 * platform-specific key name. In the text viewer, F12 or Cmd-Enter stops the reading and asks the
 * observer to listen to the help.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Configuration;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class HelpPane extends ArticlePane
{
	private static final long serialVersionUID = 6763447881458662559L;

	public HelpPane(HelpPaneObserver observer)
	{
		super(observer);

		setName("helppane");
		__debug = Debug.getInstance("HelpPane");

		__article = new Article(null);
		__article.setName(TextResources.getInstance().get("helptitle"));
		// Any platform value other than mac, null included, gets F12. The text names only one key,
		// but the viewer accepts both keys on every platform.
		if (!"mac".equals(Configuration.PLATFORM))
		{
			__article.setContent(TextResources.getInstance().get("helpcontent")
				.replaceAll("###MAGICKEY###", "F12"));
		}
		else
		{
			__article.setContent(TextResources.getInstance().get("helpcontent")
				.replaceAll("###MAGICKEY###", "CMD-Enter"));
		}
	}

	/**
	 * Overridden to do nothing, so sentence changes in the help text trigger no extra action.
	 */
	public void currentSentenceUpdated(int sentenceId)
	{
		// nothing
	}

	protected void showViewer()
	{
		super.showViewer();

		// Reacts on key release. Enter counts only with the meta (Cmd) key held down, while F12
		// needs no modifier.
		__textViewer.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent ke)
			{
				switch (ke.getKeyCode())
				{
				case KeyEvent.VK_ENTER:
					if (ke.isMetaDown())
					{
						ke.consume();
						doStop();
						((HelpPaneObserver)__observer).listenToHelp();
					}
					break;

				case KeyEvent.VK_F12:
					ke.consume();
					doStop();
					((HelpPaneObserver)__observer).listenToHelp();
					break;
				}
			}
		});
	}
}
