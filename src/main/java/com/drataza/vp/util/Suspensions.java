/*
 * Holds the suspensions of one subscription, ordered by their yyyyMMdd start-date strings, and
 * expands them into single days. getDays counts the days and also fills the set that getDaysSet
 * returns, so getDaysSet gives null until getDays has run. getDates builds a fresh set on each
 * call, and isOutside asks each held suspension in turn.
 */
package com.drataza.vp.util;

import com.drataza.util.ExceptionDebug;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class Suspensions {

	private TreeSet<Suspension> __sus;
	private TreeSet<String> __daysSet;
	private SimpleDateFormat __formatter;

	public Suspensions() {
		__formatter = new SimpleDateFormat("yyyyMMdd");
		// Start dates in yyyyMMdd form sort the same way as text, so the strings are compared
		// directly; a suspension whose start date equals one already held compares as 0 and is not
		// added.
		__sus = new TreeSet<Suspension>(new Comparator<Suspension>() {
			public int compare(Suspension s1, Suspension s2) {
				if (s1 == s2) {
					return 0;
				}
				if (s1 == null || s2 == null) {
					return -1;
				}
				if (s1.getStartDate() == null || s2.getStartDate() == null) {
					return -1;
				}
				return s1.getStartDate().compareTo(s2.getStartDate());
			}
		});
	}

	public Iterator<Suspension> iterator() {
		return __sus.iterator();
	}

	/* Retourne le set des jours de suspension. */
	public Set<String> getDaysSet() {
		return __daysSet;
	}

	/**
	 * Counts every day from start to end inclusive, so a range from the 1st to the 3rd of a month
	 * gives 3. Overlapping ranges count shared days again, while __daysSet keeps each day once. A
	 * suspension whose dates fail to parse is skipped without a message.
	 */
	public int getDays() {
		Suspension sus;
		Iterator<Suspension> it = this.iterator();
		__daysSet = new TreeSet<String>();
		int days = 0;
		Calendar date1, date2;
		while(it.hasNext()) {
			sus = it.next();
			try {
				date1 = Calendar.getInstance();
				date2 = Calendar.getInstance();
				date1.setTime(__formatter.parse(sus.getStartDate()));
				date2.setTime(__formatter.parse(sus.getEndDate()));
				while(!date1.after(date2)) {
					__daysSet.add(__formatter.format(date1.getTime()));
					date1.add(Calendar.DAY_OF_MONTH, 1);
					days++;
				}
			} catch (Exception e) {}
		}
		return days;
	}

	/* Retourne l'ensemble des dates de suspension. */
	public Set<String> getDates() {
		TreeSet<String> dates = new TreeSet<String>();
		Suspension sus;
		Iterator<Suspension> it = this.iterator();
		Calendar date1, date2;
		while(it.hasNext()) {
			sus = it.next();
			try {
				date1 = Calendar.getInstance();
				date1.setTime(__formatter.parse(sus.getStartDate()));
				date2 = Calendar.getInstance();
				date2.setTime(__formatter.parse(sus.getEndDate()));
				// Moving the end one day later lets the strict before test still include the end
				// day itself.
				date2.add(Calendar.DATE, 1);
				while(date1.before(date2)) {
					dates.add(__formatter.format(date1.getTime()));
					date1.add(Calendar.DATE, 1);
				}
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}
		return dates;
	}

	public void add(Suspension su) {
		__sus.add(su);
	}

	public int size() {
		if (__sus == null) {
			return 0;
		}
		return __sus.size();
	}

	/**
	 * Returns false as soon as one suspension covers the date; with no suspensions it returns
	 * true.
	 */
	public boolean isOutside(Calendar cal) {
		Iterator<Suspension> it = iterator();
		Suspension tmp;
		while (it.hasNext()) {
			tmp = it.next();
			if (!tmp.isOutside(cal)) {
				return false;
			}
		}
		return true;
	}

}
