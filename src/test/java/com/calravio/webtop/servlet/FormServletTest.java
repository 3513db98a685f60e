package com.calravio.webtop.servlet;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * A form compiled inside the server: the client asks FormServlet to convert a session it has no
 * form class for, and the server compiles the form of the stand-in's dump against the client jars
 * that the build puts in the applets folder of the web application.
 */
public class FormServletTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_server;
	private static File s_webapp;
	private static String s_classPath;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = startStandIn(tmp);
		s_webapp = tmp.newFolder("webapp");
		File applets = new File(s_webapp, "applets");
		applets.mkdir();
		// listFiles gives null when the folder is missing, so the build must have filled
		// target/webapp/applets before this runs.
		for (File jar : new File("target/webapp/applets").listFiles())
			if (jar.getName().endsWith(".jar"))
				Files.copy(jar.toPath(), new File(applets, jar.getName()).toPath());
		// The compiled class is written under the applets folder of this path.
		System.setProperty("WT_WEBAPPPATH", s_webapp.getPath());
		// as under jetty:run, where the server's JVM class path is Maven's launcher only
		s_classPath = System.getProperty("java.class.path");
		System.setProperty("java.class.path", "");
		login("target=webtop&conn.id=1&language=english", "secret1");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// The class path emptied in start is restored for the tests that follow in this JVM.
		System.setProperty("java.class.path", s_classPath);
		s_server.close();
	}

	/**
	 * The form is compiled inside the server, so the test has two minutes (120000 ms).
	 */
	@Test(timeout = 120000)
	public void convertCompilesTheFormOfTheSessionIntoTheAppletsFolder() throws Exception
	{
		String reply = post("target=webtop&conn.id=1&service=FormServlet&backend=erp&action=convert&sessionid=tccom1100m000"
				+ "&sessiontype=detail&lang=2&pacc=pc01&classname=com.calravio.javaforms.test.tccom1100m000detail");
		assertEquals("true", reply);
		assertTrue(new File(s_webapp, "applets/com/calravio/javaforms/test/tccom1100m000detail.class").isFile());
	}
}
