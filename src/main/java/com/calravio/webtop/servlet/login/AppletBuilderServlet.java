/*
 * Produces the HTML page that hosts the Java client applet and serves compiled form files from a
 * configured directory. handleDoGet sends any URI that contains the forms path to
 * handleAppletsComDir, which resolves it through getFormClassFile and streams the file. Other
 * requests get the applet page, or a plain no-JRE notice when a jre parameter is present. The page
 * comes from a chain of writeApplet overloads: the public and SSO entry points fix the flags, the
 * response overload sets no-cache headers and owns the streams, and the Writer overload writes the
 * markup. getArchives and getNoJRE supply the archive list and fallback text, which
 * writeHiddenApplet shares.
 */
package com.calravio.webtop.servlet.login;

import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletBuilderServlet extends WebTopServlet {
	
	private static final String JAVAFORMSDIR = "/com/calravio/javaforms";

	/**
	 * Returning -1 when no form file applies tells HttpServlet the time is unknown, so the
	 * response is generated every time instead of being answered from a conditional request.
	 */
	protected long getLastModified(HttpServletRequest i_request)
	{
		File formClassFile = getFormClassFile(i_request);
		if(formClassFile!=null)
			return formClassFile.lastModified();
		
		return -1;
	}
	
	private File getFormClassFile(HttpServletRequest i_request) {
		String requestURI = i_request.getRequestURI();
		if(requestURI!=null && requestURI.contains(JAVAFORMSDIR))
		{
			// When the property is unset, the forms root defaults to the web application's real
			// /applets directory, and the request's path info is appended beneath it.
			String base = WebtopProperties.getInstance().getProperty("BaanERP", "java.forms.dir", getServletContext().getRealPath("/applets"));
			String fileName = base + JAVAFORMSDIR + i_request.getPathInfo();
			File formClassFile = new File(fileName);
			// A path info such as /../../x resolves outside the forms root, so the request gets
			// null instead of a file outside it.
			if(!isWithinDirectory(new File(base + JAVAFORMSDIR), formClassFile))
				return null;
			// Parent directories are created before the existence check, so a request for a
			// missing file under the root still leaves its directories behind.
			formClassFile.getParentFile().mkdirs();
			if(formClassFile.exists())
				return formClassFile;
		}

		return null;
	}

	private static boolean isWithinDirectory(File dir, File file) {
		try
		{
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve .. segments and symbolic links. Appending the separator
			// stops /a/javaforms2 from matching /a/javaforms, and it also rejects the root
			// directory itself.
			return filePath.startsWith(dirPath + File.separator);
		}
		catch(IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	public void handleDoGet(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
	{
		String requestURI = request.getRequestURI();
		if(requestURI!=null && requestURI.contains(JAVAFORMSDIR))
		{
			handleAppletsComDir(request, response);
			return;
		}
		
		ServletConfig cfg = getServletConfig();
		// Each init parameter works as a flag just by being present; its value is never read.
		boolean webHelpOnly = cfg.getInitParameter("webhelponly")!=null;
		boolean admin = cfg.getInitParameter("admin")!=null;
		boolean debug = cfg.getInitParameter("debug")!=null;
		// The whole raw query string is passed on as the client's start URL, not a single
		// parameter.
		String wtUrl = request.getQueryString();
		boolean serveNoJRE = request.getParameter("jre")!=null;
		if(!serveNoJRE)
		{
			writeApplet(request, response, webHelpOnly, admin, debug, false, false, wtUrl);
		}
		else
		{
			response.setContentType("text/html; charset=utf-8");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			// An Expires date of zero is the epoch, so caches treat the page as already expired,
			// which matches the no-cache headers.
			response.setDateHeader("Expires", 0);

			OutputStream os = response.getOutputStream();
			Writer out = null;
			out = new OutputStreamWriter(os, "UTF8");
			try
			{
				write(out, "<html><body>");
				write(out, getNoJRE(getLanguage(request)));
				write(out, "</body></html>");
			}
			catch(IOException e)
			{
				throw e;
			}
			finally
			{
				if(out!=null)
				{
					out.flush();
					out.close();
				}
				if(os!=null)
					os.close();
			}
		}
	}
	
	private void handleAppletsComDir(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		File formClassFile = getFormClassFile(request);
		// A missing file and a path outside the forms root both end as 404.
		if(formClassFile==null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String fileName = formClassFile.getAbsolutePath();
		FileInputStream fis = new FileInputStream(fileName);
		OutputStream os = response.getOutputStream();
		try
		{
			int nBytesRead = 0;
			int i = 0;
			while(true)
			{
				// Copies in chunks of up to 50000 bytes until read returns -1 at end of stream; a
				// zero-byte read just loops again.
				byte[] data = new byte[50000];
				int nRead = fis.read(data);
				if(nRead>0)
					os.write(data, 0, nRead);
				i+=nRead;
				if(nRead<0)
					break;
			}
		}
		catch(IOException e)
		{
			throw e;			
		}
		finally
		{
			if(fis!=null)
				fis.close();
			if(os!=null)
				os.close();
		}
	}

	private static void write(Writer out, String text) throws IOException {
		out.write(text + "\n");
	}

	// Makes a value safe to place inside a quoted HTML attribute.
	private static String escapeAttribute(String text)
	{
		// Each of the five HTML-special characters becomes an entity, so a"b<c turns into
		// a&quot;b&lt;c, and every other character is copied unchanged.
		StringBuffer buf = new StringBuffer(text.length());
		for(int i=0; i<text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
	public static void writeSSOApplet(HttpServletRequest req, Writer out, String wtUrl) throws IOException {
		// Environment selection is skipped only when the session already holds a chosen
		// environment; these entry points always set the SSO flag.
		boolean skipEnvironmentSelection = WebTopServlet.getAttribute(req.getSession(), "rbhp.baan.environment")!=null;
		writeApplet(req, out, false, false, false, skipEnvironmentSelection, true, wtUrl);
	}

	public static void writeSSOApplet(HttpServletRequest req, HttpServletResponse resp, String wtUrl) throws IOException {
		boolean skipEnvironmentSelection = WebTopServlet.getAttribute(req.getSession(), "rbhp.baan.environment")!=null;
		writeApplet(req, resp, false, false, false, skipEnvironmentSelection, true, wtUrl);
	}

	/**
	 * Non-SSO public entry point; it forwards with sso set to false.
	 */
	public static void writeApplet(HttpServletRequest req, HttpServletResponse resp, boolean webHelpOnly, boolean admin, boolean debug, boolean skipEnvironmentSelection, String wtUrl) throws IOException {
		writeApplet(req, resp, webHelpOnly, admin, debug, skipEnvironmentSelection, false, wtUrl);
	}

	private static void writeApplet(HttpServletRequest req, HttpServletResponse resp, boolean webHelpOnly, boolean admin, boolean debug, boolean skipEnvironmentSelection, boolean sso, String wtUrl) throws IOException {
		resp.setContentType("text/html; charset=utf-8");
		resp.setHeader("Pragma", "no-cache");
		resp.setHeader("Cache-Control", "no-cache");
		resp.setDateHeader("Expires", 0);

		OutputStream os = resp.getOutputStream();
		Writer out = null;
		// Closing the writer in finally flushes the UTF-8 encoder before the underlying stream
		// closes, so output written before an exception still reaches the client.
		out = new OutputStreamWriter(os, "UTF8");
		try
		{
			writeApplet(req, out, webHelpOnly, admin, debug, skipEnvironmentSelection, sso, wtUrl);
		}
		finally
		{
			if(out!=null)
			{
				out.flush();
				out.close();
			}
			if(os!=null)
			{
				os.flush();
				os.close();
			}
		}
	}

	private static void writeApplet(HttpServletRequest req, Writer out, boolean webHelpOnly, boolean admin, boolean debug, boolean skipEnvironmentSelection, boolean sso, String wtUrl) throws IOException {
		String appletClassName = "com.calravio.webtop.client.init.Webtop";

		boolean isIExplorer = false;
		String userAgent = req.getHeader("User-Agent");
		if (userAgent != null) {
			// Any user agent that contains msie, in any letter case, is treated as Internet
			// Explorer and gets the object-tag variant below.
			isIExplorer = userAgent.toLowerCase().indexOf("msie")!=-1;
		}

		if(wtUrl!=null)
		{
			String probe = URLDecoder.decode(wtUrl).toLowerCase();
			// The start URL is decoded and lower-cased only for this test. If the decoded text
			// contains < or > it is dropped, unless it also contains <workflow. The original
			// encoded value is what gets written.
			if((probe.indexOf("<")!=-1 || probe.indexOf(">")!=-1) && probe.indexOf("<workflow")==-1)
				wtUrl = null; //hack against cross site scripting attack
		}

		String archives = getArchives(webHelpOnly);
		String classToInstantiate = WebtopProperties.getInstance().getProperty("General", "class.to.instantiate");

		write(out, "<html xmlns='http://www.w3.org/1999/xhtml'>");
		write(out, "<head>");
		// Here only the title depends on webHelpOnly; the archive list also changes through
		// getArchives.
		if(!webHelpOnly)
			write(out, "<title>Infor Web UI</title>");
		else
			write(out, "<title>Infor Web Help</title>");
		write(out, "<link REL=\"SHORTCUT ICON\" HREF=\"../favicon.ico\"/>");
		write(out, "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\">");
		write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/jquery-1.4.2.js\"></script>");
		write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/jquery.json-2.2.js\"></script>");
		write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/infor-companyon-client.js\"></script>");
		
		write(out, "<script TYPE=\"text/javascript\" src=\"../scripts/infor-webui-client.js\"></script>");

		write(out, "<script type=\"text/javascript\">");
		write(out, "");
		write(out, "addEvent = function(obj, evType, fn) {");
		write(out, "    if (obj.addEventListener) {");
		write(out, "      obj.addEventListener(evType, fn, false);");
		write(out, "      return true;");
		write(out, "    } else if (obj.attachEvent) {");
		write(out, "      var r = obj.attachEvent(\"on\"+evType, fn);");
		write(out, "      return r;");
		write(out, "    } else {");
		write(out, "      return false;");
		write(out, "    }");
		write(out, "}");

		// These calls run as soon as the script block is parsed, so the functions must already be
		// defined by the scripts loaded before it. Each one is paired with an unload handler that
		// unregisters it.
		write(out, "registerShortcut();");
		write(out, "registerDrillback();");
		write(out, "registerHelp();");
		write(out, "registerCloseRequest();");
		write(out, "registerPrintToConsole();");

		write(out, "addEvent(window, 'unload', unregisterShortcut);");
		write(out, "addEvent(window, 'unload', unregisterDrillback);");
		write(out, "addEvent(window, 'unload', unregisterHelp);");
		write(out, "addEvent(window, 'unload', unregisterCloseRequest);");
		write(out, "addEvent(window, 'unload', unregisterPrintToConsole);");

		write(out, "");
		
		write(out, "var windowName = null;");
		// On focus the page hands focus to the applet. If the window name has changed since the
		// last focus, it also passes the new name to the applet through jsChangeUrl.
		write(out, "function gotFocus()");
		write(out, "{");
		write(out, "    var fw = document.getElementById('Framework');");
		write(out, "    if (fw != null)");
		write(out, "    {");
		write(out, "        fw.requestFocus();");
		write(out, "        if (window.name != windowName)");
		write(out, "        {");
		write(out, "            windowName = window.name;");
		write(out, "            if (windowName != null)");
		write(out, "                fw.jsChangeUrl(windowName);");
		write(out, "        }");
		write(out, "    }");
		write(out, "}");
		
		write(out, "window.onbeforeunload = beforeClose;");
		// Returning a string from onbeforeunload makes the browser ask before leaving. The
		// localized message is returned only when the applet reports that a close message is
		// needed, and only after it has saved its navigation state.
		write(out, "function beforeClose()");
		write(out, "{");
		write(out, "    document.getElementById('Framework').jsSaveBackendNavigation();");
		write(out, "	if (document.getElementById('Framework').jsShouldShowCloseMessage())");
		write(out, "	{");
		write(out, "		return \"" + ResourceManager.getMessage(getLanguage(req), "webtop.beforeunload", new String[0]) +"\";");
		write(out, "	}");
		write(out, "}");
		write(out, "window.onunload = onClose;");
		write(out, "function onClose()");
		write(out, "{");
		write(out, "    document.getElementById('Framework').jsStop();");
		write(out, "}");
		write(out, "</script>");

		write(out, "</head>");
		
		// The opening body tag is built from plain writes so its attributes stay on one line;
		// write adds the newline after the closing bracket.
		out.write("<body style='margin:0; width=100%; height=100%' scroll='no'");
		out.write(" onfocus='gotFocus()' ");
		write(out, ">");

		write(out, "<div style='width:100%; height:100%; position:absolute; z-index:50;' id='webuidiv' >");

		String heapSpaceSize = WebtopProperties.getInstance().getHeapSpaceSize();

		if(isIExplorer){
			String objectTag;
			// Both branches give the applet the id Framework, which the script functions above
			// look up.
			objectTag = "<object name='Framework' id='Framework' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width=100% height=100% MAYSCRIPT";
			objectTag+="        codebase='../jre/jre-1_5_0-windows-i586.exe#Version=1,5,0,0'>";
			objectTag+="        <PARAM NAME='type' VALUE='application/x-java-applet;version=1.5'>";
			objectTag+="        <PARAM NAME='codebase' VALUE='../applets'>";
			objectTag+="        <PARAM NAME='code' VALUE='" + appletClassName + ".class'>";
			objectTag+="        <PARAM NAME='cache_archive' VALUE='" + archives + "'>";
			if(classToInstantiate!=null) {
				objectTag+="        <PARAM NAME='class_to_instantiate' VALUE='" + classToInstantiate + "'>";
			}
			if(StringUtil.notEmpty(heapSpaceSize))
				objectTag+="        <PARAM name='java_arguments' value='-Xmx" + heapSpaceSize + "m'>";
			objectTag+="        <PARAM NAME='image' VALUE=''>";
	
			if(webHelpOnly)
				objectTag+="        <PARAM NAME='webhelponly' VALUE='true'>";
			if(admin)
				objectTag+="        <PARAM NAME='admin' VALUE='true'>";
			if(debug)
				objectTag+="        <PARAM NAME='debug' VALUE='true'>";
			if(wtUrl!=null)
				objectTag+="        <PARAM NAME='webtopurl' VALUE='" + escapeAttribute(wtUrl) + "'>";
			if(sso)
				objectTag+="        <PARAM NAME='sso' VALUE='true'>";
			// Only this object branch passes the selected environment's BAANVERSION as erpVersion.
			// A failure while looking it up is printed, and the parameter is left out.
			if(skipEnvironmentSelection)
			{
				objectTag+="        <PARAM NAME='skipenv' VALUE='true'>";
				try
				{
					String selectedEnv = (String)WebTopServlet.getAttribute(req.getSession(), "rbhp.baan.environment");
					if(selectedEnv!=null && selectedEnv.length()>0)
					{
						String erpVersion = WebtopProperties.getInstance().getBaanEnvironmentParam(selectedEnv, "BAANVERSION");
						objectTag+="        <PARAM NAME='erpVersion' VALUE='" + erpVersion + "'>";
					}
				}
				catch(Exception e) {e.printStackTrace();}
			}
			// The no-JRE text sits inside the object element, so a browser without a Java plug-in
			// shows it instead of the applet.
			objectTag += getNoJRE(getLanguage(req));
			objectTag += "</object>";
			write(out, objectTag);
		}
		else{
			write(out, "<EMBED name=\"Framework\" id=\"Framework\" type=\"application/x-java-applet;version=1.5\" width=\"100%\" MAYSCRIPT");
			write(out, "       height=\"100%\" align=\"baseline\" codebase=\"../applets\" code=\"" + appletClassName + ".class\" image=\"\" ");
			if(StringUtil.notEmpty(heapSpaceSize))
				write(out, "       java_arguments=\"-Xmx" + heapSpaceSize + "m\"");
			if(webHelpOnly)
				write(out, "          webhelponly=\"true\"");
			if(admin)
				write(out, "          admin=\"true\"");
			if(debug)
				write(out, "          debug=\"true\"");
			if(wtUrl!=null)
				write(out, "          webtopurl=\"" + escapeAttribute(wtUrl) + "\"");
			if(sso)
				write(out, "          sso=\"true\"");
			if(skipEnvironmentSelection)
				write(out, "          skipenv=\"true\"");
			if(classToInstantiate!=null) {
				write(out, "          class_to_instantiate=\"" + classToInstantiate + "\"");
			}
			write(out, "          archive=\"" + archives + "\">");
			// A browser that does not run the embed shows the NOEMBED content, which carries the
			// same no-JRE notice.
			write(out, "   <NOEMBED>");
			write(out, getNoJRE(getLanguage(req)));
			write(out, "   </NOEMBED>");
			write(out, "</EMBED>");
		}

		write(out, "</div>");

		write(out, "</body>");
		write(out, "</html>");
	}

	/**
	 * Writes a zero-sized applet with the caller's id and class. Unlike the main page, the code
	 * value is used as given, without .class appended, and the archive list is always the full
	 * non-help one.
	 */
	public static void writeHiddenApplet(Writer out, boolean isIExplorer, String appletClassName, String name, String lang, String query)  throws IOException {
		String heapSpaceSize = WebtopProperties.getInstance().getHeapSpaceSize();
		String archives = getArchives(false);
		
		if(isIExplorer){

			String objectTag;
			objectTag = "<object name='Framework' id='" + name + "' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width='0' height='0' MAYSCRIPT";
			objectTag+="    codebase='../jre/jre-1_5_0-windows-i586.exe#Version=1,5,0,0'>";
			objectTag+="    <PARAM NAME='type' VALUE='application/x-java-applet;version=1.5'>";
			objectTag+="    <PARAM NAME='codebase' VALUE='../applets'>";
			objectTag+="    <PARAM NAME='code' VALUE='" + appletClassName + "'>";
			objectTag+="    <PARAM NAME='cache_archive' VALUE='" + archives + "'>";
			if(query!=null) {
				objectTag+="        <PARAM NAME='query' VALUE='" + query + "'>";
			}
			if(StringUtil.notEmpty(heapSpaceSize))
				objectTag+="    <PARAM name='java_arguments' value='-Xmx" + heapSpaceSize + "m'>";
			objectTag+="    <PARAM NAME='image' VALUE=''>";

			objectTag += getNoJRE(lang);
			objectTag += "</object>";
			write(out, objectTag);
		}
		else{
			write(out, "<EMBED name='" + name + "' id='" + name + "' type='application/x-java-applet;version=1.5' width='0' MAYSCRIPT");
			write(out, "       height='0' align='baseline' codebase='../applets' code='" + appletClassName + "' image=''");
			if(StringUtil.notEmpty(heapSpaceSize))
				write(out, "       java_arguments=\"-Xmx" + heapSpaceSize + "m\"");

			if(query!=null) {
				write(out, "          query=\"" + query + "\"");
			}

			write(out, "          archive=\"" + archives + "\">");
			write(out, "   <NOEMBED>");
			write(out, getNoJRE(lang));
			write(out, "   </NOEMBED>");
			write(out, "</EMBED>");
		}
	}
	
	private static String getArchives(boolean webHelpOnly)
	{
		StringBuffer arch = new StringBuffer(100);
		// The order is fixed: shared libraries first, then the navigation and per-backend jars
		// unless webHelpOnly is set, then the two jviews jars and any configured additions. With
		// backends crm and eboks and no additions, the list ends
		// webtop.jar,navigation.jar,crm.jar,jviews-gantt-all.jar,jviews-framework-all.jar.
		arch.append("jide-common.jar,jide-dock.jar,commons-codec-1.5.jar,init.jar,webtop.jar");
		if(!webHelpOnly)
		{
			arch.append(",navigation.jar");
			Collection backends = WebtopProperties.getInstance().getAvailableBackends(true);
			for(Iterator iter=backends.iterator(); iter.hasNext(); )
			{
				String backend = (String)iter.next();
				// The eboks backend gets no jar of its own.
				if(!backend.equals("eboks"))
					arch.append("," + backend + ".jar");
			}
		}
		arch.append(",jviews-gantt-all.jar,jviews-framework-all.jar");
		
		String addJars = WebtopProperties.getInstance().getProperty("General", "applet.classpath.additions");
		// The additions property is appended as it stands, so it must already be a comma-separated
		// list of jars.
		if(addJars!=null)
			arch.append("," + addJars);
		
		return arch.toString();
	}

	public static String getNoJRE(String language) {
		// The JRE download URL is passed as the message's first argument.
		return ResourceManager.getMessage(language, "webtop.nojre", new String[] {WebtopProperties.getInstance().getJreDownloadUrl()});
	}
}
