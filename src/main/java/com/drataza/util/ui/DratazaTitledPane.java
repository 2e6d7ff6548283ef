/*
 * Shows a DratazaComponent under a centered title label in a two-row GridBagLayout and forwards
 * the DratazaComponent calls to it. setContent rebuilds the layout on every call and gives the
 * content the pane's name and the title as its accessible name. Focus that the pane gains is
 * handed on to the content.
 */
package com.drataza.util.ui;

import com.drataza.util.Debug;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DratazaTitledPane extends JPanel implements DratazaComponent {
	private static final long serialVersionUID = -8585154886757520837L;
	private DratazaComponent __content;
	private JLabel __title;
	private static Debug __debug = Debug.getInstance("DratazaTitledPane");
	/**
	 * setName must run before setContent, because setContent copies the pane's name onto the
	 * content.
	 */
	public DratazaTitledPane(final String name, final String title, final DratazaComponent c) {
		setName(name);
		setLayout(new GridBagLayout());
		__title = new JLabel(title, SwingConstants.CENTER);
		__title.setVerticalTextPosition(SwingConstants.TOP);
		__title.setOpaque(true);
		__title.setFocusable(false);
		setContent(c);
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				if(__content != null) __content.requestFocus();
			}
		});
	}

	public void setTitle(String title) {
		__title.setText(title);

	}

	public DratazaComponent getContent() {
		return __content;
	}

	public void setContent(DratazaComponent c) {
		//remove all if added before
		if(__debug.medium && c == null) __debug.println("Removing content in " + this.getName());
		// Clearing first lets setContent be called again and again; the title is always re-added,
		// so a null c leaves only the title.
		removeAll();
		if(__debug.medium) __debug.println("Setting new content in " + this.getName());
		__content = c;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);

		// set title
		gbc.gridx = 0;
		gbc.gridy = 0;
		// With weightx 1 and HORIZONTAL fill, the title stretches across the full width and stays
		// at its own height.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		add(__title, gbc);

		if(__content != null) {
			__content.setName(getName());
			// set content
			gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.CENTER;
			// The content sits 15 pixels below the title, and weighty 1 gives it all the extra
			// vertical space.
			gbc.insets = new Insets(15,0,0,0);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			// The content must also be a JComponent for this cast to succeed.
			add((JComponent) c, gbc);
		    c.invalidate();
		    ((JComponent) c).getAccessibleContext().setAccessibleName(__title.getText());
		}
		validate();
		repaint();

	}



	/**
	 * Joins the title and the content description with ". ", so "Options" and "Pick one" give
	 * "Options. Pick one"; a null title gives just the content description.
	 */
	public String getDescription() {
		String text = __title.getText();
		if(__content.getDescription() != null)
			if(text == null) text = __content.getDescription();
			else text += ". " + __content.getDescription();
		return text;
	}

	/**
	 * This and the next accept and key methods pass straight to the current content, so they
	 * expect setContent to have been given a non-null component.
	 */
	public boolean escapePressed() {
		return __content.escapePressed();
	}

	public boolean tabPressed() {
		return __content.tabPressed();
	}

	public boolean acceptWhereAmI() {
		return __content.acceptWhereAmI();
	}

	public boolean acceptRepeat() {
		return __content.acceptRepeat();
	}

	public boolean acceptCancel() {
		return __content.acceptCancel();
	}


}
