/*
 * Drives the login and user-settings servlets with the query strings a client would send, and
 * calls RBHPLoginServlet and LoginServlet directly through reflective request, response and
 * session proxies built in get. start runs once before any test: it starts the ERP server in the
 * class rule's folder, registers the environment ssoenv at that server's port and maps the logical
 * ids lid.standin and lid.sso. stop closes the server. Every request made through post carries
 * conn.id=lj, so tests that log on through it share one connection's server-side state. The
 * session map behind get is static, so attributes set in one call stay readable later.
 */
package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Acme.Crypto.SE;

import com.calravio.webtop.server.login.CredentialProperties;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;

/**
 * Password log-on, log-off and profiles, asked for as the client asks for them, against the
 * business-logic server stand-in on 127.0.0.1.
 */
public class LoginJobsTest
{
	/**
	 * As a class rule the folder exists before start runs and is deleted after stop, so the folder
	 * handed to LocalRequests.startStandIn lasts for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set in start and closed in stop; its port is also the one ssoenv is registered with.
	 */
	private static ErpStandIn s_server;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = LocalRequests.startStandIn(tmp);
		// ssoenv is registered at the same port; theLoginDialogsOfferTheEnvironments expects it in
		// the debug dialog but not in the normal one.
		LocalRequests.environment("ssoenv", "jca.baanlogin.sso", s_server.getPort());
		WebtopProperties properties = WebtopProperties.getInstance();
		// LogicalId lookups in aLogicalIdChoosesTheEnvironmentAndLogoffSignsOut rely on these two
		// mappings; the id none is left unmapped on purpose to reach the error paths.
		properties.addLogicalIdMapping("lid.standin", "standin");
		properties.addLogicalIdMapping("lid.sso", "ssoenv");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	/**
	 * a_query supplies the service and method and sits between fixed parts, e.g.
	 * post("service=UtilServlet&method=isAnonymousUser") sends
	 * target=webtop&service=UtilServlet&method=isAnonymousUser&language=english&conn.id=lj.
	 */
	private static String post(String a_query) throws Exception
	{
		return LocalRequests.post("target=webtop&" + a_query + "&language=english&conn.id=lj");
	}

	/**
	 * Logs on to environment standin through LoginServlet with a_method as the pressed button; the
	 * password is encoded before it enters the query, and a_more is appended verbatim, so when not
	 * empty it must begin with &.
	 */
	private static String login(String a_method, String a_user, String a_password, String a_more) throws Exception
	{
		return post("service=LoginServlet&webtop.method=" + a_method + "&baan.environment=standin&webtop.user=" + a_user
				+ "&webtop.password=" + SE.getInstance().es(a_password) + a_more);
	}

	/**
	 * Extra parameters ride inside a_method, e.g. settings("wuc.remove&wuc.name=lj2") posts method
	 * wuc.remove with wuc.name=lj2 on connection lj.
	 */
	private static String settings(String a_method) throws Exception
	{
		return post("service=UserSettingsServlet&webtop.method=" + a_method);
	}

	/**
	 * Backs every session proxy get creates and is never cleared, so an attribute set by the
	 * servlet in one get call can be asserted afterwards, as with rbhp.baan.environment.
	 */
	private static final Map<String, Object> s_attributes = new HashMap<String, Object>();

