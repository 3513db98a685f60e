/*
 * Marks a text field as a header when its declaration's uu attribute, trimmed, equals "H".
 */
package com.calravio.inabler.server.formgen;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TextField {
	private boolean m_useAsHeader = false;
	
	public void readFieldInfo(Node decNode) {
		NamedNodeMap decAttr = decNode.getAttributes();
		// Util.getAttrValueOf returns "" for a missing attribute, so no uu leaves the flag false.
		if (Util.getAttrValueOf(decAttr, "uu").equals("H")) m_useAsHeader = true;
	}
}
