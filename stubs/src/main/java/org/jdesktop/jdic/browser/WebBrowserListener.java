// Stand-in for the JDIC browser listener (org.jdesktop.jdic.browser.WebBrowserListener); see WebBrowser.
package org.jdesktop.jdic.browser;

import java.util.EventListener;

public interface WebBrowserListener extends EventListener
{
	public void downloadStarted(WebBrowserEvent a_event);

	public void downloadCompleted(WebBrowserEvent a_event);

	public void downloadProgress(WebBrowserEvent a_event);

	public void downloadError(WebBrowserEvent a_event);

	public void documentCompleted(WebBrowserEvent a_event);

	public void titleChange(WebBrowserEvent a_event);

	public void statusTextChange(WebBrowserEvent a_event);

	public void initializationCompleted(WebBrowserEvent a_event);

	public void windowClose(WebBrowserEvent a_event);
}
