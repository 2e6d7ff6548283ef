/*
 * Panel of left-aligned controls that can move the mouse pointer between neighboring buttons with
 * a java.awt.Robot. handleMouseMouvement jumps the pointer to the centre of the next or previous
 * button when it nears an edge of the current one.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ExceptionDebug;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Robot;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ControlBar extends JPanel
{
	private static final long	serialVersionUID	= 1067857312296278542L;

	// robot for automatic movment
	private Robot				__robot;

	public ControlBar()
	{
		super(new FlowLayout(FlowLayout.LEFT));

		try
		{
			__robot = new Robot();
		}
		catch (Exception e)
		{
			// If the Robot cannot be created, the exception is only printed.
			ExceptionDebug.printStackTrace(e);
		}

	}

	protected void handleMouseMouvement(Point mouseLocation, JButton left, JButton current, JButton right)
	{
		// handle automatic mouse movment
		if (right != null)
		{
			// mouseLocation is compared with the current button's own width, so it is taken
			// relative to that button. Example: width 200 gives limits 160 and 40; x 170 jumps
			// right, x 30 jumps left, x 100 stays. Right is tested first and each jump returns, so
			// one call moves at most once.
			int rightLimit = (int) (current.getSize().width * .80);
			if (mouseLocation.x > rightLimit)
			{
				// compute new poisition
				Point buttonPos = right.getLocationOnScreen();
				Dimension buttonDim = right.getSize();
				__robot.mouseMove(buttonPos.x + buttonDim.width / 2, buttonPos.y + buttonDim.height / 2);
				return;
			}
		}
		if (left != null)
		{
			int leftLimit = (int) (current.getSize().width * .20);
			if (mouseLocation.x < leftLimit)
			{
				// compute new position
				Point buttonPos = left.getLocationOnScreen();
				Dimension buttonDim = left.getSize();
				__robot.mouseMove(buttonPos.x + buttonDim.width / 2, buttonPos.y + buttonDim.height / 2);
				return;
			}
		}
	}
}
