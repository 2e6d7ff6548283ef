package com.drataza.util;

/**
 * Node of the cache's doubly linked list. LRUCache sets next and prev directly, and they mean
 * something only while the entry is listed.
 */
public class LRUCacheEntry {

  /**
   * Cache entry
   *
   * Class wraps up an item that is being added
   * to the cache so that we know when the item
   * was placed in the cache
   */

  // allow the key for callback events
  private Object __key;

  private Object __value;

  private long __startTime;

  private int __timeout;

  // Linked list pointer
  LRUCacheEntry next;

  // Linked list pointer
  LRUCacheEntry prev;

  /**
   * LRUCacheEntry
   */
  public LRUCacheEntry(Object key, Object value, long startTime, int timeout) {

    __key = key;
    __value = value;
    __startTime = startTime;
    __timeout = timeout;
  }

  /**
   * @method getKey
   *
   * @return the lookup key
   */
  public Object getKey() {

    return __key;
  }

  /**
   * @method getValue
   *
   * @return the object placed into the cache with the key
   */
  public Object getValue() {

    return __value;
  }

  /**
   * @method getStartTime
   *
   * @return the timestamp for when the object was place in the cache
   */
  public long getStartTime() {

    return __startTime;
  }

  /**
   * @method setStartTime
   * 
   */
  public void setStartTime(long time) {

    __startTime = time;
  }

  /**
   * @method getTimeout
   *
   * @return the time to live for the object in the cache
   */
  public int getTimeout() {

    return __timeout;
  }

  /**
   * @method getExpirationTime
   *
   * @return the calculated time when the object should be purged
   */
  public long getExpirationTime() {

    // Summed as long. For example, start 1000 with timeout 500 gives 1500, and the cache treats
    // the entry as expired only once now exceeds 1500. A negative timeout expires the entry
    // immediately.
    return __startTime + __timeout;
  }
}
