/*
 * Drives WUCServlet's load method through LocalRequests, as one client window identified by its
 * conn.id, against an ErpStandIn. After a log-on, a user settings change and a wuc.open, load must
 * return the opened user context with the logged-on user. With no log-on, the userid request
 * parameter alone must not put that user in the profile.
 */
package com.calravio.webtop.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The client's requests of one window (its conn.id), through DispatchServlet and the servlets,
 * against the business-logic server stand-in.
 */
public class WUCServletTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadSendsTheProfileOpenedAfterTheLogOn() throws Exception
	{
		// Each test points WT_CONFIGPATH at a fresh folder, trailing separator included, before
		// its first request.
		System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		ErpStandIn erp = new ErpStandIn(0, "jdoe", null, tmp.newFolder("files")).start();
		try
		{
			LocalRequests.environment("standin", "BaanLogin", erp.getPort());
			LocalRequests.login("target=webtop&conn.id=1&language=english", "secret1");
			// These steps run in order on conn.id 1, so they share that window's state: log on,
			// then settings, then opening the user context named main.
			post("UserSettingsServlet&webtop.method=modify.ok&env.name=main&skin=ssa&language=english&target.erp=-1");
			post("UserSettingsServlet&webtop.method=wuc.open&wuc.name=main");

			String profile = post("WUCServlet&method=load&language=english");
			assertTrue(profile, profile.contains("<USERCONTEXT SUPPRESSWARNINGINUSE=\"false\" NAME=\"main\""));
			assertTrue(profile, profile.contains("USER=\"jdoe\""));
		}
		finally
		{
			erp.close();
		}
	}

	@Test
	public void aLoadBeforeAnyLogOnGivesNoNamedUsersProfile() throws Exception
	{
		System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		// Uses conn.id 2, on which no log-on was made.
		String profile = LocalRequests.post("target=webtop&conn.id=2&service=WUCServlet&method=load&language=english&userid=jdoe");
		assertFalse(profile, profile.contains("USER=\"jdoe\""));
	}

	private static String post(String a_service) throws Exception
	{
		return LocalRequests.post("target=webtop&conn.id=1&service=" + a_service);
	}
}
