/*
 * Wraps a DratazaMenuList in a borderless scroll pane and speaks it through a DratazaTTSIFC.
 * Focus, mouse, key and selection listeners on the inner list turn navigation into speech through
 * sayCurrent and sayShortDescription. They turn activation into doAction calls on the
 * DratazaMenuObserver. setListData must fill the list before items are spoken or activated: it
 * gives each item the resource and its position, and sets __initializing so the selection it makes
 * is not spoken. The prefix and rank settings are applied the same way in sayCurrent,
 * sayShortDescription and getDescription.
 */
package com.drataza.util.ui;

import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Speaking menu: a scrollable list of DratazaMenuItems whose selection
 * is read aloud through a DratazaTTSIFC.
 */
public abstract class DratazaMenu extends JScrollPane implements DratazaComponent {
	
	private static final long serialVersionUID = 6139713564985352864L;
	
	// Receives the activated items.
	private DratazaMenuObserver __observer;
	
	private String __id;
	private String __label; // Label to say on focus gain.
	private boolean __talkOnFocus = false;
	
    /**
     * The list holds focus and receives all key and mouse input; this scroll pane only passes
     * focus on to it.
     */
    private DratazaMenuList __menu;
    /**
     * Set by setListData and cleared by the next selection event, so the row 0 selection made
     * while loading is not spoken. With an empty list JList ignores setSelectedIndex(0), so no
     * event arrives and the flag stays set until the next selection change, which is then silent.
     */
    private boolean __initializing;
    
    protected DratazaResource __resource;
    
    // Extra, arbitrary string to say before the
    // item label upon talking focus gain:
    private String __prefix;
    
    // If true, the 1-based rank in the list
    // is spoken after the prefix string.
    private boolean __verboseRank;
    
    protected DratazaTTSIFC __tts;

    // Message to say when menu is empty.
    private String __emptyMessage = "";
    
    private Debug __debug = Debug.getInstance("DratazaMenu");
    
    /**
     * Create a DratazaMenu.
     * 
     * @param id String identifier for the reading resource.
     */
    public DratazaMenu(DratazaResource resource, DratazaTTSIFC tts, String id) {
        // The label is looked up here because the inner list takes it unchanged as its accessible
        // name; setLabel's fallback for a null label does not reach the list.
        this(resource, tts, null, id, resource.get(id));
    }

    /**
     * Create a DratazaMenu.
     * 
     * @param id String identifier for the reading resource.
     */
    public DratazaMenu(DratazaResource resource, DratazaTTSIFC tts, DratazaMenuObserver observer, String id) {
        this(resource, tts, observer, id, resource.get(id));
    }

    
    /**
     * Creates a DratazaMenu.
     * 
     * @param label the label displayed on focus gain.
     */
    public DratazaMenu(DratazaResource resource, DratazaTTSIFC tts, String id, String label) {
        this(resource, tts, null, id, label);
    }
    
