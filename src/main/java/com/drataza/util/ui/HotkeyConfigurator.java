/*
 * Catches key events before normal AWT dispatch so that F2, F3, Page Up, Page Down, a lone Ctrl,
 * Escape/Backspace and Tab reach a DratazaHotkeyManager first. When the class is initialized, the
 * single instance is pushed onto the system event queue. Its constructor fills an InputMap from
 * key strokes to names and an ActionMap from names to DratazaAction objects. dispatchEvent looks
 * up every unconsumed KeyEvent in these maps, and the action's boolean decides whether the event
 * is swallowed or passed on.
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

public class HotkeyConfigurator extends EventQueue {
		/**
		 * This is created during static initialization, before __debug below is assigned, so the
		 * constructor and the set methods it calls must not use __debug.
		 */
		private static final HotkeyConfigurator __instance = new HotkeyConfigurator();
		private final InputMap __keyStrokes = new InputMap();
		private final ActionMap __actions = new ActionMap();
		private DratazaHotkeyManager __manager;
		/**
		 * dispatchEvent sets this when another key arrives while Ctrl is held, and a Ctrl press
		 * clears it; the Ctrl-release action uses it to tell a lone Ctrl tap from a Ctrl chord.
		 */
		private boolean __otherKeyTyped = false;
		/**
		 * The actions read this and __manager without null checks, so install and setManager must
		 * run before a mapped key arrives.
		 */
		private DratazaComponent __ui;

		private static Debug __debug = Debug.getInstance("HotKeyConfigurator");

		static {
			final EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			// After the push, this queue's dispatchEvent sees every event posted to the system
			// queue.
			queue.push(__instance);
		}

		/**
		 * dispatchEvent calls doAction directly, and actionPerformed stays empty; true swallows
		 * the key event, and false sends it on to normal dispatch.
		 */
		abstract static class DratazaAction extends AbstractAction {
			private static final long serialVersionUID = -5661149942813635170L;
			public abstract boolean doAction(ActionEvent event);
			public void actionPerformed(final ActionEvent event) {}
		}

		/**
		 * Each set method binds a released stroke that does the work and a pressed stroke; every
		 * binding has its own stroke and name, so the order of these calls doesn't matter.
		 */
		private HotkeyConfigurator() {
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
		 * This does nothing until both install and setManager have been called.
		 */
		public static void focusGained() {
			if(__instance.__manager != null && __instance.__ui != null && __instance.__ui.acceptWhereAmI())
				__instance.__manager.sayFocus(__instance.__ui.getDescription(), true);
		}
		/**
		 * A later call replaces the component, and the actions consult only the most recent one.
		 */
		public static void install(DratazaComponent ui) {
			if(__debug.medium) __debug.println("Installing ui : " + ui.getName());
			__instance.__ui = ui;
		}

		public static void setManager(DratazaHotkeyManager manager) {
			__instance.__manager = manager;
		}

		/**
		 * Ctrl down then Ctrl up calls mute if the component accepts cancel. With Ctrl down, C
		 * down, C up, Ctrl up, the C events set __otherKeyTyped, so the release only clears the
		 * flag.
		 */
		private void setStopSaying() {
			// special to catch ctrl released
			String name = "stopSaying2";
			// Once Ctrl is released it is no longer down, so its release stroke has no modifiers.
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
			// A Ctrl press reports Ctrl itself as held, hence CTRL_MASK; each press resets the
			// flag for a new tap.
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
			// The F3 press is swallowed so components never see it; only the release acts.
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
		 * Escape and Backspace releases share one action, and the manager's escapePressed result
		 * decides whether the release is swallowed.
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

				// Returning false lets Escape and Backspace presses reach components as usual.
				public boolean doAction(final ActionEvent event) {return false;}
			};
			getInputMap().put(hotkey, name);
			hotkey = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0,false);
			getInputMap().put(hotkey, name);
			getActionMap().put(name, action);

		}

		/**
		 * The manager's tabPressed result decides the fate of a Tab release; the Tab press returns
		 * false and goes on to normal dispatch.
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
		 * An F2 release calls sayLastAgain if the component accepts repeat; the F2 press is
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
		 * A Page Up release calls increaseSpeed without asking the component; the press is
		 * swallowed.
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

		public static HotkeyConfigurator getInstance() {
			return __instance;
		}

		/**
		 * This returns the live map, so a binding added through it takes effect in dispatchEvent
		 * at once.
		 */
		public InputMap getInputMap() {
			return __keyStrokes;
		}

		public ActionMap getActionMap() {
			return __actions;
		}

		/**
		 * Non-key events and key events that are already consumed go straight to normal dispatch.
		 */
		protected void dispatchEvent(AWTEvent event) {
			if(event instanceof KeyEvent &&
					! ((KeyEvent) event).isConsumed()) {
				final KeyEvent ke = (KeyEvent) event;
				// KEY_TYPED events become typed strokes, which none of the constructor's bindings
				// match.
				final KeyStroke ks = KeyStroke.getKeyStrokeForEvent(ke);
				String actionKey = (String) __keyStrokes.get(ks);
				// Only the Ctrl bit is tested, so pressing S with Ctrl and Shift still sets the
				// flag. This runs before the lookup, so unmapped keys count too.
				if((ke.getModifiersEx() & InputEvent.CTRL_DOWN_MASK)  == InputEvent.CTRL_DOWN_MASK &&
						ke.getKeyCode() != KeyEvent.VK_CONTROL)
					__otherKeyTyped = true;
				if(actionKey != null) {
					DratazaAction a = (DratazaAction) __actions.get(actionKey);
					if(a != null && a.isEnabled()) {
						// The ActionEvent carries the key event's id and extended modifiers, and
						// the binding name is its command.
						final ActionEvent ae = new ActionEvent(event.getSource(),
								event.getID(),
								actionKey,
								ke.getModifiersEx());
						// On true the method returns without dispatching, so no component sees the
						// event.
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
