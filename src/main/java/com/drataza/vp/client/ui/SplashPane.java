/*
 * A splash screen showing one image, centered and stretched across the width. It declines every
 * keyboard hook the pane framework asks about. Its name is fixed as "splashpane" because setName
 * ignores its argument.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaPane;
import com.drataza.vp.client.ui.images.ImageLoader;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SplashPane extends DratazaPane {
	private static final long serialVersionUID = 3016176312984270107L;

	public SplashPane() {
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = 0;
    gbc.gridy = 0;
    // weightx 1 with fill BOTH lets the label take all horizontal space; weighty stays 0, so the
    // cell is centered vertically in the pane.
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.CENTER;    
    JLabel label = new JLabel(ImageLoader.getImageIcon("splash.png"), SwingConstants.CENTER);
    label.setBackground(Color.RED);
    add(label, gbc);
  }

  @Override
  public String getName() {
    return "splashpane";
  }
  
  public void setName(String name) {
  }

  @Override
  public String getDescription() {
    return null;
  }

  /**
   * Each key hook below returns false, so the splash reacts to none of them.
   */
  @Override
  public boolean escapePressed() {
    return false;
  }

  @Override
  public boolean tabPressed() {
    return false;
  }

  @Override
  public boolean acceptWhereAmI() {
    return false;
  }

  @Override
  public boolean acceptRepeat() {
    return false;
  }

  @Override
  public boolean acceptCancel() {
    return false;
  }
}
