/*
 * Catches key events before normal AWT dispatch so that F2, F3, Page Up, Page Down, a lone Ctrl,
 * Escape/Backspace and Tab reach a DratazaHotkeyManager first. When the class is initialized, the
 * single instance is pushed onto the system event queue. The constructor builds stroke-to-name and
 * name-to-action maps, and dispatchEvent uses them to let each action's boolean decide whether an
 * unconsumed key event is swallowed.
 */
package com.drataza.util.ui;

import com.drataza.util.Debug;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/*
 * Event queue pushed on top of the system queue that intercepts
 * the configured hotkeys before normal dispatching.
 */

public class HotkeyConfigurator1 extends EventQueue {
		/**
		 * This is built before __debug below is assigned, so code run from the constructor must
		 * not use __debug.
		 */
		private static final HotkeyConfigurator1 __instance = new HotkeyConfigurator1();
		private final InputMap __keyStrokes = new InputMap();
		private final ActionMap __actions = new ActionMap();
		private DratazaHotkeyManager __manager;
		/**
		 * This records whether another key came while Ctrl was held, so a Ctrl release can tell a
		 * lone tap from a chord.
		 */
		private boolean __otherKeyTyped = false;
		/**
		 * The actions use this and __manager without null checks; install and setManager must come
		 * before the first mapped key.
		 */
		private DratazaComponent __ui;

		private static Debug __debug = Debug.getInstance("HotKeyConfigurator");

		static {
			final EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			// From here on, events posted to the system queue pass through this queue's
			// dispatchEvent.
			queue.push(__instance);
		}

		/**
		 * Only doAction is called; its result decides between swallowing the event (true) and
		 * normal dispatch (false).
		 */
		abstract static class DratazaAction extends AbstractAction {
			private static final long serialVersionUID = -5661149942813635170L;
			public abstract boolean doAction(ActionEvent event);
			public void actionPerformed(final ActionEvent event) {}
		}

		/**
		 * Each set method adds a released binding that acts and a pressed binding, all with
		 * distinct strokes and names.
		 */
		private HotkeyConfigurator1() {
			// This is where we configure our hotkeys.
			setSayLastThingAgain();
			setSpeedUp();
			setSpeedDown();
			setStopSaying();
			setWhereAmI();
			// special action for escape and backspace keys.
			setEsc();
			setTab();
		}

		/**
		 * Speaks the description through sayFocus only once a manager and a component are set and
		 * the component accepts where-am-I.
		 */
		public static void focusGained() {
			if(__instance.__manager != null && __instance.__ui != null && __instance.__ui.acceptWhereAmI())
				__instance.__manager.sayFocus(__instance.__ui.getDescription(), true);
		}
		public static void install(DratazaComponent ui) {
			if(__debug.medium) __debug.println("Installing ui : " + ui.getName());
			__instance.__ui = ui;
		}

		public static void setManager(DratazaHotkeyManager manager) {
			__instance.__manager = manager;
		}

