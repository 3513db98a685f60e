/*
 * Reports a changed field value for one row as a callBusinessLogic request. The constructor fixes
 * the field, value, row and kind of change, and optional setters add focus, target session,
 * direction, pending and tabbing details. getRequest turns whatever is set at that moment into
 * arguments.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormFieldChange extends ERPHandlerFormCommand {
	private String m_fieldName   = "";
	private String m_fieldValue  = "";	
	private String m_row		 = "1";
	private boolean m_dateChange = false;
	private String m_fieldNameFocus = null;
	private String m_rowFocus = "1";
	private boolean m_textChange = false;
	private String m_sessionIDTo = null;
	private String m_direction = null;
	private boolean m_sendPendingTo = false;
	private boolean m_tabbing = false;
	
	private static final String IMAGE = "image";
	private static final String EVENTIMAGE = "onchange";
	
	public FormFieldChange(String sessionID, String fieldName, String fieldValue,
							String row, boolean dateChange, boolean textChange) {
		super(sessionID);
		m_fieldName = fieldName;
		// A null or empty value is sent as a single space, and a null row falls back to "1".
		m_fieldValue = (fieldValue != null) && (!fieldValue.equals("")) ? fieldValue : " ";
		m_row = (row != null) ? row : "1";
		m_dateChange = dateChange;
		m_fieldNameFocus = null;
		m_rowFocus = "1";
		m_textChange = textChange;
	}
	
	public Request getRequest(Framework framework) {
		
		Request req = getCommLib(framework).createRequest("DataServlet", "erp");
		req.setArg("method", "callBusinessLogic");
		req.setArg("sessionId", getSessionID());
		
		// A text change takes precedence over the image check. A field name that contains image,
		// case-sensitively, still sends onchange but also sets sessionIDTo to this session. That
		// replaces any value from setSessionIDTo and stays in place for later calls.
		if(m_textChange) {
		    req.setArg("eventId1", "text.change");	
		} else if(m_fieldName.contains(IMAGE)) {
			req.setArg("eventId1", EVENTIMAGE);
			m_sessionIDTo = getSessionID();
		} else {
		    req.setArg("eventId1", "onchange");
		}
		
		req.setArg("tupleNumber1", m_row);
		req.setArg("fieldName1", m_fieldName);
		
		// Date values go under dateValue1 instead of fieldValue1, never both.
		if(m_dateChange) {
		    req.setArg("dateValue1", m_fieldValue);
		} else {
		    req.setArg("fieldValue1", m_fieldValue);
		}
		
		// Focus arguments need a non-empty focus field; the row focus defaults to "1".
		if (m_fieldNameFocus != null && !m_fieldNameFocus.equals("") ) {
		    req.setArg( "fieldNameFocus1", m_fieldNameFocus) ;
		    req.setArg( "tupleNumberFocus1", m_rowFocus) ;
		}	
		 
		if (m_sendPendingTo) {
			req.setArg("pendingTo", "yes");
		}
		if (m_tabbing) {
			req.setArg("tabbing", "yes");
		}
		
		if (null != m_sessionIDTo)   {
		    req.setArg("sessionIDTo", m_sessionIDTo);
		}
	
		if (null != m_direction && m_direction.length() > 0)   {
		    req.setArg("direction", m_direction);
		}
		
		return req;
	}
	
	public void setFieldFocus(String str){
	    m_fieldNameFocus = str;
	}
	
	public void setRowFocus(String str){
	    m_rowFocus = str;
	}
	
	public void setSessionIDTo(String str){
	    m_sessionIDTo = str;
	}
	
	public void setDirection(String str) {
		m_direction = str;
	}
	
	/**
	 * The pending and tabbing flags can only be switched on; nothing here clears them.
	 */
	public void setPendingTo() 	{ m_sendPendingTo = true ; }
	public boolean isPendingTo() 	{ return m_sendPendingTo ; }	
	
	public void setTabbing() {
		m_tabbing = true;
	}

	public boolean isTabbing() {
		return m_tabbing;
	}
	
}
