/*
 * Tab form that embeds a browser widget showing one URL inside the workbook, usable only when the
 * webtop is started as an applet. The response handle thread step turns the stored URL into a full
 * address through createURL and loads it, while the AWT thread step places the widget in the tab.
 * On close it can offer to remove the URL from the startup views before destroying the widget.
 */
package com.calravio.internet.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.FormCommand;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.HTMLIFrame;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;

/**
 * This form serves as the container for the internet widget.
 */

public class BrowserForm extends AbstractFormWidget
{
	private IBrowser m_browser;
	private boolean m_shownAtStartup = false;
	private String m_url;
	
	/**
	 * The two-argument constructor sets a default title, which this one then overwrites with the
	 * given title and startup flag.
	 */
	public BrowserForm(AbstractBackend a_backend, String a_url, String a_title, boolean a_shownAtStartup) 
		throws ClassNotFoundException
	{
		this(a_backend, a_url);
		m_title = a_title;
		m_shownAtStartup = a_shownAtStartup;
	}

	public BrowserForm(AbstractBackend a_backend, String a_url, String a_title) 
		throws ClassNotFoundException
	{
		this(a_backend, a_url, a_title, false);
	}
	
	public BrowserForm(AbstractBackend a_internetBackend, String a_url) 
		throws ClassNotFoundException
	{
		super(a_internetBackend, a_url);
				
		m_title = "Internet browser";
		m_url = a_url;
		setTabIconActiveTab("internet/client/icons/url16.gif");
		
		// Outside an applet the constructor throws, and Backend.createForm then opens an external
		// browser.
		if (getFramework().getWebtop().isStartedAsApplet())
		{
			m_browser = new HTMLIFrame(getFramework());
		}
		else {
			throw new RuntimeException("Cannot create BrowserForm when running as application. Must launch browser instead.");
		}
	}
	
	protected void initializeInResponseHandleThread()
	{
		try
		{
			// new URL rejects a malformed result, in which case the error is printed and the
			// browser is left without a page.
			URL url = new URL(createURL(getBackend().getFramework(), m_url));
			m_browser.setUrl(url.toString());
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void initializeInAWTThread()
	{
		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		m_browser.addBrowserToParent(panel);
		add(panel, BorderLayout.CENTER);
	}
	
	public boolean isStartedByFrontend() { return false; }

	/**
	 * Implements AbstractFormWidget.isShortcutPossible.
	 *
	 * @return always returns false;
	 */
	public boolean isShortcutPossible() { return false; }
	
	/**
	 * Adds a scheme where none is given and rewrites file URLs so drive letters and network shares
	 * are addressed properly.
	 */
	protected static String createURL(Framework a_fw, String a_url) throws MalformedURLException
	{
		// This may send a server request when the URL holds a webui flag.
		a_url = Backend.replaceConnectionParameters(a_fw, a_url);
		
		int protSep = a_url.indexOf("://");
		char sepChar = '/';
		
		// Also accepts a backslash form such as "file:\\server", in which case the separator
		// becomes a backslash.
		if (protSep == -1)
		{
			protSep = a_url.indexOf(":\\\\");
			sepChar = '\\';
		}
		
		if (protSep == -1)
		{			
			if (a_url.indexOf("mailto:") == -1)
			{
				if (a_url.startsWith("www.") || a_url.startsWith("home."))
				{
					a_url = "http://" + a_url;
				}
				else
				{
					
					// a file is probably specified
					a_url = "file://localhost/" + StringUtil.replace(a_url, "\"", "");
				}
			}
		}
		else
		{
			String protocol = a_url.substring(0, protSep);
			
			if ("file".equals(protocol))
			{
				String remainingUrl = a_url.substring(protSep+3);
				
				if (remainingUrl.charAt(1) == ':')
				{
					a_url = a_url.substring(0, protSep+3) + "localhost/" + a_url.substring(protSep+3);
				}
				else if (remainingUrl.startsWith("localhost") || // this should never be the case for URLs referred to a network share
						 remainingUrl.charAt(0) == sepChar)
				{
					// nothing to do
				}
				else // must be a network sharepoint?
				{
					// Any other host is taken as a share and gets two extra separators, so
					// "file:\\server\s" becomes "file:\\\\server\s".
					a_url = a_url.substring(0, protSep+3) + sepChar + sepChar + a_url.substring(protSep+3);
				}
			}
		}
		return a_url;
	}
	
	/**
	 * Returns whether the URL is shown at startup.
	 * @return true if the URL is shown at startup, otherwise false
	 */
	public boolean isShownAtStartup() { return m_shownAtStartup; }
	
	public boolean canHaveApplet() { return true; }

	
	
	/**
	 * Returns the title that will be displayed on the workbook tab.
	 */
	public String getTitleForTab() {
		return getTitleForHeader();
	}

	/**
	 * When the title equals the form code, the form's own title is used in its place if it has
	 * one.
	 */
	public String getTitleForHeader() {
		if (getFormCode().equals(m_title) && getTitle()!=null)
			return getTitle();
		else
			return m_title ;
	}
	
	public FormCommand[] getToolBar()
	{
		return null;
	}
	
	public void onClose()
	{
		if (m_shownAtStartup)
		{
			Runnable del = new Runnable() {
				public void run() {getFramework().removeInternetView(m_url);}
			};
			
			// The question dialog gets a Runnable that removes this URL from the internet views
			// started at startup.
			ModalDialog.showQuestion(getFramework(), getFramework().getResource("DELETE_FROM_STARTUP"), "", del);
		}
		// The browser widget is destroyed before the base class close runs.
		m_browser.destroy();
		super.onClose();
	}
}
