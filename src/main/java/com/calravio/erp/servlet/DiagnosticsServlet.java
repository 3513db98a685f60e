/*
 * Serves an uncached HTML diagnostics page, with GET and POST handled alike, and the "category"
 * request parameter chooses which report is written. init stores the servlet context. Each request
 * builds a fresh Diagnostic from that context, gives it the request's server name, and hands it
 * the writer for the general, connection-test, environment, active or peak-reset output. The
 * "checkenv" category answers with an HTTP status instead of a page: plain "OK" on success,
 * otherwise an error code and message. An unknown category gets a 400.
 */
package com.calravio.erp.servlet;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Description: Servlet to display information of the currently running WebTop
 */
public class DiagnosticsServlet extends WebTopServlet
{
    /**
     * Reassigned on every request in handleDoGet, so it holds the Diagnostic built for the latest
     * request.
     */
    private Diagnostic m_diagnostic = null;

    /**
     * Set in init and passed to each new Diagnostic; it is null until init has run.
     */
    private ServletContext m_servletContext;


    /**
     * POST is delegated to GET, so category and the other parameters may come from the query
     * string or a form body.
     */
    public final void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        handleDoGet(a_request, a_response);
    }

    public final  void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        // disable page caching
        a_response.setContentType("text/html");
        a_response.setHeader("Pragma", "no-cache");
        a_response.setHeader("Cache-Control", "no-cache");
        a_response.setDateHeader("Expires", 0);
        PrintWriter out = a_response.getWriter();

        String uri = a_request.getRequestURI();
        // getSession(true) creates a session when none exists, so a timeout in seconds is always
        // available for the general page.
        int sessionTimeout = a_request.getSession(true).getMaxInactiveInterval();

        m_diagnostic = new Diagnostic(m_servletContext);
        m_diagnostic.setServerName( a_request.getServerName());
        // The server name is also set statically on the webtop-level Diagnostic class, not only on
        // this instance.
        com.calravio.webtop.servlet.Diagnostic.setServerName( a_request.getServerName());
        if (m_diagnostic != null)
        {
        	// Get category
            final String category = a_request.getParameter("category");
            if (category == null)
            {
                // With no category at all, the general information page is written.
                m_diagnostic.showGeneralInfo(uri, out, sessionTimeout);
            } 
            else if(category.equalsIgnoreCase("connect")) 
            {
            	// These values are URL-decoded once more after the container's own decoding; null
            	// or empty values pass through unchanged.
            	String environmentName = doUrlDecode(a_request.getParameter("name"));        	
            	String userName = doUrlDecode(a_request.getParameter("userName"));
            	String password = doUrlDecode(a_request.getParameter("password"));
            	String tenant = doUrlDecode(a_request.getParameter("tenant"));
            	m_diagnostic.showTestConnection(environmentName, userName, password, tenant, uri, out);
			}
            else if(category.equals("checkenv")) {
         	   // CheckEnv test
         	   WebtopProperties webtopProperties = WebtopProperties.getInstance();
         	   String environmentName = a_request.getParameter("name");
         	   // The name is checked before decoding, and each failed check ends the request with
         	   // a 400 and a message rather than HTML.
         	   if(null==environmentName || environmentName.equals("")) {
         		   a_response.sendError(400, "Environment name not given");	// Bad request 
         		   return;
         	   }
         	  environmentName = doUrlDecode(environmentName);
         	   // Environment exists, look for user and password in settings

         	   if(!webtopProperties.getBaanEnvironments().contains(environmentName)) {
         		   a_response.sendError(400, "Environment " + environmentName + " does not exist");	// Bad request 
         		   return;
         	   }
         	   // Credentials come from the CHECKENV section, keyed by environment; for environment
         	   // "prod" the keys are "prod.user" and "prod.password".
         	   String user = webtopProperties.getProperty("CHECKENV", environmentName + ".user");
         	   if(null==user)  {
         		   a_response.sendError(400, "User "+ environmentName + ".user not given in webtopproperties.xml");	// Bad request 
         		   return;
         	   }
         	   String password = webtopProperties.getProperty("CHECKENV", environmentName + ".password");
         	   if(null==password)  {
         		   a_response.sendError(400, "Password "+ environmentName + ".password not given in webtopproperties.xml");	// Bad request 
         		   return;
         	   }
         	   // No tenant is passed for the environment check.
         	   String tenant = null;

         	   Diagnostic.Answer answer = m_diagnostic.getHttpErrorTestConnection(environmentName, user, password, tenant, uri);
         	   // Get status
         	   if(answer == null)  {
         		   // A missing answer is reported as 503 with the message "UNKNOWN".
         		   a_response.sendError(503, "UNKNOWN");
         	   }
         	   else {
         			// Any answer code other than 200 becomes the HTTP status, with the answer's
         			// message as the error text.
         			if(answer.getCode()!=200) {
         				a_response.sendError(answer.getCode(), answer.getMsg());
         			}
         			else {
         				out.println("OK");
         			}
         	   }
            }
            else if (category.equalsIgnoreCase("baanEnvironment"))
            {
             	// if user request a specific environment
                final String environmentName = a_request.getParameter("name");             
                // Unlike the connect and checkenv branches, the name is passed on without extra
                // URL decoding.
                m_diagnostic.showBaanEnvironmentInfo(environmentName, uri, out);
            }
            else if (category.equalsIgnoreCase("active"))
            {
                m_diagnostic.showActiveInfo(uri, out);
            }
            else if (category.equalsIgnoreCase("resetpeak"))
            {
            	m_diagnostic.resetPeak(uri, out);
            }
            else
            {
                a_response.sendError(400, "Unknown category");  // Bad request             	
                return;
            }
        }
        // The 400 branches return before this line; every other path, including the 503 and
        // non-200 errors, reaches it.
        out.close();
    }

	/**
	 * Returns the value decoded as UTF-8, or unchanged when StringUtil.notEmpty rejects it; e.g.
	 * "a%2Bb" becomes "a+b" and "a+b" becomes "a b".
	 */
	private String doUrlDecode(final String parameter){
    	String Result = parameter;
    	if (StringUtil.notEmpty(parameter))
    	{
    		try 
    		{
    			Result = URLDecoder.decode(parameter, "UTF-8");
    		} 
    		catch(UnsupportedEncodingException exc)
    		{
    			// will never happen since UTF-8 encoding is always present
    		}
    	}
    	return  Result;    	
    }

	public void init(ServletConfig aServletConfig) throws ServletException
	{
		// The superclass setup runs first, and then the context used to build each Diagnostic is
		// cached.
		super.init(aServletConfig);
		
        m_servletContext = aServletConfig.getServletContext();	
	}	

}
