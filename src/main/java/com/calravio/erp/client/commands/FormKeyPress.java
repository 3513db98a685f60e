/*
 * Sends a key press ("onkey") to the business logic as a key code and a modifier state, each
 * written as decimal text.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormKeyPress extends ERPHandlerFormCommand
{
	private int m_key;
	private int m_state;
	/**
	 * A state value goes out as its decimal text, so CTRL_STATE is sent as "8192".
	 */
	public static final int CTRL_SHIFT_STATE = 0x3000;
	public static final int CTRL_STATE = 0x2000;

	public FormKeyPress(String sessionID, int key, int state)
	{
		super(sessionID);
		m_key = key;
		m_state = state;
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("eventId1", "onkey");
    	req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());

    	req.setArg("key", ""+m_key);
    	req.setArg("state", ""+m_state);

		return req;
	}
}
