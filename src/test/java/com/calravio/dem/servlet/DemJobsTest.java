package com.calravio.dem.servlet;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.calravio.webtop.servlet.LocalRequests;

import standin.erp.ErpStandIn;

/**
 * The process model (dem) requests of the client, through DispatchServlet and the dem servlets,
 * against the business-logic server stand-in. One client session, logged on with a profile, for
 * the whole class, in method order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemJobsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opened in start and kept only so stop can close it.
	 */
	private static ErpStandIn s_server;

	@BeforeClass
	public static void start() throws Exception
	{
		s_server = LocalRequests.startStandIn(tmp);
		LocalRequests.login("target=webtop&conn.id=1&language=english", "secret1");
		// The settings are saved first, and then wuc.open opens the environment of the same
		// env.name; every test relies on both steps having run.
		post("webtop", "UserSettingsServlet&webtop.method=modify.ok&env.name=main&skin=ssa&target.erp=-1&target.dem=-1");
		post("webtop", "UserSettingsServlet&webtop.method=wuc.open&wuc.name=main");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		s_server.close();
	}

	/**
	 * @param a_service the service and its arguments; a value holding '=' is encoded as the
	 *            client encodes it
	 */
	private static String post(String a_target, String a_service) throws Exception
	{
		// a_service is appended unencoded after the fixed session arguments, so each '&' inside it
		// starts a new request parameter, as in "NavigationServlet&method=getNodes".
		return LocalRequests.post("target=" + a_target + "&conn.id=1&language=english&service=" + a_service);
	}

	private static String key(String a_key)
	{
		// Only '=' is swapped for the private-use character; '<', '"', '/' and spaces pass through
		// unchanged, so key("<role id=\"SLSREP\"/>") differs from its input in one character.
		return a_key.replace('=', '\uE002');
	}

	@Test
	public void a_processTreeIsTheUserWithItsRolesAndTheirProcesses() throws Exception
	{
		// The user node's id is the user element in escaped XML, and the same element, keyed, is
		// the parent of the next request.
		String root = post("dem", "NavigationServlet&method=getRootNodes");
		assertTrue(root, root.contains("<id>&lt;user id=\"jdoe\"/&gt;</id><label>John Doe</label>"));
		assertTrue(root, root.contains("<cm.company>100</cm.company>"));
		String roles = post("dem", "NavigationServlet&method=getNodes&main=false&show.excluded=false&parent="
				+ key("<user id=\"jdoe\"/>"));
		assertTrue(roles, roles.contains("<label>Sales representative</label>"));
		// The role key repeats the role id from the roles reply, so this request depends on the
		// user having that role.
		String processes = post("dem", "NavigationServlet&method=getNodes&main=false&show.excluded=false&parent="
				+ key("<role id=\"SLSREP\"/>"));
		assertTrue(processes, processes.contains("<label>Order to cash</label><description>Order to cash</description><type>process</type>"));
		assertTrue(processes, processes.contains("<argument>ORDER</argument>"));
		assertTrue(processes, processes.contains("<type>demhelp</type>"));
		// a process opens as a folder: the navigation puts its process flow under it
		assertTrue(processes, processes.contains("<type>process</type><isFolder>true</isFolder>"));
	}

	@Test
	public void a_processHasItsActivitiesOfEachKind() throws Exception
	{
		String activities = post("dem", "NavigationServlet&method=getNodes&main=false&show.excluded=false&parent="
				+ key("<process id=\"ORDER\" process.id=\"ORDER\" proc_vers=\"1\"/>"));
		// a session, a web page and a file (opened as URLs), a support application, and a sub-process
		// that opens its own process
		assertTrue(activities, activities.contains("<label>Languages</label><description>Languages (tcmcs0146m000)</description>"
				+ "<type>application</type><isFolder>false</isFolder><actionBackend>dem</actionBackend><action>tcmcs0146m000</action>"));
		// Only the url kind and its action are matched, not its label.
		assertTrue(activities, activities.contains("<type>url</type><isFolder>false</isFolder><actionBackend>dem</actionBackend>"
				+ "<action>https://www.example.com/</action>"));
		assertTrue(activities, activities.contains("<label>Price list</label><description>Price list</description><type>file_based</type>"
				+ "<isFolder>false</isFolder><actionBackend>dem</actionBackend><action>/etc/os-release</action>"));
		assertTrue(activities, activities.contains("<label>Master data</label><description>Master data</description><type>support_app</type>"
				+ "<isFolder>true</isFolder>"));
		// A sub-process's action is its own process key with nested.proc.id added, escaped, and
		// its argument is the nested process id.
		assertTrue(activities, activities.contains("<label>Invoicing</label><description>Invoicing</description><type>process</type>"
				+ "<isFolder>true</isFolder><actionBackend>dem</actionBackend><action>&lt;process id=\"0070\" process.id=\"ORDER\" proc_vers=\"1\""
				+ " nested.proc.id=\"INVOICE\"/&gt;</action><argument>INVOICE</argument>"));
	}

	@Test
	public void b_processDataGivesRolesPropertiesAndSettings() throws Exception
	{
		String process = key("<process id=\"ORDER\" process.id=\"ORDER\" proc_vers=\"1\"/>");
		// getRoles returns only the roles tied to the process: SLSREP is present and SLSMGR is
		// not.
		String roles = post("dem", "DataServlet&method=getRoles&nodeID=" + process);
		assertTrue(roles, roles.contains("id=\"SLSREP\""));
		assertFalse(roles, roles.contains("SLSMGR"));
		String properties = post("dem", "DataServlet&method=getProperties&nodeID=" + process);
		assertTrue(properties, properties.contains("<category label=\"General\"><property code=\"1\""));
		// Both replies carry their boolean as a CDATA value rather than as element text.
		assertTrue(post("dem", "DataServlet&method=evaluateStaticConditions").contains("<![CDATA[true]]>"));
		assertTrue(post("dem", "DataServlet&method=allowedToChangeCompany&cm.company=100").contains("<![CDATA[true]]>"));
		// the profile's process model page reads the companies with their central modeling company
		post("webtop", "UserSettingsServlet&webtop.method=configure.erp&env.name=main&skin=ssa&target.erp=-1&target.dem=-1");
		post("webtop", "UserSettingsServlet&webtop.method=wizard.next.erp.1&env.bshell=bshell&env.command=-nodebug");
		// Asked for company index 200, the reply names 100, the company that getRootNodes reported
		// for the user.
		String central = post("dem", "DataServlet&method=getCentralModelingCompany&companyIndex=200");
		assertTrue(central, central.contains("<![CDATA[100]]>"));
	}

	@Test
	public void c_processDiagramAndHelpComeFromTheModel() throws Exception
	{
		// Unlike the navigation keys, this demkey carries an empty nested.proc.id.
		String diagram = post("dem", "ProcessViewerServlet&method=getDiagram&processid=ORDER&demkey="
				+ key("<process id=\"ORDER\" process.id=\"ORDER\" proc_vers=\"1\" nested.proc.id=\"\"/>"));
		// the viewer's diagram
		assertTrue(diagram, diagram.contains("<ARG NAME='returnValue'><![CDATA[<bdml><GEDiagram>"));
		// The font names are passed through: the fixed font reappears as the style of the help
		// text's PRE element, as the second assertion checks.
		String help = post("dem", "HtmlServlet&font=Arial&fixedfont=Courier&id=" + key("<demhelp id=\"ORDERHELP\"/>"));
		assertTrue(help, help.contains("<title>Order to cash</title>"));
		assertTrue(help, help.contains("<DIV >Steps</DIV><DIV >First step</DIV><PRE style=\"Courier\">Enter the business partner.</PRE>"));
	}

	@Test
	public void d_aDiagramOfAnUnknownProcessIsAnError() throws Exception
	{
		// No processid argument is given, so the process id in the error message can only come
		// from the demkey.
		String reply = post("dem", "ProcessViewerServlet&method=getDiagram&demkey=" + key("<process id=\"NONE\"/>"));
		assertTrue(reply, reply.contains("<ARG NAME='error.message'><![CDATA[There is no diagram for process NONE]]>"));
	}

	@Test
	public void d_anUnknownDataMethodIsAnError() throws Exception
	{
		// An unknown method does not give an empty reply; it gives an error text that quotes the
		// method name.
		String reply = post("dem", "DataServlet&method=getNothing");
		assertTrue(reply, reply.contains("HTTP request posted for unknown method \"getNothing\""));
	}
}
