package com.drataza.vp.client.ui;

import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColor;
import com.drataza.util.ui.DratazaComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A pane in the preferences panel.
 *
 * An DratazaPreferencesPaneContent is a category of preferences for the application 
 * within the DratazaPreferencesPanel.
 */

public abstract class DratazaPreferencesPaneContent extends JPanel 
implements DratazaComponent {
    
    private static final long serialVersionUID = 6273255603537862000L;
    /**
     * Preferences in insertion order; the first one receives default focus, and cancel returns to
     * it.
     */
    private ArrayList<DratazaPreference> __prefs; 
    private boolean __firstFocus = true;
    private String __description;
    /**
     * Next free GridBag row; a vertical preference uses two rows, a horizontal one uses one.
     */
    private int __y = 0;


    public DratazaPreferencesPaneContent() {
        super();
        setLayout(new GridBagLayout());
        __prefs = new ArrayList<DratazaPreference>();
        setOpaque(true);
    }

    /**
     * Adding a preference to this content.
     */

    protected void addPreference(DratazaPreference pref) {
        __prefs.add(pref); 
        // Enter or Space released on any preference saves the whole pane, not only that field.
        pref.addKeyListener(
            new KeyAdapter() {
                public void keyReleased(KeyEvent ke) {
                    switch (ke.getKeyCode()) {
                    case KeyEvent.VK_ENTER: 
                    case KeyEvent.VK_SPACE:
                        doSave();
                        break;
                    default: break;
                    }
                }
            });
        // The first focus after opening, saving or cancelling speaks the pane description; later
        // focus changes speak the preference name and value.
        pref.addFocusListener(
            new FocusAdapter () {
                @Override public void focusGained (FocusEvent event) {
                    //
                    // When the focus has been gotten, we speak the corresponding value.
                    //
                    setDescription(pref.getDescription());
                    // Every preference is recoloured, so the one that gained focus is highlighted
                    // and the others are reset.
                    updateFocus(UserPreferences.COLOR_SCHEME.getForeground(), UserPreferences.COLOR_SCHEME.getBackground());
                    if (isShowing()) {
                        try {
                            if (TTS.def != null) {
                                if (__firstFocus)
                                    TTS.def.sayFocus(getDescription());
                                else {
                                    // Protected preferences speak only their name, so a password
                                    // value is never read aloud.
                                    if (pref.isProtected())
                                        TTS.def.sayFocus(TextResources.getInstance().get(pref.getTextId()));
                                    else
                                        TTS.def.sayFocus(TextResources.getInstance().get(pref.getTextId()) + ", " + pref.getValue() + ".");
                                }
                            }
                            // Stays true while the pane is hidden or the speech call throws, so
                            // the next focus still speaks the description.
                            __firstFocus = false;
                        } catch (Exception e) { ExceptionDebug.printStackTrace (e); }
                    }
                }

                @Override public void focusLost (FocusEvent event) {
                    updateFocus(UserPreferences.COLOR_SCHEME.getForeground(), UserPreferences.COLOR_SCHEME.getBackground());
                }
            });
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(10,5,5,5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        // Vertical preferences place the label across both columns with the component on the row
        // beneath; horizontal ones place the label in column 0 and the component in column 1 of
        // the same row.
        if (pref.getOrientation() == DratazaPreference.PORTRAIT)
            gbc.gridwidth = 2;
        else
            gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = __y;

        add(pref.getLabel(), gbc);
        if (pref.getOrientation() == DratazaPreference.PORTRAIT) {
            gbc.gridx = 0;
            // Example: with __y at 3, the label goes on row 3, the component on row 4, and __y
            // ends at 5.
            gbc.gridy = ++__y;
            ++__y;
        }
        else {
            gbc.gridx = 1;
            // Example: with __y at 3, both parts sit on row 3 and __y ends at 4.
            gbc.gridy = __y++;
        }
        add(pref.getComponent(), gbc);
        pref.updateFocus(UserPreferences.COLOR_SCHEME.getForeground(), UserPreferences.COLOR_SCHEME.getBackground());
    }

    /**
     * Focus that by default sits on the first preference of this content.
     */

    public void requestFocus() {
        if (__prefs.size() > 0)
            __prefs.get(0).requestFocus();
        else
            super.requestFocus();
    }

    /**
     * Visibility of the various preferences.
     *
     * This method is called when the visibility of the content 
     * is set to a different value.
     *
     * @param show whether the content is now visible or not visible
     */

    public void setVisible(boolean show) {
        super.setVisible(show);
        // Hiding the pane leaves the focus where it was; only showing it moves focus to the first
        // preference.
        if (show && __prefs.size() > 0)
            __prefs.get(0).requestFocus();
    }

    /**
     * Update the various viewable aspects of focus with the given colors.
     */

    protected void updateFocus(DratazaColor fore, DratazaColor back) {
        // Colours are applied later on the event thread, so hasFocus checked in each preference
        // reflects the focus after the change.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    for (DratazaPreference ap : __prefs)
                        ap.updateFocus(fore, back);
                }
            });
    }

    /**
     * Update the description of the content.
     *
     * @param description the text description to set.
     */

    private void setDescription(String description) {
        __description = description;
    }

    /**
     * Return the text description of this content.
     * 
     * This method should be overridden by descendants to return 
     * a specific and appropriate text description for the content.
     */

    public String getDescription() {
        // Falls back to the first preference; throws IndexOutOfBoundsException if no preference
        // was added yet.
        if (__description == null)
            setDescription(__prefs.get(0).getDescription());
        return __description;
    }

    /**
     * This pane accept the cancel event.
     *
     * @return true
     */

    public boolean acceptCancel() {
        return true;
    }

    /**
     * Does this component accept a repeat speak?
     *
     * @return true
     */

    public boolean acceptRepeat() {
        return true;
    }

    /**
     * Does this component accept a tab event (press tab from the
     * last component of the panel)
     * @return false
     */

    public boolean tabPressed() { 
        return false; 
    }

    /**
     * Does this component accept a where am I?
     *
     * @return true
     */

    public boolean acceptWhereAmI() {
        return true;
    }

    /**
     * Does this component accept an escape key press?
     *
     * @return true
     */

    public boolean escapePressed() {
        // Runs cancel, refocuses the first preference and resets the spoken description later on
        // the event thread; needs at least one preference.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    doCancel();
                    __prefs.get(0).requestFocus();
                    setDescription(__prefs.get(0).getDescription());
                }
            });
        return true;
    }

    //
    // Do cancel
    //

    private void doCancel() {
        // Resetting __firstFocus makes the next focus speak the whole pane description again.
        __firstFocus = true;
        cancel();
    }

    //
    // Do save
    //

    private void doSave() {
        // The flag resets at once, while save() runs later on the event thread after the key event
        // finishes.
        __firstFocus = true;
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    save();
                }
            });
    }


    /**
     * Instruct this context to cancel.
     */

    protected abstract void cancel();

    /**
     * Instruct this context to save all of its preferences.
     */
    
    protected abstract void save();
}
