/*
 * Exercises homepage archive export, listing and import through HomepageServlet against an
 * ErpStandIn, in name order over one session. Setup writes two user-context files into the
 * configured user-context directory. Export first fails because no connection exists, then after
 * connect writes Home.hpa, which the archive list shows and import unpacks into the target
 * profile. Later tests rely on that archive existing. Both c tests run before d, with c_aSecond
 * first because uppercase sorts before lowercase.
 */
package com.calravio.erp.servlet;

import static org.junit.Assert.*;
import static com.calravio.webtop.servlet.LocalRequests.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.calravio.webtop.server.util.WebtopProperties;

import standin.erp.ErpStandIn;

/**
 * Homepage archive administration (export to and import from the business-logic server stand-in)
 * through DispatchServlet, as the homepage export and import forms send it, in method order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomepageJobsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The common request prefix: service, environment, account and package combination, shared by
	 * every call.
	 */
	private static final String HOMEPAGES = "target=erp&service=HomepageServlet&environment=standin&account=jdoe&packcomb=pc01";

	private static ErpStandIn s_server;
	private static File s_userContexts;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = startStandIn(tmp);
		// The directory is read from the properties the server setup configured, so the servlet
		// finds the files written here.
		s_userContexts = new File(WebtopProperties.getInstance().getUserContextDirectory());
		String environmentSetting = "<APPLICATION NAME=\"erp\"><CATEGORY NAME=\"settings\"><COMPONENT NAME=\"environment\">"
				+ "<PROPERTY NAME=\"baan.environment\"><![CDATA[standin]]></PROPERTY></COMPONENT></CATEGORY></APPLICATION>";
		// a homepage without translations (their import writes into the web application)
		write("jdoe/standin/hp.wuc", "<USERCONTEXT NAME=\"hp\" USER=\"jdoe\" ROLE=\"homepagecreator\">" + environmentSetting
				+ "<APPLICATION NAME=\"webtop\"><CATEGORY NAME=\"homepages\">"
				+ "<COMPONENT NAME=\"titles\"><PROPERTY NAME=\"Home\"><![CDATA[My home]]></PROPERTY></COMPONENT>"
				+ "<COMPONENT NAME=\"startpages\"><PROPERTY NAME=\"Home\"><![CDATA[action=\"sales\";]]></PROPERTY></COMPONENT>"
				+ "<COMPONENT NAME=\"itemssales\"><PROPERTY NAME=\"x\"><![CDATA[y]]></PROPERTY></COMPONENT>"
				+ "</CATEGORY></APPLICATION></USERCONTEXT>");
		// The target profile has only the environment setting, so the .winc checked later can only
		// come from the import.
		write("mrossi/standin/std.wuc", "<USERCONTEXT NAME=\"std\" USER=\"mrossi\">" + environmentSetting + "</USERCONTEXT>");
	}

	/**
	 * Writes the text with an XML declaration in front, in UTF-8, overwriting any existing file.
	 */
	private static void write(String a_path, String a_wuc) throws Exception
	{
		File file = new File(s_userContexts, a_path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + a_wuc).getBytes("UTF-8"));
		out.close();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	private static String export(String a_homepage, boolean a_overwrite) throws Exception
	{
		// Exports one homepage of the hp profile into package tc and module com.
		return post(HOMEPAGES + "&webtop.method=export.homepages&action=export&user=jdoe&profile=standin/hp&homepage="
				+ a_homepage + "&package=tc&module=com&overwrite=" + a_overwrite);
	}

	@Test
	public void a_exportNeedsAConnection() throws Exception
	{
		String reply = export("Home", false);
		// This runs before any connect, so the session holds no connection.
		assertTrue(reply, reply.contains("connection.failed"));
	}

	@Test
	public void b_aHomepageIsExportedListedAndImported() throws Exception
	{
		// The connect step comes first; the export tests after it expect success or a warning
		// instead of the connection failure seen in a.
		post(HOMEPAGES + "&action=connect&password=secret1");
		String reply = post(HOMEPAGES + "&webtop.method=export.homepages&action=user.data");
		// Each homepage is listed with its title, followed by the profile name.
		assertTrue(reply, reply.contains("<homepage><name>Home</name><title>My home</title></homepage><name>standin/hp</name>"));
		reply = export("Home", false);
		assertTrue(reply, reply.contains("<![CDATA[ok]]>"));

		reply = post(HOMEPAGES + "&webtop.method=import.homepages&action=homepage.archives");
		// The archive is listed under the package and module joined as tccom.
		assertTrue(reply, reply.contains("<packmod><name>tccom</name><homepage><name>Home.hpa</name><title>My home</title>"));
		// the client posts the values as they are
		reply = post(HOMEPAGES + "&webtop.method=import.homepages&action=import"
				+ "&profiles=<profiles><profile><name>std</name><user>mrossi</user></profile></profiles>"
				+ "&archives=<archives><archive><name>Home.hpa</name><title>My home</title>"
				+ "<package>tc</package><module>com</module></archive></archives>");
		// The import is checked only by the .winc file in the target profile's std_winc folder.
		assertTrue(reply, new File(s_userContexts, "mrossi/standin/std_winc/Home.winc").exists());
	}

	@Test
	public void c_aSecondExportWithoutOverwriteNamesTheArchivesThatExist() throws Exception
	{
		String reply = export("Home", false);
		// The archive written by b is named in a fileset together with a warning.
		assertTrue(reply, reply.contains("<fileset><file>Home.hpa</file>"));
		assertTrue(reply, reply.contains("type.warning"));
	}

	@Test
	public void d_aHomepageWithALongNameIsExported() throws Exception
	{
		// A 33-character homepage name.
		String homepage = "QuarterlySalesOverviewAllRegions1";
		// This profile has no environment setting, unlike hp.
		write("jdoe/standin/long.wuc", "<USERCONTEXT NAME=\"long\" USER=\"jdoe\" ROLE=\"homepagecreator\">"
				+ "<APPLICATION NAME=\"webtop\"><CATEGORY NAME=\"homepages\">"
				+ "<COMPONENT NAME=\"titles\"><PROPERTY NAME=\"" + homepage + "\"><![CDATA[Sales]]></PROPERTY></COMPONENT>"
				+ "</CATEGORY></APPLICATION></USERCONTEXT>");
		String reply = post(HOMEPAGES + "&webtop.method=export.homepages&action=export&user=jdoe&profile=standin/long&homepage="
				+ homepage + "&package=tc&module=com&overwrite=true");
		assertTrue(reply, reply.contains("<![CDATA[ok]]>"));
	}

	@Test
	public void c_anUnknownHomepageIsNotExported() throws Exception
	{
		// overwrite is true, so an existing archive cannot be the reason for the failure.
		String reply = export("Other", true);
		assertTrue(reply, reply.contains("export.failed"));
		// The error names both the homepage and the profile it was looked for in.
		assertTrue(reply, reply.contains("Homepage \"Other\" undefined for jdoe/standin/hp"));
	}
}
