package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 element (net.n3.nanoxml.XMLElement) under the project's name. The
 * elements it creates while parsing, children and text parts, are of this class.
 */
public class XMLElement extends net.n3.nanoxml.XMLElement implements IXMLElement
{
	/**
	 * Used as a prototype: StdXMLBuilder creates elements through it, and XMLWriter uses it for
	 * bare text.
	 */
	public XMLElement()
	{
	}

	public XMLElement(String a_fullName, String a_namespace, String a_systemID, int a_lineNr)
	{
		super(a_fullName, a_namespace, a_systemID, a_lineNr);
	}

	/**
	 * Overrides the served factory so that children and text parts created while parsing are of
	 * this class.
	 */
	public XMLElement createElement(String a_fullName, String a_systemID, int a_lineNr)
	{
		// This variant has no namespace, so null is passed.
		return new XMLElement(a_fullName, null, a_systemID, a_lineNr);
	}

	public XMLElement createElement(String a_fullName, String a_namespace, String a_systemID, int a_lineNr)
	{
		return new XMLElement(a_fullName, a_namespace, a_systemID, a_lineNr);
	}
}
