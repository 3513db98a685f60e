// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.service;

import java.io.PrintStream;

/**
 * Progress of a running install: percentage, status lines and the user's cancel request.
 * A new status description is printed.
 */
public class MutableOperationState
{
	private PrintStream m_out;
	private int m_percentComplete = 0;
	private String m_statusDescription = "";
	private String m_statusDetail = "";
	private boolean m_canceled = false;

	public MutableOperationState(PrintStream a_out)
	{
		m_out = a_out;
	}

	public void setPercentComplete(int a_percent)
	{
		m_percentComplete = a_percent;
	}

	public void setStatusDescription(String a_description)
	{
		m_statusDescription = a_description;
		m_out.println(a_description);
	}

	public void setStatusDetail(String a_detail)
	{
		m_statusDetail = a_detail;
	}

	public boolean isCanceled()
	{
		return m_canceled;
	}
}
