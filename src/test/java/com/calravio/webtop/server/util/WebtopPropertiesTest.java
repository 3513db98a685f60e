/*
 * Checks that XMLReadWriteProperties writes each changed or deleted property through to its XML
 * file at once, so a new instance on the same path reads it back, while defaults stay in memory
 * and only fill gaps. The tests also cover how names merge from defaults and file, how a file that
 * cannot be parsed is left alone, and how a non-ASCII value written under another default charset
 * is read back.
 */
package com.calravio.webtop.server.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebtopPropertiesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void changedPropertiesAreWrittenToTheFileAndReadBack() throws Exception
	{
		// The config folder does not exist yet, so the isFile assertion below holds only if a
		// change creates the folder as well as the file.
		File file = new File(tmp.getRoot(), "config/WebtopProperties.xml");
		XMLReadWriteProperties properties = new XMLReadWriteProperties(file.getPath());
		properties.addPropertyDefault("Servlets", "port", "80");
		properties.changeProperty("Servlets", "host", "example.test");
		properties.changeProperty("I18N", "nl", "dutch");

		assertTrue(file.isFile());
		XMLReadWriteProperties reread = new XMLReadWriteProperties(file.getPath());
		assertEquals("example.test", reread.getProperty("Servlets", "host"));
		assertEquals("dutch", reread.getProperty("I18N", "nl"));
		// The default of port was never written out, so a fresh instance sees nothing for it,
		// while the instance that added it still returns it.
		assertNull(reread.getProperty("Servlets", "port"));
		assertEquals("80", properties.getProperty("Servlets", "port"));

		reread.changeProperty("Servlets", "host", "other.test");
		reread.deleteProperty("I18N", "nl");
		XMLReadWriteProperties third = new XMLReadWriteProperties(file.getPath());
		assertEquals("other.test", third.getProperty("Servlets", "host"));
		assertNull(third.getProperty("I18N", "nl"));
		// The third argument is what comes back when neither the file nor a default has the name.
		assertEquals("fallback", third.getProperty("I18N", "nl", "fallback"));
	}

	@Test
	public void fileValuesOverrideDefaultsAndNamesComeFromBoth() throws Exception
	{
		XMLReadWriteProperties properties = new XMLReadWriteProperties(new File(tmp.getRoot(), "p.xml").getPath());
		properties.addPropertyDefault("Login", "webtoplogin.allowmodifyusercontext", "true");
		properties.changeProperty("Login", "webtoplogin.allowmodifyusercontext", "false");
		properties.changeProperty("Login", "webtoplogin.allowmodifyusercontext.jan", "true");

		assertEquals("false", properties.getProperty("Login", "webtoplogin.allowmodifyusercontext"));
		// The default and the first change share a name, so it is counted once: that name plus the
		// ".jan" one make 2.
		assertEquals(2, properties.getPropertyNames("Login").size());
		// The prefix ends in a dot, so the bare name does not match; only the ".jan" variant is
		// returned.
		assertEquals(java.util.Arrays.asList("webtoplogin.allowmodifyusercontext.jan"),
				properties.getPropertiesStartingWith("Login", "webtoplogin.allowmodifyusercontext."));
	}

	@Test
	public void aChangeDoesNotOverwriteAFileThatCouldNotBeParsed() throws Exception
	{
		File file = tmp.newFile("broken.xml");
		// The closing CATEGORY and PROPERTIES tags are left out, so the file cannot be parsed.
		byte[] content = "<PROPERTIES><CATEGORY NAME=\"Servlets\"><PROPERTY NAME=\"host\">example.test</PROPERTY>".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), content);

		new XMLReadWriteProperties(file.getPath()).changeProperty("I18N", "nl", "dutch");

		// The change must leave every byte of the unparseable file as it was.
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aValueWithAnAccentIsReadBackWhenWrittenUnderAnotherDefaultCharset() throws Exception
	{
		File file = new File(tmp.getRoot(), "p.xml");
		// A child JVM whose default charset is ISO-8859-1 writes the value through main, so the
		// read in this JVM passes only if the file's encoding does not follow the writer's default
		// charset.
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1", "-cp",
				System.getProperty("java.class.path"), WebtopPropertiesTest.class.getName(), file.getPath()).inheritIO().start();
		assertEquals(0, other.waitFor());

		assertEquals("Z\u00fcrich", new XMLReadWriteProperties(file.getPath()).getProperty("General", "city"));
	}

	/** The change of the case above, made in a JVM of its own. */
	public static void main(String[] a_args)
	{
		new XMLReadWriteProperties(a_args[0]).changeProperty("General", "city", "Z\u00fcrich");
	}
}
