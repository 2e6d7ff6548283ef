package com.drataza.vp.util;

import com.drataza.util.DratazaResource;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.xml.Directory;
import com.drataza.xml.XmlUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * Node of a section tree: holds articles keyed by id and ordered child sections, and keeps a link
 * to its parent so getRoot can walk up.
 */
public class Section implements PaperItem {

	private static final long serialVersionUID = -2299379421512533557L;

	private String __name;

	private String __id;

	private HashMap<String, Article> __articles;

	private LinkedList<Section> __sections;

	private Section __parent;

	private long __rank;
	
	protected DratazaResource __resources;

	// ***** Attributs de navigation
	
	private int __currentArticle;

	private int __currentSection;

	// ***** Attributs de Debug
	
	protected static Debug __debug = Debug.getInstance("SECTION");

	/**
	 * Shared by every instance and never reset, so ids are unique within one run only; the
	 * increment is not synchronized.
	 */
	private static long ID = 1;

	/**
	 * Constructeur pour le root de l'arbre.
	 */
	public Section(DratazaResource res) {
		this(null, res);
	}

	public Section(Section parent, DratazaResource resource) {
		__resources = resource;
		// Ids are handed out in construction order, so the first section built gets "1", the next
		// "2", and so on.
		__id = "" + ID++;
		this.__parent = parent;
	}

	public Section(Section parent, Directory dir, DratazaResource resource) {
		this(parent, resource);
		if (dir != null) {
			load(dir);
		}
	}

	/**
	 * Only the articles of the JSON object are read here; child sections come from loadSections,
	 * which a caller must invoke.
	 */
	public Section(Section parent, JsonObject json, DratazaResource resource) {
		this(parent, resource);
		if (json != null) {
			loadSection(json);
		}
	}

	/**
	 * A section counts as empty when it has neither child sections nor articles; loaders drop
	 * empty children for this reason.
	 */
	public boolean isEmpty() {
		return (__sections == null || __sections.size() == 0) && (__articles == null || __articles.size() == 0);
	}

	public Section getParent() {
		return __parent;
	}

