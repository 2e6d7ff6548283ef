package com.drataza.tts;

import java.util.Locale;

/**
 * Basic voice class.<br/>
 */
public class Voice implements Comparable<Voice> 
{
	private String __voiceLabel;
	private String __voiceId;
	private String __syntheLabel;
	private String __syntheId;
	private String __language;
	private String __country;
	private Locale __locale;
	
	/**
	 * Construct a voice without labels.
	 * @param id
	 * @param syntheId
	 */
	public Voice(String id, String syntheId)
	{
		this(id, null, syntheId, null);
	}

	public Voice(String id, String label, String syntheId, String syntheLabel)
	{
		__voiceId = id;
		__voiceLabel = label;
		__syntheId = syntheId;
		__syntheLabel = syntheLabel;
	}
	
	/**
	 * Sets the language in the xx format, for example for french it would be fr. You combine it with with country code do get the Java Locale.
	 * @param language
	 */
	public void setLanguage(String language)
	{
		__language = language;
	}

	/**
	 * Sets the country code, for example for french canada it would be CA.
	 * @param country
	 */
	public void setCountry(String country)
	{
		__country = country;
	}
	
	/**
	 * Sets the language and country code from a locale object.
	 * @param l
	 */
	public void setLocale(Locale l)
	{
		setLanguage(l.getLanguage());
		setCountry(l.getCountry());
	}

	
	/**
	 * Get the locale for this voice, built from language and country, or null if no language is set.
	 */
	public Locale getLocale()
	{
		// The locale is cached on first call, so later language or country changes are not seen by
		// it.
		if (__locale == null)
		{
			if (__language == null) return null;
			__locale = new Locale(__language, __country == null ? "" : __country);
		}
		return __locale;
	}
	

	
	/**
	 * Get the voice label.
	 * @return
	 */
	public String getVoiceLabel()
	{
		return __voiceLabel;
	}

	/**
	 * Get the voice id.
	 * @return
	 */
	public String getVoiceId()
	{
		return __voiceId;
	}

	
	/**
	 * Get the unique ID for this voice, which is synthe id followed by a '-' and voice id.
	 * @return
	 */
	public String getId()
	{
		return __syntheId+"-"+__voiceId;
	}

	/**
	 * Get SyntheId which is the engine ID.
	 * @return
	 */
	public String getSyntheId()
	{
		return __syntheId;
	}

	/**
	 * Get SyntheLabel which is the label for the engine.
	 * @return
	 */
	public String getSyntheLabel()
	{
		return __syntheLabel;
	}

	
	/**
	 * Get the language property.
	 * @return
	 */
	public String getLanguage()
	{
		return __language;
	}

	/**
	 * Get the country property.
	 * @return
	 */
	public String getCountry()
	{
		return __country;
	}


	@Override
	public String toString()
	{
		if (__voiceId == null) return __syntheId;
		return __syntheId+"-"+__voiceId+"-"+__syntheLabel+"-"+__voiceLabel+"-"+__language+"-"+__country;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		if (o instanceof Voice)
		{
			Voice v = (Voice)o;
			return getId().equals(v.getId());
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getId().hashCode();
	}
	
	/**
	 * Ordering uses the voice label, so voices without a label throw here, and two different
	 * voices with the same label compare as 0 and one is dropped from a TreeSet.
	 */
	@Override
	public int compareTo(Voice v)
	{
		if (v == null) return -1;
		if (this.getId().equals(v.getId())) 
		{
			return 0;
		}
		else
		{
			return this.getVoiceLabel().compareTo(v.getVoiceLabel());
		}
	}
}
