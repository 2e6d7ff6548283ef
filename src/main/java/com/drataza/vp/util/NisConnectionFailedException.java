package com.drataza.vp.util;

/**
 * Cette exception est déclenchée lors d'un problème de connexion à NIS.
 */
public class NisConnectionFailedException extends Exception {

	private static final long serialVersionUID = -5815219340059332955L;

	/**
	 * Constructeur.
	 */
	public NisConnectionFailedException() {
		super();
	}
	
	/**
	 * Constructeur.
	 * @param reason la cause de l'exception
	 */
	public NisConnectionFailedException(String reason) {
		super(reason);
	}

	/**
	 * Keeps the underlying exception as the cause so its stack trace is preserved.
	 */
	public NisConnectionFailedException(Exception e) {
		super(e);
	}
}
