package com.drataza.vp.dist;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Section;

/**
 * The English help file of the run folder to help.txt: the title, then each section and article
 * name underlined with dashes, each content with CR-LF line ends.
 */
public class XmlHelpToTextTest {

  @Test
  public void theHelpFileBecomesText() throws Exception {
    // The converter writes help.txt into the working folder.
    File txt = new File("help.txt");
    try {
      new XmlHelpToText().convert("help", "User's Guide", "USER'S GUIDE.");
      String text = Files.readString(txt.toPath());
      // The title comes first, on a line of its own.
      assertTrue(text.startsWith("USER'S GUIDE." + System.lineSeparator()));
      for (Section section : Publication.getHelp("help").getSectionsArray()) {
        // The underline is one dash longer than the name: "Menus" (5 characters) gets 6 dashes.
        assertTrue(text.contains(section.getName() + System.lineSeparator() + "-".repeat(section.getName().length() + 1)));
        for (Article article : section.getArticlesArray()) {
          // Article names and their underlines are indented by two spaces.
          assertTrue(text.contains("  " + article.getName() + System.lineSeparator() + "  " + "-".repeat(article.getName().length() + 1)));
          // Line ends inside the content become CR-LF.
          assertTrue(text.contains(article.getContent().replaceAll("\n", "\r\n")));
        }
      }
    } finally {
      txt.delete();
    }
  }
}
