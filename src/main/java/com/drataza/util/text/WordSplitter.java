package com.drataza.util.text;

import java.text.BreakIterator;

/**This class provides methods to iterate through text at the word level.
 * To know the content of the separated word, one can use the 
 * <code>getCurrentString</code> and indices of the current word.
 * This class also provides the <code>getWordRank</code> method in case
 * it would be used to parse a text from its beginning to its end. This
 * class is language dependent, as it relies on the default
 * <code>Locale</code> word <code>BreakIterator</code>.
 */
 public class WordSplitter{
	 
	/**Variables that will host the text to work on, the two indices (start & end)
	 * of the word currently processed, an integer that will represent the position
	 * of the current word in the text (word space separated), a boolean which is true
	 * when the method <code>previous</code> is to be returns instead of next, and
	 * finally a <code>BreakIterator</code> object.*/ 	 
	 private String __text;
	 private int __start;
	 private int __end;
	 private boolean __goBack;
	 private int __wordRank; 
	 private BreakIterator __boundary;

	/** Available constructor for the WordSplitter class
	 * @param text text that will be word splited
	*/
	
	public WordSplitter(String text){
		__text = text.trim(); //strip of eventual spaces at the beginning and end
		startAgain(); //initialize variables
	}

	/** Returns how many words (spaces included and depending on direction of search) have already been encountered 
	 * @returns the number of words (spaces included and considering search method) separated since
	 * startAgain method was called
	 * @see #startAgain()
	*/
	public int getWordRank(){
		return __wordRank;
	}

	/** Reinitializes the starting position and the direction of search,
	 * so that the next returned word is the first one
	*/
	
	public synchronized void startAgain(){
		__start = -1;
		__end = 0;
		__wordRank = 0;
		// A new BreakIterator for the default Locale is made each time, so the word boundaries
		// follow that Locale.
		__boundary = BreakIterator.getWordInstance();
		__boundary.setText (__text); 
		
	}
	  
	/** Determines if there are still words to separate in the text to process.
	 * @param backward If set to true, indicates if there is still words preceding
	 * the word just encountered
	 * @return false if it is the end (or beginning) of the line, true otherwise.
	*/
	
	public boolean hasMore(boolean backward){
		// BreakIterator returns DONE (-1) at the ends, so -1 in either index marks that the text
		// is exhausted in that direction.
		if(backward) return(__start != -1);
		else return(__end != -1);
	}
	
	/** Returns the last encountered word (start to end).
	 * @return Returns the full string filtered as the current world, 
	 * spaces included or null if there is no more words. 
	*/
	
	public String getCurrentString(){
		if(__start == -1 || __end == -1) return null;
		else return __text.substring(__start, __end);
	}

	/** Returns the starting index of the current word.
	 * @return Index of the last encountered word, spaces included
	*/
	
	public int getCurrentStart(){
		return __start;
	}
	
	/** Returns the ending index of current word.
	 * @return Index of the last encountered word, spaces included
	*/
	
	public int getCurrentEnd(){
		return __end;
	}
	/** Legacy. <code>next(boolean)</code> should be used instead
	 * @see #next(boolean)
	*/
	public boolean next(){
		return next(true);
	}

	/** Process to the next word depending on __goBack value.
	 * @return true if there is still words after (depending on direction of the search)
	*/

	public synchronized boolean next(boolean updateHistory){
		if(__goBack) return(previous());
		
		if(!hasMore(false)) return(false);

		if(__start == -1){
			__start = __boundary.first();
			__end = __boundary.next();
		}
		else {
			__start = __end;
			__end = __boundary.next();
		}
        
		// When the iterator returns DONE, __end becomes -1, so hasMore(false) will be false from
		// now on.
		if(__end == -1) return false; //while directly after a new line won't return false
		// Whitespace and blank pieces between words are skipped and never counted in the rank.
		if(getCurrentString().trim().length() == 0) return next(false); //an if is necessary

		__wordRank++;
		return(true);
	} 
	
	/** Allows to specify wether search must be reversed or not.
	 * @param goBack If true, the next() method returns the previous() method 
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
		
	
	/** Process to the previous word (like if __goBack was true).
	 * @return true if there is still words before.
	*/

	public synchronized boolean previous(){
		if(!hasMore(true)) return(false);

		if(__end == -1){
			__end = __boundary.last();
			__start = __boundary.previous();
			// Raised here once, then lowered below, so reaching the last word from the end leaves
			// the rank unchanged.
			__wordRank++;
		}
		else {
			__end = __start;
			__start = __boundary.previous();
		}
		
		// __start is DONE, so hasMore(true) is false from now on.
		if(__start == -1) return false;
		if(getCurrentString().trim().length() == 0) return previous(); //an if is necessary
		
		__wordRank--;
		return(true);
	}
	
	/**Does all next(), before calling previous will return the last 
	* word */
	public synchronized void goEnd(){
		boolean isGoingBack = isGoingBack();
		__goBack = false;
		
		while(hasMore(false)){
			next();
		}
		// The forward loop ends past the last word with __end at -1, so this previous() returns to
		// the last word itself.
		previous();
		
		__goBack = isGoingBack;
	}
	
	/**Jumps to the beginning. Before calling next will return the first 
	* word, before calling previous will return nothing*/
	public synchronized void goStart(){
		startAgain();
	}
}
