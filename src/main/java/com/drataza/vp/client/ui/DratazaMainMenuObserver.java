/*
 * Main-menu observer that can also be asked to show the support pane.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.ui.DratazaMenuObserver;

public interface DratazaMainMenuObserver extends DratazaMenuObserver {
	void showSupportPane();
}
