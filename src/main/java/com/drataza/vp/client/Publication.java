package com.drataza.vp.client;

import com.drataza.vp.util.Configuration;
import com.drataza.vp.util.Labels;
import com.drataza.vp.util.Paper;
import com.drataza.vp.util.PublicationDef;

/**
 * Cette classe represente une publication telle que lue par le client. Elle
 * herite de Paper.
 */

public class Publication extends Paper {

	private static final long serialVersionUID = -7933018113797215793L;
	
	public static Publication getHelp(String id) throws Exception {
		// On Mac, help files live in the Resources folder beside ROOT_DIR, as in an application
		// bundle.
		if ("mac".equals(Configuration.PLATFORM))
			return getSpecificPublication(Configuration.ROOT_DIR + "/../Resources/" + id + ".xml", null);
		else
			return getSpecificPublication(Configuration.ROOT_DIR + "/" + id + ".xml", null);
	}
	
	public Publication(PublicationDef def, String key) throws Exception {
		super(def, key);
	}

	private static Publication getSpecificPublication(String path, String key) throws Exception {
		Publication pub = new Publication(path);
		pub.loadData(path, key);
		// Every loaded publication that declares a frequency updates and saves the stored
		// frequency labels on disk.
		if (pub.getFrequency() != null) {
			Labels.setFreq(pub.getPubId(), pub.getFrequency());
			Labels.saveFreqs(Configuration.CONF_DIR);
		}
		return pub;
	}
	
	/**
	 * Methode statique permettant de charger une publication deja downloadee.
	 * @param key : password for this paper.
	 * @return : la publication. */
	public static Publication getPublication(String pubId, String date, String key) throws Exception {
		Publication pub = new Publication(pubId, date);
		pub.loadData(key);
		if (pub.getFrequency() != null) {
			Labels.setFreq(pub.getPubId(), pub.getFrequency());
			Labels.saveFreqs(Configuration.CONF_DIR);
		}
		return pub;
	}

	/**
	 * Constructeur permettant de creer une publication avec un path absolu.
	 * @param path
	 *            : le path de la publication.
	 */
	public Publication(String path) {
		super(path);
	}

	/**
	 * Constructeur permettant de creer une publication a partir de son id et d'
	 * une date.
	 * @param pubId : id de la publication.
	 * @param date  : date de cette publication.
	 */
	public Publication(String pubId, String date) {
		super(pubId, date);
	}

	/**
	 * Cette methode permet de charger les informations relatives a une
	 * publication depuis le repertoire des publications.
	 */
	private void loadData(String key) throws Exception {
		loadDataFromPath(Configuration.PUB_DIR, key);
	}
	
	/** Permet de sauver une publication. */
	public void save(String key) {
		save(Configuration.PUB_DIR, key);
	}
	
	public static void cleanOldPublications(int nbIssuesToKeep) {
		cleanOldPublications(nbIssuesToKeep, Configuration.PUB_DIR);
	}
}
