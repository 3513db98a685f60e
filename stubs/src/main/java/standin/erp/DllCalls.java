// Plain stand-in for the business-logic server (the ERP application server with its bshell), a
// host this tree does not hold: it answers the DLL calls of one connection from its data.
package standin.erp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A request is &lt;constructor&gt;&lt;dll/&gt;&lt;method&gt;function&lt;/method&gt;&lt;parameters&gt;...;
 * the reply is &lt;reply&gt;&lt;function&gt;&lt;function&gt;return&lt;/function&gt;&lt;param&gt;out
 * value&lt;/param&gt;...&lt;/function&gt;&lt;/reply&gt; or &lt;error&gt;&lt;elem&gt;message&lt;/elem&gt;&lt;/error&gt;.
 */
class DllCalls
{
	private final ErpData m_data;
	private final String m_user;
	/**
	 * the sessions started on this connection: id -> [code, mode, company, number of the first
	 * shown record, "find" while a find waits for its value, number of records shown, number of the marked record, the
	 * command waiting for its question's answer, a zoom's "parent id, its record, field", a field's text editor's form
	 * id and field]
	 */
	private final Map<String, String[]> m_running = new HashMap<String, String[]>();
	/** a session's id is its process's (as a character session's display messages carry it): 1 and 2 are the log-on's processes */
	private int m_nextSessionId = 3;
	/** the display messages of the call being answered: type, process, object and attributes (id, value pairs) */
	private final List<Object[]> m_display = new ArrayList<Object[]>();

	/** the call being answered */
	private String m_function;
	private Map<String, Element> m_in;
	/** the parameters of the call in their order */
	private List<Element> m_parameters;
	private StringBuilder m_out;
	private String m_return;

	DllCalls(ErpData a_data, String a_user)
	{
		m_data = a_data;
		m_user = a_user;
	}

	byte[] answer(byte[] a_request)
	{
		String reply;
		m_display.clear();
		try
		{
			Element constructor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(a_request)).getDocumentElement();
			String dll = ErpData.child(constructor, "dll").getTextContent().trim();
			m_function = ErpData.child(constructor, "method").getTextContent().trim();
			m_in = new HashMap<String, Element>();
			m_parameters = ErpData.children(ErpData.child(constructor, "parameters"), null);
			for (Element parameter : m_parameters)
				m_in.put(parameter.getNodeName(), parameter);
			m_out = new StringBuilder();
			m_return = null;
			String error = call(dll + "." + m_function.toLowerCase());
			if (error != null)
				reply = "<error><elem>" + escape(error) + "</elem></error>";
			else
				reply = "<reply><" + m_function + ">" + (m_return == null ? "" : "<" + m_function + ">" + m_return + "</"
						+ m_function + ">") + m_out + "</" + m_function + "></reply>";
		}
		catch (Exception e)
		{
			reply = "<error><elem>" + escape("Request not understood: " + e) + "</elem></error>";
		}
		return reply.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return the display messages of the call answered last, sent before its answer
	 */
	List<Object[]> display()
	{
		return m_display;
	}

