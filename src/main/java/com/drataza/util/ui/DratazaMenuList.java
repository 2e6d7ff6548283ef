package com.drataza.util.ui;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * List of DratazaMenuItems backing a DratazaMenu.
 */
public class DratazaMenuList extends JList<DratazaMenuItem> {
	
	private static final long serialVersionUID = 2798261751137492681L;
	
    private DefaultListModel<DratazaMenuItem> __model;
    private int __maxVisible;
    private boolean __cycle;
    
    /**
     * Upper bound on visible rows, applied by setMaxVisible.
     */
    public static int MAX_VISIBLE = 40;

    public DratazaMenuList() {
        this(null, null, -1, false);
    }
    
    public DratazaMenuList(String label) {
        this(label, null, -1, false);
    }

    public DratazaMenuList(String label, DefaultListModel<DratazaMenuItem> data) {
        this(label, data, -1, false);
    }
    
    public DratazaMenuList(String label, DefaultListModel<DratazaMenuItem> data, int maxVisible) {
        this(label, data, maxVisible, false);
    }
    
    /**
     * Create a DratazaMenuList
     * 
     * @param label Acccessible name for this menu.
     * @param items The list of items in this menu.
     * @param maxVisible The maximum number of visible items in this menu.
     * @param cycle If the menu should loop when selected item is first or last.
     */
    public DratazaMenuList(String label, DefaultListModel<DratazaMenuItem> items, int maxVisible, boolean cycle) {
    	
    	setCellRenderer(new MyCellRenderer());
    
        __cycle = cycle;
        __maxVisible = maxVisible;
        if (items != null)
        	setListData(items);
        setBorder(null);
        // Without items, __model is still null here; getElementCount and navigation throw until
        // setListData is called.
        setSelectedIndex(0);
        setLabel(label);
    }
    
    class MyCellRenderer extends JLabel implements ListCellRenderer<DratazaMenuItem> {

		private static final long serialVersionUID = 7410453905650987985L;

		public MyCellRenderer() {};
		
		public Component getListCellRendererComponent(JList<? extends DratazaMenuItem> list, DratazaMenuItem value, int index, boolean isSelected, boolean cellHasFocus) {
			String s;

	        if (value == null) {
	        	s = "";
	        } else {
	        	s = value.toString().trim();
	        }
	        // This is a JLabel object
        	setText(" " + s + " ");

        	if (isSelected) {
            	setBackground(list.getSelectionBackground());
            	setForeground(list.getSelectionForeground());
            }
            else {
            	setBackground(list.getBackground());
            	setForeground(list.getForeground());
            }

        	setEnabled(list.isEnabled());
        	setFont(list.getFont());
        	setOpaque(true);
            
	        return this;
		}
    }
    
    /**
     * Set the accessible name of this list.
     * 
     * @param label Label to set.
     */
    public void setLabel(String label) {
       	if (label != null) 
       		getAccessibleContext().setAccessibleName(label);
    }
    

    /**
     * Set the maximum number of visible items in this list.
     * 
     * @param maxVisible number of visible menu items; negative means all items.
     */
    public void setMaxVisible(int maxVisible) {
        __maxVisible = maxVisible;
        // Negative means all current elements. For example, -1 with 55 items gives 55, which is
        // capped to 40 below.
        if(maxVisible < 0) {
            maxVisible = getElementCount();
        }
        if(maxVisible > MAX_VISIBLE) {
            __maxVisible = MAX_VISIBLE;
        } else {
        	__maxVisible = maxVisible;
        }
        setVisibleRowCount(__maxVisible);
    }

    public int getMaxVisible() {
        return __maxVisible;
    }
    
    /**
     * Change cycle, if boolean flag is true, key navigation will "wrap around", going from
     * the last element to the first.
     * @param cycle
     */
    public void setCycle(boolean cycle) {
    	__cycle = cycle;
    }
    
    public boolean getCycle() {
        return __cycle;
    }

    /**
     * Set the data in this list menu.
     * 
     * @param data List of items for this menu.
     */
    public void setListData(DefaultListModel<DratazaMenuItem> data) {
    	setListData(data, __maxVisible);
    }
    
    private void setListData(DefaultListModel<DratazaMenuItem> data, int maxVisible) {
        __model = data;
        setModel(__model);
        setLayoutOrientation(JList.VERTICAL);
        setMaxVisible(maxVisible);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSelectedIndex(0);
    }

    /**
     * Navigate to the previous item in this menu.
     */
    public void selectPrevItem() {
        // In a non-cycling list, moving past either end leaves the selection unchanged.
        if (getSelectedIndex() == 0) {
            if (__cycle) {
                setSelectedIndex(__model.size()-1);
            }
        }
        else if (getSelectedIndex() > 0) {
            setSelectedIndex(getSelectedIndex()-1);
        }
    }
    /**
     * Navigate to the next item in this menu.
     */
    public void selectNextItem() {
        if (getSelectedIndex() == __model.size()-1) {
            if (__cycle)
                setSelectedIndex(0);
        }
        else {
            setSelectedIndex(getSelectedIndex()+1);
        }
    }
    
    /**
     * @return the number of elements in this menu.
     */
    public int getElementCount() {
        return __model.size();
    }

    /**
     * Gets the currently selected item in this menu.
     */
    public DratazaMenuItem getSelectedValue() {
    	// JList returns -1 when nothing is selected, so this returns null instead of indexing.
    	if(getSelectedIndex() == -1) {
    		return null;
    	}
        return __model.get(getSelectedIndex());
    }

    public DratazaMenuItem getSelectedItem() {
    	return getValue(getSelectedIndex());
    }
    
    public DratazaMenuItem getValue(int index) {
    	if (index >= getElementCount() || index < 0) {
    		return null;
    	}
    	return __model.get(index);
    }
}
