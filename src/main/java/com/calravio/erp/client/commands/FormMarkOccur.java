/*
 * Builds a "mark.occur" request that marks the given rows, with the shift and ctrl key flags. Rows
 * arrive as strings through addRow. getRequest adds one to each row and joins them with commas.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Vector;

public class FormMarkOccur extends ERPHandlerFormCommand
{
	private Vector m_rows = new Vector();
	private boolean m_shiftKey = false;
	private boolean m_ctrlKey = false;

	public FormMarkOccur(String sessionID, boolean shiftKey, boolean ctrlKey)
	{
		super(sessionID);

		m_shiftKey = shiftKey;
		m_ctrlKey = ctrlKey;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("eventId1", "mark.occur");
    	req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());

    	// Booleans are written as "true" or "false".
    	req.setArg("shiftKey", ""+m_shiftKey);
    	req.setArg("ctrlKey", ""+m_ctrlKey);

		String tuplestext = "";
		int len = m_rows.size();

		if (len>0)
		{
			for (int i=0 ; i<len; i++)
			{
				String r = (String) m_rows.elementAt(i);
				// Each row string must parse as an integer, or a NumberFormatException is thrown;
				// the value sent is one higher, so rows "0" and "4" become "1,5".
				int tupleNo =  ( new Integer(r) ).intValue();
				tuplestext += Integer.toString(tupleNo+1) + ",";
			}
			// Removes the final comma. This runs only when at least one row was added, so the
			// string is never empty here.
			tuplestext = tuplestext.substring(0,tuplestext.length() - 1);
		}
    	// With no rows, "tuples" is still sent, as an empty string.
    	req.setArg("tuples", tuplestext);

		return req;
	}
	public void addRow(String row)
	{
		m_rows.addElement(row);
	}
}
