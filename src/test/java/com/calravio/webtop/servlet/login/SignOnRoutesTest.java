/*
 * Checks three sign-on routes against the ERP server from LocalRequests.startStandIn, keeping
 * tests apart by connection id. The silent log-on and profile-lock tests post straight to the
 * dispatcher through post. The CAS test starts its own sign-on server and Jetty web application
 * inside the test and stops both in finally. start calls LocalRequests.shippedConfig before
 * reading standinsso's PROTOCOL, and stop closes the ERP server.
 */
package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;

import standin.cas.CasStandIn;
import standin.erp.ErpStandIn;

/**
 * The sign-on routes asked for as their clients ask for them: the silent log-on of a start URL,
 * the take-over of a profile locked by another connection, and the CAS single sign-on a browser
 * walks through the web application of web.xml and the CAS sign-on stand-in, against the
 * business-logic server stand-in on 127.0.0.1.
 */
public class SignOnRoutesTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_server;

	@BeforeClass
	public static void start() throws Exception
	{
		LocalRequests.shippedConfig(tmp);
		s_server = LocalRequests.startStandIn(tmp);
		LocalRequests.environment("standinsso", WebtopProperties.getInstance().getBaanEnvironmentParam("standinsso", "PROTOCOL"), s_server.getPort());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	/** a_query posted to DispatchServlet for the webtop target on the connection a_conn. */
	private static String post(String a_conn, String a_query) throws Exception
	{
		// a_conn keeps connections apart, e.g. s1 for the good silent log-on and s2 for the
		// failing ones.
		return LocalRequests.post("target=webtop&" + a_query + "&language=english&conn.id=" + a_conn);
	}

	@Test
	public void aStartUrlLogsOnSilentlyAndGivesTheUrlOfItsForm() throws Exception
	{
		// The password comes last, so each case can append its own value, or remove the parameter
		// through replace.
		String start = "service=LoginServlet&webtop.method=silent.login&startedAsApp=true&baan.environment=standin"
				+ "&startupbackend=erp&startupform=tccom1100m000&webtop.user=mrossi&webtop.password=";
		String reply = post("s1", start + "secret2");
		assertTrue(reply, reply.contains("NAME='webtopurl'") && reply.contains("system=erp")
				&& reply.contains("startupform=tccom1100m000"));
		// WUCServlet's load on s1 then names mrossi as the user of that connection.
		assertTrue(post("s1", "service=WUCServlet&method=load").contains("USER=\"mrossi\""));

		assertTrue(post("s2", start + "wrong").contains("Login incorrect"));
		// With no webtop.password parameter at all the answer is an error page (error.category),
		// not Login incorrect.
		assertTrue(post("s2", start.replace("&webtop.password=", "")).contains("error.category"));
	}

	@Test
	public void aProfileLockedByAnotherConnectionIsTakenOver() throws Exception
	{
		String fields = "&default.wuc=0&skin=ms&font=Default&fixedfont=Default&target.erp=-1";
		// Both connections log on, but only w1 creates the profile; each then opens it, w1 first,
		// so w2 finds it held.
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
		// The connection that opened the profile second gets it read-only, with the holder's
		// connection w1 named.
		assertTrue(locked, locked.contains("READONLY=\"true\"") && locked.contains("CONNID=\"w1\""));

		// RemoveObsoleteSession for w1 moves the lock: w2 can now write, and w1 sees READONLY with
		// CONNID w2.
		post("w2", "service=WUCServlet&method=RemoveObsoleteSession&connid=w1");
		assertFalse(post("w2", "service=WUCServlet&method=load").contains("READONLY"));
		locked = post("w1", "service=WUCServlet&method=load");
		assertTrue(locked, locked.contains("READONLY=\"true\"") && locked.contains("CONNID=\"w2\""));
	}

	@Test
	public void casSignOnLogsOnThroughTheSignOnServerAndOff() throws Exception
	{
		CasStandIn cas = new CasStandIn(0, null).start();
		Server web = LocalRequests.startWebapp();
		try
		{
			String casUrl = "http://127.0.0.1:" + cas.getPort() + "/cas/";
			// The sign-on URL property is pointed at this CAS server before any redirect is
			// followed.
			WebtopProperties.getInstance().changeProperty("Login", "infor.sso.url", "http://127.0.0.1:" + cas.getPort());
			String servlets = LocalRequests.servlets(web);
			// Two redirects, first from RBHPLoginServlet for lid.standinsso, end at the CAS log-in
			// with ssologin as the service.
			String toCas = redirect(redirect(servlets + "com.calravio.webtop.servlet.login.RBHPLoginServlet?LogicalId=lid.standinsso", null), null);
			assertEquals(casUrl + "?service=" + servlets + "ssologin", toCas);
			assertTrue(LocalRequests.browse(toCas, "username=jdoe&password=wrong").contains("Invalid user name or password"));
			String back = redirect(toCas, "username=jdoe&password=secret1");
			assertTrue(back, back.startsWith(servlets + "ssologin?ticket=ST-"));
			// A changed ticket yields Did not get the PGT, while the real ticket redirects on to
			// jws/login for standinsso.
			assertTrue(LocalRequests.browse(back.replace("ticket=", "ticket=x"), null).contains("Did not get the PGT"));
			assertTrue(redirect(back, null).startsWith(servlets + "jws/login?baan.environment=standinsso&"));

			String tree = SamlLoginTest.openNewProfile(servlets, "sso");
			assertTrue(tree, tree.contains("<label>Main menu</label>"));
			String report = servlets + "com.calravio.erp.servlet.IerReportServlet";
			// Signed on through CAS on c1, the report URL request must not answer Could not get
			// PT.
			assertFalse(LocalRequests.browse(report, "method=get.ierreport.url&ier.viewer=v&conn.id=c1").contains("Could not get PT"));

			// Log-off goes from login to ssologin and then to a page with Signed out; afterwards
			// the report request answers No PGT available and CAS shows its log-in form again.
			assertEquals(servlets + "ssologin?logoff=true", redirect(servlets + "login?logoff=true", null));
			assertTrue(LocalRequests.browse(redirect(servlets + "ssologin?logoff=true", null), null).contains("Signed out"));
			String refused = LocalRequests.browse(report, "method=get.ierreport.url&ier.viewer=v&conn.id=c1");
			assertTrue(refused, refused.contains("No PGT available"));
			assertTrue(LocalRequests.browse(toCas, null).contains("<form"));
		}
		finally
		{
			web.stop();
			cas.close();
		}
	}

	/** Where the browser is sent by the answer to a_url (a_form posted to it, if any). */
	private static String redirect(String a_url, String a_form) throws Exception
	{
		// Fails the test unless the answer is a redirect, and returns only its target.
		String answer = LocalRequests.browse(a_url, a_form);
		assertTrue(answer, answer.startsWith("redirect "));
		return answer.substring("redirect ".length());
	}
}
