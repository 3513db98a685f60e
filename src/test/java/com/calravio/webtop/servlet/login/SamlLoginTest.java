/*
 * Runs the SAML log-on over HTTP across three servers started once in start: the ERP server, a
 * Jetty web application from LocalRequests.startWebapp, and an identity provider told the
 * application's base URL. signOn follows the fslogin redirect through the provider's log-on form,
 * consume posts the provider's signed answer to the form's action with its RelayState, and
 * openNewProfile finishes the client's side once the user is signed on. stop closes the servers in
 * reverse order. The second test rewrites the fedlet sp.xml in place and writes its old bytes back
 * afterwards.
 */
package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;
import standin.idp.IdpStandIn;

/**
 * The federated (SAML) log-on as the browser goes it through the web application of web.xml:
 * /servlet/fslogin sends it to the identity provider stand-in, whose signed answer to
 * /servlet/consumeSAMLToken logs the user on; the client then opens a new profile in the
 * environment its log-on dialog offers, and ?doLogoff logs off.
 */
public class SamlLoginTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_erp;

	private static Server s_web;

	private static IdpStandIn s_idp;

	private static String s_servlets;

	@BeforeClass
	public static void start() throws Exception
	{
		// Must run before the environment line below, which reads standinssl's PROTOCOL from
		// WebtopProperties.
		LocalRequests.shippedConfig(tmp);
		s_erp = LocalRequests.startStandIn(tmp);
		LocalRequests.environment("standinssl", WebtopProperties.getInstance().getBaanEnvironmentParam("standinssl", "PROTOCOL"), s_erp.getPort());
		s_web = LocalRequests.startWebapp();
		s_servlets = LocalRequests.servlets(s_web);
		s_idp = new IdpStandIn(0, s_servlets.substring(0, s_servlets.length() - "/servlet/".length()));
		// The path is relative, so the tests only find the webapp when run from the project root.
		s_idp.configureServer(new File("src/main/webapp"));
		s_idp.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_idp.close();
		s_web.stop();
		s_erp.close();
	}

	/** The identity provider's answer for the user, after the redirect a_redirect to its log-on page. */
	private static String signOn(String a_redirect, String a_user, String a_password) throws Exception
	{
		// The first answer must redirect to the provider's /idp/sso with a SAMLRequest; otherwise
		// the assertion fails and shows that answer.
		assertTrue(a_redirect, a_redirect.startsWith("redirect http://localhost:" + s_idp.getPort() + "/idp/sso?SAMLRequest="));
		String form = LocalRequests.browse(a_redirect.substring("redirect ".length()), null);
		// Every hidden name/value pair of the provider's form goes into the post after the
		// credentials; &amp; is turned back into & before URL encoding, so the provider receives
		// the values unescaped.
		StringBuilder post = new StringBuilder("user=" + a_user + "&password=" + a_password);
		Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
		while (hidden.find())
			post.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), "UTF-8"));
		return LocalRequests.browse("http://localhost:" + s_idp.getPort() + "/idp/sso", post.toString());
	}

	/** The identity provider's page a_page posted to the server as the browser does, with a_response as its answer. */
	private static String consume(String a_page, String a_response) throws Exception
	{
		// Needs action before RelayState in the page; without DOTALL, . does not cross line
		// breaks, so both must be on one line.
		Matcher form = Pattern.compile("action=\"([^\"]*)\".*name=\"RelayState\" value=\"([^\"]*)\"").matcher(a_page);
		assertTrue(a_page, form.find());
		return LocalRequests.browse(form.group(1).replace("&amp;", "&"), "SAMLResponse=" + URLEncoder.encode(a_response, "UTF-8")
				+ "&RelayState=" + URLEncoder.encode(form.group(2).replace("&amp;", "&"), "UTF-8"));
	}

	private static String samlResponse(String a_page)
	{
		Matcher response = Pattern.compile("name=\"SAMLResponse\" value=\"([^\"]*)\"").matcher(a_page);
		assertTrue(a_page, response.find());
		return response.group(1);
	}

	/** a_query posted by the client to DispatchServlet of a_servlets, on its connection c1. */
	static String client(String a_servlets, String a_query) throws Exception
	{
		// Every call uses connection c1, so the steps of openNewProfile and the later
		// IerReportServlet calls in SignOnRoutesTest act on one server-side connection.
		return LocalRequests.browse(a_servlets + "com.calravio.webtop.servlet.DispatchServlet", a_query + "&language=english&conn.id=c1");
	}

	/**
	 * The client's single sign-on log-on after the launch page: the environment its log-on dialog
	 * offers, a new profile a_profile saved and opened there; answers the ERP tree's root.
	 */
	static String openNewProfile(String a_servlets, String a_profile) throws Exception
	{
		String dialog = client(a_servlets, "target=webtop&service=LoginServlet&webtop.method=logindialog");
		// Matches an option directly followed by </SELECT>, i.e. the last one offered; a dialog
		// without webtop.password shows the user is already signed on.
		Matcher environment = Pattern.compile("<OPTION[^>]*>([^<]+)</OPTION></SELECT>").matcher(dialog);
		assertTrue(dialog, environment.find() && !dialog.contains("webtop.password"));
		// Logs on with that environment and no password, and the profile list must offer wuc.new.
		String profiles = client(a_servlets, "target=webtop&service=LoginServlet&webtop.method=button.login&webtop.usedefaultwuc=0"
				+ "&baan.environment=" + environment.group(1));
		assertTrue(profiles, profiles.contains("ID=\"wuc.new\""));
		client(a_servlets, "target=webtop&service=UserSettingsServlet&webtop.method=wuc.new");
		client(a_servlets, "target=webtop&service=UserSettingsServlet&webtop.method=modify.ok&env.name=" + a_profile
				+ "&default.wuc=0&skin=ms&font=Default&fixedfont=Default&target.erp=-1");
		String open = client(a_servlets, "target=webtop&service=UserSettingsServlet&webtop.method=wuc.open&wuc.name=" + a_profile);
		assertTrue(open, open.contains("NAME='webtopurl'"));
		// The ERP navigation tree's root nodes, which the callers check for Main menu.
		return client(a_servlets, "target=erp&service=NavigationServlet&method=getRootNodes");
	}

	@Test
	public void theIdentityProvidersSignedAnswerOpensAProfileAndDoLogoffLogsOff() throws Exception
	{
		String fslogin = s_servlets + "fslogin?startupbackend=erp";
		// A wrong password at the provider is answered with Login incorrect.
		assertTrue(signOn(LocalRequests.browse(fslogin, null), "jdoe", "wrong").contains("Login incorrect"));

		String page = signOn(LocalRequests.browse(fslogin, null), "jdoe", "secret1");
		// Decodes the provider's response, puts mrossi where jdoe was, and encodes it again; the
		// server must answer 403 to the changed response.
		String forged = new String(Base64.getDecoder().decode(samlResponse(page)), StandardCharsets.UTF_8).replace(">jdoe<", ">mrossi<");
		assertTrue(consume(page, Base64.getEncoder().encodeToString(forged.getBytes(StandardCharsets.UTF_8))).startsWith("403"));
		// The refused answer leaves no log-on behind: fslogin still redirects to the provider.
		assertTrue(LocalRequests.browse(fslogin, null).startsWith("redirect http://localhost:" + s_idp.getPort()));

		page = signOn(LocalRequests.browse(fslogin, null), "jdoe", "secret1");
		// The unchanged response logs jdoe on and answers the applet page carrying the start
		// parameter startupbackend=erp.
		String applet = consume(page, samlResponse(page));
		assertTrue(applet, applet.contains("webtopurl=\"startupbackend=erp\""));
		String tree = openNewProfile(s_servlets, "saml");
		assertTrue(tree, tree.contains("<label>Main menu</label>"));

		// ?doLogoff redirects to signedout.jsp, which sits where servlet/ is in s_servlets;
		// afterwards fslogin sends the browser to the provider again.
		assertEquals("redirect " + s_servlets.replace("servlet/", "signedout.jsp"), LocalRequests.browse(s_servlets + "fslogin?doLogoff", null));
		assertTrue(LocalRequests.browse(fslogin, null).startsWith("redirect http://localhost:" + s_idp.getPort()));
	}

	@Test
	public void anSpFileWithOneConsumerBindingIsRewrittenToConsumeSAMLToken() throws Exception
	{
		File sp = new File(WebtopUtils.getFedletConfigPath(), "sp.xml");
		// The old bytes are kept so the finally block writes them back whatever the assertions do.
		byte[] kept = Files.readAllBytes(sp.toPath());
		try
		{
			Files.write(sp.toPath(), ("<EntityDescriptor><SPSSODescriptor><AssertionConsumerService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\""
					+ " Location=\"http://localhost/webtop/servlet/fslogin\"/></SPSSODescriptor></EntityDescriptor>").getBytes(StandardCharsets.UTF_8));
			// A request proxy that answers null to every method is all IfsFilter gets here, and
			// the chain passed to it does nothing.
			ServletRequest request = (ServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ServletRequest.class }, (a_proxy, a_method, a_args) -> null);
			new IfsFilter().doFilter(request, null, (a_request, a_response) -> {});
			// After one doFilter the file's single consumer binding points at
			// /webtop/servlet/consumeSAMLToken instead of fslogin.
			assertTrue(new String(Files.readAllBytes(sp.toPath()), StandardCharsets.UTF_8).contains("/webtop/servlet/consumeSAMLToken\""));
		}
		finally
		{
			Files.write(sp.toPath(), kept);
		}
	}
}
