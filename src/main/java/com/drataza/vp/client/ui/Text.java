/*
 * Splits a trimmed text into sentences and moves a cursor over them, exposing the current sentence
 * as the half-open range from __start to __end. next moves forward by finding the first non-blank
 * character after the last terminator, then the next terminator from there. previous pops the
 * start offsets that next pushed onto the history list. After each move, e-mail addresses,
 * initials, decimals, closing guillemets, parentheses and short trailing fragments can widen or
 * skip the sentence. That happens either in preHandleSpecials, which sets the end itself and
 * returns true, or in handleSpecials, which re-runs currentEnd or calls next(false) recursively.
 * All cursor state lives in the three int fields, the history list and the one-shot go-back flag.
 */
package com.drataza.vp.client.ui;

import java.util.ArrayList;

public class Text
{
    /**
     * Trimmed copy of the constructor argument; every offset in the class indexes into it.
     */
    private String __text;

    /**
     * Inclusive index of the current sentence's first character.
     */
    private int __start;

    /**
     * Exclusive end of the current sentence, so the terminator itself is part of the sentence.
     */
    private int __end;

    /**
     * Set by nextIsPrevious; the following call to next steps back once instead of forward and
     * clears it.
     */
    private boolean __goBack;

    /**
     * Start offsets recorded by next(true), kept strictly increasing by addHistory so previous can
     * pop them newest first.
     */
    private ArrayList<Integer> __history;
    
    public Text(String text)
    {
        __history = new ArrayList<Integer>();

        __text = text.trim();

        __start = 0;

        __end = 0;

        // The first sentence is scanned from offset 0; without a matching e-mail address its end
        // is the first terminator, then refined by handleSpecials.
        if ( !preHandleSpecials() )
        {
            __end = currentEnd( 0 );

            handleSpecials();
        }
    }

    /**
     * Appends start only when it is greater than the last recorded value, so revisiting a sentence
     * after previous does not store its start twice.
     */
    private void addHistory(int start)
    {
        Integer i = start;

        if ( __history.size() == 0 )
        {
            __history.add( i );
        }
        else
        {
            if ( i.intValue() > __history.get( __history.size()-1 ).intValue() )
            {
                __history.add( i );
            }
        }
    }

    /**
     * Both ends at 0 make getCurrentString empty until next, which records 0 and, through
     * currentStart(1), lands on the first non-blank, non-terminator character.
     */
    public synchronized void startAgain()
    {
        __history.clear();

        __start = 0;

        __end = 0;
    }

    /**
     * The loop already reaches the last sentence, so the step back is followed by next() to land
     * on it again.
     */
    public synchronized void goEnd()
    {
        // Position on the last .
        while( hasMore() )
        {
            next();
        }

        // Position on the previous word
        previous();

        // Short hack to position on the last word
        next();
    }

    /**
     * True while the end is before the last character; a terminator at the last index yields an
     * end equal to the length, so nothing is left.
     */
    public boolean hasMore()
    {
        return ( __end < __text.length() - 1 );
    }

    public String getCurrentString()
    {
        return ( __text.substring( __start, __end ) );
    }

    public int getCurrentStart()
    {
        return __start;
    }

    public int getCurrentEnd()
    {
        return __end;
    }

    public boolean next()
    {
        return next( true );
    }

    /**
     * handleSpecials calls this with false so that skipped fragments such as a lone period never
     * enter the history.
     */
    public synchronized boolean next(boolean updateHistory)
    {
        if (__goBack)
        {
            __goBack = false;

            previous();

            return true;
        }

        if ( !hasMore() )
        {
            return false;
        }

        if (updateHistory) addHistory( __start );

        // preHandleSpecials below still starts from the old __end and only skips blanks from
        // there.
        __start = currentStart( __end+1 );

        if ( !preHandleSpecials() )
        {
            __end = currentEnd( __start );

            handleSpecials();
        }

        return true;
    }

    public void nextIsPrevious()
    {
        __goBack = true;
    }

    /**
     * Does nothing on the first sentence or with empty history; otherwise restores the newest
     * recorded start and recomputes the end from it.
     */
    public synchronized void previous()
    {
        if (__start == 0) return;

        if (__history.size() == 0)
        {
            return;
        }

        __start = __history.remove(__history.size()- 1).intValue();

        // The end must be reset to the start because preHandleSpecials scans for addresses from
        // __end.
        __end = __start;

        if (!preHandleSpecials())
        {
            __end = currentEnd( __start );

            handleSpecials();
        }
    }

