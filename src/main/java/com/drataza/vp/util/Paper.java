/*
 * Models one dated issue of a publication stored on disk as text, either JSON in a .vpj file or
 * XML in an .xml file, optionally encrypted with a key. A Paper is built from a pubId and a
 * yyyyMMdd date. loadData reads its text, decrypting when it can, and loadStructureFromJSON or
 * loadStructure then fill the publication fields and hand the sections to the Section superclass.
 * save writes the text back and stamps the file's modification time with the issue time. Static
 * helpers find issue files under a year/month/date tree, delete surplus old issues, and scan a
 * directory to build a nested PublicationList of newest issues and archives.
 */
package com.drataza.vp.util;

import com.drataza.util.Base64Decoder;
import com.drataza.util.Base64Encoder;
import com.drataza.util.Base64Factory;
import com.drataza.util.DratazaEncrypter;
import com.drataza.util.DratazaEncrypterException;
import com.drataza.util.DratazaFile;
import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.xml.Directory;
import com.drataza.xml.XmlUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A Section whose sections are the paper's top-level sections; the fields below describe the
 * publication itself and are filled from the loaded text.
 */
public class Paper extends Section
{
  private static final long serialVersionUID = -8779259936703467853L;
  
  /**
   * Frequency values compared against the "freq" field; monthly and bimonthly issues get
   * month-only date labels and are archived by year rather than by month.
   */
  public static final String FREQ_DAILY = "daily";
  public static final String FREQ_WEEKLY = "weekly";
  public static final String FREQ_MONTHLY = "monthly";
  public static final String FREQ_BIMONTHLY = "bimonthly";

  /**
   * Read by save: when false, every issue is written as plain text whatever the key.
   */
  public static boolean ENCRYPT_DATA = true;
  
  // Publication-level vars
  private String    __date;
  private String    __pubId;
  private String    __label;
  private String    __freq;
  private String    __issueNumber;
  private String    __author;
  /**
   * Issue time read from the data's "timestamp" field (JSON) or "time" field (XML), as HHmmss for
   * getPublicationName.
   */
  private String    __time;
  /**
   * Issue time in HHmmss set by the caller; save needs it to build the file's modification time.
   */
  private String    __fileTime;
  
  // Locale vars
  private String    __language = "fr";
  /**
   * These defaults and the language above stay in place when XML data has no local values;
   * loadStructureFromJSON replaces all three whenever a "local" object exists, even with null for
   * an absent key.
   */
  private String    __country  = "FR";
  private String    __tzCode   = "ECT";
  
  /**
   * Whole decrypted publication text, JSON or XML; null until loadData or setData fills it, and
   * loadData skips reading the file once it is set.
   */
  private String    __data;
  /**
   * Per-instance formats: the readers parse the stored yyyyMMdd date and HHmmss times, and the
   * writers produce display strings and yyyy-MM-dd strings.
   */
  private SimpleDateFormat __dateReader;
  private SimpleDateFormat __timeReader;
  private SimpleDateFormat __dbDateWriter;
  private SimpleDateFormat __dateWriter;
  private SimpleDateFormat __timeWriter;
  
  /**
   * Every format in this class uses this zone, so a date parses to midnight GMT and formats back
   * to the same calendar day.
   */
  protected static TimeZone GMT_TZ = TimeZone.getTimeZone("GMT");
  /**
   * Shared HHmmss format in GMT, used by exists to render a file's modification time for
   * comparison with a remote issue time.
   */
  private static SimpleDateFormat __formatter;
  /**
   * Set through setResource and passed to Section by each constructor, so it must be set before a
   * Paper is built for the resource-based formats to apply.
   */
  private static DratazaResource __res;

  protected static Debug __debug = Debug.getInstance("PAPER");
  
  static
  {
    __formatter = new SimpleDateFormat("HHmmss");
    __formatter.setTimeZone(Paper.GMT_TZ);
  }        

  public static void setResource(DratazaResource resource)
  {
    __res = resource;
  }
  
  /**
   * The single argument becomes the pubId and the date stays null, so date-based methods such as
   * save or getDBDate cannot work until a date is loaded from data.
   */
  public Paper(String path)
  {
    this(path, null);
  }
  
  public Paper(String pubId, String date)
  {
    // Hands __res to Section; __resources, checked below, is not declared here and so comes from
    // the superclass, and its format patterns apply only when one was supplied.
    super(__res);
    
    setPubId(pubId);
    setDate(date);
    
    __dateReader = new SimpleDateFormat("yyyyMMdd");
    __dateReader.setTimeZone(GMT_TZ);
    
    __timeReader = new SimpleDateFormat("HHmmss");
    __timeReader.setTimeZone(GMT_TZ);
    
    // The default-locale writer set here is replaced in both branches below.
    __dateWriter = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    __dateWriter.setTimeZone(GMT_TZ);

    __dbDateWriter = new SimpleDateFormat("yyyy-MM-dd");
    __dbDateWriter.setTimeZone(GMT_TZ);

    if (__resources != null)
    {
      // Display patterns come from the resource keys "dateformat" and "hourformat", with the
      // default locale.
      __dateWriter = new SimpleDateFormat(__resources.get("dateformat"));
      __dateWriter.setTimeZone(GMT_TZ);
      __timeWriter = new SimpleDateFormat(__resources.get("hourformat"));
      __timeWriter.setTimeZone(GMT_TZ);
    }
    else
    {
      // Without resources, fixed patterns are used, e.g. date 20201001 prints as "1 October 2020"
      // under an English default locale and time 083000 as "8 Heures 30".
      __dateWriter = new SimpleDateFormat("d MMMM yyyy");
      __dateWriter.setTimeZone(GMT_TZ);
      
      __timeWriter = new SimpleDateFormat("H 'Heures' mm");
      __timeWriter.setTimeZone(GMT_TZ);
    }
  }

