package com.drataza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Debug
 *
 * The Debug object allows debugging functionality to be incorporated throughout
 * the code space. Debug objects represent a specific area of code, and the debug
 * level can be set for the class. Internal debugging (i.e. debugging of the debugger)
 * is also available.
 * 
 * A static instance creator called getInstance(String) is used to retrieve or
 * create the desired debugging object using the label passed into the method.
 * 
 * 
 * Usage:
 *
 * Debug debug = Debug.getInstance("FOO");
 * if (debug.medium) debug.println("Hello World!");
 *
 */
public class Debug implements Serializable {

  private static final long serialVersionUID = -8048338807078924600L;

  public static final int OFF = 0;
  public static final int LOW = 1;
  public static final int MEDIUM = 3;
  public static final int HIGH = 5;

  private static String[] levels = {

    "OFF", "LOW", "LOW-MED", "MEDIUM", "MED-HIGH", "HIGH"
  };

  // static list of debug objects for lookup
  public static HashMap<String, Debug> debugs = new HashMap<String, Debug>(31);

  // The tag for this debugging object
  public String label;

  /*
   * The level associated with this debugging object
   *
   * 0 = no debugging output
   * 1 = low debugging output
   * 3 = medium debugging output
   * 5 = high debugging output
   */
  public int level;

  // flag indicating that level is high enough for low debugging
  public boolean low;

  // flag indicating that level is high enough for medium debugging
  public boolean medium;

  // flag indicating that level is high enough for high debugging
  public boolean high;

  // properties that contain the properties for this session
  public static Properties debugProps = new Properties();

  // level of internal debugging
  private static int internalDebug = 0;

  // the default debug level
  private static String defaultString;

  // static initialization block
  // --load the properties
  static {

    //load properties from file
    try {

      // The path is relative to the working directory. debug.properties is tried only when reading
      // debug.txt throws. If both fail, the properties stay empty and the built-in defaults apply.
      FileInputStream fis = new FileInputStream("debug.txt");

      debugProps.load(fis);

      fis.close();

    } catch (Exception ex) {

      try {

        FileInputStream fis = new FileInputStream("debug.properties");

        debugProps.load(fis);

        fis.close();

      } catch (Exception e) {
      }
    }

    //get internal debug value
    String temp = debugProps.getProperty("DEBUG");

    if (temp != null) {

      // Unrecognized values map to OFF, and getLevelFromString returns only 0, 1, 3 or 5, so the
      // levels lookup below stays in range.
      internalDebug = getLevelFromString(temp);
    }

    if (internalDebug >= LOW) {

      System.out.println("Debug object created. Internal debugging is " + levels[internalDebug]);
    }

    //get default debug level
    defaultString = debugProps.getProperty("DEFAULT");

    if (defaultString == null) {

      // Without a DEFAULT property, labels with no entry of their own start at MEDIUM.
      defaultString = "MEDIUM";
    }

    if (internalDebug >= LOW) {

      System.out.println("Default value is " + defaultString);
    }

    if (internalDebug >= HIGH) {

      // At HIGH, every loaded property is dumped to standard output.
      debugProps.list(System.out);
    }
  }

  /**
   * @method setAllLevels
   *
   * Sets the level to a specific level or the default
   *
   * @param level the level of the debugging, or -1 for the default
   */
  public static void setAllLevels(int level) {

    // a level other than -1 becomes the new default; -1 uses the current default
    if (level != -1) {

      // level must be -1 or 0 to 5; anything else throws ArrayIndexOutOfBoundsException here. The
      // stored default also applies to labels that getInstance creates later.
      defaultString = levels[level];

    } else {

      level = getLevelFromString(defaultString);
    }

    // set all registered debug objects to this level
    synchronized (debugs) {

      Iterator<Debug> it = debugs.values().iterator();

      while (it.hasNext()) {

        it.next().setLevel(level);
      }
    }
  }

  /**
   * @method Debug
   *
   * Builds a Debug object with the specified label.
   *
   * @param label The label denoting this debugging object
   */
  public Debug(String label) {

    this.label = label;
  }

