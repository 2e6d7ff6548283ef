package com.drataza.vp.util;

import com.drataza.util.DratazaResource;

import java.util.Calendar;

/**
 * Publication definition for the user help, which has no issue calendar: every date is accepted
 * and no last-issue date is computed.
 */
public class HelpPublicationDef extends PublicationDef {

	private static final long serialVersionUID = 7772004460070415138L;

	/**
	 * Constructeur.
	 * @param resrouce la ressource (non utilisée)
	 */
	public HelpPublicationDef(DratazaResource resrouce) {
		// The resource argument is ignored; the id "aide" and its label are fixed, and both
		// remaining super arguments are passed as null.
		super("aide","Aide Utilisateur", null, null);
	}

	public HelpPublicationDef(String id,String label)
	{
		super(id,label);
	}
	
	/**
	 * Always null, whatever the bounds, since help has no dated issues to look up.
	 */
	public String getLastIssueDate(String startDateString, String endDateString) {
		return null;
	}
	
	/**
	 * Always true, so suspensions never exclude a date for this publication.
	 */
	@Override
	/**
	 * Teste une date particuliere.
	 * @param cal la date a tester
	 * @param sus les suspensions pour la publication
	 * @return vrai si la date est OK
	 */
	
	protected boolean dateOk(Calendar cal, Suspensions sus) {		
		return true;
	}
	
		
	public String getTime() {
		// Fixed time string of six zero digits, regardless of any date.
		return "000000";
	}

	/**
	 * Exporte l'objet sous forme de string.
	 * @return l'objet sous forme de string
	 */
	@Override
	public String toString() {
		return "HelpPublicationDef[pubId="+__pubId+", label='"+__label+ (__specificDate != null ? ", date='"+__specificDate : "") + "', init_date='"+__initDate+"', monthRep='"+__monthRep+"', months='"+__months+"', weekRep='"+__weekRep+"', weeks='"+__weeks+"', dayRep='"+__dayRep+"', days='"+__days+"']";
	}
}