  /**
   * Builds and fully loads the issue described by def: it resolves the file if def has none, reads
   * and parses it with key, and records the loaded frequency in the shared Labels store on disk.
   */
  public Paper(PublicationDef def, String key) throws Exception
  {
    this(def.getPubId(), def.getDate());
    
    if (def.getFilename() == null)
    {
      // checkPath looks for .vpj, then .xml, under PUB_DIR/yyyy/MM/yyyyMMdd; the path it finds is
      // stored back into def so later loads reuse it.
      def.setFilename(Paper.checkPath(def, Configuration.PUB_DIR));
    }

    loadData(def.getFilename(), key);

    // Saving right away persists the frequency that getSubsFromDisk later reads through
    // Labels.getFreq to group issues.
    if (getFrequency() != null)
    {
      // Local labels might not be up to date !
      Labels.setFreq(getPubId(), getFrequency());
      Labels.saveFreqs(Configuration.CONF_DIR);
    }
  }

  public void setFileTime(String time)
  {
    __fileTime = time;
  }

  protected void setPubId(String pubId)
  {
    __pubId = pubId;
  }

  protected void setDate(String date)
  {
    __date = date;
  }
  
  /**
   * Supplying text here makes loadData skip its file read and only parse.
   */
  public void setData(String data)
  {
    __data = data;
  }
      
  public String getPubId()
  {
    return __pubId;
  }
  
  public String getLabel()
  {
    return __label;
  }

  public String getFrequency()
  {
    return __freq;
  }
  
  public String getIssueNumber()
  {
    return __issueNumber;
  }
  
  public String getAuthor()
  {
    return __author;
  }
  
  public String getDate()
  {
    return __date;
  }
  
  /**
   * Converts the stored yyyyMMdd date to yyyy-MM-dd, e.g. 20201001 becomes 2020-10-01; a null or
   * malformed date throws.
   */
  public String getDBDate() throws ParseException
  {
    return __dbDateWriter.format(__dateReader.parse(__date));
  }
  
  /**
   * Counts characters of the decrypted text, not bytes on disk; 0 before any data is set.
   */
  public long getTotalSize()
  {
    if (__data != null)
    {
      return __data.length();
    }
    else
    {
      return 0;
    }
  }

  /**
   * Flat layout pubDir/date/pubIddate.xml, e.g. pubs/20201001/abc20201001.xml; the .vpj path below
   * differs only in extension.
   */
  public String getOldFilePath(String pubDir)
  {
    return pubDir + "/" + __date + "/" + __pubId + __date + ".xml";
  }
  
  public String getFilePath(String pubDir)
  {
    return pubDir + "/" + __date + "/" + __pubId + __date + ".vpj";
  }
  
  /**
   * Tries the .vpj file first and falls back to the .xml file only when the first is not found;
   * other read errors propagate.
   */
  public void loadDataFromPath(String pubDir, String key) throws Exception
  {
    try
    {
      loadData  (getFilePath   (pubDir), key);
    }
    catch (FileNotFoundException e)
    {
      loadData  (getOldFilePath(pubDir), key);
    }
  }

  /**
   * Reads the file only while no data is held, tries to decrypt it with key, then picks the parser
   * by the filename's extension, not by the content.
   */
  public void loadData(String filename, String key) throws Exception
  {
    if (__debug.medium)
    {
      __debug.println("Enterring loadData for : " + __pubId + ", " + __date +
                      ", " + filename + ", with key : " + key);
    }


    if (__data == null)
    {
      if (__debug.medium)
      {
        __debug.println("Loading publication data from file" + ": " + __pubId
                        + ", " + __date + ", " + filename);
      }

      String receiveString = "";
      StringBuilder stringBuilder = new StringBuilder();
      // Reads with the platform default charset, line by line; each line is prefixed with a
      // newline, so line breaks are normalized and the trim below drops the leading one plus any
      // outer whitespace.
      InputStreamReader fileReader = new InputStreamReader(new FileInputStream(new File(filename)));
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      
      while ((receiveString = bufferedReader.readLine()) != null)
      {
        stringBuilder.append("\n").append(receiveString);
      }
      fileReader.close();
      
      String encrypted = stringBuilder.toString().trim();
      // The stack trace is logged even for plain-text files, since they also reach the catch
      // branch.
      try
      {
        setData(new DratazaEncrypter(key).decrypt(encrypted));
      }
      catch (DratazaEncrypterException e)
      {
        ExceptionDebug.printStackTrace(e);
        setData(encrypted);
      }
    }
    
    // A .vpj name selects JSON parsing; any other name, including .xml, is parsed as XML.
    if (filename.endsWith(".vpj"))
    {
      loadStructureFromJSON();      
    }
    else
    {
      loadStructure();
    }
  }
  
