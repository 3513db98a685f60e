/*
 * Sends an "onpersonalize" request whose sessionCustomization argument carries an XML description
 * of field settings. The XML comes either from setPersonalizeXml or from the column constructor.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormPersonalize extends ERPHandlerFormCommand
{
	private String m_xml;

	/**
	 * Leaves the XML null until setPersonalizeXml is called.
	 */
	public FormPersonalize(String sessionID)
	{
		super(sessionID);
	}
	public FormPersonalize(String sessionID, String fromColumn)
	{
		super(sessionID);
		
		// For a column "NAME", this gives one FIELD element with NAME="NAME" and VISIBLE="FALSE".
		setPersonalizeXml("<FIELDS><FIELD NAME=\"" + fromColumn + "\" VISIBLE=\"FALSE\"/></FIELDS>");
	}
	public void setPersonalizeXml(String xml)
	{
		m_xml = xml;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
		req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());
		req.setArg("eventId1", "onpersonalize");
		req.setArg("sessionCustomization", m_xml);
		return req;
	}
}
