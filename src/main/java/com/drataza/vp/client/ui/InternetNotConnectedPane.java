/*
 * A Yes/No question pane about a missing internet connection, driven by keyboard and speech.
 * Showing the pane focuses Yes. The first button focus installs the hotkeys and speaks both
 * question lines plus the button name, and later focus changes speak only the button name. Enter
 * or Space on Yes hides the pane through the observer and marks it done. No or Escape does the
 * same through cancel and also marks it cancelled. A caller runs init before showing the pane
 * again and polls done and wasCancelled for the answer.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaButton;
import com.drataza.util.ui.DratazaComponent;
import com.drataza.util.ui.HotkeyConfigurator;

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

public class InternetNotConnectedPane extends JPanel implements DratazaComponent
{
	private static final long serialVersionUID = -7683901402048206741L;

	private DratazaButton __no;
	private DratazaButton __yes;
	private InternetNotConnectedPaneObserver __observer;
	/**
	 * True until the first button focus after construction or init. It decides whether the whole
	 * question or just the button name is spoken.
	 */
	private boolean __firstFocus;

	/**
	 * __done marks that an answer has been given, and __wasCancelled tells No or Escape apart from
	 * Yes. init clears both.
	 */
	private boolean __done;
	private boolean __wasCancelled;

	public InternetNotConnectedPane(InternetNotConnectedPaneObserver observer)
	{
		setName("internetnotconnected");
		__firstFocus = true;
		// The panel itself cannot take focus, so focus goes to the two buttons, which carry all
		// the listeners.
		setFocusable(false);

		__observer = observer;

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
		
		// Set after the inner panel has been added, so the 25-pixel bottom gap applies to the two
		// labels and not to the inner panel.
		c.insets = new Insets(5, 10, 25, 10); // top, left, bottom, right

		c.fill = GridBagConstraints.NONE;
		// The labels span both button columns.
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		JLabel jl = new JLabel(" " +
				TextResources.getInstance().get("internetnotconnectedl1") + ". ",
				SwingConstants.CENTER);
		jl.setOpaque(true);
		panel.add(jl, c);

		c.gridx = 0;
		c.gridy = 1;
		jl = new JLabel(" " +
				TextResources.getInstance().get("internetnotconnectedl2") + " ? ",
				SwingConstants.CENTER);
		jl.setOpaque(true);
		panel.add(jl, c);

		// Smaller bottom gap for the button row.
		c.insets = new Insets(5, 10, 5, 10); // top, left, bottom, right

		// yes, no buttons
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Equal weights split the row's extra width evenly between Yes and No.
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 2;
		__yes = new DratazaButton(TextResources.getInstance().get("yes"));
		panel.add(__yes, c);

		c.gridx = 1;
		c.gridy = 2;
		__no = new DratazaButton(TextResources.getInstance().get("no"));
		panel.add(__no, c);

		// add listeners
		__yes.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				// Also runs when focus first arrives through grabFocus in setVisible, so opening
				// the pane reads the whole question.
				if (__firstFocus)
				{
					HotkeyConfigurator.install(InternetNotConnectedPane.this);
					__firstFocus = false;
					TTS.def.say(TextResources.getInstance().get("internetnotconnectedl1")
						+ ". " +
						TextResources.getInstance().get("internetnotconnectedl2")
						+ "? " +
						TextResources.getInstance().get("yesbutton") + ".");
				}
				else
				{
					TTS.def.say(TextResources.getInstance().get("yesbutton") + ".");
				}
			}
		});
		__yes.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent ke)
			{
				switch (ke.getKeyCode())
				{
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					// The observer is notified before the flags change, so anything it checks
					// during hideInternetNotConnected still sees the previous done and cancelled
					// values.
					__observer.hideInternetNotConnected();
					__done = true;
					__wasCancelled = false;
					break;
				}
			}
		});

		__no.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				if (__firstFocus)
				{
					HotkeyConfigurator.install(InternetNotConnectedPane.this);
					__firstFocus = false;
					TTS.def.say(TextResources.getInstance().get("internetnotconnectedl1")
						+ ". " +
						TextResources.getInstance().get("internetnotconnectedl2")
						+ "? " +
						TextResources.getInstance().get("nobutton") + ".");
				}
				else
				{
					TTS.def.say(TextResources.getInstance().get("nobutton") + ".");
				}
			}
		});
		__no.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent ke)
			{
				switch (ke.getKeyCode())
				{
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					cancel(); // no is same as cancel
					break;
				}
			}
		});

		Set<AWTKeyStroke> s;

		// One forward set and one backward set are built from Yes's defaults and shared by both
		// buttons. Right or Tab moves forward, and Left or Shift-Tab moves back.
		s = new HashSet<AWTKeyStroke>(__yes.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		s.add(KeyStroke.getKeyStroke("RIGHT"));
		s.add(KeyStroke.getKeyStroke("TAB"));
		__yes.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s);
		__no.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s);

		s = new HashSet<AWTKeyStroke>(__yes.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		s.add(KeyStroke.getKeyStroke("LEFT"));
		s.add(KeyStroke.getKeyStroke("shift TAB"));
		__yes.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s);
		__no.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s);
	}

	public void init()
	{
		__done = false;
		__wasCancelled = false;
		// Re-arms the full spoken question and the hotkey install for the next first focus.
		__firstFocus = true;
	}

	public boolean done()
	{
		return __done;
	}

	public boolean wasCancelled()
	{
		return __wasCancelled;
	}

	public String getDescription()
	{
		// When neither button has focus, the No text is returned.
		if (__yes.hasFocus())
		{
			return TextResources.getInstance().get("internetnotconnectedl1")
				+ ". " +
				TextResources.getInstance().get("internetnotconnectedl2")
				+ "? " +
				TextResources.getInstance().get("yesbutton") + ".";
		}
		else
		{
			return TextResources.getInstance().get("internetnotconnectedl1")
				+ ". " +
				TextResources.getInstance().get("internetnotconnectedl2")
				+ "? " +
				TextResources.getInstance().get("nobutton") + ".";
		}
	}

	public boolean acceptWhereAmI() { return true; }
	public boolean acceptRepeat() { return true; }
	public boolean acceptCancel() { return true; }

	/**
	 * Focus is requested only after super.setVisible, because a hidden component cannot take
	 * focus.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		if (visible)
		{
			__yes.grabFocus();
		}
	}

	private void cancel()
	{
		__observer.hideInternetNotConnected();
		// Cleared so that, until init runs, a later button focus neither reinstalls the hotkeys
		// nor repeats the whole question.
		__firstFocus = false;
		__done = true;
		__wasCancelled = true;
	}

	public boolean tabPressed() { return false; }
	/**
	 * Escape answers like No: it hides the pane and marks it both done and cancelled.
	 */
	public boolean escapePressed() { cancel(); return true; }
}
