/*
 * Keeps at most one bookmark per publication issue in static state: a map from publication id to a
 * map from issue date to Bookmark, plus the latest bookmark added. add stores an entry, replacing
 * any with the same id and date, and makes it the latest; the delete methods remove entries and
 * clear the latest when it matches. init must set the directory before load or save, which read
 * and write bookmarks.json as a JSON object with an optional "latest" entry and a "bookmarks"
 * array. dateIterator returns all entries sorted for display.
 */
package com.drataza.vp.util;

import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.util.TextResources;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Keeps track of saved bookmarks (section, article in a given publication) for
 * VP users.
 *
 */
public class Bookmarks {
	
	private static Debug __debug = Debug.getInstance("BOOKMARK");

	private static String __fileDirectory;
	/**
	 * The outer key is the publication id and the inner key the issue date; inner maps are created
	 * on the first add and stay in place, possibly empty, after their entries are deleted.
	 */
	private static HashMap<String, HashMap<String, Bookmark>> __bookmarks = new HashMap<String, HashMap<String, Bookmark>>();
	/**
	 * Set by each add and cleared by the delete methods and by load; toJson writes it as a
	 * separate entry.
	 */
	private static Bookmark __latest;
	
	private static void setLatest(Bookmark b) {
		__latest = b;
		if (__debug.high)
			__debug.println("Lastest Bookmark changed to : " + __latest);
	}
	
	public static Bookmark getLatest() {
		return __latest;
	}
	
	/**
	 * Copies every bookmark into a new TreeSet, so the returned iterator does not reflect later
	 * changes. The comparator wraps each bookmark in a PublicationDef to compare by date, newest
	 * first, then by label; a TreeSet keeps only one of any bookmarks that compare equal.
	 */
	public static Iterator<Bookmark> dateIterator() {
		// sort by date, newest first
		TreeSet<Bookmark> set = new TreeSet<Bookmark>(new Comparator<Bookmark>() {
			public int compare(Bookmark v1, Bookmark v2) {
				PublicationDef def1 = new PublicationDef(v1.__pubId, null, v1.__date, TextResources.getInstance());
				PublicationDef def2 = new PublicationDef(v2.__pubId, null, v2.__date, TextResources.getInstance());

				int comp = def1.getDate().compareTo(def2.getDate());
				if (comp != 0)
					return -comp; // reverse order

				return def1.getLabel().compareTo(def2.getLabel());
			}
		});

		Iterator<HashMap<String, Bookmark>> bookmarks = __bookmarks.values().iterator();
		while (bookmarks.hasNext()) {
			HashMap<String, Bookmark> bSet = bookmarks.next();

			Iterator<Bookmark> bookmark = bSet.values().iterator();
			while (bookmark.hasNext())
				set.add(bookmark.next());
		}

		return set.iterator();
	}

	/**
	 * Overloads without a created argument stamp the bookmark with the current time; overloads
	 * without saveBookmarks do not write the file.
	 */
	public static void add(String pubId, String date, int section, int article, int sentence) {
		add(pubId, date, section, article, sentence, false);
	}
	
	public static void add(String pubId, String date, int section, int article, int sentence, long created) {
		add(pubId, date, section, article, sentence, created, false);
	}
	
	public static void add(String pubId, String date, int section, int article, int sentence, boolean saveBookmarks) {
		add(pubId, date, section, article, sentence, System.currentTimeMillis(), saveBookmarks);
	}

	/**
	 * Add a new bookmark to the current list, make it the latest one and, if
	 * requested, save the list in the bookmarks file.
	 */
	public static void add(String pubId, String date, int section, int article, int sentence, long created, boolean saveBookmarks) {		
		// Returns before any state changes, so the latest bookmark is also left as it was.
		if ("aide".equals(pubId)) // don't track help files
			return;

		Bookmark b = new Bookmark(pubId, date, section, article, sentence, created);

		HashMap<String, Bookmark> map = __bookmarks.get(pubId);
		if (map == null) {
			map = new HashMap<String, Bookmark>();
			__bookmarks.put(pubId, map);
		}
		// A second add for the same publication and date replaces the earlier bookmark.
		map.put(date, b);
		
		setLatest(b); // consider latest as new bookmark

		if (saveBookmarks)
			save();
	}

