/*
 * Checks the rules the reading UI rests on without the keyboard: building empty issue files in a
 * temporary directory and reading the tree Publication.getSubsFromDisk and PublicationChooserPane
 * build from them. Bookmarks are saved and loaded back against those files, and SentenceSplitter,
 * ParagraphSplitter and Text are stepped through sample text. The helpers issues, dates, child and
 * shown create the files and flatten one level of a PublicationList into issue dates or folder
 * labels.
 */
package com.drataza.vp.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.drataza.util.TextResources;
import com.drataza.util.text.ParagraphSplitter;
import com.drataza.util.text.SentenceSplitter;
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Bookmarks;
import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.Labels;
import com.drataza.vp.util.PublicationDef;
import com.drataza.vp.util.PublicationList;
import com.drataza.vp.util.PublicationListDef;
import com.drataza.vp.util.PublicationListItem;

/**
 * The rules listening, deleting and bookmarks rest on: the chooser's grouping of the issues on
 * disk, bookmarks kept only for issues still on disk, and the reader's sentence and paragraph steps.
 */
public class ReadingRulesTest {

  /** Empty issue files under pubDir/yyyy/MM/yyyyMMdd; the labels are known, so none is opened. */
  static File issues(String... names) throws Exception {
    // Titles "ta" and "tb" get labels and frequencies, daily and monthly, which decide how
    // archives are grouped.
    File dir = Files.createTempDirectory("papers").toFile();
    Labels.setLabel("ta", "Alpha");
    Labels.setFreq("ta", "daily");
    Labels.setLabel("tb", "Beta");
    Labels.setFreq("tb", "monthly");
    for (String n : names) {
      // The first two characters are the pubId and the rest the date, e.g. "ta20261212" becomes
      // 2026/12/20261212/ta20261212.vpj.
      String date = n.substring(2);
      File f = new File(dir, date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date + "/" + n + ".vpj");
      f.getParentFile().mkdirs();
      f.createNewFile();
    }
    return dir;
  }

  static List<String> dates(PublicationList list) {
    List<String> dates = new ArrayList<String>();
    for (PublicationListItem i : list)
      dates.add(i instanceof PublicationListDef ? ((PublicationListDef) i).getDef().getDate() : i.getLabel());
    return dates;
  }

  static PublicationList child(PublicationList list, int i) {
    return (PublicationList) list.get(i);
  }

  @Test
  public void theChooserShowsTheNewestIssueOfEachTitleThenArchivesByTitleAndDate() throws Exception {
    File dir = issues("ta20261212", "ta20261130", "ta20261211", "ta20251231", "tb20261201", "tb20261101");
    PublicationList root = Publication.getSubsFromDisk(dir.getPath(), null, TextResources.getInstance());
    // Alpha's newest is 20261212 and Beta's 20261201, followed by the archives folder.
    assertEquals(List.of("20261212", "20261201", "vp-archives"), dates(root));
    PublicationList alpha = child(child(root, 2), 0), beta = child(child(root, 2), 1);
    assertEquals("Alpha", alpha.getLabel());
    // Alpha's archived issues group by year, newest year first.
    assertEquals(List.of("2026", "2025"), dates(alpha));
    // a daily title: by month, newest first; a monthly one: by year only
    assertEquals(2, child(alpha, 0).size());
    assertEquals(List.of("20261211"), dates(child(child(alpha, 0), 0)));
    assertEquals(List.of("20261130"), dates(child(child(alpha, 0), 1)));
    // Beta, a monthly title, lists its archived issues directly under the year.
    assertEquals(List.of("20261101"), dates(child(beta, 0)));
  }

  @Test
  public void aFileWithAShortNameDoesNotStopTheChooserScan() throws Exception {
    File dir = issues("ta20261212");
    // A file whose name is too short for a pubId and a date sits beside an issue; the issue must
    // still be listed.
    new File(dir, "2026/12/20261212/note.xml").createNewFile();
    PublicationList root = Publication.getSubsFromDisk(dir.getPath(), null, TextResources.getInstance());
    assertEquals("20261212", dates(root).get(0));
  }

  /**
   * Ignores every callback, so the pane runs with no other pane around it.
   */
  static class Observer implements PublicationChooserPaneObserver {
    public void showMainMenu() { }
    public void showPrevious() { }
    public void openPublication(Publication pub, boolean fromMenu) { }
    public void showConfirmPublicationDeletePane(ConfirmPublicationDeletePaneObserver o) { }
    public void badPublication(PublicationDef pub) { }
  }

