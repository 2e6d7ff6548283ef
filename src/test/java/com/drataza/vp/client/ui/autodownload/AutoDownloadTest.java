package com.drataza.vp.client.ui.autodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.drataza.stub.PublisherServer;
import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.vp.client.ClientUser;
import com.drataza.vp.client.NisClient;
import com.drataza.vp.util.Configuration;
import com.sun.net.httpserver.HttpServer;

/**
 * The tray downloader under a tray host (trayer): its first download fetches the issues, then the
 * tray menu goes back to "download now" with the time of the next download; "download now" during
 * a download leaves the event thread free.
 */
public class AutoDownloadTest {

  @Test
  public void theTrayMenuComesBackAfterTheDownload() throws Exception {
    // trayer hosts the tray icon; without a tray host there is no system tray.
    Process trayer = new ProcessBuilder("trayer").start();
    PublisherServer server = PublisherServer.start(0, new File("../../stubs/server/data"));
    TrayIcon icon = null;
    HttpServer slow = null;
    try {
      // Waits up to 10 s for the tray host to come up.
      for (int i = 0; i < 100 && !SystemTray.isSupported(); i++) Thread.sleep(100);
      // Set before the login is remembered.
      Base64Factory.DECODER = new Base64Decoder();
      Base64Factory.ENCODER = new Base64Encoder();
      File dp = Files.createTempDirectory("autodownload").toFile();
      // The first download starts SLEEP seconds after the start
      Files.writeString(new File(dp, "config.txt").toPath(), "SERVER_URL=http://127.0.0.1:" + server.getPort() + "\nSLEEP=1\n");
      Configuration.load(dp.getPath());
      ClientUser user = new ClientUser();
      user.setUserName("lecteur");
      user.setPassword("secret");
      // The client starts with this saved login.
      user.rememberUser();

      new NisClient(true, false, -1, dp.getPath(), new AutoDownload()).init();

      // The downloader's icon is the one whose second item is "download now".
      for (TrayIcon t : SystemTray.getSystemTray().getTrayIcons())
        if (t.getPopupMenu().getItem(1).getLabel().equals("Télécharger maintenant")) icon = t;
      PopupMenu menu = icon.getPopupMenu();
      // Waits up to 15 s for the tooltip to announce the next download.
      for (int i = 0; i < 150 && (icon.getToolTip() == null || !icon.getToolTip().contains("Prochain")); i++) Thread.sleep(100);
      assertTrue(icon.getToolTip(), icon.getToolTip().contains("Prochain téléchargement"));
      assertTrue(menu.getItem(1).isEnabled());
      assertTrue(!menu.getItem(2).isEnabled());
      try (var files = Files.walk(new File(dp, "data/papers").toPath())) {
        // The stub server's data gives 5 issue files.
        assertEquals(5, files.filter(Files::isRegularFile).count());
      }

      // A slow server that then fails: "download now" while a download runs, as after a stop
      AtomicInteger calls = new AtomicInteger();
      slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      slow.createContext("/", ex -> {
        calls.incrementAndGet();
        // The 3 s delay keeps the first download running while the second click comes.
        try { Thread.sleep(3000); } catch (InterruptedException e) { }
        ex.sendResponseHeaders(500, -1);
        ex.close();
      });
      slow.start();
      Configuration.SERVER_URL = "http://127.0.0.1:" + slow.getAddress().getPort();
      // The first click comes from the test thread.
      menu.getItem(1).getActionListeners()[0].actionPerformed(null);
      // Waits until the slow server has the request, so a download is really running.
      for (int i = 0; i < 50 && calls.get() == 0; i++) Thread.sleep(100);
      // The second click runs on the event thread.
      EventQueue.invokeLater(() -> menu.getItem(1).getActionListeners()[0].actionPerformed(null));
      long start = System.currentTimeMillis();
      // An empty task returns only after the queued click has run, so the elapsed time covers that
      // click.
      EventQueue.invokeAndWait(() -> { });
      // Under 1 s, while the slow server holds its answer for 3 s.
      assertTrue("event thread free", System.currentTimeMillis() - start < 1000);
      // The second click downloads once the first download is over
      for (int i = 0; i < 150 && (calls.get() < 2 || !icon.getToolTip().contains("Prochain")); i++) Thread.sleep(100);
      // Exactly two requests: the second click was neither dropped nor run alongside the first.
      assertEquals(2, calls.get());
    } finally {
      server.stop();
      if (slow != null) slow.stop(0);
      // Removed so that no icon outlives the test.
      if (icon != null) SystemTray.getSystemTray().remove(icon);
      trayer.destroy();
    }
  }
}
