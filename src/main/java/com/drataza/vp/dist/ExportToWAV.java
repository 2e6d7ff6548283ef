/*
 * Turns one stored paper into a folder of spoken WAV files. The constructor loads the paper from
 * src with an optional password and creates a folder named by the publication id and date under
 * destDir. recordArticles then synthesises an intro, a table of contents and one file per article
 * through Recorder, numbering the files so that their sorted names follow playback order. main
 * takes the source and destination, plus an optional password as a third argument, and exits with
 * 0 only after a complete run.
 */
package com.drataza.vp.dist;

import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Paper;
import com.drataza.vp.util.Section;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

public class ExportToWAV
{
  private Locale __locale;

  public ExportToWAV (String src, String destDir, String pass) throws Exception
  {
    Paper p;
   
    Debug.setAllLevels (Debug.HIGH);
    
    ExceptionDebug.setDebug (true);
    
    Base64Factory.DECODER = new Base64Decoder ();
    Base64Factory.ENCODER = new Base64Encoder ();

    System.out.println ("SRC: " + src);
    System.out.println ("DEST: " + destDir);
    System.out.println ("PASS: " + (pass != null ? "********" : null));
    System.out.println ("Creating paper...");
    
    p = new Paper (null);
    
    System.out.println ("Loading paper...");
    p.loadData (src, pass);
    
    // The paper's own language and country choose the publication name and text resources,
    // whatever the JVM default is.
    __locale = new Locale (p.getLanguage (), p.getCountry ());
    
    // Printed before Recorder is created, so this shows the default as it was before Recorder
    // changes it to French.
    System.out.println ("Default locale: " + Locale.getDefault ());
    System.out.println ("Using locale: " + __locale);

    // The folder name joins the pubId and the date with no separator; mkdirs also creates missing
    // parents, and its result is not checked.
    File dest = new File (destDir + "/" + p.getPubId () + p.getDate ());
    
    dest.mkdirs ();
    
    recordArticles (p, dest);
  }
  
  private void recordArticles (Paper p, File dest) throws Exception
  {
    Recorder rec = new Recorder ();
    rec.setSpeed (6);
    
    Section section;
    Article article;
    Iterator<Section> it = p.getSectionsIterator ();
    Iterator<Article> it2;
    String filename;
    String text;
    String intro;
    int curPlage;
    int idArticle;
    int idFile = 2;
    
    // Files 000 and 001 are the intro and the table of contents, so articles start at file 002
    // while their spoken plage numbers start at 3; the file number stays one less than the plage.
    filename = dest.getAbsolutePath () + "/" + p.getPubId () + p.getDBDate () + "-000-intro.wav";
    intro = "Vous \ufffdcoutez " + p.getPublicationName (__locale, TextResources.getInstance (__locale)) + ". ";
    
    if (p.getAuthor () != null)
    {
      intro += "Cette publication est \ufffddit\ufffde par : " + p.getAuthor () + ". Elle a \ufffdt\ufffd transcrite en audio par Vocale Presse.";
    }
    
    else
    {
      intro += "Cette publication a \ufffdt\ufffd transcrite en audio par Vocale Presse.";
    }
    
    rec.save (intro, filename);
    
    System.out.println ("Enregistrement de l'intro termin\ufffd");    
    
    filename = dest.getAbsolutePath () + "/" + p.getPubId () + p.getDBDate () + "-001-sommaire.wav";
    intro = "Sommaire.\n";
    
    // Each section's range starts at the running counter and ends one before the counter once its
    // article count is added. A section of 4 articles starting at 3 gives 3 and 6 and leaves the
    // counter at 7, while a section with one article or none reads only its start.
    curPlage = 3;
    
    while (it.hasNext ())
    {
      section = it.next ();
      intro += "Rubrique " + formatSectionName (section.getName ()) + ", plage " + curPlage;
      curPlage += section.getNumArticles ();
      
      if (section.getNumArticles () > 1)
      {
        intro += " \ufffd " + (curPlage - 1);
      }
      
      intro += ". ";
    }
    
    intro += "Fin du sommaire.";
    
    rec.save (intro, filename);
    
    System.out.println ("Enregistrement sommaire termin\ufffd");
    
    // The sections are walked again from the start with the article counter at 3, so each spoken
    // plage matches the table of contents as long as both walks see the same sections and
    // articles.
    it = p.getSectionsIterator ();
    
    idArticle = 3;
    
    while (it.hasNext ())
    {
      section = it.next ();
      
      it2 = section.getArticlesIterator ();
      
      while (it2.hasNext ())
      {
        article = it2.next ();
        
        text = "Plage " + idArticle + ", ";
        text += "rubrique " + formatSectionName (section.getName ());
        text += ". Titre : " + formatSectionName (article.getName ());
        
        if (article.getAuthor () != null)
        {
          text += ". Auteur : " + article.getAuthor ();
        }
        
        System.out.println (text);
        
        text += ". " + article.getContent ();
        text = text.trim ();
        
        // Turns the ###NNN markers in article content into line breaks before synthesis.
        text = text.replaceAll ("###NNN", "\n");
        
        filename = dest.getAbsolutePath () + "/" + p.getPubId () + p.getDBDate () + "-";
        
        // Zero-pads the number to three digits, so 7 gives 007 and 42 gives 042; from 1000 on,
        // names grow to four digits.
        if (idFile < 10) filename += "00";
        else if (idFile < 100) filename += "0";
        
        filename += idFile + "-article.wav";
        
        rec.save (text, filename);
        
        System.out.println ("Enregistrement termin\ufffd pour " + filename);
        
        idFile++;
        idArticle++;
      }
    }
    
    System.out.println ("Fin de l'enregistrement");
  }
  
  private String formatSectionName (String sectionName)
  {
    // Appends a full stop only when one is missing, so names already ending in one are not
    // doubled.
    if (!sectionName.endsWith ("."))
    {
      sectionName += ".";
    }
    
    return (sectionName);
  }
  
  public static void main (String[] args)
  {
    String src = args[0];
    String dest = args[1];
    String pass = null;
    
    if (args.length == 3)
    {
      pass = args[2];
    }
    
    try
    {
      new ExportToWAV (src, dest, pass);
      
      System.exit (0);
    }
    
    catch (Exception e)
    {
      // On failure the error goes to standard output, and main returns without calling
      // System.exit.
      System.out.println ("Erreur dans le main...");
      e.printStackTrace (System.out);
    }
  }
}