  /**
   * (static method) getInstance
   *
   * Returns a debug object for the current label.  If one has been already
   * created, it is retrieved from the store.  If not, a new one is created
   * with the level taken from the properties.
   *
   * @param label The tag for this debugging point
   */
  public static Debug getInstance(String label) {

    Debug debug = null;

    synchronized (debugs) {

      if (label == null) {

        // All callers passing null share the single MISC instance.
        label = "MISC";
      }

      debug = debugs.get(label);

      if (debug == null) {

        if (internalDebug >= HIGH)
          System.out.println("Creating new debug instance: " + label);

        debug = new Debug(label);

        // A property named after the label overrides the default; an unrecognized value turns this
        // label OFF.
        String prop = debugProps.getProperty(label, defaultString);

        if (prop != null) {

          debug.setLevel(getLevelFromString(prop));

        } else {

          debug.setLevel(OFF);
        }

        // Registered inside the lock, so concurrent callers with the same label get the same
        // instance.
        debugs.put(label, debug);
      }
    }

    return debug;
  }

  /**
   * @method setLevel
   *
   * sets the level for this specific debugging information.
   */
  public synchronized void setLevel(int level) {

    this.level = level;

    // Flags are cumulative. Level 3 sets low and medium but not high; level 2 sets only low.
    low = false;
    medium = false;
    high = false;

    if (LOW <= level)
      low = true;

    if (MEDIUM <= level)
      medium = true;

    if (HIGH <= level)
      high = true;
  }

  /**
   * @method println
   *
   * Synchronized -- do not want any other messages popping in on this line
   *
   * Prints a string to System.out with the form:
   *  Thread [LABEL:MILLIS] <MESSAGE>
   *
   * @param message The object whose toString method will be called
   */
  public synchronized void println(Object message) {

    System.out.println(Thread.currentThread().getName() + " [" + label + ":" + System.currentTimeMillis() + "] " + message);
  }

  /**
   * @method warnln
   *
   * Synchronized -- do not want any other messages popping in on this line
   *
   * Prints a string to System.out with the form:
   *  Thread [LABEL:MILLIS] *** WARNING *** <MESSAGE>
   *
   * @param message The object whose toString method will be called
   */
  public synchronized void warnln(Object message) {

    System.out.println(Thread.currentThread().getName() + " [" + label + ":" + System.currentTimeMillis() + "] *** WARNING *** " + message);
  }

  /**
   * @method infoln
   *
   * Synchronized -- do not want any other messages popping in on this line
   *
   * Prints a string to System.out with the form:
   *  Thread [LABEL:MILLIS] *** INFO *** <MESSAGE>
   *
   * @param message The object whose toString method will be called
   */
  public synchronized void infoln(Object message) {

    System.out.println(Thread.currentThread().getName() + " [" + label + ":" + System.currentTimeMillis() + "] *** INFO *** " + message);
  }

  /**
   * @method archive
   *
   * Prints the object passed into the message param to a temporary file in
   * the /tmp directory.
   *
   * @param message The object whose toString method will be called
   */
  public synchronized void archive(Object message) {

    try {

      File dir = new File("/tmp");
      // Each call creates a new, uniquely named file, and nothing here deletes them.
      File file = File.createTempFile("vp-bad-data-", ".txt", dir);

      FileOutputStream fos = new FileOutputStream(file);
      PrintStream out = new PrintStream(fos);

      out.println("[" + label + ":" + System.currentTimeMillis() + "] " + message);
      out.flush();
      fos.close();

    } catch (Exception e) {

      // Failures are reported and swallowed, so callers never see an exception.
      ExceptionDebug.printStackTrace("Couldn't archive...", e);
    }
  }

  /**
   * @method getLevelFromString
   *
   * Maps the string to the debug constants.
   *
   * @param levelString a string representation of the level
   */
  private static int getLevelFromString(String levelString) {

    // Matching is exact and case-sensitive; null, lowercase or any other string yields OFF.
    if ("LOW".equals(levelString))
      return LOW;

    if ("MEDIUM".equals(levelString))
      return MEDIUM;

    if ("HIGH".equals(levelString))
      return HIGH;

    return OFF;
  }
}
