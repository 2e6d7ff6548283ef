/*
 * A checked exception, with or without a message, that adds nothing to Exception.
 */
package com.drataza.vp.client.ui;

public class TTSException extends Exception {
  private static final long serialVersionUID = -8106941414497032686L;
  public TTSException() {
    super();
  }
  
  public TTSException(String msg) {
    super(msg);
  }
}