    /**
     * For "Hi. Bye." with wordStart 4, getEnd returns 2, and skipping the '.' and the space gives
     * 4, the 'B'.
     */
    private int currentStart(int wordStart)
    {
        if ( wordStart <= 0 ) return 0;

        int index = getEnd( __text.substring(0, wordStart) );

        index = findFirstNoneBlank(__text, index);

        return index;
    }

    /**
     * Skips terminators, the closing guillemet, spaces and tabs, never past the last character; an
     * index already at or beyond the last character comes back reduced by one.
     */
    private int findFirstNoneBlank(String text, int index)
    {
        int length = text.length()-1;

        if (index < length)
        {
            char c = text.charAt(index);

            while (index < length && (c == '.' ||
                                      c == '\n' ||
                                      c == '?' ||
                                      c == '!' ||
                                      c == ';' ||
                                      c == '»' ||
                                      c == ' ' ||
                                      c == '\t'))
            {
                ++ index;

                c = text.charAt(index);
            }
            
            return index;
        }
        else
        {
            return index-1;
        }
    }
    
    /**
     * Returns the largest last-occurrence index among . ? ! newline and ;, or 0 when none occurs
     * before the end of the given prefix.
     */
    private int getEnd(String text)
    {
        int index = 0;

        int [] indeces = new int[5];

        indeces[0] = text.lastIndexOf(".");

        indeces[1] = text.lastIndexOf("?");

        indeces[2] = text.lastIndexOf("!");

        indeces[3] = text.lastIndexOf("\n");

        indeces[4] = text.lastIndexOf(";");

        for (int i = 0; i < indeces.length; ++ i)
        {
            if (indeces[i] > indeces[index])
            {
                index = i;
            }
        }

        if (indeces[index] == -1) return 0;

        return indeces[index];
    }

    private int currentEnd(int start)
    {
        return currentEnd(start, true);
    }
    
    /**
     * Returns the index just after the earliest terminator at or after start, or the text length
     * when none remains; for "Hi. Bye." from 0 the '.' at 2 gives 3.
     */
    private int currentEnd(int start, boolean lookForward)
    {
        String text = __text;
        
        int length = text.length();

        int index = 0;

        int [] indeces = new int[5];
       
        indeces[0] = text.indexOf(".", start);

        // A period followed by a comma is not a terminator, so the search moves on to the next
        // period.
        if (indeces[0] < (length-1) && text.charAt(indeces[0]+1) == ',') indeces[0] = text.indexOf(".", indeces[0]+1);

        if (indeces[0] != -1)
        {
            // A closing guillemet right after the period stays inside the sentence.
            if (indeces[0] < (length-1) && text.charAt(indeces[0]+1) == '»') indeces[0]++;
        }
        
        indeces[1] = text.indexOf("?", start);

        indeces[2] = text.indexOf("!", start);

        indeces[3] = text.indexOf("\n", start);

        indeces[4] = text.indexOf(";", start);

        // Keeps the smallest index that is not -1; if all five are -1, index stays 0 and the
        // length is returned.
        for (int i = 0; i < indeces.length; ++ i)
        {
            if (indeces[i] != -1)
            {
                if (indeces[index] == -1)
                {
                    index = i;
                }
                else if (indeces[i] < indeces[index])
                {
                    index = i;
                }
            }
        }

        if (indeces[index] == -1) return length;
        
        if (indeces[index] < length)
        {
            return indeces[index] + 1;
        }
        else
        {
            return indeces[index];
        }
    }

    public int lastPos()
    {
        return ( __text.length() - 1 );
    }

    /**
     * Returns true only when the rest of the line from the current end matches the pattern; the
     * end is then set past every address found, so periods inside addresses do not split the
     * sentence.
     */
    private boolean preHandleSpecials()
    {
        final String emailPattern = "^[^\\.\\?!;\\n]*([\\.-_\\w])+@.*";

        this.__end = findFirstNoneBlank( __text, __end );
        
        int end = __text.indexOf("@");

        if (end == -1)
        {
            return false;
        }
        else
        {
            // Only the part up to the next newline is tested, because a newline always ends a
            // sentence.
            String tmp = __text.substring( __end );

            end = tmp.indexOf("\n");

            if (end != -1)
            {
                tmp = tmp.substring(0, end);
            }
            
            // Keep e-mail addresses inside a single sentence
            if ( tmp.matches(emailPattern) )
            {
                end = emailEnd( tmp );

                int finalEnd = end;
                
                tmp = tmp.substring(end);

                while( tmp.matches(emailPattern) )
                {
                    end = emailEnd( tmp );

                    // Each emailEnd result is relative to the shortened tmp, so the sum is the
                    // offset from the original __end.
                    finalEnd += end;

                    tmp = tmp.substring( end );
                }

                this.__end = currentEnd( this.__end + finalEnd );

                return true;
            }
            else
            {
                return false;
            }
        }
    }

