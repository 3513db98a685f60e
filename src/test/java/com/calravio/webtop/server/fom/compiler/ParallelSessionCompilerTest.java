/*
 * Checks that the plain parallel session compiler and its dhtml twin both turn a form's controls
 * into the same tree script. Their main methods are run on a temporary XML file while System.out
 * is captured. Each group label becomes a node under the root, and each command becomes a child of
 * its group's node. Titles go through each compiler's own escaping. A direct exec call also checks
 * that a second label within one group still starts a new sibling node.
 */
package com.calravio.webtop.server.fom.compiler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * Both parallel session compilers (the plain one and its dhtml twin) print the tree script of a form.
 */
public class ParallelSessionCompilerTest
{
	/**
	 * A fresh folder for each test, so the single file created by script never collides with an
	 * earlier one.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainPrintsTheTreeScript() throws Exception
	{
		// The title's single quotes come out as \' inside the quoted script strings.
		String script = script("Orders 'A'", false);
		assertTrue(script, script.startsWith("var handler = new ERPHandler ( 'parallel', application );\n"));
		// By these expectations, tccom:open shows as Open(open) with its prefix dropped, while
		// :top, which has nothing before its colon, keeps the whole id in Top(:top).
		assertTrue(script, script.endsWith(" var root=c0.createTreeNode('Orders \\'A\\'');\n c0.addTreeNode(null,root);\n"
				+ "   var n0=c0.createTreeNode('Group 1');\n   c0.addTreeNode (root,n0);\n"
				+ "   var n1=c0.createTreeNode ('Open','Open(open)','tccom:open');\n   c0.addTreeNode (n0,n1);\n"
				+ "   var n2=c0.createTreeNode('Group 2');\n   c0.addTreeNode (root,n2);\n"
				+ "   var n3=c0.createTreeNode ('Top','Top(:top)',':top');\n   c0.addTreeNode (n2,n3);\n"
				+ "application.setTitle ( 'Orders \\'A\\'');\n"));
	}

	@Test
	public void dhtmlMainPrintsTheTreeScript() throws Exception
	{
		String script = script("Orders &lt;'A'&gt;", true);
		assertTrue(script, script.startsWith("var handler = new ERPHandler ( 'parallel', application );\n"));
		assertTrue(script, script.endsWith(" var root=c0.createTreeNode('Orders \\u003c\\'A\\'\\u003e');\n c0.addTreeNode(null,root);\n"
				+ "   var n0=c0.createTreeNode('Group 1');\n   c0.addTreeNode (root,n0);\n"
				+ "   var n1=c0.createTreeNode ('Open','Open(open)','tccom:open');\n   c0.addTreeNode (n0,n1);\n"
				+ "   var n2=c0.createTreeNode('Group 2');\n   c0.addTreeNode (root,n2);\n"
				+ "   var n3=c0.createTreeNode ('Top','Top(:top)',':top');\n   c0.addTreeNode (n2,n3);\n"
				+ "application.setTitle ( 'Orders \\u003c\\'A\\'\\u003e');\n"));
	}

	@Test
	public void aSecondLabelOfAGroupIsASiblingOfTheFirst() throws Exception
	{
		String form = "<FORM><CONTROLS TITLE=\"T\"><GROUP><LABEL TEXT=\"A\"/><COMMAND LABEL=\"Open\" ACTIONID=\"open\"/>"
				+ "<LABEL TEXT=\"B\"/><COMMAND LABEL=\"Top\" ACTIONID=\"top\"/></GROUP></CONTROLS></FORM>";
		StringWriter out = new StringWriter();
		// The writer is set to auto-flush, so the script is in the StringWriter once exec returns.
		new ParallelSessionCompiler("s", new PrintWriter(out, true)).exec(new InputSource(new StringReader(form)));
		StringWriter dhtml = new StringWriter();
		new com.calravio.webtop.server.fom.compiler.dhtml.ParallelSessionCompiler("s", new PrintWriter(dhtml, true)).exec(new InputSource(new StringReader(form)));
		for (String script : new String[] {out.toString(), dhtml.toString()})
		{
			// Platform line ends become \n and line indentation is removed, so both compilers'
			// output is compared with one expected text.
			script = script.replace(System.lineSeparator(), "\n").replaceAll("\n +", "\n");
			// B starts node n2 attached to root, not to n0, and the following command Top hangs
			// under n2.
			assertTrue(script, script.contains("c0.addTreeNode (n0,n1);\nvar n2=c0.createTreeNode('B');\nc0.addTreeNode (root,n2);\n"
					+ "var n3=c0.createTreeNode ('Top','Top(top)','top');\nc0.addTreeNode (n2,n3);\n"));
		}
	}

	/** What a compiler's main prints for a form of two groups with the title (as XML attribute text). */
	private String script(String a_title, boolean a_dhtml) throws Exception
	{
		// Only one call per test is possible, since newFile fails if the file already exists.
		File file = tmp.newFile("parallel.xml");
		Files.write(file.toPath(), ("<FORM><CONTROLS TITLE=\"" + a_title + "\"><GROUP><LABEL TEXT=\"Group 1\"/><COMMAND LABEL=\"Open\" ACTIONID=\"tccom:open\"/></GROUP>"
				+ "<GROUP><LABEL TEXT=\"Group 2\"/><COMMAND LABEL=\"Top\" ACTIONID=\":top\"/></GROUP></CONTROLS></FORM>").getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main prints to System.out, which is captured here and restored in finally even if main
		// throws.
		System.setOut(new PrintStream(out, true));
		try
		{
			if (a_dhtml)
				com.calravio.webtop.server.fom.compiler.dhtml.ParallelSessionCompiler.main(new String[] { file.getPath() });
			else
				ParallelSessionCompiler.main(new String[] { file.getPath() });
		}
		finally
		{
			System.setOut(stdout);
		}
		// Line ends are normalised so the expected strings can use \n on any platform.
		return out.toString().replace(System.lineSeparator(), "\n");
	}
}
