package com.drataza.vp.util;

//TODO: revoir cette classe.
public class User extends UserLogin {

	public User() {
	}

	/**
	 * The arguments are ignored and nothing is set.
	 */
	public User(String l, String p) {
		
	}

	public User(String id) {
	}
}
