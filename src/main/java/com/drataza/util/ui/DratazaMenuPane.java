/*
 * Lays out a centred, unfocusable message label above one DratazaMenu in a GridBagLayout, passes
 * focus to that menu, and answers each query by delegating to it. setMenu rebuilds the whole
 * layout, so the menu can be swapped or removed after construction.
 */
package com.drataza.util.ui;

import com.drataza.util.Debug;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shows a centred message above a single DratazaMenu and forwards focus and query calls to that
 * menu.
 */
public class DratazaMenuPane extends DratazaPane {

    private static final long serialVersionUID = 619966425214208848L;

	private DratazaMenu __menu;
    private JLabel __message;

    private static Debug __debug = Debug.getInstance("DratazaMenuPane");

    public DratazaMenuPane(String name, String message, DratazaMenu menu) {
    
    	// The name is set before setMenu, which copies it onto the menu.
    	setName(name);
        
        setLayout(new GridBagLayout());
        
        __message = new JLabel(message, SwingConstants.CENTER);
        __message.setVerticalTextPosition(SwingConstants.TOP);
        __message.setOpaque(true);
        // The label never takes focus, so keyboard focus goes to the menu.
        __message.setFocusable(false);
        
        setMenu(menu);
        
        addFocusListener(new FocusAdapter() {
        	public void focusGained(FocusEvent event) {
        		// With no menu the pane keeps focus itself.
        		if (__menu != null) {
        			__menu.requestFocus();
        		}
        	}
        });
    }

    public DratazaMenu getMenu() {
    	return __menu;
    }
    
    public void setLabel(String message) {
    	__message.setText(message);
    }
    
    public void setMenu(DratazaMenu menu) {
    	if (__debug.medium) {
    		if (menu == null) {
    			__debug.println("Removing menu in " + getName());
    		} else {
    			__debug.println("Setting new menu in " + getName());    	
    		}
    	}
    	// removeAll also drops the message label, which is added back below, so repeated calls do
    	// not stack components.
    	removeAll();
    	__menu = menu;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        // Row 0 spans the full width and sits at the top; it gets no extra vertical space.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        
        add(__message, gbc);
     
        if (__menu != null) {
        	__menu.setName(getName());
        	
	        gbc = new GridBagConstraints();
	        // The menu sits in row 1 below a 15-pixel gap, takes all extra vertical space, and is
	        // centred at its own size rather than stretched.
	        gbc.insets = new Insets(15, 0, 0, 0);
	        gbc.gridx = 0;
	        gbc.gridy = 1;
	        gbc.weightx = 1;
	        gbc.weighty = 1;
	        gbc.anchor = GridBagConstraints.CENTER;
	        gbc.fill = GridBagConstraints.NONE;
	
	        add(menu, gbc);
	        
	        menu.invalidate();
        }
        // validate and repaint show the rebuilt layout at once.
        validate();
        repaint();
    }
    
    public String getDescription() {
        // Each query forwards to the menu and needs one to be set.
        return __menu.getDescription();
    }
    
    public boolean escapePressed() {
        return __menu.escapePressed();
    }
    
    public boolean tabPressed() {
        return __menu.tabPressed();
    }
    
    public boolean acceptWhereAmI() {
        return __menu.acceptWhereAmI();
    }
    
    public boolean acceptRepeat() {
        return __menu.acceptRepeat();
    }
    
    public boolean acceptCancel() {
        return __menu.acceptCancel();
    }
}
