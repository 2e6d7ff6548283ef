/*
 * A File whose exists() is true only for a regular file or a directory, and an exception during
 * the check is printed and yields false.
 */
package com.drataza.util;

import java.io.File;

public class DratazaFile extends File {

  private static final long serialVersionUID = 1267477638449556738L;

  public DratazaFile(String name) {

    super(name);
  }

  public boolean exists() {

    try {

      if (isFile() || isDirectory()) {

        return true;
      }

    } catch (Exception e) {

      e.printStackTrace();
    }

    return false;
  }
}
