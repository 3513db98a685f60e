package com.calravio.workflow.client;

/**
 * Supplies content text for a named method, or for another action on it (null for none); useCache
 * asks for the text of the last fetch instead of a new one.
 */
public interface IContentProvider
{

	public String getContent(String method, String action, boolean useCache);

}
