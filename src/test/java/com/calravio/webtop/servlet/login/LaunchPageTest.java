/*
 * Calls the launch, web part and JNLP servlets directly, and the JNLP writer, with request,
 * response, config and session objects built by proxy, then reads the written body back,
 * un-gzipped when the response set that encoding. Request answers come from the query string plus
 * fixed server facts matching CODEBASE, and the two environments plain and sso differ only in
 * their log-on method. The start URL test goes instead through the in-process dispatcher with
 * LocalRequests.post.
 */
package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.post;
import static com.calravio.webtop.servlet.LocalRequests.read;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

import com.calravio.webtop.server.util.WebtopProperties;

/**
 * The launch page, the JNLP files and the start URL, asked for as the browser asks for them.
 */
public class LaunchPageTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Matches the server name, port and context path that request answers with.
	 */
	private static final String CODEBASE = "http://host:8080/webtop/";

	@BeforeClass
	public static void configure() throws Exception
	{
		System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		// The third value is the log-on method and the fourth the port, in the order
		// LocalRequests.environment uses.
		WebtopProperties.getInstance().getBaanEnvironment("plain").update(new String[] { "localhost", "/bse", "BaanLogin", "7150",
				"bshell", "", "BaanERP", "false", "60" });
		WebtopProperties.getInstance().getBaanEnvironment("sso").update(new String[] { "localhost", "/bse", "jca.baanlogin.ssl", "7150",
				"bshell", "", "BaanERP", "false", "60" });
	}

	/**
	 * a_answers is both script and record: setters store values that matching getters later
	 * return, and a_body receives whatever the code writes.
	 */
	private static Object proxy(Class<?> a_type, final Map<String, Object> a_answers, final ByteArrayOutputStream a_body)
	{
		return Proxy.newProxyInstance(LaunchPageTest.class.getClassLoader(), new Class<?>[] { a_type }, new InvocationHandler()
		{
			public Object invoke(Object a_proxy, Method a_method, Object[] a_args) throws Exception
			{
				String name = a_method.getName();
				if (name.equals("getOutputStream"))
					return new ServletOutputStream()
					{
						public void write(int a_byte)
						{
							a_body.write(a_byte);
						}
					};
				if (name.equals("getWriter"))
					return new PrintWriter(new OutputStreamWriter(a_body, "UTF-8"), true);
				// A two-argument setter is stored for its getter, so setHeader("Content-Encoding",
				// "gzip") makes getHeader("Content-Encoding") answer gzip, and setAttribute on the
				// session is read back by getAttribute.
				if (name.startsWith("set") && a_args != null && a_args.length == 2)
					a_answers.put("get" + name.substring(3) + ":" + a_args[0], a_args[1]);
				// A call with one String argument is answered by name and argument only, null when
				// nothing is stored.
				if (a_args != null && a_args.length == 1 && a_args[0] instanceof String)
					return a_answers.get(name + ":" + a_args[0]);
				Object answer = a_answers.get(name);
				// Unanswered primitive results get false, 0 or -1 instead of null, which the proxy
				// could not turn into a primitive.
				if (answer == null && a_method.getReturnType() == boolean.class)
					return Boolean.FALSE;
				if (answer == null && a_method.getReturnType() == int.class)
					return Integer.valueOf(0);
				if (answer == null && a_method.getReturnType() == long.class)
					return Long.valueOf(-1);
				return answer;
			}
		});
	}

	/**
	 * One session serves every request of the class, so attributes set in one test stay for the
	 * next.
	 */
	private static final HttpSession SESSION = (HttpSession)proxy(HttpSession.class, new HashMap<String, Object>(), null);

	private static HttpServletRequest request(String a_query) throws Exception
	{
		Map<String, Object> answers = new HashMap<String, Object>();
		// Only pairs with a name become parameters, URL-decoded: x=%3Cscript%3E gives
		// getParameter("x") the value <script>.
		for (String pair : a_query.split("&"))
			if (pair.indexOf('=') > 0)
				answers.put("getParameter:" + pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		answers.put("getMethod", "GET");
		answers.put("getQueryString", a_query);
		answers.put("getRequestURI", "/webtop/servlet/x");
		answers.put("getServerName", "host");
		answers.put("getServerPort", Integer.valueOf(8080));
		answers.put("getContextPath", "/webtop");
		answers.put("getLocale", Locale.ENGLISH);
		answers.put("getSession", SESSION);
		return (HttpServletRequest)proxy(HttpServletRequest.class, answers, null);
	}

	/** GET as the container calls the servlet, or as the JNLP writer is called. */
	private static String get(Object a_servlet, String a_query) throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Map<String, Object> headers = new HashMap<String, Object>();
		HttpServletResponse response = (HttpServletResponse)proxy(HttpServletResponse.class, headers, body);
		ServletConfig config = (ServletConfig)proxy(ServletConfig.class, new HashMap<String, Object>(), null);
		// A JNLP writer is called directly; a servlet is initialised with the config and then
		// serviced as by the container.
		if (a_servlet instanceof IJNLPWriter)
			((IJNLPWriter)a_servlet).writeJNLP(request(a_query), response, config);
		else
		{
			((HttpServlet)a_servlet).init(config);
			((HttpServlet)a_servlet).service(request(a_query), response);
		}
		return read("gzip".equals(headers.get("getHeader:Content-Encoding")) ? new GZIPInputStream(new ByteArrayInputStream(body.toByteArray()))
				: new ByteArrayInputStream(body.toByteArray()));
	}

	private static String[] arguments(String a_jnlp) throws Exception
	{
		// Returns the text of every argument element in document order.
		NodeList arguments = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(a_jnlp.getBytes("UTF-8"))).getElementsByTagName("argument");
		String[] values = new String[arguments.getLength()];
		for (int i = 0; i < values.length; i++)
			values[i] = arguments.item(i).getTextContent();
		return values;
	}

	@Test
	public void launchPageStartsTheClientAppletWithTheLoginQuery() throws Exception
	{
		String page = get(new AppletBuilderServlet(), "system=erp&baan.environment=plain");
		assertTrue(page, page.contains("code=\"com.calravio.webtop.client.init.Webtop.class\""));
		// The query goes into an HTML attribute, so its & is written as &amp;.
		assertTrue(page, page.contains("webtopurl=\"system=erp&amp;baan.environment=plain\""));
		assertTrue(page, page.contains("init.jar,webtop.jar,navigation.jar"));
		assertTrue(page, page.contains("return \"The application will be closed.\""));

		String script = get(new AppletBuilderServlet(), "system=erp&x=%3Cscript%3E");
		// A parameter whose value is <script> leaves no webtopurl attribute in the page.
		assertFalse(script, script.contains("webtopurl="));

		String install = get(new AppletBuilderServlet(), "jre=install");
		assertTrue(install, install.contains("<a href=\"http://java.com/download\">"));
	}

	@Test
	public void webPartPageHostsTheHiddenNavigationApplet() throws Exception
	{
		String page = get(new WebPartNavigationServlet(), "inforCurrentLanguage=en-US");
		// The language tag en-US becomes the locale en_US.
		assertTrue(page, page.contains("locale=en_US"));
		assertTrue(page, page.contains("code='com.branerix.client.navigation.NavigationApplet.class'"));
		assertTrue(page, page.contains("query=\"inforCurrentLanguage=en-US\""));
	}

	@Test
	public void browserJnlpOpensTheSessionThroughTheLoginUrl() throws Exception
	{
		String query = "webtop.method=silent.login&startupform=ttaad2500m000&baan.environment=plain";
		String login = CODEBASE + "servlet/login?silent.login=handled&startupform=ttaad2500m000&baan.environment=plain";
		// The servlet and the writer must produce the same JNLP for the same query.
		for (Object builder : new Object[] { new JNLPBuilderServlet(), new BrowserJNLPWriter() })
		{
			String jnlp = get(builder, query);
			assertTrue(jnlp, jnlp.contains("com.branerix.interstartsession.Main"));
			// The method pair becomes silent.login=handled in the login URL, followed by the other
			// pairs in order; the second argument is false for the plain BaanLogin environment,
			// then come the codebase and the environment name.
			assertArrayEquals(jnlp, new String[] { login, "false", CODEBASE, "plain" }, arguments(jnlp));
		}
		// The sso environment, with its SSL log-on method, turns the second argument to true.
		assertEquals("true", arguments(get(new JNLPBuilderServlet(), "baan.environment=sso"))[1]);
		// Without an environment the fourth argument is none.
		assertEquals("none", arguments(get(new JNLPBuilderServlet(), "system=erp"))[3]);
		String unknown = get(new JNLPBuilderServlet(), "baan.environment=nosuch");
		assertTrue(unknown, unknown.contains("error.message"));
	}

	@Test
	public void startUrlGoesToTheFederatedLoginOnlyForSsoEnvironments() throws Exception
	{
		String start = "target=webtop&service=URLBuilder&webtop.method=start.profile&query.string=system\uE002erp\uE001baan.environment\uE002";
		// Only sso, with its SSL log-on method, is sent to fslogin; plain goes to login.
		assertTrue(post(start + "plain"), post(start + "plain").contains("/servlet/login?system=erp&baan.environment=plain]]"));
		assertTrue(post(start + "sso"), post(start + "sso").contains("/servlet/fslogin?system=erp&baan.environment=sso]]"));
	}
}
