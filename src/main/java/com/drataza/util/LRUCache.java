package com.drataza.util;

/**
 *
 * This LRUCache holds objects in cache and obeys the cache's
 * LRU rules. If the LRU count is reached, the oldest item is
 * removed.
 */
public class LRUCache {

  /** The most used entries, represents a one-to-one mapping */
  private HashMapObjectEntry __entries;

  /** The LRU rule enforcement */
  private LRUCacheEntry first;

  /** The LRU rule enforcement */
  private LRUCacheEntry last;

  /** The number of elements allowed in the cache */
  private int __maxSize;

  /** The default timeout */
  private int defaultTimeout = Integer.MAX_VALUE;

  /** The purging mechanism */
  private Purger purger = null;

  /** An observer object that is informed when an entry is removed from the cache */
  private LRUCacheObserver __observer;

  /** Signals that the timer should be reset for the item when it is retrieved */
  private boolean __autoRenewExpiration;

  /**
   * LRUCache
   *
   * Builds an LRUCache with size (maxSize). When the number of item
   * in the cache exceeds the max size, the LRU item is bumped from
   * the cache.
   */
  public LRUCache(int maxSize) {

    // Invariant: __entries and the first-to-last list hold exactly the same entries, with first
    // the most recently used and last the least. A negative maxSize makes the map constructor
    // throw.
    __maxSize = maxSize;
    
    /* Set our main entry tables to the default size. */
    __entries = new HashMapObjectEntry(maxSize);
  }

  /**
   * LRUCache
   *
   * Builds an LRUCache with size (maxSize).
   *
   * @param maxSize the maximum number of objects in the cache
   * @param defaultTimeout the default amount of time to wait
   */
  public LRUCache(int maxSize, int defaultTimeout) {

    this(maxSize);

    // Milliseconds. The Integer.MAX_VALUE default still expires, after about 24.8 days.
    this.defaultTimeout = defaultTimeout;
  }

  /**
   * LRUCache
   *
   * Builds an LRUCache with size (maxSize) that is expired by a timer
   *
   * @param maxSize the maximum number of objects in the cache
   * @param defaultTimeout the default amount of time to wait
   * @param purgeTimeout the milliseconds between purging
   */
  public LRUCache(int maxSize, int defaultTimeout, long purgeTimeout) {

    this(maxSize, defaultTimeout);

    // A positive purgeTimeout starts the daemon purge thread as soon as the cache is built.
    autoPurge(purgeTimeout);
  }

  /**
   * setAutoRenew
   *
   * Sets the property for all objects placed into the cache
   *
   * @param autoRenew automatically renew the expirationtime when it is looked up
   */
  public void setAutoRenewExpiration(boolean autoRenew) {

    __autoRenewExpiration = autoRenew;
  }

  /**
   * @method setObserver
   *
   * Sets the observer object for this cache. This observer
   * is informed whenever an entry is removed.
   *
   * @param observer the observer service
   */
  public void setObserver(LRUCacheObserver observer) {

    __observer = observer;
  }

  /**
   * @method size
   *
   * @return number of elements in the cache
   */
  public int size() {

    return __entries.size();
  }

  /**
   * get
   *
   * returns an item from the cache
   */
  public synchronized Object get(Object key) {

    LRUCacheEntry entry = __entries.get(key);

    // see if currently loaded in memory
    if (entry == null) {

      return null;
    }

    //check to see if the item has timed out
    //if so, remove from hashtable and linked list
    if (System.currentTimeMillis() > entry.getExpirationTime()) {

      // An expired entry is dropped on lookup even without a purger, and the observer is told
      // after removal.
      remove(key);
      //Notify the observer that the entry has been removed
      notifyObserver(entry);

      return null;
    }

    //if automatic expiration is in place, reset the timer
    if (__autoRenewExpiration) {

      // Only the start time moves; the entry keeps its own timeout.
      entry.setStartTime(System.currentTimeMillis());
    }

    // forget the optimization -- these ops are CHEAP
    // remove from linked list
    removeFromLinkedList(entry);

    // add to front
    addToFront(entry);

    return entry.getValue();
  }

  /**
   * put
   *
   * add an item to the cache
   *
   * @param key the key to identify the object -- used in the get method
   * @param value the object to be cached
   */
  public void put(Object key, Object value) {

    put(key, value, defaultTimeout);
  }

