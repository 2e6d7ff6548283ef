/*
 * Runs a loop that waits up to the sleep time and then purges the cache, until stop() clears the
 * running flag. setSleepTime and stop both wake the wait through notifyAll, so a new sleep time
 * also causes one early purge.
 */
package com.drataza.util;

/**
 * Purges an LRUCache at a regular interval until stopped.
 */
public class Purger implements Runnable {

  private final LRUCache __cache;

  private long __sleepTime;

  private volatile boolean __running = true;

  public Purger(LRUCache cache, long msecs) {

    __cache = cache;
    __sleepTime = msecs;
  }

  public synchronized void setSleepTime(long msecs) {

    __sleepTime = msecs;
    notifyAll();
  }

  public synchronized void stop() {

    __running = false;
    notifyAll();
  }

  public void run() {

    while (__running) {

      synchronized (this) {

        try {

          // wait(0) waits until notified, so with a sleep time of zero the cache is purged only
          // when setSleepTime wakes the loop. A negative time makes wait throw
          // IllegalArgumentException, and that ends the thread.
          wait(__sleepTime);

        } catch (InterruptedException e) {

          return;
        }
      }
      // The flag is checked again so that the notify sent by stop() does not cause one more purge.
      if (__running) __cache.purge();
    }
  }
}
