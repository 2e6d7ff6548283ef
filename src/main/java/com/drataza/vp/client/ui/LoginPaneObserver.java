/*
 * Receives the result of LoginPane; done is false when the user cancelled.
 */
package com.drataza.vp.client.ui;

public interface LoginPaneObserver {

	public void loginProvided(boolean done, String login, String passwd);
}
