/*
 * Callbacks through which a publication pane asks its owner to navigate or stream articles.
 */
package com.drataza.vp.client.ui;

import com.drataza.vp.util.Article;
import com.drataza.vp.util.PaperItem;

public interface PublicationPaneObserver {
  public void showMainMenu();
  public void showArticle(Article article, int frame);
  public void showPrevious();
  public void streamArticles(PaperItem article);
}
