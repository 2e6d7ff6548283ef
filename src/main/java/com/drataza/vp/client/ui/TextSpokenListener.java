/*
 * Callbacks for a flag query, a sentence start offset and start/end ranges of words and sentences.
 */
package com.drataza.vp.client.ui;

public interface TextSpokenListener
{
    public boolean notifyWords();
    public void setCurrentSentenceStart(int start);
    public void selectWord(int start, int end);
    public void selectSentence(int start, int end);
}
