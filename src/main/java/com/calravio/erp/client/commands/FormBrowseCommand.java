/*
 * Requests a zoom event for one field of one row, sending the row number, field name and value as
 * the first numbered event.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormBrowseCommand extends ERPHandlerFormCommand {
	private int m_rowNo 		 = 0;
	private String m_fieldName	 = "";
	private String m_fieldValue  = "";	
		
	public FormBrowseCommand(String sessionID, int rowNo, String fieldName, String fieldValue) {
		super(sessionID);
		m_rowNo		= rowNo;
		m_fieldName = fieldName;
		// A null value is sent as an empty string rather than left out.
		m_fieldValue = (fieldValue != null) ? fieldValue : "";
	}
	
	public Request getRequest(Framework framework) {

		Request req = getCommLib(framework).createRequest("DataServlet", "erp");
		req.setArg("method", "callBusinessLogic");
		req.setArg("sessionId", getSessionID());		
		req.setArg("eventId1", "zoom");
		// The trailing 1 numbers this as the first and only event in the request.
		req.setArg("tupleNumber1", "" + m_rowNo);
		req.setArg("fieldName1", m_fieldName);
		req.setArg("fieldValue1", m_fieldValue);

		return req;
	}
}
