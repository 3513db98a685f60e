package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.cas.CasStandIn;
import standin.erp.ErpStandIn;

/**
 * The sign-on routes asked for as their clients ask for them: the silent log-on of a start URL,
 * the take-over of a profile locked by another connection, and the CAS single sign-on a browser
 * walks through the web server and the CAS sign-on stand-in, against the business-logic server
 * stand-in on 127.0.0.1.
 */
public class SignOnRoutesTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_server;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = LocalRequests.startStandIn(tmp);
		LocalRequests.environment("ssoenv", "jca.baanlogin.sso", s_server.getPort());
		WebtopProperties.getInstance().addLogicalIdMapping("lid.sso", "ssoenv");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	/** a_query posted to DispatchServlet for the webtop target on the connection a_conn. */
	private static String post(String a_conn, String a_query) throws Exception
	{
		return LocalRequests.post("target=webtop&" + a_query + "&language=english&conn.id=" + a_conn);
	}

	@Test
	public void aStartUrlLogsOnSilentlyAndGivesTheUrlOfItsForm() throws Exception
	{
		String start = "service=LoginServlet&webtop.method=silent.login&startedAsApp=true&baan.environment=standin"
				+ "&startupbackend=erp&startupform=tccom1100m000&webtop.user=mrossi&webtop.password=";
		String reply = post("s1", start + "secret2");
		assertTrue(reply, reply.contains("NAME='webtopurl'") && reply.contains("system=erp")
				&& reply.contains("startupform=tccom1100m000"));
		assertTrue(post("s1", "service=WUCServlet&method=load").contains("USER=\"mrossi\""));

		assertTrue(post("s2", start + "wrong").contains("Login incorrect"));
		assertTrue(post("s2", start.replace("&webtop.password=", "")).contains("error.category"));
	}

	@Test
	public void aProfileLockedByAnotherConnectionIsTakenOver() throws Exception
	{
		String fields = "&default.wuc=0&skin=ms&font=Default&fixedfont=Default&target.erp=-1";
		for (String conn : new String[] { "w1", "w2" })
		{
			LocalRequests.login("target=webtop&language=english&conn.id=" + conn + "&webtop.usedefaultwuc=0", "secret1");
			if (conn.equals("w1"))
			{
				post(conn, "service=UserSettingsServlet&webtop.method=wuc.new");
				post(conn, "service=UserSettingsServlet&webtop.method=modify.ok&env.name=locked" + fields);
			}
			post(conn, "service=UserSettingsServlet&webtop.method=wuc.open&wuc.name=locked");
		}
		assertFalse(post("w1", "service=WUCServlet&method=load").contains("READONLY"));
		String locked = post("w2", "service=WUCServlet&method=load");
		assertTrue(locked, locked.contains("READONLY=\"true\"") && locked.contains("CONNID=\"w1\""));

		post("w2", "service=WUCServlet&method=RemoveObsoleteSession&connid=w1");
		assertFalse(post("w2", "service=WUCServlet&method=load").contains("READONLY"));
		locked = post("w1", "service=WUCServlet&method=load");
		assertTrue(locked, locked.contains("READONLY=\"true\"") && locked.contains("CONNID=\"w2\""));
	}

	@Test
	public void casSignOnLogsOnThroughTheSignOnServerAndOff() throws Exception
	{
		CasStandIn cas = new CasStandIn(0, null).start();
		HttpServer web = webServer();
		try
		{
			String casUrl = "http://127.0.0.1:" + cas.getPort() + "/cas/";
			WebtopProperties.getInstance().changeProperty("Login", "infor.sso.url", "http://127.0.0.1:" + cas.getPort());
			String servlets = "http://localhost:" + web.getAddress().getPort() + "/webtop/servlet/";
			String toCas = browse(browse(servlets + "com.calravio.webtop.servlet.login.RBHPLoginServlet?LogicalId=lid.sso", null), null);
			assertEquals(casUrl + "?service=" + servlets + "ssologin", toCas);
			assertTrue(browse(toCas, "username=jdoe&password=wrong").contains("Invalid user name or password"));
			String back = browse(toCas, "username=jdoe&password=secret1");
			assertTrue(back, back.startsWith(servlets + "ssologin?ticket=ST-"));
			assertTrue(browse(back.replace("ticket=", "ticket=x"), null).contains("Did not get the PGT"));
			assertTrue(browse(back, null).startsWith(servlets + "jws/login?baan.environment=ssoenv&"));

			String dialog = post("c1", "service=LoginServlet&webtop.method=logindialog");
			assertTrue(dialog, dialog.contains(">ssoenv</OPTION></SELECT>") && !dialog.contains("webtop.password"));
			assertTrue(post("c1", "service=LoginServlet&webtop.method=button.login&baan.environment=ssoenv&webtop.usedefaultwuc=0")
					.contains("ID=\"wuc.new\""));
			post("c1", "service=UserSettingsServlet&webtop.method=wuc.new");
			post("c1", "service=UserSettingsServlet&webtop.method=modify.ok&env.name=sso&default.wuc=0&skin=ms&font=Default"
					+ "&fixedfont=Default&target.erp=-1");
			assertTrue(post("c1", "service=UserSettingsServlet&webtop.method=wuc.open&wuc.name=sso").contains("NAME='webtopurl'"));
			String report = "local/servlet/com.calravio.erp.servlet.IerReportServlet?method=get.ierreport.url&ier.viewer=v&conn.id=c1";
			assertFalse(LocalRequests.get(report).contains("Could not get PT"));

			assertEquals(servlets + "ssologin?logoff=true", browse(servlets + "login?logoff=true", null));
			assertTrue(browse(browse(servlets + "ssologin?logoff=true", null), null).contains("Signed out"));
			String refused = LocalRequests.get(report);
			assertTrue(refused, refused.contains("No PGT available"));
			assertTrue(browse(toCas, null).contains("<form"));
		}
		finally
		{
			web.stop(0);
			cas.close();
		}
	}

	/**
	 * The browser: a_url fetched, or a_form posted to it, with cookies and without following
	 * redirects; answers where a redirect points to, else the page.
	 */
	private static String browse(String a_url, String a_form) throws Exception
	{
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		HttpURLConnection connection = (HttpURLConnection)new URL(a_url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (a_form != null)
		{
			connection.setDoOutput(true);
			connection.getOutputStream().write(a_form.getBytes("UTF-8"));
		}
		int status = connection.getResponseCode();
		if (status == 302)
			return new URL(new URL(a_url), connection.getHeaderField("Location")).toString();
		return LocalRequests.read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
	}

	/** Takes the session of the in-process requests, for the web server's browser requests. */
	public static class SessionProbe extends HttpServlet
	{
		static HttpSession s_session;

		@Override
		protected void service(HttpServletRequest a_request, HttpServletResponse a_response)
		{
			s_session = a_request.getSession();
		}
	}

	/**
	 * The web server's GET side on 127.0.0.1: /webtop/servlet/NAME served as Jetty does for the
	 * log-on start servlets, in the session of the in-process requests; the CAS stand-in's proxy
	 * callback comes in here too.
	 */
	private static HttpServer webServer() throws Exception
	{
		LocalRequests.get("local/servlet/" + SessionProbe.class.getName() + "?");
		final Map<String, HttpServlet> servlets = new HashMap<String, HttpServlet>();
		servlets.put("ssologin", new SSOLoginServlet());
		servlets.put("login", new LoginServlet());
		servlets.put(RBHPLoginServlet.class.getName(), new RBHPLoginServlet());
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/webtop/servlet/", (HttpExchange a_exchange) -> {
			String path = a_exchange.getRequestURI().getPath();
			HttpServlet servlet = servlets.get(path.substring(path.lastIndexOf('/') + 1));
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			String[] location = { null };
			try
			{
				HttpServletRequest request = request(a_exchange, server.getAddress().getPort());
				HttpServletResponse response = (HttpServletResponse)proxy(HttpServletResponse.class, (a_proxy, a_method, a_args) -> {
					if (a_method.getName().equals("sendRedirect"))
						location[0] = (String)a_args[0];
					return a_method.getName().equals("getWriter") ? new PrintWriter(new OutputStreamWriter(page, "UTF-8")) : null;
				});
				servlet.service(request, response);
			}
			catch (Exception e)
			{
				e.printStackTrace(new PrintWriter(new OutputStreamWriter(page), true));
			}
			if (location[0] != null)
				a_exchange.getResponseHeaders().add("Location", location[0]);
			a_exchange.sendResponseHeaders(location[0] != null ? 302 : 200, page.size() == 0 ? -1 : page.size());
			a_exchange.getResponseBody().write(page.toByteArray());
			a_exchange.close();
		});
		server.start();
		return server;
	}

	private static HttpServletRequest request(HttpExchange a_exchange, final int a_port) throws Exception
	{
		final String query = a_exchange.getRequestURI().getRawQuery();
		final String uri = a_exchange.getRequestURI().getPath();
		final Map<String, String> parameters = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
				parameters.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return (HttpServletRequest)proxy(HttpServletRequest.class, (a_proxy, a_method, a_args) -> {
			String name = a_method.getName();
			return name.equals("getParameter") ? parameters.get(a_args[0]) : name.equals("getQueryString") ? query
					: name.equals("getParameterNames") ? java.util.Collections.enumeration(parameters.keySet())
					: name.equals("getSession") ? SessionProbe.s_session : name.equals("getScheme") ? "http"
					: name.equals("getServerName") ? "localhost" : name.equals("getServerPort") ? Integer.valueOf(a_port)
					: name.equals("getMethod") ? "GET" : name.equals("getRequestURI") ? uri
					: name.equals("getContextPath") ? "/webtop" : null;
		});
	}

	private static Object proxy(Class<?> a_type, InvocationHandler a_handler)
	{
		return Proxy.newProxyInstance(SignOnRoutesTest.class.getClassLoader(), new Class<?>[] { a_type }, a_handler);
	}
}
