package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;

import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;

import org.eclipse.jetty.server.Server;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;
import standin.kdc.Krb5ServerSetup;

/**
 * The Kerberos (SPNEGO) log-on as a browser with a ticket goes it, through the web application of
 * web.xml, against Debian's KDC (stubs/kdc/debian-kdc.sh): Krb5Filter lets a request with a valid
 * ticket reach Krb5LoginServlet, which logs the user on; the client then opens a new profile in the
 * environment its log-on dialog offers, and its single sign-on log-off (?doLogoff) logs off.
 */
public class Krb5LoginTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_erp;

	private static Process s_kdc;

	private static Server s_web;

	private static String s_servlets;

	@BeforeClass
	public static void start() throws Exception
	{
		// The shipped configuration must come first: startStandIn sets WT_CONFIGPATH only when it
		// is still unset.
		LocalRequests.shippedConfig(tmp);
		s_erp = LocalRequests.startStandIn(tmp);
		int port;
		// Binds port 0 to learn a free port, then closes it for the KDC to take.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		s_kdc = new ProcessBuilder("sh", "stubs/kdc/debian-kdc.sh", tmp.newFolder("kdc").getPath(), Integer.toString(port), "svcpass1")
				.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "kdc.out")).start();
		// Waits up to 100 tries of 100 ms for the KDC to accept connections, failing at once if
		// its process has ended.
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
		// The password svcpass1 is the one passed to the KDC script, and HTTP/localhost is the
		// service that ticket asks for as HTTP@localhost.
		Krb5ServerSetup.main(new String[] { "LOCALHOST", "localhost", Integer.toString(port), "HTTP/localhost", "svcpass1" });
		LocalRequests.environment("standinssl", WebtopProperties.getInstance().getBaanEnvironmentParam("standinssl", "PROTOCOL"), s_erp.getPort());
		s_web = LocalRequests.startWebapp();
		s_servlets = LocalRequests.servlets(s_web);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_web.stop();
		s_kdc.destroy();
		s_erp.close();
	}

	/** The answer to the browser's start of the log-on, with the headers a_headers. */
	private static String krb5Login(String... a_headers) throws Exception
	{
		return LocalRequests.browse(s_servlets + "com.calravio.webtop.servlet.login.Krb5LoginServlet?startupbackend=erp", null, a_headers);
	}

	/** The SPNEGO token of a_user for the server HTTP/localhost, as the browser sends it. */
	private static String ticket(final String a_user, final String a_password) throws Exception
	{
		// Any callback that is not a NameCallback is taken to be the PasswordCallback.
		LoginContext login = new LoginContext("spnego-client", a_callbacks -> {
			for (javax.security.auth.callback.Callback callback : a_callbacks)
				if (callback instanceof NameCallback)
					((NameCallback)callback).setName(a_user);
				else
					((PasswordCallback)callback).setPassword(a_password.toCharArray());
		});
		login.login();
		// doAs makes the Kerberos credentials of the logged-on subject available to GSS.
		byte[] token = javax.security.auth.Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<byte[]>)() -> {
			GSSManager manager = GSSManager.getInstance();
			GSSContext context = manager.createContext(manager.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE),
					new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
			// The first token of the context, from empty input, is the one a browser puts in its
			// first Negotiate header.
			return context.initSecContext(new byte[0], 0, 0);
		});
		return Base64.getEncoder().encodeToString(token);
	}

	@Test
	public void aValidTicketOpensAProfileAndDoLogoffLogsOff() throws Exception
	{
		// Without an Authorization header the request is challenged with 401; an undecodable token
		// ends in 500.
		assertTrue(krb5Login().startsWith("401"));
		assertTrue(krb5Login("Authorization: Negotiate " + Base64.getEncoder().encodeToString("not a ticket".getBytes())).startsWith("500"));

		String applet = krb5Login("Authorization: Negotiate " + ticket("jdoe", "secret1"));
		assertTrue(applet, applet.contains("webtopurl=\"startupbackend=erp\"") && applet.contains("sso=\"true\""));
		String tree = SamlLoginTest.openNewProfile(s_servlets, "krb5");
		assertTrue(tree, tree.contains("<label>Main menu</label>"));

		assertEquals("redirect " + s_servlets.replace("servlet/", "signedout.jsp"), LocalRequests.browse(s_servlets + "fslogin?doLogoff", null));
		String profiles = SamlLoginTest.client(s_servlets, "target=webtop&service=LoginServlet&webtop.method=button.login&baan.environment=standinssl");
		// After the log-off the log-on dialog no longer offers a new profile.
		assertFalse(profiles, profiles.contains("ID=\"wuc.new\""));
	}
}
