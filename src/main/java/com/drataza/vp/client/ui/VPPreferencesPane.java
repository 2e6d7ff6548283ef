/*
 * Titled pane keyed "vppref", titled through TextResources, holding a VPPreferencesPaneContent
 * built with the given observer.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaTitledPane;

public class VPPreferencesPane extends DratazaTitledPane
{
	
    private static final long serialVersionUID = 8054748067443199784L;

	public VPPreferencesPane(PreferencesPaneObserver observer)
	{
		super("vppref", TextResources.getInstance().get("vppref"), null);

		setContent( new VPPreferencesPaneContent(observer) );
	}
}
