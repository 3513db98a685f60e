/*
 * Builds a getFormFieldData request that passes the caller's where-clause text through unchanged
 * to filter the form's data.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormFilter extends ERPHandlerFormCommand
{
	private String m_where = "";

	public FormFilter(String sessionID, String where)
	{
		super(sessionID);
		m_where = where;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("method", "getFormFieldData");
    	req.setArg("sessionId", getSessionID());

    	req.setArg("whereClause", m_where);

		return req;
	}
}
