package com.calravio.erp.client;

import com.calravio.internet.client.BrowserForm;
import com.calravio.webtop.client.AbstractBackend;

/**
 * This is a specialized BrowserForm intended for use with embedded browser sessions.
 * The listener is notified when the browser is closed.
 */
public class EmbeddedBrowserForSession extends BrowserForm{
	/**
	 * May be null, in which case closing notifies no one.
	 */
	private IBrowserListener browserListener;

	public EmbeddedBrowserForSession(AbstractBackend abstractbackend, String sessionId, String title, IBrowserListener aBrowserListener) 
	        throws ClassNotFoundException
	{
		super(abstractbackend, sessionId, title, false);
		this.browserListener = aBrowserListener;
	}
	
	public void onClose()
	{
		// The listener is told only after the base form has finished closing.
		super.onClose();
		if (browserListener != null)
			browserListener.browserClosed();
	}
}
