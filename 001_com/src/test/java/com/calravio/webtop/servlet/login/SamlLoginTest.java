package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;
import standin.idp.IdpStandIn;

/**
 * The federated (SAML) log-on as the browser goes it: /servlet/fslogin sends it to the identity
 * provider stand-in, whose signed answer to /servlet/consumeSAMLToken logs the user on; the client
 * then gets the profiles, and ?doLogoff logs off.
 */
public class SamlLoginTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_erp;

	private static IdpStandIn s_idp;

	/** The two paths of web.xml: IfsFilter, then IfsLoginServlet. */
	public static class FsLogin extends HttpServlet
	{
		private final IfsFilter m_filter = new IfsFilter();

		private final IfsLoginServlet m_servlet = new IfsLoginServlet();

		public void init(ServletConfig a_config) throws ServletException
		{
			m_servlet.init(a_config);
		}

		protected void service(HttpServletRequest a_request, final HttpServletResponse a_response) throws ServletException, IOException
		{
			HttpServletResponse response = new HttpServletResponseWrapper(a_response)
			{
				public void sendRedirect(String a_location) throws IOException
				{
					getWriter().print("redirect " + a_location);
					getWriter().flush();
				}
			};
			m_filter.doFilter(a_request, response, (a_req, a_resp) -> m_servlet.service(a_req, a_resp));
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		s_erp = LocalRequests.startStandIn(tmp);
		s_idp = new IdpStandIn(0, "http://localhost:8126/webtop");
		s_idp.configureServer(new File("001_com/src/main/webapp"));
		s_idp.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_idp.close();
		s_erp.close();
	}

	private static String fslogin(String a_query) throws Exception
	{
		return LocalRequests.get("local/servlet/" + FsLogin.class.getName() + "?" + a_query);
	}

	/** The identity provider's page for the user, after the redirect a_redirect. */
	private static String signOn(String a_redirect, String a_user, String a_password) throws Exception
	{
		assertTrue(a_redirect, a_redirect.startsWith("redirect http://localhost:" + s_idp.getPort() + "/idp/sso?SAMLRequest="));
		String form = http(a_redirect.substring("redirect ".length()), null);
		StringBuilder post = new StringBuilder("user=" + a_user + "&password=" + a_password);
		Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
		while (hidden.find())
			post.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), "UTF-8"));
		return http("http://localhost:" + s_idp.getPort() + "/idp/sso", post.toString());
	}

	private static String http(String a_url, String a_post) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(a_url).openConnection();
		if (a_post != null)
		{
			connection.setDoOutput(true);
			connection.getOutputStream().write(a_post.getBytes(StandardCharsets.UTF_8));
		}
		return LocalRequests.read(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
	}

	/** The form fields the identity provider's page posts to the server. */
	private static String consumerQuery(String a_page, String a_response) throws Exception
	{
		Matcher relay = Pattern.compile("name=\"RelayState\" value=\"([^\"]*)\"").matcher(a_page);
		assertTrue(a_page, relay.find());
		return "SAMLResponse=" + URLEncoder.encode(a_response, "UTF-8") + "&RelayState=" + URLEncoder.encode(relay.group(1).replace("&amp;", "&"), "UTF-8");
	}

	private static String samlResponse(String a_page)
	{
		Matcher response = Pattern.compile("name=\"SAMLResponse\" value=\"([^\"]*)\"").matcher(a_page);
		assertTrue(a_page, response.find());
		return response.group(1);
	}

	@Test
	public void theIdentityProvidersSignedAnswerLogsOnAndDoLogoffLogsOff() throws Exception
	{
		assertTrue(signOn(fslogin("startupbackend=erp"), "jdoe", "wrong").contains("Login incorrect"));

		String page = signOn(fslogin("startupbackend=erp"), "jdoe", "secret1");
		String forged = new String(Base64.getDecoder().decode(samlResponse(page)), StandardCharsets.UTF_8).replace(">jdoe<", ">mrossi<");
		String refused = fslogin(consumerQuery(page, Base64.getEncoder().encodeToString(forged.getBytes(StandardCharsets.UTF_8))));
		assertFalse(refused, refused.contains("Webtop"));
		assertTrue(fslogin("startupbackend=erp").startsWith("redirect http://localhost:" + s_idp.getPort()));

		page = signOn(fslogin("startupbackend=erp"), "jdoe", "secret1");
		String applet = fslogin(consumerQuery(page, samlResponse(page)));
		assertTrue(applet, applet.contains("webtopurl=\"startupbackend=erp\""));
		String profiles = LocalRequests.post("target=webtop&service=LoginServlet&webtop.method=button.login&baan.environment=standin&language=english");
		assertTrue(profiles, profiles.contains("ID=\"wuc.new\""));

		assertEquals("redirect /signedout.jsp", fslogin("doLogoff"));
		assertTrue(fslogin("startupbackend=erp").startsWith("redirect http://localhost:" + s_idp.getPort()));
	}
}
