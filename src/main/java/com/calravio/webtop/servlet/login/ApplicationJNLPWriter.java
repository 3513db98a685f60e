/*
 * Answers a Java Web Start launch request with a JNLP descriptor naming the client application,
 * its jars and its startup arguments. The instance writeJNLP works out the environment, the query,
 * the mode flags from servlet init parameters and the codebase URL. It then lets an existing SSO
 * session prepare or abort the launch, and passes everything to the static writeJNLP, which prints
 * the XML. A static mapper, shared by all requests, gives each environment its own numbered init
 * jar. Requests carrying sso_id go to an SSO handler instead and get no descriptor.
 */
package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.branerix.webui.server.sso.ISSOJNLPHandler;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.cas.CasSSOJNLPHandler;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ApplicationJNLPWriter implements IJNLPWriter {

	private static final Logger LOG = Logger.getLogger(ApplicationJNLPWriter.class);
    /**
     * Static, so environment-to-jar numbers persist across requests and stay stable for the
     * lifetime of the loaded class.
     */
    private static JNLPEnviromentMapper s_environments = new JNLPEnviromentMapper();

    private static class JNLPEnviromentMapper{
        /**
         * Caps distinct environments at nine, so numbered jars run from init1.jar to init9.jar.
         */
        private final int MAX_INITJAR = 9;
        private int m_count = 0;
        private Hashtable<String, Integer> m_environments = new Hashtable<String, Integer>();  // maps environment to integer

        /**
         * Synchronized because concurrent requests share m_count and the table. For example,
         * registering "A" gives init1.jar, "B" gives init2.jar, and "A" again reuses init1.jar. A
         * tenth distinct environment gets null and is logged, and the caller then falls back to
         * initNoSis.jar. Entries are never removed, so the limit counts every environment seen
         * since the class loaded.
         */
        public synchronized String registerEnvironment(String environment)
        {
            Integer i = m_environments.get(environment);
            if(i == null)
            {
                if(m_count >= MAX_INITJAR)
                {
                    LOG.error("Maximum number of registered environments reached. WebTop cannot be shared for environment: "+environment);
                    return null;
                }
                ++m_count;
                i = new Integer(m_count);
                m_environments.put(environment, i);
                LOG.info("Registered environment:"+environment);
            }
            return "init"+i+".jar";
        }
    }
	/* (non-Javadoc)
	 * @see com.calravio.webtop.servlet.login.IJNLPWriter#writeJNLP(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.ServletConfig)
	 */
	public void writeJNLP(HttpServletRequest req, HttpServletResponse res, ServletConfig config) throws IOException,
			ServletException {
		
        // Creates a session if none exists, so the SSO check and attribute lookups below always
        // have one to work with.
        HttpSession session = req.getSession();
        boolean checkForEnvironment = true;
        boolean ssoHandled = SSOSessionAccess.hasSSOSession(session);
        String query = "";
        String env = null;
        // A request with sso_id is a callback for SSO validation. It uses the session's own
        // handler when an SSO session exists, otherwise a CAS handler, and returns without writing
        // a JNLP.
        if(req.getParameter("sso_id") != null)
        {
            ISSOJNLPHandler sh = (ssoHandled) ? SSOSessionAccess.getSSOSession(session).getSSOJNLPHandler() : new CasSSOJNLPHandler();
            sh.check(req);
            return;
        }
        // A profile start carries its original query in query.string, and the environment is
        // parsed from that query. Registering a shared init jar is skipped in this case.
        if("start.profile".equals(req.getParameter("webtop.method")))
        {
            checkForEnvironment = false;
            query = req.getParameter("query.string");
            env = (String)WebtopServletRequest.getNameValues(query, false).get("baan.environment");
        }
        else
        {
            // Otherwise the environment stored in the session wins over a baan.environment request
            // parameter.
            query = req.getQueryString();
            env = (String)WebTopServlet.getAttribute(session, "rbhp.baan.environment");
            if(env == null)
                env = req.getParameter("baan.environment");
        }

        ServletConfig servletConfig = config;
        // Modes depend only on whether an init parameter is present, not on its value.
        boolean webhelponly = (servletConfig.getInitParameter("webhelponly") != null);
        boolean admin = (servletConfig.getInitParameter("admin") != null);
        boolean debug = (servletConfig.getInitParameter("debug") != null);

        StringBuffer codebase = new StringBuffer();
        codebase.append(req.isSecure() ? "https://" : "http://");
        codebase.append(req.getServerName());
        if (req.getServerPort() != (req.isSecure() ? 443 : 80))
        {
            codebase.append(':');
            codebase.append(req.getServerPort());
        }
        String contextPath = req.getContextPath();
                
        if (null != contextPath)
        {
            if (!contextPath.startsWith("/")) {codebase.append("/");}
            codebase.append(contextPath);
        }

        boolean failedSSO = false;
        // Only an existing SSO session gets to prepare the environment. A false result means the
        // launch cannot proceed.
        if(ssoHandled)
        {
            failedSSO = !SSOSessionAccess.getSSOSession(session).getSSOJNLPHandler().prepare(session, env);
        }
        // On SSO failure, returns an uncached HTML page that closes its window instead of a
        // descriptor.
        if(failedSSO)
        {
            res.setContentType("text/html; charset=utf-8");
            res.setHeader("Pragma", "no-cache");
            res.setHeader("Cache-Control", "no-cache");
            res.setDateHeader("Expires", 0);
            ServletOutputStream os = res.getOutputStream();
            Writer wtr = new OutputStreamWriter(os, "UTF8");
            wtr.write("<html><body onload=\"javascript:window.close()\"></body></html>");
            wtr.flush();
            wtr.close();
            return; 
        }
        // Write the JNLP
        writeJNLP(req, res, webhelponly, admin, debug, codebase.toString(), req.getRequestURI() , query, checkForEnvironment, env);

	}
	
	/**
	 * Prints the descriptor straight to the response writer. It can also be called from outside
	 * with precomputed values, and uri is accepted but not used in the output.
	 */
	public static void writeJNLP(HttpServletRequest req, HttpServletResponse res, boolean webhelponly, boolean admin, boolean debug, String codebase, String uri, String
            queryString, boolean   checkForEnvironment, String   env) throws IOException
    {
        HttpSession session = req.getSession();
        String initjar = null;

        boolean hasPgt = WebTopServlet.getAttribute(session, "pgt") != null;
        String userid = (String)WebTopServlet.getAttribute(session, "webtop.user");

        // Environment-specific init jars are only used when environment checking is on and an
        // environment is known.
        if(checkForEnvironment && env != null)
        {
            initjar = s_environments.registerEnvironment(env);
        }
        if(initjar == null)
        {
            initjar = "initNoSis.jar";
        }
        
        // Last-Modified is set to now on each response, so the launcher sees the descriptor as
        // fresh every time.
        res.setContentType("application/x-java-jnlp-file;charset=UTF-8");
        res.setDateHeader("Last-Modified", (new Date()).getTime());

        // get all of the java libraries necessary to run webtop
        WebtopProperties props = WebtopProperties.getInstance();

        PrintWriter out = res.getWriter();

        String heapSpaceSize = WebtopProperties.getInstance().getHeapSpaceSize();
        
        // Write the JNLP start
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<jnlp spec=\"1.0+\"");
        out.println("      codebase=\"" + codebase + "\">");
        out.println("\t<information>");
        if(webhelponly)
			out.println("\t  \t<title>Sample Web Help</title>");
		else if(admin)
			out.println("\t  \t<title>Sample Web UI Administration</title>");
		else if(debug)
			out.println("\t  \t<title>Sample Web UI (debug)</title>");
		else
			out.println("\t  \t<title>Sample Web UI</title>");
        out.println("\t  \t<vendor>Sample Vendor</vendor>");
        out.println("\t  \t<homepage href=\"http://www.sample.example\"/>");
        out.println("     \t<description>Sample Web UI, Web-based Rich Client User Interface framework</description>");
        out.println("\t\t<description kind=\"short\">Sample Web UI</description>");
		if(webhelponly)
			out.println("\t\t<icon href=\"webhelp.gif\"/>");
		else
			out.println("\t\t<icon href=\"webtop.gif\"/>");
        out.println("\t</information>");
        out.println("\t<security>");
        out.println("\t\t<all-permissions/>");
        out.println("   </security>");
		// always check for updates of the jnlp files
		out.println("   <update check=\"always\" />");
        out.println("\t<resources>");
        // A j2se element with a max heap in megabytes appears only for a non-blank heap size; for
        // example, "512" becomes max-heap-size="512m".
        if(null != heapSpaceSize && !heapSpaceSize.trim().equals(""))
       		out.println("     <j2se version=\"1.6\" max-heap-size =\"" + heapSpaceSize + "m\"/>");
        // The chosen init jar is listed first among the jars.
        out.println("\t\t<jar href=\"applets/" + initjar + "\"/>");
        out.println("\t\t<jar href=\"applets/webtop.jar\"/>");
        out.println("\t\t<jar href=\"applets/jide-common.jar\"/>");
        out.println("\t\t<jar href=\"applets/jide-dock.jar\"/>");
        out.println("       <jar href=\"applets/commons-codec-1.5.jar\"/>");
        // Help-only launches leave out all backend jars.
        if (!webhelponly)
        {
            // One jar per available backend, named after the backend.
            for (String backend : (Collection<String>) (Collection) props.getAvailableBackends(true))
            {
                // eboks is the only exception to the rule
                if (backend.equals("eboks"))
                    continue;
                props.getBackend(backend);
                out.println("\t\t<jar href=\"applets/" + backend + ".jar\"/>");
            }
        }
        out.println("       <jar href=\"applets/infor-gantt.jar\"/>");
        out.println("       <jar href=\"applets/jviews-gantt.jar\"/>");
        out.println("\t</resources>");
        out.println("   <application-desc main-class=\"com.calravio.webtop.client.init.WebUI\">");
        out.println("\t\t<argument>" + codebase + "</argument>");
        // Exactly one mode argument follows the codebase, checked in the order webhelponly, admin,
        // debug. The query string is passed only in normal mode.
        if(webhelponly)                                             
            out.println("\t\t<argument>webhelponly</argument>");
		else if(admin)
			out.println("\t\t<argument>admin</argument>");
		else if(debug)
			out.println("\t\t<argument>debug</argument>");
		else if(queryString != null)
        {
            // When the session holds a "pgt" attribute, the client gets sso_id, built from SE's
            // output for the session id, plus the user id. It also gets skipenv=true when an
            // environment is already known.
            if(hasPgt)
            {
                queryString += ("&sso_id="+SE.getInstance().es(session.getId())+"&sso_user="+userid);
                if(env != null)
                    queryString += "&skipenv=true";
            }
            // Rewrites webtop.method=silent.login into silent.login=handled, then normalizes and
            // trims. The argument is written only if something is left, so an empty query adds no
            // argument.
            String query = StringUtil.normalize(queryString.replaceAll("webtop.method=silent.login", "silent.login=handled")).trim();
            if(query.length() > 0)
                out.println("\t\t<argument>"+query+"</argument>");
        }
        out.println("\t</application-desc>");
        out.println("</jnlp>");
    }
}
