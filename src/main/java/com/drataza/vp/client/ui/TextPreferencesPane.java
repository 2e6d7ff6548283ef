/*
 * Titled pane keyed "textpref", titled through TextResources, whose content is a
 * TextPreferencesPaneContent given the same observer and frame.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaTitledPane;

import java.awt.Component;

public class TextPreferencesPane extends DratazaTitledPane
{
	
    private static final long serialVersionUID = 5357615971447297511L;
	
	public TextPreferencesPane(PreferencesPaneObserver observer, Component frame)
	{
		super("textpref", TextResources.getInstance().get("textpref"), null);

		setContent( new TextPreferencesPaneContent(observer, frame) );
	}
}