	/**
	 * Builds the file text by concatenation: with a latest bookmark the result looks like
	 * {"latest":{...},"bookmarks":[{...},{...}]}, and with no latest and no entries it is
	 * {"bookmarks":[]}. The comma after the latest object is needed because the bookmarks key
	 * always follows.
	 */
	private static String toJson() {
		String json = "";
		if (__latest != null)
			json = "\"latest\":" + "{\"pub_id\":\"" + __latest.getPubId() + "\",\"date\": \"" + __latest.getDate() + "\",\"section\": " + __latest.getSection() + ",\"article\": " + __latest.getArticle() + ",\"sentence\": " + __latest.getSentence() + ",\"created\": " + __latest.getCreated() + "},";
		
		String bString = "";
		Iterator<HashMap<String, Bookmark>> bookmarks = __bookmarks.values().iterator();
		boolean first = true;
		while (bookmarks.hasNext()) {
			HashMap<String, Bookmark> bSet = bookmarks.next();

			Iterator<Bookmark> bookmark = bSet.values().iterator();
			while (bookmark.hasNext()) {
				Bookmark b = bookmark.next();
				// The first flag puts commas only between objects, across all inner maps.
				if (!first)
					bString += ",";
				else
					first = false;
				bString += "{"
					+ "\"pub_id\":\"" + b.getPubId() + "\","
					+ "\"date\":\"" + b.getDate() + "\","
					+ "\"section\":" + b.getSection() + ","
					+ "\"article\":" + b.getArticle() + ","
					+ "\"sentence\":" + b.getSentence() + ","
					+ "\"created\":" + b.getCreated()
					+ "}";
			}
		}
		
		json += "\"bookmarks\":[" + bString + "]";
		return '{' + json + '}';
	}

	/**
	 * Set the file directory path where the bookmarks file is located on disk.
	 */
	public static void init(String dir) {
		__fileDirectory = dir;
	}
	
	private static String getJsonString(JsonObject json, String key) {
		JsonElement elem = json.get(key);
		if (elem == null || elem.isJsonNull())
			return null;
		return elem.getAsString();
	}
	
	/**
	 * Missing or JSON-null numbers read as -1, so a bookmark saved without section, article,
	 * sentence or created comes back with -1 in that field.
	 */
	private static int getJsonInt(JsonObject json, String key) {
		JsonElement elem = json.get(key);
		if (elem == null || elem.isJsonNull())
			return -1;
		return elem.getAsInt();
	}
	
	private static long getJsonLong(JsonObject json, String key) {
		JsonElement elem = json.get(key);
		if (elem == null || elem.isJsonNull())
			return -1;
		return elem.getAsLong();
	}

	/**
	 * Loads the bookmarks from the JSON bookmarks file, skipping those whose
	 * publication no longer exists in the given directory.
	 */
	public static void load(String pubDir) {
		// Entries are merged into the current map, which is not cleared first. Each entry is
		// checked against pubDir with an issue time of "000000" and skipped when Paper.exists
		// reports it absent. Because every add sets the latest, the stored latest entry below
		// overrides it, and the latest becomes null when the file has none.
		try {
			// A missing file, malformed JSON or a missing "bookmarks" array throws into the catch
			// below, keeping any entries added before the failure.
			JsonObject json = JsonParser.parseReader(new FileReader(new File(__fileDirectory + "/bookmarks.json"))).getAsJsonObject();
			for (JsonElement bookmark : json.get("bookmarks").getAsJsonArray()) {
				JsonObject b = bookmark.getAsJsonObject();
				String pubId = getJsonString(b, "pub_id");
				String date = getJsonString(b, "date");
				PublicationDef def = new PublicationDef(pubId, "");
				def.setDate(date);
				def.setIssueTime("000000");
				if (!Paper.exists(def, pubDir)) {
					if (__debug.medium) 
						__debug.println("Bookmark file not found.");
					continue;
				}

				// Uses the created overload without saving, so loading never rewrites the file.
				add(pubId, date, getJsonInt(b, "section"), getJsonInt(b, "article"), getJsonInt(b, "sentence"), getJsonLong(b, "created"));
			}

			JsonObject obj = json.getAsJsonObject("latest");
			if (obj != null) {
				// The latest entry is also added to the map, and dropped again below when its
				// publication is no longer on disk.
				add(getJsonString(obj, "pub_id"), getJsonString(obj, "date"), getJsonInt(obj, "section"), getJsonInt(obj, "article"), getJsonInt(obj, "sentence"), getJsonLong(obj, "created"));
				PublicationDef def = new PublicationDef(__latest.getPubId(), "");
				def.setDate(__latest.getDate());
				def.setIssueTime("000000");
				
				if (!Paper.exists(def, pubDir)) {
					if (__debug.medium) 
						__debug.println("Latest bookmark file not found.");
					delete(__latest);
				}
			} else {
				__latest = null;
			}
		} catch (Exception e) {
			// unreadable bookmarks file on disk - drop latest bookmark
			deleteLatest();
			ExceptionDebug.printStackTrace(e);
		}
	}

