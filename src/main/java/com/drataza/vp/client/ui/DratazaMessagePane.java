/*
 * An abstract panel that stacks message lines as centred labels above an optional OK button and an
 * optional Cancel button. It keeps a spoken description: the joined lines plus the name of the
 * button in focus. Button captions and spoken names are looked up under the pane's name as a
 * prefix first, falling back to generic keys. When a button gains focus, its accessible name is
 * refreshed and the description is spoken through TTS.def: the full text on the first focus, then
 * only the button name. Enter or Space released on a button calls ampOkPressed or
 * ampCancelPressed, empty hooks for subclasses to fill.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaButton;
import com.drataza.util.ui.DratazaComponent;

import java.awt.AWTKeyStroke;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Base class for panels that show simple messages
 * with accessible label buttons (Ok and Cancel)
 *
 */
public abstract class DratazaMessagePane extends JPanel implements DratazaComponent {
	
	private static final long serialVersionUID = -9018934499444651217L;

	/**
	 * Each stays null unless its button is shown; setLabels replaces them on every call.
	 */
	private DratazaButton __ok;
	private DratazaButton __cancel;
	
	private JPanel __buttonPanel;
	
	private boolean __showOk;
	private boolean __showCancel;
	
	/**
	 * Shared by both buttons: after either one has spoken the full description, each later focus
	 * speaks only the button name.
	 */
	private boolean __firstFocus = true;
	
	/**
	 * The message lines joined by spaces and followed by ". ", with no button name.
	 */
	private String __baseDescription;
	private String __description;
	
	public DratazaMessagePane(String name,
			String labels[]) {
		
		// By default only OK is shown.
		this(name, labels, true, false);
	
	}
	
	public DratazaMessagePane(String name,
								String labels[],
								boolean ok,
								boolean cancel) {
		
		setName(name);
		
		__showOk = ok;
		__showCancel = cancel;
		
		if (__showOk || __showCancel) {
			// The panel itself does not take focus, so focus can settle on a button.
			setFocusable(false);
		}

		setLabels(labels);
		
		// base description
		__baseDescription = "";
		// Unlike setLabels, this needs non-null labels. For {"Saved", "Done"} the base becomes
		// "Saved Done . ".
		for(int i = 0; i < labels.length; i++) {
			__baseDescription += labels[i] + " ";
		}
		__baseDescription = __baseDescription + ". ";
		__description = __baseDescription;
		
		// When both buttons are shown, the first description names only OK.
		if (__showOk) {
			__description = __description + TextResources.getInstance().get(getName() + "okbutton", TextResources.getInstance().get("okbutton")) + ".";
		}
		
		else if (__showCancel) {
			__description = __description + TextResources.getInstance().get(getName() + "cancelbutton", TextResources.getInstance().get("cancelbutton")) + ".";
		}
		
	}
	
