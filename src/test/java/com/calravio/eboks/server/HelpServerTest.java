/*
 * Copies the shipped sample help into a class-wide temporary folder once, before any test runs,
 * and points FileUtil at the copy, so all tests read the same copied files. The tests call the
 * data sources and generators directly and reduce their results to strings with labels, html and
 * search so they can be compared with assertEquals. Two tests write into the copy: one deletes its
 * customization file again, and the other appends to two pages.
 */
package com.calravio.eboks.server;

import static org.junit.Assert.*;

import com.calravio.eboks.server.tree.NavigationDataSource;
import com.calravio.eboks.server.tree.NavigationNode;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The help jobs over a copy of the shipped sample help (baanerp/B61a/en), as the eboks servlets
 * call them: the table of contents, the HTML page of a help id, and the index and search. The
 * generated files are made by the first use, with the shipped stylesheets.
 */
public class HelpServerTest
{
	/**
	 * As a class rule, the folder is created before copySampleHelp and deleted after the last
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The help id of the business partners topic, which the table of contents, page, index and
	 * search tests all expect to find.
	 */
	private static final String TOPIC = "/baanerp/tc/com/tccom1100m000";

	@BeforeClass
	public static void copySampleHelp() throws Exception
	{
		// An existing WT_CONFIGPATH is kept; otherwise an empty config folder in the temp folder
		// is used, with a trailing separator.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		// The path is relative, so the tests must run from the project root.
		final Path from = Paths.get("src/main/webapp/WEB-INF/config/help");
		final Path to = tmp.newFolder("help").toPath();
		// Wraps the Files.walk stream as an Iterable for the for-each loop. Each regular file is
		// copied to the same relative path under the target, with its parent folders created
		// first; directories themselves are skipped.
		for (Path p : (Iterable<Path>)Files.walk(from)::iterator)
			if (!Files.isDirectory(p))
			{
				Files.createDirectories(to.resolve(from.relativize(p)).getParent());
				Files.copy(p, to.resolve(from.relativize(p)));
			}
		FileUtil.setEBoksBasePath(to.toString());
		// Runs after the base path is set, so it works on the copy rather than the shipped help.
		FileUtil.refreshLCDirectories();
	}

