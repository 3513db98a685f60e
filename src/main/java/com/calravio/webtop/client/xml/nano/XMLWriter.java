package com.calravio.webtop.client.xml.nano;

import java.io.IOException;
import java.io.Writer;

/**
 * The served NanoXML 2 writer (net.n3.nanoxml.XMLWriter) under the project's name.
 */
public class XMLWriter extends net.n3.nanoxml.XMLWriter
{
	public XMLWriter(Writer a_writer)
	{
		super(a_writer);
	}

	/**
	 * Writes a_text with XML escaping, as the served writer writes a text element (one without
	 * name).
	 */
	public void writeEncoded(String a_text) throws IOException
	{
		// An element without a name holds only its content, so writing it writes a_text as escaped
		// text.
		XMLElement text = new XMLElement();
		text.setContent(a_text);
		// false turns pretty-printing off, so no line breaks or indentation are added around the
		// text.
		write(text, false);
	}
}
