/*
 * Serializable item type whose single method returns its root Section.
 */
package com.drataza.vp.util;

import java.io.Serializable;

public interface PaperItem extends Serializable {
	public Section getRoot();
}
