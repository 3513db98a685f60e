/*
 * Checks JarServlet's isUptoDate answer for a client time against a file under the web
 * application's lib folder, set up once in configure.
 */
package com.calravio.webtop.servlet;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client asks through DispatchServlet whether its cached copy of a jar of the web application
 * is up to date.
 */
public class JarServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static long s_jarTime;

	@BeforeClass
	public static void configure() throws Exception
	{
		System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		File webapp = tmp.newFolder("webapp");
		System.setProperty("WT_WEBAPPPATH", webapp.getPath());
		File jar = new File(new File(webapp, "lib"), "ext.jar.pack.gz");
		jar.getParentFile().mkdirs();
		jar.createNewFile();
		// The time is cut to whole seconds, e.g. 1234567 ms to 1234000, and the test expects
		// exactly that value to count as up to date.
		s_jarTime = jar.lastModified() / 1000 * 1000;
		// Sits next to lib, not inside it, so ../secret.txt exists but lies outside the folder
		// asked for.
		new File(webapp, "secret.txt").createNewFile();
	}

	private static String isUptoDate(String a_file, long a_lastModified) throws Exception
	{
		String body = LocalRequests.read(LocalWebtopDispatcher.dispatch(LocalRequests.DISPATCH
				+ "target=webtop&service=JarServlet&method=isUptoDate&dirname=lib&filename=" + a_file
				+ "&lastmodified=" + a_lastModified, new StringBuffer()));
		assertTrue(body, body.startsWith("<RESPONSE><ARG NAME='returnValue'>"));
		// Any TRUE in the answer counts as TRUE; everything else is FALSE.
		return body.contains("TRUE") ? "TRUE" : "FALSE";
	}

	@Test
	public void aCopyAsNewAsTheServerFileIsUpToDate() throws Exception
	{
		assertEquals("TRUE", isUptoDate("ext.jar.pack.gz", s_jarTime));
		// A copy one second older than the server file is stale.
		assertEquals("FALSE", isUptoDate("ext.jar.pack.gz", s_jarTime - 1000));
	}

	@Test
	public void aFileMissingOrOutsideTheFolderIsNeverUpToDate() throws Exception
	{
		// Even the largest possible time is not enough for a missing file or a path that leaves
		// lib.
		assertEquals("FALSE", isUptoDate("nosuch.jar.pack.gz", Long.MAX_VALUE));
		assertEquals("FALSE", isUptoDate("../secret.txt", Long.MAX_VALUE));
	}
}
