/*
 * Loads images by name from an /images folder at the classpath root, resolved through this class,
 * and returns them as an AWT Image or a Swing ImageIcon; both methods are static and keep no
 * state.
 */
package com.drataza.vp.client.ui.images;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class ImageLoader
{
  private static final ImageLoader INSTANCE = new ImageLoader ();
  private static final Class<?> CLASS = INSTANCE.getClass ();


  public static Image getImage (String imageName)
  {
    return (Toolkit.getDefaultToolkit ().getImage (CLASS.getResource ("/images/" + imageName)));
  }

  public static ImageIcon getImageIcon (String imageName)
  {
    return (new ImageIcon (CLASS.getResource ("/images/" + imageName)));
  }
}
