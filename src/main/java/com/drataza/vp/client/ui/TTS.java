/*
 * Static access point to speech synthesis. def holds the default synthesizer, and __synthes caches
 * synthesizers built for other locales' preferred voices. The no-argument init leaves def null,
 * and every setter checks def, so speed, volume and dictionary calls do nothing until init with a
 * synthesizer succeeds. getInstance(Locale) picks the user's preferred voice for that locale, then
 * builds and caches its synthesizer on first use.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.tts.TTSSpeedChangeListener;
import com.drataza.tts.Voice;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;

import java.util.HashMap;
import java.util.Locale;

public class TTS {
  public static DratazaTTS def;
  /**
   * Keyed by Voice and filled lazily by getInstance(Locale).
   */
  public static HashMap<Voice, DratazaTTS> __synthes = new HashMap<Voice, DratazaTTS>(11);
  private static Debug __debug = Debug.getInstance("TTS");
  
  public static void setLibPath(String libPath) {
    DratazaTTS.setLibPath(libPath);
  }
  
  public static void init() {
    def = null;
    if(__debug.medium) __debug.println("Done initializing null TTS");
  }
  
  public static void init(String synthe, String voiceName) {
    try {
      // The first call builds the default synthesizer. Later calls reinit the existing object
      // instead of replacing def, so code that holds def keeps the same object.
      if(def == null)
        def = new DratazaTTS("default", synthe, voiceName, TextResources.getInstance());
      else
        def.reinit("default", synthe, voiceName, TextResources.getInstance());
      if(__debug.medium) __debug.println("Done initializing TTS");
    }
    catch(Exception e) {
      // A failure is only printed; def keeps its earlier value, which may still be null.
      ExceptionDebug.printStackTrace(e);
    }
  }
  
  public static DratazaTTS getInstance() {
    return getInstance(null);
  }
  
  /**
   * Obtenir une instance de synthétiseur selon la locale donnée.
   * <p>Note: Seules les locales spécifiées dans les préférences de l'usager seront considérées.
   * @return l'instance du synthétiseur
   */
  public static DratazaTTS getInstance(Locale locale) {
    // No locale, or the JVM default locale, gives the default synthesizer, which may be null.
    if(locale == null || Locale.getDefault().equals(locale))
      return def;
    Voice v = UserPreferences.getDefaultVoice(locale);
    // A locale with no preferred voice yields null, not def.
    if(v != null) {
      DratazaTTS synthe = __synthes.get(v);
      if(synthe == null) {
        try {
          // If the preferred voice is the default's voice, def is reused and nothing is cached, so
          // this check repeats on every call. With def null, the exception here is caught and null
          // is returned.
          if(v.getId().equals(def.getVoiceId()))
            return def;
          if(__debug.medium)
            __debug.println("Switching Voice  to " + v.getId());
          synthe = new DratazaTTS(
            v.getId(), v.getSyntheId(), v.getVoiceId(),
            TextResources.getInstance(locale), false);
          // Later requests for this voice return the cached synthesizer without rebuilding it.
          __synthes.put(v, synthe);
          return synthe;
        }
        catch(Exception e) {
          ExceptionDebug.printStackTrace(e);
          return null;
        }
      }
      else
        return synthe;
    }
    return null;
  }
  
  public static void destroy() {
    // Only def is destroyed; synthesizers in __synthes are left as they are.
    if(def != null) def.destroyTTS();
  }
  
  public static void setLastWindowActivation(long lastWindowActivation) {
	  if(def != null) {
		  def.setLastWindowActivation(lastWindowActivation);
	  }
  }
  
  public static void setSpeed(int speed) {
    if(__debug.medium) __debug.println("Setting all speeds to " + speed);
    if (def != null) {
    	// Only def changes; cached locale synthesizers keep their own speed.
    	def.setSpeed(speed);
    }
  }
  
  public static void increaseSpeed() {
    if(__debug.medium) __debug.println("Increasing speed...");
    if (def != null) def.increaseSpeed();
  }
  
  public static void reduceSpeed() {
    if(__debug.medium) __debug.println("Reducing speed...");
    if (def != null) def.reduceSpeed();
  }
  
  public static void setVolume(int volume) {
    if(__debug.medium) __debug.println("Setting all volumes to " + volume);
    if (def != null) def.setVolume(volume);
  }
  
  public static void loadDictionnaries() {
	  if(__debug.medium) __debug.println("Loading dictionnaries");
	  
	  if(def != null) {
		  // The order matters: clear, register the user's dictionary directory, then load.
		  def.clearDictionnaries();
		  def.addDictionnary(UserPreferences.getDictionnaryDir());
		  def.loadDictionnaries();
	  }
  }
  
  public static void addSpeedChangeListener(TTSSpeedChangeListener listener) {
	  if(def != null) {
		  def.addSpeedChangeListener(listener);
	  }
  }
}
