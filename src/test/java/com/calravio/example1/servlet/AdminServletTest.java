/*
 * Drives the example1 back end's AdminServlet through the in-process dispatcher. setDescription is
 * checked by reading the "description" property from WebtopProperties and by the next get answer.
 * A second test checks that Backend.validateUser accepts the default password only until an
 * "example1" "password" property overrides it.
 */
package com.calravio.example1.servlet;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;
import com.calravio.webtop.servlet.LocalWebtopDispatcher;

/**
 * The example back end's description is read and set through DispatchServlet (target example1).
 */
public class AdminServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure()
	{
		// Unlike the other tests, this always replaces the config path with the class folder.
		System.setProperty("WT_CONFIGPATH", tmp.getRoot().getPath() + File.separator);
		// The back end must be registered before any dispatch to target example1 can reach it.
		assertTrue(WebtopProperties.getInstance().addBackend("com.calravio.example1.server.Backend"));
	}

	private static String post(String a_query) throws Exception
	{
		// Each call builds a fresh dispatch query and buffer and returns the answer body as text.
		return LocalRequests.read(LocalWebtopDispatcher.dispatch(LocalRequests.DISPATCH + "target=example1&service=AdminServlet&" + a_query,
				new StringBuffer()));
	}

	@Test
	public void descriptionIsReadAndSet() throws Exception
	{
		assertTrue(post("method=get").contains("simple example backend]]>"));
		// The reply is ignored; the write is checked through the stored property instead.
		post("method=setDescription&description=Ours");
		assertEquals("Ours", WebtopProperties.getInstance().getProperty("example1", "description"));
		assertTrue(post("method=get").contains("<![CDATA[Ours]]>"));
	}

	@Test
	public void theBackEndTakesThePasswordOfItsSetting() throws Exception
	{
		// Without a password setting, "example1" is the password accepted.
		assertTrue(new com.calravio.example1.server.Backend().validateUser("jdoe", "example1", null));
		WebtopProperties.getInstance().changeProperty("example1", "password", "ours");
		try
		{
			assertTrue(new com.calravio.example1.server.Backend().validateUser("jdoe", "ours", null));
			assertFalse(new com.calravio.example1.server.Backend().validateUser("jdoe", "example1", null));
		}
		finally
		{
			// Removed in finally so the shared properties fall back to the default for the other
			// tests.
			WebtopProperties.getInstance().deleteProperty("example1", "password");
		}
	}
}
