package com.calravio.webtop.servlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.junit.rules.TemporaryFolder;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;

import standin.erp.ErpStandIn;

/**
 * The in-process client request helper of the servlet tests: requests through
 * LocalWebtopDispatcher as the client sends them, the log-on, and the business-logic server
 * stand-in they run against.
 */
public class LocalRequests
{
	/** The URL of DispatchServlet, before its query. */
	public static final String DISPATCH = "local/servlet/com.calravio.webtop.servlet.DispatchServlet?";

	/** The body of the answer to a_url, un-gzipped when its encoding says gzip. */
	public static byte[] bytes(String a_url) throws Exception
	{
		StringBuffer encoding = new StringBuffer();
		InputStream in = LocalWebtopDispatcher.dispatch(a_url, encoding);
		if ("gzip".equals(encoding.toString()))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
			out.write(b);
		return out.toByteArray();
	}

	/** The body of the answer to a_url as UTF-8 text. */
	public static String get(String a_url) throws Exception
	{
		return new String(bytes(a_url), "UTF-8");
	}

	/** The answer of DispatchServlet to a_query. */
	public static String post(String a_query) throws Exception
	{
		return get(DISPATCH + a_query);
	}

	/** a_in read to its end as UTF-8 text, as it is. */
	public static String read(InputStream a_in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = a_in.read(); b != -1; b = a_in.read())
			out.write(b);
		return out.toString("UTF-8");
	}

	/** The log-on of jdoe to the environment "standin" through LoginServlet; a_query holds the other arguments. */
	public static String login(String a_query, String a_password) throws Exception
	{
		return post(a_query + "&service=LoginServlet&webtop.method=button.login&baan.environment=standin&webtop.user=jdoe"
				+ "&webtop.password=" + SE.getInstance().es(a_password));
	}

	/** Points the environment a_name at the stand-in on a_port, logging on by a_method. */
	public static void environment(String a_name, String a_method, int a_port)
	{
		WebtopProperties.getInstance().getBaanEnvironment(a_name).update(new String[] { "localhost", "/standin/bse", a_method,
				Integer.toString(a_port), "bshell", "-nodebug", "BaanERP", "false", "60" });
	}

	/**
	 * Starts the stand-in for jdoe on the folder "files" of a_tmp, with the settings in its folder
	 * "config" unless set, and points the environment "standin" at it.
	 */
	public static ErpStandIn startStandIn(TemporaryFolder a_tmp) throws Exception
	{
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", a_tmp.newFolder("config").getPath() + File.separator);
		ErpStandIn server = new ErpStandIn(0, "jdoe", null, a_tmp.newFolder("files")).start();
		environment("standin", "BaanLogin", server.getPort());
		return server;
	}
}
