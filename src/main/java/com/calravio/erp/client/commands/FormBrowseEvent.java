/*
 * Requests a zoom.on.find event from a browse field. The key name and value pairs it sends are
 * collected through addNameValuePair before getRequest is called.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Vector;

public class FormBrowseEvent extends ERPHandlerFormCommand {
	private Vector m_fieldNames = new Vector();
	private Vector m_fieldValues = new Vector();
	private String m_browseFieldName = "";
	
	public FormBrowseEvent(String sessionID, String browseFieldName) {
		super(sessionID);
		m_browseFieldName = browseFieldName;
	}
	
	public Request getRequest(Framework framework) {

		Request req = getCommLib(framework).createRequest("DataServlet", "erp");
		req.setArg("method", "callBusinessLogic");
		req.setArg("sessionId", getSessionID());		
		req.setArg("eventId1", "zoom.on.find");
		req.setArg("fieldNameFrom", m_browseFieldName);
		
		int nameIsize = m_fieldNames.size();
						
		// Pairs are numbered from 1 in insertion order, so two pairs give keyFieldName1,
		// keyFieldValue1, keyFieldName2 and keyFieldValue2. toString is called on each entry, so a
		// null name or value throws NullPointerException.
		for(int i = 0; i < nameIsize; i++) {
			int j = i + 1;
			req.setArg("keyFieldName" + j, m_fieldNames.elementAt(i).toString());
			req.setArg("keyFieldValue" + j, m_fieldValues.elementAt(i).toString());
		}
		return req;
	}
	
	public void addNameValuePair(String name, String value) {
		// Both Vectors grow together, so the same index always holds a matching name and value.
		m_fieldNames.addElement(name);
		m_fieldValues.addElement(value);
	}
}
