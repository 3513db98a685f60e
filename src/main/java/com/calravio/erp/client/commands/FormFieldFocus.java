/*
 * Builds a focus-change request ("onfocus") for the business-logic call, describing the field
 * being left and the field being entered. Callers set the from and to fields, flags, direction and
 * target session through the setters, then call getRequest. Each optional argument is added only
 * when its value was set. isValid lets a caller drop a move that starts and ends on the same field
 * and row.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormFieldFocus extends ERPHandlerFormCommand
{
	private String m_fieldNameFrom = "";
	private int m_rowFrom = 1;

	private String m_fieldNameTo = "";
	private int m_rowTo = 1;

	private String m_direction = null;
	private String m_sessionIDTo = null;

	/**
	 * Each of these three flags only ever turns on; no setter clears them.
	 */
	private boolean m_sendEmptyFromTag = false;
	private boolean m_sendPendingTo = false;
	private boolean m_tabbing = false;

	public FormFieldFocus(String sessionID)
	{
		super(sessionID);
	}
	public Request getRequest(Framework fw)
	{
		// Every argument is a string, so row numbers are turned into decimal text, e.g. row 3
		// becomes "3".
		Request req = this.getCommLib(fw).createRequest("DataServlet", "erp");
    	req.setArg("method", "callBusinessLogic");
    	req.setArg("sessionId", getSessionID());
    	req.setArg("eventId1", "onfocus");

    	// fill in any 'from' tags if they exist
    	if (m_fieldNameFrom != null && m_fieldNameFrom.length() > 0)
    	{
			req.setArg("fieldNameFrom", m_fieldNameFrom);
	    	req.setArg("tupleNumberFrom", ""+m_rowFrom);
    	}
    	if (m_sendEmptyFromTag)
    		req.setArg("createEmptyFrom", "yes");

    	// fill in 'to' tags if they exist
    	if (m_fieldNameTo != null && m_fieldNameTo.length() > 0)
    	{
    		req.setArg("fieldNameTo", m_fieldNameTo);
	    	req.setArg("tupleNumberTo", ""+m_rowTo);
    	}

    	if (m_sendPendingTo)
    		req.setArg("pendingTo", "yes");

    	// fill in any tabbing information
    	if (m_tabbing)
    		req.setArg("tabbing", "yes");
    	if (m_direction != null && m_direction.length() > 0)
    		req.setArg("direction", m_direction);
    	if (m_sessionIDTo != null)
    		req.setArg("sessionIDTo", m_sessionIDTo);

		return req;
	}
	public void setFieldFrom(String name, int row)
	{
		m_fieldNameFrom = name;
		m_rowFrom = row;
	}
	public void sendEmptyFromTag()
	{
	    m_sendEmptyFromTag = true;
	}
	public void setFieldTo(String name, int row)
	{
		m_fieldNameTo = name;
		m_rowTo = row;
	}
	public void setDirection(String dir)
	{
		m_direction = dir;
	}
	public void setPendingTo()
	{
	    m_sendPendingTo = true;
	}
	public boolean isPendingTo()
	{
	    return m_sendPendingTo;
	}
	public void setTabbing()
	{
	    m_tabbing = true;
	}
	public boolean isTabbing()
	{
	    return m_tabbing;
	}
	public void setSessionIDTo(String sid)
	{
		m_sessionIDTo = sid;
	}

	/**
	 * Returns false when from and to name the same field on the same row. A fresh instance has ""
	 * and row 1 on both sides, so it stays invalid until setFieldFrom or setFieldTo changes one
	 * side.
	 */
	public boolean isValid()
	{
	    return !(m_fieldNameFrom.equals(m_fieldNameTo) && m_rowFrom == m_rowTo);
	}
}
