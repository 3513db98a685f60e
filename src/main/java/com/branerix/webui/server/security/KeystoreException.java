/*
 * Checked exception for keystore failures, built from either a message or a wrapped cause.
 */
package com.branerix.webui.server.security;

public class KeystoreException extends Exception {

	public KeystoreException(String message) {
		super(message);
	}

	public KeystoreException(Exception e) {
		super(e);
	}

}
