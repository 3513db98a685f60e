package com.calravio.erp.client;

/**
 * Told when a browser window that a session opened is closed.
 */
public interface IBrowserListener
{
	/**
	 * Called when the window has closed; the listener is not told which window it was.
	 */
	void browserClosed();
}
