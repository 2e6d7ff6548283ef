/*
 * Keeps two process-wide maps keyed by publication id, one to a display label and one to a
 * frequency string, filled at class load from built-in defaults. load merges labels.txt and
 * freqs.txt from a directory over those maps, overwriting matching keys and keeping the rest.
 * saveLabels and saveFreqs write the current maps back under the same file names, so a save
 * followed by a load round-trips the entries. The getters, setters and loaders all read and write
 * these two static maps, so a change made anywhere is seen by every caller in the process.
 */
package com.drataza.vp.util;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class Labels {
	/**
	 * The capacity of 11 is only a starting size; the map grows as the static block adds its
	 * entries.
	 */
	private static HashMap<String,String> __labels = new HashMap<String,String>(11);
	/**
	 * Frequency values are plain strings such as "monthly", "bimonthly", "weekly" and "daily";
	 * nothing in this class checks them against a fixed set.
	 */
	private static HashMap<String,String> __freqs = new HashMap<String,String>(11);
	/**
	 * Its medium and high flags decide whether loadLabels and saveFreqs print their progress
	 * messages.
	 */
	private static final Debug __debug = Debug.getInstance("LABELS");
	
	static {
		// Built-in labels. HashMap.put replaces an existing key, so if an id appears twice the
		// later line wins, and any entry can be overridden later by setLabel or by a key in
		// labels.txt.
		__labels.put("lesoir","Le Soir");
		__labels.put("estrep_to", "L'Est R\u00e9publicain - Toul");
		__labels.put("ouestfrance_lr", "Ouest France - Loud\u00e9ac-Rostrenen");
		__labels.put("ladepeche_ta", "La D\u00e9p\u00eache du Midi - Tarn-Albi");
		__labels.put("dna_mo", "Les DNA - Molsheim-Obernai");
		__labels.put("tvradio","T\u00e9l\u00e9-Radio");
		__labels.put("ladepeche_tg", "La D\u00e9p\u00eache du Midi - Tarn-et-Garonne");
		__labels.put("dna_hrn", "Les DNA - Haut-Rhin Nord");
		__labels.put("lire","Lire");
		__labels.put("ladepeche_tc", "La D\u00e9p\u00eache du Midi - Tarn-Castres");
		__labels.put("ouestfrance_lo", "Ouest France - Lorient");
		__labels.put("provence_arl", "La Provence - Arles");
		__labels.put("corsematin","Corse Matin");
		__labels.put("sudouest_av", "Sud Ouest - Agenais - Villeneuvois");
		__labels.put("ouestfrance_ma", "Ouest France - Mayenne");
		__labels.put("estrep_bel", "L'Est R\u00e9publicain - Belfort");
		__labels.put("parisien_sd", "Le Parisien - Seine Saint Denis");
		__labels.put("provence_aix", "La Provence - Aix en Provence");
		__labels.put("ouestfrance_vemh", "Ouest France - Vend\u00e9e-est-Montaigu-Les Herbiers");
		__labels.put("ouestfrance_ms", "Ouest France - Manche-Sud");
		__labels.put("ladepeche_lg", "La D\u00e9p\u00eache du Midi - Lot-et-Garonne");
		__labels.put("estrep_lv", "L'Est R\u00e9publicain - Lun\u00e9ville");
		__labels.put("ouestfrance_nan", "Ouest France - Nantes");
		__labels.put("ouestfrance_snb", "Ouest France - Saint-Nazaire-La Baule");
		__labels.put("savenir","Sciences et Avenir");
		__labels.put("provence_sal", "La Provence - Salon de Provence");
		__labels.put("nicematin","Nice Matin");
		__labels.put("varmatin_rap", "Var Matin - Saint Rapha\u00ebl");
		__labels.put("parisien_hs", "Le Parisien - Hauts de Seine");
		__labels.put("estrep_mb", "L'Est R\u00e9publicain - Montb\u00e9liard");
		__labels.put("ouestfrance_mo", "Ouest France - Morlaix");
		__labels.put("nouvobs","Le Nouvel Observateur");
		__labels.put("ouestfrance_vf", "Ouest France - Vitr\u00e9-Foug\u00e8res");
		__labels.put("nicematin_gr", "Nice Matin - Grasse");
		__labels.put("ouestfrance_lap", "Ouest France - Lannion-Paimpol");
		__labels.put("ladepeche_to", "La D\u00e9p\u00eache du Midi - Toulouse");
		__labels.put("ouestfrance_di", "Ouest France - Dinan");
		__labels.put("ouestfrance_va", "Ouest France - Vannes");
		__labels.put("provence_svse", "La Provence - Sud Vaucluse");
		__labels.put("ouestfrance_na", "Ouest France - Nantes");
		__labels.put("ladepeche_arg", "La D\u00e9p\u00eache du Midi - Ari\u00e8ge");
		__labels.put("ouestfrance_q", "Ouest France - Quimper");
		__labels.put("ouestfrance_sm", "Ouest France - Saint-Malo");
		__labels.put("ouestfrance_p", "Ouest France - Ploermel");
		__labels.put("nytimes","The New York Times");
		__labels.put("varmatin", "Var Matin");
		__labels.put("aujourdhui","Aujourd'hui en France");
		__labels.put("ouestfrance_vol", "Ouest France - Vend\u00e9e-Ouest-Littoral");
		__labels.put("ouestfrance_sb", "Ouest France - Saint-Brieuc");
		__labels.put("ouestfrance_cho", "Ouest France - Cholet");
		__labels.put("express","L'Express");
		__labels.put("ouestfrance_ch", "Ouest France - Cherbourg");
		__labels.put("parisien_y", "Le Parisien - Yvelines");
		__labels.put("dh","La Derni\u00e8re Heure");
		__labels.put("sudouest_g", "Sud Ouest - Gers");
		__labels.put("varmatin_se", "Var Matin - La Seyne");
		__labels.put("ouestfrance_ca", "Ouest France - Chateaubriant-Ancenis");
		__labels.put("ouestfrance_cc", "Ouest France - Chateaulin-Carhaix");
		__labels.put("sudouest_b", "Sud Ouest - Bordeaux");
		__labels.put("lacroix","La Croix");
		__labels.put("dna_ca", "Les DNA - Centre Alsace");
		__labels.put("figaro","Le Figaro");
		__labels.put("parisien_o", "Le Parisien - Oise");
		__labels.put("provence_hvse", "La Provence - Haut Vaucluse");
		__labels.put("estrep_v", "L'Est R\u00e9publicain - Vosges");
		__labels.put("nicematin_nic", "Nice Matin - Nice");
		__labels.put("estrep_h", "L'Est R\u00e9publicain - Haute-Sa\u00f4ne");
		__labels.put("estrep_bd", "L'Est R\u00e9publicain - Meuse");
		__labels.put("estrep_m", "L'Est R\u00e9publicain - Meuse");
		__labels.put("ladepeche_ar", "La D\u00e9p\u00eache du Midi - Aveyron Rodez");
		__labels.put("parisien_p", "Le Parisien - Paris");
		__labels.put("ladepeche_se", "La D\u00e9p\u00eache du Midi - Toulouse Sud-Est");
		__labels.put("ouestfrance_br", "Ouest France - Brest");
		__labels.put("vmatin_lp", "Vosges Matin - La Plaine");
		__labels.put("liberation","Lib\u00e9ration");
		__labels.put("lequipe","L'Equipe");
		__labels.put("ouestfrance_c", "Ouest France - Caen");
		__labels.put("ouestfrance_a", "Ouest France - Auray");
		__labels.put("dna_st", "Les DNA - Strasbourg et environs");
		__labels.put("ouestfrance_ss", "Ouest France - Sarthe Sud");
		__labels.put("ladepeche_ad", "La D\u00e9p\u00eache du Midi - Aveyron Decazeville");
		__labels.put("ouestfrance_vory", "Ouest France - Vend\u00e9e-Ouest-La Roche sur Yon");
		__labels.put("equipe","L'Equipe");
		__labels.put("parisien_e", "Le Parisien - Essonne");
		__labels.put("historias","Historia Sp\u00e9cial");
		__labels.put("varmatin_br", "Var Matin - Brignoles");
		__labels.put("lentreprise","L'Entreprise");
		__labels.put("ouestfrance_bc", "Ouest France - Bayeux-Caen");
		__labels.put("provence_avi", "La Provence - Avignon");
		__labels.put("ouestfrance_po", "Ouest France - Pontivy");
		__labels.put("ladepeche_c", "La D\u00e9p\u00eache du Midi - Comminges");
		__labels.put("ouestfrance_aor", "Ouest France - Alencon-Orne Est");
		__labels.put("ouestfrance_reu", "Ouest France - Rennes 1");
		__labels.put("dna_sa", "Les DNA - Saverne - Sarre union - Sarrebourg");
		__labels.put("ladepeche_g", "La D\u00e9p\u00eache du Midi - Gers");
		__labels.put("nicematin_me", "Nice Matin - Menton");
		__labels.put("ladepeche_hp", "La D\u00e9p\u00eache du Midi - Hautes-Pyr\u00e9n\u00e9es");
		__labels.put("lepoint","Le Point");
		__labels.put("ladepeche_a", "La D\u00e9p\u00eache du Midi - Aude");
		__labels.put("ouestfrance_af", "Ouest France - Argentan-Flers");
		__labels.put("marianne","Marianne");
		__labels.put("vmatin_ep", "Vosges Matin - Epinal");
		__labels.put("ouestfrance_as", "Ouest France - Angers-Segr\u00e9");
		__labels.put("classica","Classica");
		__labels.put("nicematin_va", "Nice Matin - Vall\u00e9e");
		__labels.put("ouestfrance_red", "Ouest France - Rennes 2");
		__labels.put("estrep_d", "L'Est R\u00e9publicain - Doubs");
		__labels.put("marieclaire","Marie Claire");
		__labels.put("estrep_b", "L'Est R\u00e9publicain - Belfort");
		__labels.put("nicematin_mo", "Nice Matin - Monaco");
		__labels.put("challenges","Challenges");
		__labels.put("vmatin_sd", "Vosges Matin - Saint-Di\u00e9-des-Vosges");
		__labels.put("estrep_hd", "L'Est R\u00e9publicain - Doubs - Haut-Doubs");
		__labels.put("parisien_mn", "Le Parisien - Seine et Marne Nord");
		__labels.put("varmatin_dr", "Var Matin - Draguignan");
		__labels.put("parisien_ms", "Le Parisien - Seine et Marne Sud");
		__labels.put("fag","France Antilles Guadeloupe");
		__labels.put("ouestfrance_re", "Ouest France - Redon - Pays de vilaine");
		__labels.put("parisien_vd", "Le Parisien - Val d'Oise");
		__labels.put("libre","La Libre Belgique");
		__labels.put("varmatin_tr", "Var Matin - Saint Tropez");
		__labels.put("varmatin_to", "Var Matin - Toulon");
		__labels.put("estrep_pm", "L'Est R\u00e9publicain - Pont-\u00e0-Mousson");
		__labels.put("estrep_hs", "L'Est R\u00e9publicain - Haute Sa\u00f4ne");
		__labels.put("parisien_vm", "Le Parisien - Val de Marne");
		__labels.put("scl", "Studio Cin\ufffdLive");
		__labels.put("ouestfrance_msn", "Ouest France - Le Mans-Sarthe Nord");
		__labels.put("ouestfrance_gu", "Ouest France - Guingamp");
		__labels.put("fa_g","France Antilles - Guadeloupe");
		__labels.put("expansion","L'Expansion");
		__labels.put("estrep_nc", "L'Est R\u00e9publicain - Nancy");
		__labels.put("provence_alp", "La Provence - Alpes");
		__labels.put("fa_m","France Antilles - Martinique");
		__labels.put("vmatin_re", "Vosges Matin - Remiremont");
		__labels.put("provence_mars", "La Provence - Marseille");
		__labels.put("provence_mart", "La Provence - Martigues - Istres");
		__labels.put("ouestfrance_vfl", "Ouest France - Vend\u00e9e-est-Fontenay-Lucon");
		__labels.put("estrep_mm", "L'Est R\u00e9publicain - Nancy");
		__labels.put("nicematin_cag", "Nice Matin - Cagnes");
		__labels.put("sudouest_dsl", "Sud Ouest - Dax - Sud Landes");
		__labels.put("mvva","Mieux Vivre Votre Argent");
		__labels.put("ouestfrance_vfa", "Ouest France - Vire-Falaise");
		__labels.put("nicematin_can", "Nice Matin - Cannes");
		__labels.put("jdd","Le Journal du Dimanche");
		__labels.put("varmatin_hye", "Var Matin - Hy\u00e8res");
		__labels.put("sudouest_rj", "Sud Ouest - Royan - Jonzac");
		__labels.put("ouestfrance_fs", "Ouest France - Finist\u00e8re sud");
		__labels.put("mdiplo","Le Monde diplomatique");
		__labels.put("jdf",	"Le Journal des Finances");
		__labels.put("ladepeche_ne", "La D\u00e9p\u00eache du Midi - Toulouse Nord-Est");
		__labels.put("provence_aub", "La Provence - Aubagne - La Ciotat");
		__labels.put("estrep_nn", "L'Est R\u00e9publicain - Nancy Nord");
		__labels.put("ouestfrance_pa", "Ouest France - Pays d'auge");
		__labels.put("dna_hw", "Les DNA - Haguenau - Wissembourg");
		__labels.put("estrep_ns", "L'Est R\u00e9publicain - Nancy Sud");
		__labels.put("nicematin_an", "Nice Matin - Antibes");
		__labels.put("ladepeche_o", "La D\u00e9p\u00eache du Midi - Toulouse Ouest");
		__labels.put("provence_eta", "La Provence - Etang de Berre");
		__labels.put("lemonde","Le Monde");
		__labels.put("estrep_vd", "L'Est R\u00e9publicain - Verdun");
		__labels.put("vinfo","Vocale Info");
		__labels.put("dna_hrs", "Les DNA - Haut-Rhin Sud");
		__labels.put("ouestfrance_nvpr", "Ouest France - Nantes-Vignoble-Pays de Retz");
		__labels.put("lapresse","La Presse");
		__labels.put("ladepeche_m", "La D\u00e9p\u00eache du Midi - Muret");
		__labels.put("fagu","France Guyane");
		__labels.put("varmatin_ga", "Var Matin - Le Gapeau");
		__labels.put("ouestfrance_slc", "Ouest France - Saint l\u00f4-Coutances");
		__labels.put("ladepeche_l", "La D\u00e9p\u00eache du Midi - Lot");
		__labels.put("provence_car", "La Provence - Carpentras");

		// Frequencies are seeded apart from labels and the two key sets need not match: "zeste"
		// has a frequency but no built-in label, so getLabel("zeste") returns null unless
		// labels.txt or setLabel supplies one.
		__freqs.put("lire","monthly");
		__freqs.put("scl","monthly");
		__freqs.put("mdiplo","monthly");
		__freqs.put("classica","monthly");
		__freqs.put("01neths", "monthly");
		__freqs.put("letudiant","monthly");
		__freqs.put("zeste","monthly");
		__freqs.put("coteparis","monthly");
		__freqs.put("pianiste","monthly");
		__freqs.put("mvva","monthly");
		__freqs.put("expansion","monthly");
		__freqs.put("marieclaire","monthly");
		__freqs.put("savenir","monthly");
		__freqs.put("historias","bimonthly");
		__freqs.put("nouvobs","weekly");
		__freqs.put("lepoint","weekly");
		__freqs.put("01net","weekly");
		__freqs.put("challenges","weekly");
		__freqs.put("express","weekly");
		__freqs.put("courint","weekly");
		__freqs.put("liberation", "daily");
	}
	
	/**
	 * Iterates the label map only, so ids that exist only in the frequency map are not returned.
	 * The iterator is backed by the live HashMap, so adding a new key through setLabel or
	 * loadLabels while it is in use makes next() throw ConcurrentModificationException.
	 */
	public static Iterator<String> keys() {
		return __labels.keySet().iterator();
	}
	
	/**
	 * Stores the caller's map itself rather than a copy, so later changes made through either
	 * reference are shared. Every entry set before is dropped with the old map. Passing null makes
	 * later calls to keys, getLabel, setLabel, loadLabels and saveLabels throw
	 * NullPointerException.
	 */
	public static void setLabels(HashMap<String,String> labels) {
		__labels = labels;
	}
	
	/**
	 * Returns null for an id with no label, which callers must handle.
	 */
	public static String getLabel(String pubId) {
		return __labels.get(pubId);
	}
	
	public static void setLabel(String pubId, String label) {
		// Ignoring nulls means entries added through setLabel never hold a null key or value, so a
		// null from getLabel means the id is absent.
		if (pubId == null || label == null) return;
		__labels.put(pubId, label);
	}

	/**
	 * Like setLabels, keeps the caller's map by reference and discards the current frequencies.
	 */
	public static void setFreqs(HashMap<String,String> freqs) {
		__freqs = freqs;
	}
	
	/**
	 * Returns null when no frequency is known for the id.
	 */
	public static String getFreq(String pubId) {
		return __freqs.get(pubId);
	}
	
	public static void setFreq(String pubId, String freq) {
		// Nulls are ignored, as in setLabel.
		if (pubId == null || freq == null) return;
		__freqs.put(pubId, freq);
	}

	/**
	 * Labels are read before frequencies. Each loader catches its own failure, so a missing
	 * labels.txt still lets freqs.txt load.
	 */
	public static void load(String dir) {
		loadLabels(dir);
		loadFreqs(dir);
	}
	
	/**
	 * Merges rather than replaces: a key in the file overwrites the same key in the map, and keys
	 * missing from the file keep their current values.
	 */
	public static void loadLabels(String dir) {
		if (__debug.medium)__debug.println("Loading labels");
		Properties labels = new Properties();
		
		// If the file is missing or cannot be read, the exception is printed and not rethrown. The
		// loop below then merges whatever entries Properties.load had stored before the failure,
		// possibly none, so the call always returns normally.
		try {
			try (FileInputStream fis = new FileInputStream(dir+"/labels.txt")) {
				labels.load(fis);
			}
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
		
		Iterator<Object> it = labels.keySet().iterator();
		String key;
		while(it.hasNext()) {
			// The cast holds because Properties.load stores only String keys.
			key = (String) it.next();
			if (__debug.high) __debug.println("Loading label : "+key+" - "+labels.getProperty(key));
			__labels.put(key, labels.getProperty(key));
		}
	}

	/**
	 * Same merge as loadLabels, applied to freqs.txt and the frequency map, without debug output.
	 */
	public static void loadFreqs(String dir) {
		Properties freqs = new Properties();
		
		// A read failure is printed and swallowed, and entries read before it are still merged.
		try {
			try (FileInputStream fis = new FileInputStream(dir+"/freqs.txt")) {
				freqs.load(fis);
			}
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
		
		Iterator<Object> it = freqs.keySet().iterator();
		String key;
		while(it.hasNext()) {
			key = (String) it.next();
			__freqs.put(key, freqs.getProperty(key));
		}
	}
	
	/**
	 * Copies every label into a Properties object and writes it to dir/labels.txt, replacing any
	 * existing file. A null value can only reach the map through setLabels, and it makes
	 * setProperty throw NullPointerException before the file is opened.
	 */
	public static void saveLabels(String dir) {
		Properties labels = new Properties();
		Iterator<String> it = __labels.keySet().iterator();
		String key;
		while(it.hasNext()) {
			key = it.next();
			labels.setProperty(key, __labels.get(key));
		}
		
		try {
			File f = new File(dir);
			// mkdirs creates any missing parent directories. Its result is not checked, so if it
			// fails the error shows up as an exception from FileOutputStream, which the catch
			// below prints.
			f.mkdirs();
			FileOutputStream fos = new FileOutputStream(dir+"/labels.txt");
			labels.store(fos, null);
			fos.close();
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}
	
	/**
	 * Mirrors saveLabels for the frequency map and freqs.txt, printing each entry when debug high
	 * is on.
	 */
	public static void saveFreqs(String dir) {
		if (__debug.medium) __debug.println("Saving freqs...");
		Properties freqs = new Properties();
		Iterator<String> it = __freqs.keySet().iterator();
		String key;
		while(it.hasNext()) {
			key = it.next();
			if (__debug.high) __debug.println("Adding freq to save: "+key+" - "+__freqs.get(key));
			freqs.setProperty(key, __freqs.get(key));
		}
		
		try {
			File f = new File(dir);
			f.mkdirs();
			FileOutputStream fos = new FileOutputStream(dir+"/freqs.txt");
			freqs.store(fos, null);
			fos.close();
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}
}
