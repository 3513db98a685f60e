package com.calravio.webtop.client;

/**
 * Notified when a form has been created.
 *
 */
public interface IAppStarter
{
	/**
	 * _start and the titles are passed as given to the implementer.
	 */
	public void formCreated(boolean _start, String command, String tabTitle, String tooltip);
}
