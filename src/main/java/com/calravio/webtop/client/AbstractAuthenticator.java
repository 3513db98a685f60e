/*
 * Abstract base that only obliges subclasses to supply two strings, through getServerClassName and
 * getName.
 */
package com.calravio.webtop.client;

public abstract class AbstractAuthenticator
{
	public abstract String getServerClassName();

    public abstract String getName();    
}
