/*
 * Sends a named event as the first event argument, wrapped in an EVENT element string.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormEvent extends ERPHandlerFormCommand {
	private String m_event = "";
	
	public FormEvent(String sessionID, String event) {
		super(sessionID);
		m_event = event;
	}
	
	public Request getRequest(Framework framework) {
		Request req = getCommLib(framework).createRequest("DataServlet", "erp");
		req.setArg("method", "callBusinessLogic");
		req.setArg("sessionId", getSessionID());		
		// The event name goes between the quotes as it is, so save gives <EVENT
		// ID="save"></EVENT>.
		req.setArg("eventId1", "<EVENT ID=\"" + m_event +  "\"></EVENT>");
		
		return req;
	}	
}
