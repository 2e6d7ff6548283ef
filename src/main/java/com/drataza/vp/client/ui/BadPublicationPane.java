/*
 * Shows a fixed four-line bad-publication message from text resources and, when OK is pressed,
 * leaves hiding it to the observer given at construction.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;

/**
 * Pane indicating that the publication was bad.
 */

public class BadPublicationPane extends DratazaMessagePane {
    private static final long serialVersionUID = 4108931291322854435L;

    private BadPublicationPaneObserver __observer;

    public BadPublicationPane(BadPublicationPaneObserver observer) {
	super ("badpublicationpane", new String [] {
	    TextResources.getInstance().get("badpublication"),
	    TextResources.getInstance().get("badpublication1"),
	    TextResources.getInstance().get("badpublication2"),
	    TextResources.getInstance().get("badpublication3")
		});
	__observer = observer;
    }

    /**
     * Return the description of this pane.
     *
     * @return the text description of the pane.
     */

    public String getDescription() {
	// Repeats the same four message texts plus the OK button label, joined by spaces and ending
	// with a period, so the spoken description covers the whole pane.
	return TextResources.getInstance().get("badpublication") + " " 
	    + TextResources.getInstance().get("badpublication1") + " "
	    + TextResources.getInstance().get("badpublication2") + " "
	    + TextResources.getInstance().get("badpublication3") + " "
	    + TextResources.getInstance().get("okbutton") + ".";
    }


    public void ampOkPressed() {
	// The pane does not hide or remove itself; the observer alone handles closing.
	__observer.hideBadPublication();
    }
}
