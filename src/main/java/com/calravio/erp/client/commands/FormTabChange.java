/*
 * Sends the fixed command "tabfolder.activate" with the number of the tab folder to activate.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormTabChange extends ERPFormCommand
{
	private int m_tabFolder = 0;
	
	public FormTabChange(String sessionID, int tabFolder)
	{
		super(sessionID, "tabfolder.activate");
		
		m_tabFolder = tabFolder;
	}
	
	public int getTabFolder()
	{
		return m_tabFolder;
	}
	
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		req.setArg("tabFolder", "" + m_tabFolder);
		
		return req;
	}	
}
