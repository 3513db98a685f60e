/*
 * Runs LogAdminServlet's doGet on proxy request and response objects and checks that its HTML
 * table lists loggers with their effective levels, one inherited from the root and one set on the
 * logger itself.
 */
package com.calravio.webtop.servlet.admin;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class LogAdminServletTest
{
	@Test
	public void listsEveryLoggerWithItsEffectiveLevel() throws Exception
	{
		Logger.getRootLogger().setLevel(Level.WARN);
		// Created without a level, so its effective level comes from the root, WARN.
		Logger.getLogger("admin.test.inherits");
		Logger.getLogger("admin.test.own").setLevel(Level.DEBUG);
		final StringWriter out = new StringWriter();
		// Every getWriter call gets a new auto-flushing writer onto the same buffer; all other
		// calls return null.
		HttpServletResponse response = (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> "getWriter".equals(m.getName()) ? new PrintWriter(out, true) : null);
		HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null);

		new LogAdminServlet().doGet(request, response);

		String page = out.toString();
		// 4 and 7 are log4j's syslog equivalents of WARN and DEBUG.
		assertTrue(page, page.contains("<TR><TD>admin.test.inherits</TD><TD>4</TD></TR>"));
		assertTrue(page, page.contains("<TR><TD>admin.test.own</TD><TD>7</TD></TR>"));
		assertTrue(page, page.contains("</TABLE></BODY></HTML>"));
	}
}
