package com.drataza.util.text;

public class SentenceSplitter{	//public class def

	/*Variables that will host the text string to work on, the two 
	  *indeces (start & start) of the word currently processed and the 
	  *LetterSplitter object currently used
	*/
	private String __text;
	private int __start;
	private int __end;
	private boolean __goBack;
	private ArrayListInteger __history = new ArrayListInteger();
	private int __sentenceRank;
	
	private WordSplitter __wordSplitter;
	private LetterSplitter __letterSplitter;
	
	public SentenceSplitter(String text){
		__text = text.trim(); //strip text from evetual blank spaces
	}

	//Reinitializes the starting position so that the next returned word is the first one
	public synchronized void startAgain(){
			__history.clear();
			__start = 0;
			__end = 0;
			__sentenceRank = 0;
	}
	
	public WordSplitter getWordSplitter(){	//returns the word object reference to the WordSplitter in usage
		return __wordSplitter;
	}

	public LetterSplitter getLetterSplitter(){ //returns the letter object reference to the LetterSplitter in usage
		return __letterSplitter;
	}

	public int getSentenceRank(){ //return the number of sentence that have been separated
		return __sentenceRank;
	}
	
	/**
	 * Only strictly increasing starts are stored, so the history stays sorted and a repeated start
	 * is never added twice.
	 */
	private void addHistory(int start){
		if (__history.size() == 0)
			__history.add(start);
		else if (start > __history.getInteger(__history.size()-1).intValue())
			__history.add(start);
	}
	
	//Jumps to the beginning... will return the first sentence if next() is called
	public synchronized void goStart(){
		startAgain();
	}
	
	//Jumps to the end of... the last word will be the first returned if previous() is called
	public synchronized void goEnd(){
		// Direction is forced forward so that next() walks to the end, then restored for the
		// caller.
		boolean isGoingBack = __goBack;
		__goBack = false;
		while(hasMore()){
			next();
		}
		previous();
		__goBack = isGoingBack;
	}

