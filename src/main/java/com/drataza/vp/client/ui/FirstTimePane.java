/*
 * Shows the first-run welcome text as an article. init builds an Article from the firsttimetitle
 * and firsttimetext resources and passes it to the base article pane.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Article;

public class FirstTimePane extends ArticlePane
{
	private static final long serialVersionUID = 241038382718367730L;

	public FirstTimePane(FirstTimePaneObserver observer)
	{
		super(observer);
		setName("firsttimepane");
		__debug = Debug.getInstance("FirstTimePane");
	}

	@Override
	public void init()
	{
		Article art = new Article(null);

		art.setName(TextResources.getInstance().get("firsttimetitle"));
		art.setContent(TextResources.getInstance().get("firsttimetext"));

		// Set before super.init, so the flag is already in place when the base pane starts on this
		// article.
		__quitReadingWhenDone = true;

		super.init(art, 1);
	}
}
