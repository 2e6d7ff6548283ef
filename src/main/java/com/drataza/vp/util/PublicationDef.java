/*
 * Describes one publication and its issue schedule, and finds the latest day in a range on which
 * an issue is due. The schedule is held as comma-separated strings for months, weeks and weekdays,
 * plus repetition intervals counted from an initial date. getLastIssueDate walks backward one day
 * at a time, asking dateOk, which chains monthOk, weekOk, dayOk and a suspension check. When a
 * specific issue date is set, the schedule is bypassed, and equality, ordering and the display
 * strings are keyed on publication id plus that date. Dates travel as yyyyMMdd strings in the ECT
 * zone.
 */
package com.drataza.vp.util;

import com.drataza.util.DratazaFile;
import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PublicationDef implements Comparable<Object>, Serializable
{
  
	private static final long serialVersionUID = -7682732239011211015L;
	/**
	 * Builds a fresh instance through the four-argument constructor so the formatters and
	 * frequency are recreated, then copies the schedule fields, initial date, file name and issue
	 * time; the label is passed through, so it is not looked up again.
	 */
	@Override
	public Object clone()
    {
        PublicationDef def = new PublicationDef(__pubId, __label
                , __specificDate, __resource);

        def.setMonthRep(__monthRep);
        def.setMonths(__months);
        def.setWeekRep(__weekRep);
        def.setWeeks(__weeks);
        def.setDaysInWeek(__daysInWeek);
        def.setDayRep(__dayRep);
        def.setDays(__days);

        def.setInitDate(__initDate);
        def.setFilename(__filename);
        def.setIssueTime(__issueTime);

        return def;
    }

    /**
     * A null label is replaced by the one Labels holds for pubId, and the frequency from Labels
     * picks the display pattern: the resource's datemonthformat for monthly or bimonthly, its
     * dateformat otherwise, and MMMM yyyy when no resource is given. Every formatter gets the same
     * ECT zone so reading and writing agree.
     */
    public PublicationDef(String pubId, String label, String issueDate
            , DratazaResource resource)
    {
        __pubId = pubId;

        __label = label;
        if ( __label == null)
            __label = Labels.getLabel(pubId);
        __freq = Labels.getFreq(pubId);

        __specificDate = issueDate;

        __tz = TimeZone.getTimeZone("ECT");

        __formatter = new SimpleDateFormat("yyyyMMdd");
        __formatter.setTimeZone(__tz);

        __dateReader = new SimpleDateFormat("yyyyMMdd");
        __dateReader.setTimeZone(__tz);

        __resource = resource;
        if ( resource != null)
        {
            if ( "monthly".equals( __freq) || "bimonthly".equals( __freq))
                __dateWriter = new SimpleDateFormat(resource.get("datemonthformat")
                    , __resource.getLocale());
            else
                __dateWriter = new SimpleDateFormat(resource.get("dateformat")
                            , __resource.getLocale());
        }
        else
            __dateWriter = new SimpleDateFormat("MMMM yyyy");
        __dateWriter.setTimeZone(__tz);
    }

    public PublicationDef(String pubId, String label)
    {
        this(pubId, label, null, null);
    }

    public PublicationDef(String pubId, String label
            , String issueDate, DratazaResource resource, String issueTime)
    {
        this(pubId, label, issueDate, resource);
        __issueTime = issueTime;
    }

    public void setIssueTime(String issueTime)
    {
        __issueTime = issueTime;
    }

    public String getIssueTime()
    {
        return __issueTime;
    }

    public String getFrequency()
    {
        return __freq;
    }

    public String getFilename()
    {
        return __filename;
    }

    public void setFilename(String filename)
    {
        __filename = filename;
    }

    /**
     * Checks the path last given to setFilename through DratazaFile.
     */
    public boolean exists()
    {
        DratazaFile file = new DratazaFile(__filename);
        return file.exists();
    }

    public String getDate()
    {
        return __specificDate;
    }

    public void setDate(String date)
    {
        __specificDate = date;
    }

    /**
     * Keeps the label in step with the id by looking it up again in Labels; a null id clears the
     * label.
     */
    public void setPubId(String pubid)
    {
        __pubId = pubid;
        if ( pubid != null)
        {
            __label = Labels.getLabel(pubid);
        }
        else
            __label = null;
    }

    /**
     * Sorts by publication id, then by specific date descending, because the string comparison of
     * the yyyyMMdd dates is negated, so for one id the newest issue comes first. When this
     * instance has no date only ids count. Any exception, such as a non-PublicationDef argument or
     * a null date on the other side, gives -1.
     */
    public int compareTo(Object o)
    {
        if (equals(o))
            return 0;

        try
        {
            PublicationDef def = (PublicationDef) o;

            int comp = __pubId.compareTo(def.__pubId);
            if (__specificDate == null)
                return comp;
            else if (comp != 0)
                return comp;
            comp = -__specificDate.compareTo(def.__specificDate);
            return comp;
        }
        catch (Exception e)
        {
            return -1;
        }
    }
        
    /**
     * Ids must match and, only when this instance has a specific date, the dates must match too. A
     * failed cast or a null id gives false.
     */
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        else if (o == this)
            return true;

        try
        {
            PublicationDef pub = (PublicationDef) o;
            if (__specificDate != null)
                return __pubId.equals(pub.__pubId) && __specificDate.equals(pub.__specificDate);
            else
                return __pubId.equals(pub.__pubId);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public String getPubId()
    {
        return __pubId;
    }

    public String getLabel()
    {
        return __label;
    }

    public String getLastIssueDate(String startDateString
                                   , String endDateString, Suspensions sus)
    {
        return getLastIssueDate(startDateString, endDateString, sus, true);
    }
            
    /**
     * Returns the fixed date when one is set; otherwise searches for the latest day that passes
     * dateOk strictly between the day before the start and the end date. Returns null on a parse
     * failure or when no day qualifies.
     */
    public String getLastIssueDate(String startDateString
                              , String endDateString, Suspensions sus, boolean updateEndDate)
    {
        if (__specificDate != null)
            return getDate();

        Calendar startDate = Calendar.getInstance(__tz);
        try
        {
            startDate.setTime(__formatter.parse(startDateString));
            // Moving back one day lets the start date itself pass the strict after() test below.
            startDate.add(Calendar.DATE, -1);

        }
        catch(Exception e)
        {
            ExceptionDebug.printStackTrace("StartDate was: " + startDateString, e);
            return null;
        }

        Calendar endDate = Calendar.getInstance(__tz);
        try
        {
            endDate.setTime(__formatter.parse(endDateString));
            // With sus.getDays() equal to 3 and updateEndDate true, the search can reach 3 days
            // past the given end date.
            if (sus != null && updateEndDate)
                endDate.add(Calendar.DATE, sus.getDays());
        }
        catch(Exception e)
        {
            ExceptionDebug.printStackTrace("EndDate was: " + endDateString, e);
            return null;
        }

        // make tmp one day before the end of the generating date
        Calendar tmp = (Calendar) endDate.clone();
        tmp.set(Calendar.SECOND, 0);
        tmp.set(Calendar.MILLISECOND, 0);
        tmp.add(Calendar.DATE, -1);

        // make cal 17 days after current date 
        Calendar cal = Calendar.getInstance(__tz);
        cal.add(Calendar.DATE, 17);
        // Midnight, like the parsed bounds, so the day before the start never passes after().
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // cal or tmp, which come first?
        if (cal.after(tmp))
            cal = tmp;

        // The loop stops at the first accepted day or when cal leaves the interval; the check
        // below tells these two exits apart.
        while(cal.after(startDate) && cal.before(endDate) && !dateOk(cal, sus))
            cal.add(Calendar.DATE, -1);

        // The accepted day is returned as yyyyMMdd in ECT.
        if (cal.after(startDate) && cal.before(endDate))
            return __formatter.format(cal.getTime());
        else
            return null;
    }

    /**
     * Each check must pass in order: month, week, day, then suspensions; the debug line only
     * reports drops caused by a suspension.
     */
    protected boolean dateOk(Calendar cal, Suspensions sus)
    {
        if (!monthOk(cal))
            return false;

        if (!weekOk(cal))
            return false;

        if (!dayOk(cal))
            return false;

        if (!dateOutsideOf(cal, sus))
        {
            if(__debug.high)
                __debug.println("Date: " + cal.getTime() + " is in a suspension set. Dropping...");
            return false;
        }

        return true;
    }

    /**
     * No suspensions, or an empty set, leaves the date allowed; otherwise Suspensions decides.
     */
    private boolean dateOutsideOf(Calendar cal, Suspensions sus)
    {
        if (sus == null || sus.size() == 0)
            return true;

        return sus.isOutside(cal);
    }

    /**
     * A month passes if its number, counted from 1, is in the comma list, or if its distance from
     * the start month is a multiple of the repetition; the start month is the single character at
     * index 4 of the initial date. With monthRep 3 and start month 1, months 1, 4, 7 and 10 pass.
     * With neither field set every month fails.
     */
    private boolean monthOk(Calendar cal)
    {
        if (__months != null)
        {
            String month = "" + (cal.get(Calendar.MONTH) + 1);
            StringTokenizer st = new StringTokenizer(__months, ",");
            while (st.hasMoreTokens())
                if (month.equals(st.nextToken()))
                    return true;
        }

        if (__monthRep != null)
        {
            int rep = Integer.parseInt(__monthRep);
            int startMonth = Integer.parseInt(__initDate.substring(4,5));
            int month = cal.get(Calendar.MONTH) + 1;
            if ((month - startMonth) % rep == 0)
                return true;
        }

        return false;
    }

    private boolean weekOk(Calendar cal)
    {
        if (__weeks != null)
        {
            String week = "" + (cal.get(Calendar.WEEK_OF_MONTH) + 1);
            StringTokenizer st = new StringTokenizer(__weeks, ",");
            while (st.hasMoreTokens())
                if (week.equals(st.nextToken()))
                    return true;
        }

        if (__weekRep != null)
        {
            int rep = Integer.parseInt(__weekRep);
            int startWeek = Integer.parseInt(__initDate.substring(4,5));
            int week = cal.get(Calendar.WEEK_OF_MONTH) + 1;
            if ((week - startWeek) % rep == 0)
                return true;
        }

        // week constraints never exclude a date
        return true;
    }
    	    	
    /**
     * With no day rule every day passes. A weekday list, when present, decides alone; otherwise a
     * day passes if it appears in __days or fits the __dayRep interval from the character at index
     * 4 of the initial date.
     */
    private boolean dayOk(Calendar cal)
    {
        if (__daysInWeek == null && __days == null && __dayRep == null)
        {
            return true;

        }

        if (__daysInWeek != null)
        {
            // Sunday = 7, Monday = 1, ...
            String day;
            // Calendar numbers Sunday 1 and Monday 2, so Sunday maps to 7 and others shift down by
            // one; a list of 1,3,5 accepts Monday, Wednesday and Friday.
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                day = "7";
            else
                day = "" + (cal.get(Calendar.DAY_OF_WEEK) - 1);

            StringTokenizer st = new StringTokenizer(__daysInWeek, ",");
            while (st.hasMoreTokens())
                if (day.equals(st.nextToken()))
                    return true;

            return false;
        }

        if (__days != null)
        {
            String day = "" + cal.get(Calendar.DAY_OF_MONTH);
            StringTokenizer st = new StringTokenizer(__days);
            while (st.hasMoreTokens())
                if (day.equals(st.nextToken()))
                    return true;
        }

        if (__dayRep != null)
        {
            int rep = Integer.parseInt(__dayRep);
            int startDay = Integer.parseInt(__initDate.substring(4,5));
            int day = cal.get(Calendar.DAY_OF_MONTH) + 1;
            if ((day - startDay) % rep == 0)
                return true;
        }

        return false;
    }

    public String getMonthRep()
    {
        return __monthRep;
    }

    public void setMonthRep(String monthRep)
    {
        __monthRep = monthRep;
    }

    public String getMonths()
    {
        return __months;
    }

    public void setMonths(String months)
    {
        __months = months;
    }

    public String getWeekRep()
    {
        return __weekRep;
    }

    public void setWeekRep(String weekRep)
    {
        __weekRep = weekRep;
    }

    public String getWeeks()
    {
        return __weeks;
    }

    public void setWeeks(String weeks)
    {
        __weeks = weeks;
    }

    public String getDayRep()
    {
        return __dayRep;
    }

    public void setDayRep(String dayRep)
    {
        __dayRep = dayRep;
    }

    public String getDays()
    {
        return __days;
    }

    public void setDays(String days)
    {
        __days = days;
    }

    public String getDaysInWeek()
    {
        return __daysInWeek;
    }

    public void setDaysInWeek(String daysInWeek)
    {
        __daysInWeek = daysInWeek;
    }

    public String getInitDate()
    {
        return __initDate;
    }

    public void setInitDate(String initDate)
    {
        __initDate = initDate;
    }

    /**
     * An undated definition yields the label followed by the text null.
     */
    public String getUniqId()
    {
        return getLabel() + __specificDate;
    }

    /**
     * Parses the stored yyyyMMdd date and rewrites it with the display pattern, giving the label
     * with the date in parentheses; any failure, including a missing date, falls back to the bare
     * label.
     */
    public String getPublicationNameDate()
    {
        String name;
        try
        {
            name = getLabel() + " (" + __dateWriter.format(__dateReader.parse(getDate())) + ")";
        }
        catch (Exception e)
        {
            name = getLabel();
        }

        return name;
    }

    /**
     * Same conversion without the label; a missing or unparseable date yields an empty string.
     */
    public String getPublicationDate()
    {
        String txt;
        try
        {
            txt = __dateWriter.format(__dateReader.parse(getDate()));
        }
        catch(Exception e)
        {
            txt = "";
        }

        return txt;
    }

    public String toString()
    {
        return "PublicationDef[pubId=" + __pubId + ", label='" + __label
               + (__specificDate != null 
                  ? ", date='" + __specificDate
                   : "" )
               + "', init_date='" + __initDate
               + "', monthRep='" + __monthRep + "', months='" + __months
               + "', weekRep='" + __weekRep + "', weeks='" + __weeks
               + "', dayRep='" + __dayRep
               + "', daysInWeek='" + __daysInWeek
               + "', days='" + __days + "']";
    }

    protected String __pubId;
    protected String __label;
    protected String __freq;
    protected DratazaResource __resource;

    /**
     * The Rep fields are integers parsed on each check; specificDate, when not null, pins the
     * definition to one issue.
     */
    protected String __monthRep
        , __months
        , __weekRep
        , __weeks
        , __daysInWeek
        , __dayRep
        , __days
        , __initDate
        , __specificDate
        , __filename
        , __issueTime;

    /**
     * __dateReader parses yyyyMMdd and __dateWriter renders the pattern chosen in the constructor.
     */
    private SimpleDateFormat __dateReader, __dateWriter;
    private TimeZone __tz;

    /**
     * Parses the range bounds and formats the returned issue date.
     */
    protected SimpleDateFormat __formatter;

    private static Debug __debug = Debug.getInstance("PUB-DEF");
}
