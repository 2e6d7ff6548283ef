/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.drataza.vp.util;

public class LoginRequiredException extends Exception {
	private static final long serialVersionUID = -2889235628142298228L;
}