	/**
	 * Save the JSON bookmarks file on disk
	 */
	public static void save() {
		// Creates the directory if needed and overwrites bookmarks.json with the whole current
		// state; failures, including a directory never set by init, are only printed.
		try {
			File f = new File(__fileDirectory);
			f.mkdirs();
			PrintWriter pw = new PrintWriter(new File(f, "bookmarks.json"));
			pw.print(toJson());
			pw.close();
		} catch (Exception e) {
			ExceptionDebug.printStackTrace(e);
		}
	}

	public static void deleteLatest() {
		__latest = null;
	}

	public static void deleteAll() {
		__bookmarks.clear();
		deleteLatest();
	}

	public static void delete(String pubId) {
		// Drops every issue of the publication at once.
		__bookmarks.remove(pubId);
		if (__latest != null && __latest.__pubId.equals(pubId))
			deleteLatest();
	}

	public static void delete(String pubId, String date) {
		HashMap<String, Bookmark> map = __bookmarks.get(pubId);
		if (map != null) {
			Bookmark b = map.remove(date);
			// The latest is cleared only when a bookmark was actually removed and the latest has
			// the same publication and date.
			if ((b != null) && (__latest != null) && (__latest.__pubId.equals(pubId)) && __latest.__date.equals(date))
				deleteLatest();
		}
	}

	public static void delete(Bookmark bookmark) {
		if (bookmark == null)
			return;

		HashMap<String, Bookmark> map = __bookmarks.get(bookmark.getPubId());
		if (map != null) {
			map.remove(bookmark.getDate());
			// Unlike delete(pubId, date), this clears a matching latest even when nothing was
			// removed, as long as a map exists for the publication.
			if ((__latest != null) && (__latest.__pubId.equals(bookmark.getPubId())) && __latest.__date.equals(bookmark.getDate()))
				deleteLatest();
		}
	}

	public static void delete(PublicationDef def) {
		delete(def.getPubId(), def.getDate());
	}

	// ===========================================================================================

	/**
	 * Holds all information related to a bookmark.
	 */
	public static class Bookmark {
		/**
		 * The constructors are private and there are no setters, so only Bookmarks creates entries
		 * and no code here changes them afterwards.
		 */
		private String __pubId, __date;
		private int __section, __article, __sentence;
		private long __created;

		private Bookmark(String pubId, String date, int section, int article, int sentence) {
			this(pubId, date, section, article, sentence, System.currentTimeMillis());
		}

		private Bookmark(String pubId, String date, int section, int article, int sentence, long created) {
			__pubId = pubId;
			__date = date;
			__section = section;
			__article = article;
			__sentence = sentence;
			__created = created;
		}

		public String toString() {
			return "[Bookmark - publication: " + __pubId + ", issue date: " + __date + ", section: " + __section + ", article: " + __article + ", sentence: " + __sentence + ", created: " + __created + "]";
		}

		/**
		 * Returns the id of the publication.
		 */
		public String getPubId() {
			return __pubId;
		}

		/**
		 * Returns the issue date of the publication.
		 */
		public String getDate() {
			return __date;
		}

		/**
		 * Returns the section number of the publication.
		 */
		public int getSection() {
			return __section;
		}

		/**
		 * Returns the article number of the publication.
		 */
		public int getArticle() {
			return __article;
		}
		
		/**
		 * Returns the sentence of the publication.
		 */
		public int getSentence() {
			return __sentence;
		}

		/**
		 * Returns when this Bookmark was added (as returned by
		 * System.currentTimeMillis()).
		 */
		public long getCreated() {
			return __created;
		}
	} // end of inner class Bookmark (VP)
}
