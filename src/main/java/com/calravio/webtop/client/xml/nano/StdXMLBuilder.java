package com.calravio.webtop.client.xml.nano;

/**
 * The served NanoXML 2 builder (net.n3.nanoxml.StdXMLBuilder) under the project's name; it
 * builds this package's XMLElement.
 */
public class StdXMLBuilder extends net.n3.nanoxml.StdXMLBuilder
{
	public StdXMLBuilder()
	{
		// This prototype's createElement makes every element the builder creates, so all are of
		// this package's XMLElement.
		super(new XMLElement());
	}
}
