/*
 * Registers three inabler servlets with the Webtop backend and keeps one fixed InablerEnviroment
 * describing the So application.
 */
package com.calravio.inabler.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.util.VersionInfo;

public class InablerBackend extends AbstractBackend{
		

	String m_sys = "CA";
	String m_ver = "0";




	String m_sourceName = "";
	
	private InablerEnviroment m_CurrentEnvironment = null;

	/**
	 * Constructor for InablerBackend.
	 */
	public InablerBackend() {
		super();
		addService("NavigationServlet","com.calravio.inabler.servlet.NavigationServlet");
		addService("FormServlet","com.calravio.inabler.servlet.InablerFormServlet");
		addService("DataServlet","com.calravio.inabler.servlet.InablerDataServlet");
		// Host joins localhost, one backslash and the build number, so build 12 gives
		// localhost\12; the other values are fixed.
		m_CurrentEnvironment = new InablerEnviroment("So", "localhost\\" + VersionInfo.getBuildNumber(), "FA", "0", "HTTP/1.1", "7080", "infinium");
	}

	public InablerEnviroment getCurrentEnvironment() {
		return m_CurrentEnvironment;
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#getIdentifier()
	 */
	public String getIdentifier() {
		// Name the Webtop backend framework uses to identify this backend.
		return "inabler";
	}
}