	 //Determines if there are still words to separate in the text to process
	public boolean hasMore(){
		// The text has no separator appended, so the last sentence ends at the text end.
		return(__end < __text.length()-1);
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
	/*legacy*/ public boolean next(){
		return next(true);
	}
	/*Process to the next word (depending on if model is going foward or backwards 
	  *return false if it is the end (or the start, if it is backward)
	*/
	public synchronized boolean next(boolean updateHistory){
		if(__goBack) return(previous());
		if(!hasMore()) return(false);

		// A piece skipped by handleSpecials was counted already by the next() that reached it; only
		// a skip from previous() at the text's first piece (history emptied) counts, undoing its step.
		if(updateHistory || __history.size() == 0) __sentenceRank++;
		
		// Recursive calls from handleSpecials pass false so that merged pieces do not leave extra
		// entries in the history.
		if(updateHistory) addHistory(__start);
		
		// The next sentence starts after the last terminator before __end+1, with punctuation and
		// blanks skipped.
		__start = currentStart(__end+1);
		
		if(!preHandleSpecials()){
			__end = currentEnd(__start);
			handleSpecials();
		}
		
		// New word and letter splitters are built for each sentence; earlier references stay on
		// the old sentence.
		__wordSplitter = new WordSplitter(getCurrentString());
		__letterSplitter = new LetterSplitter(getCurrentString());
			
		return(true);
	} 
	
	public void nextIsPrevious(boolean goBack){
		__goBack = goBack;
	}

	public boolean isGoingBack(){
		return __goBack;
	}
	
	//Process to the previous word (like if model was not going forward)
	public synchronized boolean previous(){
		// Back at the first sentence: no earlier start exists.
		if(__start == 0) return(false);
	
		if(__history.size() == 0) return(false);

		__sentenceRank--;
		
		// The popped start is the beginning of the sentence before the current one, so the end is
		// computed again from it.
		__start = __history.remove(__history.size() -1).intValue();
			
		__end = __start;

		if(!preHandleSpecials()){
			__end = currentEnd(__start);
			handleSpecials();
		}
		__wordSplitter = new WordSplitter(getCurrentString());
		__letterSplitter = new LetterSplitter(getCurrentString());
		
		return(true);
	}

	private int currentStart(int wordStart){
		// If nothing precedes, the sentence starts at the text beginning.
		if (wordStart <= 0) return 0;
		wordStart = getEnd(__text.substring(0, wordStart));
		wordStart = findFirstNoneBlank(__text, wordStart);
		return wordStart;
	}

	private int findFirstNoneBlank(String text, int starting){
		char tempchar;
		int length = text.length() -1;

		if (starting < length){
			tempchar = text.charAt(starting);
			while(starting < length && (tempchar == '.' || tempchar == '\n' || 
				tempchar == '?' || tempchar == '!' || tempchar == ';' || 
				tempchar == '»' || tempchar == ' ' || tempchar == '\t')){
					starting++;
					tempchar = text.charAt(starting); 
			}
			return(starting);
		}
		// At or past the last index the search does not run, so the result is one less than the
		// given position.
		return(starting-1);
	}
	/*check for the character making a sentence ending in text (character: the previous sentence in text)
		* and return the index of the last one found
	*/
	private int getEnd(String text){
		int indeces[] = new int[5];
		int index = 0;

		indeces[0] = text.lastIndexOf(".");	//search index of the last period in text
		indeces[1] = text.lastIndexOf("?");	//search index of the last question mark in text
		indeces[2] = text.lastIndexOf("!");	//search index of the last exclamation mark in text
		indeces[3] = text.lastIndexOf("\n"); //search index of the last new line in text
		indeces[4] = text.lastIndexOf(";");	//search index of the last semicolon in text

		for(int i = 0; i < indeces.length; i++)//sort the results in order to know the last one
			if(indeces[i] > indeces[index]) index = i;

		// No terminator found means the sentence starts at index 0.
		if(indeces[index] == -1) return(0);
		return(indeces[index]);
	}
	
	private int currentEnd(int start){ //get the last symbole making a sentence ending from "start" index
		return currentEnd(start, true);
	}
	
	private int currentEnd(int start, boolean lookForward){	//same as above but we can search back
		String string = __text;
		int indeces[] = new int[5];
		int index = 0;
				
		int length = string.length();

		indeces[0] = string.indexOf(".", start);
		// A "." directly followed by "," is skipped for the next "."; if none is found the value
		// stays -1.
		if(indeces[0] < length -1 && string.charAt(indeces[0]+1) == ',') indeces[0] = string.indexOf(".", indeces[0]+1);
		// A closing » right after the period is kept inside the sentence.
		if(indeces[0] != -1 && indeces[0] < length -1 && string.charAt(indeces[0]+1) == '»') indeces[0]++;
		indeces[1] = string.indexOf("?", start);
		indeces[2] = string.indexOf("!", start);
		indeces[3] = string.indexOf("\n", start);
		indeces[4] = string.indexOf(";", start);
	
		for(int i = 0; i < indeces.length; i++){		
			if(indeces[i] != -1){
				if(indeces[index] == -1) index = i;
				else if(indeces[i] < indeces[index]) index = i;
			}
		}
		if(indeces[index] == -1) return(length);
		// Returns the position just past the terminator, so the terminator is part of the
		// sentence; e.g. "Hi. Yo" from 0 gives 3.
		if(indeces[index] < length) return(indeces[index]+1);
		return(indeces[index]);
	}

	public int lastPos(){	//return the last char position
		return (__text.length() -1);
	}
	
	private boolean preHandleSpecials(){ //detect specfial events like e-mail...
		
		String emailPattern = "^[^\\.\\?!;\\n]*([\\.-_\\w])+@.*";
		
		// Moves __end over blanks and punctuation first, so the e-mail test starts on the next
		// real character.
		__end = findFirstNoneBlank(__text, __end);
		int end = __text.indexOf("@");
		
		if( end == -1) return false;
		
		String tmp = __text.substring(__end);
		end = tmp.indexOf("\n");
		// Only the current line is tested, so an @ on a later line does not merge sentences.
		if(end != -1) tmp = tmp.substring(0, end); /*loook only to the end of line*/
		
		if(tmp.matches(emailPattern)){
			end = emailEnd(tmp);
			int finalEnd = end;
			tmp = tmp.substring(end);
			
			//skip any further e-mail addresses on the same line
			while(tmp.matches(emailPattern)){
				end = emailEnd(tmp);
				finalEnd += end;
				tmp = tmp.substring(end);
			}
			
			// The sentence end is searched only after all addresses, so dots inside them do not
			// end the sentence.
			__end = currentEnd( __end + finalEnd);
			
			return true;
		}
		
		return false;
	}
	
	private int emailEnd(String tmp){
		int pos = tmp.indexOf("@") + 1;
		int length = tmp.length();
		while(pos < length && tmp.charAt(pos) != ' ' && 
			(Character.isLetterOrDigit(tmp.charAt(pos)) || tmp.charAt(pos) == '-' || tmp.charAt(pos) == '_' || tmp.charAt(pos) == '.'))
			{
				pos++;
			}
		
		// A trailing dot ends the sentence instead of belonging to the address.
		if(tmp.charAt(pos-1) == '.') pos--; //avoid detection of a sentence ending by '.'
		
		return pos;
	}

	private boolean nextIsReturn(int i){ //>returns true if there is a return character just before next word
		int j = findFirstNoneBlank(__text, i);
		while(i < j){
			if(__text.charAt(i) == '\n') return true;
			i++;
		}
		return false;
	}
	
	/*the goal is to get a valid sentence end
		-if the only one character is "." (can provide a blank space before), put the cursor
		 on the next letter/sign
		-if current sentence ends by a capital letter (or end with a '.' or '?'),
		run again*/
	private void handleSpecials(){
		String tmp;
		
		if(__end >= __text.length()) return;
		tmp = getCurrentString();
		tmp = tmp.trim();
		// A piece made only of "." is joined with the following sentence by moving forward again.
		if(tmp.equals(".")) next(false);
		else if (tmp.matches("\\s*»."))	next(false);
		else if(nextIsReturn(__end)){ //manage special sentence (like '----' which must be considered the end of the sentence)
			return ;
		}
		else if(tmp.equals("M.")){
			__end = currentEnd(__end+1);
			handleSpecials();
			return;
		}
		else if(tmp.matches(".*[\\s(]\\w\\.") ){
			__end = currentEnd(__end+1);
			handleSpecials();
			return;
		}
		else if(tmp.endsWith("?") && __text.charAt(findFirstNoneBlank(__text, __end)) == ')'){
			__end = currentEnd(__end+1);
			handleSpecials();
			return;
		}
		else if(tmp.endsWith(".") && __text.charAt(findFirstNoneBlank(__text, __end)) == ')'){
			__end = currentEnd(__end+1);
			handleSpecials();
			return;
		}
		else if(tmp.endsWith("!") && __text.charAt(__end) == '»'){
			__end = currentEnd(__end+1);
			handleSpecials();
			return;
		}
		else if(tmp.endsWith(".") && findFirstNoneBlank(__text, __end) == __end){
				__end = currentEnd(__end+1);
				handleSpecials();
				return;				
		}
		else{
			// A following piece that ends within 10 characters of the current end is merged, so a
			// short (...) or abbreviation stays with its sentence; a short sentence of its own (a
			// capitalized word and no parenthesis) is not.
			int nextEnd = currentEnd(findFirstNoneBlank(__text, __end+1));
			if((nextEnd < (__end + 10)) && (nextEnd < __text.length())
				&& !__text.substring(__end, nextEnd).matches("\\s*\\p{Lu}\\p{L}[^()]*")){
					__end = nextEnd;
					handleSpecials();
					return;
			}
		}
		return;
	 }
}
