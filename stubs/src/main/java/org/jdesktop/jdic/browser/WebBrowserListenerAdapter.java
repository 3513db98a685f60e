// Stand-in for the JDIC listener adapter (org.jdesktop.jdic.browser.WebBrowserListenerAdapter): ignores every event.
package org.jdesktop.jdic.browser;

public class WebBrowserListenerAdapter implements WebBrowserListener
{
	public void downloadStarted(WebBrowserEvent a_event) {}

	public void downloadCompleted(WebBrowserEvent a_event) {}

	public void downloadProgress(WebBrowserEvent a_event) {}

	public void downloadError(WebBrowserEvent a_event) {}

	public void documentCompleted(WebBrowserEvent a_event) {}

	public void titleChange(WebBrowserEvent a_event) {}

	public void statusTextChange(WebBrowserEvent a_event) {}

	public void initializationCompleted(WebBrowserEvent a_event) {}

	public void windowClose(WebBrowserEvent a_event) {}
}
