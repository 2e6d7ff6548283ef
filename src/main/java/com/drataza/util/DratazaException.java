/*
 * Checked exception that keeps an optional originating Throwable in its own field and prints it
 * after its own stack trace. Each constructor funnels into the message-and-origin constructor. The
 * no-argument and PrintStream printStackTrace overloads both route to the PrintWriter overload,
 * which appends the origin's trace.
 */
package com.drataza.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DratazaException extends Exception {

  private static final long serialVersionUID = -1552618695203122844L;

  protected Throwable __origin;
  protected String __info;

  public DratazaException() {

    this(null, null);
  }

  public DratazaException(String message) {

    this(message, null);
  }

  public DratazaException(Throwable origin) {

    this(null, origin);
  }

  public DratazaException(String message, Throwable origin) {

    // The origin is not handed to super here, so only the printStackTrace overrides below show it.
    super(message);

    __origin = origin;
  }

  public void setOrigin(Throwable t) {

    __origin = t;
  }

  public Throwable getOrigin() {

    return __origin;
  }

  public void printStackTrace() {

    printStackTrace(System.err);
  }

  public void printStackTrace(PrintStream out) {

    PrintWriter pw = new PrintWriter(out, false);
    printStackTrace(pw);
    pw.flush();
  }

  public String getExceptionInfo() {

    // A null __info reads as an empty string.
    if (__info == null)
      return "";

    else
      return __info;
  }

  public void printStackTrace(PrintWriter out) {

    super.printStackTrace(out);

    if (__origin != null) {

      out.print("        Generated due to:\n        ");

      __origin.printStackTrace(out);
    }
  }
}
