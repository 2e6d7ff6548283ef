/*
 * Implemented by whatever shows WrongLoginPane, which calls hideWrongLogin when OK is pressed.
 */
package com.drataza.vp.client.ui;

public interface WrongLoginPaneObserver {

	void hideWrongLogin();

}