	/**
	 * Fills the return value and the out parameters.
	 * 
	 * @return an error message, or null
	 */
	private String call(String a_name)
	{
		Element user = m_data.getUser(m_user);
		switch (a_name)
		{
			case "ottstptcintdll.getuserinfo":
				return getUserInfo(user);
			case "ottstptcintdll.tc.get.logname":
				m_return = escape(m_user);
				return null;
			case "ottdllreadmenu.getusername":
				Element named = m_data.getUser(in("usercode"));
				m_return = escape(named == null ? "" : named.getAttribute("name"));
				return null;
			case "ottdllreadmenu.getbackendversion":
				m_return = escape(m_data.get("backendversion"));
				return null;
			case "ottdllreadmenu.getresource":
				String resource = m_data.getResource(in("resource"));
				m_return = escape(resource == null ? "" : resource);
				return null;
			case "otgintwebtop.getcompanies":
				StringBuilder companies = new StringBuilder();
				for (Element company : m_data.getCompanies())
					companies.append(toXml(company, 0));
				out("output.node.id", companies.toString(), false);
				out("error.mess", "", true);
				m_return = Integer.toString(m_data.getCompanies().size());
				return null;
			case "ottdllreadmenu.getstartupmenunode":
				m_return = toXml(m_data.getMenuRoot(), 0);
				return null;
			case "ottdllreadmenu.getstartupmenu":
				// the caller drops the last character
				m_return = escape(m_data.getMenuRoot().getAttribute("CODE")) + " ";
				return null;
			case "ottdllreadmenu.getmenudatawebtop":
			case "ottdllreadmenu.getmenudata":
				Element menu = m_data.getMenu(in("menu.code"));
				if (menu == null)
					return "Menu " + in("menu.code") + " does not exist";
				m_return = toXml(menu, Integer.parseInt(in("no.levels").trim()));
				out("errno", "0", true);
				return null;
			case "ottdllrpt.com.ttdllrpt.com.get.iso.language.code":
				String code = in("i.clan").trim();
				Element language = m_data.getLanguage(code.isEmpty() ? user.getAttribute("language") : code);
				out("o.ilan", language == null ? "" : language.getAttribute("iso"), true);
				m_return = language == null ? "0" : "1";
				return null;
			case "ottdllxfe_gen.get.available.package.combinations":
				m_return = "<packcombs><packcomb NAME=\"" + escape(m_data.get("package")) + "\"/></packcombs>";
				return null;
			case "ottdllvrchandl.get_highest_vrc":
				// a package outside the combination has no version (return value 1); an error would
				// end the client's session, e.g. for a mistyped session code in Run program
				Element pack = m_data.getPackage(in("cpac").trim());
				out("vers", pack == null ? "" : pack.getAttribute("version"), true);
				out("rele", pack == null ? "" : pack.getAttribute("release"), true);
				out("cust", pack == null ? "" : pack.getAttribute("customer"), true);
				m_return = pack == null ? "1" : "0";
				return null;
			case "ottdllrpt.com.ttdllrpt.com.add.homepage.to.dd":
				// an entry of the additional files: NAME.title beside the file holds its description
				String homepage = "homepages/" + in("i.pacc").trim() + "/" + in("i.cpac").trim() + "/" + in("i.cmod").trim()
						+ "/" + in("mb").trim();
				File title = m_data.storedFile(homepage + ".title");
				if (title.exists() && !in("i.overwrite").trim().equals("1"))
				{
					// DocumentExists
					m_return = "-21";
					return null;
				}
				title.getParentFile().mkdirs();
				try
				{
					Files.write(title.toPath(), in("i.file.desc").trim().getBytes(StandardCharsets.UTF_8));
				}
				catch (IOException e)
				{
					return "Cannot write " + homepage + ": " + e;
				}
				out("o.physical.file", homepage, true);
				m_return = "0";
				return null;
			case "ottdllrpt.com.ttdllrpt.get.homepages.from.dd":
				StringBuilder homepages = new StringBuilder("<homePages>");
				File combination = m_data.storedFile("homepages/" + in("i.pacc").trim());
				for (File packageDir : list(combination))
				{
					for (File moduleDir : list(packageDir))
					{
						for (File file : list(moduleDir))
						{
							String name = file.getName();
							if (!name.endsWith(".title") || !inRange(packageDir.getName(), "i.cpac") || !inRange(moduleDir.getName(), "i.cmod"))
								continue;
							name = name.substring(0, name.length() - ".title".length());
							if (!inRange(name, "i.pblb") || !name.toUpperCase().endsWith("." + in("i.bext").trim().toUpperCase()))
								continue;
							String description;
							try
							{
								description = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
							}
							catch (IOException e)
							{
								return "Cannot read " + file + ": " + e;
							}
							homepages.append("<homePage>").append(element("name", name)).append(element("description", description));
							homepages.append(element("pkg", packageDir.getName())).append(element("mod", moduleDir.getName()));
							homepages.append(element("path", "homepages/" + in("i.pacc").trim() + "/" + packageDir.getName() + "/"
									+ moduleDir.getName() + "/" + name)).append("</homePage>");
						}
					}
				}
				out("o.afiles", homepages.append("</homePages>").toString(), false);
				m_return = "0";
				return null;
			case "ottstptcintdll.getformfielddata":
			case "ottstptcintdll.callbusinesslogic":
				// a workflow activity's session is started with the activity's WORKFLOW call info
				out("callResult", sessionCall(m_in.containsKey("WORKFLOW") ? m_in.get("WORKFLOW") : m_in.get("CALLINFO")), false);
				return null;
			case "ottstpcuintdll.savecustomizations":
			case "ottstpcuintdll.removecustomizations":
			case "ottstpcuintdll.loadcustomizations":
				// a user's customization of a session, mode and index is kept as a file
				Element customization = (Element)m_in.get("SESSION").cloneNode(true);
				customization.removeAttribute("scope");
				customization.removeAttribute("ct");
				File kept = m_data.storedFile("customizations/" + customization.getAttribute("USER").trim() + "/"
						+ customization.getAttribute("CODE") + "." + customization.getAttribute("MODE") + "."
						+ customization.getAttribute("INDEX") + ".xml");
				try
				{
					if (m_function.startsWith("save"))
						Files.write(mkdirs(kept).toPath(), serialize(customization).getBytes(StandardCharsets.UTF_8));
					else if (m_function.startsWith("remove"))
						kept.delete();
					out("callresult", kept.exists() ? new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8) : "", false);
				}
				catch (IOException e)
				{
					return "Customization not kept: " + e;
				}
				return null;
			case "ottdllreadmenu.getsystemmessagefstats":
				// the system message is the file systemmessage.txt among the stored files
				File message = m_data.storedFile("systemmessage.txt");
				out("size", Long.toString(message.length()), true);
				out("c_time", Long.toString(message.lastModified() / 1000), true);
				out("m_time", Long.toString(message.lastModified() / 1000), true);
				m_return = message.exists() ? "1" : "0";
				return null;
			case "ottdllreadmenu.getsystemmessagewithtime":
				File text = m_data.storedFile("systemmessage.txt");
				try
				{
					m_return = escape(text.exists() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8) : "");
				}
				catch (IOException e)
				{
					return "Cannot read the system message: " + e;
				}
				out("o.mtime", Long.toString(text.lastModified() / 1000), true);
				return null;
			case "ottstptcintdll.getstartupsessions":
				// the sessions named in the user's startup attribute, started
				StringBuilder started = new StringBuilder();
				for (String startup : user.getAttribute("startup").trim().split("\\s+"))
				{
					if (!startup.isEmpty())
						started.append(sessionCall(parse("<CALLINFO><SESSION><CODE COMPANY=\"" + escape(user.getAttribute("company")) + "\">"
								+ escape(startup) + "</CODE></SESSION></CALLINFO>")));
				}
				out("callResult", started.toString(), false);
				return null;
			case "ottstptcintdll.startsessionfromfunction":
				// a function of the data starts its session on the record whose key field holds the id
				Element callInfo = m_in.get("CALLINFO");
				Element function = function(callInfo);
				if (function == null)
					return "Function " + ErpData.child(callInfo, "DLL").getTextContent().trim() + "."
							+ ErpData.child(callInfo, "FUNCTION").getTextContent().trim() + " does not exist";
				String key = function.getAttribute("key");
				String itemId = ErpData.child(ErpData.child(ErpData.child(callInfo, "ARGUMENT"), "Item"), "id").getTextContent().trim();
				out("callResultNode", sessionCall(parse("<CALLINFO><SESSION><CODE COMPANY=\""
						+ escape(ErpData.child(callInfo, "COMPANYINFO").getAttribute("COMPANY")) + "\">" + escape(function.getAttribute("session"))
						+ "</CODE></SESSION><TUPLES><KEY><" + key + ">" + escape(itemId) + "</" + key + "></KEY></TUPLES></CALLINFO>")), false);
				return null;
			case "ottstptcintdll.dodllcall":
				// a home page's panes: a workload or alert pane for each function of the data, a report pane for each
				// stored report design; a function's pane lists the records of its session, a report pane names its design
				Element paneCall = m_in.get("CALLINFO");
				String paneDll = ErpData.child(paneCall, "DLL").getTextContent().trim();
				String paneFunction = ErpData.child(paneCall, "FUNCTION").getTextContent().trim();
				File designs = m_data.storedFile("reports/" + m_data.get("package"));
				StringBuilder panes = new StringBuilder();
				if (paneDll.equals("otcmcsdll8000") && paneFunction.matches("get\\.available\\.(workload|alert)\\.panes"))
				{
					for (Element known : ErpData.children(ErpData.child(root(), "functions"), "function"))
						panes.append("<pane>").append(element("name", m_data.getSession(known.getAttribute("session")).getAttribute("title")))
								.append(element("function", known.getAttribute("dll") + "." + known.getAttribute("name"))).append("</pane>");
					m_return = "<panes>" + panes + "</panes>";
				}
				else if (paneDll.equals("otcmcsdll8000") && paneFunction.equals("get.available.report.panes"))
				{
					for (File design : list(designs))
					{
						String name = design.getName().replaceFirst("\\.rptdesign$", "");
						if (!name.equals(design.getName()))
							panes.append("<pane>").append(element("name", name)).append(element("function", "ottdllrpt." + name)).append("</pane>");
					}
					m_return = "<panes>" + panes + "</panes>";
				}
				else if (paneDll.equals("ottdllrpt") && new File(designs, paneFunction + ".rptdesign").isFile())
					m_return = "<report>" + element("design", paneFunction) + "</report>";
				else if (function(paneCall) != null)
				{
					// an item for each record, its id the key field's value and its label the label field's; its count and
					// start are the function's
					Element listed = function(paneCall);
					for (Element record : select(m_data.getSession(listed.getAttribute("session")), null))
						panes.append("<item>").append(element("id", getValue(record, listed.getAttribute("key"))))
								.append(element("label", getValue(record, listed.getAttribute("label"))))
								.append(element("sessionStartFunction", paneFunction)).append(element("supportCount", "true"))
								.append(element("countFunction", paneFunction)).append("</item>");
					m_return = "<items>" + panes + "</items>";
				}
				else
					return "methodName '" + paneFunction + "' unknown in dll '" + paneDll + "'";
				return null;
			case "ottstptcintdll.docountcall":
				// the count of a function's item: the records its start opens, those whose key field holds the id
				Element counted = function(m_in.get("CALLINFO"));
				if (counted == null)
					return "methodName '" + ErpData.child(m_in.get("CALLINFO"), "FUNCTION").getTextContent().trim() + "' unknown in dll '"
							+ ErpData.child(m_in.get("CALLINFO"), "DLL").getTextContent().trim() + "'";
				String countedId = ErpData.child(m_in.get("Item"), "id").getTextContent().trim();
				String countedLabel = "";
				int count = 0;
				for (Element record : select(m_data.getSession(counted.getAttribute("session")), null))
				{
					if (getValue(record, counted.getAttribute("key")).equals(countedId))
					{
						countedLabel = getValue(record, counted.getAttribute("label"));
						count++;
					}
				}
				m_return = "<result>" + element("count", Integer.toString(count)) + element("description", countedLabel + " (" + count + ")") + "</result>";
				return null;
			case "ottdllrpt.com.ttdllrpt.com.get.report.data.full":
				// the report designs are the files reports/<package combination>/<design> among the stored files
				String design = "reports/" + in("i.pacc").trim() + "/" + in("i.rpt.design").trim();
				File designFile = m_data.storedFile(design);
				out("o.rpt.data", !designFile.exists() ? "" : "<reportDesign>" + element("name", designFile.getName())
						+ element("path", design) + element("lastUpdate", Long.toString(designFile.lastModified() / 1000))
						+ "</reportDesign>", false);
				// 1 found, -1 not present
				m_return = designFile.exists() ? "1" : "-1";
				return null;
			case "ottstppubapi.startjcadaemon":
			case "ottstppubapi.startjcadaemon.sec":
				// the daemon of this environment, as its data names it
				m_return = escape(m_data.get("jcadaemon"));
				return null;
			case "ottdlladfs.checkpermissions":
				// the user the login daemon runs as must be one of its users, with the password
				Element daemonUser = m_data.getUser(in("impersUser").trim());
				boolean permitted = daemonUser != null && daemonUser.getAttribute("password").equals(in("impersPw").trim());
				out("errorMesg", permitted ? "" : "User " + in("impersUser").trim() + " has no permission on " + in("loginDaemonDir").trim(), true);
				for (String echoed : new String[] { "impersUser", "impersDomain", "impersPw" })
					out(echoed, in(echoed), true);
				return null;
			case "ottdlladfs.getcurrentkeystore":
			case "ottdlladfs.setcurrentkeystore":
				// the key store of a login daemon's directory: its file and password, kept in keystore.current there
				File current = m_data.storedFile(in("loginDaemonDir").trim() + "/keystore.current");
				try
				{
					if (m_function.startsWith("set"))
						Files.write(mkdirs(current).toPath(), (in("filename").trim() + "\n" + in("keyStorePwd").trim()).getBytes(StandardCharsets.UTF_8));
					else
					{
						// a directory without one has an empty key store
						String[] keyStore = current.exists() ? new String(Files.readAllBytes(current.toPath()), StandardCharsets.UTF_8).split("\n", 2)
								: new String[] { in("loginDaemonDir").trim() + "/webui.keystore", "" };
						if (!m_data.storedFile(keyStore[0]).exists())
							mkdirs(m_data.storedFile(keyStore[0])).createNewFile();
						out("filename", keyStore[0], true);
						out("keyStorePwd", keyStore[1], true);
					}
				}
				catch (IOException e)
				{
					out("errorMesg", "Key store not kept: " + e, true);
					return null;
				}
				out("errorMesg", "", true);
				return null;
			case "ottdllxfe_gen.get.available.languages":
				StringBuilder languages = new StringBuilder("<languages>");
				for (Element known : ErpData.children(ErpData.child(root(), "languages"), "language"))
					languages.append("<language NAME=\"").append(escape(known.getAttribute("code"))).append("\" DESCRIPTION=\"")
							.append(escape(known.getAttribute("description"))).append("\"/>");
				m_return = languages.append("</languages>").toString();
				return null;
			case "ottdllxfe_gen.get.package.range.info":
				StringBuilder packages = new StringBuilder("<packages>");
				for (Element known : ErpData.children(ErpData.child(root(), "packages"), "package"))
				{
					String name = known.getAttribute("name");
					if (name.compareTo(in("from.pkg")) >= 0 && name.compareTo(in("to.pkg")) <= 0)
						packages.append("<package NAME=\"").append(escape(name)).append("\"/>");
				}
				m_return = packages.append("</packages>").toString();
				return null;
			case "ottdllxfe_gen.get.package.module.info.for.pkg.comb":
				// the packages, each with the modules of its sessions (the code's three letters after the package)
				StringBuilder packCombination = new StringBuilder("<package_combination>");
				for (Element known : ErpData.children(ErpData.child(root(), "packages"), "package"))
				{
					String name = known.getAttribute("name");
					Set<String> modules = new TreeSet<String>();
					for (Element session : sessions(name))
						modules.add(session.getAttribute("code").substring(name.length(), name.length() + 3));
					packCombination.append("<package NAME=\"").append(escape(name)).append("\">");
					for (String module : modules)
						packCombination.append("<module NAME=\"").append(escape(module)).append("\"/>");
					packCombination.append("</package>");
				}
				m_return = packCombination.append("</package_combination>").toString();
				return null;
			case "ottdllxfe_gen.get.available.sessions.for.package":
			case "ottdllxfe_gen.get.available.sessions.for.module":
				StringBuilder sessions = new StringBuilder("<sessions>");
				for (Element session : sessions(in("cpac").trim() + in("cmod").trim()))
					sessions.append("<session CODE=\"").append(escape(session.getAttribute("code"))).append("\" FORMDATE=\"")
							.append(FORM_DATE).append("\"/>");
				m_return = sessions.append("</sessions>").toString();
				return null;
			case "ottstptcintdll.getformdate":
			case "ottstptcintdll.getformdatescm":
				m_return = Long.toString(FORM_DATE);
				return null;
			case "ottdllxfe_gen.dump.sessions.and.icons.from.webtop":
			case "ottdllxfe_gen.dump.sessions.and.icons.from.webtop.for.pkg.comb":
				String prefix = m_function.endsWith("comb") ? in("cpac.f").trim() + in("cmod.f").trim() : in("cpacf").trim();
				List<Element> dumped = sessions(prefix);
				String dumpFile = dumped.isEmpty() ? "" : "/tmp/xfe" + prefix + ".tar.gz";
				if (!dumped.isEmpty())
				{
					try (org.apache.commons.compress.archivers.tar.TarArchiveOutputStream tar = new org.apache.commons.compress.archivers.tar.TarArchiveOutputStream(
							new GZIPOutputStream(new FileOutputStream(mkdirs(m_data.storedFile(dumpFile))))))
					{
						for (Element session : dumped)
						{
							byte[] dump = xfeDump(session).getBytes(StandardCharsets.UTF_8);
							org.apache.commons.compress.archivers.tar.TarArchiveEntry entry = new org.apache.commons.compress.archivers.tar.TarArchiveEntry(
									session.getAttribute("code") + ".xml");
							entry.setSize(dump.length);
							tar.putArchiveEntry(entry);
							tar.write(dump);
							tar.closeArchiveEntry();
						}
					}
					catch (IOException e)
					{
						return "Dump not written: " + e;
					}
				}
				out("filename", dumpFile, true);
				out("error.msg", "", true);
				m_return = "0";
				return null;
			case "ottdllhelp.dump.help.from.webtop":
				// the help texts of the sessions of the packages from cpacf to cpact and of their fields, gzipped, in the
				// text the server unpacks: a line ###SE<session>=<title>~ or ###FI<session>.<field>=<label>~, then the text
				StringBuilder helpDump = new StringBuilder();
				for (Element session : sessions(""))
				{
					String helpPackage = session.getAttribute("code").substring(0, 2);
					if (!session.hasAttribute("help") || helpPackage.compareTo(in("cpacf").trim()) < 0 || helpPackage.compareTo(in("cpact").trim()) > 0)
						continue;
					helpDump.append("###SE").append(session.getAttribute("code")).append('=').append(session.getAttribute("title")).append("~\n")
							.append(session.getAttribute("help")).append('\n');
					for (Element field : ErpData.children(session, "field"))
					{
						if (field.hasAttribute("help"))
							helpDump.append("###FI").append(session.getAttribute("code")).append('.').append(field.getAttribute("name")).append('=')
									.append(field.getAttribute("label")).append("~\n").append(field.getAttribute("help")).append('\n');
					}
				}
				String helpFile = "/tmp/help" + in("cpacf").trim() + in("cpact").trim() + ".txt.gz";
				try (GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(mkdirs(m_data.storedFile(helpFile)))))
				{
					gzip.write(helpDump.toString().getBytes(StandardCharsets.UTF_8));
				}
				catch (IOException e)
				{
					return "Help not dumped: " + e;
				}
				out("cpac", helpFile, true);
				out("cmod", "", true);
				m_return = "1";
				return null;
			case "ottdllxfe_gen.remove.file.from.server":
				m_return = m_data.storedFile(in("filename")).delete() ? "0" : "-1";
				return null;
			case "ottdllxfe_gen.get.session.definition":
			case "ottdllxfe_gen.get.session.definition.with.gridtoplines":
				Element defined = m_data.getSession(in("cpac").trim() + in("cmod").trim() + in("cses").trim());
				if (defined == null)
					return "Session " + in("cpac") + in("cmod") + in("cses") + " does not exist";
				m_return = xfeDump(defined);
				return null;
			case "ottdllfgl.cm.fgl.cm.get.forms.in.activity.or.private.vrc":
				// the activity of VRC 6.1 a 0001 holds the first form of each session
				boolean activity = "6.1".equals(in("i.vers")) && "a".equals(in("i.rele")) && "0001".equals(in("i.cust"));
				StringBuilder forms = new StringBuilder("<activity>");
				for (Element session : activity ? sessions("") : new ArrayList<Element>())
					forms.append(element("form", session.getAttribute("code") + "1"));
				out("o.forms", forms.append("</activity>").toString(), false);
				m_return = activity ? "0" : "1";
				return null;
			case "otgintwebtop.getusernode":
				String userId = m_in.get("user").getAttribute("id");
				Element demUser = m_data.getDemNode("user", userId.isEmpty() ? m_user : userId);
				if (demUser == null)
					return demError("There is no process model for user " + (userId.isEmpty() ? m_user : userId));
				// the dataset of the model is given back
				m_out.append(toXml(ErpData.child(m_data.getDem(), "dataset"), 0));
				out("output.node.id", demNode(demUser), false);
				return demError("");
			case "otgintwebtop.getmodels":
				// the model of the dataset, for the company of the dataset
				String model = toXml(ErpData.child(m_data.getDem(), "dataset"), 0);
				boolean modelled = ErpData.child(m_data.getDem(), "dataset").getAttribute("company")
						.equals(m_in.get("dataset").getAttribute("company"));
				out("output.node.id", modelled ? "<model" + model.substring("<dataset".length(), model.indexOf('>')) + "/>" : "", false);
				return demError("");
			case "otgintwebtop.getdmbnodes":
				Element parent = demKey(1);
				if (parent == null)
					return demError("Node " + keyName(1) + " does not exist");
				StringBuilder children = new StringBuilder();
				for (Element child : ErpData.children(parent, null))
				{
					if (!child.getAttribute("id").isEmpty())
						children.append(demNode(child));
				}
				out("output.node.id", children.toString(), false);
				return demError("");
			case "otgintwebtop.getcurrentdate":
				m_return = Long.toString(System.currentTimeMillis());
				return null;
			case "otgintwebtop.getroles":
			case "otgintwebtop.getproperties":
				Element keyed = demKey(1);
				if (keyed == null)
					return demError("Node " + keyName(1) + " does not exist");
				// the roles one by one, the properties as a whole
				boolean roles = m_function.equalsIgnoreCase("getroles");
				StringBuilder xml = new StringBuilder();
				for (Element data : ErpData.children(keyed, roles ? "roles" : "properties"))
				{
					if (!roles)
						xml.append(toXml(data, 2));
					for (Element role : roles ? ErpData.children(data, null) : new ArrayList<Element>())
						xml.append(toXml(role, 0));
				}
				out("output.node.id", xml.toString(), false);
				return demError("");
			case "otgintwebtop.getprocessdiagram":
				Element process = demKey(1);
				Element diagram = process == null ? null : ErpData.child(ErpData.child(process, "diagram"), null);
				if (diagram == null)
					return demError("There is no diagram for " + keyName(1));
				out("output.node.id", serialize(diagram), false);
				return demError("");
			case "otgintwebtop.gethelptexts":
				Element help = demKey(1);
				if (help == null)
					return demError("There is no help for " + keyName(1));
				StringBuilder texts = new StringBuilder(element("title", help.getAttribute("description")));
				for (Element section : ErpData.children(help, "section"))
					texts.append("<section type_description=\"").append(escape(section.getAttribute("type_description")))
							.append("\" description=\"").append(escape(section.getAttribute("description"))).append("\">")
							.append(escape(section.getTextContent().trim())).append("</section>");
				out("output.node.id", texts.toString(), false);
				return demError("");
			case "otgintwebtop.is.eval.static.enabled":
				m_return = m_data.getDem().getAttribute("eval.static");
				return null;
			case "otgintwebtop.user.allowed.to.change.company":
				Element changing = m_data.getDemNode("user", in("user").trim());
				m_return = changing != null
						&& ("," + changing.getAttribute("change.company") + ",").contains("," + in("cmcomp").trim() + ",") ? "1" : "0";
				return null;
			default:
				// Only the functions above are answered; every other function of the server ends
				// here with this error.
				return "methodName '" + m_function + "' unknown in dll '" + a_name.substring(0, a_name.indexOf('.')) + "'";
		}
	}

	/**
	 * @return the function of the data the call info's DLL and FUNCTION name, or null
	 */
	private Element function(Element a_callInfo)
	{
		for (Element known : ErpData.children(ErpData.child(root(), "functions"), "function"))
		{
			if (known.getAttribute("dll").equals(ErpData.child(a_callInfo, "DLL").getTextContent().trim())
					&& known.getAttribute("name").equals(ErpData.child(a_callInfo, "FUNCTION").getTextContent().trim()))
				return known;
		}
		return null;
	}

	/**
	 * Ends a process model call: a message goes to error.mess and makes the return value -1.
	 */
	private String demError(String a_message)
	{
		out("error.mess", a_message, true);
		m_return = a_message.isEmpty() ? "0" : "-1";
		return null;
	}

	/**
	 * @param a_index the position of the parameter that holds a node key such as &lt;process
	 *            id="ORDER"/&gt;
	 * @return the process model node the key names, or null
	 */
	private Element demKey(int a_index)
	{
		Element key = m_parameters.get(a_index);
		return m_data.getDemNode(key.getNodeName(), key.getAttribute("id"));
	}

	/**
	 * @return the type and id the key in the parameter names, as "process ORDER"
	 */
	private String keyName(int a_index)
	{
		return m_parameters.get(a_index).getNodeName() + " " + m_parameters.get(a_index).getAttribute("id");
	}

	/**
	 * A node of the process model tree as the navigation reads it: its attributes, its key and
	 * whether it has child nodes.
	 */
	private static Element parse(String a_xml)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(a_xml.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String demNode(Element a_node)
	{
		// a process's diagram is a child too: the navigation opens it as the process flow under the process
		boolean hasChildren = false;
		for (Element child : ErpData.children(a_node, null))
			hasChildren |= !child.getAttribute("id").isEmpty() || child.getNodeName().equals("diagram");
		// the key names the node; a process key also its version and nested process
		StringBuilder key = new StringBuilder("<").append(a_node.getNodeName());
		for (String name : new String[] { "id", "process.id", "proc_vers", "nested.proc.id" })
		{
			if (a_node.hasAttribute(name))
				key.append(' ').append(name).append("=\"").append(escape(a_node.getAttribute(name))).append('"');
		}
		String tag = toXml(a_node, 0);
		return tag.substring(0, tag.indexOf('>')) + " dem_key=\"" + escape(key.append("/>").toString()) + "\" has_childs=\""
				+ (hasChildren ? "1" : "0") + "\"/>";
	}

	/**
	 * @return the element with its attributes, text and child elements
	 */
	private static String serialize(Element a_element)
	{
		try
		{
			javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter xml = new StringWriter();
			transformer.transform(new javax.xml.transform.dom.DOMSource(a_element), new javax.xml.transform.stream.StreamResult(xml));
			return xml.toString();
		}
		catch (javax.xml.transform.TransformerException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private String getUserInfo(Element a_user)
	{
		if (a_user == null)
			return "User " + m_user + " is not known";
		Element language = m_data.getLanguage(a_user.getAttribute("language"));
		Element dataLanguage = m_data.getLanguage(a_user.getAttribute("datalang"));
		String companyNumber = a_user.getAttribute("company");
		String companyDescription = "";
		for (Element company : m_data.getCompanies())
		{
			if (company.getAttribute("id").equals(companyNumber))
				companyDescription = company.getAttribute("description");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		StringBuilder info = new StringBuilder("<userinfo>");
		info.append(element("thinerpversion", m_data.get("thinerpversion")));
		info.append(element("firstdayofweek", m_data.get("firstdayofweek")));
		info.append("<language bidi=\"0\">").append(element("code", language.getAttribute("code")));
		info.append(element("description", language.getAttribute("description"))).append("</language>");
		info.append("<datalang>").append(element("code", dataLanguage.getAttribute("code")));
		info.append(element("description", dataLanguage.getAttribute("description"))).append("</datalang>");
		info.append(element("currentpack", m_data.get("package")));
		info.append("<currentcompany description=\"").append(escape(companyDescription)).append("\">");
		info.append(escape(companyNumber)).append("</currentcompany>");
		info.append(element("runprogramallowed", a_user.getAttribute("runprogramallowed")));
		// the client features it supports, and whether the user may customize forms
		// a feature NAME:VERSION has that version
		info.append("<thinerpfeatures>").append(m_data.get("features").trim().isEmpty() ? "" : "<" + m_data.get("features").trim().replace(" ", "/><")
				.replaceAll(":([^/]*)", " VERSION=\"$1\"") + "/>").append("</thinerpfeatures>");
		info.append(element("cufiauthorization", a_user.getAttribute("customize")));
		info.append(element("startupsessions", Boolean.toString(!a_user.getAttribute("startup").trim().isEmpty())));
		info.append(element("messagemode", "0"));
		info.append(element("lastlogindate", m_data.login(m_user, now)));
		out("result", info.append("</userinfo>").toString(), false);
		return null;
	}

	/**
	 * Starts a session (CODE) or works on a running one (ID), applies the changed field values of
	 * an onchange or text.change event (after the find command: finds the record from which on
	 * the field starts with the value), moves to the first, previous, next or last record on the view commands, closes
	 * it on file.close or file.save_and_close, starts a field's zoom session on its zoom event (saved and closed, it
	 * gives its shown record's key to that field), starts a text editor on a field's text on edit.text (its close
	 * answers the form too), and gives back the session with its tuple; with the copy text of its
	 * record on edit.copytoclipboard, and with a message naming it on the About key. A grid session shows as many records
	 * as its rows hold; a session of another mode (TEXT, PDLG, GBF, CPS, EXTDESK) is answered as that kind reads it.
	 */
	private String sessionCall(Element a_callInfo)
	{
		Element sessionElement = ErpData.child(a_callInfo, "SESSION");
		Element codeElement = ErpData.child(sessionElement, "CODE");
		String id;
		if (codeElement != null)
		{
			id = Integer.toString(m_nextSessionId++);
			// a session of the data that is of another kind starts in its own mode
			Element started = m_data.getSession(codeElement.getTextContent().trim());
			String mode = started != null && started.hasAttribute("mode") ? started.getAttribute("mode") : codeElement.getAttribute("MODE");
			// as many records shown as the start asks (LEN), one if it does not
			Element asked = ErpData.child(a_callInfo, "TUPLES");
			m_running.put(id, new String[] { codeElement.getTextContent().trim(), mode.isEmpty() ? "OVERVIEW" : mode,
					codeElement.getAttribute("COMPANY"), "0", "", asked == null || asked.getAttribute("LEN").isEmpty() ? "1" : asked.getAttribute("LEN"), "-1", "", "", "", "" });
		}
		else
		{
			Element idElement = ErpData.child(sessionElement, "ID");
			id = idElement != null ? idElement.getTextContent().trim() : a_callInfo.getAttribute("SESSIONID");
		}
		String[] running = m_running.get(id);
		if (running == null && id.equals("-1"))
		{
			// The client's progress check names no session (-1): nothing has changed.
			return "<SESSION ID=\"-1\"/>";
		}
		Element session = running == null ? null : m_data.getSession(running[0]);
		if (session == null)
		{
			return "<ERROR>" + escape(running == null ? "Session " + id + " is not running"
					: "Session " + running[0] + " does not exist") + "</ERROR>";
		}

		// No command adds a record: only changes, deletes and moves reach the data.
		Element command = ErpData.child(a_callInfo, "COMMAND");
		String commandId = command == null ? "" : command.getAttribute("ID");
		// a text session's text is its record's first field: a save keeps the text sent, an exit ends it
		Element textCommand = ErpData.child(a_callInfo, "TEXTCOMMAND");
		String textCommandId = textCommand == null ? "" : textCommand.getAttribute("ID");
		// (a field's text editor, [9] the form it was started from, edits the field [10] of that form's record)
		if (ErpData.child(textCommand, "TEXT") != null && textCommandId.matches("txt\\.save(exit)?"))
			setValue(select(session, null).get(Integer.parseInt(running[3])), running[10].isEmpty() ? ErpData.child(session, "field").getAttribute("name") : running[10],
					ErpData.child(textCommand, "TEXT").getTextContent());
		// a print dialog prints the records of the session it names on the device in its first field, as many copies
		// as its second field holds: it closes with a message that says so
		if (commandId.equals("print"))
		{
			// Nothing goes to the device: the answer only reports the copies and the record count.
			Element record = select(session, null).get(0);
			List<Element> fields = ErpData.children(session, "field");
			String device = getValue(record, fields.get(0).getAttribute("name")).trim();
			if (!Arrays.asList(session.getAttribute("devices").split(" ")).contains(device))
				return "<SESSION ID=\"" + id + "\"><MESSAGES><MESSAGE>" + escape("Device " + device + " does not exist") + "</MESSAGE></MESSAGES></SESSION>";
			Element printed = m_data.getSession(session.getAttribute("prints"));
			m_running.remove(id);
			return "<SESSION ID=\"" + id + "\" STATE=\"CLOSED\"><MESSAGES><MESSAGE>" + escape(getValue(record, fields.get(1).getAttribute("name")).trim()
					+ " copies of " + printed.getAttribute("title") + " (" + select(printed, null).size() + " records) printed on " + device)
					+ "</MESSAGE></MESSAGES></SESSION>";
		}
		// changed values are kept at once, so saving and closing is closing
		if (commandId.equals("file.close") || commandId.equals("cancel") || commandId.equals("file.save_and_close") || textCommandId.matches("txt\\.(save)?exit"))
		{
			m_running.remove(id);
			String closed = "<SESSION ID=\"" + id + "\" STATE=\"CLOSED\"/>";
			// a field's text editor closed: its form shows the field's text as kept
			if (m_running.containsKey(running[9]))
				return closed + sessionCall(parse("<CALLINFO SESSIONID=\"" + running[9] + "\"/>"));
			// a zoom session saved gives its shown record's first field to the field it was started from ([8]: the
			// parent's id, its record and the field)
			String[] parent = running[8].isEmpty() || !commandId.equals("file.save_and_close") ? null : running[8].split(" ");
			if (parent == null || !m_running.containsKey(parent[0]))
				return closed;
			setValue(select(m_data.getSession(m_running.get(parent[0])[0]), null).get(Integer.parseInt(parent[1])), parent[2],
					getValue(select(session, null).get(Integer.parseInt(running[3])), ErpData.child(session, "field").getAttribute("name")));
			return closed + sessionCall(parse("<CALLINFO SESSIONID=\"" + parent[0] + "\"/>"));
		}
		// Text > a field's text starts a text editor on the field of the shown record, a child of the form
		if (commandId.equals("edit.text"))
		{
			String textId = Integer.toString(m_nextSessionId++);
			m_running.put(textId, new String[] { running[0], "TEXT", running[2], running[3], "", "1", "-1", "", "", id, command.getAttribute("FIELD") });
			return "<SESSION ID=\"" + textId + "\" PARENT=\"" + id + "\" CODE=\"" + escape(running[0]) + "\" MODE=\"TEXT\" TITLE=\"" + escape(session.getAttribute("title"))
					+ "\" COMPANY=\"" + escape(running[2]) + "\">" + text(session, select(session, null).get(Integer.parseInt(running[3])), command.getAttribute("FIELD"), true) + "</SESSION>";
		}
		if (commandId.equals("edit.find"))
			running[4] = "find";

		// the position is a record's number among all records; the key of a find (or of a function's start) comes
		// inside TUPLES and moves it to the first record with that key
		List<Element> records = select(session, null);
		// a menu entry's argument is the key (its first field's value) of the record the session starts on
		Element argument = ErpData.child(ErpData.child(sessionElement, "ARGUMENTS"), "ARG");
		String keyField = ErpData.child(session, "field") == null ? "" : ErpData.child(session, "field").getAttribute("name");
		List<Element> keyed = select(session, argument == null ? ErpData.child(ErpData.child(a_callInfo, "TUPLES"), "KEY")
				: parse("<KEY><" + keyField + ">" + escape(argument.getTextContent().trim()) + "</" + keyField + "></KEY>"));
		int first = keyed.size() < records.size() && !keyed.isEmpty() ? records.indexOf(keyed.get(0)) : Integer.parseInt(running[3]);
		// its forms show one record: the view commands move from record to record
		if (commandId.equals("view.first"))
			first = 0;
		else if (commandId.startsWith("view.previous"))
			first = Math.max(0, first - 1);
		else if (commandId.startsWith("view.next"))
			first = Math.max(0, Math.min(records.size() - 1, first + 1));
		else if (commandId.equals("view.last"))
			first = Math.max(0, records.size() - 1);
		// a delete asks the session's question first (the command waits in [7]); its Yes deletes the shown record
		if (commandId.equals("option.select") && running[7].equals("edit.delete") && ErpData.child(command, "OPTION").getAttribute("ID").equals("yes") && !records.isEmpty())
		{
			synchronized (m_data)
			{
				session.removeChild(records.remove(first));
			}
			first = Math.max(0, Math.min(first, records.size() - 1));
		}
		running[7] = commandId.equals("edit.delete") && session.hasAttribute("delete") ? commandId : "";
		running[3] = Integer.toString(first);
		for (Element event : ErpData.children(a_callInfo, "EVENT"))
		{
			String eventId = event.getAttribute("ID");
			if (eventId.equals("onchange") || eventId.equals("text.change"))
			{
				for (Element tuple : ErpData.children(event, "TUPLE"))
				{
					int number = first + Integer.parseInt(tuple.getAttribute("NUMBER"));
					if (number < 1 || number > records.size())
						return "<ERROR>Tuple " + number + " does not exist</ERROR>";
					for (Element value : ErpData.children(tuple, null))
					{
						if (value.getNodeName().equals(session.getAttribute("changecompany")))
							return changeCompany(id, value.getTextContent().trim());
						// a list sends the text of the value picked: its code is kept
						String sent = value.getTextContent();
						for (Element field : ErpData.children(session, "field"))
							for (Element offered : field.getAttribute("name").equals(value.getNodeName()) ? ErpData.children(field, "value") : new ArrayList<Element>())
								sent = offered.getTextContent().equals(sent) ? offered.getAttribute("code") : sent;
						if (running[4].isEmpty())
							setValue(records.get(number - 1), value.getNodeName(), sent);
						else
							first = find(records, value.getNodeName(), sent.trim(), first);
					}
				}
				running[3] = Integer.toString(first);
				running[4] = "";
			}
			else if (eventId.equals("zoom"))
			{
				// the field's zoom session starts, on the record with the field's value as its first field
				Element zoomed = ErpData.child(ErpData.child(event, "TUPLE"), null);
				Element target = null;
				for (Element field : ErpData.children(session, "field"))
					target = field.getAttribute("name").equals(zoomed.getNodeName()) ? m_data.getSession(field.getAttribute("zoom")) : target;
				if (target == null)
					return "<ERROR>" + escape("Field " + zoomed.getNodeName() + " has no zoom") + "</ERROR>";
				String key = ErpData.child(target, "field").getAttribute("name");
				String started = sessionCall(parse("<CALLINFO><SESSION><CODE MODE=\"ZOOM\" COMPANY=\"" + escape(running[2]) + "\">"
						+ escape(target.getAttribute("code")) + "</CODE></SESSION><TUPLES><KEY><" + key + ">" + escape(zoomed.getTextContent().trim())
						+ "</" + key + "></KEY></TUPLES></CALLINFO>"));
				String zoomId = started.replaceFirst("(?s)^<SESSION ID=\"(\\d+)\".*", "$1");
				m_running.get(zoomId)[8] = id + " " + (first + Integer.parseInt(ErpData.child(event, "TUPLE").getAttribute("NUMBER")) - 1) + " " + zoomed.getNodeName();
				return started.replaceFirst("^<SESSION ID=\"" + zoomId + "\"", "<SESSION ID=\"" + zoomId + "\" PARENT=\"" + id + "\"");
			}
			// a grid's rows: a resize asks for as many records as fit (TUPLES), a row clicked marks its record
			else if (eventId.equals("onresize"))
				running[5] = ErpData.child(event, "TUPLES").getAttribute("TUPLES");
			else if (eventId.equals("mark.occur"))
			{
				for (Element tuple : ErpData.children(ErpData.child(event, "TUPLES"), "TUPLE"))
					running[6] = Integer.toString(first + Integer.parseInt(tuple.getAttribute("NUMBER")) - 1);
			}
		}

		int count = Integer.parseInt(running[5]);
		List<String> wanted = new ArrayList<String>();
		for (Element field : ErpData.children(ErpData.child(a_callInfo, "FIELDS"), "FIELD"))
			wanted.add(field.getAttribute("NAME"));

		StringBuilder result = new StringBuilder("<SESSION ID=\"").append(id).append("\" CODE=\"").append(escape(running[0]));
		result.append("\" MODE=\"").append(escape(running[1])).append("\" TITLE=\"").append(escape(session.getAttribute("title")));
		result.append("\" COMPANY=\"").append(escape(running[2])).append('"');
		// a session the client itself starts (getFormFieldData with its code) is its primary session
		result.append(codeElement != null && m_function.equalsIgnoreCase("getformfielddata") && a_callInfo == m_in.get("CALLINFO") ? " PRIMARY=\"TRUE\">"
				: ">");
		// a character session draws its screen with display messages, which the server adds to its start's session (a
		// self-closing one); a key's answer names the session only
		if (running[1].equalsIgnoreCase("CHAR"))
		{
			if (!charScreen(id, session, records.get(first), ErpData.child(a_callInfo, "DSEVENT")))
			{
				m_running.remove(id);
				return "<SESSION ID=\"" + id + "\" STATE=\"CLOSED\"/>";
			}
			return codeElement != null ? result.replace(result.length() - 1, result.length(), "/>").toString() : "<SESSION ID=\"" + id + "\"/>";
		}
		if (running[1].equalsIgnoreCase("TEXT"))
			return result.append(text(session, records.get(first), running[10], codeElement != null)).append("</SESSION>").toString();
		// a composite session shows its parts one above the other: each part is a session of its own, started with it
		if (running[1].toUpperCase().startsWith("CPS"))
		{
			if (codeElement == null)
				return result.append("</SESSION>").toString();
			StringBuilder layout = new StringBuilder("<FORM TITLE=\"").append(escape(session.getAttribute("title")))
					.append("\"><LAYOUT><SPLITPANE ORIENTATION=\"VERTICAL\" DIVIDER=\"50\">");
			StringBuilder parts = new StringBuilder();
			List<Element> partElements = ErpData.children(session, "part");
			for (int i = 1; i <= partElements.size(); i++)
			{
				layout.append("<CPSCHILD CPSID=\"").append(i).append("\"/>");
				parts.append(sessionCall(parse("<CALLINFO><SESSION><CODE COMPANY=\"" + escape(running[2]) + "\">"
						+ escape(partElements.get(i - 1).getAttribute("session")) + "</CODE></SESSION></CALLINFO>")).replaceFirst("<SESSION ",
								"<SESSION PARENT=\"" + id + "\" CPSID=\"" + i + "\" "));
			}
			return result.append(layout).append("</SPLITPANE></LAYOUT></FORM></SESSION>").append(parts).toString();
		}
		// an external desk names the page that shows it (its url) and its connection, the session
		if (running[1].equalsIgnoreCase("EXTDESK"))
			return result.append(codeElement != null ? "<WEB URL=\"" + escape(session.getAttribute("url")) + "\" CONID=\"" + id + "\"/>" : "")
					.append("</SESSION>").toString();
		// a tree session sends its nodes when it starts; a node chosen later changes nothing
		if (running[1].toUpperCase().startsWith("GBF"))
			return result.append(codeElement != null ? tree(session) : "").append("</SESSION>").toString();
		if (!running[7].isEmpty())
			return result.append("<INPUT><MESSAGE>").append(escape(session.getAttribute("delete"))).append("</MESSAGE>")
					.append("<OPTION ID=\"yes\">Yes</OPTION><OPTION ID=\"no\" DEFAULTBUTTON=\"Y\">No</OPTION></INPUT></SESSION>").toString();
		if (codeElement != null && running[1].equalsIgnoreCase("PDLG"))
		{
			// a print dialog: a field each (TYPE 51 a string, or the field's type), its Print and Cancel buttons
			result.append("<FIELDS>");
			for (Element field : ErpData.children(session, "field"))
				result.append("<FIELD NAME=\"").append(escape(field.getAttribute("name"))).append("\" LABEL=\"").append(escape(field.getAttribute("label")))
						.append("\" SIZE=\"").append(escape(field.getAttribute("length"))).append("\" TYPE=\"")
						.append(field.hasAttribute("type") ? escape(field.getAttribute("type")) : "51").append("\"/>");
			result.append("</FIELDS><COMMANDS><COMMAND ID=\"print\" LABEL=\"Print\" DEFAULT=\"1\"/><COMMAND ID=\"cancel\" LABEL=\"Cancel\" DEFAULT=\"0\"/></COMMANDS>");
		}
		else if (codeElement != null)
		{
			// a field's text (type TEXT) is in the form's Text menu, which edit.text enables
			StringBuilder texts = new StringBuilder();
			for (Element field : ErpData.children(session, "field"))
				texts.append(field.getAttribute("type").equals("TEXT") ? "<TEXT ID=\"" + escape(field.getAttribute("name")) + "\">" + escape(label(running, field)) + "</TEXT>" : "");
			result.append(form(session, running)).append(texts.length() > 0 ? "<TEXTS>" + texts + "</TEXTS>" : "").append("<COMMANDS>");
			for (String enabled : new String[] { "edit.find", "view.first", "view.previous", "view.next", "view.last", "edit.delete", "file.save_and_close", "file.close" })
				result.append("<COMMAND ID=\"").append(enabled).append("\" STATE=\"ENABLED\"/>");
			result.append(texts.length() > 0 ? "<COMMAND ID=\"edit.text\" STATE=\"ENABLED\"/>" : "").append("</COMMANDS>");
		}
		// Copy gives the shown record's values, a line each; Help > About (the key Ctrl+Shift+8) names the session
		if (commandId.equals("edit.copytoclipboard"))
		{
			result.append("<COPY_TEXT>");
			for (Element field : ErpData.children(session, "field"))
				result.append("<COPY_VALUE VALUE=\"").append(escape(getValue(records.get(first), field.getAttribute("name")))).append("\"/>");
			result.append("</COPY_TEXT>");
		}
		for (Element event : ErpData.children(a_callInfo, "EVENT"))
		{
			if (event.getAttribute("ID").equals("onkey") && event.getAttribute("KEY").equals("56") && event.getAttribute("STATE").equals("12288"))
				result.append("<MESSAGES><MESSAGE>").append(escape("Session " + running[0] + " (" + session.getAttribute("title") + "), company "
						+ running[2])).append("</MESSAGE></MESSAGES>");
		}
		// a focus move changes no record: its answer carries none
		boolean focusOnly = command == null && !ErpData.children(a_callInfo, "EVENT").isEmpty();
		for (Element event : ErpData.children(a_callInfo, "EVENT"))
			focusOnly &= event.getAttribute("ID").equals("onfocus");
		if (focusOnly)
			return result.append("</SESSION>").toString();
		boolean resized = false;
		for (Element event : ErpData.children(a_callInfo, "EVENT"))
			resized |= event.getAttribute("ID").equals("onresize");
		result.append(resized ? "<TUPLES RESIZED=\"TRUE\">" : "<TUPLES>");
		// a find waiting for its value shows one blank record, as does a form with no records; an empty value is blank
		// too (a blank is a space, as the client sends it; an empty element would leave the field's old value)
		boolean finding = !running[4].isEmpty() || records.isEmpty() && !session.getAttribute("grid").equals("yes");
		for (int i = first; i < (finding ? first + 1 : first + count); i++)
		{
			// rows past the last record are empty; the marked record's row is selected
			if (i >= records.size() && !finding)
			{
				result.append("<TUPLE NUMBER=\"").append(i - first + 1).append("\" STATE=\"EMPTY\"/>");
				continue;
			}
			result.append("<TUPLE NUMBER=\"").append(i - first + 1).append(running[6].equals(Integer.toString(i)) ? "\" STATE=\"SELECT\">" : "\">");
			for (Element field : ErpData.children(session, "field"))
			{
				String name = field.getAttribute("name");
				if (!wanted.isEmpty() && !wanted.contains(name))
					continue;
				// the records can be changed: their fields are enabled
				result.append('<').append(name).append(" LABEL=\"").append(escape(label(running, field))).append("\" STATE=\"ENABLED\"");
				// a mandatory field's label shows the marker when the user has the indication on
				result.append(field.getAttribute("mandatory").equals("yes") ? " MANDATORY=\"TRUE\"" : "");
				// the values of an autocomplete field are offered when the user types into it
				result.append(field.getAttribute("autocomplete").equals("yes") ? " AUTOCOMPLETE=\"YES\">" : ">");
				result.append(escape(finding || getValue(records.get(i), name).isEmpty() ? " " : getValue(records.get(i), name))).append("</").append(name).append('>');
			}
			result.append("</TUPLE>");
		}
		return result.append("</TUPLES></SESSION>").toString();
	}

	/**
	 * @return the label of the field, as the user's customization of the session in its mode (its one
	 *         form, index 1) has it
	 */
	private String label(String[] a_running, Element a_field)
	{
		File kept = m_data.storedFile("customizations/" + m_user + "/" + a_running[0] + "." + a_running[1] + ".1.xml");
		if (kept.exists())
		{
			try
			{
				for (Element label : ErpData.children(ErpData.child(parse(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8)),
						"LABELS"), "LABEL"))
				{
					if (label.getAttribute("NAME").equals(a_field.getAttribute("name")))
						return label.getAttribute("VALUE");
				}
			}
			catch (IOException e)
			{
				// not customized then
			}
		}
		return a_field.getAttribute("label");
	}

	/**
	 * The company typed into the field of a change-company session becomes the user's: the session
	 * closes and tells the client so.
	 */
	private String changeCompany(String a_id, String a_number)
	{
		for (Element company : m_data.getCompanies())
		{
			if (company.getAttribute("id").equals(a_number))
			{
				m_running.remove(a_id);
				return "<SESSION ID=\"" + a_id + "\" STATE=\"CLOSED\"><CHANGECOMPANY><DEF ID=\"" + escape(a_number) + "\" DESC=\""
						+ escape(company.getAttribute("description")) + "\"/></CHANGECOMPANY></SESSION>";
			}
		}
		return "<ERROR>" + escape("Company " + a_number + " does not exist") + "</ERROR>";
	}

	/**
	 * The form definition sent when a session starts: a model item and a labelled input field a
	 * row for each field of the session, as long as the field (a field's text, TEXT, is a read-only text area of
	 * its rows).
	 */
	private String form(Element a_session, String[] a_running)
	{
		StringBuilder model = new StringBuilder("<MODEL>");
		// a zoom form has no menu: its buttons save the record chosen and close, or close
		StringBuilder view = new StringBuilder("<LAYOUT>").append(a_running[1].equals("ZOOM")
				? "<BUTTONBAR><STANDARD><COMMAND NAME=\"file.save_and_close\"/><COMMAND NAME=\"file.close\"/></STANDARD></BUTTONBAR>" : "").append("<VIEW>");
		int row = 1;
		// the inputs start a column after the longest label (columns are character cells)
		int inputColumn = 1;
		for (Element field : ErpData.children(a_session, "field"))
			inputColumn = Math.max(inputColumn, field.getAttribute("label").length() + 2);
		// a grid session shows its records in rows: an input column for each field, headed by its label
		boolean grid = a_session.getAttribute("grid").equals("yes");
		if (grid)
			view.append("<GRID>");
		for (Element field : ErpData.children(a_session, "field"))
		{
			String name = escape(field.getAttribute("name"));
			if (grid)
			{
				model.append("<ITEM NAME=\"").append(name).append("\" TYPE=\"STRING\"/>");
				// a column stops at its length (MAXLEN), as a form's field at its width
				view.append("<INPUT NAME=\"").append(name).append("\" TYPE=\"STRING\" WIDTH=\"").append(escape(field.getAttribute("length")))
						.append("\" MAXLEN=\"").append(escape(field.getAttribute("length"))).append("\">").append(escape(label(a_running, field))).append("</INPUT>");
				continue;
			}
			String length = escape(field.getAttribute("length"));
			String type = field.getAttribute("type");
			List<Element> values = ErpData.children(field, "value");
			model.append("<ITEM NAME=\"").append(name).append("\" TYPE=\"").append(type.equals("DATE") ? "DATE" : "STRING").append("\"/>");
			view.append("<LABEL ROW=\"").append(row).append("\" COL=\"1\" WIDTH=\"").append(field.getAttribute("label").length());
			view.append("\" OWNER=\"").append(name).append("\">");
			view.append(escape(label(a_running, field))).append("</LABEL>");
			// the widget of the field's type: an input of its data type, a zoom (BROWSE) or a choice among its values
			// (an option set takes a row for each)
			String tag = type.matches("LISTBOX|COMBOBOX|OPTIONSET|CHECKBOX|BROWSE") ? type : type.equals("TEXT") ? "OUTPUT" : "INPUT";
			view.append('<').append(tag).append(" NAME=\"").append(name).append("\" TYPE=\"").append(type.matches("DATE|TEXT") ? type : "STRING");
			view.append("\" ROW=\"").append(row).append("\" COL=\"").append(inputColumn).append("\" WIDTH=\"").append(length);
			view.append(type.equals("TEXT") ? "\" ROWS=\"" + escape(field.getAttribute("rows")) : "").append("\">");
			for (int i = 0; i < values.size(); i++)
			{
				// a check box has its checked value first, then its unchecked one
				String value = type.equals("CHECKBOX") ? (i == 0 ? "CHK" : "UNCHK") : "VALUE";
				view.append('<').append(value).append(" VALUE=\"").append(escape(values.get(i).getAttribute("code"))).append("\">");
				view.append(escape(values.get(i).getTextContent())).append("</").append(value).append('>');
			}
			view.append("</").append(tag).append('>');
			row += type.equals("OPTIONSET") ? values.size() : type.equals("TEXT") ? Integer.parseInt(field.getAttribute("rows")) : 1;
		}
		return "<FORM TITLE=\"" + escape(a_session.getAttribute("title")) + "\">" + model + "</MODEL>" + view
				+ (grid ? "</GRID>" : "") + "</VIEW></LAYOUT></FORM>";
	}

	/**
	 * A tree session's nodes: under its root a node for each value of its first field among the records of the
	 * session it lists (its tree), holding a leaf for each of those records, labelled by its second field and keyed by
	 * the listed session's key.
	 */
	private String tree(Element a_session)
	{
		List<Element> fields = ErpData.children(a_session, "field");
		Map<String, StringBuilder> groups = new java.util.TreeMap<String, StringBuilder>();
		for (Element record : select(m_data.getSession(a_session.getAttribute("tree")), null))
		{
			String group = getValue(record, fields.get(0).getAttribute("name"));
			if (!groups.containsKey(group))
				groups.put(group, new StringBuilder());
			groups.get(group).append("<NODE OBJECTID=\"").append(escape(getValue(record, a_session.getAttribute("key"))))
					.append("\" TYPE=\"LEAF\" DNR=\"1\" D1=\"").append(escape(getValue(record, fields.get(1).getAttribute("name")))).append("\"/>");
		}
		StringBuilder nodes = new StringBuilder("<NODES><ROOT OBJECTID=\"0\" TYPE=\"EXPAND\" DNR=\"1\" D1=\"").append(escape(a_session.getAttribute("title")))
				.append("\">");
		for (Map.Entry<String, StringBuilder> group : groups.entrySet())
			nodes.append("<NODE OBJECTID=\"").append(escape(group.getKey())).append("\" TYPE=\"EXPAND\" DNR=\"1\" D1=\"").append(escape(group.getKey()))
					.append("\">").append(group.getValue()).append("</NODE>");
		return nodes.append("</ROOT></NODES>").toString();
	}

	/**
	 * A character session's screen, drawn by its process (the session's id, named by the code's first nine characters,
	 * as the server knows a character process): on its start a main window (object 1, titled as the session) with a
	 * character window (2) as large as its lines; the title on the first line and a line for each field with its label
	 * and the record's value (white, ESC '7', on the window's black), then a refresh. A key typed (a_key) goes to the
	 * field marked input, up to its length (Backspace, 8, removes one); the close (1027) ends the process.
	 * 
	 * @return false when the session closed
	 */
	private boolean charScreen(String a_id, Element a_session, Element a_record, Element a_key)
	{
		int pid = Integer.parseInt(a_id);
		int key = a_key == null ? 0 : Integer.parseInt(a_key.getAttribute("DsNreturnValue"));
		if (key == 1027)
		{
			m_display.add(new Object[] { 8, pid, 0, new Object[0] });
			return false;
		}
		String title = a_session.getAttribute("title");
		List<Element> fields = ErpData.children(a_session, "field");
		int labels = 0;
		for (Element field : fields)
			labels = Math.max(labels, field.getAttribute("label").length() + 2);
		int columns = title.length();
		for (Element field : fields)
			columns = Math.max(columns, labels + Integer.parseInt(field.getAttribute("length")));
		if (a_key == null)
		{
			m_display.add(new Object[] { 1, pid, 0, new Object[] { 14, a_session.getAttribute("code").substring(0, 9) } });
			m_display.add(new Object[] { 23, pid, 1, new Object[] { 67, 2, 38, 1, 15, title } });
			m_display.add(new Object[] { 2, pid, 2, new Object[] { 7, 1 } });
			m_display.add(new Object[] { 11, pid, 2, new Object[] { 19, fields.size() + 2, 20, columns } });
		}
		m_display.add(new Object[] { 13, pid, 2, new Object[] { 3, 0, 4, 0, 11, "\u001b7" + title } });
		for (int i = 0; i < fields.size(); i++)
		{
			String name = fields.get(i).getAttribute("name");
			int length = Integer.parseInt(fields.get(i).getAttribute("length"));
			String value = getValue(a_record, name);
			if (fields.get(i).getAttribute("input").equals("yes") && key == 8 && !value.isEmpty())
				setValue(a_record, name, value = value.substring(0, value.length() - 1));
			else if (fields.get(i).getAttribute("input").equals("yes") && key >= ' ' && key < 127 && value.length() < length)
				setValue(a_record, name, value += (char)key);
			// a value as long as its field, so that a shorter one covers the longer one drawn before
			m_display.add(new Object[] { 13, pid, 2, new Object[] { 3, i + 2, 4, 0, 11,
					"\u001b7" + String.format("%-" + labels + "s%-" + length + "s", fields.get(i).getAttribute("label"), value) } });
		}
		m_display.add(new Object[] { 11, pid, 2, new Object[] { 69, 11 } });
		return true;
	}

	/**
	 * A text session's answer: on its start an empty form and its commands (save, save and exit, exit), then the
	 * record's text, the value of its first field or of the field named, in as many columns as the field is long.
	 */
	private String text(Element a_session, Element a_record, String a_field, boolean a_start)
	{
		StringBuilder text = new StringBuilder();
		if (a_start)
		{
			text.append("<FORM TITLE=\"").append(escape(a_session.getAttribute("title"))).append("\"/><TEXTCOMMANDS><GROUP ID=\"txt.file\" LABEL=\"&amp;File\">");
			for (String[] textCommand : new String[][] { { "txt.save", "&amp;Save" }, { "txt.saveexit", "Save and e&amp;xit" }, { "txt.exit", "&amp;Exit" } })
				text.append("<TEXTCOMMAND ID=\"").append(textCommand[0]).append("\" LABEL=\"").append(textCommand[1]).append("\" STATE=\"ENABLED\"/>");
			text.append("</GROUP></TEXTCOMMANDS>");
		}
		// a field's text (a_field) is that field's value, a text session's its first field's
		Element field = ErpData.child(a_session, "field");
		for (Element named : ErpData.children(a_session, "field"))
			field = named.getAttribute("name").equals(a_field) ? named : field;
		return text.append("<TEXT TITLE=\"").append(escape(a_session.getAttribute("title"))).append("\" STATE=\"EDIT\" COLUMNS=\"")
				.append(escape(field.getAttribute("length"))).append("\">").append(escape(getValue(a_record, field.getAttribute("name")))).append("</TEXT>").toString();
	}

	/**
	 * @return the number of the first record from which on the field starts with the value, or
	 *         a_current if none does
	 */
	private int find(List<Element> a_records, String a_field, String a_value, int a_current)
	{
		for (int i = 0; i < a_records.size(); i++)
		{
			if (getValue(a_records.get(i), a_field).startsWith(a_value))
				return i;
		}
		return a_current;
	}

	/**
	 * @return the records of the session whose fields equal those of the key (all without a key)
	 */
	private List<Element> select(Element a_session, Element a_key)
	{
		List<Element> result = new ArrayList<Element>();
		synchronized (m_data)
		{
			for (Element record : ErpData.children(a_session, "record"))
			{
				boolean matches = true;
				for (Element keyField : ErpData.children(a_key, null))
					matches &= getValue(record, keyField.getNodeName()).equals(keyField.getTextContent().trim());
				if (matches)
					result.add(record);
			}
		}
		return result;
	}

	private String getValue(Element a_record, String a_field)
	{
		synchronized (m_data)
		{
			Element value = ErpData.child(a_record, a_field);
			return value == null ? "" : value.getTextContent();
		}
	}

	private void setValue(Element a_record, String a_field, String a_value)
	{
		synchronized (m_data)
		{
			Element value = ErpData.child(a_record, a_field);
			if (value == null)
				value = (Element)a_record.appendChild(a_record.getOwnerDocument().createElement(a_field));
			value.setTextContent(a_value);
		}
	}

	private static File[] list(File a_dir)
	{
		File[] files = a_dir.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/**
	 * @return whether the value lies between the parameters PREFIX.f and PREFIX.t, blank-padded
	 */
	private boolean inRange(String a_value, String a_prefix)
	{
		String from = in(a_prefix + ".f");
		String to = in(a_prefix + ".t");
		StringBuilder value = new StringBuilder(a_value);
		while (value.length() < from.length())
			value.append(' ');
		return from.compareTo(value.toString()) <= 0 && value.toString().compareTo(to) <= 0;
	}

	private String in(String a_parameter)
	{
		Element parameter = m_in.get(a_parameter);
		return parameter == null ? "" : parameter.getTextContent();
	}

	/**
	 * @param a_text true for a plain value (escaped here), false for XML content
	 */
	private void out(String a_parameter, String a_value, boolean a_text)
	{
		m_out.append('<').append(a_parameter).append('>').append(a_text ? escape(a_value) : a_value);
		m_out.append("</").append(a_parameter).append('>');
	}

	private static String element(String a_tag, String a_text)
	{
		return "<" + a_tag + ">" + escape(a_text) + "</" + a_tag + ">";
	}

	/**
	 * @param a_levels how many levels of child elements to keep
	 */
	private static String toXml(Element a_element, int a_levels)
	{
		StringBuilder xml = new StringBuilder("<").append(a_element.getNodeName());
		for (int i = 0; i < a_element.getAttributes().getLength(); i++)
		{
			Node attribute = a_element.getAttributes().item(i);
			xml.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue())).append('"');
		}
		xml.append('>');
		if (a_levels > 0)
		{
			for (Element child : ErpData.children(a_element, null))
				xml.append(toXml(child, a_levels - 1));
		}
		return xml.append("</").append(a_element.getNodeName()).append('>').toString();
	}

	/** form dates of all sessions, in seconds */
	private static final long FORM_DATE = 1000000000L;

	private Element root()
	{
		return m_data.getMenuRoot().getOwnerDocument().getDocumentElement();
	}

	/**
	 * @return the sessions whose code starts with the prefix
	 */
	private List<Element> sessions(String a_prefix)
	{
		List<Element> result = new ArrayList<Element>();
		for (Element session : ErpData.children(ErpData.child(root(), "sessions"), "session"))
		{
			if (session.getAttribute("code").startsWith(a_prefix))
				result.add(session);
		}
		return result;
	}

	private static File mkdirs(File a_file)
	{
		a_file.getParentFile().mkdirs();
		return a_file;
	}

	/**
	 * The XFE form definition of a session: one empty form titled like the session.
	 */
	private static String xfeDump(Element a_session)
	{
		// Every dump is one empty form, without the session's fields or commands.
		return "<ROOT XFE_VERSION=\"3.0\" FORM_PVRC=\"\"><SESSION><HEADER ID=\"" + escape(a_session.getAttribute("code"))
				+ "\" TYPE=\"4GL\" PVRC=\"\"><BACKEND_VERSION_NAME>Reger</BACKEND_VERSION_NAME><THINERP_VERSION>1.1</THINERP_VERSION>"
				+ "<WINDOW_TYPE ID=\"1\">ttadv.ztyp.modeless</WINDOW_TYPE><SESSION_TYPE>ttadv.kses.maintain</SESSION_TYPE></HEADER></SESSION>"
				+ "<FORMS><COMMON_FORM_COMMANDS/><FORM FORM_VERSION=\"1\"><HEADER ID=\"1\" FORM_OFFSET=\"0\" SIZE=\"10,60\">"
				+ element("DESCRIPTION", a_session.getAttribute("title")) + "<FORM_TYPE ID=\"1\">1</FORM_TYPE>"
				+ "<NUMBER_OF_OCCURRENCES>1</NUMBER_OF_OCCURRENCES><OPTION_ACTIVE>1,2</OPTION_ACTIVE><DEFAULT_BUTTON>0</DEFAULT_BUTTON>"
				+ "</HEADER><CHILDREN><FORM_COMMANDS/><FORM_FIELDS/></CHILDREN></FORM></FORMS></ROOT>";
	}

	static String escape(String a_text)
	{
		return a_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
