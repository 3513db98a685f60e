/*
 * Creates the shared callBusinessLogic request carrying the session ID and the command ID;
 * subclasses call this getRequest and append their own arguments.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class ERPFormCommand extends ERPHandlerFormCommand {
	
	/**
	 * The constructor replaces this default with its command ID argument.
	 */
	private String m_commandID = "";
	
	public ERPFormCommand(String sessionID, String commandID) {
		super(sessionID);
		m_commandID = commandID;		
	}
	
	public Request getRequest(Framework framework) {

		Request req = getCommLib(framework).createRequest("DataServlet", "erp");
		req.setArg("method", "callBusinessLogic");
		req.setArg("sessionId", getSessionID());
		req.setArg("commandId", m_commandID);
		
		return req;
	}	
	
	public String getCommandID() {
		return m_commandID;
	}
}
