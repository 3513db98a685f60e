package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 parser (net.n3.nanoxml.StdXMLParser) under the project's name; its errors
 * are thrown as this package's XMLException.
 */
public class StdXMLParser extends net.n3.nanoxml.StdXMLParser
{
	/**
	 * Callers see only this package's XMLException; the served exception becomes its nested
	 * exception.
	 */
	public Object parse() throws XMLException
	{
		try
		{
			return super.parse();
		}
		catch (net.n3.nanoxml.XMLException e)
		{
			throw new XMLException(e);
		}
	}
}