  /**
   * Parses __data as a JSON object and overwrites every publication field from it; an absent key
   * leaves that field null, including the date and pubId set by the constructor. A "sections"
   * array must be present and is passed to loadSections. Returns at once when loaded() reports the
   * structure is already in place.
   */
  public void loadStructureFromJSON() throws Exception
  {      
    if (loaded())
    {
      if (__debug.high) __debug.println("Structure already loaded !");
      return;
    }

    if (__debug.high) __debug.println("Loading structure from JSON");
    
    JsonObject json = JsonParser.parseString(__data).getAsJsonObject();
    JsonObject tmp;
    
    __label       = Paper.getJsonString(json, "name");
    __issueNumber = Paper.getJsonString(json, "issue");
    __author      = Paper.getJsonString(json, "author");
    __time        = Paper.getJsonString(json, "timestamp");
    __date        = Paper.getJsonString(json, "date");
    __pubId       = Paper.getJsonString(json, "id");
    __freq        = Paper.getJsonString(json, "freq");
    
    // Unlike loadStructure, a present "local" object replaces all three locale fields, so a
    // missing "lang", "coun" or "tz" sets that field to null rather than keeping the default.
    JsonElement local = json.get("local");
    if (local != null && !local.isJsonNull()) 
    {
      tmp = local.getAsJsonObject(); 
      __language =  Paper.getJsonString(tmp, "lang");
      __country  =  Paper.getJsonString(tmp, "coun");
      __tzCode   =  Paper.getJsonString(tmp, "tz");
    }

    loadSections(json.get("sections").getAsJsonArray());
  }
  
  /**
   * Returns the value of key as a string, or null when the key is absent or JSON null; an object
   * value makes Gson's getAsString throw.
   */
  public static String getJsonString(JsonObject json, String key)
  {
    JsonElement elem = json.get(key); 
    if (elem != null && !elem.isJsonNull()) 
    {
      return elem.getAsString();
    }
    else
    {
      return null;
    }
  }

  /**
   * Parses __data as XML through Directory and fills the same fields as the JSON path from
   * publication entries; it does nothing when the structure is already loaded or no data is held,
   * so getTime can call it freely.
   */
  public void loadStructure() throws Exception
  {      
    Directory                 dir;
    Directory                 sections;

    if (loaded())
    {
      if (__debug.high) __debug.println("Structure already loaded !");
      return;
    }

    if (__data == null)
    {
      if (__debug.medium) __debug.println("Structure to load is empty !");
      return;
    }

    if (__debug.high) __debug.println("Loading XML paper data");
    
    dir = Directory.getFromXml(new StringReader(__data));
    
    if (__debug.high) __debug.println("XML loaded...");

    if (__debug.high) __debug.println("Loading structure from XML");
    
    // Each field is looked up by name under the publication node; the time comes from "time" here
    // but from "timestamp" in JSON.
    __label = dir.getDirectory("publication").getValue("name");
    __issueNumber = dir.getDirectory("publication").getValue("issue");
    __author = dir.getDirectory("publication").getValue("author");
    __time = dir.getDirectory("publication").getValue("time");
    __date = dir.getDirectory("publication").getValue("date");
    __pubId = dir.getDirectory("publication").getValue("id");
    __freq = dir.getDirectory("publication").getValue("freq");
        
    // Locale values replace the defaults only when present, so an XML issue without them keeps fr,
    // FR and ECT.
    if (dir.getValue("publication/local/lang") != null)
    {
      __language =  dir.getValue("publication/local/lang");
    }

    if (dir.getValue("publication/local/coun") != null)
    {
      __country  = dir.getValue("publication/local/coun");
    }

    if (dir.getValue("publication/local/tz") != null)
    {
      __tzCode   = dir.getValue("publication/local/tz");
    }

    sections = dir.getDirectory("publication/sections");
    
    load(sections);      

  }
  
  /**
   * Returns the slice from start to end inclusive, clamping end to the last character; e.g. with
   * 10 characters, start 2 and end 20 give characters 2 to 9. start is not checked, and data must
   * be set.
   */
  public String getData(long start, long end)
  {
    if (end > __data.length() - 1)
    {
      end = __data.length() - 1;
    }
    return __data.substring((int) start, (int) (end + 1));
  }

  public String getData()
  {
    return __data;
  }

  /**
   * Both helpers assume a yyyyMMdd date: for 20201001, year gives "2020" and month gives "10"; a
   * shorter string throws.
   */
  protected static String year(String date)
  {
    return date.substring(0, 4);
  }

  protected static String month(String date)
  {
    return date.substring(4, 6);
  }

  /**
   * File names are the pubId followed by the date, e.g. abc and 20201001 give abc20201001.vpj, or
   * abc20201001.xml for the XML variant.
   */
  public static String generateFilename(PublicationDef def)
  {
    return generateFilename(def.getPubId(), def.getDate());
  }

  private static String generateFilename(String pubId, String date)
  {
    return pubId + date + ".vpj";
  }

  public static String generateFilenameXml(PublicationDef def)
  {
    return generateFilenameXml(def.getPubId(), def.getDate());
  }

  private static String generateFilenameXml(String pubId, String date)
  {
    return pubId + date + ".xml";
  }

  public static String generateDirName(String pubDir, PublicationDef def)
  {
    return generateDirName(pubDir, def.getDate());
  }

  /**
   * Builds the nested layout used by save, exists and checkPath, e.g. pubs and 20201001 give
   * pubs/2020/10/20201001/; the trailing slash lets callers append a file name directly.
   */
  private static String generateDirName(String pubDir, String date)
  {
    return pubDir + "/" +
        Paper.year(date) + "/" +
        Paper.month(date) + "/" +
        date + "/";
  }

