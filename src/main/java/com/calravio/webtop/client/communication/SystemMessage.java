/*
 * Decides from the system-message fields of a server response whether to fetch or show a system
 * message. For a response of type info, its modification date is compared with the last date seen.
 * That date is loaded once from a stored key value and persisted again after each handled message.
 * A newer date with zero length only records the date; otherwise a getSystemMessage request is
 * sent without a continuation. A response of type message shows the text in a dialog titled with
 * the backend name, unless the webtop runs as a web-part applet.
 */
package com.calravio.webtop.client.communication;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.SystemUtil;

/**
*
* class to manage system messages and their display in applet
*/
public class SystemMessage 
{
	private String m_message;
	private String m_moddate;
	private String m_lastModdate;
	private String m_backend;
	private String m_messageType;
	private int m_length;
	private Framework m_framework;
	
	//Valid values for System Message mode
	public static final String NEW_MESSAGE_ONLY = "NewMessageOnly";
	public static final String LOGIN_AND_NEW_MESSAGE = "LoginAndNewMessage";
	public static final String ON_REQUEST = "OnRequest";
	public static final String DISABLED = "Disabled";

	// Default mode
	public static final String DEFAULT_MODE = LOGIN_AND_NEW_MESSAGE;
	
	public SystemMessage(Framework a_fw)
	{
		m_framework = a_fw;
		
	}
	
	public static SystemMessage getInstance(Framework a_fw)
	{
		return a_fw.getCommLib().getSystemMessage();
	}
	
	public void handleSystemMessageResponse(Response a_response)
	{
		if (a_response != null)
		{
			// If a_response is null, these fields keep their values from the previous call. A
			// non-numeric systemmessagelength throws NumberFormatException out of this method.
			m_moddate =	a_response.getArgAsString("systemmessagemoddate","");
			m_length = Integer.valueOf(a_response.getArgAsString("systemmessagelength","0")).intValue();
			m_backend = a_response.getArgAsString("systemname","");
			m_message = a_response.getArgAsString("systemmessage","");
			m_messageType = a_response.getArgAsString("systemmessagetype","");
		}
		else
		{
			Tracer.getInstance().trace("Warning - Response object was null!");
		}
		if (m_messageType.equalsIgnoreCase("info"))
		{
			//based on modified date, we decide whether we need to show message.
			if (newMessagePresent())
			{
				if (messageIsEmpty()) 
				{
					// we know there is no message, so don't even try and get it
					// by calling retrieveSystemMessage();
				
					m_message= "";
					updateModifiedDate();
				}
				else
				{
					retrieveSystemMessage();    // if length indicates there is a message - go get it
				}
			}
		}
		else if (m_messageType.equalsIgnoreCase("message"))
		{
			if (getFramework().getWebtop().isWebPartApplet() == false)
				showSystemMessage();
		}
	}
	
	private Framework getFramework()
	{
		return m_framework;
	}
	
	public void retrieveSystemMessage()
	{
		Request request = createRequest();
		request.setArg("method", "getSystemMessage");
		// Sent with a null continuation, so the reply is not handled here. Called on the event
		// thread, the request is queued on the ResponseHandleThread; on any other thread it runs
		// synchronously.
		request.send(null);
	}
	
	public void retrieveSystemMessageNow()
	{
		Request request = createRequest();    
		request.setArg("method", "getSystemMessageNow");
		request.send(null);
	}
	private Request createRequest()
	{
		return getFramework().getCommLib().createRequest("DataServlet", "erp");
	}
	private void showSystemMessage()
	{
		// Recording the date marks this message as seen for later newMessagePresent checks.
		updateModifiedDate();
		boolean modal = false;
		if (SystemUtil.isMacOS())
			modal = true;
		ModalDialog.showMessage(m_framework, getPreparedMessage(), getSystemMessageTitle(), null, null, true, modal);
	}
	
	private void updateModifiedDate()
	{
		m_lastModdate = m_moddate;
		getFramework().getCommLib().setKeyValue("erp", "BaanERP", "systemMessage", "modifyTime", m_moddate);
	}
	
    private boolean newMessagePresent() 
    {
		// For example, a stored 1000 and a new 1500 give true, while equal values give false. A
		// missing, empty or unparseable stored value counts as 0, and an unparseable new date
		// gives false.
		long lastSystemMessageModDate=0;
		try
		{
			if (m_lastModdate == null)
			{
				m_lastModdate = getFramework().getCommLib().getKeyValue("erp", "BaanERP", "systemMessage", "modifyTime");
                if (m_lastModdate == null || m_lastModdate.equals("")) m_lastModdate = "0";
			}
			lastSystemMessageModDate = Long.parseLong(m_lastModdate);
 		
		}
		catch (NumberFormatException n)
		{
			lastSystemMessageModDate=0;
		}
		
		try 
		{
			long currentSystemMessageModDate = Long.parseLong(m_moddate);
		
			if (currentSystemMessageModDate > lastSystemMessageModDate)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (NumberFormatException n)
		{
			return false;
		}
    }
	private String getSystemMessageTitle()
	{
		String title =  m_framework.getResource("WT_SYSMESSAGE.text");
		// A non-empty backend name is appended to the title as " [name]".
		if (m_backend != null && !m_backend.equals(""))
		{
			title += " [" + m_backend + "]";
		}
		return title;
	}
	private String getPreparedMessage()
	{
		// Null or empty text falls back to the WT_NOSYSMESSAGE resource, and longer text is cut to
		// its first 4000 characters.
		String message=getFramework().getResource("WT_NOSYSMESSAGE");
		if (m_message != null && m_message.length() > 0)
		{
			message = m_message;

			//cap at max length
			if (message.length() > 4000)
			{
				message = message.substring(0,4000);
			}
		}
		return message;
	}
	private boolean messageIsEmpty()
	{
		return m_length == 0;
	}
	
	
}
