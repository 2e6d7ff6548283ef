/*
 * Drives the running client with real keystrokes from a java.awt.Robot to check listening,
 * continuous reading, deleting an issue and bookmarks across a restart, plus a few speech-engine
 * edge cases run on a bare TextViewer. Class setup starts a local PublisherServer and writes a
 * temporary profile. It then either launches the client on that profile or switches the client
 * already running to it, logs in as "lecteur" and downloads; teardown undoes the speed, profile
 * and preference changes. The static robot and profile are shared by every helper and test. The
 * keyboard helpers key, mainMenu, select, choose and open move the UI, and showing waits for a
 * pane type and returns it.
 */
package com.drataza.vp.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.drataza.vp.client.ui.MenuJobsTest.current;
import static com.drataza.vp.client.ui.MenuJobsTest.focus;
import static com.drataza.vp.client.ui.MenuJobsTest.waitUntil;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.drataza.stub.PublisherServer;
import com.drataza.tts.TTSText;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaMenuPane;
import com.drataza.util.ui.DratazaTTSIFC;
import com.drataza.util.ui.TTSCallbacksListenerIFC;
import com.drataza.util.ui.TextViewer;
import com.drataza.util.ui.TextViewerObserver;
import com.drataza.vp.client.ClientUser;
import com.drataza.vp.client.Launcher;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.Configuration;

/**
 * Listening, deleting an issue and bookmarks, run from the keyboard on the client as Launcher
 * starts it (or on the one another test started), with the issues of the account "lecteur" that
 * the client downloads from the publisher's stand-in server.
 */
public class ReadingJobsTest {

  /**
   * Started on port 0 so a free port is picked; getPort then feeds config.txt, and restore stops
   * it.
   */
  static PublisherServer server;
  static Robot robot;
  /**
   * Temporary profile under the working directory; the restart test copies its config, bookmarks
   * and downloaded issue out of it.
   */
  static Path profile;
  /**
   * Set only when a client was already running, so restore can reload that profile; a null
   * otherProfile means Launcher started the client here.
   */
  static String otherProfile, otherServer;
  /**
   * restore writes this back in every case, so after a client launched here the preference ends
   * false.
   */
  static boolean otherBookmarks; // off unless the client read it on
  /**
   * Speeds of the default and en-US voices before setup slows both to 1; restore puts them back.
   */
  static int speed, englishSpeed;

