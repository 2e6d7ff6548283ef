/*
 * Preferences screen for speech. Volume and speed selectors from 1 to 10 apply to the default
 * synthesizer as soon as they change. The voice selector takes effect only on save. The controls
 * start from UserPreferences. cancel restores the stored values on both the synthesizer and the
 * controls. save copies the controls into UserPreferences, reinitializes TTS when the voice
 * changed, and persists the preferences. Speed changes reported by the synthesizer update the
 * control and are saved at once.
 */
package com.drataza.vp.client.ui;

import com.drataza.tts.DratazaTTS;
import com.drataza.tts.TTSSpeedChangeListener;
import com.drataza.tts.Voice;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class TTSPreferencesPaneContent
  extends DratazaPreferencesPaneContent
  implements TTSSpeedChangeListener {
  private static final long serialVersionUID = 1705764996668111958L;
  
  private PreferencesPaneObserver __observer;
  
  private LinkedList<Voice> __voices;
  private DratazaPreference __volume;
  private DratazaPreference __speed;
  private DratazaPreference __voice;
  private Debug __debug = Debug.getInstance("TTSPREFERENCESPANECONTENT");
  
  public TTSPreferencesPaneContent(PreferencesPaneObserver observer) {
    __observer = observer;
    try {
      // Registering does nothing while TTS.def is null, so outside speed changes are tracked only
      // if speech was set up before this pane was built.
      TTS.addSpeedChangeListener(this);
    }
    catch(Exception e) {
      ExceptionDebug.printStackTrace(e);
    }
    __volume = new DratazaPreference("volume", "volumeintro") {
      public void valueChanged() {
        try {
          // Applied to the synthesizer on every change, before any save; cancel undoes it.
          TTS.setVolume(Integer.parseInt(getValue()));
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    };
    __volume.setLabel(TextResources.getInstance().get("volume"));
    // Ten string choices; the stored volume becomes the selected value, e.g. VOLUME 7 selects "7".
    __volume.setData(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, "" + UserPreferences.VOLUME);
    addPreference(__volume);
    
    __speed = new DratazaPreference("speed", "speedintro") {
      public void valueChanged() {
        try {
          TTS.setSpeed(Integer.parseInt(getValue()));
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    };
    __speed.setLabel(TextResources.getInstance().get("speed"));
    __speed.setData(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, "" + UserPreferences.SPEECH_RATE);
    addPreference(__speed);
    
    // Voices must be loaded before their labels are built and the current one is matched.
    initVoices();
    // No valueChanged override: picking a voice changes nothing until save.
    __voice = new DratazaPreference("voicechoice", "voicechoiceintro");
    __voice.setLabel(TextResources.getInstance().get("voicechoice"));
    __voice.setData(getVoicesLabelArray());
    selectPreferenceVoice();
    addPreference(__voice);
  }
  
  private void initVoices() {
    __voices = new LinkedList<Voice>();
    Set<Voice> voices = DratazaTTS.getVoiceList();
    for(Iterator<Voice> it=voices.iterator();it.hasNext();) {
      Voice voice = it.next();
      __voices.add(voice);
    }
  }
  
  private String[] getVoicesLabelArray() {
    Iterator<Voice> it = __voices.iterator();
    String[] vArray = new String[__voices.size()];
    // Labels follow list order, so entry i of the selector matches __voices.get(i).
    for(int i=0;it.hasNext();) {
      vArray[i++] = it.next().getVoiceLabel();
    }
    return vArray;
  }
  
  private void selectPreferenceVoice() {
    if(__voices.size() == 0) return;
    Voice v;
    // Matches the synthesizer's current voice when speech is on. Otherwise it uses a Voice built
    // from the stored name and synthesizer id. Matching uses Voice.equals.
    if(TTS.def != null)
      v = TTS.def.getVoice();
    else
      v = new Voice(UserPreferences.VOICE_NAME, UserPreferences.SYNTHE);
    int i = 0;
    boolean found = false;
    do {
      if(__voices.get(i).equals(v)) {
        found = true;
        break;
      }
      i++;
    }
    while(i < __voices.size() && !found);
    // With no match, the selector keeps whatever value it had.
    if(!found) {
      return;
    }
    __voice.setValue(__voices.get(i).getVoiceLabel());
  }
  
  private Voice getSelectedVoice() {
    if(__voices.size() == 0) return null;
    // Voices are looked up by label, so two voices sharing a label resolve to the first in list
    // order.
    int i = 0;
    boolean found = false;
    do {
      Voice v = __voices.get(i);
      if(v.getVoiceLabel().equals(__voice.getValue()))
        return v;
      i++;
    }
    while(i < __voices.size() && !found);
    return null;
  }
  
  public void speedChanged(int value) {
    // Keeps the control, the stored rate and the saved preferences in step with the synthesizer's
    // speed.
    __speed.setValue("" + value);
    UserPreferences.SPEECH_RATE = value;
    UserPreferences.save();
  }
  
  protected void cancel() {
    // Volume and speed were applied live, so cancel pushes the stored values back to the
    // synthesizer as well as to the controls.
    __volume.setValue("" + UserPreferences.VOLUME);
    TTS.setVolume(UserPreferences.VOLUME);
    __speed.setValue("" + UserPreferences.SPEECH_RATE);
    TTS.setSpeed(UserPreferences.SPEECH_RATE);
    selectPreferenceVoice();
    __observer.hideTTSPreferencesPane();
  }
  
  protected void save() {
    // Volume and speed are already live on the synthesizer; here they are only copied into the
    // stored preferences.
    UserPreferences.SPEECH_RATE = Integer.parseInt(__speed.getValue());
    UserPreferences.VOLUME = Integer.parseInt(__volume.getValue());
    Voice v = getSelectedVoice();
    if(v != null) {
      // Only a change of voice id or synthesizer id leads to a reinit; choosing the same voice
      // skips it.
      if(
        !(
          v.getVoiceId().equals(UserPreferences.VOICE_NAME)
          && v.getSyntheId().equals(UserPreferences.SYNTHE)
        )
      ) {
        UserPreferences.VOICE_NAME = v.getVoiceId();
        UserPreferences.SYNTHE = v.getSyntheId();
        // When both ACCESSIBLE and ACCESSIBLE_VOICE_OFF are set, the new voice is stored without
        // touching the synthesizer.
        if(!(UserPreferences.ACCESSIBLE && UserPreferences.ACCESSIBLE_VOICE_OFF)) {
          TTS.init(v.getSyntheId(), v.getVoiceId());
          // Speed, volume and dictionaries are applied again right after the new voice is set up.
          TTS.setSpeed(UserPreferences.SPEECH_RATE);
          TTS.setVolume(UserPreferences.VOLUME);
          TTS.loadDictionnaries();
        }
      }
    }
    else {
      // A null result means the selected label matched no known voice; volume and speed are still
      // saved.
      if(__debug.medium) __debug.println("On a perdu la voix...");
    }
    UserPreferences.save();
    __observer.hideTTSPreferencesPane();
    __volume.requestFocus();
  }
}
