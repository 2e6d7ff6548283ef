package com.drataza.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import com.drataza.vp.util.Configuration;

/**
 * Makes sure that one client at a time runs on the same data: a lock on DATA_DIR/.lock,
 * held until the process ends or relaxInstance() is called.
 */
public class UniqueInstance {

  private FileChannel __channel = null;

  private FileLock __lock = null;

  /** Takes the lock; false when another instance holds it. */
  public synchronized boolean isUnique() {

    // A repeated call from the holder returns true without touching the file again.
    if (__lock != null) return true;
    try {

      File dir = new File(Configuration.DATA_DIR);
      dir.mkdirs();
      __channel = new RandomAccessFile(new File(dir, ".lock"), "rw").getChannel();
      // tryLock returns null when another process holds the lock; a second attempt in the same JVM
      // throws instead and is caught below.
      __lock = __channel.tryLock();

    } catch (Exception e) {

      // Held by this process already
      __lock = null;
    }
    // Without the lock the channel is closed so that no file handle is kept.
    if (__lock == null && __channel != null) {

      try { __channel.close(); } catch (Exception e) { }
      __channel = null;
    }
    return __lock != null;
  }

  /** Frees the lock, so that another instance can start. */
  public synchronized void relaxInstance() {

    try {

      if (__lock != null) __lock.release();
      if (__channel != null) __channel.close();

    } catch (Exception e) {

      ExceptionDebug.printStackTrace(e);
    }
    // The fields are cleared even if release or close failed, so the next isUnique() tries a fresh
    // lock.
    __lock = null;
    __channel = null;
  }
}