  @BeforeClass
  public static void startClientAndDownload() throws Exception {
    server = PublisherServer.start(0, new File("../../stubs/server/data"));
    profile = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "reading");
    Files.writeString(profile.resolve("config.txt"), "SERVER_URL=http://127.0.0.1:" + server.getPort() + "\n");
    Files.createDirectories(profile.resolve("data/conf"));
    // Bookmarks are recorded while reading, which the bookmark test checks through
    // Bookmarks.getLatest.
    Files.writeString(profile.resolve("data/conf/pref.txt"), "AUTO_BOOKMARKS=1\n");
    if (NisUI.ui == null) // (UserPreferences is not to be touched before the client starts)
      Launcher.main(new String[] { "-console", "-dp", profile.toString() });
    else { // the client another test started reads this profile until the end of this class
      // Saved before the switch below overwrites them, so restore can put them back.
      otherBookmarks = UserPreferences.AUTO_BOOKMARKS;
      otherProfile = Configuration.BASE_CONF_DIR;
      otherServer = Configuration.SERVER_URL;
      // Bookmarks.init is passed CONF_DIR after load, so it uses the directory of the new profile.
      Configuration.load(profile.toString());
      Bookmarks.init(Configuration.CONF_DIR);
      UserPreferences.AUTO_BOOKMARKS = true;
    }
    robot = new Robot();
    robot.setAutoDelay(40);
    // The first pane must appear within 20 s or setup fails.
    assertTrue("client started", waitUntil(() -> current() != null, 20000));
    ClientUser user = (ClientUser) NisUI.ui.getUserLogin(); // as the login pane leaves it
    user.clear();
    user.setUserName("lecteur");
    user.setPassword("secret");
    user.rememberUser();
    // Reaching the chooser within 30 s is asserted as the end of the download.
    open(mainMenu(), "download");
    assertTrue(waitUntil(() -> current() instanceof PublicationChooserPane, 30000));
    speed = TTS.def.getSpeed();
    TTS.def.setSpeed(1); // slow speech: a sentence stays the current one for seconds
    // The English issue is read by an en-US voice, so that voice is slowed as well.
    englishSpeed = TTS.getInstance(new Locale("en", "US")).getSpeed();
    TTS.getInstance(new Locale("en", "US")).setSpeed(1);
  }

  @AfterClass
  public static void restore() throws Exception {
    // Escapes whatever pane the last test left open before settings are restored.
    mainMenu();
    TTS.def.setSpeed(speed);
    TTS.getInstance(new Locale("en", "US")).setSpeed(englishSpeed);
    // Only a client started by another test has a profile to return to.
    if (otherProfile != null) {
      Configuration.load(otherProfile);
      Configuration.SERVER_URL = otherServer;
      Bookmarks.init(Configuration.CONF_DIR);
    }
    UserPreferences.AUTO_BOOKMARKS = otherBookmarks;
    server.stop();
  }

  @SuppressWarnings("unchecked")
  static <T> T showing(Class<T> pane) throws Exception {
    // Fails after 8 s; the returned value is read from current() again after the check.
    assertTrue(pane.getSimpleName() + " on screen", waitUntil(() -> pane.isInstance(current()), 8000));
    return (T) current();
  }

  /** Presses the keys one after the other, or, with a leading VK_CONTROL, each with Control held. */
  static void key(int... keys) throws Exception {
    // For example key(VK_CONTROL, VK_DOWN) holds Control, presses and releases Down, then releases
    // Control.
    boolean ctrl = keys[0] == KeyEvent.VK_CONTROL;
    if (ctrl) robot.keyPress(KeyEvent.VK_CONTROL);
    for (int i = ctrl ? 1 : 0; i < keys.length; i++) {
      robot.keyPress(keys[i]);
      robot.keyRelease(keys[i]);
      // Leaves the client 150 ms to handle each key before the next; waitForIdle then lets the
      // event queue drain.
      Thread.sleep(150);
    }
    if (ctrl) robot.keyRelease(KeyEvent.VK_CONTROL);
    robot.waitForIdle();
  }

  static MainMenuPane mainMenu() throws Exception {
    focus();
    // At most eight Escapes, stopping as soon as the main menu is current; showing then asserts
    // it.
    for (int i = 0; i < 8 && !(current() instanceof MainMenuPane); i++) key(KeyEvent.VK_ESCAPE);
    return showing(MainMenuPane.class);
  }

  /** Moves through a menu to the first item whose text starts so. */
  static void select(DratazaMenuPane pane, String start) throws Exception {
    // Items are matched by their toString. The first eight steps go Down and the next eight Up, so
    // items below and then above the start are tried; the assertion fails if none matched.
    for (int i = 0; i < 16 && !String.valueOf(pane.getMenu().getSelectedItem()).startsWith(start); i++)
      key(i < 8 ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);
    assertTrue(start, String.valueOf(pane.getMenu().getSelectedItem()).startsWith(start));
  }

  static void choose(DratazaMenuPane pane, String start) throws Exception {
    select(pane, start);
    key(KeyEvent.VK_ENTER);
  }

  static void open(DratazaMenuPane pane, String id) throws Exception {
    // Matches by item id, Down only, at most eight steps; Enter is pressed even when the id was
    // not found.
    for (int i = 0; i < 8 && !id.equals(pane.getMenu().getSelectedItem().getId()); i++) key(KeyEvent.VK_DOWN);
    key(KeyEvent.VK_ENTER);
  }

  /** The chooser, built again from the issues now on disk. */
  static PublicationChooserPane chooser() throws Exception {
    MainMenuPane menu = mainMenu();
    // Removing the cached pane on the event thread makes "listen" build a fresh chooser that sees
    // files added or deleted on disk.
    SwingUtilities.invokeAndWait(() -> NisUI.ui.removePane("pubchooserpane"));
    open(menu, "listen");
    return showing(PublicationChooserPane.class);
  }

  static Path issue(String pubId, String date) throws Exception {
    // For example issue("riverside", "20261201") writes
    // PUB_DIR/2026/12/20261201/riverside20261201.vpj holding only "garbled". The first test
    // expects it to open as a BadPublicationPane.
    Path dir = Files.createDirectories(Path.of(Configuration.PUB_DIR, "2026/12", date));
    return Files.writeString(dir.resolve(pubId + date + ".vpj"), "garbled");
  }

  static String selected(ArticlePane pane) throws Exception {
    String[] s = new String[1];
    // Read on the event thread; the selection is the sentence, word or letter being read, and null
    // becomes "".
    SwingUtilities.invokeAndWait(() -> s[0] = ((JTextArea) pane.__textViewer.getViewport().getView()).getSelectedText());
    return s[0] == null ? "" : s[0].trim();
  }

  static void reads(ArticlePane pane, String sentence) throws Exception {
    assertTrue(sentence, waitUntil(() -> selected(pane).equals(sentence), 5000));
  }

  /** The labels of the chooser's level on screen. */
  static String shown(PublicationChooserPane chooser) {
    // Only the top level of the ListenMenu root, rendered as "[label, label, ...]".
    return ((PublicationChooserPane.ListenMenu) chooser.getMenu()).getRoot().stream().map(i -> i.getLabel()).toList().toString();
  }

  static boolean bookmarked(String pubId, String date) {
    for (Iterator<Bookmarks.Bookmark> i = Bookmarks.dateIterator(); i.hasNext();) {
      Bookmarks.Bookmark b = i.next();
      if (b.getPubId().equals(pubId) && b.getDate().equals(date)) return true;
    }
    return false;
  }

  @Test
  public void anEnglishIssueIsReadInEnglishBySentenceParagraphWordAndOnAndADamagedOneSaysSo() throws Exception {
    // A damaged Riverside issue from 1 December, older than the downloaded one, so it only appears
    // under Archives.
    Path damaged = issue("riverside", "20261201");
    PublicationChooserPane chooser = chooser();
    // The newest issue of each title comes first, then the Archives folder.
    assertEquals("[Le Courrier des Tilleuls (samedi 12 décembre 2026), The Riverside Weekly (jeudi 10 décembre 2026), Archives]",
        shown(chooser));
    choose(chooser, "The Riverside Weekly");
    PublicationPane issue = showing(PublicationPane.class);
    // The English issue gets its own engine with its own voice, not the default one.
    assertNotSame(TTS.def, issue.getTTS());
    assertEquals("acapela-heather", issue.getTTS().getVoice().getId());
    key(KeyEvent.VK_ENTER, KeyEvent.VK_ENTER); // section 1, article 1
    ArticlePane article = showing(ArticlePane.class);
    // The article ends with the English end-of-article text, not the French one.
    assertTrue(article.__textViewer.getText().endsWith(TextResources.getInstance(Locale.ENGLISH).get("endofarticle")));
    // The first sentence read is the byline; Down moves to the next sentence.
    reads(article, "Marcus Lee");
    key(KeyEvent.VK_DOWN);
    String sentence = "The public works department says its six plows are ready for the season.";
    reads(article, sentence);
    assertTrue(waitUntil(() -> sentence.equals(issue.getTTS().getLastText()), 2000)); // in the English voice
    // Control+Down jumps a paragraph ahead and Control+Up comes back to the sentence.
    key(KeyEvent.VK_CONTROL, KeyEvent.VK_DOWN);
    reads(article, "Residents are asked not to park on snow routes when a storm is declared.");
    key(KeyEvent.VK_CONTROL, KeyEvent.VK_UP);
    reads(article, sentence);
    key(KeyEvent.VK_CONTROL, KeyEvent.VK_RIGHT);
    // Control+Right switches to word reading: the selection is one word of that sentence.
    assertTrue(waitUntil(() -> selected(article).matches("\\w+") && sentence.contains(selected(article)), 2000));
    key(KeyEvent.VK_RIGHT);
    // Right alone reads letter by letter, so exactly one character is selected.
    assertTrue(waitUntil(() -> selected(article).length() == 1, 2000));

    // continuous reading: section name and title, then the next article (Escape), until F8
    key(KeyEvent.VK_ESCAPE);
    showing(PublicationPane.class);
    // F8 starts continuous reading: each article's text opens with the section name and the title.
    key(KeyEvent.VK_F8);
    assertTrue(waitUntil(() -> current() instanceof ArticlePane
        && ((ArticlePane) current()).__textViewer.getText().startsWith("Town and County\nSnow plan ready"), 5000));
    // Escape during continuous reading moves on to the next article instead of leaving.
    key(KeyEvent.VK_ESCAPE);
    assertTrue(waitUntil(() -> current() instanceof ArticlePane
        && ((ArticlePane) current()).__textViewer.getText().startsWith("Town and County\nLibrary extends"), 5000));
    // F8 again stops, back on the issue.
    key(KeyEvent.VK_F8);
    showing(PublicationPane.class);

    chooser = chooser();
    // Opens the archive folders one level at a time down to December of the Riverside title.
    for (String folder : new String[] { "Archives", "The Riverside Weekly", "2026", "décembre" }) choose(chooser, folder);
    choose(chooser, "mardi 1 décembre");
    showing(BadPublicationPane.class);
    // Enter leaves the damaged-issue pane back to the chooser.
    key(KeyEvent.VK_ENTER);
    showing(PublicationChooserPane.class);
    // Removed so the other tests' choosers do not list it.
    Files.delete(damaged);
  }

  @Test
  public void deleteOnAnIssueAsksThenRemovesItsFileAndItsBookmark() throws Exception {
    Path file = issue("courrier", "20261201");
    // Bookmarks the issue so the deletion can be shown to drop the bookmark too.
    Bookmarks.add("courrier", "20261201", 0, 1, 2);
    PublicationChooserPane chooser = chooser();
    for (String folder : new String[] { "Archives", "Le Courrier des Tilleuls", "2026", "décembre" }) choose(chooser, folder);
    select(chooser, "mardi 1 décembre");
    key(KeyEvent.VK_DELETE);
    ConfirmPublicationDeletePane confirm = showing(ConfirmPublicationDeletePane.class);
    // No is the default, so a stray Enter keeps the issue; Up then Enter picks the other item and
    // deletes.
    assertEquals("nodontdelete", confirm.getMenu().getSelectedItem().getId());
    key(KeyEvent.VK_UP, KeyEvent.VK_ENTER);
    showing(PublicationChooserPane.class);
    assertFalse(Files.exists(file));
    assertFalse(bookmarked("courrier", "20261201"));
    // The chooser stays in the December folder, now listing only the two remaining archived
    // issues.
    assertEquals("[vendredi 11 décembre 2026, jeudi 10 décembre 2026]", shown(chooser));
  }

  @Test
  public void bookmarksAreKeptWhileReadingOfferedAtTheNextStartListedOpenedAndDeleted() throws Exception {
    choose(chooser(), "Le Courrier des Tilleuls (samedi 12");
    showing(PublicationPane.class);
    // The two Enters open section 1, article 1, which the bookmark below stores as section 0,
    // article 0.
    key(KeyEvent.VK_ENTER, KeyEvent.VK_ENTER); // section 1, article 1
    ArticlePane article = showing(ArticlePane.class);
    reads(article, "Paul Renaud");
    key(KeyEvent.VK_DOWN);
    reads(article, "La neige est tombée dans la nuit sur les hauteurs de la commune.");
    key(KeyEvent.VK_DOWN);
    String third = "Grâce aux saleuses parties dès quatre heures, toutes les routes sont restées ouvertes.";
    reads(article, third);
    // With AUTO_BOOKMARKS on, reaching the third sentence updates the latest bookmark within 1 s.
    assertTrue(waitUntil(() -> Bookmarks.getLatest().getSentence() == 3, 1000));
    key(KeyEvent.VK_ESCAPE);
    // The latest bookmark is expected as "pubId date section article sentence", here "courrier
    // 20261212 0 0 3".
    assertEquals("courrier 20261212 0 0 3", Bookmarks.getLatest().getPubId() + " " + Bookmarks.getLatest().getDate() + " "
        + Bookmarks.getLatest().getSection() + " " + Bookmarks.getLatest().getArticle() + " " + Bookmarks.getLatest().getSentence());

    // the next start: a client of its own, in a child JVM, on a copy of the profile saved as quitting does
    Bookmarks.save();
    Path next = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "nextstart");
    // Copies only the files a start needs, creating each parent directory, including the one issue
    // the bookmark points to.
    for (String f : new String[] { "config.txt", "data/conf/.user", "data/conf/labels.txt", "data/conf/freqs.txt", "data/conf/pref.txt",
        "data/conf/bookmarks.json", "data/papers/2026/12/20261212/courrier20261212.vpj" })
      Files.copy(profile.resolve(f), Files.createDirectories(next.resolve(f).getParent()).resolve(next.resolve(f).getFileName()));
    Path log = next.resolve("client.log");
    // The child runs with this JVM's java and class path, and its output goes to client.log, where
    // the "[tts] " lines are checked.
    Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        Launcher.class.getName(), "-console", "-dp", next.toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    try {
      String offer = TextResources.getInstance().get("latestbookmarkalertpaneintro");
      // The child must speak the latest-bookmark offer within 20 s.
      assertTrue(waitUntil(() -> Files.readString(log).contains("[tts] " + offer), 20000));
      // The offer names the bookmarked section and article.
      assertTrue(Files.readString(log).contains("Rubrique: Actualité locale. Article: Premières chutes de neige"));
      Thread.sleep(500);
      key(KeyEvent.VK_ENTER); // in the child's window, which has the keyboard
      // Accepting resumes the child at the bookmarked third sentence.
      assertTrue(waitUntil(() -> Files.readString(log).contains("[tts] " + third), 10000));
    } finally {
      // Killed whether or not the checks passed.
      client.destroyForcibly();
    }

    // Back in this JVM: the bookmarks list in the My VP menu opens the article at the third
    // sentence.
    open(mainMenu(), "myvp");
    open(showing(MyVPMenuPane.class), "mybookmarks");
    MyBookmarksPane bookmarks = showing(MyBookmarksPane.class);
    choose(bookmarks, "Le Courrier des Tilleuls (samedi 12");
    reads(showing(ArticlePane.class), third);
    // At most four Escapes back to the bookmarks list.
    for (int i = 0; i < 4 && !(current() instanceof MyBookmarksPane); i++) key(KeyEvent.VK_ESCAPE);
    select(showing(MyBookmarksPane.class), "Le Courrier des Tilleuls (samedi 12");
    // Delete on a bookmark removes it, and the selection no longer rests on it.
    key(KeyEvent.VK_DELETE);
    assertFalse(bookmarked("courrier", "20261212"));
    assertFalse(String.valueOf(bookmarks.getMenu().getSelectedItem()).startsWith("Le Courrier des Tilleuls (samedi 12"));
  }

  @Test
  public void whileSomethingLoadsTheBeepThreadPlays() throws Exception {
    // The loading beep runs as a Sound.SoundThread in a timed wait; stopLoading runs in finally so
    // a failure leaves no beep running.
    Waiting.startLoading();
    try {
      assertTrue(waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
          .anyMatch(t -> t instanceof Sound.SoundThread && t.getState() == Thread.State.TIMED_WAITING), 2000));
    } finally {
      Waiting.stopLoading();
    }
  }

  @Test
  public void anUpdateProgressIsDoneOnlyOnceItsLatestPercentageIsSpoken() throws Exception {
    mainMenu();
    // Built directly, not shown, and driven by update calls.
    ForceUpdateProgressPane pane = new ForceUpdateProgressPane();
    pane.update(10);
    assertTrue(waitUntil(() -> String.valueOf(TTS.def.getLastText()).startsWith("10"), 5000));
    pane.update(20); // cuts the 10 short, whose end is reported too
    // done must turn true within 20 s.
    assertTrue(waitUntil(pane::done, 20000));
    Thread.sleep(100);
    TTSText speaking = TTS.def.getSynthe().getText();
    // After done, the synthesizer must not still be speaking the 20, so done waits for the last
    // percentage.
    assertFalse(speaking != null && speaking.getText().startsWith("20"));
  }

  /**
   * Returns -1 for both paragraph positions and 0 for the word start, and ignores every callback,
   * so a TextViewer runs with no article pane.
   */
  static class Reader implements TextViewerObserver {
    public int nextParagraphPosition() { return -1; }
    public int prevParagraphPosition() { return -1; }
    public int getCurrentWordStart() { return 0; }
    public void setCurrentSentence(int rank, int start) { }
    public void setCurrentWordStart(int position) { }
    public void doneReading(boolean withFocusSet) { }
    public void quitReading() { }
    public void showContent() { }
  }

  /** A speech engine that keeps the last sentence's callback; armed, a cancel reports that sentence ended. */
  static class Engine implements DratazaTTSIFC {
    /**
     * Only texts with a space are kept, so single words or letters do not replace the sentence's
     * listener.
     */
    volatile TTSCallbacksListenerIFC sentence;
    volatile boolean armed;
    public boolean isResumed() { return true; }
    public void resumeTTS() { }
    public void pauseTTS() { }
    public void sayFocus(String text) { }
    public void sayFocus(String text, boolean interruptible) { }
    public void say(String text) { }
    public void say(String text, TTSCallbacksListenerIFC listener) { if (text.contains(" ")) sentence = listener; }
    /**
     * One-shot: the first cancel after arming reports the kept sentence as ended, 200 ms in, on
     * the thread that called cancel.
     */
    public void cancel() {
      if (!armed) return;
      armed = false;
      try {
        Thread.sleep(200); // the speaker thread waits for a signal again
        sentence.ended();
        Thread.sleep(200); // and, woken, goes for the speech mutex
      } catch (InterruptedException e) { }
    }
    public void cancelAll() { }
  }

  /** Releases the key in the viewer on a thread of its own; false if that thread is still busy after 3 s. */
  static boolean release(TextViewer viewer, int code, int modifiers) throws Exception {
    // Carries a throwable out of the lambda so it fails the test.
    Throwable[] failed = new Throwable[1];
    Thread t = new Thread(() -> {
      try {
        // Each key listener of the text area receives a KEY_RELEASED event, bypassing the event
        // queue.
        for (KeyListener l : ((JTextArea) viewer.getViewport().getView()).getKeyListeners())
          l.keyReleased(new KeyEvent(viewer, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
      } catch (Throwable e) {
        failed[0] = e;
      }
    });
    // A daemon thread, so one that stays stuck does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
    t.join(3000);
    if (failed[0] != null) throw new AssertionError(failed[0]);
    // True only when the handlers returned within 3 s.
    return !t.isAlive();
  }

  @Test
  public void withNoSpeechEngineTheSentenceAndParagraphKeysDoNothing() throws Exception {
    // A null engine: Down, Up and Control+Down must return at once.
    TextViewer viewer = new TextViewer("t", "Un deux trois. Quatre cinq six.\n\nSept huit neuf.", 1, new Reader(), null);
    assertTrue(release(viewer, KeyEvent.VK_DOWN, 0));
    assertTrue(release(viewer, KeyEvent.VK_UP, 0));
    assertTrue(release(viewer, KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK));
  }

  @Test
  public void downAfterWordOrLetterReadingGoesBackToSentencesWhileASentenceEnds() throws Exception {
    Engine engine = new Engine();
    TextViewer viewer = new TextViewer("t", "Un deux trois. Quatre cinq six. Sept huit neuf.", 1, new Reader(), engine);
    try {
      viewer.sayText();
      // sayText must hand a sentence listener to the engine within 2 s.
      assertTrue(waitUntil(() -> engine.sentence != null, 2000));
      assertTrue(release(viewer, KeyEvent.VK_RIGHT, 0)); // letter by letter
      engine.armed = true; // the cut-off sentence reports its end while Down is handled
      assertTrue("no deadlock", release(viewer, KeyEvent.VK_DOWN, 0));
    } finally {
      // destroy in finally, even if an assertion failed.
      viewer.destroy();
    }
  }
}
