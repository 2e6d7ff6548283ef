/*
 * Contract for objects that update and expose a UserLogin and application info.
 */
package com.drataza.vp.util;

public interface LoginManager {
	boolean updateUserLogin();
	UserLogin getUserLogin();
	String getAppInfo();
	void userIsValid();
}
