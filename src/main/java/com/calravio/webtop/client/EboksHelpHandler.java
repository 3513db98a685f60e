package com.calravio.webtop.client;

import java.util.Hashtable;

/**
 * Class that handles help requests to open other Webtop applications. Other
 * applications can be opened in browser popups.
 *
 */
public class EboksHelpHandler extends AbstractHelpHandler
{
	private Framework m_framework;

	public EboksHelpHandler(Framework a_framework)
	{
		super(a_framework);
		m_framework = a_framework;
	}

	/**
	 * Opens another Webtop application.
	 *
	 * @param a_code
	 * @param a_version
	 * @param a_nameValuePairs
	 *
	 * @see com.calravio.webtop.client.AbstractHelpHandler#onHelp(java.lang.String, java.lang.String, java.util.Hashtable)
	 */
	@Override
	public void onHelp(String a_code, String a_version, Hashtable<String, String> a_nameValuePairs)
	{
		// Whether the application opens in a browser popup depends on isIsPopup() from
		// AbstractHelpHandler.
		m_framework.startApplicationEboks(a_code, a_version, a_nameValuePairs, isIsPopup());
	}
}
