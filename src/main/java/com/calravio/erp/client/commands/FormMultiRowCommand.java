/*
 * Adds a comma-separated "tuples" list of rows to the request built by the parent command. Each
 * row is collected as a string and is sent one higher than its value.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Vector;

public class FormMultiRowCommand extends ERPFormCommand
{
	private Vector m_rows = new Vector();

	public FormMultiRowCommand(String sessionID, String commandID)
	{
		super(sessionID, commandID);
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);

		String tuplestext = "";
		int len = m_rows.size();

		if (len>0)
		{
			for (int i=0 ; i<len; i++)
			{
				String r = (String) m_rows.elementAt(i);
				// The row text must parse as an integer, or a NumberFormatException is thrown;
				// rows "2" and "5" give "3,6".
				int tupleNum =  ( new Integer(r) ).intValue();
				tuplestext += Integer.toString(tupleNum+1) + ",";
			}
			tuplestext = tuplestext.substring(0,tuplestext.length() - 1);
		}

    	// Sent even when no rows were added, as an empty string.
    	req.setArg("tuples", tuplestext);

		return req;
	}
	public void addRow(String row)
	{
		m_rows.addElement(row);
	}
}