  static List<String> shown(PublicationChooserPane pane) {
    return dates(((PublicationChooserPane.ListenMenu) pane.getMenu()).getRoot());
  }

  @Test
  public void aDeletedIssueLeavesTheOtherTitlesArchivesAndAnEmptyArchiveGoes() throws Exception {
    File dir = issues("ta20261212", "ta20261211", "tb20261201", "tb20261101");
    PublicationChooserPane pane = new PublicationChooserPane(dir.getPath(), new Observer(), null);
    pane.setSelectedIndex(1); // Beta's newest: its last archived issue comes up in its place
    pane.confirmPublicationDelete();
    assertFalse(new File(dir, "2026/12/20261201/tb20261201.vpj").exists());
    // Beta's archived 20261101 replaces the deleted issue at the top, and Beta leaves the
    // archives.
    assertEquals(List.of("20261212", "20261101", "Archives"), shown(pane));
    PublicationList archives = child(((PublicationChooserPane.ListenMenu) pane.getMenu()).getRoot(), 2);
    assertEquals(List.of("Alpha"), dates(archives));

    // into the archives down to Alpha's last archived issue, which is deleted there
    for (int i = 0; i < 4; i++) {
      // The first step selects Archives, then item 0 three times: Alpha, 2026, December.
      pane.setSelectedIndex(i == 0 ? 2 : 0);
      pane.doAction(pane.getMenu().getSelectedItem());
    }
    assertEquals(List.of("20261211"), shown(pane));
    pane.confirmPublicationDelete();
    // Deleting Alpha's only archived issue empties the archives, whose folder then disappears.
    assertEquals(List.of("20261212", "20261101"), shown(pane));
  }

  @Test
  public void bookmarksAreSavedAndLoadedBackWithoutThoseOfDeletedIssues() throws Exception {
    File dir = issues("ta20261212", "ta20261211");
    // Kept so the finally block can point Bookmarks back at the real configuration.
    String confDir = Configuration.CONF_DIR;
    try {
      Bookmarks.init(dir.getPath() + "/conf");
      Bookmarks.deleteAll();
      Bookmarks.add("ta", "20261212", 0, 1, 3);
      Bookmarks.add("ta", "20261211", 1, 0, 2);
      Bookmarks.add("tb", "20261201", 1, 2, 5); // the latest
      Bookmarks.save();
      // Deletes one bookmarked issue from disk before the reload.
      new File(dir, "2026/12/20261211/ta20261211.vpj").delete();
      Bookmarks.deleteAll();
      // Loading against the issue directory keeps only bookmarks whose file exists, so the latest,
      // of tb, is dropped and getLatest is null.
      Bookmarks.load(dir.getPath()); // tb20261201 was never there, ta20261211 is gone
      assertNull(Bookmarks.getLatest());
      Iterator<Bookmarks.Bookmark> all = Bookmarks.dateIterator();
      Bookmarks.Bookmark b = all.next();
      assertEquals("ta 20261212 0 1 3", b.getPubId() + " " + b.getDate() + " " + b.getSection() + " " + b.getArticle() + " " + b.getSentence());
      assertFalse(all.hasNext());

      // Adding this bookmark makes it the latest, and it survives save and load.
      Bookmarks.add("ta", "20261212", 0, 2, 4);
      Bookmarks.save();
      Bookmarks.deleteAll();
      Bookmarks.load(dir.getPath());
      assertEquals(4, Bookmarks.getLatest().getSentence());
      // Deleting the issue's bookmarks also clears the latest, leaving no bookmark at all.
      Bookmarks.delete(new PublicationDef("ta", null, "20261212", null)); // as deleting the issue does
      assertNull(Bookmarks.getLatest());
      assertFalse(Bookmarks.dateIterator().hasNext());
    } finally {
      Bookmarks.deleteAll();
      Bookmarks.init(confDir);
    }
  }

  /**
   * Four paragraphs separated by blank lines. The semicolon ends a sentence, while "M." and the
   * e-mail address do not.
   */
  static final String TEXT = "Paul Renaud\n\nLa neige est tombée dans la nuit.\nM. Roux, le maire, a salué les agents ; "
      + "la route reste ouverte.\n\nÉcrivez à info@mairie.fr pour en savoir plus. Merci !\n\nFin de l'article.";

