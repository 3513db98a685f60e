/*
 * Checks that XFELabelInfoConverter turns the labels XFELabelInfoReader finds in an XFE file into
 * a LABELS document written by its inner JDOMWriter, and that the writer rejects a target it
 * cannot create as soon as it is constructed.
 */
package com.calravio.erp.server.fd.pipeline;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.erp.server.fd.pipeline.document.XFELabelInfoReader;

public class XFELabelInfoConverterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void labelsOfAnXfeAreWrittenAsXml() throws Exception
	{
		File xfe = tmp.newFile("session.xfe");
		// One FIELD description with code, length and height, and one LABEL1 description without
		// them. The expected output gives LABEL1 its element name as CODE, empty LENGTH and
		// HEIGHT, and a trimmed ID.
		Files.write(xfe.toPath(), ("<ROOT><FORMS><FORM><FIELD><DESCRIPTION CODE=\"tcitm\" ID=\"Item &amp; code\" CONTEXT=\"tcibd\" LENGTH=\"9\" HEIGHT=\"1\"/></FIELD>"
				+ "<LABEL1><DESCRIPTION ID=\" Name \" CONTEXT=\"tcibd\"/></LABEL1></FORM></FORMS></ROOT>").getBytes(StandardCharsets.UTF_8));
		File xml = new File(tmp.getRoot(), "labels.xml");

		XFELabelInfoConverter converter = XFELabelInfoConverter.getInstance();
		converter.new JDOMWriter(converter.createDocument(new XFELabelInfoReader().getXFELabelInfoSet(xfe)), xml).run();

		// The XML declaration and the whitespace around it are stripped, so only the element
		// content is compared.
		assertEquals("<LABELS><LABEL CODE=\"tcitm\" LENGTH=\"9\" HEIGHT=\"1\" CONTEXT=\"tcibd\" ID=\"Item &amp; code\" />"
				+ "<LABEL CODE=\"LABEL1\" LENGTH=\"\" HEIGHT=\"\" CONTEXT=\"tcibd\" ID=\"Name\" /></LABELS>",
				new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>\\s*", "").trim());
	}

	@Test(expected = IOException.class)
	public void targetThatCannotBeCreatedFailsAtOnce() throws Exception
	{
		XFELabelInfoConverter converter = XFELabelInfoConverter.getInstance();
		// run is never called, so the IOException must come from the constructor when the parent
		// directory is missing.
		converter.new JDOMWriter(converter.createDocument(java.util.Collections.emptyList()), new File(tmp.getRoot(), "missing/labels.xml"));
	}
}
