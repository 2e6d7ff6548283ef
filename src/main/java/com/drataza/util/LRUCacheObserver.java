package com.drataza.util;

/**
 * Called while the cache lock is held; explicit LRUCache.remove calls never trigger it.
 */
public interface LRUCacheObserver {

  /** informed when a key and value has been removed or purged from the cache */
  public void removed(Object key, Object value);
}
