package com.drataza.vp.util;

import java.util.Iterator;

/**
 * Description de Souscription a un journal.<br/>
 * @todo Faire l'interface de la classe Comparable et non directement la classe.
 */
public class Subscription implements Comparable<Object> {

	/* id de la souscription. */
	private String __id;

	/* id de la publication. */
	private String __pubId;

	/* id de la commande. */
	private String __orderId;

	/* Date debut de l'abonnement. */
	private String __startDate; 

	/* Date fin de l'abonnement. */
	private String __endDate;

	private Suspensions __sus;

	private String[] __pubIds;

	private String[] __daysInWeek;

	/**
	 * Constructeur d'une Souscription.
	 *
	 * @param id L'id de la souscription.
	 * @param pubId L'id de la publication.
	 * @param startDate La date debut de l'abonnement.
	 * @param endDate La date fin de l'abonnement.
	 */
	public Subscription(String id, String pubId, String startDate, String endDate) {
		__id = id;
		if (pubId != null) {
			__pubId = pubId.trim();
		}
		__startDate = startDate;
		__endDate = endDate;
	}

	public void setOrderId(String id) {
		__orderId = id;
	}
	public String getOrderId() {
		return __orderId;
	}

	/**
	 * Teste si l'abonnent est actif.
	 * Un abonnement est actif s'il a un numero de commande.
	 *
	 * @return true si l'abonnement est actif.
	 */
	public boolean isActive() {
		// Active means an order id has been set; dates are not checked.
		return __orderId != null;
	}

	/**
	 * Comparateur, regarde si c'est la meme Souscription (id).
	 */
	@Override
	public int compareTo(Object o) {
		// A non-Subscription argument fails the cast and ends at -1, and so does a null id.
		if (equals(o)) {
			return 0;
		}
		try {
			Subscription sub = (Subscription) o;
			return __id.compareTo(sub.__id);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Egalite de deux objets.
	 * Deux Subscription sont egal si leur id respectif sont egaux.
	 *
	 * @param o L'objet a comparer.
	 * @return true si sont des Souscription du meme id.
	 */
	@Override
	public boolean equals(Object o) {

		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		try {
			Subscription sub = (Subscription) o;
			// A null id here throws inside the try and yields false, so a Subscription with a null
			// id is equal only to itself.
			return __id.equals(sub.__id);
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public int hashCode() {
		return __id == null ? 0 : __id.hashCode();
	}

	/**
	 * Retourne l'id de la publication.
	 */
	public String getPubId() {
		return __pubId;
	}

	/**
	 * Retourne l'id de la souscription.
	 */
	public String getId() {
		return __id;
	}

	/**
	 * Retourne la date debut de l'abonnement.
	 *
	 * @return La date debut de la souscription.
	 */
	public String getStartDate() {
		return __startDate;
	}

	/**
	 * Retourne la date fin de l'abonnement.
	 *
	 * @return La date fin de souscription.
	 */
	public String getEndDate() {
		return __endDate;
	}
	public void setStartDate(String date) {
		__startDate = date;
	}
	public void setEndDate(String date) {
		__endDate = date;
	}

	/**
	 * Accesseur aux suspension liees a cet abonnement.
	 * @return Les suspensions.
	 */
	public Suspensions getSuspensions() {
		return __sus;
	}
	/**
	 * Positionne les suspensions liees a cet abonnement.
	 * @param sus Les suspensions.
	 */
	public void setSuspensions(Suspensions sus) {
		__sus = sus;
	}
	/**
	 * Positionne une nouvelle suspension a cet abonnement.
	 * @param su La suspension.
	 */
	public void addSuspension(Suspension su) {
		if (__sus == null) {
			__sus = new Suspensions();
		}
		__sus.add(su);
	}

	/**
	 * Indique la liste de publication pour l'alias
	 * @param ids les ids separes par des virgules.
	 */
	public void setPubIds(String ids) {
		if (ids != null) {
			// Parts are not trimmed, so "a, b" yields "a" and " b".
			__pubIds = ids.split(",");
		} else {
			__pubIds = null;
		}
	}
	public void setPubIds(String[] ids) {
		__pubIds = ids;
	}
	public String[] getPubIds() {
		return __pubIds;
	}

	public void setDaysInWeek(String days) {
		if (days != null) {
			// Split on ';'. A "*" entry becomes null, so "1;*;3" gives {"1", null, "3"}.
			__daysInWeek = days.split(";");
			for(int i=0;i<__daysInWeek.length;i++) {
				if("*".equals(__daysInWeek[i])) {
					__daysInWeek[i] = null;
				}
			}
		} else {
			__daysInWeek = null;
		}
	}
	public void setDaysInWeeks(String[] value) {
		__daysInWeek = value;
	}
	public String[] getDaysInWeeks() {
		return __daysInWeek;
	}
	/**
	 * Returns only the first entry, which may be null when it was "*".
	 */
	public String getDaysInWeek() {
		if (__daysInWeek != null && __daysInWeek.length > 0) {
			return this.__daysInWeek[0];
		} else {
			return null;
		}
	}

	/**
	 * Any pub id list set, even a one-element one, marks the subscription as an alias.
	 */
	public boolean isAlias() {
		return __pubIds != null;
	}

	/**
	 * Donne une description de la souscription.
	 */
	@Override
	public String toString() {
		String ts = "Subscription[" + "id='" + __id + "', orderId='" + __orderId + "', pubId='" + __pubId + "', startDate='" + __startDate + "', endDate='" + __endDate + "']";
		if (__sus != null) {
			ts += ", suspension days: " + __sus.getDays();
			for (Iterator<Suspension> it = this.__sus.iterator(); it.hasNext();) {
				ts += ", " + it.next();
			}
		}
		return ts;
	}
}
