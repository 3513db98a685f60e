/*
 * Runs CharsetFileConverter through its command line and through its two file methods in a
 * temporary folder. The first test converts a UTF-8 properties file to an escaped ISO-8859-1 file
 * with "-u", converts it back with "-e", and compares texts after turning platform line separators
 * into "\n". The second checks that a target naming the source file, however the path is spelled,
 * returns false and leaves the source as it was, and that a missing source throws
 * FileNotFoundException without creating the target.
 */
package com.branerix.erp.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharsetFileConverterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void utf8FileIsEscapedAndBack() throws Exception
	{
		File utf8 = tmp.newFile("labels.properties");
		Files.write(utf8.toPath(), "key=Grüße €\\\nnext=a\\tb\n".getBytes(StandardCharsets.UTF_8));
		File escaped = new File(tmp.getRoot(), "labels_esc.properties");
		File back = new File(tmp.getRoot(), "labels_utf8.properties");

		CharsetFileConverter.main(new String[] { "-u", utf8.getPath(), escaped.getPath() });
		CharsetFileConverter.main(new String[] { "-e", escaped.getPath(), back.getPath() });

		assertEquals("key=Gr\\u00fc\\u00dfe \\u20ac\\\nnext=a\\tb", new String(Files.readAllBytes(escaped.toPath()), StandardCharsets.ISO_8859_1).replace(System.lineSeparator(), "\n").trim());
		assertEquals(new String(Files.readAllBytes(utf8.toPath()), StandardCharsets.UTF_8), new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void missingSourceOrSameTargetLeavesFilesAlone() throws Exception
	{
		File source = tmp.newFile("same.properties");
		Files.write(source.toPath(), "a=\\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
		File target = new File(tmp.getRoot(), "target.properties");

		assertFalse(CharsetFileConverter.escUnicodeToUTF8File(source, new File(source.getPath())));
		assertEquals("a=\\u00e9\n", new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1));
		// "./same.properties" names the source by a different path string and is still refused.
		assertFalse(CharsetFileConverter.utf8ToEscUnicodeFile(source, new File(tmp.getRoot(), "./same.properties")));
		assertEquals("a=\\u00e9\n", new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1));
		try
		{
			CharsetFileConverter.escUnicodeToUTF8File(new File(tmp.getRoot(), "missing.properties"), target);
			fail();
		}
		catch (FileNotFoundException expected)
		{
			assertFalse(target.exists());
		}
	}
}
