/*
 * A titled preferences pane whose content is the proxy user name and password form. The form does
 * the editing, saving and hiding.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaTitledPane;

public class InternetPreferencesPane extends DratazaTitledPane
{
	private static final long serialVersionUID = -3464243124061072312L;

	public InternetPreferencesPane(PreferencesPaneObserver observer)
	{
		super("internetpref", TextResources.getInstance().get("internetpref"),
			null);
		setContent(new InternetPreferencesPaneContent(observer));
	}
}
