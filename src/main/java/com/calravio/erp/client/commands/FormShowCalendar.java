/*
 * Holds an edit widget under the fixed session ID "-1". getRequest returns null and exec does
 * nothing here, so no server request is built.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.widgets.XEdit;

public class FormShowCalendar extends ERPHandlerFormCommand
{
	private XEdit m_widget;

	public FormShowCalendar(XEdit widget)
	{
		super("-1");
		m_widget = widget;
	}
	public Request getRequest(Framework fw)
	{
		return null;
	}
	public void exec()
	{

	}
}
