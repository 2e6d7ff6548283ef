/*
 * Collects string entries as a Properties table. Each addEntries call reads a UTF-8 properties
 * file and merges its pairs in, with later files overriding earlier keys. getKeys and getValues
 * then export the table as two string arrays.
 */
package com.drataza.tts;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Properties;

/**
 * Utility class used to load TTS dictionnaries from UTF-8 properties files.
 */
public class TTSDictionnary extends Properties
{
	private static final long serialVersionUID = 8449807520442353333L;
	private static Debug __debug = Debug.getInstance("TTSDICT");
	
	public void addEntries(String filename)
	{
		try
		{
			// The file is parsed into a separate table first, so a file that fails to parse adds
			// nothing.
			Properties prop = new Properties();
			InputStreamReader fis = new InputStreamReader(new FileInputStream(filename), Charset.forName("UTF-8"));
			prop.load(fis);
			fis.close();
			if (__debug.medium) { __debug.println("Adding : "+prop.size()+" dictionnary entries from "+filename); }				
			Iterator<Object> it = prop.keySet().iterator();
			String key;
			while (it.hasNext())
			{
				key = (String)it.next();
				put(key, (String)prop.get(key));
			}
		}
		catch (FileNotFoundException e)
		{
			// A file that is not found is only logged and leaves the entries unchanged.
			if (__debug.medium) { __debug.println("Dictionnary file not found: "+filename); }						
		}
		catch (Exception e)
		{
			ExceptionDebug.printStackTrace(e);
		}
	}

	public String[] getKeys()
	{
		return keySet().toArray(new String[0]);
	}
	

	public String[] getValues()
	{
		// Taken from the same table as getKeys(); callers pair the two arrays by index.
		return values().toArray(new String[0]);
	}
}
