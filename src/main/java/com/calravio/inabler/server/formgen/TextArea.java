/*
 * Gives text-area fields a readFieldInfo(Node) entry point that reads no attributes.
 */
package com.calravio.inabler.server.formgen;

import org.w3c.dom.Node;

public class TextArea {
	public void readFieldInfo(Node decNode) {
	}
}
