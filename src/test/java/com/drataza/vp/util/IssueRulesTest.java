/*
 * Checks rules that reading an issue depends on. Directory must parse XML whose DOCTYPE names
 * files that are absent, and its iterator must allow removal during a walk. Paper must keep
 * accents from Latin-1 XML, order JSON sections of equal rank, and write them back.
 * PublicationDef.getLastIssueDate must return null for a window that starts after today, and
 * Cotisation and Subscription must compare by value. Each test builds its own objects, so no state
 * is shared between them.
 */
package com.drataza.vp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;

import com.drataza.xml.Directory;

/**
 * The rules an issue rests on when it is read: its XML and JSON forms, the order of its sections,
 * the date of the last issue of a title, and the subscriptions that go with it.
 */
public class IssueRulesTest {

  /**
   * nis.dtd is not beside an in-memory stream, so the parse must go ahead without it.
   */
  static final String DOCTYPE = "<?xml version=\"1.0\"?><!DOCTYPE nis SYSTEM \"nis.dtd\"><nis><a/></nis>";

  @Test
  public void xmlNamingADtdOrEntityFileThatIsNotThereStillReads() throws Exception {
    Directory dir = Directory.getFromXml(new ByteArrayInputStream(DOCTYPE.getBytes(StandardCharsets.UTF_8)));
    // The size of 1 counts the single child a.
    assertEquals(1, dir.getSize());
    File f = File.createTempFile("issue", ".xml");
    Files.writeString(f.toPath(), "<?xml version=\"1.0\"?><!DOCTYPE nis [<!ENTITY % common SYSTEM \"common.ent\"> %common;]><nis><a/></nis>");
    // Read through a file URI, common.ent would resolve against the temp folder, where no such
    // file exists.
    assertEquals(1, Directory.getFromXml(f.toURI().toString()).getSize());
  }

  @Test
  public void removingAChildWhileWalkingVisitsTheNextOne() throws Exception {
    Directory dir = Directory.getFromXml(new ByteArrayInputStream("<nis><a/><b/><c/></nis>".getBytes(StandardCharsets.UTF_8)));
    List<String> seen = new ArrayList<String>();
    for (Iterator<Directory> it = dir.iterator(); it.hasNext();) {
      String name = it.next().getName();
      seen.add(name);
      if (name.equals("a")) it.remove();
    }
    assertEquals(List.of("a", "b", "c"), seen);
    // All three names are seen even though a was removed mid-walk, and the size drops from 3 to 2.
    assertEquals(2, dir.getSize());
  }

  @Test
  public void anIssueInXmlDeclaredLatin1KeepsItsAccents() throws Exception {
    Paper p = new Paper("t", "20201001");
    p.setData("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><nis><publication><name>\u00c9t\u00e9</name><sections/></publication></nis>");
    p.loadStructure();
    assertEquals("\u00c9t\u00e9", p.getLabel());
  }

  @Test
  public void sectionsOfEqualRankWithAndWithoutANameAreOrderedAndWritten() throws Exception {
    Paper p = new Paper("t", "20201001");
    p.setData("{\"name\":\"T\",\"id\":\"t\",\"date\":\"20201001\",\"sections\":["
        + "{\"name\":\"Sports\",\"rank\":1,\"articles\":[{\"name\":\"A\",\"rank\":1,\"content\":\"a\"}]},"
        + "{\"rank\":1,\"articles\":[{\"name\":\"B\",\"rank\":1,\"content\":\"b\"}]}]}");
    p.loadStructureFromJSON();
    PaperItem[] content = p.getContentArray();
    assertEquals(2, content.length);
    // Both sections have rank 1, and the unnamed one must come first.
    assertNull(((Section) content[0]).getName());
    // Writing must succeed even with a section whose name is null.
    p.toXml();
  }

  @Test
  public void theLastIssueDateIsNeverBeforeTheStart() {
    TimeZone tz = TimeZone.getTimeZone("ECT");
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
    // The formatter and the calendar share one zone, so the formatted dates match the calendar
    // days.
    f.setTimeZone(tz);
    Calendar day = Calendar.getInstance(tz);
    day.add(Calendar.DATE, 14); // the day before the start, the only day of the week that qualifies
    PublicationDef def = new PublicationDef("t", "T");
    def.setMonths("1,2,3,4,5,6,7,8,9,10,11,12");
    int dow = day.get(Calendar.DAY_OF_WEEK);
    // This maps Calendar's Sunday=1 to Saturday=7 onto 1=Monday to 7=Sunday. For example, Sunday
    // (1) becomes 7 and Monday (2) becomes 1.
    def.setDaysInWeek("" + (dow == Calendar.SUNDAY ? 7 : dow - 1));
    String before = f.format(day.getTime());
    day.add(Calendar.DATE, 1);
    String start = f.format(day.getTime());
    day.add(Calendar.DATE, 15);
    // The start is today+15 and the end is today+30, with today+14 as the allowed weekday. Null is
    // expected, and the day before the start is shown as the failure message.
    assertNull(before, def.getLastIssueDate(start, f.format(day.getTime()), null, false));
  }

  @Test
  public void subscriptionsWithTheSameIdAreOneInASet() {
    Set<Object> set = new HashSet<Object>();
    set.add(new Cotisation("c1", "20260101", "20261231"));
    set.add(new Cotisation("c1", "20260101", "20261231"));
    set.add(new Subscription("s1", "courrier", "20260101", "20261231"));
    set.add(new Subscription("s1", "courrier", "20260101", "20261231"));
    // Each duplicate pair must be equal with equal hashes, so the four adds leave two entries.
    assertEquals(2, set.size());
  }
}
