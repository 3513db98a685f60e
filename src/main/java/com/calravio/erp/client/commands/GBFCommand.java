/*
 * Wraps a request that is already built and hands back that same instance, unchanged, on each
 * getRequest call.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class GBFCommand extends ERPHandlerFormCommand
{
	private Request m_request = null;

	public GBFCommand(Request req, String sessionID)
	{
		super(sessionID);
		m_request = req;
	}
	public Request getRequest(Framework fw)
	{
		// The framework argument is not used; the stored request is returned as it is.
		return m_request;
	}
}
