/*
 * Forwards help requests to the Framework it was constructed with.
 */
package com.calravio.webtop.client;

public class HelpHandler
{
	private Framework m_framework;

	public HelpHandler(Framework a_framework)
	{
		m_framework = a_framework;
	}

	public void onHelp()
	{
		m_framework.onHelp();
	}
} // HelpHandler
