/*
 * Serializable lookup of strings by key, with an optional default, tied to a Locale.
 */
package com.drataza.util;

import java.io.Serializable;
import java.util.Locale;

public interface DratazaResource extends Serializable {

  public String get(String key);

  public String get(String key, String def);

  public Locale getLocale();
}