		/**
		 * A lone Ctrl tap mutes if the component accepts cancel; if another key arrived while Ctrl
		 * was held, the release just clears the flag.
		 */
		private void setStopSaying() {
			// special to catch ctrl released
			String name = "stopSaying2";
			// Ctrl is no longer down at its own release, so the modifier is 0.
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true);
			Action action = new DratazaAction() {
				private static final long serialVersionUID = -9023724621952957651L;

				public boolean doAction(final ActionEvent event) {
					if(!__otherKeyTyped) {
						if(__ui.acceptCancel()) __manager.mute();
					} else
						__otherKeyTyped = false;
					return true;
				}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

			// also catch ctrl pressed
			name = "stopSayingP";
			// Ctrl's own press already carries the Ctrl modifier, hence CTRL_MASK; this clears the
			// flag at each press.
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK, false);
			action = new DratazaAction() {
				private static final long serialVersionUID = 6262868027606947302L;

				public boolean doAction(final ActionEvent event) {
					__otherKeyTyped = false;
					return true;
				}
			};

			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);
		}

		private void setWhereAmI() {
			String name = "whereAmI";
			// An F3 release speaks the description through sayAndForget; the F3 press binding
			// below swallows the press.
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0,true);
			Action action = new DratazaAction() {
				private static final long serialVersionUID = 3050828356301531554L;

				public boolean doAction(final ActionEvent event) {
					if(__ui.acceptWhereAmI())
						__manager.sayAndForget(__ui.getDescription());
					return true;
				}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

			// intercept pressed
			name = "whereAmIP";
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
			action = new DratazaAction() {
				private static final long serialVersionUID = -2066723106060970922L;

				public boolean doAction(final ActionEvent event) {
					return true;
				}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

		}

		/**
		 * Escape and Backspace releases share escR, and escapePressed's result decides whether to
		 * swallow them; their presses return false and reach components.
		 */
		private void setEsc() {
			String name = "escR";
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true); //released

			Action action = new DratazaAction() {
				private static final long serialVersionUID = -2775436307917035520L;
				public boolean doAction(final ActionEvent event) {
					return __manager.escapePressed(__ui);
				}
			};
			getInputMap().put(hotkey, name);
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0,true);
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);
			name = "escP";

			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false); //pressed
			action = new DratazaAction() {
				private static final long serialVersionUID = 4289026026972844901L;

				public boolean doAction(final ActionEvent event) {return false;}
			};
			getInputMap().put(hotkey, name);
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0,false);
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

		}

		/**
		 * Tab release defers to tabPressed; the Tab press returns false and is dispatched
		 * normally.
		 */
		private void setTab() {
			String name = "tabR";
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0,true); //released
			Action action = new DratazaAction() {
				private static final long serialVersionUID = -5686017414492202516L;
				public boolean doAction(final ActionEvent event) {
					return __manager.tabPressed(__ui);
				}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

			name = "atbP";
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0,false); //pressed
			action = new DratazaAction() {
				private static final long serialVersionUID = 4192792917094163199L;

				public boolean doAction(final ActionEvent event) {return false;}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

		}

		/**
		 * F2 release repeats through sayLastAgain if the component accepts repeat; the F2 press is
		 * swallowed.
		 */
		private void setSayLastThingAgain() {
			String name = "lastThing";
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0,true); //released

			Action action = new DratazaAction() {
				private static final long serialVersionUID = 7856182360615973593L;

				public boolean doAction(final ActionEvent event) {
					if(__ui.acceptRepeat()) __manager.sayLastAgain();
					return true;
				}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

			name = "lastThingP";
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0,false); //pressed
			action = new DratazaAction() {
				private static final long serialVersionUID = 4389089804111688609L;

				public boolean doAction(final ActionEvent event) {return true;}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

		}

		/**
		 * Page Up and Page Down releases call increaseSpeed and reduceSpeed without asking the
		 * component; their presses are swallowed.
		 */
		private void setSpeedUp() {
			String name = "speedUp";
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0,true); //released

			Action action = new DratazaAction() {
				private static final long serialVersionUID = 4890030717085704543L;

				public boolean doAction(final ActionEvent event) {
					__manager.increaseSpeed();
					return true;
				}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

			name = "speedUpP";
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0,false); //pressed
			action = new DratazaAction() {
				private static final long serialVersionUID = 3261135312391508953L;

				public boolean doAction(final ActionEvent event) {return true;}
			};

			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

		}

		private void setSpeedDown() {
			String name = "speedDown";
			KeyStroke hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0,true); //released

			Action action = new DratazaAction() {
				private static final long serialVersionUID = -5424024310718472212L;

				public boolean doAction(final ActionEvent event) {
					__manager.reduceSpeed();
					return true;
				}
			};

			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

			name = "speedDownP";
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0,false);
			action = new DratazaAction() {
				private static final long serialVersionUID = 4396430257284285361L;

				public boolean doAction(final ActionEvent event) { return true;}
			};
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);
		}

		public static HotkeyConfigurator1 getInstance() {
			return __instance;
		}

		/**
		 * These return the live maps, so later bindings take effect in dispatchEvent at once.
		 */
		public InputMap getInputMap() {
			return __keyStrokes;
		}

		public ActionMap getActionMap() {
			return __actions;
		}

		/**
		 * Non-key events and already consumed key events are dispatched normally without any
		 * lookup.
		 */
		protected void dispatchEvent(AWTEvent event) {
			if(event instanceof KeyEvent &&
					! ((KeyEvent) event).isConsumed()) {
				final KeyEvent ke = (KeyEvent) event;
				final KeyStroke ks = KeyStroke.getKeyStrokeForEvent(ke);
				String actionKey = (String) __keyStrokes.get(ks);
				// The flag is set only when Ctrl is the sole modifier: A pressed with Ctrl gives
				// exactly CTRL_DOWN_MASK and sets it, while A pressed with Ctrl and Shift does
				// not.
				if(ke.getModifiersEx() == InputEvent.CTRL_DOWN_MASK &&
						ke.getKeyCode() != KeyEvent.VK_CONTROL)
					__otherKeyTyped = true;
				if(actionKey != null) {
					DratazaAction a = (DratazaAction) __actions.get(actionKey);
					if(a != null && a.isEnabled()) {
						// The binding name becomes the ActionEvent command, next to the key
						// event's id and extended modifiers.
						final ActionEvent ae = new ActionEvent(event.getSource(),
								event.getID(),
								actionKey,
								ke.getModifiersEx());
						// True returns without dispatching; false, or a missing or disabled
						// action, passes the event to the normal dispatcher.
						if(a.doAction(ae)) return;
						else super.dispatchEvent(event);
					}
					else super.dispatchEvent(event);
				}
				else super.dispatchEvent(event);
			}
			else super.dispatchEvent(event);
		}

	}
