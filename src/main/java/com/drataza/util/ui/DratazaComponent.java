package com.drataza.util.ui;

/**
 * Contract for widgets that report a name and description, answer escape and tab presses with a
 * boolean, and answer where-am-I, repeat and cancel checks.
 */
public interface DratazaComponent {
	String getName();
	String getDescription();
	boolean escapePressed();
	boolean tabPressed();
	boolean acceptWhereAmI();
	boolean acceptRepeat();
	boolean acceptCancel();
	void invalidate();
	void requestFocus();
	void setName(String name);
}
