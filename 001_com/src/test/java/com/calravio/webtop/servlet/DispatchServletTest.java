package com.calravio.webtop.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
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
		StringBuffer encoding = new StringBuffer();
		InputStream in = LocalWebtopDispatcher.dispatch(
				"local/servlet/com.calravio.webtop.servlet.DispatchServlet?target=webtop&service=UtilServlet&method=LC2Language&code=xx",
				encoding);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
			out.write(b);
		String body = out.toString("UTF-8");

		assertTrue(body, body.startsWith("<RESPONSE>"));
		assertTrue(body, body.contains("<ARG NAME='language'><![CDATA[english]]></ARG>"));
	}
}
