/*
 * HashMap from label strings to Debug objects, given an initial capacity.
 */
package com.drataza.util;

import java.util.HashMap;

public class HashMapStringDebug extends HashMap<String, Debug> {

  private static final long serialVersionUID = 4894491989828363596L;

  public HashMapStringDebug(int size) {

    super(size);
  }
}
