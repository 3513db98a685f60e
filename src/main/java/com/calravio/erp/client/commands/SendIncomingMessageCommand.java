/*
 * Sends an "incoming.message" business-logic request carrying the message type and its XML data,
 * both passed through as given.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class SendIncomingMessageCommand extends ERPHandlerFormCommand
{
	private String messageType;
	private String messageData;

	public SendIncomingMessageCommand(String sessionID, String messageType, String messageData)
	{
		super(sessionID);
		this.messageType = messageType;
		this.messageData = messageData;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("eventId1", "incoming.message");
    	req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());
    	req.setArg("message.type", messageType);
    	req.setArg("message.xmldata", messageData);    	

		return req;
	}
}