  /**
   * Writes __data into the nested layout, then sets the file's modification time to the issue date
   * plus __fileTime in GMT; nothing is written when there is no data, and any failure is only
   * logged, so the caller gets no signal.
   */
  public void save(String pubDir, String key)
  {
    if (__data == null) return;

    if (__debug.medium) __debug.println("Saving " + getPubId() + "...");

    String dir                = generateDirName (pubDir, __date);
    String filename           = dir + generateFilename(__pubId, __date);

    if (__debug.medium) __debug.println("Filename: " + filename);

    File file = new File(dir);
    // mkdirs creates the year, month and date levels as needed.
    file.mkdirs();

    file = new File(filename);

    try
    {
      // Data is written in plain text when encryption is switched off or when key equals this
      // literal. Otherwise it is encrypted with key. loadData reads either form, because it falls
      // back to the raw text when decryption throws.
      if (ENCRYPT_DATA && !"demo00000".equals(key))
      {
        if (__debug.medium) __debug.println("Writting encrypted data");
        
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
        outputStreamWriter.write(new DratazaEncrypter(key).encrypt(__data));
        outputStreamWriter.close();
      }
      else
      {
        if (__debug.medium) __debug.println("Writting data");
        
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
        outputStreamWriter.write(__data);
        outputStreamWriter.close();
      }
      
      if (__debug.medium) __debug.println("Done writting data");

      // Now, let's forge a calendar object with the right date
      Calendar dateCal = Calendar.getInstance(GMT_TZ);
      // The date part comes from __date at midnight GMT and the hour, minute and second from
      // __fileTime, e.g. 20201001 and 083015 give 2020-10-01 08:30:15 GMT. A null __fileTime
      // throws here after the file is written, leaving its time unchanged.
      dateCal.setTime(__dateReader.parse(__date));
      Calendar timeCal = Calendar.getInstance(GMT_TZ);
      timeCal.setTime(__timeReader.parse(__fileTime));
      
      dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
      dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
      dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
      dateCal.set(Calendar.MILLISECOND, 0);

      if (__debug.medium)
      {
        __debug.println("Setting lastModifiedTime to (" + __fileTime + "): " + 
                        dateCal.getTime());
      }
      
      // exists later compares this stamp's time of day against the remote issue time, so it must
      // carry the issue time rather than the write time.
      file.setLastModified(dateCal.getTime().getTime());
    }
    catch(Exception e)
    {
      ExceptionDebug.printStackTrace(e);
    }
  }

  /**
   * Makes sure the structure is parsed, then returns the issue time from the data, or null if
   * there is none.
   */
  public String getTime() throws Exception
  {
    loadStructure();
    return __time;
  }

  /**
   * Built from the loaded or default language and country, e.g. fr and FR.
   */
  public Locale getLocale()
  {
    return new Locale(__language, __country);
  }

  public String getLanguage()
  {
    return __language;
  }

  public String getCountry()
  {
    return __country;
  }

  public String getTimeZone()
  {
    return __tzCode;
  }

  /**
   * Walks pubDir breadth-first and deletes directories found empty. It groups issue files by name
   * with the trailing date digits removed and deletes all but the nbIssuesToKeep newest files of
   * each group. A count of 0 disables cleaning.
   */
  public static void cleanOldPublications(int nbIssuesToKeep, String pubDir)
  {
    if (__debug.medium) __debug.println("Cleaning old papers from " + pubDir);
    
    if (nbIssuesToKeep == 0) return;
    
    File dir = new File(pubDir);
    File tmpFile;
    File[] tmpDirectories = dir.listFiles(new FileFilter()
    {
      public boolean accept(File f)
      {
        return f.isDirectory(); 
      }
    });
    
    // listFiles returns null when pubDir is missing or unreadable, leaving nothing to clean.
    if (tmpDirectories == null) return;
    
    LinkedList<File>   tmpDirs    = new LinkedList<File>(); // Stockera tous les répertoires en fin de compte
    HashMap<String, TreeSet<File>> groups = new HashMap<String, TreeSet<File>>(11); // Stockera nos listes de publications

    // On envoie tous les répertoires dans une liste
    for (int i = tmpDirectories.length - 1; i >= 0; i--)
      tmpDirs.add(tmpDirectories[i]);
    
    // On fait un tour de tous les fichiers du répertoire, si ce sont eux aussi des répertoires on les ajoute,
    // sinon on les jette dans nos tableaux de hashMap
    while (tmpDirs.size() != 0)
    {
      tmpFile = tmpDirs.get(0);
      
      // Récupère les fichiers d'un répertoire (de publication.. ou autre !) et les insère dans le dossier approprié
      File[] files = tmpFile.listFiles(new FileFilter()
      {
        public boolean accept(File f)
        {
          return f.isDirectory() || f.getName().endsWith(".xml") || f.getName().endsWith(".vpj");
        }
      });

      // A directory with no matching entries is deleted; File.delete removes only empty
      // directories, so one still holding other kinds of files stays.
      if (files == null || files.length == 0)
      {
        tmpDirs.get(0).delete();
      }
      else
      {
        for (int j=files.length-1; j >= 0; j--)
        {
          if (files[j].isDirectory())
          {
            tmpDirs.add(files[j]);
          }
          else
          {
            // Strips the extension and then the digits before it, e.g. for abc20201001.vpj the
            // index starts at 11, moves to 10 and walks back to 2, giving abc as the group key.
            String baseName;
            baseName = files[j].getName();
            int index = baseName.indexOf(".vpj");
            if (index == -1) index = baseName.indexOf(".xml");
            index--;
            while (index > 0 && Character.isDigit(baseName.charAt(index)))
              index--;
            baseName = baseName.substring(0, index + 1);
            
            // Now, search for the key in the HashMap
            TreeSet<File> pubIssues = groups.get(baseName);
            
            if (pubIssues == null)
            {
              // Descending name order puts the latest yyyyMMdd first, e.g. abc20201002.vpj before
              // abc20201001.vpj, so the first entries of each set are the ones kept.
              pubIssues = new TreeSet<File>(new Comparator<File>()
              {
                public int compare(File f1, File f2)
                {
                  return -f1.getName().compareTo(f2.getName());
                }
              });
              groups.put(baseName, pubIssues);
            }
            pubIssues.add(files[j]);
          }
        }
      }
      
      // Done with this directory, remove it from the queue
      tmpDirs.remove(0);
    }

    //We now classified all items. The objective is now to take everything down if we have exceeded
    //the maximum.
    Iterator<String> it = groups.keySet().iterator();
    Iterator<File> it2;
    String   key;
    TreeSet<File>  tmpSet;
    File file;
    int k;
    
    while (it.hasNext())
    {
      key = it.next();
      tmpSet = groups.get(key);
      if (tmpSet.size() > nbIssuesToKeep)
      {
        // Skips the first nbIssuesToKeep entries, then deletes each remaining one; e.g. 5 files
        // and a count of 3 delete the 2 oldest.
        it2 = tmpSet.iterator();
        for (k = 0; it2.hasNext() && k < nbIssuesToKeep; k++)
        {
          it2.next();
        }
        while (it2.hasNext())
        {          
          file = it2.next();
          file.delete();
        }
      }          
    }
  }
  
