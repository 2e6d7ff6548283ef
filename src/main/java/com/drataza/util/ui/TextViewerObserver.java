package com.drataza.util.ui;

public interface TextViewerObserver {

	/** Gives the position of the next paragraph. */
	public int nextParagraphPosition();

	/** Gives the position of the previous paragraph. */
	public int prevParagraphPosition();
	
	/** Gives the start index of the current word being read. */
	public int getCurrentWordStart();
	
	/** Tells the current sentence. */
	public void setCurrentSentence(int paragraphNum, int start);
	
	/** Tells the position of next word to read. */
	public void setCurrentWordStart(int position);
	
	/** Called when the content reading is finished. */
	public void doneReading(boolean withFocusSet);

	/**
	 * Called to stop reading; only doneReading carries a flag for whether focus should be set.
	 */
	public void quitReading();

	public void showContent();

}
