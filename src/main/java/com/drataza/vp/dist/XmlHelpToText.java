package com.drataza.vp.dist;

import com.drataza.util.ExceptionDebug;
import com.drataza.vp.client.Publication;
import com.drataza.vp.util.Article;
import com.drataza.vp.util.Section;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Converts the XML help publications to plain text files.
 *
 * Each section and article name is written followed by an underline of dashes,
 * articles are indented, and the article content is written with CR-LF line
 * endings.
 */
public class XmlHelpToText {

    public XmlHelpToText() {
        System.out
                .println("XmlToText converter created...");
    }

    /**
     * Creates file.txt based on file.xml
     *
     * @param filename
     *            File to convert
     * @param label
     *            Label of the help file
     * @param title
     *            Title written at the top of the txt file
     */
    public void convert(String filename, String label, String title)
            throws IOException {

        System.out
                .println("XmlToText : About to convert " + filename + ".xml");

        // The output file is opened before the publication is loaded, so a failed load still
        // leaves an empty or partial .txt file behind.
        FileOutputStream fos = new FileOutputStream(filename + ".txt");
        PrintStream out = new PrintStream(fos);
        Publication pub = null;
        try {
            pub = Publication.getHelp(filename);
        } catch (Exception e) {
            // A failed load ends this conversion, so the next file is still converted.
            ExceptionDebug.printStackTrace(e);
            out.close();
            return;
        }
        Section[] sectionArray = null;
        try {
            // If this call throws, the exception is only printed, leaving sectionArray null.
            sectionArray = pub.getSectionsArray();
        } catch (Exception e) {
            ExceptionDebug.printStackTrace(e);
        }

        out.println(title);
        out.println("");
        // A null sectionArray makes this loop throw a NullPointerException, which convert does not
        // catch and which skips closing the file.
        for (int i = 0; i < sectionArray.length; i++) {
            Section section = sectionArray[i];
            out.print(section.getName());
            out.println("");
            // Counts from length down to zero inclusive, so the underline is one dash longer than
            // the name: "News" (4 chars) gets 5 dashes.
            for (int j = section.getName().length(); j >= 0; j--) {
                out.print("-");
            }
            out.println("");
            out.println("");

            // Now deal with articles

            Article[] articlesArray = section.getArticlesArray();
            for (int k = 0; k < articlesArray.length; k++) {
                Article article = articlesArray[k];
                out.print("  "); // indent
                out.print(article.getName());
                out.println("");
                out.print("  "); // indent
                // Same rule as for sections: one dash more than the article name, printed after
                // the two-space indent.
                for (int l = article.getName().length(); l >= 0; l--) {
                    out.print("-");
                }
                out.println("");
                // replace LF with CR-LF
                out.println(article.getContent().replaceAll("\n", "\r\n"));
                out.println("");

            } // end of articles for
        }

        out.flush();
        fos.close();
    }

    static public void main(String args[]) {
        XmlHelpToText convertor = new XmlHelpToText();
        try {
        	ExceptionDebug.setDebug(true);
            // Each conversion reads the named XML help and writes a .txt with the same base name;
            // an exception in the first skips the second.
            convertor.convert("aide", "Aide Utilisateur", "AIDE UTILISATEUR VOCALE PRESSE.");
            convertor.convert("help", "User's Guide", "VOCALE PRESSE USER'S GUIDE.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
