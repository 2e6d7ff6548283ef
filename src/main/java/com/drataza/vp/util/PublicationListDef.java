/*
 * Wraps a PublicationDef as a leaf of the publication tree, with a display label fixed at
 * construction: the formatted issue date alone, or the publication name with the date in
 * parentheses.
 */
package com.drataza.vp.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PublicationListDef implements PublicationListItem
{
    public PublicationListDef(PublicationDef def)
    {
        this(def, false);
    }
    
    public PublicationListDef(PublicationDef def, boolean dateOnly)
    {
        __def = def;
        
        if (dateOnly)
            __label = def.getPublicationDate();
        
        else
            __label = def.getPublicationNameDate();
    }
    
    /**
     * Replaces a date-only label with the name-and-date form; the label is never refreshed on its
     * own when the wrapped definition changes.
     */
    public void setLabelAsPublicationNameAndDate()
    {
        __label = __def.getPublicationNameDate();
    }
    
    public PublicationDef getDef()
    {
        return __def;
    }
    
    public String getLabel()
    {
        return __label;
    }

    public String toString()
    {
        return getLabel();
    }
    
    private PublicationDef __def;
    private String __label;
    
    private static TimeZone __tz;
    private static SimpleDateFormat __dateReader, __dateWriter;

    static
    {
        __tz = TimeZone.getTimeZone("ECT");

        __dateReader = new SimpleDateFormat("yyyyMMdd");
        __dateReader.setTimeZone(__tz);

        __dateWriter = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        __dateWriter.setTimeZone(__tz);
    }
}
