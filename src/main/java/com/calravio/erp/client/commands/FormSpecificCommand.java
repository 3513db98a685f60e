/*
 * Adds a session code, the command type "FORM" and any selected rows to the request built by the
 * parent command. Rows are collected as strings through addRow and sent one higher, joined by
 * commas.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Vector;

public class FormSpecificCommand extends ERPFormCommand
{
	private String m_sessionCode = "";
	private Vector m_rows = new Vector();

	public FormSpecificCommand(String sessionID, String sessionCode, String commandID)
	{
		super(sessionID, commandID);

		m_sessionCode = sessionCode;
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		req.setArg("sessionCode", m_sessionCode);
		req.setArg("commandType", "FORM");

		String tuplestext = "";
		int len = m_rows.size();

		// "tuples" is left out entirely when no rows were added; two rows "0" and "3" give "1,4".
		if (len>0)
		{
			for (int i=0 ; i<len; i++)
			{
				String r = (String) m_rows.elementAt(i);
				// Each row string must parse as an integer, or a NumberFormatException is thrown.
				int tupleNum =  ( new Integer(r) ).intValue();
				tuplestext += Integer.toString(tupleNum+1) + ",";
			}
			req.setArg("tuples", tuplestext.substring(0,tuplestext.length() - 1));
		}

		return req;
	}
	public void addRow(String row)
	{
		m_rows.addElement(row);
	}
}
