package com.drataza.util.text;

public class ParagraphSplitter{
	 /*Variables that will host the text string to work on, the two 
	  *indeces (start & start) of the word currently processed and 
	  *if __paragraphrank is the current rank of the paragraph
	*/
	private String __text;
	private int __start;
	private int __end;
	private int __rank;	  

	public ParagraphSplitter(String text){
		// The trailing "\n\n" makes the last paragraph end with a separator like the others, so
		// indexOf in next() finds an end for it.
		__text = text.trim() + "\n\n"; //strip text from evetual blank spaces
		
		startAgain();	//initialize variable
	}

	public int getRank(){
		return __rank;
	}

	public synchronized void startAgain(){
		// -2 makes the first next() set __start to __end + 2 = 0.
		__start = -2;
		__end = -2;
 		__rank = 0;
	}
	  
	//Determines if there are still words to separate in the text to process
	public boolean hasMore(boolean backward){
		// Forward continues while a separator lies after the current start; the appended "\n\n"
		// guarantees one exists until the last paragraph is passed.
		if(backward) return (__start > 0);
		else return(__text.lastIndexOf("\n\n") > __start);
	}

	public String getCurrentString(){	//return the word separated
		return __text.substring(__start, __end);
	}

	public int getCurrentStart(){	//return the index of the beginning of the word
		return __start;
	}

	public int getCurrentEnd(){	//return the index of the end of the word
		return __end;
	}
	/*Process to the next word (depending on if model is going foward or backwards 
	  *return false if it is the end (or the start, if it is backward)
	*/
	public synchronized boolean next(){
		if (!hasMore(false)) return(false);

		// Skips the two newline characters that ended the previous paragraph.
		__start = __end + 2;
		__end = __text.indexOf("\n\n", __start);

		if (__end != -1) {
			// Three or more newlines in a row produce a blank piece here; it is skipped by
			// recursing, without counting a rank.
			if(getCurrentString().trim().length() == 0) return next();
			
			__rank++;

			return(true);
		}
		else {
			// No separator remains, so the cursor is left past the last paragraph, one before the
			// new start, with an empty current string and one more rank, and false is returned.
			__start--;
			__end = __start;
			__rank++;
			return(false);
		}
	}
	
	//Process to the previous word (like if model was not going forward)
	public synchronized boolean previous(){
		if(!hasMore(true)){
			__start = -2;
			__end = -2;
			return(false);
		}
		__end = __start - 1;
		while(__end > 0  && __text.charAt(__end) == '\n') __end--;
		if(__end <= 0){
			__start = -2;
			__end = -2;
			return(false);
		}	
		// The previous paragraph begins just after the nearest "\n\n" before its end, or at 0 if
		// there is none.
		__start = __text.lastIndexOf("\n\n",__end);
		if(__start == -1){
				if(__end > 0) __start = 0;
				else __start = -2;
			}
			else __start += 2;

		if(__start != -2) {
			// __end is on the paragraph's last character; the current string ends just past it.
			__end++;
			__rank--;
			return(true);
		}
		__start = -2;
		__end = -2;
		return(false);
	}
}
