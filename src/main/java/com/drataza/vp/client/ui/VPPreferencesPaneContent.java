/*
 * Builds a preferences pane with one selector for each option. The options are how many issues to
 * keep (all, or 1 to 30), automatic bookmarks and article details when Configuration.INST is
 * false, and, on Windows only, accessibility plus a voice-off choice that is enabled only while
 * accessibility is activated. save() compares the accessibility selection with the stored flag. If
 * they differ, it hands this pane to the observer's confirmation pane, which later calls
 * confirmAccessibilityChange or cancelAccessibilityChange; otherwise it writes at once through
 * saveIt. saveIt copies the selections into static Configuration and UserPreferences fields and
 * persists both. cancel resets the selectors from those stored values.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
import com.drataza.util.TextResources;
import com.drataza.vp.util.Configuration;

import java.io.IOException;

/**
 * This class is the preferences pane.
 *
 */

public class VPPreferencesPaneContent extends DratazaPreferencesPaneContent implements ConfirmAccessibilityChangePaneObserver {

	private static final long serialVersionUID = 23629381168279904L;
	
	/**
	 * Its value is either the localized "allpapers" label or a number written as text, and saveIt
	 * depends on exactly those two forms.
	 */
	private DratazaPreference __issues;
	/**
	 * This and __voice are created only when PLATFORM is "windows". Every later use sits behind
	 * the same check, so on other platforms they stay null.
	 */
	private DratazaPreference __accessibility;
	private DratazaPreference __voice;
	/**
	 * This and __articlesDetails exist only when Configuration.INST is false, and every later use
	 * is guarded by that same flag.
	 */
	private DratazaPreference __bookmarks;
	private DratazaPreference __articlesDetails;

	/**
	 * Receives all navigation requests: showing or hiding this pane, the confirmation pane,
	 * refreshing, and restarting.
	 */
	private PreferencesPaneObserver __observer;

	private Debug __debug = Debug.getInstance("VPPreferences"); 

	/**
	 * Constructor.
	 */
	public VPPreferencesPaneContent(PreferencesPaneObserver observer) {

		__observer = observer;

		getAccessibleContext().setAccessibleName(TextResources.getInstance().get("vppref"));

		// issues to keep
		__issues = new DratazaPreference("issues", "issuesintro") {
			public void valueChanged() {
			}
		};
		__issues.setOrientation(DratazaPreference.PORTRAIT);
		// Index 0 holds the "keep everything" label and indices 1 to 30 hold "1" to "30", which
		// gives 31 choices.
		String[] data = new String[31];
		data[0] = TextResources.getInstance().get("allpapers");
		for (int i=1; i<data.length; i++)
			data[i] = ""+i;
		// The initial selection is the stored count as text, so a stored 7 selects "7".
		__issues.setData(data, "" + Configuration.NB_ISSUES_TO_KEEP);
		addPreference(__issues);

		// auto bookmarks
		if (!Configuration.INST) {  // disabled in installations
			__bookmarks = new DratazaPreference("bookmarks", "bookmarksintro") {
				public void valueChanged() {
				}
			};
			__bookmarks.setOrientation(DratazaPreference.PORTRAIT);
			__bookmarks.setData(new String[] {TextResources.getInstance().get("activated"), TextResources.getInstance().get("notactivated")},
					(UserPreferences.AUTO_BOOKMARKS ? TextResources.getInstance().get("activated") : TextResources.getInstance().get("notactivated")));
			
			__bookmarks.setCycle(true);
			
			addPreference(__bookmarks);
		}
		
		// auto articles details
		if (!Configuration.INST) {  // disabled in installations
			__articlesDetails = new DratazaPreference("articlesdetails", "articlesdetailsintro") {
				public void valueChanged() {
				}
			};
			__articlesDetails.setOrientation(DratazaPreference.PORTRAIT);
			__articlesDetails.setData(new String[] {TextResources.getInstance().get("activated"), TextResources.getInstance().get("notactivated")},
					(UserPreferences.ARTICLES_DETAILS ? TextResources.getInstance().get("activated") : TextResources.getInstance().get("notactivated")));
			
			__articlesDetails.setCycle(true);
			
			addPreference(__articlesDetails);
		}
		// accessibility
		if ("windows".equals(Configuration.PLATFORM)) {
			__accessibility = new DratazaPreference("accessibility", "accessintro") {
				public void valueChanged() {
					
					// Selections are compared by their localized label text, not by index.
					if ((TextResources.getInstance().get("activated")).equals(__accessibility.getValue()))
						__voice.setEnabled(true);
					else
						__voice.setEnabled(false);
				}
			};
			__accessibility.setOrientation(DratazaPreference.PORTRAIT);
			__accessibility.setData(new String[] {TextResources.getInstance().get("activated"), TextResources.getInstance().get("notactivated")},
					(UserPreferences.ACCESSIBLE ? TextResources.getInstance().get("activated") : TextResources.getInstance().get("notactivated")));
			__accessibility.setCycle(true);
			addPreference(__accessibility);
		
			__voice = new DratazaPreference("stop-voice", "stop-voiceintro") {
				public void valueChanged() {
				}
			};
			__voice.setOrientation(DratazaPreference.PORTRAIT);
			// The choices are "no" then "yes". "yes" means voice output is off, which matches
			// ACCESSIBLE_VOICE_OFF being true.
			__voice.setData(new String[] {TextResources.getInstance().get("no"), TextResources.getInstance().get("yes")},
					(UserPreferences.ACCESSIBLE_VOICE_OFF ? TextResources.getInstance().get("yes") : TextResources.getInstance().get("no")));
			
			__voice.setCycle(true);
			
			// Applies the same enable rule as the accessibility listener, but to the starting
			// value.
			if ((TextResources.getInstance().get("activated")).equals(__accessibility.getValue()))
				__voice.setEnabled(true);
			else
				__voice.setEnabled(false);
			
			addPreference(__voice);
		}
		
	}

