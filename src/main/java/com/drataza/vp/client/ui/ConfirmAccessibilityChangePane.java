/*
 * Builds a yes/no prompt, two text lines above two buttons, that speaks itself through TTS.def and
 * reports the choice to its observer. Space or Enter released on yes calls
 * confirmAccessibilityChange; on no, or Escape, cancel resets the spoken state and calls
 * cancelAccessibilityChange. The __firstFocus flag decides how much a button speaks when it gains
 * focus: the whole prompt once after the pane is created, canceled or tabbed, then only the
 * button's own label while the user moves between buttons.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;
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

public class ConfirmAccessibilityChangePane extends JPanel implements DratazaComponent
{
	private static final long									serialVersionUID	= 7585909733244057572L;

	private DratazaButton										__no;

	private DratazaButton										__yes;

	private ConfirmAccessibilityChangePaneObserver	__observer;

	/**
	 * True while the next button focus should speak the full prompt; either focus listener clears
	 * it, and cancel and tabPressed set it again.
	 */
	private boolean													__firstFocus;

	/**
	 * Last text set by a focus listener or by cancel; getDescription falls back to the yes wording
	 * while it is null.
	 */
	private String														__description;

	private Debug														__debug	= Debug.getInstance("__debug");

	public ConfirmAccessibilityChangePane(ConfirmAccessibilityChangePaneObserver observer)
	{
		if (__debug.medium) __debug.println("Creating a ConfirmAccessibilityChangePane pane");

		setName("confirmaccessibilitychangespane");
		setFocusable(false);

		__firstFocus = true;

		// keep observer
		__observer = observer;

		// the layout manager 
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(layout);

		// create button pane
		JPanel buttonPanel = new JPanel();
		// The inner panel's accessible name joins the two prompt lines with a space, while the
		// spoken descriptions below join them directly.
		buttonPanel.getAccessibleContext().setAccessibleName(
				TextResources.getInstance().get("changeaccessibility1") + " " + TextResources.getInstance().get("changeaccessibility2"));
		buttonPanel.setLayout(new GridBagLayout());
		// These constraints keep the button panel at its preferred size in the middle of the pane;
		// the same gbc object is then reused for the inner panel's children.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(buttonPanel, gbc);
		gbc.insets = new Insets(5, 10, 25, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// title
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		JLabel label = new JLabel(" " + TextResources.getInstance().get("changeaccessibility1") + " ", JLabel.CENTER);
		label.setOpaque(true);
		buttonPanel.add(label, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		label = new JLabel(" " + TextResources.getInstance().get("changeaccessibility2") + " ", JLabel.CENTER);
		label.setOpaque(true);
		buttonPanel.add(label, gbc);
		gbc.insets = new Insets(5, 10, 5, 10);

		// yes button
		gbc.gridwidth = 1;
		gbc.gridwidth = 1;
		// Equal weights split spare width between the yes and no columns.
		gbc.weightx = 0.5;
		gbc.gridx = 0;
		gbc.gridy = 2;
		__yes = new DratazaButton(TextResources.getInstance().get("yes"));
		buttonPanel.add(__yes, gbc);


		// no button
		gbc.gridx = 1;
		gbc.gridy = 2;
		__no = new DratazaButton(TextResources.getInstance().get("no"));
		buttonPanel.add(__no, gbc);

		// accessibility items listener
		__yes.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event)
			{
				setDescription(TextResources.getInstance().get("changeaccessibility1")
						+ TextResources.getInstance().get("changeaccessibility2") + TextResources.getInstance().get("yesbutton") + ".");
				// Example: the first focus after the pane appears speaks both prompt lines plus
				// the yes label; moving to no afterwards speaks only the no label.
				if (__firstFocus)
					TTS.def.sayFocus(getDescription());
				else
					TTS.def.sayFocus(TextResources.getInstance().get("yesbutton") + ".");
				__firstFocus = false;
			}
		});
		__yes.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke)
			{
				switch (ke.getKeyCode())
				{
					// Both keys fall through to the same call, and the action fires on key release
					// rather than press.
					case KeyEvent.VK_SPACE:
					case KeyEvent.VK_ENTER:
						__observer.confirmAccessibilityChange();
				}
			}
		});
		__no.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event)
			{
				setDescription(TextResources.getInstance().get("changeaccessibility1")
						+ TextResources.getInstance().get("changeaccessibility2") + TextResources.getInstance().get("nobutton") + ".");
				if (__firstFocus)
					TTS.def.sayFocus(getDescription());
				else
					TTS.def.sayFocus(TextResources.getInstance().get("nobutton") + ".");
				__firstFocus = false;
			}
		});
		__no.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke)
			{
				switch (ke.getKeyCode())
				{
					case KeyEvent.VK_SPACE:
					case KeyEvent.VK_ENTER:
						cancel();
				}
			}
		});

		// arrows, tab and shift tab move between the buttons
		Set<AWTKeyStroke> set = new HashSet<AWTKeyStroke>(__yes.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		set.add(KeyStroke.getKeyStroke("RIGHT"));
		set.add(KeyStroke.getKeyStroke("TAB"));
		__yes.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
		__no.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
		// Same for backward traversal, adding Left; the HashSet drops any key already present,
		// such as shift TAB.
		set = new HashSet<AWTKeyStroke>(__yes.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		set.add(KeyStroke.getKeyStroke("LEFT"));
		set.add(KeyStroke.getKeyStroke("shift TAB"));
		__yes.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
		__no.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
	}

	public void setDescription(String description)
	{
		__description = description;
	}

	public String getDescription()
	{
		if (__description == null)
		{
			return TextResources.getInstance().get("changeaccessibility1") + TextResources.getInstance().get("changeaccessibility2")
					+ TextResources.getInstance().get("yesbutton") + ".";
		}
		return __description;
	}

	public boolean acceptWhereAmI()
	{
		return true;
	}

	public boolean acceptRepeat()
	{
		return true;
	}

	public boolean acceptCancel()
	{
		return true;
	}

	public void setVisible(boolean show)
	{
		super.setVisible(show);
		// Grabbing focus on yes as the pane appears triggers its focus listener, so the prompt is
		// spoken on showing.
		if (show) __yes.grabFocus();
	}

	private void cancel()
	{
		// Restores the default yes wording and the full-prompt flag before notifying, so the next
		// showing speaks like a fresh pane.
		setDescription(TextResources.getInstance().get("changeaccessibility1") + TextResources.getInstance().get("changeaccessibility2")
				+ TextResources.getInstance().get("yesbutton") + ".");
		__firstFocus = true;
		__observer.cancelAccessibilityChange();
	}

	public boolean tabPressed()
	{
		// Re-arms the full prompt for the next button focus and returns false.
		__firstFocus = true;
		return  false;
	}

	public boolean escapePressed()
	{
		cancel();
		return true;
	}
}
