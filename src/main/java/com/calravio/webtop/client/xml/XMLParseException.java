package com.calravio.webtop.client.xml;

/**
 * Parse error of the client's XML element: the served NanoXML-Lite exception
 * (nanoxml.XMLParseException) under the project's name, with the served message and line.
 */
public class XMLParseException extends nanoxml.XMLParseException
{
	public XMLParseException(nanoxml.XMLParseException a_cause)
	{
		// The message is the wrapped exception's own text, not the one the superclass builds from
		// it.
		super(null, a_cause.getLineNr(), a_cause.getMessage());
		initCause(a_cause);
	}

	public String getMessage()
	{
		return getCause().getMessage();
	}
}
