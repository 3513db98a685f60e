package ilog.views.gantt.servlet;

import com.ibm.icu.util.ULocale;

import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.internal.IlvEnvironmentUtil;
import ilog.views.util.servlet.IlvAbstractServerActionParser;
import ilog.views.util.servlet.IlvServletLocaleUtil;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The <CODE>IlvGanttServlet</CODE> class allows using JViews Gantt
 * in a Java HTTP servlet.
 * <ul>
 * <li>Server actions can be defined with annotations on a Servlet method
 * or in the deployment descriptor (web.xml).</li>
 * <li>The <CODE>hitmap</CODE> init parameter sets the hit map definition
 * of the servlet support.</li>
 * </ul>
 * 
 * <a name="request"/>
 * <h3><I>Request types</I></h3>
 * <ul>
 * <li><CODE>image</CODE>: returns the image of the chart.</li>
 * <li><CODE>hitmap</CODE>: returns the hit map of an area of the chart.</li>
 * <li><CODE>capabilities</CODE>: returns the client capabilities of the chart.</li>
 * </ul>
 * 
 * <a name="parameter"/>
 * <h3><I>Common Parameters</I></h3>
 * <ul>
 * <li><CODE>request</CODE>: the request type.</li>
 * <li><CODE>componentHeight</CODE>: the height of the component.</li>
 * <li><CODE>componentWidth</CODE>: the width of the component.</li>
 * <li><CODE>comp</CODE>: the actual parts of the <CODE>IlvHierarchyChart</CODE>
 *  returned in the response: sheet, table and chart.</li> 
 * </ul>
 * 
 * <h3><I>Image Request Parameters</I></h3>
 * <ul> 
 * <li><CODE>format</CODE>: specifies the format of the returned image.</li>  
 * <li><CODE>hpos</CODE>: horizontal position of the display area.</li> 
 * <li><CODE>vpos</CODE>: vertical position of the display area.</li>
 * </ul>
 * 
 * <h3><I>HitMap Request Parameters</I></h3>
 * <ul>
 * <li><CODE>hitInfo</CODE>: hit map information.</li> 
 * <li><CODE>imapGenerator</CODE>: specifies the format of the returned 
 * <CODE>MAP</CODE> tag.</li> 
 * </ul>
 */
@SuppressWarnings("serial")
public abstract class IlvGanttServlet extends HttpServlet {
     
    private IlvGanttServletSupport servletSupport;

    private IlvServletConfigParameters configParameters;

    @Override
    public void init(ServletConfig config) throws ServletException {
        // The configuration parameters are captured before getServletSupport runs, because
        // creating the support copies them into it; reversing the order would hand the support a
        // null.
        super.init(config);
        configParameters = new IlvServletConfigParameters(config);
        String hitmapDef = config.getInitParameter("hitmap");
        IlvGanttServletSupport support = getServletSupport();
        // An empty hitmap parameter counts as absent and leaves the support's default definition
        // in place.
        if (hitmapDef != null && hitmapDef.length() > 0) {
            support.getHitmapSupport().setHitmapDefinition(hitmapDef);
        }
        // Annotations on this servlet are parsed before web.xml, so a web.xml action with the same
        // name is registered last.
        IlvAbstractServerActionParser parser = new IlvGanttServerActionsParser(support);
        parser.parserServerActionAnnotation(this);
        parser.parserServerActionWebXML(config);
    }

    /**
     * creates the <CODE>IlvGanttServletSupport</CODE> when the Servlet 
     * initialized.
     * 
     * @return the <CODE>IlvGanttServletSupport</CODE> used by the Servlet
     */
    protected abstract IlvGanttServletSupport createServletSupport();

    /** 
     * Gets the Servlet support logic.
     * @return the Servlet support logic
     */
    protected IlvGanttServletSupport getServletSupport() {
        // Double-checked lazy creation: init may run before any request, but concurrent requests
        // must still see a single support instance. The field is not volatile, so visibility
        // depends on the servlet container's own synchronization.
        if (servletSupport == null) {
            synchronized(this) { // Double-checked locking
                if (servletSupport == null) {
                    servletSupport = createServletSupport();
                    // The support is wired to the config parameters and context only once, at
                    // creation; a later change to configParameters does not reach it.
                    servletSupport.setConfigParameters(getConfigParameters());
                    servletSupport.setServletContext(getServletContext());
                }
            }
        }
        return servletSupport;
    }

    /**
     * Reurns the configuration parameters set in the deployment descriptor.
     * @return the configuration parameters set in the deployment descriptor
     */
    protected IlvServletConfigParameters getConfigParameters() {
        return configParameters;
    }

    /**
     * Can be overriden to initiate session objects based on the HTTP session.
     * @param req the incoming request
     * @throws ServletException Invalid or missing input from http request
     */
    protected void prepareSession(HttpServletRequest req) throws ServletException {
    }

    /**
     * Responds to server request by handling it.
     * 
     * @param req the incoming request
     * @param resp the outgoing response  
     * @throws javax.servlet.ServletException Invalid or missing input from the 
     * HTTP request
     * @throws java.io.IOException I/O problem encountered while 
     * writing to the output stream
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
                    throws IOException, ServletException {
        // prepareSession runs before the web-server-thread flag and locale are set, and an
        // exception here skips the finally block below.
        prepareSession(req);

        // Indicate to IlvGraphic that its managers will run inside the web
        // server, that is, in an HTTP thread.
        IlvEnvironmentUtil.setWebServerThread(true);

        // The locale stays null when the thread already has one, so only a locale installed here
        // is cleared in finally and a caller's locale is left alone.
        ULocale locale = null;
        // Set the appropriate locale for the current thread.
        if (IlvLocaleUtil.getThreadULocale() == null) {
            locale = IlvServletLocaleUtil.getULocale(IlvServletLocaleUtil.LocaleContext.SERVLET, req);
        }
        if (locale != null) {
            IlvLocaleUtil.setThreadULocale(locale);
        }
        try {
            // handleRequest returning false means no handler accepted the request; both branches
            // below turn that into a ServletException rather than an empty response.
            if (!getServletSupport().handleRequest(req, resp)) {
                // The request was not handled: report an unknown or missing request type.
                String request = req.getParameter("request");
                // A present but unknown request type and a missing one get different localized
                // messages.
                if (request != null) {
                    String s = IlvResourceUtil.getCurrentLocaleString(IlvGanttServlet.class,
                            "unrecognizedRequestType");
                    throw new ServletException(MessageFormat.format(s, "request", request));
                } else {
                    String s = IlvResourceUtil.getCurrentLocaleString(IlvGanttServlet.class,
                            "paramNotFound");
                    throw new ServletException(MessageFormat.format(s, "request"));                    
                }
            }
        } finally {
            // Reset the locale for this thread.
            if (locale != null) {
                // Resetting to null instead of a saved value is correct only because this branch
                // runs when no thread locale was set beforehand.
                IlvLocaleUtil.setThreadULocale(null);
            }
            // Clear the indication set previously indicating that the code
            // will run inside an HTTP thread.
            IlvEnvironmentUtil.setWebServerThread(false);
        }
    }

    /**
     * Responds to server request by handling it.
     * 
     * @param req the incoming request
     * @param resp the outgoing response  
     * @throws javax.servlet.ServletException Invalid or missing input from the
     *  HTTP request
     * @throws java.io.IOException I/O problem encountered while writing to the 
     * output stream
     */
    public void doPost (HttpServletRequest req, HttpServletResponse resp)
                    throws IOException, ServletException {
        // POST is treated exactly like GET, so parameters may come from either the query string or
        // the form body.
        doGet(req, resp);
    }

}
