/*
 * Writes each named help publication as an HTML fragment. convert loads the help through
 * Publication.getHelp and prints one h1 per section, then an h2 and the body text for each
 * article, to name.html in the working directory. main converts aide, then help.
 */
package com.drataza.vp.dist;

import com.drataza.util.ExceptionDebug;
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Section;
import com.drataza.xml.XmlUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Convertit un fichier d'aide en HTML.
 */

public class XmlHelpToHTML
{
  public XmlHelpToHTML ()
  {
    System.out.println ("XmlToHTML converter created...");    
  }
  
  public void convert (String help) throws IOException
  {
    System.out.println ("XmlToHTML : About to convert " + help + ".html");
    
    // The output file is created before loading, so a help that fails to load still leaves an
    // empty name.html behind.
    FileOutputStream fos = new FileOutputStream (help + ".html");
    PrintStream out = new PrintStream (fos);
    
    Publication pub = null;
    
    try
    {
      // A failed load is logged and ends this conversion, so the next file is still converted.
      pub = Publication.getHelp (help);
    }
    
    catch (Exception e)
    {
      ExceptionDebug.printStackTrace (e);
      fos.close ();
      return;
    }
    
    Section[] sectionArray = null;
    
    try
    {
      sectionArray = pub.getSectionsArray ();
    }
    catch (Exception e)
    {
      ExceptionDebug.printStackTrace (e);
    }
    
    Section section;
    Article[] articlesArray;
    Article article;
    
    for (int i = 0; i < sectionArray.length; i++)
    {
      section = sectionArray[i];
      out.print ("<h1>" + XmlUtil.xmlEncode (section.getName ()) + "</h1>");
      out.println ("<br>");
      
      articlesArray = section.getArticlesArray ();
      
      for (int k = 0; k < articlesArray.length; k++)
      {
        article = articlesArray[k];
        // Headings carry only the section number, so every article of the second section is titled
        // 2. followed by its name.
        out.println ("<h2>"+ (i + 1) + "." + XmlUtil.xmlEncode (article.getName ()) + "</h2>");
        // Encoding happens before newlines become <br>, so the inserted tags are not escaped.
        out.println (XmlUtil.xmlEncode (article.getContent ()).replaceAll ("\n", "<br>"));
        out.println ("<br><br>");
      }
    }
    
    out.flush ();
    
    fos.close ();
  }
  
  public static void main (String[] args)
  {
    XmlHelpToHTML convertor = new XmlHelpToHTML ();
    
    try
    {
      ExceptionDebug.setDebug (true);
      
      // An IOException from the first conversion skips the second.
      convertor.convert ("aide");
      convertor.convert ("help");
    }

    catch (Exception e)
    {
      e.printStackTrace ();
    }
  }
}
