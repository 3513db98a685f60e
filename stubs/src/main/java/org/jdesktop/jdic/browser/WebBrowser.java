// Stand-in for the JDIC embedded native browser (org.jdesktop.jdic.browser.WebBrowser), which no
// reachable registry serves: it shows the page with Swing's own HTML support (JEditorPane).
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WebBrowser extends JPanel
{
	private static int s_instanceCount = 0;

	private int m_instanceNum;

	private JEditorPane m_pane = new JEditorPane();

	private Vector m_listeners = new Vector();

	/**
	 * a_autoInitialize is ignored: no native browser exists to initialize.
	 */
	public WebBrowser(boolean a_autoInitialize)
	{
		super(new BorderLayout());
		m_instanceNum = ++s_instanceCount;
		m_pane.setEditable(false);
		add(new JScrollPane(m_pane), BorderLayout.CENTER);
	}

	public int getInstanceNum()
	{
		return m_instanceNum;
	}

	public void addWebBrowserListener(WebBrowserListener a_listener)
	{
		m_listeners.add(a_listener);
	}

	public void removeWebBrowserListener(WebBrowserListener a_listener)
	{
		m_listeners.remove(a_listener);
	}

	/**
	 * Loads the page; listeners hear downloadStarted, then documentCompleted and titleChange, or
	 * downloadError with the message.
	 */
	public void setURL(URL a_url)
	{
		fire("downloadStarted", null);
		try
		{
			m_pane.setPage(a_url);
			fire("documentCompleted", null);
			Object title = m_pane.getDocument().getProperty("title");
			fire("titleChange", title == null ? a_url.toString() : title.toString());
		}
		catch (IOException e)
		{
			fire("downloadError", e.getMessage());
		}
	}

	/**
	 * Only drops the listeners; no native browser is released.
	 */
	public void dispose()
	{
		m_listeners.clear();
	}

	/**
	 * Dispatches four event kinds only; downloadCompleted, downloadProgress, statusTextChange,
	 * initializationCompleted and windowClose never fire here.
	 */
	private void fire(String a_kind, String a_data)
	{
		WebBrowserEvent event = new WebBrowserEvent(this, a_data);
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			WebBrowserListener l = (WebBrowserListener) listeners[i];
			if ("downloadStarted".equals(a_kind))
				l.downloadStarted(event);
			else if ("documentCompleted".equals(a_kind))
				l.documentCompleted(event);
			else if ("titleChange".equals(a_kind))
				l.titleChange(event);
			else
				l.downloadError(event);
		}
	}
}
