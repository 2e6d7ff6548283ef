package com.drataza.vp.client.ui.autodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.drataza.stub.PublisherServer;
import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.vp.client.ClientUser;
import com.drataza.vp.util.Configuration;
import com.sun.net.httpserver.HttpServer;

/**
 * The command-line downloader, run in a JVM of its own with a saved login: it ends when the
 * download is done (code 0) and when the server reports an error (code 1); with -keep-alive it
 * waits for the next hourly download instead.
 */
public class DownloadTest {

  /** A -dp folder pointed at the port, with the saved login of lecteur. */
  static File profile(int port) throws Exception {
    // Set before the login is remembered.
    Base64Factory.DECODER = new Base64Decoder();
    Base64Factory.ENCODER = new Base64Encoder();
    File dp = Files.createTempDirectory("download").toFile();
    // Points the profile at the given port.
    Files.writeString(new File(dp, "config.txt").toPath(), "SERVER_URL=http://127.0.0.1:" + port + "\n");
    Configuration.load(dp.getPath());
    ClientUser user = new ClientUser();
    user.setUserName("lecteur");
    user.setPassword("secret");
    user.rememberUser();
    return dp;
  }

  /** Download's output, once it has ended with the given exit code. */
  static String download(File dp, int code) throws Exception {
    File out = new File(dp, "out.txt");
    // Runs in a JVM of its own with the same class path, so its exit code can be checked.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), Download.class.getName(), "-console", "-dp", dp.getPath())
        .redirectErrorStream(true).redirectOutput(out).start();
    // Gives the downloader at most 20 s.
    boolean ended = p.waitFor(20, TimeUnit.SECONDS);
    // Kills it if it is still running; the assertion below then reports the hang.
    p.destroyForcibly();
    assertTrue("Download ended", ended);
    assertEquals(code, p.exitValue());
    return Files.readString(out.toPath());
  }

  @Test
  public void endsAfterTheDownloadAndAfterAnError() throws Exception {
    PublisherServer server = PublisherServer.start(0, new File("../../stubs/server/data"));
    try {
      File dp = profile(server.getPort());
      assertTrue(download(dp, 0).contains("Téléchargement terminé"));
      // Issues are stored under data/papers/yyyy/MM/yyyyMMdd.
      assertTrue(new File(dp, "data/papers/2026/12/20261212/courrier20261212.vpj").isFile());
    } finally {
      server.stop();
    }

    // A server that takes the login, then refuses the list of issues
    HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    refusing.createContext("/", ex -> {
      // The login succeeds, while every other request gets the status MAINTENANCE, which must end
      // the run with code 1.
      byte[] b = (ex.getRequestURI().getPath().endsWith("/login") ? "{\"status_code\":\"OK\",\"token\":\"0123456789abcdefghij\"}"
          : "{\"status_code\":\"MAINTENANCE\",\"result\":[]}").getBytes();
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    refusing.start();
    try {
      assertTrue(download(profile(refusing.getAddress().getPort()), 1).contains("Erreur pendant le téléchargement"));
    } finally {
      refusing.stop(0);
    }
  }

  @Test
  public void keepAliveWaitsForTheNextDownload() throws Exception {
    PublisherServer server = PublisherServer.start(0, new File("../../stubs/server/data"));
    File dp = profile(server.getPort());
    File out = new File(dp, "out.txt");
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), Download.class.getName(), "-console", "-keep-alive", "-dp", dp.getPath())
        .redirectErrorStream(true).redirectOutput(out).start();
    try {
      // Polls for up to 20 s, stopping early if the process ends.
      for (int i = 0; i < 200 && p.isAlive() && !Files.readString(out.toPath()).contains("Done downloading"); i++) Thread.sleep(100);
      assertTrue(Files.readString(out.toPath()), p.isAlive() && Files.readString(out.toPath()).contains("Téléchargement terminé"));
    } finally {
      // Killed and waited for before the server stops, since -keep-alive never ends on its own.
      p.destroyForcibly().waitFor();
      server.stop();
    }
  }
}
