/*
 * A keyboard-driven value picker: a caption label plus a panel in CardLayout holding one focusable
 * label per value, of which only the current one is visible. __current indexes both __values and
 * the cards, and -1 means no data. Released Left and Right keys step through the values, Ctrl or
 * Meta jumps to the ends, and stepping wraps when cycle is set. Tab or Down and Shift+Tab or Up
 * move focus away. Each step schedules the empty valueChanged hook for subclasses; setIndex and
 * setValue never call it. setData must run before the listener, index, enable and updateUI calls,
 * all of which use the panel it builds.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColor;

import java.awt.AWTKeyStroke;
import java.awt.CardLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class DratazaPreference {

	private JPanel __list;
	
	protected JLabel	__label;
	
	/**
	 * -1 until setData runs with a non-null array, or after a null array.
	 */
	protected int		__current;
	
	protected String	__textId;
	protected String	__textIntroId;
	
	/**
	 * Parallel to the panel's children: the value at index i is child i.
	 */
	protected String[]	__values;

	private CardLayout __cl;
	private int __orientation;
	
	/**
	 * When true, next and previous wrap around the ends.
	 */
	private boolean __cycle;
	
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 2;
	
	public DratazaPreference(String textId, String textIntroId) {
		
		__textId = textId;
		__textIntroId = textIntroId;
		
		__current = -1;
		
		__orientation = LANDSCAPE;
		
		__label = new JLabel(TextResources.getInstance().get(textId));
		__label.setOpaque(true);
		__label.setBorder(new EmptyBorder(0, 10, 0, 10));
		__label.setFocusable(false);
	
	}
	
	public void setCycle(boolean cycle) {
		__cycle = cycle;
	}
	
	public void setOrientation(int orientation) {
		__orientation = orientation;
		
		updateLabelAlignement();
	}
	
	public int getOrientation() {
		return __orientation;
	}
	
	/**
	 * In portrait everything is centred. In landscape the caption is right-aligned and the values
	 * left-aligned, so they meet in the middle.
	 */
	public void updateLabelAlignement() {
		
		if (__label != null) {
			if (__orientation == PORTRAIT) {
				__label.setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				__label.setHorizontalAlignment(SwingConstants.RIGHT);
			}
		}
		
		// Value labels exist only after setData.
		if (__current != -1) {
			for(int i = 0; i < __values.length; i++) {
				JLabel l = (JLabel)__list.getComponent(i);
				
				if (__orientation == PORTRAIT) {
					l.setHorizontalAlignment(SwingConstants.CENTER);
				} else {
					l.setHorizontalAlignment(SwingConstants.LEFT);
				}
			}
		}
		
	}
	
	public void setLabel(String label) {
		__label.setText(label);
		updateLabelAlignement();
	}
	
	public void setData(String[] values) {		
		setData(values, null);
	}
	
	public void setData(int min, int max, int step, String current) {
		
		// Needs step > 0 and min <= max. For example, min 0, max 10, step 3 gives 10/3+1 = 4
		// slots: "0", "3", "6", "9".
		String[] values = new String [(max-min)/step + 1];
		int j = 0;
		for(int i = min; i <= max; i+=step) {
			values[j++] = "" + i;
		}
		
		setData(values, current);
	}
	
	public void setData(String[] values, String current) {
		
		__current = 0;
		__values = values;

		// Each call builds a new panel, so callers must fetch getComponent again and re-add their
		// listeners.
		__list = new JPanel();
		__list.getAccessibleContext().setAccessibleName(TextResources.getInstance().get(__textId));

		__cl = new CardLayout();
		__list.setLayout(__cl);
		
		// Swing's default key bindings are cleared so that only the listener below reacts to keys.
		InputMap in = __list.getInputMap();
		if (in != null) {
			in.clear();
		}
		
		in = __list.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (in != null) {
			in.clear();
		}
		
		// left/right arrows move through the values, with ctrl or meta to the first/last one
		KeyAdapter kl = new KeyAdapter() {
			
			// Presses and typed keys are swallowed; all the action happens on release.
			public void keyPressed(KeyEvent e) {
				// swallow the event so no default key handling applies
				e.consume();
			}
			
			public void keyTyped(KeyEvent e) {
				// swallow the event so no default key handling applies
				e.consume();
			}
			
			public void keyReleased(KeyEvent e) {
				
				switch (e.getKeyCode()) {
				
				case KeyEvent.VK_LEFT:
					if (e.isControlDown() || e.isMetaDown()) {
						first();
					} else {
						previous();
					}
					e.consume();
					break;
					
				case KeyEvent.VK_RIGHT:
					if (e.isControlDown() || e.isMetaDown()) {
						last();
					} else {
						next();
					}
					e.consume();
					break;

				}
			}

		};
	
		if (__values != null) {
			
			for(int i = 0; i < __values.length; i++) {
				
				JLabel tf = new JLabel(__values[i], SwingConstants.LEFT);
				tf.setBorder(new EmptyBorder(0, 10, 0, 10));
				tf.setFocusable(true);
				tf.setOpaque(true);
					
				in = tf.getInputMap();
				if (in != null) {
					in.clear();
				}
				
				in = tf.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				if (in != null) {
					in.clear();
				}
				
				tf.addKeyListener(kl);
				
				// Each card is named by its value text; setIndex and setValue show a card by that
				// name.
				__list.add(tf, __values[i], i);	
			
			}
			
			if (__values.length > 0) {
			
				// The first value is shown first; setValue then moves to current if it matches.
				// Neither call fires valueChanged.
				setIndex(0);

				if (current != null) {
					setValue(current);
				}
				
			}
		
			updateLabelAlignement();
		}
		
		else {
			
			__values = new String[0];
			__current = -1;
			
		}
		
		// The value labels set no traversal keys of their own, so they inherit these from the
		// panel.
		Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>(__list.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		
		__list.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

		Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>(__list.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));

		backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
		backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		
		__list.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
	
	}
	
	/**
	 * Attached to each value label rather than to the panel. Listeners added before the last
	 * setData are not on the new labels.
	 */
	public void addKeyListener(KeyAdapter ka) {
		
		if (__list == null) {
			return;
		}
		
		for(int i = 0; i < __values.length; i++) {
			__list.getComponent(i).addKeyListener(ka);
		}
		
	}
	
	public void addFocusListener(FocusAdapter fa) {
		
		if (__list == null) {
			return;
		}
		
		for(int i = 0; i < __values.length; i++) {
			__list.getComponent(i).addFocusListener(fa);
		}
		
	}	
	
	public void requestFocus() {
		
		if (getCurrentLabel() != null) {
			getCurrentLabel().requestFocusInWindow();
		}
		
	}
	
	/**
	 * No bounds check: index must lie in 0..values.length-1.
	 */
	public void setIndex(int index) {
		
		__current = index;

		__cl.show(__list, __values[index]);
		getCurrentLabel().requestFocusInWindow();
		
	}
	
	/**
	 * Needs setData to have run first, since __values is null until then.
	 */
	public void setEnabled(boolean enable) {
		
		for(int i = 0; i < __values.length; i++) {
			__list.getComponent(i).setEnabled(enable);
		}
		
	}
	
	/**
	 * If value is found more than once, the last match wins. If it is not found, the selection
	 * stays unchanged. valueChanged is not called either way.
	 */
	public void setValue(String value) {
		
		if (__values.length > 0) {
		
			for(int i = 0; i < __values.length; i++) {
				
				if (__values[i].equals(value)) {
					__current = i;
					__cl.show(__list, __values[i]);
				}
				
			}
		
		}
		
	}
	
	public String getValue() {
		
		if (__current == -1) {
			return null;
		}
		
		return __values[__current];
		
	}
	
	public JComponent getComponent() {
		return __list;
	}
	
	public JLabel getLabel() {
		return __label;
	}
	
	public String getTextId() {
		return __textId;
	}
	
	public String getTextIntroId() {
		return __textIntroId;
	}
	
	/**
	 * Reads as the intro text, the current value and a period, then the "tochange" text.
	 */
	public String getDescription() {
		return TextResources.getInstance().get(__textIntroId) + " " + getValue() + ". " + TextResources.getInstance().get("tochange");
	}
	
	private void valueHasChanged() {
		valueChanged();
	}
	
	public void valueChanged() {

	}
	
	public boolean isProtected() {
		return false;
	}
	
	/**
	 * Refreshes the caption, the panel and every value label, for example after the UIManager
	 * defaults change.
	 */
	public void updateUI() {
		
		__label.updateUI();
		__list.updateUI();

		for (int i = 0; i < __values.length; i++) {
			((JComponent)__list.getComponent(i)).updateUI();
		}
		
	}
	
	/**
	 * Returns null when there is no data or the index is out of range, which is why the callers
	 * check for null.
	 */
	private JComponent getCurrentLabel() {
		if (__values != null
				&& __current >= 0
				&& __values.length > __current) {
			return (JComponent)__list.getComponent(__current);
		}
		
		return null;
	}
	
	/**
	 * With values {a, b, c} at index 2: without cycle nothing happens; with cycle the index
	 * becomes 0 and the first card shows.
	 */
	public void next() {
		
		if (__current == -1) {
			return;
		}
		
		if (__cycle
			|| __current < __values.length - 1) {
		
			__list.requestFocus();
			
			if (__current < __values.length - 1) {
				__current++;
				__cl.next(__list);
			}
			else {
				__current = 0;
				__cl.first(__list);
			}
			
			if (getCurrentLabel() != null) {
				getCurrentLabel().requestFocusInWindow();
			}
			
			// valueChanged runs later on the event thread, after the current key event finishes.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					valueHasChanged();
				}
				
			});
			
		}
		
	}
	
	public void previous() {
		
		if (__current == -1) {
			return;
		}
		
		if (__cycle
			|| __current > 0) {
			
			__list.requestFocus();
			
			if(__current == 0) {
				__current = __values.length - 1;
				__cl.last(__list);
			}
			else {
				__current--;
				__cl.previous(__list);
			}
		
			if (getCurrentLabel() != null) {
				getCurrentLabel().requestFocusInWindow();
			}
			
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					valueHasChanged();
				}
				
			});
			
		}
			
	}
	
	/**
	 * Unlike last, this fires valueChanged even when the index is already 0.
	 */
	public void first() {
		
		if (__current == -1) {
			return;
		}
		
		__list.requestFocus();

		__current = 0;
		__cl.first(__list);
		
		if (getCurrentLabel() != null) {
			getCurrentLabel().requestFocusInWindow();
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				valueHasChanged();
			}
			
		});
	
	}
	
	/**
	 * Does nothing at the last value, so no change event fires there.
	 */
	public void last() {
		
		if (__current == -1) {
			return;
		}
		
		if (__current < __values.length - 1) {
			
			__list.requestFocus();
			
			__current = __values.length-1;
			__cl.last(__list);
			
			if (getCurrentLabel() != null) {
				getCurrentLabel().requestFocusInWindow();
			}
			
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					valueHasChanged();
				}
				
			});
			
		}
		
	}
	
	/**
	 * The focused value and the caption are drawn in fore on back; otherwise the colours are
	 * inverted.
	 */
	protected void updateFocus(DratazaColor fore, DratazaColor back) {
		
		JComponent current = getCurrentLabel();
		
		if (getCurrentLabel() == null) {
			return;
		}
		
		if (current.hasFocus()) {
			current.setForeground(fore);
			current.setBackground(back);
			
			__label.setForeground(fore);
			__label.setBackground(back);
		}
		
		else {
			current.setForeground(back);
			current.setBackground(fore);
			
			__label.setForeground(back);
			__label.setBackground(fore);
		}
		
	}
	
}
