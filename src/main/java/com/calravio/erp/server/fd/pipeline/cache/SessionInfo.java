/*
 * Reads a session's code, form date and version, release and customer text from a DOM element's
 * attributes, leaving every field null when isValid rejects the node. getPVRC joins the last three
 * into one key, and clone gives a shallow copy whose Date is shared until setFormDate replaces it.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SessionInfo implements Cloneable
{
	private static final String CUSTOMER_ATTRIBUTE = "CUSTOMER";
	private static final String RELEASE_ATTRIBUTE = "RELEASE";
	private static final String VERSION_ATTRIBUTE = "VERSION";
	private static final String SESSION_CODE_ATTRIBUTE = "CODE";
	private static final String FORMDATE_ATTRIBUTE = "FORMDATE";
	
	private String m_code;
	private Date m_formDate;
	private String m_version;
	private String m_release;
	private String m_customer;

	SessionInfo(Node sessionNode)
	{
		if (SessionInfo.isValid(sessionNode))
		{
			Element sessionElement = (Element)sessionNode;
			m_code = sessionElement.getAttribute(SESSION_CODE_ATTRIBUTE).trim();
			
			// FORMDATE holds seconds, hence the times 1000. The day is kept and the time of day is
			// set to 23:59:00 in the default time zone: for example, 90000 gives 90,000,000 ms,
			// which moves to 23:59:00 on that date. Milliseconds stay zero because the input is
			// whole seconds. A missing or non-numeric attribute makes parseLong throw.
			Calendar callendar = Calendar.getInstance();
			
			callendar.setTime(new Date(Long.parseLong(sessionElement.getAttribute(FORMDATE_ATTRIBUTE)) * 1000));
			callendar.set(Calendar.HOUR_OF_DAY, 23);
			callendar.set(Calendar.MINUTE, 59);
			callendar.set(Calendar.SECOND, 0);
			m_formDate = callendar.getTime();

			m_version = sessionElement.getAttribute(VERSION_ATTRIBUTE).trim();
			m_release = sessionElement.getAttribute(RELEASE_ATTRIBUTE).trim();
			m_customer = sessionElement.getAttribute(CUSTOMER_ATTRIBUTE).trim();
		}
	}

	static boolean isValid(Node node)
	{
		return ((Node.ELEMENT_NODE == node.getNodeType()) && !("-1".equals(((Element)node).getAttribute(FORMDATE_ATTRIBUTE))));
	}

	String getCode()
	{
		return (m_code);
	}

	Date getFormDate()
	{
		return (m_formDate);
	}

	String getPVRC()
	{
		final StringBuffer stringBuffer = new StringBuffer(15);

		stringBuffer.append(m_version);
		stringBuffer.append(m_release);
		stringBuffer.append(m_customer);

		return (stringBuffer.toString());
	}

	public Object clone()
	{
		try
		{
			return (super.clone());
		}
		catch (CloneNotSupportedException cnse)
		{
			throw (new Error("Assertion failure!"));
		}
	}

	final void setFormDate(Date formDate)
	{
		m_formDate = formDate;
	}
}
