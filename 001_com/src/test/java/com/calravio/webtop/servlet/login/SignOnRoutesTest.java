package com.calravio.webtop.servlet.login;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;

/**
 * The sign-on routes asked for as their clients ask for them: the silent log-on of a start URL,
 * the take-over of a profile locked by another connection, against the business-logic server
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
}
