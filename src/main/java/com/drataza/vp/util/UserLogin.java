package com.drataza.vp.util;

public class UserLogin {

	private String __username;
	private String __password;
	private String __serial;

	
	/**
	 * Default Constructor - all fields empty
	 */
	public UserLogin() {}
	
	
	/**
	 * @param username	Login name
	 * @param password	Login password
	 * @param serial	Just a piece of data provided by the user, to be used by the app as needed
	 */
	public UserLogin(String username, String password, String serial) {
		__username = username;
		__password = password;
		__serial = serial;
	}

	public String getUserName() {
		return __username;
	}
	
	public String getPassword() {
		return __password;
	}
	
	public void setUserName(String userName) {
		__username = userName;
	}
	
	public void setPassword(String password) {
		__password = password;
	}
	
	public String getSerial() {
		return __serial;
	}


	public void setSerial(String serial) {
		__serial = serial;
	}


	/**
	 * Only the name and password are reset; the serial keeps its value after clear().
	 */
	public void clear() {
		setUserName(null);
		setPassword(null);
	}
	
	
	@Override
	public String toString() {
		// The password is masked so that logging this object never prints it.
		return "UserLogin[user=" + __username + ", password=***, serial: "+__serial + "]";
	}
	
	
	
}
