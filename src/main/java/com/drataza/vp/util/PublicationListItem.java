/*
 * Common view of tree entries, lists or publications, exposing only a display label.
 */
package com.drataza.vp.util;

public interface PublicationListItem
{
    public String getLabel();
}
