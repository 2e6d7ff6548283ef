/*
 * Shows and speaks the progress of an update as a percentage bar. A caller runs init to reset the
 * label and bar and announce the updating text. It then calls update with each completion value,
 * which sets the bar and its text and speaks the new percentage. initCompleted and done let a
 * caller poll whether the opening announcement and the latest percentage announcement have
 * finished.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.HotkeyConfigurator;
import com.drataza.util.ui.TTSCallbacksListenerIFC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ForceUpdateProgressPane extends JPanel implements DratazaComponent
{
	private static final long serialVersionUID = 1701281264699303063L;

	private JProgressBar __progress;
	private JLabel __label;
	private volatile boolean __done;
	private volatile boolean __initCompleted;
	/**
	 * Sequence number of the latest percentage announcement, incremented in sayStatus.
	 */
	private volatile int __said;

	public ForceUpdateProgressPane()
	{
		setName("updateprogress");

		// The range is 0 to 100, and setValue clamps values outside it. So the -1 set below reads
		// back as 0 from getProgress while the string shows 0%.
		__progress = new JProgressBar(0,100);
		__progress.setString("0%");

		__progress.setStringPainted(true);
		__progress.setBorderPainted(true);
		__progress.setOpaque(false);
		__progress.setBorder(new
			MatteBorder(5, 5, 5, 5, __progress.getForeground()));
		__progress.setValue(-1);

		__progress.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) { /* noop */ }
		});

		GridBagLayout gridbag;
		GridBagConstraints c;

		gridbag = new GridBagLayout();
		c = new GridBagConstraints();

		c.insets = new Insets(5, 10, 5, 10); // top, left, bottom, right

		setLayout(gridbag);

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		__label = new JLabel(TextResources.getInstance().get("updating"),
		                     SwingConstants.CENTER);
		__label.setOpaque(true);
		add(__label, c);

		// Only the bar's constraint carries weightx 1.0. Because the bar shares column 0 with the
		// label, that column grows with the pane, and with HORIZONTAL fill both components widen.
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 2;
		add(__progress, c);

		// Each focus gain reinstalls the hotkeys and repeats the updating text, without touching
		// the done or init flags.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				HotkeyConfigurator.install(ForceUpdateProgressPane.this);
				TTS.def.say(TextResources.getInstance().get("updating") + ".");
			}
		});
	}

	public void init()
	{
		__label.setText(TextResources.getInstance().get("updating"));
		__progress.setString("0%");
		__progress.setValue(-1);
		// Cleared before speaking, so initCompleted turns true only after this announcement ends.
		__initCompleted = false;
		TTS.def.say(TextResources.getInstance().get("updating") + ".",
			new TTSCallbacksListenerIFC() {
				public void ended()
				{
					__initCompleted = true;
				}
				public void wordStart(String s, int i, int j) {}
				public void sentenceStart(String s, int i, int j) {}
			});
	}

	public int getProgress()
	{
		return __progress.getValue();
	}

	/**
	 * The bar clamps the value but the string uses the raw argument. For example, update(150)
	 * shows 150% while getProgress and the spoken value give 100.
	 */
	public void update(int completion)
	{
		__progress.setValue(completion);
		__progress.setString(completion + "%");

		sayStatus();
	}

	private void sayStatus()
	{
		// Cleared first, so done stays false until this announcement ends.
		__done = false;
		// An earlier announcement cut short by this one also ends: only the latest sets done.
		final int said = ++__said;
		// Speaks the clamped bar value, not the argument passed to update.
		TTS.def.say(__progress.getValue()
			+ TextResources.getInstance().get("percent"),
			new TTSCallbacksListenerIFC() {
				public void ended() {
					if (said == __said) __done = true;
				}
				public void wordStart(String s, int i, int j) {}
				public void sentenceStart(String s, int i, int j) {}
			});
	}

	public boolean done()
	{
		return __done;
	}

	public boolean initCompleted()
	{
		return __initCompleted;
	}

	/**
	 * Joins the updating text, the current bar value such as 40, and the percent text.
	 */
	public String getDescription()
	{
		return TextResources.getInstance().get("updating") + ": " +
			__progress.getValue() + TextResources.getInstance().get("percent");
	}

	public boolean tabPressed() { return false; }
	public boolean escapePressed() { return true; }
	public boolean acceptWhereAmI() { return true; }
	public boolean acceptRepeat() { return true; }
	public boolean acceptCancel() { return true; }
}
