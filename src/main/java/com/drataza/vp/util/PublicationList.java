/*
 * A labelled, ordered node in a tree of publication entries that can hold other items, including
 * nested lists. The parent link is set only through setParent, and identity is by label.
 */
package com.drataza.vp.util;

import java.util.LinkedList;

public class PublicationList extends LinkedList<PublicationListItem> implements PublicationListItem
{
	private static final long serialVersionUID = -1294527867054518108L;

	public PublicationList(String label)
    {
        __label = label;
    }
    
    /**
     * indexOf uses the label-based equals, so this returns the first sibling list with the same
     * label.
     */
    public int getIndexInParent()
    {
        if (__parent == null)
            return -1;

        return __parent.indexOf(this);
    }

    public String getLabel()
    {
        return __label;
    }
    
    public void setLabel(String label)
    {
        __label = label;
    }
    
    public String toString()
    {
        return getLabel();
    }
    
    public void setParent(PublicationList parent)
    {
        __parent = parent;
    }
    
    public PublicationList getParent()
    {
        return __parent;
    }

    public boolean equals(Object o)
    {
        return o instanceof PublicationList && equals((PublicationList) o);
    }

    public boolean equals(PublicationList l)
    {
        if (l == null)
            return false;

        return getLabel().equals(l.getLabel());
    }

    private String __label;
    private PublicationList __parent;
}
