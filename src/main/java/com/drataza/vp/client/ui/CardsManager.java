/*
 * Keeps one shared panel whose CardLayout shows one named component at a time, and mirrors each
 * card added through add(comp, name) in a name map so cards can be looked up, replaced and removed
 * by name. show switches the visible card and records it as current. removeAllHiddenCards empties
 * the panel and map and then puts the current card back, while removeAllCards also forgets the
 * current card.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.Debug;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CardsManager extends JPanel
{
	private static final long serialVersionUID = -3397636738226518220L;

	private CardLayout	__layout;

	/**
	 * Name and component of the card last passed to show; both stay null until the first
	 * successful show and again after removeAllCards.
	 */
	private String		__currentName;

	private JComponent	__current;

	// the different components
	private HashMap<String, JComponent>	__components;

	// the main card manager
	private static CardsManager			__mainManager;

	// debug
	private static Debug				__debug	= Debug.getInstance("CardsManager");

	/**
	 * Creates the instance on first call; because the constructor is private, this is the only way
	 * to get a manager.
	 */
	public static CardsManager getMainManager()
	{
		if (__mainManager == null)
			__mainManager = new CardsManager();
		return __mainManager;
	}

	private CardsManager()
	{
		getAccessibleContext().setAccessibleName(null);

		__layout = new CardLayout();
		setLayout(__layout);
		__components = new HashMap<String, JComponent>(11);

		// The panel itself never takes keyboard focus; show requests it on the card it displays
		// instead.
		setFocusable(false);
	}

	public void removeAllHiddenCards()
	{
		if (__debug.medium)
			__debug.println("Removing all hidden cards.");

		// remove all components
		removeAll();
		__components.clear();

		// put again the current
		add(__current, __currentName);
	}

	public void removeAllCards()
	{
		if (__debug.medium)
			__debug.println("Removing all cards.");

		removeAll();
		__components.clear();
		__currentName = null;
		__current = null;
	}

	public JComponent getCurrent()
	{
		return __current;
	}

	public boolean contains(String compName)
	{
		return (__components.get(compName) != null);
	}

	public JComponent getComponent(String compName)
	{
		return __components.get(compName);
	}

	public void add(JComponent comp, String compName)
	{
		// A null component is ignored, and a name already in the map keeps its first component
		// while the new one is dropped.
		if (comp == null) return;
		if (__components.get(compName) != null) return;

		__components.put(compName, comp);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		// The name doubles as the CardLayout constraint that show later passes to the layout.
		super.add(comp, compName);
	}

	public void replace(String compName, JComponent comp)
	{
		// The old card's child index is read before removal, because removing it shifts later
		// children; the new card is then moved back to that index so the card order stays the
		// same.
		int z = getComponentZOrder(getComponent(compName));
		remove(getComponent(compName));
		__components.remove(compName);
		add(comp, compName);
		setComponentZOrder(comp, z);
	}

	public void setLast(String compName)
	{
		System.out.println("#################################### : "
				+ getComponentZOrder(getComponent(compName)) + " - " + (getComponentCount() - 1));
		// Moves the named card to the highest child index, the last place in card order.
		setComponentZOrder(getComponent(compName), getComponentCount() - 1);
	}

	public void remove(String compName)
	{
		JComponent c = __components.get(compName);
		if (c != null)
		{
			// Only the panel child and map entry go; __current and __currentName are left
			// unchanged.
			remove(__components.get(compName));
			__components.remove(compName);
		}
	}

	public void show(String component)
	{
		// When the given name is the same reference as the current name, nothing happens. An
		// unknown name only logs, leaving the displayed card as it was.
		if (__currentName != component)
		{
			JComponent newComp = __components.get(component);
			if (newComp == null)
			{
				if (__debug.medium) __debug.println("Showing " + component + ". Component not FOUND !");
			}
			else
			{
				if (__debug.medium) __debug.println("Showing " + component);
				__current = newComp;
				__currentName = component;
				__layout.show(this, component);
				// Focus is requested after the layout switch, when the new card is the visible
				// one.
				__current.requestFocusInWindow();
			}
		}
	}
}
