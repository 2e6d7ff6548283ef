/*
 * Encrypts a two-line text that holds accented letters under one key and writes it to a temporary
 * file. It then runs DratazaEncrypter's main with that key and the file path, and compares what
 * main printed with the text.
 */
package com.drataza.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A text encrypted with a user name as key, written to a file, comes back from
 * DratazaEncrypter's main with that key.
 */
public class DratazaEncrypterTest {

  @Test
  public void roundTrip() throws Exception {
    Base64Factory.DECODER = new Base64Decoder();
    Base64Factory.ENCODER = new Base64Encoder();
    String text = "{\"id\":\"courrier\",\"name\":\"Le Courrier des Tilleuls\",\"sections\":[]}\nÉté, deuxième ligne.";
    File file = File.createTempFile("issue", ".vpj");
    file.deleteOnExit();
    Files.writeString(file.toPath(), new DratazaEncrypter("lecteur").encrypt(text));

    // System.out is swapped to catch main's output, and the finally block puts it back so later
    // tests print normally.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      DratazaEncrypter.main(new String[] { "lecteur", file.getPath() });
    } finally {
      System.setOut(out);
    }
    // The output is decoded as UTF-8, like the PrintStream that caught it, and must equal the text
    // followed by exactly one platform line separator.
    assertEquals(text + System.lineSeparator(), printed.toString("UTF-8"));
  }
}
