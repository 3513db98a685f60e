package com.calravio.eboks.server;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The help index is built with lucene over a small help tree (backend/version/language) and searched.
 */
public class HelpIndexTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:template match='@*|node()'><xsl:copy><xsl:apply-templates select='@*|node()'/></xsl:copy></xsl:template>"
			+ "</xsl:stylesheet>";

	private static void write(File a_file, String a_text) throws Exception
	{
		a_file.getParentFile().mkdirs();
		Files.write(a_file.toPath(), a_text.getBytes("UTF-8"));
	}

	@BeforeClass
	public static void buildIndex() throws Exception
	{
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		File help = tmp.newFolder("help");
		write(new File(help, "xsl/index.xsl"), XSL);
		write(new File(help, "erp/7.6/en/invoices.xml"),
				"<topic ID='invoices'><Title>Posting invoices</Title><para>A purchase invoice is matched and posted.</para></topic>");
		write(new File(help, "erp/7.6/en/orders.xml"),
				"<topic ID='orders'><Title>Sales orders</Title><para>An order is entered and released.</para></topic>");
		FileUtil.setEBoksBasePath(help.getPath());
		FileUtil.refreshLCDirectories();
		FileUtil.rebuildIndex("erp", "7.6", "en");
	}

	private static String search(String a_words)
	{
		IndexAndSearchDataSource source = (IndexAndSearchDataSource)DataSourceContainer
				.create(new IndexAndSearchDataSourceCreator()).getDataSource("erp", "7.6", "en");
		StringBuilder links = new StringBuilder();
		for (Enumeration e = source.getSearchList(IndexAndSearchDataSource.getQuery("en", a_words, true, null, "body"), true, 10); e
				.hasMoreElements();)
			links.append(((IndexAndSearchDataSource.SearchResult)e.nextElement()).m_link).append('\n');
		return links.toString();
	}

	@Test
	public void fullTextSearchFindsTheTopicOfTheWord()
	{
		String links = search("invoice");
		assertTrue(links, links.contains("Posting invoices"));
		assertFalse(links, links.contains("Sales orders"));
	}

	@Test
	public void aWordOfNoTopicFindsNothing()
	{
		assertEquals("", search("shipment"));
	}
}
