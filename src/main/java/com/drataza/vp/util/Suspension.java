package com.drataza.vp.util;

import com.drataza.util.ExceptionDebug;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Description de Suspension d'un abonnement.
 * Une suspension peut exister sur un abonnement existe.
 */
public class Suspension {

	private String __id;
	private String __subsId;
	private String __startDate;
	private String __endDate;

	/**
	 * Shared by all instances while its time zone is changed on each call, so concurrent use is
	 * not protected.
	 */
	protected static SimpleDateFormat __formatter = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Constructeur d'une Suspension.
	 *
	 * @param id L'id de la suspension.
	 * @param subsId L'id de la souscription.
	 * @param startDate La date debut de la suspension.
	 * @param endDate La date fin de la suspension.
	 */
	public Suspension(String id, String subsId, String startDate, String endDate) {
		__id = id;
		__subsId = subsId;
		__startDate = startDate;
		__endDate = endDate;
	}

	/**
	 * Retourne l'id de la suspension.
	 */
	public String getId() {
		return __id;
	}

	/**
	 * Retourne l'id de la souscription de la suspension.
	 */
	public String getSubsId() {
		return __subsId;
	}

	/**
	 * Retourne la date debut de la suspension.
	 * @return la date debut.
	 */
	public String getStartDate() {
		return __startDate;
	}

	/**
	 * Retourne la date fin de la suspension.
	 * @return la date de fin.
	 */
	public String getEndDate() {
		return __endDate;
	}


	/**
	 * Returns false when cal lies in the suspension, from the start day at 00:00 to the end of the
	 * end day. Example: start 20240301 and end 20240303 cover 1 March 00:00 up to but not
	 * including 4 March 00:00.
	 */
	public boolean isOutside(Calendar cal) {
		Calendar startDate = (Calendar) cal.clone();
		Calendar endDate = (Calendar) cal.clone();
		__formatter.setTimeZone(cal.getTimeZone());
		try {
			startDate.setTime(__formatter.parse(getStartDate()));
			endDate.setTime(__formatter.parse(getEndDate()));
			// Le jour de debut et le jour de fin sont inclus dans la suspension.
			startDate.add(Calendar.SECOND, -1);
			endDate.add(Calendar.DAY_OF_MONTH, 1);
		} catch (Exception e) {
			ExceptionDebug.printStackTrace("StartDate was: " + getStartDate() + ", EndDate was: " + getEndDate(), e);
		}
		if (cal.before(endDate) && cal.after(startDate)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Donne une description de la suspension.
	 */
	@Override
	public String toString() {
		return "Suspension[id=" + getId() + ", subs_id=" + getSubsId() + ", start_date=" + getStartDate() + ", end_date=" + getEndDate() + "]";
	}

}
