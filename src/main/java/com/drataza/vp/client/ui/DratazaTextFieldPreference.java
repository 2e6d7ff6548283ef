package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColor;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.MatteBorder;

/**
 * A preference urged through a text field.
 */

public class DratazaTextFieldPreference extends DratazaPreference {
    private JTextField __field;

    /**
     * Construct an preference textfield pair.
     *
     * @param textId Identification of the name of this preference.
     * @param textIntroId Identification of the intro/label text of this preference.
     * @param passwd If true, create a password textfield, if not a textfield.
     */

    public DratazaTextFieldPreference(String textId, String textIntroId, boolean passwd) {
        super(textId, textIntroId);
        if (passwd) {
            __field = new JPasswordField(10);
            // Password input is echoed to speech as "*" rather than as the typed characters.
            __field.addKeyListener(new KeyReader(TTS.def, "*"));
        }
        else {
            __field = new JTextField(10);
            __field.addKeyListener(new KeyReader(TTS.def));
        }
        // The border uses the field's own background, so it blends in until updateFocus changes
        // the colours.
        __field.setBorder(new MatteBorder(2,2,2,2, __field.getBackground()));
        __field.getAccessibleContext().setAccessibleName(TextResources.getInstance().get (textId));
        // Keeps the default traversal keys and adds TAB and DOWN, so arrow keys also move between
        // preferences.
        Set<AWTKeyStroke> set = new HashSet<AWTKeyStroke>(__field.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        set.add(KeyStroke.getKeyStroke("TAB"));
        set.add(KeyStroke.getKeyStroke("DOWN"));
        __field.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
        // Same for backward traversal: shift TAB and UP are added to the defaults.
        set = new HashSet<AWTKeyStroke>(__field.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        set.add(KeyStroke.getKeyStroke("shift TAB"));
        set.add(KeyStroke.getKeyStroke("UP"));
        __field.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
    }

    /**
     * Request the focus for the internal field of this preference.
     */

    public void requestFocus() {
        __field.requestFocusInWindow();
    }

    /**
     * Add a focus adapter to this preference.
     */

    public void addFocusListener(FocusAdapter fa) {
        __field.addFocusListener(fa);
    }

    /**
     * Set the data values for this preference.
     *
     * For textfield, sets to empty values.
     *
     * @param values Array of possible data values to use for this preference.
     * @param current Current value of this preference.
     */

    public void setData(String [] values, String current) {
        // A text field has no list of choices; the given values and current value are ignored.
        __current = -1;
        __values = new String[0];
    }

    /**
     * Set the value of the preference.
     */

    public void setValue(String value) {
        // Null is shown as an empty field.
        if (value == null)
            __field.setText("");
        else
            __field.setText(value);
    }

    /**
     * Add a key listener to this preference.
     */

    public void addKeyListener(KeyAdapter ka) {
        __field.addKeyListener(ka);
    }
	
    /**
     * Tests if this preference should be protected when reading.
     *
     * Returns true if the field is protected, false if not.
     */

    public boolean isProtected() {
        if (__field instanceof JPasswordField)
            return true;
        return false;
    }

    /**
     * Return the value of this preference.
     */

    public String getValue() {
        if (__field instanceof JPasswordField)
            return new String(((JPasswordField) __field).getPassword());
        return __field.getText();
    }

    /**
     * Return the accessibility description of the internals of the preference.
     *
     * For textfield, returns the description of the preference along with a 
     * short help message as to how to modify the field.
     */

    public String getDescription() {
        // Password fields speak the intro text and a hint on how to change it, never their
        // contents.
        if (__field instanceof JPasswordField)
            return TextResources.getInstance().get(__textIntroId) + ". " + TextResources.getInstance().get("tochange");
        else
            return super.getDescription();
    }

    /**
     * Return the internal component of this preference.
     */

    public JComponent getComponent() {
        return __field;
    }

    /**
     * Enable or disable this preference.
     */

    public void setEnabled(boolean enable) {
        __field.setEnabled(enable);
    }

    /**
     * Update the focus with the given colors onto this preference.
     */

    protected void updateFocus(DratazaColor fore, DratazaColor back) {
        // Focused fields use the normal colours; unfocused ones swap foreground and background.
        if (__field.hasFocus()) {
            __field.setForeground(fore);
            __field.setBackground(back);
            __label.setForeground(fore);
            __label.setBackground(back);
        }
        else {
            __field.setForeground(back);
            __field.setBackground(fore);
            __label.setForeground(back);
            __label.setBackground(fore);
        }
    }

}
