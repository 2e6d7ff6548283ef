/*
 * Message pane that shows the "nothingdownloaded" text and asks its observer to hide it when OK is
 * pressed.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

public class NothingDownloadedPane extends DratazaMessagePane {

  private static final long serialVersionUID = 353728502692884755L;
  private NothingDownloadedPaneObserver __observer;

  public NothingDownloadedPane(NothingDownloadedPaneObserver observer) {
    super("nothingpane",new String[] {TextResources.getInstance().get("nothingdownloaded")});
    __observer = observer;
  }

  /**
   * OK only notifies the observer; the pane does not remove itself.
   */
  public void ampOkPressed() {
    __observer.hideNothingDownloaded();
  }

  /**
   * The description joins the message and the OK button text, each ending with a period.
   */
  public String getDescription() {
    return TextResources.getInstance().get("nothingdownloaded") + ". " + TextResources.getInstance().get("okbutton") + ".";
  }

}