  /**
   * Builds the label, date and issue number using the given locale and resource patterns: monthly
   * and bimonthly issues use "datemonthformat", others "dateformat". Any failure, such as a
   * missing pattern or a bad date, falls back to the bare label.
   */
  public String getPublicationName(Locale locale, DratazaResource resource)
  {
    SimpleDateFormat dateWriter;
    String           name;

    try
    {
      if (FREQ_MONTHLY.equals(__freq) || FREQ_BIMONTHLY.equals(__freq))
        dateWriter = new SimpleDateFormat(resource.get("datemonthformat"), locale);
      else
        dateWriter = new SimpleDateFormat(resource.get("dateformat"), locale);
      
      dateWriter.setTimeZone(GMT_TZ);
      if (getDate() != null)
      {
        name = getLabel() + ". " + dateWriter.format(__dateReader.parse(getDate()));
      }
      else
      {
        name = getLabel();
      }

      if (__issueNumber != null)
      {
        name += ". " + resource.get("issuenumberlabel") +  " " + __issueNumber;
      }
    }
    catch (Exception e)
    {
      name = getLabel();
      ExceptionDebug.printStackTrace(e);
    }
    
    return name;
  }

  /**
   * Produces "label (date)" with the instance writers, adding the resource separator and the time
   * when a time is present and resources exist; getTime may parse the structure first. Any
   * exception, including one from a null date, yields just the label.
   */
  public String getPublicationName()
  {
    String name;
    
    try
    {
      name = getLabel() + " (" + __dateWriter.format(__dateReader.parse(getDate()));
      if (getTime() != null && __resources != null)
      {
        name += __resources.get("dateandtimesep") +
                __timeWriter.format(__timeReader.parse(getTime()));
      }
      name += ")";
    }
    catch (Exception e)
    {
      name = getLabel();
    }
    
    return name;
  }
  
  public String toXml()
  {
    return toXml(false);
  }
  
  /**
   * Serializes the publication header and its sections as XML; sections are ordered by rank, then
   * name, and numbered from 1 in that order, and toc is passed to each section's own toXml.
   */
  public String toXml(boolean toc)
  {
    StringBuilder buffer = new StringBuilder(1001);
    TreeSet<Section> orderedSet = new TreeSet<Section>(new Comparator<Section>()
    {
      public int compare(Section s1, Section s2)
      {
        // Orders by rank, then puts a null name first, then compares names; it never returns 0, so
        // the TreeSet keeps sections that share rank and name.
        int value = (int) (s1.getRank() - s2.getRank());
        if (value != 0) return value;
        
        // So, the rank is the same between those 2 sections...
        if (s1.getName() == null && s2.getName() != null)
          return -1;
        else if (s2.getName() == null)
          return 1;

        if (s1.getName().compareTo(s2.getName()) == 0)
          return 1;
        else 
          return s1.getName().compareTo(s2.getName());
      }
    });
    Iterator<Section> it = getSectionsIterator();
    int id = 1;
    Section section;
    int nbArticles = 0;
    
    while (it.hasNext())
    {
      section = it.next();
      orderedSet.add(section);
      // The article total over all sections is written as the nbArticles attribute.
      nbArticles += section.getNumArticles();
    }

    buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    buffer.append("<nis>");
    buffer.append("<publication>");
    buffer.append("<name>" + XmlUtil.xmlEncode(__label) + "</name>");
    buffer.append("<id>"   + __pubId                    + "</id>");
    buffer.append("<local>");
    buffer.append("<lang>" + getLanguage()              + "</lang>");
    buffer.append("<coun>" + getCountry()               + "</coun>");
    buffer.append("<tz>"   + getTimeZone()              + "</tz>");
    buffer.append("</local>");
    buffer.append("<date>" + __date                     + "</date>");
    buffer.append("<sections nbArticles=\"" + nbArticles + "\">");
    it = orderedSet.iterator();
    while (it.hasNext())
    {
      buffer.append(it.next().toXml(id++, toc));
    }
    buffer.append("</sections></publication></nis>");
    return buffer.toString();
  }
  
