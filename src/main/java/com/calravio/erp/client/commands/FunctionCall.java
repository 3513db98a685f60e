/*
 * Builds a functionCall request naming a function and its string arguments. Arguments are added in
 * order through addArg and sent as arg0, arg1 and so on.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Vector;

public class FunctionCall extends ERPHandlerFormCommand
{
	private String m_functionName = "";
	private Vector m_args = new Vector();

	public FunctionCall(String sessionID, String functionName)
	{
		super(sessionID);
		m_functionName = functionName;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("method", "functionCall");
    	req.setArg("sessionId", getSessionID());

    	req.setArg("functionName", m_functionName);

		// Numbering starts at 0, so addArg("a") then addArg("b") sends arg0=a and arg1=b.
		for (int i = 0; i < m_args.size(); i++)
			req.setArg("arg"+i, m_args.elementAt(i).toString());

		return req;
	}
	public void addArg(String arg)
	{
		m_args.addElement(arg);
	}
}
