/*
 * Sends an "onresize" request that reports a new line count, a new tuple count, or both. The line
 * count is set in one constructor and the tuple count through setNumTuples. Each is sent only if
 * it was set, so a request built from the two-argument constructor with no setNumTuples call has
 * neither.
 */
package com.calravio.erp.client.commands;

import com.calravio.erp.client.ERPForm;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormResize extends ERPHandlerFormCommand
{
	private int m_numLines,m_numTuples;
	/**
	 * These flags record which counts were given, so an unset count is left out rather than sent
	 * as 0.
	 */
	private boolean m_numLinesSet,m_numTuplesSet;
	private ERPForm m_form;

	/**
	 * The tuple count stays unset here unless setNumTuples is called later.
	 */
	public FormResize(ERPForm form, String sessionID, int numLines)
	{
		super(sessionID);
		m_numLines = numLines;
		m_numLinesSet = true;
		m_form = form;
	}
	public FormResize(ERPForm form, String sessionID)
	{
		super(sessionID);
		m_numLinesSet = m_numTuplesSet = false;
		m_form = form;
	}
	public void setNumTuples(int numTuples)
	{
		m_numTuples = numTuples;
		m_numTuplesSet = true;
	}
	/**
	 * Overrides the request-sent hook with no work.
	 */
	public void onRequestSent()
	{
	}
	public Request getRequest(Framework fw)
	{
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("eventId1", "onresize");
    	req.setArg("method", "callBusinessLogic");

		req.setArg("sessionId", getSessionID());
		if (m_numLinesSet) req.setArg("lines", ""+m_numLines);
		if (m_numTuplesSet) req.setArg("tuples", ""+m_numTuples);

		return req;
	}
}
