package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 exception (net.n3.nanoxml.XMLException) under the project's name, with the
 * served message, system ID and line; the served exception is its nested exception.
 */
public class XMLException extends net.n3.nanoxml.XMLException
{
	public XMLException(net.n3.nanoxml.XMLException a_cause)
	{
		// Copies the system ID, line and message, and keeps a_cause as the nested exception.
		super(a_cause.getSystemID(), a_cause.getLineNr(), a_cause, a_cause.getMessage(), false);
	}
}
