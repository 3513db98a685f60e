/*
 * Checks that a save whose temporary file cannot be written reports the error through checkError
 * and leaves the saved document untouched.
 */
package com.calravio.webtop.server.usercontext;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserContextPrintWriterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aSaveThatFailsOnAFullDiskKeepsTheSavedDocument() throws Exception
	{
		File document = tmp.newFile("mydashboard.xml");
		Files.write(document.toPath(), "<usercontext/>".getBytes(StandardCharsets.UTF_8));
		// the temporary file lands on a device that is always full
		Files.createSymbolicLink(tmp.getRoot().toPath().resolve("_mydashboard.xml"), Paths.get("/dev/full"));

		UserContextPrintWriter writer = new UserContextPrintWriter(document.getPath());
		writer.print("<usercontext changed=\"yes\"/>");
		writer.close();

		assertTrue(writer.checkError());
		Path saved = document.toPath();
		// Had the temporary file been moved over the document, the document would now be the
		// symbolic link.
		assertFalse(Files.isSymbolicLink(saved));
		assertEquals("<usercontext/>", new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));
	}
}
