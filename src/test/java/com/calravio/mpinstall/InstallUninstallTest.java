/*
 * Runs the installer's wizard host in a fresh temporary folder for each test. setUp builds the
 * install media, installs into a "webtop" folder with matching passwords, and checks the Tomcat
 * config, a web image and the log. Each test then uninstalls that folder in one of two modes, or
 * tries a second install into "other" that must not go through.
 */
package com.calravio.mpinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.ExampleRun;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Installs the web tier through the wizard host and uninstalls it, keeping or deleting the
 * configuration.
 */
public class InstallUninstallTest
{
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private ExampleRun m_host;
	private File m_folder;

	@Before
	public void setUp() throws IOException
	{
		// The display reads from an empty stream, so nothing is typed in; its output and the
		// host's go to System.out.
		m_host = new ExampleRun(new TTYDisplay(new ByteArrayInputStream(new byte[0]), System.out), System.out);
		m_host.buildMedia(m_temp.newFolder("media"));
		m_folder = new File(m_temp.getRoot(), "webtop");
		// The last two arguments are the password and its repeat; they match here, unlike at 580.
		assertTrue(m_host.install(m_folder, "8080", "webtop", "secret1", "secret1"));
		assertTrue(new File(m_folder, "tomcat/conf/server.xml").isFile());
		assertTrue(new File(m_folder, "tomcat/webapps/webtop/images/corporate/webback.jpg").isFile());
		String log = new String(Files.readAllBytes(new File(m_folder, "installationlog.txt").toPath()));
		assertTrue(log, log.contains("Starting full installation") && log.contains("Deployment succeeded"));
	}

	@Test
	public void uninstallKeepsTheConfiguration() throws IOException
	{
		m_host.uninstall(m_folder, "keep");
		assertFalse(new File(m_folder, "tomcat").exists());
		assertFalse(new File(m_folder, "installationlog.txt").exists());
		assertTrue(new File(m_folder, "config/WebtopProperties.xml").isFile());
		// Only the config folder is left after keeping the configuration.
		assertEquals(1, m_folder.list().length);
	}

	@Test
	public void uninstallDeletesTheConfiguration() throws IOException
	{
		m_host.uninstall(m_folder, "delete");
		assertFalse(m_folder.exists());
	}

	@Test
	public void mismatchedPasswordsStopTheInstall() throws IOException
	{
		File other = new File(m_temp.getRoot(), "other");
		// Different passwords make install return false before anything is written to the target
		// folder.
		assertFalse(m_host.install(other, "8080", "webtop", "secret1", "secret2"));
		assertFalse(other.exists());
	}

	@Test
	public void aDamagedArchiveStopsTheInstall() throws IOException
	{
		// A single entry of 2000 similar lines, compressed by ZipOutputStream.
		File zip = m_temp.newFile("damaged.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("server.xml"));
		for (int i = 0; i < 2000; i++)
			out.write(("<Connector port=\"" + i + "\"/>\n").getBytes("UTF-8"));
		out.close();
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// Overwrites 100 bytes (60 up to 159; the end index is exclusive). The entry's 30-byte
		// fixed header and its 10-byte name end at byte 40, so this range lies inside the
		// compressed data.
		Arrays.fill(bytes, 60, 160, (byte) 0xFF);
		Files.write(zip.toPath(), bytes);
		// Points the install's archive path at the damaged file.
		InstallTomcatAction.m_tomcatZipFile = zip.getPath();
		File other = new File(m_temp.getRoot(), "other");
		try
		{
			m_host.install(other, "8080", "webtop", "secret1", "secret1");
			// Reached only when install returns normally from the bad archive.
			fail("the install went on after a failed extraction");
		}
		catch (RuntimeException e)
		{
			LogFile.Close();
			// No partly extracted server.xml may remain in the target.
			assertFalse(new File(other, "server.xml").exists());
		}
	}
}
