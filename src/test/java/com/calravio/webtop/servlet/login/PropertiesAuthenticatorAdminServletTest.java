/*
 * Calls the admin page of the properties user store through LocalWebtopDispatcher, checking that
 * adding a user needs an administrator log-on and that add and remove change CredentialProperties.
 * configure points WT_CONFIGPATH at the class rule's folder before the test, and the test expects
 * credentials.properties to appear there.
 */
package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Acme.Crypto.SE;

import com.calravio.webtop.server.login.CredentialProperties;
import com.calravio.webtop.servlet.LocalRequests;
import com.calravio.webtop.servlet.LocalWebtopDispatcher;

/**
 * The HTML page of the properties user store is shown to the administrator only, and adds and
 * removes users of credentials.properties.
 */
public class PropertiesAuthenticatorAdminServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure()
	{
		System.setProperty("WT_CONFIGPATH", tmp.getRoot().getPath() + File.separator);
	}

	private static String get(String a_url) throws Exception
	{
		// Dispatches a servlet URL under local/servlet/ and reads the answer as text.
		return LocalRequests.read(LocalWebtopDispatcher.dispatch("local/servlet/" + a_url, new StringBuffer()));
	}

	@Test
	public void theAdministratorAddsAndRemovesUsers() throws Exception
	{
		String page = "com.calravio.webtop.servlet.login.PropertiesAuthenticatorAdminServlet?propertiesauthenticator.method=";
		// Before any administrator log-on the request is refused and eve is not stored.
		assertTrue(get(page + "add.user&username=eve&password=x").contains("not authenticated as an Administrator"));
		assertNull(CredentialProperties.getInstance().get("eve"));

		get("com.calravio.webtop.servlet.DispatchServlet?target=webtop&service=WebtopAdminServlet&webtop.method=button.login"
				+ "&webtop.password=" + SE.getInstance().es("any"));
		// After the admin log-on, the same request stores dave and the answer shows its name and
		// password.
		String reply = get(page + "add.user&username=dave&password=d1");
		assertTrue(reply, reply.contains("value='dave'") && reply.contains("value='d1'"));
		assertTrue(new File(tmp.getRoot(), "credentials.properties").exists());
		// A username that is only a space counts as empty and is refused.
		assertTrue(get(page + "add.user&username=%20&password=x").contains("An empty username is not allowed"));
		assertFalse(get(page + "remove.dave").contains("dave"));
		assertNull(CredentialProperties.getInstance().get("dave"));
	}
}