  /**
   * Flattens articles section by section in getSectionsIterator order, without the rank sort used
   * by toXml.
   */
  public Article[] getAllArticles()
  {
    Iterator<Section> it = getSectionsIterator();
    Section section;
    LinkedList<Article> l = new LinkedList<Article>();
    Iterator<Article> it2;
    
    while (it.hasNext())
    {
      section = it.next();
      it2 = section.getArticlesIterator();
      while (it2.hasNext())
      {
        l.add(it2.next());
      }
    }
    
    return l.toArray(new Article[0]);
  }
  
  /**
   * True when the local issue file exists (.vpj preferred, else .xml) and its time of day, plus
   * one minute of tolerance, is at or after def's issue time. E.g. a file stamped 10:29:30 formats
   * as 103030, so an issue time of 103000 counts as present.
   */
  public static boolean exists(PublicationDef def, String sourceDir)
  {
    String filename = sourceDir + "/" +
                      Paper.year(def.getDate()) + "/" +
                      Paper.month(def.getDate()) + "/" +
                      def.getDate() + "/" +
                      def.getPubId() + def.getDate() + ".vpj";

    if (__debug.high) __debug.println("File to test: " + filename);
    
    DratazaFile file = new DratazaFile(filename);
    if (!file.exists())
    {
      filename = sourceDir + "/" +
                 Paper.year(def.getDate()) + "/" +
                 Paper.month(def.getDate()) + "/" +
                 def.getDate() + "/" +
                 def.getPubId() + def.getDate() + ".xml";
      file     = new DratazaFile(filename);
      if (!file.exists())
        return false;
    }
    
    // Allow a one-minute shift between the local time and the remote time
    String time = __formatter.format(new Date(file.lastModified() + 60000));
    
    if (__debug.high)
    {
      __debug.println(def.getPubId() + ", " + def.getDate() + ": LOCAL TIME: " + time + ", REMOTE TIME: " + def.getIssueTime());
    }
    
    // Both strings are HHmmss, so string order matches time order; the date itself is not compared
    // because it is part of the path.
    return (time.compareTo(def.getIssueTime()) >= 0);
  }

  /**
   * Same lookup as exists, but returns the path found, .vpj before .xml, or null when neither file
   * is there.
   */
  public static String checkPath(PublicationDef def, String sourceDir)
  {
    String filename = sourceDir + "/" +
                      Paper.year(def.getDate()) + "/" +
                      Paper.month(def.getDate()) + "/" +
                      def.getDate() + "/" +
                      def.getPubId() + def.getDate() + ".vpj";

    if (__debug.high) __debug.println("File to test: " + filename);
    
    DratazaFile file = new DratazaFile(filename);
    if (!file.exists())
    {
      filename = sourceDir + "/" +
                 Paper.year(def.getDate()) + "/" +
                 Paper.month(def.getDate()) + "/" +
                 def.getDate() + "/" +
                 def.getPubId() + def.getDate() + ".xml";
      file     = new DratazaFile(filename);
      if (!file.exists())
        return null;
    }
    
    return filename;
  }

