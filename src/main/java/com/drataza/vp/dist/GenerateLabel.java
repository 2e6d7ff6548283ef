/*
 * Prints to standard output the Java source of a Labels class whose static block holds the labels
 * currently loaded from ./data/conf, fixed into the code. The constructor does the whole job. It
 * loads the labels, appends a fixed header, the imports and the class opening, then one put line
 * per key. It then appends fixed accessors plus load and save methods that read and write
 * labels.txt in a given folder. main silences debug output so that standard output carries the
 * generated source alone.
 */
package com.drataza.vp.dist;

import com.drataza.util.Debug;
import com.drataza.vp.util.Labels;

import java.util.Iterator;

public class GenerateLabel
{
  public GenerateLabel ()
  {
    // The capacity is only a starting size; the buffer grows as the text is appended.
    StringBuffer st = new StringBuffer (10001);
    
    // The path is relative to the working directory, so the tool must be run from the folder that
    // holds data/conf.
    Labels.loadLabels ("./data/conf");
    
    st.append ("//**********************************************************************************************************************\n");
    st.append ("//\n");
    st.append ("//  File: Labels.java\n");
    st.append ("//  \n");
    st.append ("//  Author(s) : Paul Martin\n");
    st.append ("//\n");
    st.append ("//  Created on  : Wed Jul 24 16:41:32 2002\n");
    st.append ("//  Last update : Fri Jun 26 14:11:37 2009\n");
    st.append ("//\n");
    st.append ("//  CVS informations :\n");
    st.append ("//    $Revision: 1.2 $\n");
    st.append ("//    $Date: 2015-06-09 15:10:42 $\n");
    st.append ("//\n");
    st.append ("//**********************************************************************************************************************\n");
    st.append ("\n");
    st.append ("package com.drataza.vp.util;\n");
    st.append ("\n");
    st.append ("//**************\n");
    st.append ("// Java Imports\n");
    st.append ("//**************\n");
    st.append ("\n");
    st.append ("import java.util.HashMap;\n");
    st.append ("import java.util.Properties;\n");
    st.append ("import java.util.Iterator;\n");
    st.append ("import java.io.FileInputStream;\n");
    st.append ("import java.io.FileOutputStream;\n");
    st.append ("\n");
    st.append ("//***************\n");
    st.append ("// Other Imports\n");
    st.append ("//***************\n");
    st.append ("\n");
    st.append ("import com.drataza.util.ExceptionDebug;\n");
    st.append ("\n");
    st.append ("/**\n");
    st.append (" * \n");
    st.append (" *\n");
    st.append (" * @author Paul Martin\n");
    st.append (" * @version $Revision: 1.2 $\n");
    st.append (" */\n");
    st.append ("\n");
    st.append ("public class Labels\n");
    st.append ("{\n");
    st.append ("  private static HashMap<String, String> __labels = new HashMap<String, String> (11);\n");
    st.append ("  \n");
    st.append ("  static \n");
    st.append ("  {\n");
    
    // Each key and its label are copied between quotes as they are, so they must contain no double
    // quote, backslash or line break for the printed source to compile. For example, key X with
    // label Y gives the line __labels.put ("X", "Y");
    Iterator<String> it = Labels.keys ();
    String key;
    
    while (it.hasNext ())
    {
      key = it.next ();
      st.append ("    __labels.put (\"" + key + "\", \"" + Labels.getLabel (key) + "\");\n");
    }
    
    st.append ("  }\n");
    st.append ("\n");
    st.append ("  public static Iterator keys ()\n");
    st.append ("  {\n");
    st.append ("    return (__labels.keySet ().iterator ());\n");
    st.append ("  }\n");
    st.append ("\n");
    st.append ("  public static void setLabels (HashMap<String, String> labels)\n");
    st.append ("  {\n");
    st.append ("    __labels = labels;\n");
    st.append ("  }\n");
    st.append ("\n");
    st.append ("  public static String getLabel (String pubId)\n");
    st.append ("  {\n");
    st.append ("    return ((String) __labels.get (pubId));\n");
    st.append ("  }\n");
    st.append ("  \n");
    st.append ("  public static void setLabel (String pubId, String label)\n");
    st.append ("  {\n");
    st.append ("    __labels.put (pubId, label);\n");
    st.append ("  }\n");
    st.append ("  \n");
    // The generated load merges the properties into the existing map rather than replacing it. It
    // falls back to the older .labels file only when labels.txt cannot be read, and each failure
    // is logged, not thrown.
    st.append ("  public static void load (String dir)\n");
    st.append ("  {\n");
    st.append ("    Properties labels = new Properties ();\n");
    st.append ("    \n");
    st.append ("    try\n");
    st.append ("    {\n");
    st.append ("      FileInputStream fis = new FileInputStream (dir + \"/labels.txt\");\n");
    st.append ("      labels.load (fis);\n");
    st.append ("      fis.close ();    \n");
    st.append ("    }\n");
    st.append ("\n");
    st.append ("    catch (Exception e1)\n");
    st.append ("    {\n");
    st.append ("      ExceptionDebug.printStackTrace (e1); \n");
    st.append ("      \n");
    st.append ("      // Try to see if an old .lables exists...\n");
    st.append ("      try\n");
    st.append ("      {\n");
    // Two levels of escaping apply: the four backslashes in this literal print as two in the
    // generated source, which reads them as one, so the fallback path is dir, a backslash and
    // .labels. The \t escapes print tab characters into the output.
    st.append ("\tFileInputStream fis = new FileInputStream (dir + \"\\\\.labels\");\n");
    st.append ("\tlabels.load (fis);\n");
    st.append ("\tfis.close ();    \n");
    st.append ("      }\n");
    st.append ("      \n");
    st.append ("      catch (Exception e2)\n");
    st.append ("      {\n");
    st.append ("\tExceptionDebug.printStackTrace (e2); \n");
    st.append ("      }\n");
    st.append ("    }\n");
    st.append ("    \n");
    st.append ("    Iterator it = labels.keySet ().iterator ();\n");
    st.append ("    String key;\n");
    st.append ("    while (it.hasNext ())\n");
    st.append ("    {\n");
    st.append ("      key = (String) it.next ();\n");
    st.append ("      __labels.put (key, labels.getProperty (key));\n");
    st.append ("    }    \n");
    st.append ("  }\n");
    st.append ("\n");
    // The generated save copies the whole map into a Properties object and writes it to
    // dir/labels.txt, logging any write failure.
    st.append ("  public static void save (String dir)\n");
    st.append ("  {\n");
    st.append ("    Properties labels = new Properties ();\n");
    st.append ("    \n");
    st.append ("    Iterator it = __labels.keySet ().iterator ();\n");
    st.append ("    String key;\n");
    st.append ("    while (it.hasNext ())\n");
    st.append ("    {\n");
    st.append ("      key = (String) it.next ();\n");
    st.append ("      labels.setProperty (key, (String) __labels.get (key));\n");
    st.append ("    }\n");
    st.append ("\n");
    st.append ("    try\n");
    st.append ("    {\n");
    st.append ("      FileOutputStream fos = new FileOutputStream (dir + \"/labels.txt\");\n");
    st.append ("      labels.store (fos, null);\n");
    st.append ("      fos.close ();\n");
    st.append ("    }\n");
    st.append ("\n");
    st.append ("    catch (Exception e)\n");
    st.append ("    {\n");
    st.append ("      ExceptionDebug.printStackTrace (e);\n");
    st.append ("    }\n");
    st.append ("  }\n");
    st.append ("}\n");
    
    // Nothing is written to disk here; the generated source exists only on standard output.
    System.out.println (st.toString ());    
  }

  public static void main (String[] args)
  {
    try
    {
      // Debug lines go to stdout too: silenced so that the output is Java source only
      Debug.setAllLevels (Debug.OFF);
      new GenerateLabel ();
    }
    
    catch (Exception e)
    {
      // Stack traces go to standard error, so they stay apart from the source on standard output.
      e.printStackTrace ();
    }
  }
}
