/*
 * Checks that Menu.doXML refuses a menu read for a plain user and leaves the request body unread.
 * The request, session and response are JDK dynamic proxies that answer from maps, while
 * System.err is captured for the run. The test then looks for a LicenseException in the captured
 * log and for bytes still waiting in the body.
 */
package com.calravio.inabler.server.tree;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.infinium.base.Config;
import com.infinium.base.User;

/**
 * A menu request over HTTP is refused unless the user's licence level is at least DEMO; the
 * library stand-in installs no licence.
 */
public class MenuLicenceTest
{
	/** An object of the interface that answers from the map by method name (null where absent). */
	private static Object of(Class<?> a_interface, final Map<String, Object> a_answers)
	{
		// Each call is answered by its method name; a Map answer is indexed by the call's first
		// argument, so getAttribute(User.class.getName()) yields the User put at 374. A method
		// with a primitive return type needs an answer, since a proxy returning null there throws
		// NullPointerException.
		return Proxy.newProxyInstance(MenuLicenceTest.class.getClassLoader(), new Class<?>[] { a_interface },
			new InvocationHandler()
			{
				public Object invoke(Object a_proxy, Method a_method, Object[] a_args)
				{
					Object answer = a_answers.get(a_method.getName());
					return a_args != null && answer instanceof Map ? ((Map<?, ?>)answer).get(a_args[0]) : answer;
				}
			});
	}

	@Test
	public void theMenuRequestOfAUserBelowTheDemoLevelIsRefusedUnread() throws Exception
	{
		final ByteArrayInputStream body = new ByteArrayInputStream(
				"<InfRequest Type=\"Read\"><Source AppID=\"w3app\" SourceID=\"menu\"/></InfRequest>".getBytes());
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(User.class.getName(), new User(new Config("JDOE")));
		Map<String, Object> session = new HashMap<String, Object>();
		// getAttribute answers from the attribute map by attribute name.
		session.put("getAttribute", attributes);
		session.put("getId", "node0123456789abcdefghijklmnopqrstuv");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("m", "a");
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("getParameter", parameters);
		request.put("getSession", of(HttpSession.class, session));
		request.put("getInputStream", new ServletInputStream()
		{
			public int read()
			{
				return body.read();
			}
		});
		// Left empty, so every response method answers null.
		Map<String, Object> headers = new HashMap<String, Object>();

		// Restored in finally, so a throwing doXML cannot leave System.err redirected for later
		// tests.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			new Menu(new StringReader("<menu/>")).doXML((HttpServletRequest)of(HttpServletRequest.class, request),
					(HttpServletResponse)of(HttpServletResponse.class, headers));
		}
		finally
		{
			System.setErr(err);
		}
		// The captured log is the failure message, so a failing run shows what was logged.
		assertTrue(log.toString(), log.toString().contains("com.infinium.license.LicenseException"));
		// Unread bytes left in the body show that the refusal came before the request was parsed.
		assertTrue("the request body was read", body.available() > 0);
	}
}
