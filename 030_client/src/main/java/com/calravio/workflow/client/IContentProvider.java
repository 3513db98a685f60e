package com.calravio.workflow.client;

/**
 * Supplies content text for a named method; reload asks for a fresh fetch instead of a cached one.
 */
public interface IContentProvider
{

	public String getContent(String method, boolean reload);

}
