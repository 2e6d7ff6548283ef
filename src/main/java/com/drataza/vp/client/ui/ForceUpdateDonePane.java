/*
 * Displays and speaks a fixed three-line message taken from the forceupdatedonepanel1 to
 * forceupdatedonepanel3 resources. The constructor lays the three centred labels out in an inner
 * panel. init installs the hotkeys, clears the done flag and starts speaking the same text, and
 * done turns true only when speech reports that it has ended. getDescription rebuilds the same
 * sentence on demand.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.HotkeyConfigurator;
import com.drataza.util.ui.TTSCallbacksListenerIFC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ForceUpdateDonePane extends JPanel implements DratazaComponent
{
	private static final long serialVersionUID = 5723646178346832069L;

	/**
	 * Volatile because the speech-ended callback sets it and done() reads it, and these may run on
	 * different threads.
	 */
	private volatile boolean __done;

	public ForceUpdateDonePane()
	{
		setName("forceupdatedone");
		__done = false;

		GridBagLayout gridbag;
		GridBagConstraints c;
		
		gridbag = new GridBagLayout();
		c = new GridBagConstraints();

		setLayout(gridbag);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// title and explanation label
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridy = 0;
		add(panel, c);
		
		// The insets are set after the inner panel has been added, and the layout copies
		// constraints when a component is added. So the 25-pixel bottom gap applies only to the
		// three labels.
		c.insets = new Insets(5, 10, 25, 10); // top, left, bottom, right

		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		// The spaces on each side widen the opaque label background around the text.
		JLabel jl = new JLabel(" " +
				TextResources.getInstance().get("forceupdatedonepanel1") + " ",
				SwingConstants.CENTER);
		jl.setOpaque(true);
		panel.add(jl, c);

		c.gridx = 0;
		c.gridy = 1;
		jl = new JLabel(" " +
				TextResources.getInstance().get("forceupdatedonepanel2") + " ",
				SwingConstants.CENTER);
		jl.setOpaque(true);
		panel.add(jl, c);

		c.gridx = 0;
		c.gridy = 2;
		jl = new JLabel(" " +
				TextResources.getInstance().get("forceupdatedonepanel3") + " ",
				SwingConstants.CENTER);
		jl.setOpaque(true);
		panel.add(jl, c);
	}

	public void init()
	{
		HotkeyConfigurator.install(this);

		// Reset on every init, so done reflects only the announcement started below.
		__done = false;

		TTS.def.say(TextResources.getInstance().get("forceupdatedonepanel1") +
			" " +
			TextResources.getInstance().get("forceupdatedonepanel2") +
			" " +
			TextResources.getInstance().get("forceupdatedonepanel3") +
			".",
			new TTSCallbacksListenerIFC() {
				public void ended() {
					__done = true;
				}
				public void wordStart(String s, int i, int j) {}
				public void sentenceStart(String s, int i, int j) {}
			});
	}

	public boolean done()
	{
		return __done;
	}

	public String getDescription()
	{
		return TextResources.getInstance().get("forceupdatedonepanel1") +
			" " +
			TextResources.getInstance().get("forceupdatedonepanel2") +
			" " +
			TextResources.getInstance().get("forceupdatedonepanel3") +
			". ";
	}
	
	/**
	 * escapePressed takes no action yet returns true, while tabPressed returns false.
	 */
	public boolean acceptWhereAmI() { return true; }
	public boolean acceptRepeat() { return true; }
	public boolean acceptCancel() { return true; }
	public boolean tabPressed() { return false; }
	public boolean escapePressed() { return true; }
}