	@Override
	public Section getRoot() {
		if (__parent == null) {
			return this;
		}
		Section parent = __parent;
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * Retourne la position de la section courant.<br>
	 * C'est le bookmarker.
	 * 
	 * @return int la position.
	 */
	public int getCurrentSection() {
		return __currentSection;
	}

	/**
	 * Positionne la position de la section courant. C'est le bookmarker.
	 * 
	 * @param current
	 *            la position.
	 */
	public void setCurrentSection(int current) {
		__currentSection = current;
	}

	/**
	 * Retourne la position de l'article courant. C'est le bookmarker.
	 * 
	 * @return int la position.
	 */
	public int getCurrentArticle() {
		return __currentArticle;
	}

	/**
	 * Positionne la position de l'article courant.<br>
	 * C'est le bookmarker.
	 * 
	 * @param current
	 *            la position.
	 */
	public void setCurrentArticle(int current) {
		__currentArticle = current;
	}

	/**
	 * Regarde si la section a deja ete charge.
	 * 
	 * @return boolean true si deja charge.
	 */
	protected boolean loaded() {
		// Either collection being allocated means a load ran, even if it found nothing.
		return __articles != null || __sections != null;
	}

	/**
	 * The list is allocated before the null check, so a null array still leaves the section marked
	 * as loaded with no children.
	 */
	protected void loadSections(JsonArray jsonSections) {
		__sections = new LinkedList<Section>();
		if (jsonSections == null) return;
		Section section;
		for (JsonElement json : jsonSections) {
			section = new Section(this, json.getAsJsonObject(), this.__resources);
			// Children built from JSON have no sub-sections, so one with no articles is empty and
			// gets dropped.
			if (!section.isEmpty()) {
				__sections.addLast(section);
			}
		}
	}

	protected void loadSection(JsonObject jsonSection) {
		__articles = new HashMap<String, Article>(11);
		__name = Paper.getJsonString(jsonSection, "name");
		
		if (__name != null) {
			__name = __name.trim();
		}

		if (__debug.high) __debug.println("Loading section : " + __name);

		// A missing or non-numeric rank falls back to 0, which sorts such sections first among
		// positive ranks.
		try {
			__rank = Long.parseLong(Paper.getJsonString(jsonSection, "rank"));
		} catch (Exception ignore) {
			__rank = 0L;
		}
		
		JsonElement tmp = jsonSection.get("articles");
		if (tmp != null && !tmp.isJsonNull()) {
			Article article;
			JsonArray jsonArticles = tmp.getAsJsonArray();
			for (JsonElement articleJson : jsonArticles) {
				article = new Article(this, articleJson.getAsJsonObject());
				// Articles sharing an id replace each other; the last one read wins.
				__articles.put(article.getId(), article);
			}
		}
	}

	/**
	 * Builds the section from an XML directory, recursing into nested "section" entries and
	 * collecting "article" entries; other names are only logged.
	 */
	protected void load(Directory dir) {
		__name = dir.getAttribute("name");
		
		if (__name != null) {
			__name = __name.trim();
		}

		if (__debug.high) __debug.println("Loading section : " + __name);

		__articles = new HashMap<String, Article>(11);
		__sections = new LinkedList<Section>();

		try {
			__rank = Long.parseLong(dir.getAttribute("rank"));
		} catch (Exception ignore) {
			__rank = 0;
		}

		Iterator<Directory> it = dir.iterator();
		Section section;
		while (it.hasNext()) {
			try {
				Directory tmpDir = it.next();
				String name = tmpDir.getName();
				if ("section".equals(name)) {
					section = new Section(this, tmpDir, __resources);
					if (!section.isEmpty()) {
						__sections.addLast(section);
					}
				} else if ("article".equals(name)) {
					Article article = new Article(this, tmpDir);
					__articles.put(article.getId(), article);
				} else if (__debug.medium) {
					__debug.println("Unknown structure : " + name);
				}
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
		}
	}

	// ***** Articles.

	/**
	 * Obtenir un iterateur sur les articles d'une section.
	 */
	public Iterator<Article> getArticlesIterator() {
		return getArticlesSet().iterator();
	}
	private Set<Article> getArticlesSet() {
		// Orders by rank, then by name with null taken as "". Ties return -1 instead of 0, so
		// items with equal rank and name are all kept rather than merged; the order between them
		// is not defined.
		TreeSet<Article> set = new TreeSet<Article>(new Comparator<Article>() {
			public int compare(Article a1, Article a2) {
				// The long difference is cast to int, which gives the right sign only while ranks
				// differ by less than about 2^31.
				int compare = (int) (a1.getRank() - a2.getRank());
				if (compare == 0) {
					String n1 = a1.getName();
					if (n1 == null) {
						n1 = "";
					}
					String n2 = a2.getName();
					if (n2 == null) {
						n2 = "";
					}
					compare = n1.compareTo(n2);
					if (compare == 0) {
						compare = -1;
					}
				}
				return compare;
			}
		});
		// Throws NullPointerException if no load has allocated the article map.
		set.addAll(__articles.values());
		return set;
	}
	public Article[] getArticlesArray() {
		Set<Article> articles = getArticlesSet();
		// Never null here; getArticlesSet always returns a set.
		if (articles != null) {
			return articles.toArray(new Article[0]);
		}
		return new Article[0];
	}

	/**
	 * Obtenir un iterateur sur les sections d'une section.
	 */
	public Iterator<Section> getSectionsIterator() {
		return getSectionsSet().iterator();
	}
	public Set<Section> getSectionsSet() {
		// Same ordering as articles: rank, then name, with ties kept through -1.
		TreeSet<Section> set = new TreeSet<Section>(new Comparator<Section>() {
			public int compare(Section a1, Section a2) {
				if (a1.getRank() != a2.getRank()) {
					return (int) (a1.getRank() - a2.getRank());
				}
				String n1 = a1.getName();
				if (n1 == null) {
					n1 = "";
				}
				String n2 = a2.getName();
				if (n2 == null) {
					n2 = "";
				}
				int compare = n1.compareTo(n2);
				if (compare == 0) {
					return -1;
				}
				return compare;
			}
		});
		if (__sections != null) {
			set.addAll(__sections);
		}
		return set;
	}
	public Section[] getSectionsArray() {
		return this.getSectionsSet().toArray(new Section[0]);
	}

	/**
	 * Donne la position d'une section dans la liste des sous-sections
	 * (ordre de chargement).
	 */
	public int getSectionIndex(Section section) {
		// Index follows load order, not the sorted order of getSectionsArray; throws if no
		// sections list was allocated.
		for (int i = 0; i < this.__sections.size(); i++) {
			if (this.__sections.get(i) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Donne une section d'une section (le fils directe de l'arbre).
	 */
	public Section getSection(int index) {
		return this.__sections.get(index);
	}

	// ***** Content.
	
	private Set<PaperItem> getContentSet() {
		// Articles always come before sections. Articles sort by rank then name. Sections sort by
		// rank, then a headline name first (either spelling of "a la une", or a name starting with
		// "edito"), then by lower-cased name, a missing name counting as empty.
		TreeSet<PaperItem> set = new TreeSet<PaperItem>(new Comparator<PaperItem>() {
			public int compare(PaperItem o1, PaperItem o2) {
				if (o1 instanceof Article && !(o2 instanceof Article)) {
					return -1;
				}
				if (!(o1 instanceof Article) && o2 instanceof Article) {
					return 1;
				}
				if (o1 instanceof Article && o2 instanceof Article) {
					// Les deux sont des articles.
					Article a1 = (Article) o1;
					Article a2 = (Article) o2;
					if (a1.getRank() != a2.getRank()) {
						return (int) (a1.getRank() - a2.getRank());
					}
					String n1 = a1.getName();
					if (n1 == null) {
						n1 = "";
					}
					String n2 = a2.getName();
					if (n2 == null) {
						n2 = "";
					}
					int compare = n1.compareTo(n2);
					if (compare == 0) {
						return -1;
					}
					return compare;
				}
				if (o1 instanceof Section && o2 instanceof Section) {
					// Les deux sont des sections.
					Section s1 = (Section) o1;
					Section s2 = (Section) o2;
					if (s1.getRank() != s2.getRank()) {
						return (int) (s1.getRank() - s2.getRank());
					}
					String name1 = s1.getName() == null ? "" : s1.getName().toLowerCase();
					String name2 = s2.getName() == null ? "" : s2.getName().toLowerCase();
					// Checks on name1 come first, so when both sections match a headline name the
					// result is -1 both ways round.
					if (name1.equals("a la une")) {
						return -1;
					}
					if (name1.equals("\u00e0 la une")) {
						return -1;
					}
					if (name1.startsWith("edito")) {
						return -1;
					}
					if (name1.startsWith("\u00e9dito")) {
						return -1;
					}
					if (name2.equals("a la une")) {
						return 1;
					}
					if (name2.equals("\u00e0 la une")) {
						return 1;
					}
					if (name2.startsWith("edito")) {
						return 1;
					}
					if (name2.startsWith("\u00e9dito")) {
						return 1;
					}
					return name1.compareTo(name2);
				}
				// Only reached for items that are neither articles nor sections; 0 makes the set
				// keep just one of them.
				return 0;
			}
		});
		if (__articles != null) {
			set.addAll(__articles.values());
		}
		if (__sections != null) {
			set.addAll(__sections);
		}
		return set;
	}
	/**
	 * Donne la position d'une entree (article ou section) par rapport a l'ordre de presentation
	 * (tri par rank puis name)
	 */
	public int getArticleIndex(Article a) {
		// Position is taken in the full content order, articles first, so for an article it equals
		// its rank among articles.
		PaperItem[] articles = getContentArray();
		for (int i = 0; i < articles.length; i++) {
			if (articles[i] == a) return i;
		}
		return -1;
	}
	/**
	 * Retourne une liste triee des entrees (articles puis sections) de la section. 
	 */
	public PaperItem[] getContentArray() {
		return this.getContentSet().toArray(new PaperItem[0]);
	}

	/**
	 * Retourne le nombre d'article dans la section. 
	 */
	public int getNumArticles() {
		return __articles.size();
	}

	/**
	 * Retourne un article dans la section.
	 */
	public Article getArticle(String id) {
		return __articles.get(id);
	}
	/**
	 * Retourne un article dans la section.
	 */
	public Article getArticle(int position) {
		PaperItem[] articles = getContentArray();
		if (articles.length > position && articles[position] instanceof Article) {
			// Positions past the articles fall on sections and give null; negative positions
			// throw.
			return (Article) articles[position];
		}
		return null;
	}

	/**
	 * Obtenir le rang de la section.
	 */
	public long getRank() {
		return __rank;
	}

	/**
	 * Retoune l'id d'une section.
	 */
	public String getId() {
		return __id;
	}

	/**
	 * Retourne le nom de la section.
	 */
	public String getName() {
		return __name;
	}

	/**
	 * Retourne l'etat de la section.
	 */
	@Override
	public String toString() {
		if (__resources == null) return getName();
		// Plural label only above one, so both 0 and 1 take the singular key.
		if (__articles.size() > 1) {
			return getName() + " (" + __articles.size() + " " + __resources.get("articles") + ")";
		}
		return getName() + " (" + __articles.size() + " " + __resources.get("article") + ")";
	}

	/**
	 * Donne une description de la section au format XML.
	 * 
	 * @param id
	 *            l'id Xml de la section.
	 */
	public String toXml(int id) {
		return toXml(id, false);
	}

	/**
	 * Donne une description de la section au format XML.
	 * 
	 * @param id
	 *            l'id Xml de la section.
	 * @param toc
	 *            indique si c'est utilise pour une table des matieres.
	 */
	public String toXml(int id, boolean toc) {
		// Returns null, not an empty element, when there are no articles; child sections are never
		// written.
		StringBuffer buffer = new StringBuffer(1001);
		if (__articles == null || __articles.size() == 0)
			return null;
		buffer.append("<section rank=\"");
		buffer.append(this.getRank());
		buffer.append("\" name=\"");
		buffer.append(XmlUtil.xmlEncode(__name));
		buffer.append("\" id=\"");
		buffer.append(id);
		// size counts articles in the map, which may exceed the elements written if the set keeps
		// fewer.
		buffer.append("\" size=\"");
		buffer.append(__articles.size());
		buffer.append("\">");
		Article article;
		for (Iterator<Article> it = this.getArticlesIterator(); it.hasNext();) {
			article = it.next();
			buffer.append(article.toXml(toc));
		}
		buffer.append("</section>");

		return buffer.toString();
	}

}
