/*
 * Starts the whole client through Launcher.main with a temporary profile and polls the component
 * tree of every frame until a showing main menu pane appears. It then presses the down arrow with
 * a Robot and waits until the menu's selection has moved by one.
 */
package com.drataza.vp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.drataza.util.ui.DratazaMenu;
import com.drataza.vp.client.ui.MainMenuPane;

/**
 * Starts the client as its Launcher does and finds the main menu on screen.
 */
public class ClientStartTest {

  /**
   * Depth-first search in which only a MainMenuPane that is showing counts, so a hidden card is
   * passed over.
   */
  static MainMenuPane findMainMenu(Component c) {
    if (c instanceof MainMenuPane && c.isShowing()) return (MainMenuPane) c;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        MainMenuPane found = findMainMenu(child);
        if (found != null) return found;
      }
    return null;
  }

  /**
   * Polls up to 200 times at 100 ms, about 20 seconds, and returns null when the menu never
   * appears.
   */
  static MainMenuPane waitForMainMenu() throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Frame f : Frame.getFrames()) {
        MainMenuPane p = findMainMenu(f);
        if (p != null) return p;
      }
      Thread.sleep(100);
    }
    return null;
  }

  @Test
  public void theMainMenuOpensAndTheArrowKeysMoveThroughIt() throws Exception {
    // The profile directory is created under the working directory and passed to the launcher
    // after -dp.
    File profile = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "profile").toFile();
    Launcher.main(new String[] { "-console", "-dp", profile.getPath() });

    MainMenuPane pane = waitForMainMenu();
    assertNotNull("main menu on screen", pane);
    final DratazaMenu menu = pane.getMenu();
    assertTrue(menu.getElementCount() > 3);
    // Only the text up to the first period of the description is compared.
    assertEquals("Menu principal", menu.getDescription().split("\\.")[0].trim());

    // A one-element array lets the lambda that runs on the event thread hand the index back.
    final int[] index = new int[1];
    SwingUtilities.invokeAndWait(() -> index[0] = menu.getSelectedIndex());
    int before = index[0];
    Robot robot = new Robot();
    robot.setAutoDelay(50);
    robot.keyPress(KeyEvent.VK_DOWN);
    robot.keyRelease(KeyEvent.VK_DOWN);
    // The index is read again on the event thread up to 50 times, about 5 seconds, until the key
    // press has taken effect.
    for (int i = 0; i < 50 && index[0] == before; i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> index[0] = menu.getSelectedIndex());
    }
    assertEquals(before + 1, index[0]);
  }
}