    /**
     * Creates a DratazaMenu.
     * 
     * @param label the label displayed on focus gain.
     */
    public DratazaMenu(DratazaResource resource, DratazaTTSIFC tts, 
    		DratazaMenuObserver observer, String id, String label) {
    	
    	// Both scrollbars are hidden; the list's visible row count sets the height, and the
    	// arrow-key handlers do the scrolling.
    	super(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    	
    	setBorder(new EmptyBorder(0,0,0,0));
    	
    	__tts = tts;
    	__id = id;
        __observer = observer;
    	__resource = resource;
    	
        // __menu is still null here, so setLabel only stores __label; a null label is replaced by
        // the resource text for id, which needs a non-null resource.
        setLabel(label);	
        setName(id);
        
        // Create a list without wrap around arrow navigation.
        __menu = new DratazaMenuList(label);
        __menu.setName(id);
        __menu.setCycle(false);
        setViewportView(__menu);
        
        // Focus given to the scroll pane goes on to the list, where the key listeners live.
        addFocusListener(new FocusAdapter() {
        	public void focusGained(FocusEvent event) {
        		__menu.requestFocus();
        	}
        });
        
        // When the list gains focus, the current list item should be said.
        __menu.addFocusListener(new FocusAdapter() {
        	public void focusGained(FocusEvent event) {
        		// The current item is spoken only when talkOnFocus has been turned on.
        		if (__talkOnFocus) {
        			sayShortDescription();
        		}
        	}
        });

        __menu.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                // Scrolls the selected row into view whenever the list gains focus, whether or not
                // talkOnFocus is on.
                __menu.ensureIndexIsVisible(getSelectedIndex());
            }
        });

        
        // Double left-click activates the list
        __menu.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 &&
                    isEnabled()) {
                    // locationToIndex gives the row nearest the click, or -1 for an empty list; in
                    // that case doAction passes a null item to the observer.
                    doAction(__menu.locationToIndex(e.getPoint()));
                }
            }
        });
        
        // Show the selected item and tell it if it gets focus.
        __menu.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
              // Events with valueIsAdjusting set are skipped, so each change is handled once,
              // after it settles.
              if (e.getValueIsAdjusting()) return;
			  __menu.ensureIndexIsVisible(getSelectedIndex());
			  if (!__initializing) {
				  // Selection changes made by arrow keys or by code are spoken here, not in the
				  // key handlers.
				  sayCurrent();
			 }
			 __initializing = false;
          }
        });
        
        __menu.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent ke) {
                // isEnabled is the scroll pane's state; a disabled menu swallows every key
                // release, so no action reaches the observer.
                if (!isEnabled()) {
                    ke.consume();
                    return;
                }
                switch(ke.getKeyCode()) {

                case KeyEvent.VK_ENTER:
                	// Meta+Enter reports the selected row to the observer as a KeyPressedItem with
                	// a true flag instead of a plain activation.
                	if (ke.isMetaDown()) {
                		ke.consume();
                		int index = getSelectedIndex();
                		doAction(new KeyPressedItem(index, ke.getKeyCode(), __menu.getValue(index), true));
                		break;
                	}
                	// Plain Enter activates the selected row; Enter with any other modifier does
                	// nothing.
                	if ((ke.getModifiersEx() == 0) && isEnabled()) {
                		doAction(getSelectedIndex());
                	}
                	break;

                case KeyEvent.VK_SPACE:
                	// Only unmodified Space is consumed and activates; modified Space breaks out
                	// without action. Activation happens on release because keyPressed consumes
                	// Space.
                	if (ke.getModifiersEx() == 0) {
                		ke.consume();
                	} else {
                		break;
                	}
                	if (isEnabled()) {
                		doAction(getSelectedIndex());
                	}
                	break;

                // Every other released key, including the arrows handled in keyPressed, is
                // consumed and sent to the observer with the selected row, key code and meta
                // state; on an empty list the index is -1 and the item is null.
                default:
                	int index = getSelectedIndex();
                	ke.consume();
                	doAction(new KeyPressedItem(index, ke.getKeyCode(), __menu.getValue(index), ke.isMetaDown()));
                	break;
                }
            }
        
            @Override
            public void keyPressed(KeyEvent ke){
            	if (!isEnabled()) {
            		ke.consume();
            		return;
            	}
                switch(ke.getKeyCode()) {
				case KeyEvent.VK_DOWN:
					// With one item the selection cannot move and no selection event fires, so the
					// item is spoken here directly. Consuming the key keeps JList's own binding
					// from moving the selection a second time.
					if (__menu.getElementCount() == 1) {
						sayCurrent();
					}
					else {
						__menu.selectNextItem();
						__menu.ensureIndexIsVisible(getSelectedIndex());
					}
					ke.consume();
					break;
	        		
				case KeyEvent.VK_UP:
					// Same as Down; at row 0 without cycle the selection stays put and nothing is
					// spoken.
					if (__menu.getElementCount() == 1) {
						sayCurrent();
					}
					else {
						__menu.selectPrevItem();
						__menu.ensureIndexIsVisible(getSelectedIndex());
					}
					ke.consume();
					break;
					
				case KeyEvent.VK_RIGHT:
					// Moves one block right and clamps to the maximum, e.g. value 0, block 10,
					// maximum 5 gives 5.
					int newValue = getHorizontalScrollBar().getValue() + getHorizontalScrollBar().getBlockIncrement(1);
					if (newValue > getHorizontalScrollBar().getMaximum()) {
						newValue = getHorizontalScrollBar().getMaximum();
					}
					getHorizontalScrollBar().setValue(newValue);
					ke.consume();
					break;
					
				case KeyEvent.VK_LEFT:
					// Moves one block left, never below 0.
					newValue = getHorizontalScrollBar().getValue() - getHorizontalScrollBar().getBlockIncrement(-1);
					if (newValue < 0) {
						newValue = 0;
					}
					getHorizontalScrollBar().setValue(newValue);
					ke.consume();
					break;
					
				// Consumed on press so the list's own paging and Space handling do nothing; Space
				// activation is handled on release.
				case KeyEvent.VK_PAGE_DOWN:
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_SPACE:
					ke.consume();
					break;					
				}
			}
            
            @Override
            public void keyTyped(KeyEvent ke) {
            	// A disabled menu also swallows typed keys.
            	if (!isEnabled()) {
	            	ke.consume();
					return;
            	}
            	switch(ke.getKeyCode()) {
            	case KeyEvent.VK_PAGE_UP:
            	case KeyEvent.VK_PAGE_DOWN:
            		ke.consume();
            		break;
            	}
            }
        });
    }
    
    public void setTTS(DratazaTTSIFC tts) {
    	__tts = tts;
    }
    
    /**
     * Listeners added from outside go to the inner list, since that component holds focus and gets
     * the key events.
     */
    public void addKeyListener(KeyListener l) {
    	__menu.addKeyListener(l);
    }
    
    public void setEmptyMessage(String m) {
        __emptyMessage = m;
    }

    @Override
    public Dimension getMinimumSize() {
    	// The minimum size equals the preferred size, so layouts cannot shrink the menu below its
    	// visible row count.
    	return super.getPreferredSize();
    }
    
    public void setPrefix(String p) {
        __prefix = p;
    }
    
    public void verboseRank(boolean v) {
        __verboseRank = v;
    }
    
    public void setObserver(DratazaMenuObserver observer) {
        __observer = observer;
    }
    
    public String getId() {
    	return __id;
    }
    
    protected void init(DratazaMenuItem[] data, boolean cycle) {
    	// -1 keeps the row 0 selection made by setListData.
    	init(data, cycle, -1);
    }
    
    protected void init(DratazaMenuItem[] data, boolean cycle, int selectedIndex) {
    	__menu.setCycle(cycle);
        setListData(data);
        if (selectedIndex != -1) {
        	// For a non-empty list, the row 0 event from setListData has already cleared
        	// __initializing, so moving to another row here is spoken.
        	setSelectedIndex(selectedIndex);
        }
    }
    
    public int getMaxVisible() {
    	return __menu.getMaxVisible();
    }

    public void setMaxVisible(int maxVisible) {
        __menu.setMaxVisible(maxVisible);
    }
    
    /**
     * Call this method to have the current item
     * spoken when focus is reached.
     */
    public void talkOnFocus(boolean t) {
    	// Speaking is triggered only by focus on the inner list, through sayShortDescription.
    	__talkOnFocus = t;
    }
    
    public void reinit(DratazaMenuItem[] data) {
        // The row limit is kept: setListData would otherwise reset it to all rows.
        int maxVisible = __menu.getMaxVisible();
        init(data, __menu.getCycle());
        setMaxVisible(maxVisible);
    }
    public void setLabel(String label) {
        if (label == null) {
            __label = __resource.get(__id);
        }
        else {
            __label = label;
        }
        // The null check covers the call from the constructor, which runs before the list exists.
        if (__menu != null) {
            __menu.setLabel(__label);
        }
    }
    public int getElementCount() {
        return __menu.getElementCount();
    }

    public void setSelectedIndex(int i) {
    	__menu.setSelectedIndex(i);
    }
    
    public int getSelectedIndex() {
        return __menu.getSelectedIndex();
    }
    
    public DratazaMenuItem getSelectedItem() {
        return __menu.getSelectedItem();
    }

    public void sayShortDescription() {
    	if (__debug.medium) {
    		__debug.println("In sayShortDescription...");
    	}
    	String d ;

    	if (__menu.getElementCount() == 0) {
    		// An empty menu speaks the resource text under "emptylist"; getDescription uses the
    		// message from setEmptyMessage instead.
    		d = __resource.get("emptylist");
    	} else {
    		// Item labels carry a trailing space from DratazaMenuItem.setLabel, so the text is
    		// trimmed before the period is added.
    		d = __menu.getSelectedValue().toString().trim();
    	}
    	
        String prefix = "";
        if (__verboseRank) {
            // Example: prefix "Fruit", rank on, selected index 2 gives "3", then "Fruit 3", then
            // "Fruit 3, ", so the item "Apple" is spoken as "Fruit 3, Apple.".
            prefix = (getSelectedIndex()+1) + prefix;
        }
        if (__prefix != null) {
            prefix = __prefix + " " + prefix;
        }
        if (prefix.length() > 0) {
            prefix += ", ";
        }
    	if (__debug.medium)  {
    		__debug.println("In sayShortDescription: " + prefix + d + ".");
    	}
        // With no TTS set nothing is spoken; setTTS can supply one later.
        if (__tts != null) {
    	    __tts.sayFocus(prefix + d + ".");
        }
    }
    
    /**
     * @return String that is spoken upon MenuPane gaining focus.  This
     * method should return detailed information about the Component.
     */
    public String getDescription() {
        String prefix = "";
        if (__verboseRank) {
            prefix = (getSelectedIndex()+1) + prefix;
        }
        if (__prefix != null) {
            prefix = __prefix + " " + prefix;
        }
        if (prefix.length() > 0) {
            prefix += ", ";
        }
        String currentItem = "";
        if (__menu.getElementCount() > 0) {
            currentItem = __menu.getSelectedValue().toString();
        }
        else { // Empty menu
            currentItem = __emptyMessage;
        }
    	if (__debug.medium) {
    		__debug.println("In getDescription : " +__label + ".  " + prefix + currentItem + ".");
    	}
        // Label first, then prefix and current item; e.g. label "Main", no prefix and item text
        // "Tea" give "Main.  Tea.".
        return __label + ".  " + prefix + currentItem + ".";
    }
    /**
     * @return true if the TAB push means end of menu.
     */
    public boolean tabPressed() {
        // Tab never ends this menu, while the three accept methods below make it take WhereAmI,
        // Repeat and Cancel.
        return false;
    }
    /**
     * @return true if the WhereAmI push should be intercepted by me.
     */
    public boolean acceptWhereAmI() {
        return true;
    }
    /**
     * @return true if the Repeat push should be intercepted by me.
     */
    public boolean acceptRepeat() {
        return true;
    }
    /**
     * @return true if the Cancel push should be intercepted by me.
     */
    public boolean acceptCancel() {
        return true;
    }

    public DratazaMenuItem getItem(String id) {
       if (id == null) {
    	   return null;
       }
       
       // Linear scan that returns the first item whose id equals the argument, or null when none
       // matches.
       for (int i=0; i<__menu.getElementCount(); i++) {
    	     if (__menu.getValue(i).getId().equals(id)) {
    		     return __menu.getValue(i);
    	     }
		}
		return null;
    }
    
    protected void doAction(int i) {
        // getValue returns null for an index outside the list, and that null is passed to the
        // observer.
        __observer.doAction(__menu.getValue(i));
    }
    
    protected void doAction(DratazaMenuItem i) {
        __observer.doAction(i);
    }

    private void sayCurrent() {
    	// Nothing is spoken when no row is selected, which covers the empty list.
    	if (__menu.getSelectedValue() == null) {
    		return;
    	}
    	String value;

    	// A cycling list has no ends, so only the item is spoken.
    	if (__menu.getCycle()) {
    		value = __menu.getSelectedValue().toString().trim() + ".";
    		
    	} else {
    		// A non-cycling list adds a cue at its ends; e.g. with three items, index 2 speaks the
    		// item and then the "endoflist" text, and a single item gets "onlyitem".
    		if (getSelectedIndex() <= 0 || getSelectedIndex() >= (__menu.getElementCount()-1)) {
    			
    			if (__menu.getElementCount() == 1) {
        			value = __menu.getSelectedValue().toString().trim() + ". " + __resource.get("onlyitem") + ".";
    			}
    			else if (getSelectedIndex() == 0) { 
        			value = __menu.getSelectedValue().toString().trim() + ". " + __resource.get("startoflist") + ".";
    			}
    			else {
        			value = __menu.getSelectedValue().toString().trim() + ". " + __resource.get("endoflist") + ".";
    			}
    		}
    		else {
    			value = __menu.getSelectedValue().toString().trim() + ".";
    		}
		}

    	String prefix = "";
    	if (__verboseRank) {
    		prefix = (getSelectedIndex()+1) + prefix;
    	}
    	if (__prefix != null) {
    		prefix = __prefix + " " + prefix;
    	}
    	if (prefix.length() > 0) {
    		prefix += ", ";
    	}
    	value = prefix + value;
    	if (__tts != null) {
    	    // Uses say rather than sayFocus, which sayShortDescription uses on focus gain.
    	    __tts.say(value);
    	}
    }
    
    public void setListData(DratazaMenuItem[] items) {
    	setListData(items, -1);
    }
    
    public void setListData(DratazaMenuItem[] items, int maxVisible) {
    	// Marks the row 0 selection below as part of loading, so it is not spoken.
    	__initializing = true;
    	DefaultListModel<DratazaMenuItem> model = new DefaultListModel<DratazaMenuItem>();
        for(int i=0; i<items.length; i++) {
        	// Each item takes this menu's resource and its 0-based position, replacing earlier
        	// values, so toString can resolve a missing label and getIndex matches the row.
        	items[i].setResource(__resource);
        	items[i].setIndex(i);
            model.addElement(items[i]);
        }
        // A fresh model is built on each call, so earlier items are dropped.
        __menu.setListData(model);
        // A maxVisible of -1 shows all rows, capped at DratazaMenuList.MAX_VISIBLE.
        __menu.setMaxVisible(maxVisible);
        // Repeats the selection DratazaMenuList.setListData already made; on an empty list JList
        // ignores it.
        setSelectedIndex(0);
    }
    
    public DratazaResource getResource() {
    	return __resource;
    }
}