  /**
   * Scans confDir's subdirectories for issue files, derives a pubId and date from each name, and
   * resolves a label, loading the issue when Labels has none. It groups the definitions by label,
   * year and month before building the list. Labels learned on the way are saved once at the end.
   */
  public static PublicationList getSubsFromDisk(String confDir, String key,
                                                DratazaResource resource)
  {
    if (confDir == null) return null;

    // Both maps key papers by label in French collation order; otherPubs nests year and then
    // yyyyMM, while monthlyPubs nests year directly.
    TreeMap<String, TreeMap<String, TreeMap<String, PublicationList>>> otherPubs = new TreeMap<String, TreeMap<String, TreeMap<String, PublicationList>>>(Collator.getInstance(Locale.FRENCH));
    TreeMap<String, TreeMap<String, ?>> monthlyPubs = new TreeMap<String, TreeMap<String, ?>>(Collator.getInstance(Locale.FRENCH));
    File dir = new File(confDir);
    LinkedList<File>   dirs    = new LinkedList<File>();
    char[] chars;
    int k;
    int    index;
    String file;
    PublicationDef def;
    String freq;
    // Turns a yyyyMMdd date into a month heading such as "October 2020", in the default locale and
    // zone.
    SimpleDateFormat monthYearReader = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat monthYearWriter = new SimpleDateFormat("MMMM yyyy");
    boolean updatedLabels = false;
    
    File[] tmpDirs = dir.listFiles(new FileFilter()
    {
      public boolean accept(File f)
      {
        return f.isDirectory(); 
      }
    });

    for (int i=0; tmpDirs != null && i < tmpDirs.length; i++)
      dirs.addLast(tmpDirs[i]);
    
    String date;

    // Breadth-first: subdirectories are appended and visited after the current level.
    while (! dirs.isEmpty())
    {
      dir = dirs.removeFirst();
      
      File[] files = dir.listFiles(new FileFilter()
      {
        public boolean accept(File f)
        {
          return f.isDirectory() || f.getName().endsWith(".xml") || f.getName().endsWith(".vpj"); 
        }
      });
      
      for (int j=0; files != null && j < files.length; j++)
      {
        if (files[j].isDirectory())
        {
          dirs.addLast(files[j]);
        }
        else
        {
          file = files[j].getName();
          chars = file.toCharArray();
          
          index = file.indexOf(".vpj");
          if (index == -1) index = file.indexOf(".xml");
          
          // This assumes an 8-digit yyyyMMdd date just before the extension. For
          // "abc20201001.vpj", index is 11 and k is 3, which gives pubId "abc" and date
          // "20201001". A shorter name is skipped.
          k = index - 8;

          if (k >= 0 && k < chars.length)
          {
            String pubId = file.substring(0, k);
            date = file.substring(k, index);
            String label = Labels.getLabel(pubId);

            // An unknown pubId is resolved by loading that issue with key to read its name; if
            // that fails or gives none, the pubId itself serves as the label, and the label is
            // stored so later files skip the load.
            if (label == null)
            {
              try
              {
                def = new PublicationDef(pubId, label, date, resource);
                def.setFilename(files[j].getAbsolutePath());
                Paper p = new Paper(def, key);
                label = p.getLabel();
              }
              catch (Exception e)
              {
                ExceptionDebug.printStackTrace(e);
              }
              
              if (label == null)
              {
                label = pubId;
              }

              if (label != null)
              {
                Labels.setLabel(pubId, label);
                updatedLabels = true;
              }
            }
            
            def = new PublicationDef(pubId, label, date, resource);
            def.setFilename(files[j].getAbsolutePath());
            // The frequency comes from Labels, which Paper(def, key) updates, and decides the
            // grouping in addDefToHash.
            freq = Labels.getFreq (def.getPubId());
          
            addDefToHash(def, freq, otherPubs, monthlyPubs, monthYearReader, monthYearWriter);
          }
        }
      }
    }

    if (updatedLabels) Labels.saveLabels(Configuration.CONF_DIR);

    return hashToList(otherPubs, monthlyPubs);
  }

  /**
   * Merges both maps and turns them into the final tree. For each paper in label order, root
   * receives its newest issue, followed by a vp-archives node. That node holds per-paper lists of
   * the remaining issues by year, and also by month within the year for papers that are neither
   * monthly nor bimonthly.
   */
  private static PublicationList hashToList(TreeMap<String, TreeMap<String, TreeMap<String, PublicationList>>> otherPubs,
                                            TreeMap<String, TreeMap<String, ?>>                                 monthlyPubs)
  {
    PublicationList result = new PublicationList("root");
    PublicationListArchives archive = new PublicationListArchives("vp-archives");
    archive.setParent(result);

    Iterator<String> it, it2, it3;
    String paper;
    String year;
    String monthYear;
    TreeMap<String, PublicationList> tmpHash;
    PublicationListDef listItem = null;
    PublicationList list = null, yearList = null, monthYearList = null;
    boolean first;

    for (Map.Entry<String, TreeMap<String,TreeMap<String,PublicationList>>> o : otherPubs.entrySet())
    {
      // A label present in both maps keeps only the otherPubs entry after this copy.
      monthlyPubs.put(o.getKey(), o.getValue());
    }
    
    // Since we have the hashes, we simply can now put everything into a list
    it = monthlyPubs.keySet().iterator();
    while (it.hasNext())
    {
      paper = it.next();
      first = true;
      
      yearList = new PublicationList(paper);

      it2 = monthlyPubs.get(paper).descendingKeySet().iterator();
      while (it2.hasNext())
      {
        year = it2.next();
        // A year value that is a PublicationList comes from a monthly or bimonthly paper;
        // otherwise it is a map of month lists.
        if (monthlyPubs.get(paper).get(year) instanceof PublicationList)
        {
          list = (PublicationList) monthlyPubs.get(paper).get(year);
          
          // Sort by date (or label), most recent first
          Collections.sort(list, new Comparator<PublicationListItem>()
          {
            public int compare(PublicationListItem p1, PublicationListItem p2)
            {
              String s1;
              String s2;
              
              if (p1 instanceof PublicationListDef)
              {
                s1 = ((PublicationListDef) p1).getDef().getDate();
              }
              else
              {
                s1 = p1.getLabel();
              }

              if (p2 instanceof PublicationListDef)
              {
                s2 = ((PublicationListDef) p2).getDef().getDate();
              }
              else
              {
                s2 = p2.getLabel();
              }
              
              // Compares in descending order, so yyyyMMdd dates put the latest issue first.
              return s2.compareTo(s1);
            }
          });
              
          // Years are visited newest first and lists are sorted newest first, so the first item
          // removed is the paper's latest issue; a list emptied by this is not added to the
          // archive.
          if (first)
          {
            // The most recent entry goes to the top level
            first = false;
            listItem = (PublicationListDef) list.removeFirst();
            listItem.setLabelAsPublicationNameAndDate();
            result.addLast(listItem);
          }
          if (list.size() > 0)
          {
            yearList.addLast(list);
            list.setParent(yearList);
          }
        }
        else
        {
          monthYearList = new PublicationList(year);

          tmpHash = (TreeMap<String, PublicationList>) monthlyPubs.get(paper).get(year);
          it3 = tmpHash.descendingKeySet().iterator();
          while (it3.hasNext())
          {
            monthYear = it3.next();
            list = tmpHash.get(monthYear);
            
            // Sort by date (or label), most recent first
            Collections.sort(list, new Comparator<PublicationListItem>()
            {
              public int compare(PublicationListItem p1, PublicationListItem p2)
              {
                String s1;
                String s2;
                
                if (p1 instanceof PublicationListDef)
                {
                  s1 = ((PublicationListDef) p1).getDef().getDate();
                }
                else
                {
                  s1 = p1.getLabel();
                }

                if (p2 instanceof PublicationListDef)
                {
                  s2 = ((PublicationListDef) p2).getDef().getDate();
                }
                else
                {
                  s2 = p2.getLabel();
                }
                
                return s2.compareTo(s1);
              }
            });
            
            // The same rule applies to month lists: the newest month of the newest year supplies
            // the top-level item.
            if (first)
            {
              // The most recent entry goes to the top level
              first = false;
              listItem = (PublicationListDef) list.removeFirst();
              listItem.setLabelAsPublicationNameAndDate();
              result.addLast(listItem);
            }

            if (list.size() > 0)
            {
              monthYearList.addLast(list);
              list.setParent(monthYearList);
            }
            
          }
          // Empty month or year groups are left out of the archive.
          if (monthYearList.size() > 0)
          {
            yearList.addLast(monthYearList);
            monthYearList.setParent(yearList);
          }
        }
      }
      if (yearList.size() > 0)
      {
        archive.addLast(yearList);
        yearList.setParent(archive);
      }
    }
    
    result.addLast(archive);

    return result;
  }
    
