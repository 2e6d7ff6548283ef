/*
 * Holds one article of a paper section and writes it back out as an XML article element. Its
 * fields are filled either from an XML Directory or from a JSON object. Both loaders parse rank
 * and page leniently, derive a folio from the page when none is given, and store the text fields
 * as read. The word count comes from the source; when it is absent, it is counted from the content
 * when the XML is built or the content is replaced. Each instance takes a sequential id from a
 * static counter and keeps its parent section, through which getRoot reaches the root.
 */
package com.drataza.vp.util;

import com.drataza.util.Debug;
import com.drataza.xml.Directory;
import com.drataza.xml.XmlUtil;
import com.google.gson.JsonObject;

import java.util.Scanner;

/**
 * An article of a paper section, loaded from XML or JSON.
 */

public class Article implements PaperItem {

	private static final long serialVersionUID = 435840882422258261L;
	private String __id, __name, __url, __author, __abstract, __content;
	private Integer __page = null;
	private String __folio;
	/**
	 * -1 marks a rank that was never loaded; toXml omits the rank attribute only in that case,
	 * while both loaders set 0 when the value is missing or not a number.
	 */
	private long __rank = -1l;
	private String __words;
	private Section __section;
	protected static Debug __debug = Debug.getInstance("ARTICLE");
	/**
	 * Shared by all instances and advanced once per constructed article, so ids run 1, 2, 3 in
	 * creation order.
	 */
	private static long ID = 1; // unique id counter

	public Article(Section section) {
		__id = "" + ID++;
		__section = section;
	}

	public Article(Section section, Directory dir) {
		this(section);
		load(dir);
	}

	public Article(Section section, JsonObject articleJson) {
		this(section);
		loadArticle(articleJson);
	}
	
	public Section getSection() {
		return this.__section;
	}
	
	@Override
	public Section getRoot() {
		return this.__section.getRoot();
	}

	/**
	 * Load all attributes and elements from a JSON object.
	 */
	private void loadArticle(JsonObject json) {
		try {
			__rank = Long.parseLong(Paper.getJsonString(json, "rank"));
		} catch (Exception e) {
			__rank = 0;
		}

		// A missing or non-numeric page leaves __page null, which later suppresses both the page
		// attribute and the folio fallback.
		try {
			__page = Integer.parseInt(Paper.getJsonString(json, "page"));
		} catch (Exception e) {
		}

		__folio = Paper.getJsonString(json, "folio");
		// Example: no folio and a page of "12" gives a folio of "12"; no folio and an unparsable
		// page leaves both null.
		if (__folio == null)
			__folio = __page == null ? null : "" + __page;
		
		__name = Paper.getJsonString(json, "name");
		if (__debug.high)
			__debug.println("  Loading article : " + __name);
		
		__url = Paper.getJsonString(json, "url");
		__words = Paper.getJsonString(json, "words");
		
		__author = Paper.getJsonString(json, "author");
		__abstract = Paper.getJsonString(json, "abstract");
		__url = Paper.getJsonString(json, "url");
		__content = Paper.getJsonString(json, "content");
	}

	/**
	 * Load all attributes and elements from a XML tag.
	 */
	private void load(Directory dir) {
		try {
			__rank = Long.parseLong(dir.getAttribute("rank"));
		} catch (Exception e) {
			__rank = 0;
		}

		String page = dir.getAttribute("page");
		try {
			__page = Integer.parseInt(page);
		} catch (Exception e) {
		}

		__folio = dir.getAttribute("folio");
		if (__folio == null)
			__folio = __page == null ? null : "" + __page; // convert page to
															// string

		__words = dir.getAttribute("words");

		__name = dir.getValue("name");
		__author = dir.getValue("author");
		__abstract = dir.getValue("abstract");
		__url = dir.getValue("url");
		__content = dir.getValue("content");
	}

	public long getRank() {
		return __rank;
	}

	public Integer getPage() {
		return __page;
	}

	public String getFolio() {
		return __folio;
	}

	public String getWords() {
		return __words;
	}
	
	/**
	 * Counts whitespace-separated tokens with Scanner's default delimiter, so "Hello  big\nworld"
	 * gives "3"; __content must be non-null here, since a Scanner cannot wrap a null string.
	 */
	private void recomputeWords() {
		int words = 0;
		Scanner sc = new Scanner(__content);
		while (sc.hasNext()) {
			sc.next();
			words++;
		}
		sc.close();
		__words = "" + words;
	}

	public String getUrl() {
		return __url;
	}

	public String getId() {
		return __id;
	}

	public String getName() {
		return __name;
	}
	
	public void setName(String name) {
		__name = name;
	}

	public String getAuthor() {
		return __author;
	}

	public String getAbstract() {
		return __abstract;
	}

	public String getContent() {
		return __content;
	}
	
	/**
	 * Replacing the content always recounts the words, so any count loaded from the source is
	 * discarded.
	 */
	public void setContent(String content) {
		__content = content;
		recomputeWords();
	}

	@Override
	public String toString() {
		return getName();
	}

	public String toXml() {
		return toXml(false);
	}

	/**
	 * With toc true, only the attributes and name are written, giving a table-of-contents entry;
	 * otherwise url, author and abstract elements are always emitted, empty when their field is
	 * null, followed by the content.
	 */
	public String toXml(boolean toc) {
		// A null content yields null rather than an element, and this check also keeps
		// recomputeWords below from seeing null.
		if (__content == null)
			return null; // something went wrong

		StringBuffer buffer = new StringBuffer(1001);
		buffer.append("<article ");
		if (getRank() != -1) {
			buffer.append("rank=\"");
			buffer.append(getRank());
			buffer.append("\" ");
		}
		if (getPage() != null) {
			buffer.append("page=\"");
			buffer.append(getPage());
			buffer.append("\" ");
		}
		if (getFolio() != null) {
			buffer.append("folio=\"");
			buffer.append(getFolio());
			buffer.append("\" ");
		}
		if (getWords() == null)
			recomputeWords(); // Called if getWords() hasn't been set
		buffer.append("words=\"");
		buffer.append(getWords());
		buffer.append("\" ");
		buffer.append("><name>");
		buffer.append(XmlUtil.xmlEncode(getName()));
		buffer.append("</name>");
		if (!toc) {
			buffer.append("<url>");
			if (__url != null)
				buffer.append(XmlUtil.xmlEncode(getUrl()));
			buffer.append("</url><author>");
			if (__author != null)
				buffer.append(XmlUtil.xmlEncode(getAuthor()));
			buffer.append("</author><abstract>");
			if (__abstract != null)
				buffer.append(XmlUtil.xmlEncode(getAbstract()));
			buffer.append("</abstract><content>");
			buffer.append(XmlUtil.xmlEncode(getContent()));
			buffer.append("</content>");
		}

		buffer.append("</article>");

		return buffer.toString();
	}
}
