package com.drataza.util.text;

import java.util.ArrayList;

/**This class extends the standard ArrayList class to simplify the management of integer
 * These ArrayList is mainly used in SentenceSplitter for managing past sentences
**/
public class ArrayListInteger extends ArrayList<Integer>{

	private static final long serialVersionUID = 7186788044599844763L;

	/** Returns the Integer at the specified position in this list.
	 * @param i Position of the Integer to t the specified position in this list
	 * @return Integer at the specified position in this list
	 */
	 public Integer getInteger(int i){
		// Unboxed values come out unchanged; an index outside 0..size()-1 throws
		// IndexOutOfBoundsException just as get() does.
		return super.get(i);
	}
}
