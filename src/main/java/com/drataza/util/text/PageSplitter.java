package com.drataza.util.text;

public class PageSplitter{
	 /*Variables that will host the text string to work on, the two 
	  *indeces (start & start) of the word currently processed and 
	  *if __paragraphrank is the current rank of the paragraph
   */
	private String __text;
	private int __start;
	private int __end;
	private int __rank;
	
	public PageSplitter(String text){
		// Indices refer to the trimmed text.
		__text = text.trim(); //strip text from evetual blank spaces
		startAgain();	//initialize variable
	}

	public int getRank(){
		return __rank;
	}

	public synchronized void startAgain(){
		__start = -1;
		__end = 0;
		__rank = 0;
	}
	  
	//Determines if there are still words to separate in the text to process
	public boolean hasMore(boolean backward){
		// Always true in both directions, so next() and goEnd() never stop on their own.
		return true;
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
		if(!hasMore(false)) return(false);

		// Before any move __start is -1, so substring throws here on the first call.
		if(getCurrentString().trim().length() == 0) return next();
			
		__rank++;
		return(true);
	}
		
	//Process to the previous word (like if model was not going forward)
	public synchronized boolean previous(){
		if(!hasMore(true)) return(false);
		
		if(getCurrentString().trim().length() == 0) return previous();
		
		__rank--;
		return(true);
	}
	
	/**Does all next(), before calling previous will return the last 
	* word */
	public synchronized void goEnd(){
		while(hasMore(false)){
			next();
		}
		previous();
	}
}
