/*
 * A message pane telling the user that a publication's subscription has expired. init must run
 * before the pane is shown or described, because the labels and getDescription both read the
 * stored Subscription. OK sets the done flag and asks the observer to hide the pane. boundString
 * shortens the publication label with an ellipsis so it fits the pane's width.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.vp.util.Labels;
import com.drataza.vp.util.Subscription;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class SubscriptionExpiredPane extends DratazaMessagePane {
	private static final long serialVersionUID = -6012686740341641667L;
	private SubscriptionExpiredPaneObserver __observer;
	private boolean __done;
	private Subscription __sub;
	
	public SubscriptionExpiredPane(SubscriptionExpiredPaneObserver observer) {
	  super("subscriptionexpired", null);
	  __observer = observer;
	}
	
	public void init(Subscription sub) {
	  // Resetting done lets the same pane be reused for another subscription.
	  __done = false;
	  __sub = sub;
	  // Six lines; only the publication label is width-bounded, the fixed texts are not.
	  setLabels(new String[] {
	    TextResources.getInstance().get("subscriptionexpiredl1"),
	    boundString(Labels.getLabel(__sub.getPubId())),
	    TextResources.getInstance().get("subscriptionexpiredl1-1"),
	    TextResources.getInstance().get("subscriptionexpiredl2"),
	    TextResources.getInstance().get("subscriptionexpiredl3"),
	    TextResources.getInstance().get("subscriptionexpiredl4")
	  });
	}
	
	public boolean done() {
	  return __done;
	}
	
	@Override
  public String getDescription() {
	  // The spoken form joins the same texts with spaces, using the untrimmed label, and adds the
	  // OK button text and a final period.
	  return TextResources.getInstance().get("subscriptionexpiredl1")
      + " "
      + Labels.getLabel(__sub.getPubId())
      + " "
      + TextResources.getInstance().get("subscriptionexpiredl1-1")
      + " "
      + TextResources.getInstance().get("subscriptionexpiredl2")
      + " "
      + TextResources.getInstance().get("subscriptionexpiredl3")
      + " "
      + TextResources.getInstance().get("subscriptionexpiredl4")
      + " "
      + TextResources.getInstance().get("okbutton")
      + ".";
	}
	
	public String boundString(String text) {
	  FontMetrics metrics = getFontMetrics(getCurrentFont());
	  // The budget is the pane width minus 100 pixels; before layout the width is 0 or less, so
	  // 500 pixels is used instead.
	  int max = getSize().width - 100;
	  if(max <= 0) max = 500;
	  
	  // The text is padded with a space on each side, and this padded width is what gets compared.
	  String tmp = " " + text + " ";
        if(metrics.stringWidth(tmp) >= max) {
          // An empty text cannot be shortened, so its padded form is returned even when too wide.
          if(text.length() == 0) return tmp;
          do {
            // Removes one character per pass, with "..." replacing the trailing space. For
            // example, with max 500 and a label 540 pixels wide, characters come off the end until
            // " label..." measures 500 or less.
            text = text.substring(0,text.length()-1);
            tmp = " " + text + "...";
          }
          while(metrics.stringWidth(tmp) > max);
          return tmp;
        }
    return tmp;
	}
	
	private Font getCurrentFont(){
    // Returns the first FontUIResource in UIManager's defaults, in that table's enumeration order,
    // or null when none is found.
    Enumeration<Object> keys = UIManager.getDefaults().keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof FontUIResource)
        return ((FontUIResource) value);               
    }
    return null;
  }
	
	@Override
  public void ampOkPressed() {
	  // done is set before the observer call, so a check of done() made while hiding already sees
	  // true.
	  __done = true;
	  __observer.hideSubscriptionExpired();
  }
}