	/**
	 * Joins "label=id\n" for each node, so a whole level can be checked with one assertEquals.
	 */
	private static String labels(Enumeration a_nodes)
	{
		StringBuilder sb = new StringBuilder();
		while (a_nodes.hasMoreElements())
		{
			NavigationNode node = (NavigationNode)a_nodes.nextElement();
			sb.append(node.getLabel()).append('=').append(node.getID()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void tableOfContentsFromTheTocFile()
	{
		DataSourceContainer container = DataSourceContainer.create(new NavigationDataSourceCreator());
		assertEquals("Client help=_ROOTNODE (webtop version 10.19)\nERP help=_ROOTNODE (baanerp version B61a)\n", labels(NavigationDataSource.getRootNodes(container, "en")));
		NavigationDataSource source = (NavigationDataSource)container.getDataSource("baanerp", "B61a", "en");
		assertEquals("Common data=Book1 (baanerp version B61a)\nOnline resources=https://www.example.com/\n",
				labels(source.getChildNodes("_ROOTNODE (baanerp version B61a)")));
		Enumeration children = source.getChildNodes("_ROOTNODE (baanerp version B61a)");
		children.nextElement();
		// the web link opens its page in the internet back end
		assertEquals("internet", ((NavigationNode)children.nextElement()).getApplication());
		assertEquals("Business partners=" + TOPIC + " (baanerp version B61a)\n", labels(source.getChildNodes("Book1 (baanerp version B61a)")));
		// The parent ids are comma-separated, with the root first.
		assertEquals("_ROOTNODE (baanerp version B61a),Book1 (baanerp version B61a)", source.getIDsOfParentsStartingWithRootID(TOPIC));
	}

	@Test
	public void parentsOfATopicWhoseAnchorCarriesTheBackend()
	{
		DataSourceContainer container = DataSourceContainer.create(new NavigationDataSourceCreator());
		NavigationDataSource source = (NavigationDataSource)container.getDataSource("baanerp", "B61a", "en");
		// A topic id carrying a back end after '#' resolves to the same parents as the plain id.
		assertEquals("_ROOTNODE (baanerp version B61a),Book1 (baanerp version B61a)",
				source.getIDsOfParentsStartingWithRootID(TOPIC + "#(baanerp version B61a)"));
	}

	private static String html(String a_helpId) throws Exception
	{
		return html("B61a", a_helpId, null);
	}

	/** The page, or its part with the id a_zoom as the popup help of a field asks for it. */
	private static String html(String a_version, String a_helpId, String a_zoom) throws Exception
	{
		StringWriter out = new StringWriter();
		// Passing a_zoom == null selects the whole page when no zoom id is given.
		new HTMLGenerator().fillHTML(a_version, "en", a_helpId, out, a_zoom, "ssa", false, null, a_zoom == null, true, true,
				"http://localhost/webtop/servlet/com.calravio.eboks.servlet.HtmlServlet", null, null, null, null, false);
		return out.toString();
	}

	@Test
	public void htmlPageOfAHelpId() throws Exception
	{
		String html = html(TOPIC);
		assertTrue(html, html.contains("<title>\n\nBusiness partners</title>"));
		assertTrue(html, html.contains(">Use this session to list the business partners of the company and to open one of them.</div>"));
		try
		{
			html("/baanerp/tc/com/tccom9999m000");
			// fail() is reached only if the unknown help id produced a page instead of an
			// EBoksException.
			fail();
		}
		catch (EBoksException e)
		{
			assertEquals("This help topic is not available.", e.getMessage());
		}
	}

	@Test
	public void aCustomizedTextIsShownAsText() throws Exception
	{
		// The customization file lives under the version "B61a_customize" beside the topic's help.
		File custom = new File(FileUtil.getXMLFileName(TOPIC, "B61a_customize", "en"));
		custom.getParentFile().mkdirs();
		Files.write(custom.toPath(), ("<Customizations><TopicCustomization ID=\"tccom100.txta\" TYPE=\"END\">"
				+ "<Paragraph>Amounts &lt; 100 &amp; more</Paragraph></TopicCustomization></Customizations>").getBytes("UTF-8"));
		try
		{
			String html = html(TOPIC);
			// The escaped &lt; and &amp; must stay escaped in the page, so the customization is
			// shown as text and not parsed as markup.
			assertTrue(html, html.contains(">Amounts &lt; 100 &amp; more<"));
		}
		finally
		{
			// The file is deleted in finally, so other tests see the topic without the
			// customization even if the assertion fails.
			custom.delete();
		}
	}

	@Test
	public void aSessionWithoutAPageHasNoHelpInThePackageVersionOfTheServer() throws Exception
	{
		// the stand-in's package version 61a01 falls back through the help back end's default
		// fallbacks (to the help's B61a), which end without a page for this session
		try
		{
			// Version 61a01 has to fall back to B61a, where this session has no page, so the same
			// not-available error is expected.
			html("61a01", "/baanerp/tc/mcs/tcmcs0146m000", null);
			fail();
		}
		catch (EBoksException e)
		{
			assertEquals("This help topic is not available.", e.getMessage());
		}
	}

	/**
	 * Concatenates the link of each result, asking for at most 10; no matches give "".
	 */
	private static String search(IndexAndSearchDataSource a_source, String a_words, boolean a_fullText, String a_type)
	{
		StringBuilder links = new StringBuilder();
		for (Enumeration e = a_source.getSearchList(IndexAndSearchDataSource.getQuery("en", a_words, a_fullText, a_type, "body"), a_fullText, 10); e
				.hasMoreElements();)
			links.append(((IndexAndSearchDataSource.SearchResult)e.nextElement()).m_link);
		return links.toString();
	}

	@Test
	public void indexAndSearch()
	{
		IndexAndSearchDataSource source = (IndexAndSearchDataSource)DataSourceContainer
				.create(new IndexAndSearchDataSourceCreator()).getDataSource("baanerp", "B61a", "en");
		// the index lists the topic's keyword in lower case, and the keyword leads to its second level
		assertEquals("business partner", source.getIndexList("B", "body", 10).nextElement());
		// The index search leads to the keyword's second-level entry, "list of business partners".
		assertEquals("list of business partners||" + TOPIC + " (baanerp version B61a)<>", search(source, "business partner", false, "index"));
		assertEquals("Business partners||" + TOPIC + " (baanerp version B61a)<>", search(source, "open", true, "search"));
		assertEquals("", search(source, "invoice", true, "search"));
	}

	@Test
	public void aChangedPageIsFoundOnceAfterTheUpdate() throws Exception
	{
		DataSourceContainer container = DataSourceContainer.create(new IndexAndSearchDataSourceCreator());
		// Loads the data source before the pages change, so update has an existing source to
		// refresh.
		container.getDataSource("baanerp", "B61a", "en");
		// two changed pages: the second one's entries are removed after the first one's
		for (String page : new String[] { "glossary.xml", "tc/com/tccom1100m000.xml" })
			Files.write(Paths.get(FileUtil.getLCDirectory("baanerp", "B61a", "en"), page), "\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		container.update("baanerp", "B61a", "en");
		IndexAndSearchDataSource source = (IndexAndSearchDataSource)container.getDataSource("baanerp", "B61a", "en");
		// The link appears exactly once, so the update did not leave a second entry for the
		// changed topic page.
		assertEquals("Business partners||" + TOPIC + " (baanerp version B61a)<>", search(source, "open", true, "search"));
	}

	@Test
	public void aRightToLeftPageTurnsTheCellsOfAnIndentedTable() throws Exception
	{
		String xml = new BidiConvert(new java.io.ByteArrayInputStream("<Page><TABLE>\n<TR>\n<TD>a</TD><TD>b</TD></TR>\n</TABLE></Page>".getBytes("UTF-8"))).getXml();
		// In the right-to-left output the two cells are swapped, b before a, and each is
		// right-aligned.
		assertTrue(xml, xml.contains("<TR><TD align=\"right\">b</TD><TD align=\"right\">a</TD></TR>"));
	}

	@Test
	public void aWordDocumentKeepsItsTwoByteTextBesideSingleByteText() throws Exception
	{
		// the text: "Hello" single-byte at 0x200, "World" two-byte at 0x210
		byte[] document = new byte[0x220];
		org.apache.poi.util.LittleEndian.putShort(document, 0xa, (short)0x200);
		System.arraycopy("Hello".getBytes("ISO-8859-1"), 0, document, 0x200, 5);
		System.arraycopy("World".getBytes("UTF-16LE"), 0, document, 0x210, 10);
		// its piece table: the character positions 0, 5, 10, then a descriptor for each piece
		byte[] table = new byte[1 + 4 + 3 * 4 + 2 * 8];
		table[0] = 0x02;
		org.apache.poi.util.LittleEndian.putInt(table, 1, 4 + 2 * 12);
		org.apache.poi.util.LittleEndian.putInt(table, 9, 5);
		org.apache.poi.util.LittleEndian.putInt(table, 13, 10);
		org.apache.poi.util.LittleEndian.putInt(table, 17 + 2, 0x40000000 | (0x200 * 2));
		org.apache.poi.util.LittleEndian.putInt(table, 17 + 8 + 2, 0x210);
		org.apache.poi.poifs.filesystem.POIFSFileSystem filesystem = new org.apache.poi.poifs.filesystem.POIFSFileSystem();
		filesystem.createDocument(new java.io.ByteArrayInputStream(document), "WordDocument");
		filesystem.createDocument(new java.io.ByteArrayInputStream(table), "1Table");
		// WordExtractor takes a file path, so the filesystem with its two streams is written to a
		// file in the class temp folder.
		File file = tmp.newFile("text.doc");
		try (java.io.OutputStream out = new java.io.FileOutputStream(file))
		{
			filesystem.writeFilesystem(out);
		}
		// Both pieces of text must come out, in order.
		assertEquals("Hello World ", new WordExtractor(file.getPath()).getText());
	}

	@Test
	public void aStylesheetThatIsNowhereIsAnError()
	{
		try
		{
			StyleSheetStorage.getInstance().getTransformer("nosuch.xsl");
			fail();
		}
		catch (EBoksException e)
		{
			// A stylesheet found nowhere is reported with the generic server error message.
			assertEquals("The help could not be shown because of an error on the server.", e.getMessage());
		}
	}
}
