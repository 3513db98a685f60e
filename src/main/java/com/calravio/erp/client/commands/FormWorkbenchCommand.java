/*
 * Sends a workbench form command. The command ID and every key of the given name/value map are
 * prefixed with "workbench:".
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Hashtable;

public class FormWorkbenchCommand extends ERPFormCommand 
{
	private final Hashtable<String,String> m_nameValuePairs;
	private static final String WBPREFIX = "workbench:";

	public FormWorkbenchCommand(String sessionID, String commandID, Hashtable<String,String> nameValuePairs)
	{
		// The prefix goes on the command ID before the parent stores it, so "save" becomes
		// "workbench:save".
		super(sessionID, WBPREFIX + commandID);
		m_nameValuePairs = nameValuePairs;	
	}

	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		req.setArg("commandType", "FORM");
		
		// A null map adds no pairs. Pairs are sent in the map's iteration order, and each key gets
		// the prefix, e.g. "id" becomes "workbench:id".
		if(m_nameValuePairs != null)
		{
			for(String key : m_nameValuePairs.keySet())
			{
				String value = m_nameValuePairs.get(key);
				req.setArg(WBPREFIX + key,value);
			}
		}
		return req;
	}
}
