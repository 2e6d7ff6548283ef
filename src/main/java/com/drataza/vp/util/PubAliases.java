/*
 * Keeps a process-wide map from publication id to a Subscription alias. getAlias returns null for
 * unknown ids, and setAliases swaps in the caller's map without copying it.
 */
package com.drataza.vp.util;

import java.util.HashMap;
import java.util.Iterator;

public class PubAliases {
	private static HashMap<String,Subscription> __aliases = new HashMap<String,Subscription>(11);
	
	public static Iterator<String> keys() {
		return __aliases.keySet().iterator();
	}
	
	public static void setAliases(HashMap<String,Subscription> aliases) {
		__aliases = aliases;
	}
	
	public static Subscription getAlias(String pubId) {
		return __aliases.get(pubId);
	}
	
	public static void setAlias(String pubId, Subscription alias) {
		__aliases.put(pubId, alias);
	}
}