	/**
	 * Called when the user declines the change. The pane is shown again with its pending
	 * selections untouched and nothing saved.
	 */
	public void cancelAccessibilityChange() {


        __observer.showVPPreferencesPane();

    }
    /**
     * Called when the user accepts. Values are saved first so that ACCESSIBLE already holds the
     * new state. The default speech engine is then cancelled and dropped, and the app is
     * restarted.
     */
    public void confirmAccessibilityChange() {

    	// save the values
    	saveIt();
    	
    	TTS.def.cancelAll();
    	TTS.def = null;
    	// For example, a newly activated setting gives ".\java\bin\jabswitch.exe /enable". The
    	// path is relative to the process's working directory.
    	String cmdLine = ".\\java\\bin\\jabswitch.exe /"+ (UserPreferences.ACCESSIBLE?"enable":"disable");
    	if (__debug.medium)
    		__debug.println("Modifying accessibility status: " + cmdLine);
    	try {
    		Runtime.getRuntime().exec(cmdLine);
    	}
    	catch (IOException e) {
    		// A launch failure is only printed, and the restart below still runs.
    		e.printStackTrace();
    	}
        __observer.simpleRestart();

	
	}

	
	protected void save() {


		// Only Windows has an accessibility selector, so elsewhere this stays false and saving
		// happens immediately. Example: with ACCESSIBLE false and the selector on "activated",
		// this becomes true, the confirmation pane opens, and nothing is written yet.
		boolean accessChanged = false;
        if (__debug.medium){
        	__debug.println("PLAT: "+Configuration.PLATFORM);
        	__debug.println("JAVA LIB DIR: "+Configuration.JAVA_LIB_DIR);
        }
        if ("windows".equals(Configuration.PLATFORM)) {
        	if (__accessibility.getValue().equals(TextResources.getInstance().get("activated"))) {
        		if (!UserPreferences.ACCESSIBLE)
        			accessChanged = true;
        	}
        	else {
        		if (UserPreferences.ACCESSIBLE) {
        			 accessChanged = true;
        		}
        	}
        }
        
        if (__debug.medium)
        	__debug.println("Access Changed: "+accessChanged);
        // if the accessibility changed, we must ask for a confirmation
        if (accessChanged) {
        	// Passes this pane as the callback target for the confirmation pane's two outcomes.
        	__observer.showConfirmAccessibilityChangePane(this);
          
        }
        else {
        	saveIt();
        }
    }
    /**
     * Configuration is saved before the UserPreferences flags are updated and saved, and the pane
     * is hidden only after both are persisted.
     */
    private void saveIt(){
    	if(__debug.medium)
            __debug.println("Entering saveIt");
    
    	// check if we keep every issues
        if (__issues.getValue().equals(TextResources.getInstance().get("allpapers")))
        	Configuration.NB_ISSUES_TO_KEEP = 0;
        else
        	Configuration.NB_ISSUES_TO_KEEP = Integer.parseInt(__issues.getValue());
        Configuration.save();

        
        if ("windows".equals(Configuration.PLATFORM)) {
        	if (__accessibility.getValue().equals(TextResources.getInstance().get("activated"))) {
        		UserPreferences.ACCESSIBLE = true;
        	}else{
        		UserPreferences.ACCESSIBLE = false;
        	}
        
            // now the audio
            if (__voice.getValue().equals(TextResources.getInstance().get("yes"))) {
            	if (!UserPreferences.ACCESSIBLE_VOICE_OFF) {
            		UserPreferences.ACCESSIBLE_VOICE_OFF = true;
            		TTS.init("none", "none");
            		TTS.setSpeed(UserPreferences.SPEECH_RATE);
            		TTS.setVolume(UserPreferences.VOLUME);
            		__observer.updatePreferencesPane();
            	}
            }
            else {
            		
            	if (UserPreferences.ACCESSIBLE_VOICE_OFF) {
            		UserPreferences.ACCESSIBLE_VOICE_OFF = false;
            		TTS.init(UserPreferences.SYNTHE, UserPreferences.VOICE_NAME);
            		TTS.setSpeed(UserPreferences.SPEECH_RATE);
            		TTS.setVolume(UserPreferences.VOLUME);
            		TTS.loadDictionnaries();
            		__observer.updatePreferencesPane();
            	}
            }
        }
        
        if (!Configuration.INST) {
        	// A flag is written only when it differs, which leaves the same result as assigning it
        	// directly.
        	if (__bookmarks.getValue().equals(TextResources.getInstance().get("activated"))) {
        		if (!UserPreferences.AUTO_BOOKMARKS) {
        			UserPreferences.AUTO_BOOKMARKS = true;
        		}
        	}
        	else {
        		if (UserPreferences.AUTO_BOOKMARKS) {
        			UserPreferences.AUTO_BOOKMARKS = false;
        		}
        	}
        }
        if (!Configuration.INST) {
        	if (__articlesDetails.getValue().equals(TextResources.getInstance().get("activated"))) {

        		if (!UserPreferences.ARTICLES_DETAILS) {
        			UserPreferences.ARTICLES_DETAILS = true;
        		}
        	}
        	else {
        		if (UserPreferences.ARTICLES_DETAILS) {
        			UserPreferences.ARTICLES_DETAILS = false;
        		}
        	}
        }
        // Persists only after every flag above has been set.
        UserPreferences.save();
        
        // now we must hide the vp preferences pane
        __observer.hideVPPreferencesPane();
        
        // Returns focus to the first selector.
        __issues.requestFocus();

    }


