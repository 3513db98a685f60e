/*
 * Holds a design's name, its resolved backend path and its backend modification time, all set once
 * at construction. ReportDesign uses it to locate and date-check the cached copy.
 */
package com.calravio.erp.server.qbr;

import java.util.Date;

public class Info
{
	private final String m_name;
	private final String m_remotePath;
	private final Date m_lastModified;
	     
	Info(String a_name, String a_remotePath, Date a_lastmodified)
	{
		m_name = a_name;
		m_remotePath = a_remotePath;
		m_lastModified = a_lastmodified;
	}
	     
	public final Date getLastModified()
	{
		return m_lastModified;
	}
	      
	public final String getRemotePath()
	{
		return m_remotePath;
	}
	      
	public final String getName()
	{
		return m_name;
	}
}
