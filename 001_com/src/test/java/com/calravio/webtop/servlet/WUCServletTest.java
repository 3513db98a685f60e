package com.calravio.webtop.servlet;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;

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
		System.setProperty("WT_CONFIGPATH", tmp.newFolder("config").getPath() + File.separator);
		ErpStandIn erp = new ErpStandIn(0, "jdoe", null, tmp.newFolder("files")).start();
		try
		{
			WebtopProperties.getInstance().getBaanEnvironment("standin").update(new String[] { "localhost", "/standin/bse",
					"BaanLogin", Integer.toString(erp.getPort()), "bshell", "-nodebug", "BaanERP", "false", "60" });
			post("LoginServlet&webtop.method=button.login&language=english&baan.environment=standin&webtop.user=jdoe"
					+ "&webtop.password=" + SE.getInstance().es("secret1"));
			post("UserSettingsServlet&webtop.method=modify.ok&env.name=main&skin=ssa&language=english&target.erp=-1");
			post("UserSettingsServlet&webtop.method=wuc.open&wuc.name=main");

			String profile = post("WUCServlet&method=load&language=english");
			assertTrue(profile, profile.contains("<USERCONTEXT NAME=\"main\""));
			assertTrue(profile, profile.contains("USER=\"jdoe\""));
		}
		finally
		{
			erp.close();
		}
	}

	private static String post(String a_service) throws Exception
	{
		StringBuffer encoding = new StringBuffer();
		InputStream in = LocalWebtopDispatcher.dispatch(
				"local/servlet/com.calravio.webtop.servlet.DispatchServlet?target=webtop&conn.id=1&service=" + a_service, encoding);
		if ("gzip".equals(encoding.toString()))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
			out.write(b);
		return out.toString("UTF-8");
	}
}
