/*
 * Adds one row number as "tuples" to the request built by the parent command.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormSingleRowCommand extends ERPFormCommand
{
	private int m_rowNo = 0;

	public FormSingleRowCommand(String sessionID, int rowNo, String commandID)
	{
		super(sessionID, commandID);
		m_rowNo = rowNo;
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);

		// The row is sent exactly as given, with no one-added shift as the multi-row commands
		// apply.
		String tuplestext = "" + m_rowNo;

    	req.setArg("tuples", tuplestext);

		return req;
	}
}
