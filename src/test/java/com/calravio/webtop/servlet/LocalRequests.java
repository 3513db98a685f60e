package com.calravio.webtop.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.TemporaryFolder;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;

import standin.erp.ErpStandIn;

/**
 * The in-process client request helper of the servlet tests: requests through
 * LocalWebtopDispatcher as the client sends them, the log-on, and the business-logic server
 * stand-in they run against.
 */
public class LocalRequests
{
	/** The URL of DispatchServlet, before its query. */
	public static final String DISPATCH = "local/servlet/com.calravio.webtop.servlet.DispatchServlet?";

	/** The body of the answer to a_url, un-gzipped when its encoding says gzip. */
	public static byte[] bytes(String a_url) throws Exception
	{
		StringBuffer encoding = new StringBuffer();
		InputStream in = LocalWebtopDispatcher.dispatch(a_url, encoding);
		// Only an answer marked gzip is unpacked. read leaves the body as it is.
		if ("gzip".equals(encoding.toString()))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
			out.write(b);
		return out.toByteArray();
	}

	/** The body of the answer to a_url as UTF-8 text. */
	public static String get(String a_url) throws Exception
	{
		return new String(bytes(a_url), "UTF-8");
	}

	/** The answer of DispatchServlet to a_query. */
	public static String post(String a_query) throws Exception
	{
		return get(DISPATCH + a_query);
	}

	/** a_in read to its end as UTF-8 text, as it is. */
	public static String read(InputStream a_in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = a_in.read(); b != -1; b = a_in.read())
			out.write(b);
		return out.toString("UTF-8");
	}

	/** The log-on of jdoe to the environment "standin" through LoginServlet; a_query holds the other arguments. */
	public static String login(String a_query, String a_password) throws Exception
	{
		return post(a_query + "&service=LoginServlet&webtop.method=button.login&baan.environment=standin&webtop.user=jdoe"
				+ "&webtop.password=" + SE.getInstance().es(a_password));
	}

	/** Points the environment a_name at the stand-in on a_port, logging on by a_method. */
	public static void environment(String a_name, String a_method, int a_port)
	{
		// The environment keeps its other settings. This points it at localhost and the given
		// port, logging on by a_method.
		WebtopProperties.getInstance().getBaanEnvironment(a_name).update(new String[] { "localhost", "/standin/bse", a_method,
				Integer.toString(a_port), "bshell", "-nodebug", "BaanERP", "false", "60" });
	}

	/**
	 * Starts the stand-in for jdoe on the folder "files" of a_tmp, with the settings in its folder
	 * "config" unless set, and points the environment "standin" at it.
	 */
	public static ErpStandIn startStandIn(TemporaryFolder a_tmp) throws Exception
	{
		// WT_CONFIGPATH is a JVM-wide property, so a folder set earlier by shippedConfig, a test
		// or an earlier class wins over this one.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", a_tmp.newFolder("config").getPath() + File.separator);
		// Port 0 takes a free port. getPort gives the one actually bound.
		ErpStandIn server = new ErpStandIn(0, "jdoe", null, a_tmp.newFolder("files")).start();
		environment("standin", "BaanLogin", server.getPort());
		return server;
	}

	/**
	 * Makes the folder "config" of a_tmp, with a copy of the shipped WebtopProperties.xml, the
	 * configuration folder; before startStandIn.
	 */
	public static void shippedConfig(TemporaryFolder a_tmp) throws Exception
	{
		File config = a_tmp.newFolder("config");
		// This is a copy, so changes the tests make never reach the shipped file.
		Files.copy(Paths.get("src/main/webapp/WEB-INF/config/WebtopProperties.xml"), config.toPath().resolve("WebtopProperties.xml"));
		System.setProperty("WT_CONFIGPATH", config.getPath() + File.separator);
	}

	/**
	 * The web application src/main/webapp with the filters and mappings of its web.xml,
	 * served by Jetty at /webtop on 127.0.0.1, on a free port, as jetty:run serves it.
	 */
	public static Server startWebapp() throws Exception
	{
		// its assertion takes spnego.login.conf for a URI, where the server gives a path; the server runs without -ea
		LocalRequests.class.getClassLoader().setClassAssertionStatus("org.codelibs.spnego.SpnegoFilterConfig", false);
		// Port 0 takes a free port, and servlets reads the actual one from the connector.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new WebAppContext("src/main/webapp", "/webtop"));
		server.start();
		return server;
	}

	/** The URL of the servlets of the web application a_server serves, ending in "/servlet/". */
	public static String servlets(Server a_server)
	{
		// A server built from one address has exactly one connector.
		return "http://localhost:" + ((ServerConnector)a_server.getConnectors()[0]).getLocalPort() + "/webtop/servlet/";
	}

	/**
	 * The browser, and the client in its session: a_url fetched, or a_form posted to it, with
	 * cookies and the headers a_headers ("Name: value"), not following redirects. Answers
	 * "redirect " and the URL for a redirect, the page, or for an error its status and page.
	 */
	public static String browse(String a_url, String a_form, String... a_headers) throws Exception
	{
		// A single cookie store serves the whole JVM, so every browse call shares one browser
		// session.
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		HttpURLConnection connection = (HttpURLConnection)new URL(a_url).openConnection();
		// Redirects are not followed, so a caller can check the redirect itself.
		connection.setInstanceFollowRedirects(false);
		for (String header : a_headers)
			connection.setRequestProperty(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 2));
		if (a_form != null)
		{
			// Writing a body turns the request into a POST.
			connection.setDoOutput(true);
			connection.getOutputStream().write(a_form.getBytes("UTF-8"));
		}
		int status = connection.getResponseCode();
		// Only 302 counts as a redirect. A relative Location is resolved against a_url.
		if (status == 302)
			return "redirect " + new URL(new URL(a_url), connection.getHeaderField("Location"));
		// An error status may come without a body, and then the page is empty.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in != null && "gzip".equals(connection.getContentEncoding()))
			in = new GZIPInputStream(in);
		String page = in == null ? "" : read(in);
		// For example, an unauthenticated answer reads "401 " followed by its page.
		return status < 400 ? page : status + " " + page;
	}
}
