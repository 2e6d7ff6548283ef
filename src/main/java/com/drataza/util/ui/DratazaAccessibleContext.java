/*
 * Wraps another AccessibleContext and forwards almost every call to it, except that
 * getAccessibleParent always reports null. When a parent is given, the constructor walks the
 * wrapped context's children and their direct children and sets each one's accessible parent to
 * that parent. Deeper descendants keep whatever parent they had. A null wrapped context makes the
 * first forwarded call throw NullPointerException.
 */
package com.drataza.util.ui;

import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleTable;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;

public class DratazaAccessibleContext extends AccessibleContext {
	/**
	 * The wrapped context that every override except getAccessibleParent delegates to; it is
	 * assigned once, in the constructor, and never replaced.
	 */
	private AccessibleContext __context;

	public DratazaAccessibleContext(AccessibleContext context, Accessible parent) {
		// This must be the first step: the loop below calls this class's own
		// getAccessibleChildrenCount and getAccessibleChild, which read this field and would throw
		// NullPointerException if it were still null.
		__context = context;
		if (parent != null) {
			// Only two levels are re-parented. For a wrapped context with children A and B, where
			// A has child A1, the given parent is set on A, A1 and B. Both levels point straight
			// to the given parent, so A1's parent is not A.
			for (int i=0; i<getAccessibleChildrenCount(); i++) {
				AccessibleContext ctx = getAccessibleChild(i).getAccessibleContext();
				ctx.setAccessibleParent(parent);
				for (int j=0; j<ctx.getAccessibleChildrenCount(); j++) {
					ctx.getAccessibleChild(j).getAccessibleContext().setAccessibleParent(parent);
				}
			}
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		__context.addPropertyChangeListener(listener);
	}

	@Override
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		__context.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public AccessibleAction getAccessibleAction() {
		return __context.getAccessibleAction();
	}

	@Override
	public Accessible getAccessibleChild(int i) {
		return __context.getAccessibleChild(i);
	}

	@Override
	public int getAccessibleChildrenCount() {
		return __context.getAccessibleChildrenCount();
	}

	@Override
	public AccessibleComponent getAccessibleComponent() {
		return __context.getAccessibleComponent();
	}

	@Override
	public String getAccessibleDescription() {
		return __context.getAccessibleDescription();
	}

	@Override
	public AccessibleEditableText getAccessibleEditableText() {
		return __context.getAccessibleEditableText();
	}

	@Override
	public AccessibleIcon[] getAccessibleIcon() {
		return __context.getAccessibleIcon();
	}

	@Override
	public int getAccessibleIndexInParent() {
		return __context.getAccessibleIndexInParent();
	}

	@Override
	public String getAccessibleName() {
		return __context.getAccessibleName();
	}

	/**
	 * Returns null whatever the wrapped context holds. A parent passed to setAccessibleParent
	 * below goes to the wrapped context and is never reported back through this wrapper.
	 */
	@Override
	public Accessible getAccessibleParent() {
		return null;
	}

	@Override
	public AccessibleRelationSet getAccessibleRelationSet() {
		return __context.getAccessibleRelationSet();
	}

	@Override
	public AccessibleRole getAccessibleRole() {
		return __context.getAccessibleRole();
	}

	@Override
	public AccessibleSelection getAccessibleSelection() {
		return __context.getAccessibleSelection();
	}

	@Override
	public AccessibleStateSet getAccessibleStateSet() {
		return __context.getAccessibleStateSet();
	}

	@Override
	public AccessibleTable getAccessibleTable() {
		return __context.getAccessibleTable();
	}

	@Override
	public AccessibleText getAccessibleText() {
		return __context.getAccessibleText();
	}

	@Override
	public AccessibleValue getAccessibleValue() {
		return __context.getAccessibleValue();
	}

	@Override
	public Locale getLocale() {
		return __context.getLocale();
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		__context.removePropertyChangeListener(listener);
	}

	@Override
	public void setAccessibleDescription(String description) {
		__context.setAccessibleDescription(description);
	}

	@Override
	public void setAccessibleName(String name) {
		__context.setAccessibleName(name);
	}

	@Override
	public void setAccessibleParent(Accessible parent) {
		__context.setAccessibleParent(parent);
	}

}
