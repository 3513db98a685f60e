// Stand-in for the JDIC browser event (org.jdesktop.jdic.browser.WebBrowserEvent); see WebBrowser.
package org.jdesktop.jdic.browser;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject
{
	private String m_data;

	/**
	 * Unlike JDIC's event, this one carries no event id (getID).
	 */
	public WebBrowserEvent(WebBrowser a_source, String a_data)
	{
		super(a_source);
		m_data = a_data;
	}

	public String getData()
	{
		return m_data;
	}
}
