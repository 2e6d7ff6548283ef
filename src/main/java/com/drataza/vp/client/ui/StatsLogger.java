/*
 * Static holder for a Logger writing statistics lines under the data directory's stats folder.
 * println does nothing until init has run.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Logger;
import com.drataza.vp.util.Configuration;

import java.io.File;

public class StatsLogger {

  private static Logger __instance = null;

  public static void init() {
    File f = new File(Configuration.DATA_DIR + "/stats");
    if(!f.exists()) {
      // mkdirs also creates any missing parent directories.
      f.mkdirs();
    }
    __instance = new Logger(Configuration.DATA_DIR + "/stats/stats") {
      @Override
      public String getFileNameFormat() {
        return "yyyyMM";
      }
    };
    Logger.initLocal(null);
  }

  public static void println(String text) {
    if(__instance != null) __instance.println(text);
  }
}
