/*
 * Reuses ArticlePane to show facts about one publication as article text. The constructor sets up
 * an empty placeholder article. init fills it from a PricesPaperMenuItem and then runs
 * ArticlePane's init, so init must be called for each paper before it is shown.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Article;

public class PaperInfoPane extends ArticlePane {

  private static final long serialVersionUID = -7415188883609613644L;

  public PaperInfoPane(PaperInfoPaneObserver observer) {
    super(observer);
    this.setName("paperinfopane");
    this.__debug = Debug.getInstance("PaperInfoPane");
    // The placeholder gets its name from the "paperinfopanetitle" resource and empty content until
    // init runs.
    this.__article = new Article(null);
    this.__article.setName(TextResources.getInstance().get("paperinfopanetitle"));
    this.__article.setContent("");
  }

  /**
   * Builds the text as labelled sections separated by blank lines, with labels taken from text
   * resources.
   */
  public void init(PricesPaperMenuItem item) {
    String content = TextResources.getInstance().get("publication") + " : " + item.getPaperLabel() + ".";
    // The "###NNN" markers in the availability and description texts become line breaks.
    content += "\n\n" + TextResources.getInstance().get("availability") + " : " + item.getPaperWhen().replaceAll("###NNN","\n");
    content += "\n\n" + TextResources.getInstance().get("description") + " : " + item.getPaperDescription().replaceAll("###NNN","\n");
    // Only the print run and the three prices are skipped when null.
    if (item.getPaperTirage()!=null) content += "\n\n" + TextResources.getInstance().get("tirage") + " : " + item.getPaperTirage() + ".";
    content += "\n\n" + TextResources.getInstance().get("website") + " : " + item.getPaperWeb(); 
    content += "\n\n" + TextResources.getInstance().get("prices") + " :  ";
    // replaceAll takes a regular expression, so the dot is escaped; "9.90" becomes "9,90". An
    // unescaped "." would replace every character. If all three prices are null, the prices
    // heading still appears with nothing after it.
    if (item.getPaperPrice3m()!=null) content += "\n" + TextResources.getInstance().get("subs3m") + ", " + item.getPaperPrice3m().replaceAll("\\.", ",") + ".";
    if (item.getPaperPrice6m()!=null) content += "\n" + TextResources.getInstance().get("subs6m") + ", " + item.getPaperPrice6m().replaceAll("\\.", ",") + ".";
    if (item.getPaperPrice12m()!=null) content += "\n" + TextResources.getInstance().get("subs12m") + ", " + item.getPaperPrice12m().replaceAll("\\.", ",") + ".";
    __article.setContent(content);
    // The content is stored before ArticlePane's init is called.
    super.init();
  }

}