  /**
   * put
   *
   * add an item to the cache
   *
   * @param key the key to identify the object -- used in the get method
   * @param value the object to be cached
   * @param timeout the amount of time to wait for expiration before this object is removed
   */
  public synchronized void put(Object key, Object value, int timeout) {

    LRUCacheEntry entry = __entries.get(key);

    //Remove existing before you update the value
    if (entry != null) {

      // A replaced value gets no observer call. The map entry is overwritten below, so the size
      // does not grow.
      removeFromLinkedList(entry);
    }

    // The replacement gets a fresh start time and the given timeout.
    entry = new LRUCacheEntry(key, value, System.currentTimeMillis(), timeout);

    addToFront(entry);
    __entries.put(key, entry);

    // At most one entry is evicted per put. With two or more entries the new one sits at the
    // front, so last is the oldest. With maxSize 0, the new entry itself is evicted at once.
    if (__entries.size() > __maxSize) {

      LRUCacheEntry evicted = last;

      __entries.remove(evicted.getKey());
      removeFromLinkedList(evicted);

      //Notify the observer that the last entry has been removed
      notifyObserver(evicted);
    }
  }

  /**
   * remove
   *
   * Removes the item from the cache
   *
   * @return the item object if successful, otherwise null
   */
  public synchronized LRUCacheEntry remove(Object key) {

    // Unlike expiry and eviction, an explicit remove does not notify the observer.
    LRUCacheEntry entry = __entries.remove(key);

    if (entry != null) {

      removeFromLinkedList(entry);
    }

    return entry;
  }

  /** add entry to front of linked list */
  private final void addToFront(LRUCacheEntry entry) {

      // entry must not already be listed. first.prev is set before first moves to entry.
      if (first == null) {

        last = entry;

      } else {

        first.prev = entry;
      }

      entry.next = first;
      first = entry;
      entry.prev = null;
  }

  /** Remove entry from linked list */
  private final void removeFromLinkedList(LRUCacheEntry entry) {

    //Remove entry from ll
    if (entry.next == null) {

      // entry must currently be in the list, or first and last are corrupted. Its own next and
      // prev are left untouched; addToFront overwrites both.
      last = entry.prev;

    } else {

      entry.next.prev = entry.prev;
    }

    if (entry.prev == null) {

      first = entry.next;

    } else {

      entry.prev.next = entry.next;
    }
  }

  /**
   * @method getFirstExpiration
   * 
   * @return the expiration time of the most recently used entry, or 0 if empty
   */
  public synchronized long getFirstExpiration() {

    if (first != null) {

      return first.getExpirationTime();
    }

    return 0;
  }


  /**
   * @method getLastExpiration
   * 
   * @return the expiration time of the least recently used entry, or 0 if empty
   */
  public synchronized long getLastExpiration() {

    if (last != null) {

      return last.getExpirationTime();
    }

    return 0;
  }

  /**
   * @method purge
   *
   * Walks through all the cached items and removes the items whose
   * times are up.
   */
  public synchronized void purge() {

		LRUCacheEntry next;

    // One timestamp for the whole walk, so every entry is judged against the same instant.
    long now = System.currentTimeMillis();

    //get the first entry, walk through all entries
    for (LRUCacheEntry entry = first; entry != null; entry = next) {

      // Read before removal so the walk continues past a removed entry.
      next = entry.next;

      if (now > entry.getExpirationTime()) {

        remove(entry.getKey());
        //Notify the observer that the entry has been removed
        notifyObserver(entry);
      }
    }
  }

  /**
   * @method notifyObserver
   *
   * Notifies the observer object when an entry is removed from the cache
   *
   * @param entry the entry removed from the cache
   */
  private void notifyObserver(LRUCacheEntry entry) {

    if (__observer != null) {

      // Runs while the cache lock is held, so other cache calls wait until the observer returns.
      __observer.removed(entry.getKey(), entry.getValue());
    }
  }

  /** Stops or sets the purge sleep timer */
  public synchronized void autoPurge(long msecs) {

    //a non-positive value stops the timer if it has been started
    if (msecs <= 0) {

      // A non-positive value only stops an existing purger; no thread is started.
      if (purger != null) {

        purger.stop();
      }
      purger = null;

    } else if (purger == null) {

      purger = new Purger(this, msecs);
      Thread purgeThread = new Thread(purger, "LRUCachePurgerThread");
      // Daemon, so this thread does not keep the JVM alive.
      purgeThread.setDaemon(true);
      purgeThread.start();

    } else {

      // A later positive value only changes the interval; no second thread is started.
      purger.setSleepTime(msecs);
    }
  }
}
