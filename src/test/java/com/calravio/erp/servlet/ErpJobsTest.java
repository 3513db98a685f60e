/*
 * Drives one in-process client session through ping, log-on, navigation and session-data requests
 * in name order against an ErpStandIn, then writes and reads a file over a direct connection. The
 * session is shared, so b's failed log-on is followed by c's successful one, and d and both e
 * tests rely on the session c logged on. f does not use the servlets: it builds a BAANLOGIN
 * connection by hand using the server's port.
 */
package com.calravio.erp.servlet;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;

import standin.erp.ErpStandIn;

/**
 * The client's requests, through DispatchServlet and the servlets, against the business-logic
 * server stand-in started on 127.0.0.1. One client session for the whole class, in method order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErpJobsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_server;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = startStandIn(tmp);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	@Test
	public void a_pingIsAnswered() throws Exception
	{
		// A ping with no target is answered with an empty body.
		assertEquals("", post("method=ping"));
	}

	@Test
	public void b_loginWithAWrongPasswordFails() throws Exception
	{
		String reply = login("target=webtop&language=english", "wrong");
		// A failed log-on is reported inside the reply, not by an exception.
		assertTrue(reply, reply.contains("error.category"));
	}

	@Test
	public void c_loginWithTheGoodPasswordGivesTheProfileDialog() throws Exception
	{
		String reply = login("target=webtop&language=english", "secret1");
		assertFalse(reply, reply.contains("error.category"));
		assertTrue(reply, reply.startsWith("<RESPONSE>"));
	}

	@Test
	public void d_navigationRootIsTheMainMenu() throws Exception
	{
		// The root nodes must include the main menu code and its English title.
		String reply = post("target=erp&service=NavigationServlet&method=getRootNodes&language=english");
		assertTrue(reply, reply.contains("ttmenu0000"));
		assertTrue(reply, reply.contains("Main menu"));
	}

	@Test
	public void e_formFieldDataHasTheRecordsOfTheSession() throws Exception
	{
		// numRecords=2 limits the first batch, so the first two records are present and BP0003
		// must not be.
		String reply = post("target=erp&service=DataServlet&method=getFormFieldData&language=english"
				+ "&sessionCode=tccom1100m000&sessionMode=OVERVIEW&numRecords=2");
		assertTrue(reply, reply.contains("BP0001"));
		assertTrue(reply, reply.contains("Beta Supplies"));
		assertFalse(reply, reply.contains("BP0003"));
	}

	@Test
	public void e_sessionStartCarriesTheFormDefinitionOfItsFields() throws Exception
	{
		String reply = post("target=erp&service=DataServlet&method=getFormFieldData&language=english"
				+ "&sessionCode=tccom1100m000&sessionMode=DETAIL&numRecords=1");
		// The reply is parsed as XML; the FORM is looked for inside the first SESSION element.
		Element session = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(reply))).getElementsByTagName("SESSION").item(0);
		Element form = (Element)session.getElementsByTagName("FORM").item(0);
		assertNotNull(reply, form);
		assertEquals("Business partners", form.getAttribute("TITLE"));
		NodeList items = ((Element)form.getElementsByTagName("MODEL").item(0)).getElementsByTagName("ITEM");
		// The model has four items, and the first is tccom100.bpid.
		assertEquals(4, items.getLength());
		assertEquals("tccom100.bpid", ((Element)items.item(0)).getAttribute("NAME"));
		Element view = (Element)((Element)form.getElementsByTagName("LAYOUT").item(0)).getElementsByTagName("VIEW").item(0);
		// The second label and the second input of the first view pair the Name caption with the
		// nama field.
		assertEquals("Name", view.getElementsByTagName("LABEL").item(1).getTextContent());
		Element input = (Element)view.getElementsByTagName("INPUT").item(1);
		assertEquals("tccom100.nama", input.getAttribute("NAME"));
	}

	@Test
	public void f_aFileWrittenOnTheServerIsReadBack() throws Exception
	{
		// The connection is configured with the same values as the environment, except the port,
		// which is the one the server reports.
		Connection connection = ConnectionManager.createConnection(ConnectionMethod.BAANLOGIN);
		connection.setBackend("localhost");
		connection.setPort(s_server.getPort());
		connection.setBSE("/standin/bse");
		connection.setBshellName("bshell");
		connection.setCommand("-nodebug");
		connection.setUser("jdoe");
		connection.setPassword("secret1");
		connection.connect();
		byte[] content = new byte[10000];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte)(i % 251);
		OutputStream out = connection.openForWrite("${BSE}/tmp/upload.bin", false);
		out.write(content);
		out.close();
		InputStream in = connection.openForRead("${BSE}/tmp/upload.bin", false);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		// Bytes are read one at a time until -1, so the whole stream is read however the transfer
		// is chunked.
		for (int b = in.read(); b != -1; b = in.read())
			read.write(b);
		in.close();
		// The connection is closed only after the read stream has been drained and closed.
		connection.close();
		assertArrayEquals(content, read.toByteArray());
	}
}
