package com.drataza.util.ui;

import com.drataza.util.DratazaResource;

/**
 * A generic menu item for use in a DratazaMenu.
 */
public class DratazaMenuItem {
    private String __id;
    private String __label;
    private DratazaResource __resource;
    private int __index;
    
    public DratazaMenuItem() {}
    
    public DratazaMenuItem(String id) {
        __id = id;
    }
    
    public DratazaMenuItem(String id, String label) {
    	__id = id;
    	setLabel(label);
    }
    
    public String getId() {
    	return __id;
    }
    
    public void setIndex(int i) {
    	__index = i;
    }
    
    /**
     * The label is resolved lazily from the resource on first use. This needs setResource first,
     * which DratazaMenu.setListData does.
     */
    public String toString() {
    	if (__label == null) {
    		setLabel(__resource.get(__id));
    	}
        return __label;
    }
    
    /**
     * A trailing space is appended to every non-null label; callers that speak or render it call
     * trim().
     */
    public void setLabel(String label) {
    	if (label != null) {
        	__label = label + " ";    		
    	} else {
    		__label = null;
    	}
    }
    
    public String getLabel() {
    	return __label;
    }
    
    public int getIndex() {
    	return __index;
    }
    
    protected void setResource(DratazaResource resource) {
        __resource = resource;
    }
}
