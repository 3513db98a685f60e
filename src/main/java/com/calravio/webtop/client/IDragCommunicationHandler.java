/*
 * Declares two draggingDone overloads; the second adds an XMLElement to the action, data and id
 * flag.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.xml.XMLElement;

public interface IDragCommunicationHandler
{
	public void draggingDone (String action, String data, boolean isLogicalId);
	public void draggingDone (String action, String data, boolean isLogicalId, XMLElement xml);
}
