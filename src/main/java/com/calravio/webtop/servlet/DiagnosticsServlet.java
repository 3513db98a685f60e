/*
 * Serves a no-cache HTML diagnostics page. The first request checks that WebtopProperties loads
 * and that the jars needed by webtop and by each available backend are on the classpath. The check
 * can be skipped with ignoreclasspath=true. When the check passes or is skipped, one Diagnostic is
 * built and kept, so later requests skip the check and show general info directly. When only
 * backend jars are missing, the error page posts back to the same URI with a hidden field, letting
 * the user carry on. The nested Single class offers synchronized wait/notifyAll on one static
 * instance, which the constructor creates.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DiagnosticsServlet extends WebTopServlet
{
    /**
     * Built lazily by the first request whose classpath check passes or is bypassed; once set, no
     * later request runs verifyClassPath again.
     */
    private Diagnostic m_diagnostic = null;
    /**
     * Set in init; the Diagnostic constructor receives it, so init must run before the first
     * request.
     */
    private ServletContext m_servletContext;
    
    /**
     * Shared by every instance of this servlet; the constructor creates it only while it is still
     * null.
     */
    private static Single s_singleObject = null; // object to use wait/notify mechanism
    
    //class Single for Wait/Notify
    public class Single
    {
        /**
         * Blocks the calling thread until another thread calls callNotifyAll on the same Single;
         * an interrupt ends the wait and returns quietly.
         */
        public synchronized void callWait()
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {}
        }

        /**
         * Wakes every thread currently blocked in callWait on this same object.
         */
        public synchronized void callNotifyAll()
        {
            notifyAll();
        }
        
        public Single() {}
    }
    
    /**
     * Only the first instance constructed creates the shared Single; later ones reuse it.
     */
    public DiagnosticsServlet()
    {
        if (s_singleObject == null)  
            s_singleObject = new Single();
    }
    
    
    /**
     * POST is handled the same as GET, because the classpath error form submits with METHOD=POST.
     */
    public final void handleDoPost(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        handleDoGet(req, res);
    }

    
    public final void handleDoGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        // no caching!    
        res.setContentType("text/html");
        res.setHeader("Pragma", "no-cache");
        res.setHeader("Cache-Control", "no-cache");
        res.setDateHeader("Expires", 0);       
        PrintWriter out = res.getWriter();
         
        // The request URI becomes the error form's action, so "Continue" posts back to this same
        // servlet.
        String servletPath = req.getRequestURI();
         
        //Get the session timeout interval of this servlet
        HttpSession session = req.getSession(true);
        // getSession(true) creates a session if needed; the timeout in seconds is passed on to
        // showGeneralInfo.
        int sessionTimeOut = session.getMaxInactiveInterval();
        
        if (m_diagnostic == null)
        {
            boolean checkOK = false;
            // Set by the hidden form field; compared ignoring case, so "TRUE" also bypasses the
            // check.
            String bypassClasspath = req.getParameter("ignoreclasspath");
            if (bypassClasspath != null && bypassClasspath.equalsIgnoreCase("true"))
                checkOK = true;
            else
                checkOK = verifyClassPath(servletPath, out);

            if (checkOK)
            {
                m_diagnostic = new Diagnostic(m_servletContext);
                // The server name is stored statically, taken from the host of the request that
                // first created the Diagnostic.
                Diagnostic.setServerName(req.getServerName());
            }
        }

        if (m_diagnostic != null)
        {
            // General info is written only without a category parameter; with one, nothing more is
            // written before the writer closes.
            if (req.getParameter("category") == null)
                m_diagnostic.showGeneralInfo(servletPath, out, sessionTimeOut);    
        }
        out.close();
    }


    // run once
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        m_servletContext = config.getServletContext();
    }

    
    // verify whether all the files needed were found in the classpath
    private boolean verifyClassPath(String servletPath, PrintWriter out)
    {
        // Collects the error lines; they are printed only when at least one check failed.
        StringBuffer html = new StringBuffer();
        boolean checkOK = true;
        // Decides whether the "Continue" button is offered; it is cleared when the properties are
        // missing or a jar webtop itself needs is missing.
        boolean errorsArePermitted = true;
        // True for exactly one loop pass, the first, which checks webtop's own jars before any
        // backend.
        boolean webtopJar = true;
        
        WebtopProperties webtopProperties = WebtopProperties.getInstance();
        
        if (webtopProperties == null)
        {
            html.append("<BR><B>WebtopProperties.xml is not in the classpath.</B><BR>");
            checkOK = false;
            errorsArePermitted = false;
        }
        
        // Check if all the required libraries (for the available backends and for webtop itself) are in the classpath
        if (errorsArePermitted == true)
        {
            Collection availableBackends = webtopProperties.getAvailableBackends(true);
            
            // The extra condition gives one pass even with no backends; with two backends there
            // are three passes: webtop's jars, then backend A, then backend B.
            for (Iterator it = availableBackends.iterator(); it.hasNext() || webtopJar == true; ) 
            {
                AbstractBackend backend = null;
                AbstractBackend.RequiredJar[] requiredJars = null;
                
                // first check for all required jars for webtop itself
                if (webtopJar == true) 
                {
                    requiredJars = new AbstractBackend.RequiredJar[] {
                            new AbstractBackend.RequiredJar("com.calravio.webtop.util.VersionInfo", "webtop.jar"),
                            new AbstractBackend.RequiredJar("org.apache.log4j.Category", "log4j.jar"),
                            new AbstractBackend.RequiredJar("org.apache.xerces.parsers.SAXParser", "xercesImpl.jar"),
                            new AbstractBackend.RequiredJar("javax.xml.transform.Transformer", "xml-apis.jar")
                    };
                    // Cleared so that every later pass takes the next backend id from the
                    // iterator.
                    webtopJar = false; 
                }
                else
                {
                    String backendId = (String) it.next();
                    backend = webtopProperties.getBackend(backendId);
                    requiredJars = backend.getRequiredJars();
                }
                  
                for (int i = 0; i < requiredJars.length; i++)
                {
                    AbstractBackend.RequiredJar requiredJar = requiredJars[i];
                    // Every jar is checked, so the page lists all missing libraries, not just the
                    // first.
                    if (requiredJar.isJarInClassPath() == false) 
                    {
                        checkOK = false;
                        // if the jars belong to a backend, display the backend name in error
                        html.append("<BR><B>" + requiredJar.m_jarName + " not in the classpath.");
                        // A non-null backend means the missing jar belongs to a backend, which
                        // still allows continuing; a missing webtop jar does not.
                        if (backend != null) 
                            html.append("This library is needed for backend " + backend.getIdentifier() + ".</B><BR>");
                        else 
                        {
                            html.append("This library is needed for webtop itself.</B><BR>");
                            errorsArePermitted = false;
                        }
                    }                        
                }
            }
        }
        
        // display any error found earlier
        if (!checkOK)
        {
            out.println("<HTML><HEAD><TITLE>Web server info</TITLE></HEAD>");
            out.println("<BODY oncontextmenu='return false'>");
            out.println("<FORM ACTION=\"" + servletPath + "\" METHOD=\"POST\">");
            out.println("<H2>Error in classpath settings (if a file is not found in the classpath, this can also mean that the file is not on disk):</H2>");
            out.println(html.toString());
            // The submit button and hidden bypass field appear only when the missing jars all
            // belong to backends.
            if (errorsArePermitted)
            {
                out.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue despite the warnings\"/><BR>");
                out.println("<INPUT TYPE=\"HIDDEN\" NAME=\"ignoreclasspath\" VALUE=\"true\"/>");
            }
            out.println("</FORM>");
            out.println("</BODY><HTML>");
            out.flush();
        }
        
        // True only when the properties were found and every required jar was found.
        return checkOK;
    }
}
