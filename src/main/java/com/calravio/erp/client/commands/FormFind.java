/*
 * Builds a getFormFieldData request that asks for a set number of records matching name/value
 * pairs. Callers add pairs with addNameValuePair, then getRequest numbers them from 1 as
 * key1/value1, key2/value2 and so on.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Vector;

public class FormFind extends ERPHandlerFormCommand
{
	/**
	 * Names and values are kept in two parallel vectors, so index i in one always matches index i
	 * in the other.
	 */
	private Vector m_fieldNames = new Vector();
	private Vector m_fieldValues = new Vector();
	private int m_rowCount = 0;

	public FormFind(String sessionID, int rowCount)
	{
		super(sessionID);
		m_rowCount = rowCount;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("method", "getFormFieldData");
    	req.setArg("sessionId", getSessionID());
    	req.setArg("numRecords", ""+m_rowCount);

		for (int i = 0; i < m_fieldNames.size(); i++)
		{
			// Numbering starts at 1, so the third pair is sent as key3 and value3.
			int idx = i+1;
			req.setArg("key"+idx, m_fieldNames.elementAt(i).toString());
			req.setArg("value"+idx, m_fieldValues.elementAt(i).toString());
		}

		return req;
	}
	public void addNameValuePair(String name, String value)
	{
		// A pair with a null value is dropped whole, so the two vectors keep the same length.
		if (value == null) return;
		m_fieldNames.addElement(name);
		m_fieldValues.addElement(value);
	}
}
