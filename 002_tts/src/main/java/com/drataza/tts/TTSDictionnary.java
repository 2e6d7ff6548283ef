package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Extends property and deals with filename entries.
 */
public class TTSDictionnary extends Properties {

    private static Debug __debug = Debug.getInstance("TTSDICT");
		
	/**
	 * A missing file is only logged and other errors are printed; nothing is thrown and entries
	 * read before a failure stay added.
	 */
	public void addEntries(String filename) {
		try {
			Properties prop = new Properties();
			FileInputStream fis = new FileInputStream(filename);
			prop.load(fis);
			fis.close();
            if (__debug.medium) {
                __debug.println("Adding : " + prop.size() + " dictionnary entries from " + filename); 
            }
			Iterator<Object> it = prop.keySet().iterator();
			while (it.hasNext()) {
				String key  = (String)it.next();
				put(key,(String)prop.get(key));
			}
		}
		catch (FileNotFoundException e) {
            if (__debug.medium) {
                __debug.println("Dictionnary file not found: " + filename); 
            }
		}
		catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}
	
	/**
	 * getKeys and getValues line up by index only while the table is not changed between the two
	 * calls.
	 */
	public String[] getKeys() {
		return keySet().toArray(new String[0]);
	}
	
	public String[] getValues() {
		return values().toArray(new String[0]);		
	}
}
