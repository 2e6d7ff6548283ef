/*
 * Checked exception that carries only a message string.
 */
package com.drataza.util;

public class Base64FormatException extends Exception {

  private static final long serialVersionUID = 8418940389849583797L;

  public Base64FormatException(String msg) {

    super(msg);
  }
}
