// Stand-in for the JDIC engine selector (org.jdesktop.jdic.browser.BrowserEngineManager): only
// records the chosen engine name, since the stand-in WebBrowser always uses Swing's HTML support.
package org.jdesktop.jdic.browser;

public class BrowserEngineManager
{
	public static final String IE = "Internet Explorer";

	private static BrowserEngineManager s_instance = new BrowserEngineManager();

	private String m_activeEngine;

	public static BrowserEngineManager instance()
	{
		return s_instance;
	}

	public String getActiveEngine()
	{
		return m_activeEngine;
	}

	public void setActiveEngine(String a_engine)
	{
		m_activeEngine = a_engine;
	}
}
