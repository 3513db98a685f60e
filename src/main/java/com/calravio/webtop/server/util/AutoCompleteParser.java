/*
 * Parses an XML string with a SAX parser and stores autocomplete entries through AutoComplete.add,
 * keyed by environment plus company number plus element name. An element with a non-empty CODE
 * attribute is stored at once, with its trimmed DESC as description. An element with an
 * AUTOCOMPLETE attribute instead has its text collected by characters, and endElement stores that
 * text with an empty description. Parse errors are printed, not passed on.
 */
package com.calravio.webtop.server.util;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class AutoCompleteParser extends DefaultHandler
{
	private String		m_companynr		= null;
	private String		m_environment	= null;

	public static void handleAutoComplete(String a_autocompleteXML, String a_companynr, String a_environment)
	{
		try
		{
			// With namespace handling off, startElement gets the plain element name in its third
			// argument.
			XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");

			// Namespaces are not needed
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

			// Do not resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			parser.setContentHandler(new AutoCompleteParser(a_companynr, a_environment));
			
			// Parse the file
			InputSource is = new InputSource(new StringReader(a_autocompleteXML));

			parser.parse(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Name of the AUTOCOMPLETE element whose text is being collected, and the text so far; both
	 * are null outside such an element.
	 */
	private String m_field = null;
	private String m_code = null;
  
	public AutoCompleteParser(String a_companynr, String a_environment)
	{
		m_companynr = a_companynr;
		m_environment = a_environment;
	}
  
	public void startElement(String not_used_1, String not_used_2, String name, Attributes attributes) throws SAXException
	{
		String code = attributes.getValue("CODE");
		String desc = attributes.getValue("DESC");
  
		if ((name != null) && (code != null) && (!"".equals(code)))
		{
			// Key example: environment "P", company "01" and element CUSTOMER give "P01CUSTOMER".
			AutoComplete.add(m_environment + m_companynr + name, code, (desc == null) ? "" : desc.trim());
		}
		else if (attributes.getValue("AUTOCOMPLETE") != null)
		{
			m_field = name;
		}
	}
  
	/**
	 * SAX may deliver one text node in several chunks, so each chunk is appended rather than
	 * replacing the last.
	 */
	public void characters(char[] a_chars, int a_startIndex, int a_length)
	{
		if (m_field != null)
		{
			if (m_code == null)
				m_code = new String(a_chars, a_startIndex, a_length);
			else 
				m_code += new String(a_chars, a_startIndex, a_length);
		}
	}
  
	public void endElement(String not_used_1, String not_used_2, String name)
	{
		// Only the closing tag with the remembered name stores the text; both fields then reset
		// for the next element.
		if ((m_field != null) && (m_code != null) && (m_field.equals(name)))
		{
			AutoComplete.add(m_environment + m_companynr + name, m_code, "");
			m_field = null;
			m_code = null;
		}
	}
}