	/** GET as the browser asks; answers the redirect or the page. */
	private static String get(WebTopServletGet a_servlet, final String a_query) throws Exception
	{
		// Each pair is split at its first = with no URL decoding, so
		// LogicalId=lid.sso&startupbackend=erp gives LogicalId to lid.sso and startupbackend to
		// erp; a pair without = makes substring throw.
		final Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : a_query.split("&"))
			parameters.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		// setAttribute is recorded in s_attributes and getAttribute answered from it; every other
		// session method returns null.
		final Object session = proxy(javax.servlet.http.HttpSession.class, new InvocationHandler()
		{
			public Object invoke(Object a_proxy, Method a_method, Object[] a_args)
			{
				if (a_method.getName().equals("setAttribute"))
					s_attributes.put((String)a_args[0], a_args[1]);
				return a_method.getName().equals("getAttribute") ? s_attributes.get(a_args[0]) : null;
			}
		});
		// A one-element array lets the anonymous response handler set the redirect text; it stays
		// empty unless sendRedirect is called.
		final String[] answer = { "" };
		final ByteArrayOutputStream page = new ByteArrayOutputStream();
		HttpServletRequest request = (HttpServletRequest)proxy(HttpServletRequest.class, new InvocationHandler()
		{
			public Object invoke(Object a_proxy, Method a_method, Object[] a_args)
			{
				String name = a_method.getName();
				return name.equals("getParameter") ? parameters.get(a_args[0]) : name.equals("getQueryString") ? a_query
						: name.equals("getParameterNames") ? java.util.Collections.enumeration(parameters.keySet())
						: name.equals("getSession") ? session : name.equals("getScheme") ? "http"
						: name.equals("getServerName") ? "host" : name.equals("getServerPort") ? Integer.valueOf(8080)
						: name.equals("getRequestURI") ? "/webtop/servlet/x" : name.equals("getContextPath") ? "/webtop" : null;
			}
		});
		// A redirect and the page body are gathered in two places, and the body may arrive either
		// as bytes through getOutputStream or as characters through getWriter, both landing in
		// page.
		HttpServletResponse response = (HttpServletResponse)proxy(HttpServletResponse.class, new InvocationHandler()
		{
			public Object invoke(Object a_proxy, Method a_method, Object[] a_args) throws Exception
			{
				if (a_method.getName().equals("sendRedirect"))
					answer[0] = "redirect " + a_args[0];
				if (a_method.getName().equals("getOutputStream"))
					return new javax.servlet.ServletOutputStream()
					{
						public void write(int a_byte)
						{
							page.write(a_byte);
						}
					};
				// Characters written here reach page only once the servlet flushes or closes the
				// writer, because OutputStreamWriter buffers them.
				return a_method.getName().equals("getWriter") ? new PrintWriter(new OutputStreamWriter(page, "UTF-8")) : null;
			}
		});
		a_servlet.get(request, response);
		// The redirect text comes first, so a pure redirect reads like "redirect
		// /webtop/signedout.jsp", with nothing after it.
		return answer[0] + page.toString("UTF-8");
	}

	/**
	 * Lets get call either servlet's handleDoGet; the test wraps each servlet in an anonymous
	 * class of this type.
	 */
	private interface WebTopServletGet
	{
		void get(HttpServletRequest a_request, HttpServletResponse a_response) throws Exception;
	}

	private static Object proxy(Class<?> a_type, InvocationHandler a_handler)
	{
		// A JDK dynamic proxy for the single interface a_type; every method call on it goes to
		// a_handler.
		return Proxy.newProxyInstance(LoginJobsTest.class.getClassLoader(), new Class<?>[] { a_type }, a_handler);
	}

	@Test
	public void theLoginDialogsOfferTheEnvironments() throws Exception
	{
		// The normal dialog offers standin as an option and must not mention ssoenv, which only
		// the debug dialog lists.
		String dialog = post("service=LoginServlet&webtop.method=logindialog");
		assertTrue(dialog, dialog.contains("<OPTION ERPVERSION=\"BaanERP\">standin</OPTION>"));
		assertFalse(dialog, dialog.contains("ssoenv"));
		assertTrue(dialog, dialog.contains("ID=\"webtop.usedefaultwuc\"") && dialog.contains("ID=\"button.login\""));

		String debug = post("service=LoginServlet&webtop.method=debuglogindialog");
		assertTrue(debug, debug.contains("<OPTION>ssoenv</OPTION>") && debug.contains("ID=\"button.debug.login\""));
		// A debug log-on with the right password must answer without error.category, the marker
		// that failing answers carry.
		String profiles = post("service=LoginServlet&webtop.method=button.debug.login&baan.environment=standin&debug.user=jdoe&debug.port=1"
				+ "&webtop.password=" + SE.getInstance().es("secret1"));
		assertFalse(profiles, profiles.contains("error.category"));
	}

	@Test
	public void theDebugLoginChecksThePassword() throws Exception
	{
		String reply = post("service=LoginServlet&webtop.method=button.debug.login&baan.environment=standin&debug.user=jdoe&debug.port=1"
				+ "&webtop.password=" + SE.getInstance().es("wrong"));
		assertTrue(reply, reply.contains("Login incorrect"));
	}

	@Test
	public void aSilentLoginGivesTheStartUrlOfItsForm() throws Exception
	{
		// The start form requested with startupform comes back in the answer together with
		// system=erp; the same call with a wrong password answers Login incorrect.
		String reply = login("silent.login.started", "mrossi", "secret2", "&startupbackend=erp&startupform=tccom1100m000");
		assertTrue(reply, reply.contains("system=erp") && reply.contains("startupform=tccom1100m000"));
		assertTrue(login("silent.login.started", "mrossi", "wrong", "").contains("Login incorrect"));
		assertFalse(post("service=UtilServlet&method=isAnonymousUser").contains("true"));
	}

	@Test
	public void profilesAreCreatedCopiedListedAndRemoved() throws Exception
	{
		// Logs on afresh on lj with webtop.usedefaultwuc=0, so no profile opens and the settings
		// calls below work on the profile list.
		login("button.login", "jdoe", "secret1", "&webtop.usedefaultwuc=0");
		settings("wuc.new");
		// Shared fields of a saved profile; this test uses default.wuc=0, while the
		// default-profile tests use -1.
		String fields = "&default.wuc=0&skin=ms&font=Default&fixedfont=Default&target.erp=-1";
		assertTrue(settings("modify.ok&env.name=lj1" + fields).contains("NAME=\"lj1\""));
		// Copying lj1 proposes the name Copy_of_lj1 in the edit field of the dialog it answers.
		assertTrue(settings("wuc.copy&wuc.name=lj1").contains(">Copy_of_lj1</EDIT>"));
		String list = settings("modify.ok&env.name=lj2" + fields);
		assertTrue(list, list.contains("NAME=\"lj1\"") && list.contains("NAME=\"lj2\""));
		String modify = settings("wuc.modify&wuc.name=lj2");
		assertTrue(modify, modify.contains(">lj2</EDIT>") && modify.contains("ID=\"skin\" VALUE=\"ms\""));
		settings("modify.cancel");
		String environments = settings("list.wucs.by.environment");
		assertTrue(environments, environments.contains("<ENVIRONMENT NAME=\"standin\">") && environments.contains("<PROFILE NAME=\"lj2\">"));
		// Removal takes two calls: wuc.remove only answers a confirmation carrying wuc.remove.ok,
		// and only that second method drops lj2 from the list.
		assertTrue(settings("wuc.remove&wuc.name=lj2").contains("ID=\"wuc.remove.ok\""));
		list = settings("wuc.remove.ok&wuc.name=lj2");
		assertTrue(list, list.contains("NAME=\"lj1\"") && !list.contains("NAME=\"lj2\""));
	}

	@Test
	public void theProfileListWithADefaultProfileSelectsItWithoutTheClientsCookie() throws Exception
	{
		login("button.login", "jdoe", "secret1", "&webtop.usedefaultwuc=0");
		settings("wuc.new");
		// ljcookie is saved with default.wuc=-1, and the list that comes back must name it without
		// any COOKIE mark.
		String list = settings("modify.ok&env.name=ljcookie&default.wuc=-1&skin=ms&font=Default&fixedfont=Default&target.erp=-1");
		assertTrue(list, list.contains("NAME=\"ljcookie\"") && !list.contains("COOKIE"));
	}

	@Test
	public void theProfileListAfterACancelledChangeOfLogonDataDoesNotMarkTheOwnProfile() throws Exception
	{
		// a window of its own, which no other test's debug log-on has touched
		String window = "target=webtop&language=english&conn.id=ljcred";
		String settings = window + "&service=UserSettingsServlet&webtop.method=";
		LocalRequests.login(window + "&webtop.usedefaultwuc=0", "secret1");
		LocalRequests.post(settings + "wuc.new");
		// Saving and opening ljcred makes this connection hold the profile before its logon data
		// are changed.
		LocalRequests.post(settings + "modify.ok&env.name=ljcred&default.wuc=0&skin=ssa&font=Default&fixedfont=Default&target.erp=-1");
		LocalRequests.post(settings + "wuc.open&wuc.name=ljcred");
		// logon data without a user: the server asks for them again ("Change logon data")
		String change = LocalRequests.post(settings + "modifycredentials.ok.erp&user=&password=");
		assertTrue(change, change.contains("ID=\"modifycredentials.cancel\""));
		String list = LocalRequests.post(settings + "modifycredentials.cancel");
		// its own window holds it, so it is not "in use by another session"
		assertTrue(list, list.contains("NAME=\"ljcred\""));
	}

	@Test
	public void theDefaultProfileOpensAtLoginAndAfterAnErpRestart() throws Exception
	{
		login("button.login", "jdoe", "secret1", "&webtop.usedefaultwuc=0");
		settings("wuc.new");
		settings("modify.ok&env.name=ljdefault&default.wuc=-1&skin=ssa&font=Default&fixedfont=Default&target.erp=-1");
		// With webtop.usedefaultwuc=-1 the log-on opens the default profile ljdefault at once and
		// answers a page with the webtopurl parameter instead of the profile list.
		assertTrue(login("button.login", "jdoe", "secret1", "&webtop.usedefaultwuc=-1").contains("NAME='webtopurl'"));

		// After restart.erp the first openWebtop reopens the profile, and a second call falls back
		// to the log-on dialog.
		settings("restart.erp");
		assertTrue(post("service=LoginServlet&webtop.method=openWebtop").contains("NAME='webtopurl'"));
		assertTrue(post("service=LoginServlet&webtop.method=openWebtop").contains("ID=\"webtop.login\""));
	}

	@Test
	public void theCredentialsFileAuthenticatesWhenConfigured() throws Exception
	{
		WebtopProperties properties = WebtopProperties.getInstance();
		// Switches the authenticator to the credentials file for this test only. WebtopProperties
		// is shared through getInstance, so the finally block sets the ERP authenticator again for
		// the tests that follow.
		properties.changeProperty("Login", "webtoplogin.authenticator", "com.calravio.webtop.server.login.PropertiesAuthenticator");
		CredentialProperties.getInstance().setProperty("alice", "wonder");
		try
		{
			assertFalse(login("button.login", "alice", "wonder", "").contains("error.category"));
			assertTrue(login("button.login", "alice", "wrong", "").contains("Invalid user name or password"));
			// jdoe, accepted by the ERP server elsewhere, is refused here because the credentials
			// file has no entry for it.
			assertTrue(login("button.login", "jdoe", "secret1", "").contains("Invalid user name or password"));
		}
		finally
		{
			properties.changeProperty("Login", "webtoplogin.authenticator", "com.calravio.erp.server.BaanAuthenticator");
		}
	}

	@Test
	public void aLogicalIdChoosesTheEnvironmentAndLogoffSignsOut() throws Exception
	{
		// Called directly with the proxies from get: lid.sso redirects to ssologin for ssoenv,
		// lid.standin ends in an error page about standin, and an unknown id is named in the
		// message.
		final RBHPLoginServlet rbhp = new RBHPLoginServlet();
		WebTopServletGet byLogicalId = new WebTopServletGet()
		{
			public void get(HttpServletRequest a_request, HttpServletResponse a_response) throws Exception
			{
				rbhp.handleDoGet(a_request, a_response);
			}
		};
		assertEquals("redirect http://host:8080/webtop/servlet/ssologin?baan.environment=ssoenv&erpVersion=BaanERP"
				+ "&startupbackend=erp&startuprbhp.LogicalId=lid.sso", get(byLogicalId, "LogicalId=lid.sso"));
		assertTrue(get(byLogicalId, "LogicalId=lid.standin").contains("ERP environment &quot;standin&quot; does not have"));
		assertTrue(get(byLogicalId, "LogicalId=none").contains("No ERP environment configured for LogicalId: none"));

		final LoginServlet login = new LoginServlet();
		WebTopServletGet start = new WebTopServletGet()
		{
			public void get(HttpServletRequest a_request, HttpServletResponse a_response) throws Exception
			{
				login.handleDoGet(a_request, a_response);
			}
		};
		// logoff=true redirects straight to signedout.jsp under the context path /webtop and
		// writes no page.
		assertEquals("redirect /webtop/signedout.jsp", get(start, "logoff=true"));

		// LoginServlet puts the whole query into the webtopurl attribute, with & escaped as &amp;,
		// and stores the environment of lid.sso in the session; the next line reads it from
		// s_attributes.
		assertTrue(get(start, "LogicalId=lid.sso&startupbackend=erp").contains("webtopurl=\"LogicalId=lid.sso&amp;startupbackend=erp\""));
		assertEquals("ssoenv", s_attributes.get("rbhp.baan.environment"));
		// For an unknown LogicalId LoginServlet throws ServletException instead of answering a
		// page; fail() catches the case where nothing is thrown.
		try
		{
			get(start, "LogicalId=none");
			fail();
		}
		catch (javax.servlet.ServletException e)
		{
			assertEquals("No environment related to LogicalId:none", e.getMessage());
		}
	}
}
