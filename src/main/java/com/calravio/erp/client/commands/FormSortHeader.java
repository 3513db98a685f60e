/*
 * Adds a sort column and direction to the request built by the parent command.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormSortHeader extends ERPFormCommand
{
	private String m_columnName = "";
	private boolean m_ascending = true;

	public FormSortHeader(String sessionID, String commandID, String columnName, boolean ascending)
	{
		super(sessionID, commandID);

		m_columnName = columnName;
		m_ascending = ascending;
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		req.setArg("sortcolumn", m_columnName);
		// The direction is sent as "asc" when ascending is true and as "desc" otherwise.
		req.setArg("sortdirection", m_ascending ? "asc" : "desc");

		return req;
	}
}
