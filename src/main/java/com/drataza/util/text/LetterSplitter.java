package com.drataza.util.text;

/**This class provides methods to iterate through text at the letter level.
 * To know the content of the separated letters, one can use the 
 * <code>getCurrentString</code> and indices of the current word.
 */
 public class LetterSplitter{
	 
	/**Variables that will host the text to work on, the starting and ending
	 * indices of the letter where the textBreaker is standing at 
	 * a given time and a boolean which is true when the method previous is
	 * to be returns instead of next.*/ 	 
	 private String __text;
	 /**
	  * Index of the current letter; -1 means no letter has been returned yet, so the end index is
	  * always __start + 1.
	  */
	 private int __start;
	 private boolean __goBack;


	/** Available constructor for the LetterSplitter class
	 * @param text text that will be letter split
	*/	 
	 public LetterSplitter(String text){
		 // All indices refer to the trimmed text, so leading spaces of the caller's string are
		 // never counted.
		 __text = text.trim(); //strip of eventual spaces at the beginning and end
		 startAgain(); //initialize variables
	}
	
	/** Reinitializes the starting position and the direction of search,
	 * so that the next returned word is the first one
	*/	
	public synchronized void startAgain(){
		__goBack = false;
		// -1 puts the cursor before the first letter, so the first next() lands on index 0.
		__start = -1;
	}

	/** Allows to specify wether search must be reversed or not.
	 * @param goBack If true, the next() method returns previous() method 
	 * and vice-versa
	*/
	
	public void nextIsPrevious(boolean goBack){
		__goBack = goBack;
	}

	/** Returns the search direction for next() method.
	 * @return True if the next() method should be interpreted like the 
	 * previous() method
	*/
	
	public boolean isGoingBack(){
		return __goBack;
	}
	
	/** Returns how many letters (spaces included) have already been encountered 
	 * @returns the number of letters (spaces included) separated since
	 * startAgain method was called
	 * @see #startAgain()
	*/
	public int getRank(){
		// With __start at -1 before any move this is 0; after the third letter (index 2) it is 3.
		return __start + 1;
	}
		
	/** Determines if there are still words to separate in the text to process.
	 * @param backward If set to true, indicates if there is still words preceding
	 * the word just encountered
	 * @return false if it is the end (or beginning) of the line, true otherwise.
	*/
	
	public boolean hasMore(boolean backward){
		// Backward stops at index 0 and forward at length-1, so the cursor never leaves the text;
		// on empty text forward is false at once because -1 < -1 fails.
		if(backward) return(__start > 0);
		else return(__start < __text.length() -1);
	}

	/** Returns the last encountered letter (start to previous start).
	 * @return Returns the full string filtered as the current letter, 
	 * spaces included
	*/
	
	public String getCurrentString(){
		// Throws StringIndexOutOfBoundsException if called before the first next(), while __start
		// is still -1.
		return __text.substring(__start, __start + 1);
	}

	/** Returns the starting index of the current letter.
	 * @return Index of the last encountered letter, spaces included
	*/
	
	public int getCurrentStart(){
		return __start;
	}
	
	/** Returns the ending index of current letter.
	 * @return Index of the last encountered word, spaces included
	*/
	
	public int getCurrentEnd(){
		return __start + 1;
	}
		
	/** Process to the next letter depending on __goBack value.
	 * @return true if there is still words after (depending on direction of the search)
	*/

	public synchronized boolean next(){
		// The reversal is checked before the bounds test, so next() in reverse mode obeys
		// previous()'s limit instead.
		if(__goBack) return(previous());
		if(!hasMore(false)) return(false);
	 	__start ++;
		return(true);
	} 
		
	/** Process to the previous letter (like if __goBack was true).
	 * @return true if there is still words before.
	*/

	public synchronized boolean previous(){
		if(!hasMore(true)) return(false);
        	__start--;
		return(true);
	}
	
	/**Jumps to the end of the String. Before calling next will return the last 
	* letter, before calling previous will return the second to last letter */
	public synchronized void goEnd(){
		// previous() from here moves to length-2; next() returns false, as no letter follows.
		__start = __text.length() - 1;
	}
	
	/**Jumps to the beginning. Before calling next will return the first 
	* letter, before calling previous will return nothing*/
	public synchronized void goStart(){
		startAgain();
	}
}
