/*
 * Sends an "onscroll" request holding either a repeat count or a single scroll value.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormScroll extends ERPHandlerFormCommand
{
	private int m_scrollValue;
	private int m_scrollTimes;
	private boolean m_isTimes = false;

	/**
	 * Leaves the scroll value at 0, so without setTimes the request sends "0".
	 */
	public FormScroll(String sessionID)
	{
		super(sessionID);
	}
	public FormScroll(String sessionID, int scrollValue)
	{
		super(sessionID);
		m_scrollValue = scrollValue;
	}
	public void setTimes(int times)
	{
		m_scrollTimes = times;
		m_isTimes = true;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("eventId1", "onscroll");
    	req.setArg("method", "callBusinessLogic");

		req.setArg("sessionId", getSessionID());

		// Once setTimes is called, only scrolltimes is sent and the scroll value is left out.
		if (m_isTimes)
			req.setArg("scrolltimes", ""+m_scrollTimes);
		else
			req.setArg("scrollvalue", ""+m_scrollValue);

		return req;
	}
}
