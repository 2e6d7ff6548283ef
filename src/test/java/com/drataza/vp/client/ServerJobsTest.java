/*
 * Runs NisClient's download jobs against a publisher server that starts on a free port with a data
 * directory, using a profile whose config.txt points SERVER_URL at that port. The View records the
 * client's callbacks: it supplies one login when asked and refuses afterwards, counts login
 * requests, and keeps the download count, catalog, subscriptions and any failure. Each test checks
 * these records and the files or publications left behind.
 */
package com.drataza.vp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.drataza.stub.PublisherServer;
import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.Subscription;
import com.drataza.vp.util.UserLogin;
import com.drataza.xml.Directory;

/**
 * The jobs that talk to the publisher's server (its stand-in, started here on a free port),
 * through the Downloader as NisClient joins it to its view.
 */
public class ServerJobsTest {

  /** A view that answers the login as a user would and records what the Downloader reports. */
  static class View implements NisView {
    /**
     * Set once the client exists, and getUserLogin reads the user through it.
     */
    NisClient client;
    String login, password;
    /**
     * downloaded starts at -1, so "no completion at all" can be told apart from a completion that
     * brought 0 issues.
     */
    int loginsAsked, downloaded = -1;
    boolean connectionFailed;
    Directory catalog, subscriptions;

    /**
     * Hands over the login and password once and then clears login, so every later call returns
     * false. loginsAsked counts every call, which shows whether the client asked again.
     */
    public boolean updateUserLogin() {
      loginsAsked++;
      if (login == null) return false;
      getUserLogin().setUserName(login);
      getUserLogin().setPassword(password);
      login = null;
      return true;
    }
    public UserLogin getUserLogin() { return client.getUser(); }
    public String getAppInfo() { return "{\"app\":\"vpdesktop\"}"; }
    public void userIsValid() {
      // as NisUI does: the demo account is not kept
      if ("demo00000".equals(getUserLogin().getUserName())) getUserLogin().clear();
    }
    public void downloadSubscriptionsUpdate(PublicationDef def, double percent) { }
    public void downloadSubscriptionsCompleted(int nb, List<Subscription> subscriptions) { downloaded = nb; }
    /**
     * A subscription download error sets the same flag as a connection failure, while price and
     * subscription-list errors are ignored.
     */
    public void downloadSubscriptionsError(Exception e) { connectionFailed = true; }
    public void downloadSubscriptionsConnectionFailed() { connectionFailed = true; }
    public void downloadPricesCompleted(Directory catalog) { this.catalog = catalog; }
    public void downloadPricesError(Exception e) { }
    public void downloadPricesConnectionFailed() { connectionFailed = true; }
    public void downloadMySubsCompleted(Directory subscriptions) { this.subscriptions = subscriptions; }
    public void downloadMySubsError(Exception e) { }
    public void downloadMySubsConnectionFailed() { connectionFailed = true; }
    public boolean isMobile() { return false; }
    public void setVisible(boolean b) { }
    public void init(NisController ctrl) { }
    public void destroy() { }
  }

  PublisherServer server;
  View view = new View();

  @Before
  public void startServerAndClient() throws Exception {
    Base64Factory.DECODER = new Base64Decoder();
    Base64Factory.ENCODER = new Base64Encoder();
    // Port 0 lets the server take any free port, which getPort reads back for the config.
    server = PublisherServer.start(0, new File("../../stubs/server/data"));
    // A fresh profile directory for each test, holding only config.txt with the server's URL.
    File profile = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "server").toFile();
    try (FileWriter w = new FileWriter(new File(profile, "config.txt"))) {
      w.write("SERVER_URL=http://127.0.0.1:" + server.getPort() + "\n");
    }
    // The client is built with this view, so its download callbacks land in the records above.
    view.client = new NisClient(true, false, Debug.MEDIUM, profile.getPath(), view);
    // The user is cleared so that no login kept on disk is used, and the view is asked first.
    view.client.getUser().clear();
  }

  /** Opens an issue as the publication chooser does. */
  static Publication open(String pubId, String date, String userName) throws Exception {
    // Builds the PublicationDef with null as its second argument and the default texts, then opens
    // it for that user name.
    return new Publication(new PublicationDef(pubId, null, date, TextResources.getInstance()), userName);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void anAccountLogsInAndDownloadsItsIssuesWhichLoadBack() throws Exception {
    view.login = "lecteur";
    view.password = "secret";
    view.client.downloadSubscriptions();
    assertEquals(5, view.downloaded);
    // The downloaded issue is filed under PUB_DIR by year, month and date, and named with the
    // publication id plus the date and .vpj.
    File file = new File(Configuration.PUB_DIR + "/2026/12/20261203/riverside20261203.vpj");
    assertTrue(file.exists());
    // Reopens the issue from disk for the same user, which shows that the saved file loads back.
    Publication pub = open("riverside", "20261203", "lecteur");
    assertEquals("The Riverside Weekly", pub.getLabel());
    assertEquals("en", pub.getLanguage());
    assertEquals(2, pub.getSectionsArray().length);
    assertTrue(pub.getSectionsArray()[0].getNumArticles() >= 2);

    // nothing new the second time, and the login is not asked again
    view.client.downloadSubscriptions();
    assertEquals(0, view.downloaded);
    assertEquals(1, view.loginsAsked);
  }

  @Test
  public void aWrongPasswordIsAskedAgain() {
    view.login = "lecteur";
    view.password = "wrong";
    view.client.downloadSubscriptions();
    // The wrong password is refused and the view is asked again. Its second answer is false, so
    // the job stops with no download and no connection failure.
    assertEquals(2, view.loginsAsked);
    assertEquals(-1, view.downloaded);
    assertFalse(view.connectionFailed);
    // No publication directory is created when no login succeeds.
    assertFalse(new File(Configuration.PUB_DIR).exists());
  }

  @Test
  public void theDemoAccountsIssuesOpenAfterwards() throws Exception {
    view.login = "demo00000";
    view.password = "demo00000";
    view.client.downloadSubscriptions();
    // Three issues for the demo account, even though userIsValid clears the demo user afterwards.
    assertEquals(3, view.downloaded);
    // the chooser opens the demo issues under the demo name
    Publication pub = open("courrier", "20261212", "demo00000");
    assertEquals("Le Courrier des Tilleuls", pub.getLabel());
    assertTrue(pub.getSectionsArray().length >= 2);
  }

  @Test
  public void theCatalogAndTheSubscriptionsReachTheirObservers() {
    view.login = "lecteur";
    view.password = "secret";
    view.client.downloadPrices();
    assertEquals("catalog", view.catalog.getName());
    assertEquals(2, view.catalog.getDirectory("countries").getSize());
    // List elements are read by index and named after their list with _element.
    Directory france = view.catalog.getDirectory("countries").getDirectory(0);
    assertEquals("countries_element", france.getName());
    assertEquals("FR", france.getValue("id"));

    view.client.downloadMySubs();
    assertNotNull(view.subscriptions);
    // The paid subscriptions come back as a Directory whose entries carry end_date as yyyyMMdd.
    Directory subs = view.subscriptions.getDirectory("paid_subscriptions");
    assertEquals(2, subs.getSize());
    assertEquals("20270630", subs.getDirectory(0).getValue("end_date"));
  }

  @Test
  public void aStoppedServerIsAConnectionFailure() {
    // The server is stopped before the job, so the download cannot connect and must report a
    // connection failure.
    server.stop();
    view.login = "lecteur";
    view.password = "secret";
    view.client.downloadSubscriptions();
    assertTrue(view.connectionFailed);
    assertNull(view.catalog);
  }
}
