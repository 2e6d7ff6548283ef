/*
 * A list node that, once a parent is set, reports the parent's last position as its own index,
 * whatever its actual place.
 */
package com.drataza.vp.util;

public class PublicationListArchives extends PublicationList
{
	private static final long serialVersionUID = -5537036975162698364L;

	public PublicationListArchives(String label)
    {
        super(label);
    }
    
    public int getIndexInParent()
    {
        if (getParent() == null)
            return -1;

        return getParent().size() - 1;
    }
}
