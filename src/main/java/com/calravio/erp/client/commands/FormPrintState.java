/*
 * Builds a fixed "QFLOW" business-logic command that sends a print state for a command ID, with
 * any "form:" text taken out of that ID.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormPrintState extends ERPHandlerFormCommand
{
	private String m_commandId;
	private String m_printState;

	public FormPrintState(String sessionID, String commandID, String printState)
	{
		super(sessionID);
		if (commandID.startsWith("form:"))
		{
			// String.replace removes every occurrence, e.g. "form:print" becomes "print".
			commandID = commandID.replace("form:", "");
		}
		m_commandId = commandID;
		m_printState = printState;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());

    	req.setArg("commandId", "QFLOW");
    	req.setArg("cmd.id", m_commandId);
    	req.setArg("qFlowState", m_printState);

		return req;
	}
}
