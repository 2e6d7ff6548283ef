/*
 * Builds the font size and colour scheme entries of the text preferences pane and applies each
 * change to the look and feel at once as a preview. Before the first scheme change it keeps the
 * stored scheme, so cancel can restore it and reapply the stored colours and font size. save
 * copies the chosen values into UserPreferences, writes them to disk and refreshes the whole
 * frame. Both end by asking the observer to hide the pane.
 */
package com.drataza.vp.client.ui;

import com.drataza.util.TextResources;
import com.drataza.util.ui.DratazaColorScheme;
import com.drataza.util.ui.DratazaMenuList;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class TextPreferencesPaneContent extends DratazaPreferencesPaneContent
{

    private static final long serialVersionUID = 1220877326556164332L;

    private PreferencesPaneObserver __observer;

    private LinkedList<DratazaColorScheme> __colorSchemes;

    /**
     * Scheme stored before the first preview; null when nothing has changed since the last save or
     * cancel.
     */
    private DratazaColorScheme __prefScheme = null;

    private DratazaPreference __font;

    private DratazaPreference __scheme;

    private Component __frame;

    public TextPreferencesPaneContent(PreferencesPaneObserver observer, Component frame)
    {
        super();

        __observer = observer;

        __frame = frame;

        getAccessibleContext().setAccessibleName( TextResources.getInstance().get("textpref") );
        
        ///////////////////////////////////////////////////////////////////////
        //                          Police
        ///////////////////////////////////////////////////////////////////////
        
        __font = new DratazaPreference("fontsize", "fontintro")
        {
            @Override
            public void valueChanged() 
            {
                // Only the look and feel gets the new size; UserPreferences.FONT_SIZE changes only
                // on save.
                DratazaLookAndFeel.setFontSize( Integer.parseInt( __font.getValue() ) );
                
                updateLook();
            }
        };

        __font.setLabel( TextResources.getInstance().get("fontsize") );

        // Bounds come from UserPreferences, and the initial value is the stored FONT_SIZE as text.
        __font.setData(UserPreferences.MIN_FONT,UserPreferences.MAX_FONT,1,""+UserPreferences.FONT_SIZE);

        addPreference( __font );

        ///////////////////////////////////////////////////////////////////////
        //                        Couleur des textes
        ///////////////////////////////////////////////////////////////////////
        
        __colorSchemes = DratazaColorScheme.getColorSchemes();

        __scheme = new DratazaPreference("forecolor", "foreintro")
        {
            @Override
            public void valueChanged()
            {
                // The snapshot is taken once, before COLOR_SCHEME is overwritten, so later
                // previews do not replace it.
                if ( __prefScheme == null )
                {
                    __prefScheme = UserPreferences.COLOR_SCHEME;
                }
                
                DratazaColorScheme scheme = getSelectedScheme();

                DratazaLookAndFeel.setLookAndFeelColors( scheme.getForeground(), scheme.getBackground() );

                // COLOR_SCHEME is assigned during the preview, which is why cancel has to put the
                // snapshot back.
                UserPreferences.COLOR_SCHEME = scheme;

                updateLook();
            }
        };

        __scheme.setLabel( TextResources.getInstance().get("forecolor") );

        // Choices are the scheme labels in list order; the selection starts on the stored scheme's
        // label, which getSelectedScheme matches back.
        __scheme.setData( getSchemesLabelArray() );

        __scheme.setValue(UserPreferences.COLOR_SCHEME.getLabel());

        addPreference( __scheme );
    }

    /**
     * Refreshes this pane, both preferences and the focus colours; the null checks let it run
     * before both preferences exist.
     */
    public void updateLook()
    {
        super.updateUI();

        if (__font != null)
        {
            __font.updateUI();
        }

        if (__scheme != null)
        {
            __scheme.updateUI();
        }
        
        DratazaColorScheme scheme = getSelectedScheme();

        if ( scheme != null )
        {
            updateFocus( scheme.getForeground(), scheme.getBackground() );
        }
    }

    /**
     * Linear search for the scheme whose label equals the current choice; null when the list is
     * empty or no label matches.
     */
    private DratazaColorScheme getSelectedScheme()
    {
        if ( __colorSchemes == null || __colorSchemes.size() == 0 )
        {
            return null;
        }
        
        int i = 0;

        boolean found = false;
        
        do
        {
            DratazaColorScheme cs = __colorSchemes.get( i );

            if ( cs.getLabel().equals( __scheme.getValue() ) )
            {
                return cs;
            }
            
            i++;
        }
        while ( i < __colorSchemes.size() && !found );

        return null;
    }

    private String [] getSchemesLabelArray()
    {
        Iterator<DratazaColorScheme> it = __colorSchemes.iterator();
        String [] vArray = new String[__colorSchemes.size()];
        int i=0;
        
        while( it.hasNext() )
        {
            vArray[i++] = it.next().getLabel();
        }
        return vArray;
    }

    @Override
    protected void cancel()
    {
        // The snapshot is restored only if a scheme was previewed; FONT_SIZE was never changed by
        // a preview, so reapplying it undoes a font preview.
        if ( __prefScheme != null )
        {
            UserPreferences.COLOR_SCHEME = __prefScheme;

            UserPreferences.FOREGROUND = __prefScheme.getForeground();

            UserPreferences.BACKGROUND = __prefScheme.getBackground();
        }

        __prefScheme = null;
        
        DratazaLookAndFeel.setLookAndFeelColors(UserPreferences.FOREGROUND,
                                                UserPreferences.BACKGROUND,
                                                UserPreferences.FONT_SIZE);

        updateLook();
        
        __observer.hideTextPreferencesPane();

        // The controls go back to the stored values, so the pane reopens showing them.
        __scheme.setValue(UserPreferences.COLOR_SCHEME.getLabel());

        __font.setValue(""+UserPreferences.FONT_SIZE);
    }

    @Override
    protected void save()
    {
        __prefScheme = null;
        
        DratazaColorScheme scheme = getSelectedScheme();

        UserPreferences.COLOR_SCHEME = scheme;

        UserPreferences.FOREGROUND = scheme.getForeground();

        UserPreferences.BACKGROUND = scheme.getBackground();

        // FONT_SIZE is set before MAX_VISIBLE and UserPreferences.save, so both use the new size.
        UserPreferences.FONT_SIZE = Integer.parseInt( __font.getValue() );

        // The list height follows the font: 640 / 40 gives 16 visible rows, and 640 / 20 gives 32.
        DratazaMenuList.MAX_VISIBLE = 640 / UserPreferences.FONT_SIZE;
        
        UserPreferences.save();

        DratazaLookAndFeel.setLookAndFeelColors(scheme.getForeground(),
                                                scheme.getBackground(),
                                                UserPreferences.FONT_SIZE);

        // Applies the new look to every component of the frame, not only to this pane.
        SwingUtilities.updateComponentTreeUI(__frame);
        
        __observer.hideTextPreferencesPane();
    }
}
