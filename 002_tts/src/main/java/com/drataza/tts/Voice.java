package com.drataza.tts;

import java.util.Locale;

public class Voice {
	
	private String __voiceLabel;
	private String __voiceId;
	private String __syntheLabel;
	private String __syntheId;
	private String __language;
	private String __country;
	private Locale __locale;

	public Voice(String voiceId, String syntheId){
		this(voiceId, null, syntheId, null);
	}
	
	public Voice(String voiceId, String voiceLabel, String syntheId, String syntheLabel) {

		__voiceId = voiceId;
		__voiceLabel = voiceLabel;
		__syntheId = syntheId;
		__syntheLabel = syntheLabel;
	}
	
	public void setLanguage(String language) {
		__language = language;
	}

	public void setCountry(String country) {
		__country = country;
	}
	
	public void setLocale(Locale l) {
		setLanguage(l.getLanguage());
		setCountry(l.getCountry());
	}
	
	/**
	 * The locale is built once and cached, so later setLanguage, setCountry or setLocale calls do
	 * not change what this returns; with no language it returns null.
	 */
	public Locale getLocale() {
		if (__locale == null) {
			if (__language == null) return null;
			__locale = new Locale(__language, __country);
		}
		return __locale;
	}
	
	public String getVoiceLabel() {
		return __voiceLabel;
	}
	
	public String getVoiceId() {
		return __voiceId;
	}	

	/**
	 * Id joins synthesizer and voice ids, e.g. "voxygen" and "agnes" give "voxygen-agnes"; a null
	 * part appears as "null".
	 */
	public String getId() {
		return __syntheId + "-" + __voiceId;
	}

	public String getSyntheId() {
		return __syntheId;
	}	

	public String getSyntheLabel() {
		return __syntheLabel;
	}
	
	public String getLanguage() {
		return __language;
	}
	
	public String getCountry() {
		return __country;
	}
	
	@Override
	public boolean equals(Object o){
		if (o == null) return false;
		if (o instanceof Voice) {
			return getId().equals(((Voice)o).getId());
		}
		return false;
	}
	
	@Override
	public String toString() {
		// A voice without its own id prints as just the synthesizer id.
		if (__voiceId == null) return __syntheId;
		return __syntheId + "-" + __voiceId + "-" + __syntheLabel + "-" + __voiceLabel + "-" + __language + "-" + __country;
	}
}
