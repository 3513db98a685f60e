/*
 * Sends administration and report requests through the in-process request helpers to an ErpStandIn
 * started over a temporary folder, and checks the XML replies and the files the server side
 * writes. The tests run in name order over one client session, so the state carries over between
 * them. The a and b tests run without a log-on, and b relies on no administrator flag being set
 * yet. The c, f, g and h tests set the administrator flag first, d logs on before fetching
 * reports, and the e tests run after that log-on. The arg helper extracts CDATA values from
 * replies by argument name.
 */
package com.calravio.erp.servlet;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.LocalWebtopDispatcher;

import standin.erp.ErpStandIn;

/**
 * The administration and report requests of the client, through DispatchServlet, against the
 * business-logic server stand-in. One client session for the whole class, in method order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErpAdminJobsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ErpStandIn s_server;
	private static File s_files;

	@BeforeClass
	public static void start() throws Exception
	{
		// s_files is the folder under tmp where the tests expect paths such as ${BSE}/tmp and
		// /standin/daemon to resolve; d writes its report file there.
		s_server = startStandIn(tmp);
		s_files = new File(tmp.getRoot(), "files");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	private static String arg(String a_reply, String a_name)
	{
		// The pattern is non-greedy with DOTALL, so a value that spans lines matches up to the
		// first ]]> only; the name is inserted into the regex unescaped.
		Matcher matcher = Pattern.compile("NAME='" + a_name + "'><!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL).matcher(a_reply);
		// A missing argument fails the test, using the whole reply as the message.
		assertTrue(a_reply, matcher.find());
		return matcher.group(1);
	}

	@Test
	public void a_autoCompleteSettingsAreSavedAndReadBack() throws Exception
	{
		// The saved values are read back as strings, so interval1=250 must come back as "250".
		post("target=erp&service=AutoCompleteServlet&method=saveparams&autocomplete=false&maxentries=12&interval1=250");
		String reply = post("target=erp&service=AutoCompleteServlet&method=getparams");
		assertEquals("false", arg(reply, "autocomplete"));
		assertEquals("12", arg(reply, "maxentries"));
		assertEquals("250", arg(reply, "interval1"));
	}

	@Test
	public void b_environmentsNeedAnAdministrator() throws Exception
	{
		String reply = post("target=erp&service=AdminServlet&method=environments&action=getdata");
		// No administrator flag is in the session yet, so the request is refused in the reply
		// text.
		assertTrue(reply, reply.contains("not authenticated as an Administrator"));
	}

	/** What the administrator's log-in leaves in the session (its putValue is not served in-process). */
	private static void administrator() throws Exception
	{
		// getSession is private and static on the dispatcher, so it is reached by reflection and
		// invoked with a null target.
		Method session = LocalWebtopDispatcher.class.getDeclaredMethod("getSession");
		session.setAccessible(true);
		((HttpSession)session.invoke(null)).setAttribute("isAdministrator", "true");
	}

	@Test
	public void c_anEnvironmentIsSavedListedAndRemoved() throws Exception
	{
		administrator();
		String reply = post("target=erp&service=AdminServlet&method=environments&action=Save&env=second"
				+ "&params=erphost,/opt/bse,BaanLogin,7160,bshell6,-nodebug,BaanERP,enabled,30");
		// The saved environment appears in the list as its comma-separated parameters, followed by
		// three empty fields and a #.
		assertTrue(reply, arg(reply, "environments").contains("second,erphost,/opt/bse,BaanLogin,7160,bshell6,-nodebug,BaanERP,enabled,30,,,#"));
		reply = post("target=erp&service=AdminServlet&method=environments&action=Remove&env=second");
		assertFalse(reply, reply.contains("second"));
		// Removing the new environment must leave the one configured at startup, whose entry
		// begins "standin,localhost".
		assertTrue(reply, reply.contains("standin,localhost"));
	}

	private static String getReport(String a_output) throws Exception
	{
		// Fetching a report takes two steps: get.report converts the BML file and names the
		// result, then show.report fetches it using the type and report values from the first
		// reply.
		String reply = post("target=erp&service=ReportServlet&method=get.report&report=${BSE}/tmp/sales.bml"
				+ "&bml2html=true&output=" + a_output);
		return post("target=erp&service=ReportServlet&method=show.report&output=" + arg(reply, "type") + "&report="
				+ arg(reply, "report"));
	}

	@Test
	public void d_aReportInBmlIsShownAsHtmlAndPdf() throws Exception
	{
		new File(s_files, "tmp").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(s_files, "tmp/sales.bml"));
		// A form feed splits the file into two pages, and the <, > and & characters show whether
		// text is escaped in the HTML.
		out.write("Sales report   page 1\nItem  <Qty>\n\fSales report   page 2\nB & C\n".getBytes("UTF-8"));
		out.close();
		// Report requests run after this log-on in the same session.
		login("target=webtop&language=english", "secret1");

		String html = getReport("HTML");
		// Page 1 is expected in a PRE block of its own, with the angle brackets escaped.
		assertTrue(html, html.contains("<PRE>Sales report   page 1\nItem  &lt;Qty&gt;\n</PRE>"));
		assertTrue(html, html.contains("B &amp; C"));
		// The PDF output is checked only by its header.
		assertTrue(getReport("PDF").startsWith("%PDF"));
	}

	@Test
	public void e_aBmlReportWithoutAnOutputTypeIsRefused() throws Exception
	{
		// This is the same request as d but without an output type, so the conversion has no
		// target format.
		String reply = post("target=erp&service=ReportServlet&method=get.report&report=${BSE}/tmp/sales.bml&bml2html=true");
		assertTrue(reply, reply.contains("Cannot convert bml to requested output format"));
	}

	@Test
	public void e_aMissingReportIsAnErrorNotAnEmptyReport() throws Exception
	{
		String reply = post("target=erp&service=ReportServlet&method=get.report&report=${BSE}/tmp/missing.html");
		assertTrue(reply, reply.contains("Problems during download of: ${BSE}/tmp/missing.html"));
		// The reply must carry no report argument, so an error never looks like an empty report.
		assertFalse(reply, reply.contains("NAME='report'"));
	}

	@Test
	public void e_aReportOutsideTheTemporaryDirectoryIsRefused() throws Exception
	{
		File outside = tmp.newFile("outside.rpt");
		// The file is named as ../ followed by its path relative to java.io.tmpdir; the reply must
		// reject the .. and the file must still exist afterwards.
		String reply = post("target=erp&service=ReportServlet&method=show.report&output=HTML&report=../"
				+ new File(System.getProperty("java.io.tmpdir")).toURI().relativize(outside.toURI()).getPath());
		assertTrue(reply, reply.contains("Path contains .. characters"));
		assertTrue(outside.exists());
	}

	@Test
	public void f_generateSetsTheKeystoreOfTheEnvironmentsLogInDaemon() throws Exception
	{
		// the form's data: user, Base64 password and the daemon's directory, URL-encoded in the request
		administrator();
		// The data is comma-separated: user, the Base64 password, the daemon's directory, and an
		// empty last field.
		String data = "jdoe," + Base64.encodeBase64String("secret1".getBytes()) + ",/standin/daemon,";
		// URL-encoding keeps any +, / or = produced by Base64 intact in the query.
		String output = post("target=erp&service=AdminServlet&method=environments&action=doGeneration&env=standin&data="
				+ URLEncoder.encode(data, "UTF8"));
		assertTrue(output, output.contains("Restart the 'BaanLogin' daemon") && !output.contains("Failure"));
		// The keystore is written under the files folder at the daemon's directory, and
		// keystore.current must begin with that keystore's path and a newline.
		assertTrue(output, new File(s_files, "standin/daemon/webui.keystore").length() > 0);
		assertTrue(new String(Files.readAllBytes(new File(s_files, "standin/daemon/keystore.current").toPath()), "UTF-8")
				.startsWith("/standin/daemon/webui.keystore\n"));
	}

	@Test
	public void g_theSynchronizerIsStartedAndStopped() throws Exception
	{
		administrator();
		// start takes the environment, company and credentials, while stop needs only the action;
		// each reply reports the running and status values.
		String reply = post("target=erp&service=AdminServlet&method=synchronizerRequest&action=start&environment=standin&company=100"
				+ "&username=jdoe&password=secret1");
		assertEquals("true", arg(reply, "running"));
		assertEquals("started", arg(reply, "status"));
		reply = post("target=erp&service=AdminServlet&method=synchronizerRequest&action=stop");
		assertEquals("false", arg(reply, "running"));
		assertEquals("stopped", arg(reply, "status"));
	}

	@Test
	public void h_helpContentIsInstalledFromABaanIVEnvironment() throws Exception
	{
		administrator();
		// A BaanIV environment is saved against the same server port, which the help servlet then
		// reads from.
		post("target=erp&service=AdminServlet&method=environments&action=Save&env=baan4"
				+ "&params=localhost,/standin/bse,BaanLogin," + s_server.getPort() + ",bshell,-nodebug,BaanIV,enabled,30");
		File help = tmp.newFolder("help");
		// The help base path is changed at run time so that the installed files land in the
		// temporary folder; the change is made on the shared properties instance.
		WebtopProperties.getInstance().changeProperty("General", "eboks.basepath", help.getPath());
		// The help servlet is reached with a GET on its URL, for the package range aa to zz.
		String output = get("local/servlet/com.calravio.erp.servlet.HelpContentServlet?baanenv=baan4&username=jdoe&password=secret1"
				+ "&packfrom=aa&packto=zz");
		File session = new File(help, "baanerp/B40c/en/tc/com/tccom1100m000.xml");
		assertTrue(output, session.exists());
		String page = new String(Files.readAllBytes(session.toPath()), "UTF-8");
		// The installed page must carry the session title and the help entry of the nama field.
		assertTrue(page, page.contains("<Title>Business partners</Title>") && page.contains("<FieldHelp ID=\"tccom100.nama\">"));
	}
}