	/**
	 * Discards pending selections by hiding the pane and resetting each existing selector from the
	 * stored values.
	 */
	protected void cancel() {
		__observer.hideVPPreferencesPane();
		// A stored 0 is then replaced by the "allpapers" label, so it is never shown as "0".
		__issues.setValue("" + Configuration.NB_ISSUES_TO_KEEP);
		if (Configuration.NB_ISSUES_TO_KEEP == 0)
			__issues.setValue(TextResources.getInstance().get("allpapers"));
		// accessibility preferences only exist on windows
		if ("windows".equals(Configuration.PLATFORM)) {
			__accessibility.setValue(UserPreferences.ACCESSIBLE ? TextResources.getInstance().get("activated") : TextResources.getInstance().get("notactivated"));
			__voice.setValue(UserPreferences.ACCESSIBLE_VOICE_OFF ? TextResources.getInstance().get("yes") : TextResources.getInstance().get("no"));
		}
		if(!Configuration.INST)
			__articlesDetails.setValue(UserPreferences.ARTICLES_DETAILS ? TextResources.getInstance().get("activated") : TextResources.getInstance().get("notactivated"));
		if(!Configuration.INST)
			__bookmarks.setValue(UserPreferences.AUTO_BOOKMARKS ? TextResources.getInstance().get("activated") : TextResources.getInstance().get("notactivated"));
	}

}