  /**
   * Files def under its label: monthly and bimonthly papers by year (yyyy), others by year and
   * then by yyyyMM under a list named after the month, creating maps and lists as needed. A
   * failure, such as an unparseable date, is printed and the def is not added.
   */
  private static void addDefToHash(PublicationDef def, String freq,
                                   TreeMap<String, TreeMap<String, TreeMap<String, PublicationList>>> otherPubs,
                                   TreeMap<String, TreeMap<String, ?>>                                 monthlyPubs,
                                   SimpleDateFormat                                                    monthYearReader,
                                   SimpleDateFormat                                                    monthYearWriter)
  {
    PublicationList tmpList;
    TreeMap<String, PublicationList> tmpHash;

    try
    {
      if (FREQ_BIMONTHLY.equals(freq) || FREQ_MONTHLY.equals(freq))
      {    
        // The unchecked cast relies on monthlyPubs holding only these year maps at this stage;
        // hashToList adds the other kind later.
        tmpHash = (TreeMap<String, PublicationList>) monthlyPubs.get(def.getLabel());
        if (tmpHash == null)
        {
          tmpHash = new TreeMap<String, PublicationList>();
          monthlyPubs.put(def.getLabel(), tmpHash);
        }

        tmpList = tmpHash.get(def.getDate().substring(0, 4));
        if (tmpList == null)
        {
          tmpList = new PublicationList(def.getDate().substring(0, 4));
          tmpHash.put(def.getDate().substring(0, 4), tmpList);
        }
      }
      else
      {
        TreeMap<String, TreeMap<String, PublicationList>> tmpHashHash = otherPubs.get(def.getLabel());
        if (tmpHashHash == null)
        {
          tmpHashHash = new TreeMap<String, TreeMap<String, PublicationList>>();
          otherPubs.put(def.getLabel(), tmpHashHash);
        }
        
        tmpHash = tmpHashHash.get(def.getDate().substring(0, 4));
        if (tmpHash == null)
        {
          tmpHash = new TreeMap<String, PublicationList>();
          tmpHashHash.put(def.getDate().substring(0, 4), tmpHash);
        }

        tmpList = tmpHash.get(def.getDate().substring(0, 6));
        if (tmpList == null)
        {
          // E.g. date 20201001 gives key 202010 and a list named like "October 2020".
          tmpList = new PublicationList(monthYearWriter.format(monthYearReader.parse(def.getDate())));
          tmpHash.put(def.getDate().substring(0, 6), tmpList);
        }
      }
      
      tmpList.add(new PublicationListDef(def, true));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Round trip: saves a tiny JSON issue under ./2020/10/20201001/ and reads it back with the same
   * key.
   */
  public static void main(String[] args) throws Exception
  {
    ExceptionDebug.setDebug(true);
    // Base64 codecs, as Launcher installs them
    Base64Factory.DECODER = new Base64Decoder();
    Base64Factory.ENCODER = new Base64Encoder();
    
    String text = "{\"name\":\"Aujourd'hui en France\",\"id\":\"aujourdhui\",\"sections\":[]}";
    
    Paper pub = new Paper("test", "20201001");
    // save needs a file time to stamp the modification time.
    pub.setFileTime("000000");
    pub.setData(text);
    // This key differs from the plain-text literal, so the file is encrypted whenever ENCRYPT_DATA
    // is true.
    pub.save(".", "demorico");
    
    pub = new Paper("test", "20201001");
    // A fresh Paper holds no data, so loadData reads and decrypts the file, then parses it as JSON
    // because of the .vpj extension.
    pub.loadData("./2020/10/20201001/test20201001.vpj", "demorico");
  }  
}
