/*
 * HashMap from any key to an LRUCacheEntry, which LRUCache uses as its key index.
 */
package com.drataza.util;

import java.util.HashMap;

public class HashMapObjectEntry extends HashMap<Object, LRUCacheEntry> {

  private static final long serialVersionUID = 3166468515423049889L;

  public HashMapObjectEntry(int size) {

    super(size);
  }
}
