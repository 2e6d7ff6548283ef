/*
 * Drives the running client's Swing interface with a Robot, key by key, and checks the effects on
 * screen, on the speech engine and in the saved files. startClient launches a client with
 * statistics on unless NisUI.ui shows that one already runs in this JVM, and each test reads the
 * showing card of CardsManager's main manager on the event thread. The helpers wait by polling:
 * showing waits for a pane class, mainMenu presses Escape until the main menu is back, open steps
 * down a menu to an item id, and said samples the spoken texts while keys are pressed. Tests that
 * change preferences or configuration put the old values back and save them in finally.
 */
package com.drataza.vp.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.drataza.tts.TTSText;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColorScheme;
import com.drataza.util.ui.DratazaMenu;
import com.drataza.util.ui.DratazaMenuPane;
import com.drataza.vp.client.Launcher;
import com.drataza.vp.util.Configuration;

/**
 * The main menu's jobs (about, remote support, preferences, speech keys, statistics, quit, one
 * instance) run from the keyboard on the client as Launcher starts it, or on the one another test
 * already started.
 */
public class MenuJobsTest {

  /**
   * Shared by all tests and created once the client is running.
   */
  static Robot robot;

  @BeforeClass
  public static void startClient() throws Exception {
    // A client may already run in this JVM, started by another test class; in that case the
    // profile and pref.txt below are not made.
    if (NisUI.ui == null) {
      File profile = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "menujobs").toFile();
      new File(profile, "data/conf").mkdirs();
      // LOG_STATS=1 turns statistics on from the start, which the statistics test relies on.
      Files.writeString(profile.toPath().resolve("data/conf/pref.txt"), "LOG_STATS=1\n");
      Launcher.main(new String[] { "-console", "-dp", profile.getPath() });
    }
    robot = new Robot();
    robot.setAutoDelay(40);
    // Gives any card up to 20 seconds to show.
    assertTrue("client started", waitUntil(() -> current() != null, 20000));
  }

  /**
   * Calls done every 50 ms until it returns true or ms milliseconds have passed. Exceptions from
   * done go up to the test.
   */
  static boolean waitUntil(Callable<Boolean> done, long ms) throws Exception {
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
      if (done.call()) return true;
    return false;
  }

  static JComponent current() throws Exception {
    JComponent[] c = new JComponent[1];
    SwingUtilities.invokeAndWait(() -> {
      // Components are read on the event thread, and when more than one card shows, the last one
      // wins.
      for (Component card : CardsManager.getMainManager().getComponents()) if (card.isShowing()) c[0] = (JComponent) card;
    });
    return c[0];
  }

  /** Waits for a pane of that class on screen. */
  @SuppressWarnings("unchecked")
  static <T> T showing(Class<T> pane) throws Exception {
    assertTrue(pane.getSimpleName() + " on screen", waitUntil(() -> pane.isInstance(current()), 5000));
    return (T) current();
  }

  /** Gives the keyboard back to this JVM's window, which a client in a child JVM takes. */
  static void focus() throws Exception {
    // Only frames that show but lack focus are brought forward, and each is waited on for up to
    // two seconds.
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && !f.isFocused()) { f.toFront(); f.requestFocus(); waitUntil(f::isFocused, 2000); }
  }

  static void key(int... keys) throws Exception {
    // Focus comes first because the Robot's keys go to whichever window holds it.
    focus();
    for (int k : keys) {
      robot.keyPress(k);
      robot.keyRelease(k);
      // Each key gets a pause so the client reacts before the next one, and waitForIdle then lets
      // the AWT event queue drain.
      Thread.sleep(120);
    }
    robot.waitForIdle();
  }

  /** Moves down a menu to the item of that id, then opens it. */
  static void open(DratazaMenuPane pane, String id) throws Exception {
    DratazaMenu menu = pane.getMenu();
    // Presses Down at most once per menu element and stops at the id, so a missing id ends on the
    // assertion below instead of looping.
    for (int i = 0; i < menu.getElementCount() && !id.equals(menu.getSelectedItem().getId()); i++) key(KeyEvent.VK_DOWN);
    assertEquals(id, menu.getSelectedItem().getId());
    key(KeyEvent.VK_ENTER);
  }

  static MainMenuPane mainMenu() throws Exception {
    // Presses Escape up to eight times. If the main menu is still not reached, showing fails after
    // five seconds.
    for (int i = 0; i < 8 && !(current() instanceof MainMenuPane); i++) key(KeyEvent.VK_ESCAPE);
    return showing(MainMenuPane.class);
  }

  /** Presses the keys and tells whether the speech engine spoke a text holding expected meanwhile or just after. */
  static boolean said(String expected, int... keys) throws Exception {
    // A synchronized list, because the sampling thread adds to it while the test thread waits.
    List<String> texts = Collections.synchronizedList(new ArrayList<String>());
    Thread t = new Thread(() -> {
      // Samples the synthesizer's current text every 5 ms for 1.5 seconds and keeps each distinct
      // text once.
      for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end;) {
        TTSText text = TTS.def.getSynthe().getText();
        if (text != null && !texts.contains(text.getText())) texts.add(text.getText());
        try { Thread.sleep(5); } catch (InterruptedException e) { return; }
      }
    });
    t.start();
    // The keys are pressed while sampling runs, and join always waits out the full 1.5 seconds.
    key(keys);
    t.join();
    // A substring match, so expected may be only part of a longer spoken text.
    return texts.stream().anyMatch(s -> s.contains(expected));
  }

  static String read(String dir, String file) throws Exception {
    return Files.readString(Path.of(dir, file));
  }

  @Test
  public void aboutShowsTheVersionAndItsMailKeyLeavesItUsable() throws Exception {
    open(mainMenu(), "about");
    AboutPane about = showing(AboutPane.class);
    assertTrue(about.__article.getContent().contains(VpVersion.getFullVersionDisplay()));
    key(KeyEvent.VK_F12); // no mail client here: Desktop.mail fails, and that is only logged
    // The pane stays up after the mail key fails.
    assertTrue(about.isShowing());
    key(KeyEvent.VK_ESCAPE);
    showing(MainMenuPane.class);
  }

  @Test
  public void f12OnTheMainMenuOpensRemoteSupportWhoseHostProgramIsMissingHere() throws Exception {
    mainMenu();
    // F12 on the main menu must make the engine speak the support prompt text.
    assertTrue(said(TextResources.getInstance().get("pressf12frosupport"), KeyEvent.VK_F12));
    SupportPane support = showing(SupportPane.class);
    key(KeyEvent.VK_ENTER, KeyEvent.VK_Q); // start (fails: no vps.exe) and stop: nothing hangs
    assertTrue(support.isShowing());
    key(KeyEvent.VK_ESCAPE);
    showing(MainMenuPane.class);
  }

  @Test
  public void preferencesAreAppliedAndSaved() throws Exception {
    open(mainMenu(), "prefs");
    PreferencesMenuPane prefs = showing(PreferencesMenuPane.class);
    // The target volume is one lower, or 2 when it is 1 or below. For example, 5 becomes 4 with
    // Left, and 1 becomes 2 with Right.
    int volume = UserPreferences.VOLUME > 1 ? UserPreferences.VOLUME - 1 : 2;
    open(prefs, "ttspref");
    showing(TTSPreferencesPane.class);
    key(UserPreferences.VOLUME > 1 ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);
    // The engine takes the new volume while the pane is still open, before Enter saves it to
    // pref.txt.
    assertTrue(waitUntil(() -> TTS.def.getVolume() == volume, 2000));
    key(KeyEvent.VK_ENTER);
    showing(PreferencesMenuPane.class);
    assertTrue(read(Configuration.CONF_DIR, "pref.txt").contains("VOLUME=" + volume));

    // The font grows by one unless it is already at MAX_FONT, in which case it shrinks by one, and
    // the key below follows the same choice.
    int font = UserPreferences.FONT_SIZE < UserPreferences.MAX_FONT ? UserPreferences.FONT_SIZE + 1 : UserPreferences.FONT_SIZE - 1;
    DratazaColorScheme scheme = UserPreferences.COLOR_SCHEME;
    List<DratazaColorScheme> schemes = DratazaColorScheme.getColorSchemes();
    // When the current scheme is the last in the list, Left is pressed instead of Right, so the
    // scheme changes either way.
    boolean last = schemes.get(schemes.size() - 1).getLabel().equals(scheme.getLabel());
    open(prefs, "textpref");
    showing(TextPreferencesPane.class);
    // Right or Left changes the font, Down moves to the colour scheme, Left or Right changes it,
    // and Enter saves.
    key(font > UserPreferences.FONT_SIZE ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, KeyEvent.VK_DOWN, last ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER);
    showing(PreferencesMenuPane.class);
    assertEquals(font, UserPreferences.FONT_SIZE);
    assertNotEquals(scheme, UserPreferences.COLOR_SCHEME);
    // The menu's JList must show the new font size and the scheme's background as its selection
    // colour, so the change reached the visible component.
    JList<?> list = (JList<?>) prefs.getMenu().getViewport().getView(); // on screen
    assertEquals(font, list.getFont().getSize());
    assertEquals(UserPreferences.COLOR_SCHEME.getBackground(), list.getSelectionBackground());
    String saved = read(Configuration.CONF_DIR, "pref.txt");
    assertTrue(saved.contains("FONT_SIZE=" + font) && saved.contains("COLOR_SCHEME=" + UserPreferences.COLOR_SCHEME.getId()));

    // Issues to keep goes up by one below 30 and is otherwise set to 29. For example, 10 becomes
    // 11 with Right, and 30 becomes 29 with Left.
    int keep = Configuration.NB_ISSUES_TO_KEEP, issues = keep < 30 ? keep + 1 : 29;
    String proxyUser = Configuration.PROXY_USER;
    try {
      String details = TextResources.getInstance().get(UserPreferences.ARTICLES_DETAILS ? "activated" : "notactivated");
      open(prefs, "vppref");
      showing(VPPreferencesPane.class);
      key(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_ESCAPE); // a change given up
      showing(PreferencesMenuPane.class);
      // Enter reopens the same pane, and two Downs reach the details field, whose label must still
      // show the old value because Escape dropped the change.
      key(KeyEvent.VK_ENTER, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN);
      String[] shown = new String[1];
      // The focus owner is cast to JLabel, so this field must hand focus to a label.
      SwingUtilities.invokeAndWait(() -> shown[0] = ((JLabel) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()).getText());
      assertEquals(details, shown[0]);
      // Two Ups return to the issues field, one step changes it, and Enter saves it to config.txt
      // under BASE_CONF_DIR.
      key(KeyEvent.VK_UP, KeyEvent.VK_UP, issues > Configuration.NB_ISSUES_TO_KEEP ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, KeyEvent.VK_ENTER);
      showing(PreferencesMenuPane.class);
      assertTrue(read(Configuration.BASE_CONF_DIR, "config.txt").contains("NB_ISSUES_TO_KEEP=" + issues));

      // End moves to the end of the proxy user field, then p and x are typed. A null user counts
      // as empty.
      String user = (Configuration.PROXY_USER == null ? "" : Configuration.PROXY_USER) + "px";
      open(prefs, "internetpref");
      showing(InternetPreferencesPane.class);
      key(KeyEvent.VK_END, KeyEvent.VK_P, KeyEvent.VK_X, KeyEvent.VK_ENTER);
      showing(PreferencesMenuPane.class);
      assertTrue(read(Configuration.BASE_CONF_DIR, "config.txt").contains("PROXY_USER=" + user));
    } finally { // the Downloader of other tests reads these
      Configuration.NB_ISSUES_TO_KEEP = keep;
      Configuration.PROXY_USER = proxyUser;
      Configuration.save();
    }
  }

  @Test
  public void preferencesAreSavedAndReadBack() throws Exception {
    // Every value this test touches is kept here, then restored and saved again in finally.
    int volume = UserPreferences.VOLUME, font = UserPreferences.FONT_SIZE, issues = Configuration.NB_ISSUES_TO_KEEP;
    DratazaColorScheme scheme = UserPreferences.COLOR_SCHEME;
    boolean bookmarks = UserPreferences.AUTO_BOOKMARKS, details = UserPreferences.ARTICLES_DETAILS;
    String user = Configuration.PROXY_USER, password = Configuration.PROXY_PASS;
    try {
      UserPreferences.VOLUME = 3;
      UserPreferences.FONT_SIZE = 33;
      UserPreferences.COLOR_SCHEME = DratazaColorScheme.getInstance("yellow-blue");
      UserPreferences.AUTO_BOOKMARKS = !bookmarks;
      UserPreferences.ARTICLES_DETAILS = !details;
      UserPreferences.save();
      // The values are overwritten after saving, so the load below must bring 3 and 33 back from
      // the file.
      UserPreferences.VOLUME = UserPreferences.FONT_SIZE = 50;
      UserPreferences.AUTO_BOOKMARKS = bookmarks;
      UserPreferences.ARTICLES_DETAILS = details;
      UserPreferences.load(TextResources.getInstance());
      assertEquals(3, UserPreferences.VOLUME);
      assertEquals(33, UserPreferences.FONT_SIZE);
      // After loading, the yellow-blue scheme gives FOREGROUND the id yellow.
      assertEquals("yellow", UserPreferences.FOREGROUND.getId());
      assertEquals(!bookmarks, UserPreferences.AUTO_BOOKMARKS);
      assertEquals(!details, UserPreferences.ARTICLES_DETAILS);

      // The trailing space and the space in the password test what save and load keep. The user
      // comes back trimmed, and the password is not written as plain text yet reads back intact.
      Configuration.PROXY_USER = "proxy user ";
      Configuration.PROXY_PASS = "pass word";
      Configuration.NB_ISSUES_TO_KEEP = 7;
      Configuration.save();
      assertFalse(read(Configuration.BASE_CONF_DIR, "config.txt").contains("pass word"));
      Configuration.PROXY_USER = Configuration.PROXY_PASS = null;
      Configuration.NB_ISSUES_TO_KEEP = 0;
      Configuration.load(Configuration.BASE_CONF_DIR);
      assertEquals("proxy user", Configuration.PROXY_USER);
      assertEquals("pass word", Configuration.PROXY_PASS);
      assertEquals(7, Configuration.NB_ISSUES_TO_KEEP);
    } finally {
      UserPreferences.VOLUME = volume;
      UserPreferences.FONT_SIZE = font;
      UserPreferences.COLOR_SCHEME = scheme;
      UserPreferences.AUTO_BOOKMARKS = bookmarks;
      UserPreferences.ARTICLES_DETAILS = details;
      UserPreferences.save();
      UserPreferences.load(TextResources.getInstance());
      Configuration.PROXY_USER = user;
      Configuration.PROXY_PASS = password;
      Configuration.NB_ISSUES_TO_KEEP = issues;
      Configuration.save();
    }
  }

  @Test
  public void aReinitMenuKeepsItsRowLimitAndAChoiceTakesTheIndexGiven() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // Built on the event thread with null. reinit must reset the selection to 0 but keep the
      // two-row limit.
      MainMenu menu = new MainMenu(null);
      menu.setMaxVisible(2);
      menu.reinit(MainMenu.getMenuItems());
      assertEquals(0, menu.getSelectedIndex());
      assertEquals(2, menu.getMaxVisible());

      DratazaPreference choice = new DratazaPreference("issues", "issuesintro");
      choice.setData(new String[] { "a", "b", "c" });
      // Index 2 of three data items selects c, and its component must be visible.
      choice.setIndex(2);
      assertEquals("c", choice.getValue());
      assertTrue(choice.getComponent().getComponent(2).isVisible());
    });
  }

  @Test
  public void theLoginPaneFirstGivesItsFullIntro() throws Exception {
    // The kept user is cleared, so the download item leads to the login type menu.
    NisUI.ui.getUserLogin().clear();
    open(mainMenu(), "download");
    showing(LoginTypeMenuPane.class);
    key(KeyEvent.VK_DOWN);
    TextResources r = TextResources.getInstance();
    // Enter on the second login type must speak the user info and the username prompt, joined by a
    // period and a space.
    assertTrue(said(r.get("userinfo") + ". " + r.get("enterusername"), KeyEvent.VK_ENTER));
    showing(LoginPane.class);
    key(KeyEvent.VK_ESCAPE);
    showing(MainMenuPane.class);
  }

  @Test
  public void speechKeysRepeatTellWhereChangeSpeedAndMute() throws Exception {
    MainMenuPane menu = mainMenu();
    int speed = TTS.def.getSpeed();
    key(KeyEvent.VK_PAGE_UP);
    // Speed is capped at 10, so at 10 Page Up leaves it unchanged.
    assertEquals(Math.min(speed + 1, 10), TTS.def.getSpeed());
    // At most ten Page Downs bring the speed to its floor of 1.
    for (int i = 0; i < 10 && TTS.def.getSpeed() > 1; i++) key(KeyEvent.VK_PAGE_DOWN);
    assertEquals(1, TTS.def.getSpeed());
    // The regex keeps only the digits after SPEECH_RATE= in pref.txt, which must be the saved
    // speed 1.
    assertEquals("1", read(Configuration.CONF_DIR, "pref.txt").replaceAll("(?s).*SPEECH_RATE=(\\d+).*", "$1"));
    // at speed 1 the description takes more than a second: Ctrl cuts it short
    key(KeyEvent.VK_F3);
    // F3 must start speaking the menu's description within a second.
    assertTrue(waitUntil(() -> {
      TTSText text = TTS.def.getSynthe().getText();
      return text != null && text.getText().equals(menu.getDescription());
    }, 1000));
    key(KeyEvent.VK_CONTROL);
    assertTrue(waitUntil(() -> TTS.def.getSynthe().getText() == null, 400));
    // F2 must speak again the last text the engine recorded.
    assertTrue(said(TTS.def.getLastText(), KeyEvent.VK_F2));
    // speed minus one Page Ups from 1 restore the original speed. For example, speed 6 needs five
    // presses.
    for (int i = 1; i < speed; i++) key(KeyEvent.VK_PAGE_UP);
    assertEquals(speed, TTS.def.getSpeed());
  }

  @Test
  public void openAndCloseOfAPublicationAreCounted() throws Exception {
    if (!UserPreferences.LOG_STATS) { // started by another test without LOG_STATS=1: as NisUI.init does with it
      UserPreferences.LOG_STATS = true;
      StatsLogger.init();
    }
    // The monthly statistics file under DATA_DIR/stats, named stats followed by year and month.
    File stats = new File(Configuration.DATA_DIR + "/stats/stats" + new SimpleDateFormat("yyyyMM").format(new Date()));
    // The length before the test, so only the lines appended afterwards are matched.
    long before = stats.length();
    open(mainMenu(), "help");
    showing(HelpPane.class);
    key(KeyEvent.VK_F12); // the help publication
    showing(PublicationPane.class);
    key(KeyEvent.VK_ESCAPE);
    // The appended part must end with an OPEN line followed by a CLOSE line. (?s) lets .* cross
    // line ends.
    assertTrue(waitUntil(() -> Files.readString(stats.toPath()).substring((int) before).matches("(?s).*OPEN  .*\n.*CLOSE .*\n"), 3000));
  }

  @Test
  public void closingTheWindowOrQuitFromTheMenuAsksFirst() throws Exception {
    open(mainMenu(), "quit");
    // The quit pane opens with the yesquit item selected.
    assertEquals("yesquit", showing(QuitPane.class).getMenu().getSelectedItem().getId());
    key(KeyEvent.VK_ESCAPE);
    showing(MainMenuPane.class);
    Frame frame = (Frame) SwingUtilities.getWindowAncestor(current());
    // A WINDOW_CLOSING event sent on the event thread acts as the window's close button and must
    // also bring up the quit pane.
    SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    showing(QuitPane.class);
    key(KeyEvent.VK_ESCAPE);
    showing(MainMenuPane.class);
  }

  /** A client of its own in a child JVM: statistics from the start, a second one exits, .exit ends it. */
  @Test
  public void aSecondClientExitsAndDotExitStopsTheFirst() throws Exception {
    // A separate profile, so this client's lock, statistics and .exit file touch nothing of the
    // shared client.
    Path profile = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "unique");
    Files.createDirectories(profile.resolve("data/conf"));
    Files.writeString(profile.resolve("data/conf/pref.txt"), "LOG_STATS=1\n");
    Process first = client(profile), second = null;
    try {
      File stats = profile.resolve("data/stats").toFile();
      // Within 20 seconds the first client's stats directory must hold one file that contains
      // START VP, the sign that it is up.
      assertTrue(waitUntil(() -> stats.list() != null && stats.list().length == 1
          && Files.readString(stats.listFiles()[0].toPath()).contains("START VP"), 20000));
      second = client(profile);
      // A second client on the same profile must end by itself within 10 seconds with exit code 0,
      // while the first stays alive.
      assertTrue(second.waitFor(10, TimeUnit.SECONDS));
      assertEquals(0, second.exitValue());
      assertTrue(first.isAlive());
      // Creating data/.exit must make the first client quit within 5 seconds and delete the file.
      Files.createFile(profile.resolve("data/.exit"));
      assertTrue(first.waitFor(5, TimeUnit.SECONDS));
      assertFalse(Files.exists(profile.resolve("data/.exit")));
    } finally {
      // Both processes are killed in any case, and focus is given back to this JVM's frame for the
      // following tests.
      first.destroyForcibly();
      if (second != null) second.destroyForcibly();
      focus();
    }
  }

  /**
   * Uses the same Java runtime and class path as the test, with output and errors merged into
   * client.log in the profile.
   */
  static Process client(Path profile) throws Exception {
    return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        Launcher.class.getName(), "-console", "-dp", profile.toString())
        .redirectErrorStream(true).redirectOutput(profile.resolve("client.log").toFile()).start();
  }
}
