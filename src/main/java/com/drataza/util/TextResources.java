package com.drataza.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * The text resources of the application: one UTF-8 properties file per locale,
 * /text/text_ll_CC.properties or /text/text_ll.properties, the French one being the default.
 */
public class TextResources implements DratazaResource {

  private static final long serialVersionUID = 1L;

  private static final String DEFAULT_LOCALE = "fr_FR";

  /** One instance per locale. */
  private static final HashMap<Locale, TextResources> __instances = new HashMap<Locale, TextResources>();

  /** The instance of the default locale. */
  private static TextResources __default = null;

  private final Properties __texts = new Properties();

  private final Locale __locale;

  private TextResources(Locale locale) {

    __locale = locale;
    // Lookup order: language and country, then language alone, then fr_FR. A locale with an empty
    // country tries a name ending in "_" first, e.g. "_fr_".
    if (!load("_" + locale.getLanguage() + "_" + locale.getCountry()) && !load("_" + locale.getLanguage())) {

      // Only the first file found is loaded; keys missing from it do not fall back to another
      // file.
      load("_" + DEFAULT_LOCALE);
    }
  }

  private boolean load(String suffix) {

    InputStream in = TextResources.class.getResourceAsStream("/text/text" + suffix + ".properties");
    if (in == null) return false;
    try {

      __texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      in.close();
      return true;

    } catch (Exception e) {

      ExceptionDebug.printStackTrace(e);
      return false;
    }
  }

  /** Loads the texts of the default locale. */
  public static synchronized void init() {

    // A second call reads Locale.getDefault() again, so __default follows a changed default
    // locale, and an instance already built for that locale is reused.
    __default = getInstance(Locale.getDefault());
  }

  /** The texts of the default locale, loaded at the first call when init() was not called. */
  public static synchronized TextResources getInstance() {

    if (__default == null) init();
    return __default;
  }

  public static synchronized TextResources getInstance(Locale locale) {

    // null maps to the default-locale instance, which is also kept in the map under its own
    // locale.
    if (locale == null) return getInstance();
    TextResources r = __instances.get(locale);
    if (r == null) {

      r = new TextResources(locale);
      __instances.put(locale, r);
    }
    return r;
  }

  /** The text of a key, or the key itself when it is missing. */
  public String get(String key) {

    // For a non-null key the result is never null.
    return __texts.getProperty(key, key);
  }

  public String get(String key, String def) {

    // def may be null, which gives null for a missing key.
    return __texts.getProperty(key, def);
  }

  public Locale getLocale() {

    return __locale;
  }
}
