package com.drataza.vp.client.ui;

/**
 * Observer of the bad publication pane.
 *
 * This observer needs to listen to the ampOkButton
 */
public interface BadPublicationPaneObserver {
    /**
     * Called when OK is pressed on the bad publication pane.
     */
    public void hideBadPublication();
}
