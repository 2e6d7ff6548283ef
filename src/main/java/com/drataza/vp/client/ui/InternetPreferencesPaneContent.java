/*
 * A form for the proxy user name and password held in Configuration. The constructor loads both
 * fields from Configuration. save copies them back, persists them with Configuration.save and
 * hides the pane through the observer, while cancel restores the stored values before hiding. Both
 * paths then return focus to the user name field.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.vp.util.Configuration;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class InternetPreferencesPaneContent extends
	DratazaPreferencesPaneContent
{
	private static final long serialVersionUID = 3300073307318477233L;
	private DratazaPreference __pUser;
	private DratazaPreference __pPass;
	private PreferencesPaneObserver __observer;

	public InternetPreferencesPaneContent(PreferencesPaneObserver observer)
	{
		__observer = observer;
		getAccessibleContext().setAccessibleName(TextResources.getInstance().get("internetpref"));

		// valueChanged is left empty, so edits are not applied as they are typed; Configuration
		// changes only in save.
		__pUser = new DratazaTextFieldPreference("username", "username", false)
		{
			public void valueChanged() { /* purposefully empty */ }
		};
		__pUser.setValue(Configuration.PROXY_USER);
		__pUser.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				// Handled on key press. Speech is skipped when TTS.def is null, and an exactly
				// empty field gets its own message instead of the label followed by the value.
				if (ke.getKeyCode() == KeyEvent.VK_F4)
				{
					// F4 reads out the current user name
					if (TTS.def != null)
					{
						if ("".equals(__pUser.getValue()))
						{
							TTS.def.sayAndForget(TextResources.getInstance()
								.get("inusernameempty") + ".");
						}
						else
						{
							TTS.def.sayAndForget(TextResources.getInstance()
								.get("inusername")
								+ " "
								+ __pUser.getValue());
						}
					}
				}
			}
		});
		addPreference(__pUser);

		__pPass = new DratazaTextFieldPreference("password", "password", true)
		{
			public void valueChanged() { /* purposefully empty */ }
		};
		__pPass.setValue(Configuration.PROXY_PASS);
		addPreference(__pPass);

		__pUser.requestFocus();
	}

	public void cancel()
	{
		// Restores the stored values, so unsaved edits are dropped.
		__pUser.setValue(Configuration.PROXY_USER);
		__pPass.setValue(Configuration.PROXY_PASS);
		__observer.hideInternetPreferencesPane();
		__pUser.requestFocus();
	}

	public void save()
	{
		// Both fields are written to Configuration before Configuration.save, so the persisted
		// copy holds the new values.
		Configuration.PROXY_USER = __pUser.getValue();
		Configuration.PROXY_PASS = __pPass.getValue();
		Configuration.save();
		__observer.hideInternetPreferencesPane();
		__pUser.requestFocus();
	}
}
