/*
 * Checked exception that wraps the underlying failure as its origin and has no message.
 */
package com.drataza.util;

public class DratazaEncrypterException extends DratazaException {

  private static final long serialVersionUID = -6638599869148027557L;

  public DratazaEncrypterException(Throwable origin) {

    super(origin);
  }
}
