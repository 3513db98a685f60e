/*
 * Base for commands that turn into a server Request. It stores the session ID and gives subclasses
 * the framework's CommLib for building requests in getRequest. It also offers hooks for error
 * display, error handling and post-send work that do nothing beyond returning defaults.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;

public abstract class ERPHandlerFormCommand {

	private String m_sessionID = ""; 
		
	public abstract Request getRequest(Framework framework);
		
	public ERPHandlerFormCommand(String sessionID) {
		m_sessionID = sessionID;
	}
	
	public final String getSessionID() {
		return m_sessionID;	
	}
	
	/*
	 * Returns the simple name of this command's class.
	 */
	public final String getClassName() {
		String className = getClass().getName();
		// Example: com.calravio.erp.client.commands.FormEvent gives FormEvent; for a name without
		// a dot, -1 plus 1 is 0, so the whole name is kept.
		int last = className.lastIndexOf(".")+1;
		return className.substring(last);
	}
	
	protected final CommLib getCommLib(Framework framework) {
		return framework.getCommLib();
	}
	
	// by default, display errors
	public boolean showError() {
		return true;
	}
	/**
	 * Empty hooks for subclasses to override.
	 */
	public void handleError() {
	}
	
	public void onRequestSent() {
	}
}
