package com.drataza.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The serial of the installation, kept in a file.
 */
public class Serial {

  /** The serial read from path, or a new one written there the first time. */
  public static synchronized String generateValid(String path) {

    File file = new File(path);
    try {

      if (file.exists()) {

        String serial = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        // A blank file is treated as missing and overwritten with a new serial.
        if (serial.length() > 0) return serial;
      }
      String serial = UUID.randomUUID().toString();
      // Parent directories are created so that the first write can succeed in a new location.
      if (file.getParentFile() != null) file.getParentFile().mkdirs();
      Files.write(file.toPath(), serial.getBytes(StandardCharsets.UTF_8));
      return serial;

    } catch (Exception e) {

      ExceptionDebug.printStackTrace(e);
      // Any I/O failure yields null rather than an exception.
      return null;
    }
  }
}
