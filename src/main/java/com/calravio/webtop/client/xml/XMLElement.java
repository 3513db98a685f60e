package com.calravio.webtop.client.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The client's XML element: the served NanoXML-Lite element (nanoxml.XMLElement) under the
 * project's name. Parsed children are of this class, and parse errors are thrown as this
 * package's XMLParseException.
 */
public class XMLElement extends nanoxml.XMLElement
{
	private Hashtable m_entities;

	private boolean m_skipLeadingWhitespace;

	private boolean m_ignoreCase;

	/** The content set by setContentCDATA or read from a CDATA section; written as a CDATA section while it is the content. */
	private String m_contentCDATA;

	/** Set by the parser when the element it scans has a CDATA section. */
	private boolean m_readCDATA;

	public XMLElement()
	{
		// Defaults: leading whitespace kept, basic entities filled in, case ignored.
		this(new Hashtable(), false, true, true);
	}

	public XMLElement(boolean a_skipLeadingWhitespace)
	{
		this(new Hashtable(), a_skipLeadingWhitespace, true, true);
	}

	public XMLElement(Hashtable a_entities, boolean a_skipLeadingWhitespace, boolean a_ignoreCase)
	{
		this(a_entities, a_skipLeadingWhitespace, true, a_ignoreCase);
	}

	private XMLElement(Hashtable a_entities, boolean a_skipLeadingWhitespace, boolean a_fillBasicConversionTable, boolean a_ignoreCase)
	{
		super(a_entities, a_skipLeadingWhitespace, a_fillBasicConversionTable, a_ignoreCase);
		m_entities = a_entities;
		m_skipLeadingWhitespace = a_skipLeadingWhitespace;
		m_ignoreCase = a_ignoreCase;
	}

	protected XMLElement createAnotherElement()
	{
		// Children share the parent's entity table and settings. false avoids refilling basic
		// entities already in the shared table.
		return new XMLElement(m_entities, m_skipLeadingWhitespace, false, m_ignoreCase);
	}

	public void parseFromReader(Reader a_reader, int a_startingLineNr) throws IOException, XMLParseException
	{
		try
		{
			super.parseFromReader(a_reader, a_startingLineNr);
		}
		catch (nanoxml.XMLParseException e)
		{
			// Wrapped so callers deal only with this package's XMLParseException.
			throw new XMLParseException(e);
		}
	}

	/**
	 * Returns the first direct child named a_name, or null.
	 */
	public XMLElement getElement(String a_name)
	{
		for (Enumeration e = enumerateChildren(); e.hasMoreElements();)
		{
			XMLElement child = (XMLElement) e.nextElement();
			if (a_name.equals(child.getName()))
			{
				return child;
			}
		}
		return null;
	}

	public static XMLElement findElement(XMLElement a_parent, String a_name)
	{
		return a_parent.getElement(a_name);
	}

	protected void scanElement(nanoxml.XMLElement a_element) throws IOException
	{
		// The flag is reset before the scan, and checkCDATA sets it when a CDATA section is read.
		// The scanned element then keeps its content as CDATA, so writing keeps the section.
		m_readCDATA = false;
		super.scanElement(a_element);
		if (m_readCDATA)
		{
			((XMLElement) a_element).m_contentCDATA = a_element.getContent();
		}
	}

	protected boolean checkCDATA(StringBuffer a_buffer) throws IOException
	{
		boolean cdata = super.checkCDATA(a_buffer);
		m_readCDATA |= cdata;
		return cdata;
	}

	public String getContentTrimmed()
	{
		return getContent() == null ? null : getContent().trim();
	}

	public void setContentCDATA(String a_content)
	{
		setContent(a_content);
		m_contentCDATA = a_content;
	}

	protected void writeEncoded(Writer a_writer, String a_str) throws IOException
	{
		// This compares identity, not equality: only the very string stored as CDATA content,
		// while it is still the content, is wrapped. An attribute with the same text is encoded
		// normally.
		if (a_str != null && a_str == m_contentCDATA && a_str == getContent())
		{
			a_writer.write("<![CDATA[" + a_str + "]]>");
		}
		else
		{
			super.writeEncoded(a_writer, a_str);
		}
	}

	public String toString(boolean a_pretty)
	{
		return a_pretty ? toPrettyString(true) : toString();
	}

	/**
	 * Returns the element as toString does, with each child element on a line of its own,
	 * indented by one tab a level when a_indent is set.
	 */
	public String toPrettyString(boolean a_indent)
	{
		StringWriter writer = new StringWriter();
		try
		{
			writePretty(writer, "\n", a_indent ? "\t" : "");
		}
		catch (IOException e)
		{
		}
		return writer.toString();
	}

	private void writePretty(Writer a_writer, String a_newLine, String a_indent) throws IOException
	{
		// An element with no children, or with text content, is written by write unchanged.
		if (countChildren() == 0 || getContent() != null && getContent().length() > 0)
		{
			write(a_writer);
			return;
		}
		a_writer.write('<' + getName());
		for (Enumeration e = enumerateAttributeNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			a_writer.write(' ' + key + "=\"");
			// Attribute values are encoded as write encodes them.
			writeEncoded(a_writer, getStringAttribute(key));
			a_writer.write('"');
		}
		a_writer.write('>');
		for (Enumeration e = enumerateChildren(); e.hasMoreElements();)
		{
			// a_newLine carries the accumulated indent, so a child at depth 2 with tabs starts
			// after "\n\t\t".
			a_writer.write(a_newLine + a_indent);
			((XMLElement) e.nextElement()).writePretty(a_writer, a_newLine + a_indent, a_indent);
		}
		// The closing tag goes on its own line at this element's indent.
		a_writer.write(a_newLine + "</" + getName() + '>');
	}
}