  @Test
  public void theReaderStepsBySentenceAndParagraph() {
    SentenceSplitter s = new SentenceSplitter(TEXT);
    List<String> sentences = new ArrayList<String>();
    List<Integer> starts = new ArrayList<Integer>();
    while (s.next()) {
      sentences.add(s.getCurrentString().trim());
      starts.add(s.getCurrentStart());
    }
    assertEquals(List.of("Paul Renaud", "La neige est tombée dans la nuit.", "M. Roux, le maire, a salué les agents ;",
        "la route reste ouverte.", "Écrivez à info@mairie.fr pour en savoir plus.", "Merci !", "Fin de l'article."), sentences);
    // back one sentence at a time
    assertTrue(s.previous());
    assertEquals("Merci !", s.getCurrentString().trim());
    // With nextIsPrevious(true), next goes backward: from rank 6 it reaches rank 5.
    s.nextIsPrevious(true);
    assertTrue(s.next());
    assertEquals(5, s.getSentenceRank());

    // paragraphs start where sentences start, so a paragraph step lands on a sentence
    ParagraphSplitter p = new ParagraphSplitter(TEXT);
    List<Integer> paragraphs = new ArrayList<Integer>();
    while (p.next()) paragraphs.add(p.getCurrentStart());
    // Paragraphs start at sentences 0, 1, 4 and 6 of the list: the byline, "La neige", "Écrivez"
    // and "Fin".
    assertEquals(List.of(starts.get(0), starts.get(1), starts.get(4), starts.get(6)), paragraphs);
    // as the article pane steps from the 4th sentence: the next paragraph, then two back for the previous one
    p.startAgain();
    while (p.next() && p.getCurrentStart() <= starts.get(3)) ;
    // Advancing past the fourth sentence's start lands on the paragraph starting at the fifth
    // sentence.
    assertEquals(starts.get(4).intValue(), p.getCurrentStart());
    assertTrue(p.previous() && p.previous());
    assertEquals(0, p.getCurrentStart());
  }

  static List<String> sentences(Text t) {
    // Text starts on its first sentence, so that sentence is taken before any call to next.
    List<String> l = new ArrayList<String>(List.of(t.getCurrentString().trim()));
    while (t.next()) l.add(t.getCurrentString().trim());
    return l;
  }

  @Test
  public void aShortSentenceStandsAloneWhileAShortParenthesisOrInitialJoinsItsSentence() {
    String text = "Il pleut fort. Oui. Il fait froid (AFP). En 50 av. J.-C. Rome domine.";
    // "Oui." stands alone, while "(AFP)." and the initials in "av. J.-C." stay inside their
    // sentences; Text and SentenceSplitter must agree.
    List<String> want = List.of("Il pleut fort.", "Oui.", "Il fait froid (AFP).", "En 50 av. J.-C.", "Rome domine.");
    assertEquals(want, sentences(new Text(text)));
    SentenceSplitter s = new SentenceSplitter(text);
    List<String> split = new ArrayList<String>();
    while (s.next()) split.add(s.getCurrentString().trim());
    assertEquals(want, split);
  }

  @Test
  public void goEndLandsOnTheLastSentence() {
    Text t = new Text("Un deux. Trois quatre cinq. Six sept huit neuf.");
    // goEnd stops on the last sentence, not past it.
    t.goEnd();
    assertEquals("Six sept huit neuf.", t.getCurrentString().trim());
  }

  @Test
  public void paragraphsReadBackWholeAndPastTheLastOneStepBackToIt() {
    ParagraphSplitter p = new ParagraphSplitter("Premier paragraphe.\n\nDeuxième paragraphe.\n\nTroisième paragraphe.");
    while (p.next()) ;
    // Past the last paragraph the current string is empty, and previous returns the last paragraph
    // itself, rank 3.
    assertEquals("", p.getCurrentString());
    assertTrue(p.previous());
    assertEquals("Troisième paragraphe.", p.getCurrentString());
    assertEquals(3, p.getRank());
    assertTrue(p.previous());
    assertEquals("Deuxième paragraphe.", p.getCurrentString());
    assertEquals(2, p.getRank());
  }

  @Test
  public void aLonePeriodBetweenSentencesIsNotCountedAsASentence() {
    // The lone period between the blank lines is skipped, so the three sentences rank 1, 2 and 3.
    SentenceSplitter s = new SentenceSplitter("Il pleut ce matin.\n\r.\nIl fait froid dehors. Fin.");
    List<Integer> ranks = new ArrayList<Integer>();
    while (s.next()) ranks.add(s.getSentenceRank());
    assertEquals(List.of(1, 2, 3), ranks);
    // From past the end, previous gives "Il fait froid dehors.", rank 2, the one before the last.
    assertTrue(s.previous());
    assertEquals("Il fait froid dehors.", s.getCurrentString().trim());
    assertEquals(2, s.getSentenceRank());
  }
}
