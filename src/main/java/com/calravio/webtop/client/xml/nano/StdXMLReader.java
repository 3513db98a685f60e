package com.calravio.webtop.client.xml.nano;

import java.io.Reader;

/**
 * The served NanoXML 2 reader (net.n3.nanoxml.StdXMLReader) under the project's name.
 */
public class StdXMLReader extends net.n3.nanoxml.StdXMLReader
{
	/**
	 * All reading is done by the served reader on a_reader.
	 */
	public StdXMLReader(Reader a_reader)
	{
		super(a_reader);
	}
}
