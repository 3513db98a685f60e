/*
 * Checks that an XML tree written by XmlUtil is read back with the same names, attributes and
 * content, and that a malformed file raises the client's own parse exception.
 */
package com.calravio.webtop.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving and reading local XML files (user context, saved navigation trees) with the client XML
 * classes.
 */
public class XmlUtilTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void savedDocumentIsReadBack() throws Exception
	{
		XMLElement doc = new XMLElement();
		doc.setName("WUC");
		XMLElement property = new XMLElement();
		property.setName("property");
		property.setAttribute("name", "filter");
		// The content mixes markup characters, quotes and two non-ASCII characters (a-umlaut and
		// the euro sign), so both escaping and character encoding must survive the round trip.
		property.setContentCDATA("a < b && c > \"d\" \u00e4\u20ac");
		doc.addChild(property);
		String path = new File(m_folder.getRoot(), "localWuc.xml").getPath();

		XmlUtil.writeXmlToFile(doc, path);
		XMLElement read = XmlUtil.parseFileToXml(path);

		assertEquals("WUC", read.getName());
		XMLElement readProperty = read.getElement("property");
		assertEquals("filter", readProperty.getStringAttribute("name"));
		assertEquals("a < b && c > \"d\" \u00e4\u20ac", readProperty.getContent());
	}

	@Test
	public void brokenFileThrowsTheClientParseException() throws Exception
	{
		File file = m_folder.newFile("broken.xml");
		FileOutputStream out = new FileOutputStream(file);
		// The node element is never closed, so parsing fails when the parser meets the closing
		// nodes tag.
		out.write("<nodes><node id='1'></nodes>".getBytes("UTF-8"));
		out.close();
		try
		{
			XmlUtil.parseFileToXml(file.getPath());
			fail("broken file parsed");
		}
		catch (XMLParseException e)
		{
			// The message must name the element at fault; it is also passed as the assertion text,
			// so a failure shows it.
			assertTrue(e.getMessage(), e.getMessage().contains("node"));
		}
	}
}
