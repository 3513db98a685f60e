/*
 * Adds a condition's description and level, and whether it is active, to the request built by the
 * parent command.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormatConditionChangedCommand extends ERPFormCommand
{
	private final String m_description;
	private final String m_level;
	private final boolean m_active;

	public FormatConditionChangedCommand(String sessionID, String commandID, String description, String level, boolean show)
	{
		super(sessionID, commandID);
		m_description = description;
		m_level = level;
		// The constructor's show argument becomes the active flag, sent as "true" or "false".
		m_active = show;		
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		req.setArg("description",m_description);
		req.setArg("level", m_level);
		req.setArg("active",m_active?"true":"false");
		return req;
	}
}