	/**
	 * Removes any earlier button panel and rebuilds the labels and buttons. A null array leaves
	 * the pane empty.
	 */
	public void setLabels(String[] labels) {
		
		if (__buttonPanel != null) {
			remove(__buttonPanel);
			__buttonPanel = null;
		}
		
		if (labels == null) {
			return;
		}
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		setLayout(gbl);
		
		__buttonPanel = new JPanel();
		__buttonPanel.setLayout(new GridBagLayout());
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		add(__buttonPanel, gbc);
		
		gbc.insets = new Insets(5,10,25,10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		// With two buttons, each label spans both button columns.
		gbc.gridwidth = (__showOk && __showCancel) ? 2 : 1;
		
		for(int i = 0; i < labels.length; i++) {
			
			// One row per label. The buttons go on the row after the last label (see the gridy++
			// below).
			gbc.gridy = i;
			
			JLabel label = new JLabel(labels[i], SwingConstants.CENTER);
			label.setBorder(new EmptyBorder(0,10,0,10));
			label.setOpaque(true);
			
			__buttonPanel.add(label, gbc);
		}
		
		gbc.gridwidth = 1;
		gbc.weightx = .5;
		
		gbc.gridy++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5,10,5,10);
			
		if (__showOk) {
			
			gbc.gridx = 0;
			
			// Looks up "<name>ok" first, falling back to the generic "ok" text.
			__ok = new DratazaButton(TextResources.getInstance().get(getName() + "ok", TextResources.getInstance().get("ok")));
			__buttonPanel.add(__ok, gbc);
			
			__ok.getAccessibleContext().setAccessibleName(getDescription());
			
			__ok.addFocusListener(new FocusAdapter() {
			
			public void focusGained(FocusEvent event) {
					
					// Rebuilt from the base so the name of whichever button last gained focus is
					// the only one in the description.
					__description = __baseDescription + TextResources.getInstance().get(getName() + "okbutton", TextResources.getInstance().get("okbutton")) + ".";
					__ok.getAccessibleContext().setAccessibleName(getDescription());
					
					if (__firstFocus) {
						TTS.def.sayFocus(getDescription());
					}
					else {
						TTS.def.sayFocus(TextResources.getInstance().get(getName() + "okbutton", TextResources.getInstance().get("okbutton")) + ".");
					}
					
					__firstFocus = false;
				}
				
			});
			
			__ok.addKeyListener(new KeyAdapter() {
									
					// Acts on key release.
					public void keyReleased(KeyEvent ke) {
						
						switch(ke.getKeyCode()) {
							case KeyEvent.VK_ENTER :
							case KeyEvent.VK_SPACE :
								ampOkPressed();
								break;
						}
						
					}
					
			});
			
		}
					
		if (__showCancel) {
		
			// Cancel sits in column 1 beside OK, or in column 0 when it is alone.
			gbc.gridx = 0 + ((__showOk) ? 1 : 0 );
			
			__cancel = new DratazaButton(TextResources.getInstance().get(getName() + "cancel", TextResources.getInstance().get("cancel")));
			__buttonPanel.add(__cancel, gbc);
						
			__cancel.getAccessibleContext().setAccessibleName(getDescription());
						
			__cancel.addFocusListener(new FocusAdapter() {
			
				public void focusGained(FocusEvent event) {
					
					__description = __baseDescription + TextResources.getInstance().get(getName() + "cancelbutton", TextResources.getInstance().get("cancelbutton")) + ".";
					__cancel.getAccessibleContext().setAccessibleName(getDescription());
					
					if (__firstFocus) {
						TTS.def.sayFocus(getDescription());
					}
					else {
						TTS.def.sayFocus(TextResources.getInstance().get(getName() + "cancelbutton", TextResources.getInstance().get("cancelbutton")) + ".");
					}
					
					__firstFocus = false;
				}
				
			});
			
			__cancel.addKeyListener(new KeyAdapter() {
									
					public void keyReleased(KeyEvent ke) {
						
						switch(ke.getKeyCode()) {
							case KeyEvent.VK_ENTER :
							case KeyEvent.VK_SPACE :
								ampCancelPressed();
								break;
						}
						
					}
					
			});
			
		}
		
		if (__showOk
			&& __showCancel
			) {
			
			// Default traversal keys are copied into a HashSet so Right and Tab can be added. The
			// same sets go on both buttons, so Right moves from OK to Cancel and Left moves back.
			Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>(__ok.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
			forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
			forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));

			__ok.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
			__cancel.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
			
			Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>(__ok.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
			backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
			backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
			
			__ok.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
			__cancel.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
			
		}
		
	}
	
	public String getDescription() {
		return __description;
	}
	
	public void setVisible(boolean vis) {
		super.setVisible(vis);
		
		// OK takes focus in preference to Cancel.
		if (vis) {
			
			if (__ok != null) {
				__ok.grabFocus();
			} else if (__cancel != null) {
				__cancel.grabFocus();
			}
		}
		
	}
	
	/**
	 * Escape is treated as Cancel when Cancel is shown, otherwise as OK.
	 */
	public void ampEscapePressed() {
		
		if (__showCancel) {
			ampCancelPressed();
		} else {
			ampOkPressed();
		}
		
	}
	
	public void ampOkPressed() {
		
	}
	
	public void ampCancelPressed() {
		
	}
	
	public boolean acceptWhereAmI() {
		return true;
	}
	
	public boolean acceptRepeat() {
		return true;
	}
	
	public boolean acceptCancel() {
		return true;
	}
	
	public boolean tabPressed() {
		return false;
	}
	
	public boolean escapePressed() {
		
		ampEscapePressed();
		return true;
		
	}
	
}
