package com.drataza.vp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * ValidateAndClean in a JVM of its own: exit code 0 and the file rewritten for good XML, 1 for
 * malformed XML (the file left as it was), 2 for any other failure (here no file named).
 */
public class ValidateAndCleanTest {

  /**
   * Runs the tool with this JVM's java and class path in a separate process, so its exit code can
   * be read without ending the test run.
   */
  static List<String> command(String... args) {
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), ValidateAndClean.class.getName()));
    cmd.addAll(Arrays.asList(args));
    return cmd;
  }

  static int run(List<String> cmd) throws Exception {
    // Output goes to /dev/null, which needs a Unix-like host; nothing is read back, so the child
    // cannot stall on a full pipe.
    return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
  }

  static int run(String... args) throws Exception {
    return run(command(args));
  }

  @Test
  public void exitCodes() throws Exception {
    File good = File.createTempFile("good", ".xml");
    Files.writeString(good.toPath(), "<nis>\n<publication name=\"a &amp; b\"><id>x</id></publication>\n</nis>\n");
    File bad = File.createTempFile("bad", ".xml");
    Files.writeString(bad.toPath(), "<nis><publication>\n");
    good.deleteOnExit();
    bad.deleteOnExit();

    assertEquals(0, run(good.getPath()));
    String cleaned = Files.readString(good.toPath());
    assertTrue(cleaned, cleaned.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nis><publication name=\"a &amp; b\""));
    assertEquals(1, run(bad.getPath()));
    assertEquals("<nis><publication>\n", Files.readString(bad.toPath()));
    assertEquals(2, run());
  }

  @Test
  public void writesUtf8AndReportsAFailedWrite() throws Exception {
    File file = File.createTempFile("accents", ".xml");
    file.deleteOnExit();
    Files.writeString(file.toPath(), "<nis><t>Café crème</t></nis>");
    // A default charset that is not UTF-8
    List<String> cmd = command(file.getPath());
    // Index 1 puts the option right after the java path, ahead of the class name, where JVM
    // options must go.
    cmd.add(1, "-Dfile.encoding=ISO-8859-1");
    assertEquals(0, run(cmd));
    assertTrue(Files.readString(file.toPath()).contains("<t>Café crème</t>"));

    // A full disk: no byte may be written
    cmd = command(file.getPath());
    // "sh" is taken as $0 and the java command as $@; ignoring XFSZ makes an over-limit write fail
    // with an error rather than kill the process, and exec keeps Java's exit code.
    cmd.addAll(0, Arrays.asList("sh", "-c", "trap '' XFSZ; ulimit -f 0; exec \"$@\"", "sh"));
    assertEquals(2, run(cmd));
  }
}
