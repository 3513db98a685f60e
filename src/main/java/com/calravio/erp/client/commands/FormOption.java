/*
 * Sends an "option.select" command for a given option ID. It can also ask the server to remember
 * the choice.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormOption extends ERPFormCommand
{
	private String m_optionID = "";
	private boolean m_remember = false;

	public FormOption(String sessionID, String optionID, boolean remember)
	{
		// The two-argument constructor sets the command ID and the option; this one then adds the
		// remember flag.
		this(sessionID, optionID);
		m_remember = remember;
	}
	public FormOption(String sessionID, String optionID)
	{
		super(sessionID, "option.select");
		m_optionID = optionID;
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		req.setArg("optionId", m_optionID);
		// "remember" is sent only as "Y" and is left out entirely when false.
		if (m_remember)
			req.setArg("remember", "Y");

		return req;
	}
}
