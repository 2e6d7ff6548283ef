/*
 * Checks four start-up rules on the real classes: locale fallback and caching in TextResources,
 * the file lock of UniqueInstance, the serial file of Serial, and the file naming of a Logger
 * subclass.
 */
package com.drataza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import com.drataza.vp.util.Configuration;

/**
 * The rules the client's start rests on: text resources, one instance, the serial and the logs.
 */
public class StartRulesTest {

  @Test
  public void textResourcesFollowTheLocaleAndGiveMissingKeysBack() {
    TextResources fr = TextResources.getInstance(new Locale("fr", "FR"));
    TextResources en = TextResources.getInstance(new Locale("en", "US"));
    assertEquals("aide", fr.get("helpfile"));
    assertEquals("help", en.get("helpfile"));
    assertEquals(new Locale("en", "US"), en.getLocale());
    // a locale with no file of its own takes the default, French
    assertEquals("aide", TextResources.getInstance(new Locale("de", "DE")).get("helpfile"));
    // Same object, because getInstance keeps one TextResources per locale in its map.
    assertTrue(fr == TextResources.getInstance(new Locale("fr", "FR")));
    assertEquals("no.such.key", en.get("no.such.key"));
    assertEquals("fallback", en.get("no.such.key", "fallback"));
  }

  @Test
  public void aSecondInstanceIsRefusedUntilTheFirstIsRelaxed() throws Exception {
    // DATA_DIR is pointed at a fresh temporary directory, so the .lock file belongs to this test
    // only.
    Configuration.DATA_DIR = Files.createTempDirectory("unique").toString();
    UniqueInstance first = new UniqueInstance();
    UniqueInstance second = new UniqueInstance();
    assertTrue(first.isUnique());
    // Refused because the first instance still holds the lock within this JVM. There tryLock
    // throws OverlappingFileLockException, which isUnique catches as a refusal and answers with a
    // closed channel.
    assertFalse(second.isUnique());
    first.relaxInstance();
    // relaxInstance released the lock and closed the channel, so the second instance can now take
    // it.
    assertTrue(second.isUnique());
    second.relaxInstance();
  }

  @Test
  public void theSerialIsMadeOnceThenReadBack() throws Exception {
    // The lib directory does not exist yet, and generateValid creates the parent directories
    // before writing a new UUID.
    String path = Files.createTempDirectory("serial") + "/lib/voice.vpu";
    String serial = Serial.generateValid(path);
    assertNotNull(serial);
    assertTrue(new File(path).exists());
    // The second call finds a non-empty file and returns its trimmed content instead of making a
    // new UUID.
    assertEquals(serial, Serial.generateValid(path));
  }

  @Test
  public void aLoggerWritesToTheFileNamedByItsFormat() throws Exception {
    String prefix = Files.createTempDirectory("stats") + "/stats";
    // The subclass swaps the date pattern, so println writes to the prefix followed by year and
    // month instead of year, month and day.
    Logger logger = new Logger(prefix) {
      @Override
      public String getFileNameFormat() {
        return "yyyyMM";
      }
    };
    logger.println("START VP");
    File file = new File(prefix + new SimpleDateFormat("yyyyMM").format(new Date()));
    assertTrue(file.exists());
    assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("START VP"));
  }
}
