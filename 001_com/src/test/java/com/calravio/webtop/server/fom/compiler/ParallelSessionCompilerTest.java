package com.calravio.webtop.server.fom.compiler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParallelSessionCompilerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainPrintsTheTreeScript() throws Exception
	{
		File file = tmp.newFile("parallel.xml");
		Files.write(file.toPath(), ("<FORM><CONTROLS TITLE=\"Orders 'A'\"><GROUP><LABEL TEXT=\"Group 1\"/><COMMAND LABEL=\"Open\" ACTIONID=\"tccom:open\"/></GROUP>"
				+ "<GROUP><LABEL TEXT=\"Group 2\"/><COMMAND LABEL=\"Top\" ACTIONID=\":top\"/></GROUP></CONTROLS></FORM>").getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			ParallelSessionCompiler.main(new String[] { file.getPath() });
		}
		finally
		{
			System.setOut(stdout);
		}

		String script = out.toString().replace(System.lineSeparator(), "\n");
		assertTrue(script, script.startsWith("var handler = new ERPHandler ( 'parallel', application );\n"));
		assertTrue(script, script.endsWith(" var root=c0.createTreeNode('Orders \\'A\\'');\n c0.addTreeNode(null,root);\n"
				+ "   var n0=c0.createTreeNode('Group 1');\n   c0.addTreeNode (root,n0);\n"
				+ "   var n1=c0.createTreeNode ('Open','Open(open)','tccom:open');\n   c0.addTreeNode (n0,n1);\n"
				+ "   var n2=c0.createTreeNode('Group 2');\n   c0.addTreeNode (root,n2);\n"
				+ "   var n3=c0.createTreeNode ('Top','Top(:top)',':top');\n   c0.addTreeNode (n2,n3);\n"
				+ "application.setTitle ( 'Orders \\'A\\'');\n"));
	}
}
