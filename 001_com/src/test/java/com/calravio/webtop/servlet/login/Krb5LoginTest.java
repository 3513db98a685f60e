package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;

import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;
import standin.kdc.Krb5ServerSetup;

/**
 * The Kerberos (SPNEGO) log-on as a browser with a ticket goes it, against Debian's KDC
 * (stubs/kdc/debian-kdc.sh): Krb5Filter lets a request with a valid ticket reach
 * Krb5LoginServlet, which logs the user on; the client then gets the profiles, and the client's
 * single sign-on log-off (?doLogoff) logs off.
 */
public class Krb5LoginTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_erp;

	private static Process s_kdc;

	/** The browser's SPNEGO token for the next request, or null. */
	private static String s_token;

	/** The path of web.xml: Krb5Filter, then Krb5LoginServlet; s_token is the browser's Authorization header. */
	public static class Krb5Login extends HttpServlet
	{
		private final Krb5Filter m_filter = new Krb5Filter();

		private final Krb5LoginServlet m_servlet = new Krb5LoginServlet();

		public void init(ServletConfig a_config) throws ServletException
		{
			m_filter.init((FilterConfig)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FilterConfig.class },
					(a_proxy, a_method, a_args) -> a_method.getName().equals("getServletContext") ? a_config.getServletContext() : null));
			m_servlet.init(a_config);
		}

		protected void service(final HttpServletRequest a_request, HttpServletResponse a_response) throws ServletException, IOException
		{
			HttpServletRequest request = new HttpServletRequestWrapper(a_request)
			{
				public String getHeader(String a_name)
				{
					return a_name.equals("Authorization") && s_token != null ? "Negotiate " + s_token : null;
				}

				public String getServletPath()
				{
					return "/servlet/com.calravio.webtop.servlet.login.Krb5LoginServlet";
				}
			};
			final int[] status = { 200 };
			HttpServletResponse response = new HttpServletResponseWrapper(a_response)
			{
				public void setStatus(int a_status)
				{
					status[0] = a_status;
				}
			};
			m_filter.doFilter(request, response, (a_req, a_resp) -> m_servlet.service(a_req, a_resp));
			if (status[0] != 200)
				a_response.getWriter().print("status " + status[0]);
			a_response.getWriter().flush();
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// its assertion takes spnego.login.conf for a URI, where the server gives a path; the server runs without -ea
		Krb5LoginTest.class.getClassLoader().setClassAssertionStatus("org.codelibs.spnego.SpnegoFilterConfig", false);
		s_erp = LocalRequests.startStandIn(tmp);
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		s_kdc = new ProcessBuilder("sh", "stubs/kdc/debian-kdc.sh", tmp.newFolder("kdc").getPath(), Integer.toString(port), "svcpass1")
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "kdc.out")).start();
		for (int i = 0; i < 100; i++)
		{
			try (Socket socket = new Socket("localhost", port))
			{
				break;
			}
			catch (IOException e)
			{
				assertTrue("the KDC has ended", s_kdc.isAlive());
				Thread.sleep(100);
			}
		}
		Krb5ServerSetup.main(new String[] { "LOCALHOST", "localhost", Integer.toString(port), "HTTP/localhost", "svcpass1" });
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_kdc.destroy();
		s_erp.close();
	}

	private static String krb5Login(String a_query, String a_token) throws Exception
	{
		s_token = a_token;
		return LocalRequests.get("local/servlet/" + Krb5Login.class.getName() + "?" + a_query);
	}

	/** The SPNEGO token of a_user for the server HTTP/localhost, as the browser sends it. */
	private static String ticket(final String a_user, final String a_password) throws Exception
	{
		LoginContext login = new LoginContext("spnego-client", a_callbacks -> {
			for (javax.security.auth.callback.Callback callback : a_callbacks)
				if (callback instanceof NameCallback)
					((NameCallback)callback).setName(a_user);
				else
					((PasswordCallback)callback).setPassword(a_password.toCharArray());
		});
		login.login();
		byte[] token = javax.security.auth.Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<byte[]>)() -> {
			GSSManager manager = GSSManager.getInstance();
			GSSContext context = manager.createContext(manager.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE),
					new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
			return context.initSecContext(new byte[0], 0, 0);
		});
		return Base64.getEncoder().encodeToString(token);
	}

	@Test
	public void aValidTicketLogsOnAndDoLogoffLogsOff() throws Exception
	{
		assertEquals("status 401", krb5Login("startupbackend=erp", null));
		try
		{
			krb5Login("startupbackend=erp", Base64.getEncoder().encodeToString("not a ticket".getBytes()));
			fail();
		}
		catch (ServletException e)
		{
			// refused
		}

		String applet = krb5Login("startupbackend=erp", ticket("jdoe", "secret1"));
		assertTrue(applet, applet.contains("webtopurl=\"startupbackend=erp\"") && applet.contains("sso=\"true\""));
		String profiles = LocalRequests.post("target=webtop&service=LoginServlet&webtop.method=button.login&baan.environment=standin&language=english");
		assertTrue(profiles, profiles.contains("ID=\"wuc.new\""));

		assertEquals("redirect /signedout.jsp", LocalRequests.get("local/servlet/" + SamlLoginTest.FsLogin.class.getName() + "?doLogoff"));
		profiles = LocalRequests.post("target=webtop&service=LoginServlet&webtop.method=button.login&baan.environment=standin&language=english");
		assertFalse(profiles, profiles.contains("ID=\"wuc.new\""));
	}
}
