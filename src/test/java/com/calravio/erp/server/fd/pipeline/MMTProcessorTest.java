/*
 * Exercises MMTProcessor.merge on a controller source written to a temporary folder. The session
 * helper builds SessionProperties for a session id, asks JavaSourceDocument for the detail form's
 * file name under the folder's root and writes the given text there. Each test sets m_titles
 * directly before merging, empty with no satellites and one title pair with its one satellite. The
 * tests then check the merged text for widget variables renamed per module, or expect merge to
 * throw ExecutionException when a satellite cannot be read.
 */
package com.calravio.erp.server.fd.pipeline;

import static org.junit.Assert.*;

import com.calravio.erp.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generated source of a multimodule session's controller is merged into one form class.
 */
public class MMTProcessorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A session whose generated source is the given text. */
	private JavaSourceDocument session(String id, String text) throws IOException
	{
		SessionProperties session = new SessionProperties(null);
		session.setSessionId(id);
		session.setLanguage("2");
		JavaSourceDocument controller = new JavaSourceDocument(session.getFormPropertiesForMode("detail"), tmp.getRoot().getPath());
		File source = new File(controller.getFullyQualifiedFileName());
		// The fully qualified file name can place the file in directories the new temporary root
		// lacks, so they are created before the write.
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return controller;
	}

	@Test
	public void theControllerSourceAfterAPlainAssignmentIsStillMerged() throws Exception
	{
		JavaSourceDocument controller = session("tdtst1100m000", "public class tdtst1100m000detail extends ERPForm {\n"
				+ "\tpublic tdtst1100m000detail() {\n"
				+ "\t  XContainer c0 = WF.createXContainer(\"-1\");\n"
				+ "\t  count = 1;\n"
				+ "\t  XLabel wLabel = WF.createXLabel(\"Item\");\n"
				+ "\t  c0.addWidget(wLabel);\n");

		MMTProcessor processor = new MMTProcessor();
		processor.m_titles = new String[0][];
		String merged = processor.merge(controller, Collections.emptyList()).toString();

		// The plain assignment "count = 1;" sits between two declarations; the declaration after
		// it and its later use must still be renamed to w0_Label.
		assertTrue(merged, merged.contains("\t  count = 1;\n\t  XLabel w0_Label = WF.createXLabel(\"Item\");\n\t  c0.addWidget(w0_Label);\n"));
	}

	@Test(expected = ExecutionException.class)
	public void aSatelliteThatCannotBeReadFailsTheMerge() throws Exception
	{
		JavaSourceDocument controller = session("tdtst1100m000", "public class tdtst1100m000detail extends ERPForm {\n");
		// Every read of this satellite's reader throws an IOException, and merge has to report
		// that as the expected ExecutionException.
		JavaSourceDocument satellite = new JavaSourceDocument(controller.getSessionProperties(), tmp.getRoot().getPath())
		{
			@Override
			public Reader getReader()
			{
				return new Reader()
				{
					public int read(char[] buf, int off, int len) throws IOException { throw new IOException("read error"); }
					public void close() {}
				};
			}
		};

		MMTProcessor processor = new MMTProcessor();
		processor.m_titles = new String[][] {{"Tab", "Sub"}};
		processor.merge(controller, Collections.singletonList(satellite));
	}

	@Test
	public void aLineEndingInARenamedVariableKeepsTheRestOfTheSession() throws Exception
	{
		JavaSourceDocument controller = session("tdtst1100m000", "public class tdtst1100m000detail extends ERPForm {\n"
				+ "\t  XLabel wLabel = WF.createXLabel(\"Item\");\n"
				+ "\t  // label shown is wLabel\n"
				+ "\t  c0.addWidget(wLabel);\n");

		MMTProcessor processor = new MMTProcessor();
		processor.m_titles = new String[0][];
		String merged = processor.merge(controller, Collections.emptyList()).toString();

		// A comment line ending in the renamed variable is rewritten as well, and the line after
		// it must still follow, renamed too.
		assertTrue(merged, merged.contains("\t  // label shown is w0_Label\n\t  c0.addWidget(w0_Label);\n"));
	}

	@Test
	public void aSatelliteColumnNamedLikeItsContainerKeepsTheContainerApart() throws Exception
	{
		JavaSourceDocument controller = session("tdtst1100m000", "public class tdtst1100m000detail extends ERPForm {\n");
		JavaSourceDocument satellite = session("tdtst1101m000", "import com.calravio.erp.client.CommandsERP;\n"
				+ "\t  XContainer c0 = WF.createXContainer(\"-1\");\n"
				+ "\t  XGrid.Column c1 = wGrid.addColumn(\"Item\");\n"
				+ "\t  c0.addWidget(wGrid);\n");

		MMTProcessor processor = new MMTProcessor();
		processor.m_titles = new String[][] {{"Tab", "Sub"}};
		String merged = processor.merge(controller, Collections.singletonList(satellite)).toString();

		// In the satellite the container c0 becomes c1 while its column c1 becomes c1_1, so the
		// container's new name does not collide with the column.
		assertTrue(merged, merged.contains("\t  XGrid.Column c1_1 = wGrid.addColumn(\"Item\");\n\t  c1.addWidget(wGrid);\n"));
	}
}
