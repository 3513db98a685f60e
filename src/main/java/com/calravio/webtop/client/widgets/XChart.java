/*
 * Shows a chart for a datasource field: the first value received draws it with the stored allowed
 * and type settings, and each later value redraws it through changeChart.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;

public class XChart extends ChartWidget
{
	private boolean m_shown = false;
	private String m_allowed;
	private String m_type;

	public XChart( Framework a_fw, String a_fieldName, String a_allowed, String a_type)
	{
		super(a_fw,a_fieldName,-1,-1);
			
		m_fieldName = a_fieldName;
		m_allowed = a_allowed;
		m_type = a_type;
	}
	
	public XChart( Framework a_fw, String a_fieldName, String a_allowed, String a_type, int a_width, int a_height)
	{
		super(a_fw,a_fieldName,a_width,a_height);
			
		m_fieldName = a_fieldName;
		m_allowed = a_allowed;
		m_type = a_type;
	}
	
	public void datasourceValueChanged( String a_newValue )
	{
		// m_shown makes show run once only; later values go to changeChart with -1 as its third
		// argument.
		if( !m_shown )
		{
			m_shown = true;
			show( a_newValue, m_allowed, m_type );
		}
		else
			changeChart( a_newValue, m_type, -1 );
	}

}
