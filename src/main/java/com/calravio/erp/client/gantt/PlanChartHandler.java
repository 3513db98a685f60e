/*
 * Routes commands and session results for the plan chart form back to that form. handleRequestImpl
 * resets m_sessionIsHandled and lets the superclass process the request. If handleSession was not
 * called along the way, it tells the form to handle a null session so the chart still receives an
 * event.
 */
package com.calravio.erp.client.gantt;

import com.calravio.erp.client.FourGLSessionHandler;
import com.calravio.erp.client.Session;
import com.calravio.erp.client.commands.ERPHandlerFormCommand;

import java.awt.Component;

public class PlanChartHandler
	extends
	FourGLSessionHandler
{
	private boolean m_sessionIsHandled = false;

	public PlanChartHandler(PlanChartForm ganttForm, String accessPointName, String backendId)
	{
		super(ganttForm, accessPointName, backendId, false);
	}

	public void onClose()
	{
		// Without a process id the form closes locally; otherwise file.close goes to the
		// superclass onCommand, bypassing this class's override, which would route it to the
		// chart.
		if (getPID() == null)
		{
			close();
		}
		else
		{
			super.onCommand("file.close", new Integer(-1), null);
		}
	}
	
	public boolean handleRequestImpl(ERPHandlerFormCommand command)
	{
		m_sessionIsHandled = false;

		boolean result = super.handleRequestImpl(command);

		// if not already Handled by sessionHandler, call Gantt
		if(!m_sessionIsHandled)
		{
			((PlanChartForm) m_form).handleSession(null);
		}

		return result;
	}
	
	public boolean handleSession(Session erpSession)
	{
		super.handleSession(erpSession);
		m_sessionIsHandled = true;

		((PlanChartForm) m_form).handleSession(erpSession);

		return true;
	}
	
	public void onCommand(String commandId, Integer buttonPressed, Component comp)
	{
		// help is handled by the framework, all other commands by the gantt chart
		if (commandId.equals("help.current"))
		{
			getFramework().onHelp();
			return;
		}
		
		((PlanChartForm) m_form).handleCommand(commandId, "STANDARD");
	}
}
