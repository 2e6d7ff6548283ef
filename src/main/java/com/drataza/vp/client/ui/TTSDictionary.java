/*
 * Tracks a dictionary version number per locale in a dictv.txt properties file inside a given
 * directory, mirrored in the static VERSION map. reloadVersions replaces the map with the file's
 * contents; when the file is absent, it is first created with fr, en and es at 5. updateVersion
 * reloads, raises one locale's number if the new one is higher, and rewrites the file. getVersions
 * and getVersion read only the map, so they reflect the last reload or update.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.DratazaFile;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class TTSDictionary {
  private static Debug __debug = Debug.getInstance("TTSDictionary");
  /**
   * Maps locale to version; values are kept as strings and parsed when read.
   */
  private static HashMap<String, String> VERSION = new HashMap<String, String>(3);
  
  private static Properties loadProperties(String dir) {
    DratazaFile f = new DratazaFile(dir + "/dictv.txt");
    if(!f.exists()) {
      File parent = f.getParentFile();
      // The parent directory is created only when missing, so the write below can succeed.
      if(parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      Properties dict = new Properties();
      dict.setProperty("fr", "5");
      dict.setProperty("en", "5");
      dict.setProperty("es", "5");
      try {
        FileOutputStream fos = new FileOutputStream(f);
        dict.store(fos, null);
        fos.close();
      }
      catch(Exception e) {
        // If the default file cannot be written, the load below fails too and null is returned.
        __debug.warnln("Création du fichier de version impossible.");
      }
    }
    try {
      Properties dict = new Properties();
      try (FileInputStream fis = new FileInputStream(f)) {
        dict.load(fis);
      }
      return dict;
    }
    catch(Exception e) {
      ExceptionDebug.printStackTrace(e);
      // A null result makes reloadVersions leave VERSION empty.
      return null;
    }
  }
  
  private static void saveProperties(String dir) {
    Properties dict = new Properties();
    // The whole map is written, replacing the file's previous contents.
    for(Iterator<String> it=VERSION.keySet().iterator();it.hasNext();) {
      String loc = it.next();
      dict.setProperty(loc, VERSION.get(loc));
    }
    try {
      // No directory is created here; updateVersion calls reloadVersions first, which creates it
      // when missing.
      FileOutputStream fos = new FileOutputStream(dir + "/dictv.txt");
      dict.store(fos, null);
      fos.close();
    }
    catch(Exception e) {
      ExceptionDebug.printStackTrace(e);
    }
  }
  
  public static void reloadVersions(String dir) {
    // Clearing first means locales absent from the file disappear from the map.
    VERSION.clear();
    Properties dict = loadProperties(dir);
    if(dict != null) {
      for(Iterator<Object> it=dict.keySet().iterator();it.hasNext();) {
        String locale = (String)it.next();
        VERSION.put(locale, (String)dict.get(locale));
      }
    }
  }
  
  public static void updateVersion(int newVersion, String dir, String locale) {
    reloadVersions(dir);
    // Only an increase is saved. For example, with fr at 5, newVersion 6 writes fr=6, while 5 or 4
    // leaves the file untouched. A locale missing from the map reads as 0, so any positive version
    // adds it.
    if(getVersion(locale) < newVersion) {
      VERSION.put(locale, "" + newVersion);
      saveProperties(dir);
    }
  }
  
  public static String getVersions(String dir) {
    String versions = "";
    // Builds text such as "fr:5,en:5,es:5"; the order follows HashMap iteration and is not fixed,
    // and an empty map gives "".
    for(Iterator<String> it=VERSION.keySet().iterator();it.hasNext();) {
      String loc = it.next();
      versions += loc + ":" + VERSION.get(loc);
      if(it.hasNext()) versions += ",";
    }
    return versions;
  }

  public static int getVersion(String locale) {
    try {
      // A missing locale makes parseInt throw; that case and any malformed value are printed and
      // read as 0.
      return Integer.parseInt(VERSION.get(locale));
    }
    catch(Exception e) {
      ExceptionDebug.printStackTrace(e);
      return 0;
    }
  }
}
