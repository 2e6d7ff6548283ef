package com.drataza.vp.client.ui;

/**
 * Observer of an article pane object.
 */

public interface ArticlePaneObserver {

    /**
     * Quit reading this article.
     */

    public void quitReading();

    /**
     * The current sentence being read was updated
     *
     * @param currentSentence The value of the current sentence, starting at 1.
     */

    public default void currentSentenceUpdated(int currentSentence) {}
}
