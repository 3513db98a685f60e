/*
 * Calls the example2 sample servlets through in-process GET requests and checks their answer
 * bodies. The LoginServlet test switches the login authenticator to the sample one, then logs on
 * with a wrong password and with the sample's default. Another test shows that an "example2"
 * "password" property replaces that default for both Authenticator and Backend, and removes the
 * property afterwards.
 */
package com.calravio.example2.servlet;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.get;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;

/**
 * The sample backend's navigation and data servlets answer a request of the client.
 */
public class Example2ServletsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure()
	{
		// A config path set from outside is kept, and only otherwise does it point at the class
		// folder.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.getRoot().getPath() + java.io.File.separator);
	}

	@Test
	public void navigationAnswersTheRootNodes() throws Exception
	{
		// The root nodes answer must name both sample nodes, the single and the multi occurrence
		// one.
		String body = get("local/servlet/com.calravio.example2.servlet.NavigationServlet?method=getRootNodes");
		assertTrue(body, body.contains("singleocc"));
		assertTrue(body, body.contains("Multi occurence"));
	}

	@Test
	public void dataAnswersThePageFromTop() throws Exception
	{
		// With top=5 and pagesize=2 the page holds ctmp6 but neither ctmp4 nor ctmp7, which bounds
		// the page on both sides.
		String body = get("local/servlet/com.calravio.example2.servlet.DataServlet?top=5&pagesize=2");
		assertTrue(body, body.contains("ctmp6"));
		assertFalse(body, body.contains("ctmp7"));
		assertFalse(body, body.contains("ctmp4"));
	}

	@Test
	public void theSampleAuthenticatorRefusesAWrongPassword() throws Exception
	{
		// Makes the login service check credentials with the sample authenticator.
		WebtopProperties.getInstance().changeProperty("Login", "webtoplogin.authenticator",
				"com.calravio.example2.server.Authenticator");
		String login = "local/servlet/com.calravio.webtop.servlet.DispatchServlet?target=webtop&service=LoginServlet"
				+ "&webtop.method=button.login&language=english&webtop.user=jdoe&webtop.password=";
		// The password is passed through SE.getInstance().es before it goes into the query;
		// "wrong" is refused, while the default "example2" gets past the failure message.
		String body = get(login + SE.getInstance().es("wrong"));
		assertTrue(body, body.contains("Logon failed."));
		body = get(login + SE.getInstance().es("example2"));
		assertFalse(body, body.contains("Logon failed."));
	}

	@Test
	public void theSampleBackEndsTakeThePasswordOfTheirSetting() throws Exception
	{
		WebtopProperties.getInstance().changeProperty("example2", "password", "ours");
		try
		{
			// With the setting present, only "ours" passes, and the built-in "example2" no longer
			// does, for both classes.
			assertTrue(new com.calravio.example2.server.Authenticator().authenticate("jdoe", "ours", null));
			assertFalse(new com.calravio.example2.server.Authenticator().authenticate("jdoe", "example2", null));
			assertTrue(new com.calravio.example2.server.Backend().validateUser("jdoe", "ours", null));
			assertFalse(new com.calravio.example2.server.Backend().validateUser("jdoe", "example2", null));
		}
		finally
		{
			WebtopProperties.getInstance().deleteProperty("example2", "password");
		}
	}
}
