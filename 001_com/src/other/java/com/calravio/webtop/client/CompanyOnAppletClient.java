/*
 * Passes entity-type messages to the Webtop applet under the function name given at construction;
 * the no-argument constructor leaves both fields null, so sendMessage then throws
 * NullPointerException.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.init.Webtop;

import java.util.Map;

public class CompanyOnAppletClient implements ICompanyOnClient
{
	private Webtop m_applet;
	private String m_functionName;
	
	public CompanyOnAppletClient() { 
	    
	}
	
	public CompanyOnAppletClient(Webtop applet, String functionName)
	{
		m_applet = applet;
		m_functionName = functionName;
	}

	public void sendMessage(SharepointEntityType entityType, Map<String, String> parameters)
	{
		m_applet.sendMessage(m_functionName, entityType, parameters);
	}
}
