/*
 * Builds a "new.occurrence" business-logic request that carries only the session ID.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormNewOccurrence extends ERPHandlerFormCommand
{
	public FormNewOccurrence(String sessionID)
	{
		super(sessionID);
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("eventId1", "new.occurrence");
    	req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());

		return req;
	}
}
