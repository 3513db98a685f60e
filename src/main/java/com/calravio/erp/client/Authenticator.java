package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractAuthenticator;

/**
 * This class is the client counterpart of the server-side BaanAuthenticator
 */
public class Authenticator extends AbstractAuthenticator
{

	public final String getName() {
		return "Baan Authenticator";
	}
	
	/**
	 * This must be the fully qualified name of the server-side counterpart. Renaming that class
	 * breaks the pairing.
	 */
	public final String getServerClassName() {
		return "com.calravio.erp.server.BaanAuthenticator";
	}

}
