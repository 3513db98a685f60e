package com.calravio.mpinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.ExampleRun;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
		m_host = new ExampleRun(new TTYDisplay(new ByteArrayInputStream(new byte[0]), System.out), System.out);
		m_host.buildMedia(m_temp.newFolder("media"));
		m_folder = new File(m_temp.getRoot(), "webtop");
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
		assertFalse(m_host.install(other, "8080", "webtop", "secret1", "secret2"));
		assertFalse(other.exists());
	}
}
