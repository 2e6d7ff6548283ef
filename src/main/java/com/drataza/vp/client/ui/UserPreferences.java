/*
 * Holds the user settings as mutable static fields that other classes read and assign directly,
 * and moves them to and from pref.txt under the configuration directory. load starts from the
 * colour scheme and resource-text defaults, then overlays the values found in the file and clamps
 * the font size. It then sets two flags from the presence of marker files and reloads dictionary
 * versions. save writes the fields back as properties, storing each boolean only when it differs
 * from its default.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.ClaireVoice;
import com.drataza.tts.HeatherVoice;
import com.drataza.tts.Voice;
import com.drataza.util.DratazaFile;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColor;
import com.drataza.util.ui.DratazaColorScheme;
import com.drataza.vp.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class UserPreferences
{
	public static Debug __debug = Debug.getInstance( "USER-PREFS" );

	public static int SPEECH_RATE = 4;

	public static int FONT_SIZE = 40;

	/**
	 * load clamps FONT_SIZE to this range, and the font preference offers the same range.
	 */
	public static final int MAX_FONT = 80;
	
	public static final int MIN_FONT = 20;
	
	public static int VOLUME = 8;

	public static String SYNTHE = null;

	public static String VOICE_NAME = null;

   	public static boolean ADMIN = false;
   	

	/**
	 * Default voice per language code; getDefaultVoice returns null for any language other than
	 * these two.
	 */
	private static HashMap<String,Voice> __voices = new HashMap<String,Voice>( 11 );
	static
	{
		__voices.put( "fr", new ClaireVoice() );
		__voices.put( "en", new HeatherVoice() );
	}

	/**
	 * load copies this scheme's colours into FOREGROUND and BACKGROUND before reading the file.
	 */
	public static DratazaColorScheme COLOR_SCHEME = DratazaColorScheme.getInstance("white-black");

	public static DratazaColor FOREGROUND = DratazaColor.getInstance("black");

	public static DratazaColor BACKGROUND = DratazaColor.getInstance("white");

	public static boolean NO_EXIT = false;

	public static boolean NO_ABOUT = false;

	public static boolean LOG_STATS = false;

	public static boolean AUTO_BOOKMARKS = false;

	public static boolean ACCESSIBLE = false;

	public static boolean ACCESSIBLE_VOICE_OFF = false;

	public static boolean ARTICLES_DETAILS = true;

	public static String getDictionnaryDir()
	{
		return Configuration.CONF_DIR + "/dic";
	}

	public static Voice getDefaultVoice( Locale locale )
	{
		return __voices.get( locale.getLanguage() );
	}
	
	public static void load(TextResources resource)
    {
    	// On charge la couleur et la voix par défaut.
		try
		{
	        // Defaults are set first, so a missing or partial file still leaves the colours,
	        // synthesizer and voice set; a failure here is logged and loading continues.
	        FOREGROUND = COLOR_SCHEME.getForeground();
	
	        BACKGROUND = COLOR_SCHEME.getBackground();
	
	        SYNTHE = resource.get("default_synthe");
	
	        VOICE_NAME = resource.get("default_voice_name");
		}
		catch( Exception ecolor )
		{
			ExceptionDebug.printStackTrace( ecolor );
		}

    	Properties prefs = new Properties();

    	String prefFile = Configuration.CONF_DIR + "/pref.txt";

    	if ( __debug.low )
    	{
    		__debug.println( "Loading preferences from " + new File(prefFile).getAbsolutePath() );
    	}
    	    	
        // A missing or unreadable file is reported and leaves prefs empty, so each field below
        // keeps its current value.
        try
        {
            FileInputStream fis = new FileInputStream(prefFile);

            try
            {
                prefs.load(fis);
            }
            finally
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
        	if ( __debug.high ) ExceptionDebug.printStackTrace( e );
        	else __debug.warnln( prefFile + " not found !" );
        }

        String tmp = prefs.getProperty("SPEECH_RATE");
        if ( tmp != null )
        {
			SPEECH_RATE = Integer.parseInt( tmp );
        }

        tmp = prefs.getProperty("FONT_SIZE");
        if ( tmp != null )
        {
            FONT_SIZE = Integer.parseInt( tmp );
        }

        // A stored 100 becomes 80, and 10 becomes 20.
        if ( FONT_SIZE > MAX_FONT )
        {
            FONT_SIZE = MAX_FONT;
        }
        else if (FONT_SIZE < MIN_FONT)
        {
            FONT_SIZE = MIN_FONT;
        }

        tmp = prefs.getProperty("COLOR_SCHEME");

        if ( tmp != null )
        {
            // The file holds the scheme id written by save, and the colours follow the scheme.
            COLOR_SCHEME = DratazaColorScheme.getInstance( tmp );

            FOREGROUND = COLOR_SCHEME.getForeground();

            BACKGROUND = COLOR_SCHEME.getBackground();
        }

        // The synthesizer and voice fall back to the resource defaults when the file has no value.
        tmp = prefs.getProperty("SYNTHE");
        if (tmp == null)
        {
            SYNTHE = resource.get("default_synthe");
        }
        else
        {    
        	SYNTHE = tmp;
        }

        tmp = prefs.getProperty("VOICE_NAME");
        if (tmp == null)
        {
            VOICE_NAME = resource.get("default_voice_name");
        }
        else
        {
        	VOICE_NAME = tmp;
        }

        tmp = prefs.getProperty("VOLUME");
        if ( tmp != null )
        {
        	VOLUME = Integer.parseInt( tmp );
        }
        
        // Each flag is parsed in its own try, so a bad number only logs and leaves that flag
        // unchanged; only 1 means true.
        try
        {
            tmp = prefs.getProperty("LOG_STATS");

            if ( tmp != null )
            {
                LOG_STATS = Integer.parseInt( tmp ) == 1;
            }
        }
        catch( Exception e )
        {
            ExceptionDebug.printStackTrace( e );
        }

        try
        {
            tmp = prefs.getProperty("ACCESSIBLE_VOICE_OFF");

            if ( tmp != null )
            {
                ACCESSIBLE_VOICE_OFF = Integer.parseInt( tmp ) == 1;
            }
        }
        catch( Exception e )
        {
            ExceptionDebug.printStackTrace( e );
        }

        try
        {
            tmp = prefs.getProperty("AUTO_BOOKMARKS");

            if ( tmp != null )
            {
                AUTO_BOOKMARKS = Integer.parseInt( tmp ) == 1;
            }
        }
        catch( Exception e )
        {
            ExceptionDebug.printStackTrace( e );
        }

        try
        {
            tmp = prefs.getProperty("ARTICLES_DETAILS");

            if ( tmp != null )
            {
                // Unlike the other flags, any non-zero value enables this one, matching its
                // default of true.
                ARTICLES_DETAILS = Integer.parseInt( tmp ) != 0;
            }
        }
        catch( Exception e )
        {
            ExceptionDebug.printStackTrace( e );
        }
        
        try
        {
            tmp = prefs.getProperty("ACCESSIBLE");

            if ( tmp != null )
            {
                ACCESSIBLE = Integer.parseInt( tmp ) == 1;
            }
        }
        catch( Exception e )
        {
            ExceptionDebug.printStackTrace( e );
        }

        // NO_EXIT and NO_ABOUT depend only on whether the marker files exist, not on pref.txt.
        DratazaFile f = new DratazaFile(Configuration.CONF_DIR + "/noexit.txt");

        if (f.exists())
        {
            NO_EXIT = true;
        }
        else
        {
            NO_EXIT = false;
        }

        f = new DratazaFile(Configuration.CONF_DIR + "/noabout.txt");

        if (f.exists())
        {
            NO_ABOUT = true;
        }
        else
        {
            NO_ABOUT = false;
        }
        
        TTSDictionary.reloadVersions( getDictionnaryDir() );
    }

    public static void save()
    {
    	// Writes only when Configuration.INST is false or ADMIN is true; otherwise the call has no
    	// effect.
    	if ( !Configuration.INST || ADMIN )
    	{
    		String filename = Configuration.CONF_DIR + "/pref.txt";

    		if ( __debug.medium )
    		{
    			__debug.println( "Saving user preferences to " + filename );
    		}
    		
    		DratazaFile file = new DratazaFile( filename );

    		// When the file is missing, the configuration directory is created so that
    		// FileOutputStream can open the file.
    		if ( !file.exists() )
    		{
    			file = new DratazaFile( Configuration.CONF_DIR );

    			file.mkdirs();
    		}

    		Properties prefs = new Properties();

    		// Numbers are written as decimal text, which load reads back with Integer.parseInt.
    		prefs.setProperty("SPEECH_RATE", "" + SPEECH_RATE);

    		prefs.setProperty("FONT_SIZE", "" + FONT_SIZE);

    		prefs.setProperty("VOLUME", "" + VOLUME);

    		prefs.setProperty("COLOR_SCHEME",COLOR_SCHEME.getId());

    		prefs.setProperty("SYNTHE",SYNTHE);

    		prefs.setProperty("VOICE_NAME",VOICE_NAME);
    		
    		// Flags at their default are left out, and on load an absent key leaves the field as
    		// it is.
    		if ( ACCESSIBLE )
    		{
    			prefs.setProperty("ACCESSIBLE", "1");
    		}
    		
    		if ( ACCESSIBLE_VOICE_OFF )
    		{
    			prefs.setProperty("ACCESSIBLE_VOICE_OFF", "1");
    		}
    		
    		if ( !ARTICLES_DETAILS )
    		{
    			prefs.setProperty("ARTICLES_DETAILS", "0");
    		}
    		
    		if ( AUTO_BOOKMARKS )
    		{
    			prefs.setProperty("AUTO_BOOKMARKS", "1");
    		}
    		
    		if ( LOG_STATS )
    		{
    			prefs.setProperty("LOG_STATS", "1");
    		}
    		
    		// Any error while writing is logged and not rethrown.
    		try
            {
                FileOutputStream fos = new FileOutputStream(filename);

                prefs.store(fos,null);

                fos.close();
            }
            catch (Throwable t)
            {
            	ExceptionDebug.printStackTrace(t);
            }    	
    	}
    }
    
    /**
     * Logs every setting and the dictionary directory when medium debug output is on.
     */
    public static void dump()
    {
		if ( __debug.medium )
		{
		    __debug.println( "*****************************************************************************" );
		    __debug.println( "SPEECH_RATE          : " + SPEECH_RATE );
		    __debug.println( "FONT_SIZE            : " + FONT_SIZE );
		    __debug.println( "MAX_FONT             : " + MAX_FONT );
		    __debug.println( "MIN_FONT             : " + MIN_FONT );
		    __debug.println( "VOLUME               : " + VOLUME );
		    __debug.println( "SYNTHE               : " + SYNTHE );
		    __debug.println( "VOICE_NAME           : " + VOICE_NAME );
		    __debug.println( "DICT_DIR             : " + getDictionnaryDir() );
		    __debug.println( "NO_EXIT              : " + NO_EXIT );
		    __debug.println( "NO_ABOUT             : " + NO_ABOUT );
		    __debug.println( "LOG_STATS            : " + LOG_STATS );
		    __debug.println( "ACCESSIBLE           : " + ACCESSIBLE );
		    __debug.println( "ACCESSIBLE_VOICE_OFF : " + ACCESSIBLE_VOICE_OFF );
		    __debug.println( "AUTO_BOOKMARKS       : " + AUTO_BOOKMARKS );
		    __debug.println( "ARTICLES_DETAILS     : " + ARTICLES_DETAILS );
		    __debug.println( "*****************************************************************************" );
		}
    }
}
