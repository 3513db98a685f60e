package com.calravio.webtop.client.jscroll.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Workbook;

import javax.swing.JComponent;

/**
 * An internal frame of the scrolling desktop: a workbook form container on an internal frame.
 */
public class JScrollInternalFrame extends Workbook.InternalFrame
{
	private static final long serialVersionUID = 1L;

	/**
	 * It adds nothing to Workbook.InternalFrame and gives the scrolling desktop's frames their own
	 * type.
	 */
	public JScrollInternalFrame(Framework a_framework, Workbook.TabPage a_tabPage, JComponent a_contents)
	{
		super(a_framework, a_tabPage, a_contents);
	}
}
