/*
 * Holds no state; each concrete subclass must implement getServerClassName and getName, both
 * returning a String.
 */
package com.calravio.webtop.client;

public abstract class AbstractAuthorizer
{
	public abstract String getServerClassName();

    public abstract String getName();
}