    private int emailEnd( String tmp )
    {
        // Skip '@'
        int index = tmp.indexOf( "@" )+1;

        int length = tmp.length();
        // Consume characters of the e-mail adresse
        
        while( index < length &&
               tmp.charAt(index) != ' ' &&
               ( Character.isLetterOrDigit( tmp.charAt(index) ) ||
                 tmp.charAt(index) == '-' ||
                 tmp.charAt(index) == '_' ||
                 tmp.charAt(index) == '.'
                 )
               )
        {
            index ++;
        }

        if ( tmp.charAt(index-1) == '.' )
        {
            index--;
        }
        
        return index;
    }
    
    /**
     * True when a newline lies in the run of blanks and terminators that follows index.
     */
    private boolean nextIsReturn( int index )
    {
        int end = findFirstNoneBlank( __text, index );

        for( int i = index; i < end; i++ )
        {
            if ( __text.charAt(i) == '\n' )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The cases are tested in order: a fragment is skipped, a following newline keeps the end, and
     * the extension rules move the end to the next terminator and check again.
     */
    private void handleSpecials()
    {
        if ( __end >= __text.length() )
        {
            return;
        }
        
        // Get rid of the last white space for comparison
        String tmp = getCurrentString();

        // sentance like '- toto.'
        tmp = tmp.trim();
        
        // A lone period or a guillemet followed by one character is skipped without storing its
        // start.
        if ( tmp.equals( "." ) )
        {
            next( false );
        }
        // »«
        else if ( tmp.matches("\\s*»." ) )
        {
            next( false );
        }
        else if (nextIsReturn( __end ) )
        {
            ; // On continue . 
        }
        else if ( tmp.equals( "M." ) )
        {
            __end = currentEnd(__end+1);
            
            handleSpecials();
        }
        else if ( tmp.matches(".*[\\s(]\\w\\.") )
        {
            __end = currentEnd(__end+1);
            
            handleSpecials();
        }
        else if ( tmp.endsWith("?") &&
                  __text.charAt(findFirstNoneBlank( __text, __end )) == ')' )
        {
            __end = currentEnd( __end+1 );
            handleSpecials();
        }
        else if ( tmp.endsWith(".") &&
                  __text.charAt(findFirstNoneBlank( __text, __end )) == ')' )
        {
            __end = currentEnd( __end+1 );
            handleSpecials();
        }
        else if ( tmp.endsWith("!") &&
                __text.charAt( __end ) == '»' )
        {
        	__end = currentEnd( __end+1 );
        	handleSpecials();
        }
        else if ( tmp.endsWith(".") &&
                  findFirstNoneBlank(__text, __end) == __end )
        {
            // Find the next one
            __end = currentEnd( __end+1 );
            handleSpecials();
        }
        else // Handle (...) at the end of a sentance.
        {
            // 10 is a reasonable size. A short sentence of its own (a capitalized word and no
            // parenthesis) is not joined.
            int nextEnd = currentEnd( findFirstNoneBlank(__text, __end+1) );
            // For "Hi. ok. Then more." the end 3 becomes 7, because " ok." is short and starts in
            // lower case, while " Then more." ends too far away to be joined.
            if (nextEnd < (__end+10) &&
                    nextEnd < (__text.length()) &&
                    !__text.substring(__end, nextEnd).matches("\\s*\\p{Lu}\\p{L}[^()]*"))
            {
                // Go to the end includeing the ()
                __end = nextEnd;
                
                handleSpecials();
            }
        }
    }

    /**
     * Prints each sentence of a sample line between markers until next returns false.
     */
    public static void main(String [] args)
    {
        Text t = new Text("11. équitation. Saut d'obstacles, à Valkenswaard (P.-B.). toto le hero.");

        System.out.println(">>" + t.getCurrentString().trim() + "<<");
        
        while( t.next() )
        {
            System.out.println(">>" + t.getCurrentString().trim() + "<<");
        }
    }
}
