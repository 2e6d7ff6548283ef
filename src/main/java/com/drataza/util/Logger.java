package com.drataza.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs of the application.
 * The static part routes the debug output: to the console, to a dated file, to both or nowhere.
 * An instance appends lines to a file named by a prefix and the date formatted with getFileNameFormat().
 */
public class Logger {

  /** The locale of the dates written in the logs, the default one when null. */
  private static Locale __locale = null;

  private final String __prefix;

  /**
   * Sets the debug level and sends the output to the console (console) and to a dated file
   * in dir (logfile).
   */
  public static void initialize(boolean console, boolean logfile, int level, String dir) {

    Debug.setAllLevels(level);
    PrintStream out = console ? System.out : null;
    if (logfile) {

      try {

        new File(dir).mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // Autoflushed UTF-8 output; each initialize() call makes a new file, named "log" plus the
        // start time as yyyyMMdd-HHmmss plus ".txt".
        final PrintStream file = new PrintStream(new FileOutputStream(new File(dir, "log" + name + ".txt")), true, "UTF-8");
        // The console stream is copied to a final local because out is reassigned and the
        // anonymous stream below must capture it.
        final PrintStream consoleOut = out;
        // With both targets, every byte goes to the console stream and then to the file, so both
        // get the same output.
        out = consoleOut == null ? file : new PrintStream(new OutputStream() {
          @Override
          public void write(int b) {
            consoleOut.write(b);
            file.write(b);
          }
          @Override
          public void write(byte[] b, int off, int len) {
            consoleOut.write(b, off, len);
            file.write(b, off, len);
          }
          @Override
          public void flush() {
            consoleOut.flush();
            file.flush();
          }
        }, true);

      } catch (Exception e) {

        // If the file cannot be opened, this trace goes to the streams still in place, and output
        // then stays on the console or is discarded.
        ExceptionDebug.printStackTrace(e);
      }
    }
    if (out == null) {

      // With no target selected, a discarding stream keeps System.out and System.err non-null.
      out = new PrintStream(OutputStream.nullOutputStream());
    }
    System.setOut(out);
    // Errors go to the same destination as standard output.
    System.setErr(out);
  }

  /** Sets the locale of the dates in the logs; null for the default one. */
  public static void initLocal(Locale locale) {

    __locale = locale;
  }

  public Logger(String prefix) {

    __prefix = prefix;
  }

  /** The date pattern that ends the file name: one file a day by default. */
  public String getFileNameFormat() {

    return "yyyyMMdd";
  }

  /** Appends a dated line to the current file. */
  public synchronized void println(String text) {

    Locale locale = __locale == null ? Locale.getDefault() : __locale;
    Date now = new Date();
    // The name is recomputed for each line, so a new file starts when the formatted date changes,
    // daily with the default pattern.
    String name = __prefix + new SimpleDateFormat(getFileNameFormat(), locale).format(now);
    try {

      // Opened in append mode and closed after each line, so no handle stays open between calls.
      PrintStream out = new PrintStream(new FileOutputStream(name, true), true, "UTF-8");
      out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(now) + " " + text);
      out.close();

    } catch (Exception e) {

      ExceptionDebug.printStackTrace(e);
    }
  }
}
