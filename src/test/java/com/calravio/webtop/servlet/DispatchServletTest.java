/*
 * Sends one UtilServlet request through the local dispatcher the way the client does and checks
 * the XML answer written back.
 */
package com.calravio.webtop.servlet;

import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A request of the local client goes through DispatchServlet to the servlet of its service.
 */
public class DispatchServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure()
	{
		System.setProperty("WT_CONFIGPATH", tmp.getRoot().getPath() + java.io.File.separator);
	}

	@Test
	public void routesToTheServiceAndWritesItsResponse() throws Exception
	{
		// The dispatcher fills the encoding buffer; the body is read as it comes, without
		// un-gzipping, and code xx must be answered with english.
		StringBuffer encoding = new StringBuffer();
		InputStream in = LocalWebtopDispatcher.dispatch(
				"local/servlet/com.calravio.webtop.servlet.DispatchServlet?target=webtop&service=UtilServlet&method=LC2Language&code=xx",
				encoding);
		String body = LocalRequests.read(in);

		assertTrue(body, body.startsWith("<RESPONSE>"));
		assertTrue(body, body.contains("<ARG NAME='language'><![CDATA[english]]></ARG>"));
	}
}
