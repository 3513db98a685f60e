/*
 * Sends the copy.to.excel command with one size argument per entry of the given table.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

import java.util.Enumeration;
import java.util.Hashtable;

public class FormCopyToExcelCommand extends ERPFormCommand {
	private Hashtable m_sizes;

	public FormCopyToExcelCommand(String sessionID, Hashtable m_sizes2) {
		super(sessionID, "copy.to.excel");
		m_sizes = m_sizes2; 
	}

	public Request getRequest(Framework framework) {
		Request req = super.getRequest(framework);
		for(Enumeration e = m_sizes.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			String size = (String)m_sizes.get(key);
			// The key is appended to "size", so key 3 with value 120 becomes the argument
			// size3=120; keys and values must be Strings.
			req.setArg("size"+key, size);
		}
		return req;
	}
}
