/*
 * Accepts a GET carrying a LogicalId parameter, looks up the ERP environment mapped to it in
 * WebtopProperties, and redirects the client to the ssologin servlet in the same directory. The
 * redirect carries the environment, its BAANVERSION value and every request parameter. handleDoGet
 * wraps handleRBHP and turns any WebTopException it throws into a small escaped HTML error page.
 * The session attribute RBHP is set before the redirect so later login steps can tell the call
 * came this way.
 */
package com.calravio.webtop.servlet.login;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.URLDecoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import org.apache.log4j.Logger;

public class RBHPLoginServlet extends WebTopServlet
{
	private static Logger LOG = Logger.getLogger(RBHPLoginServlet.class);
	
	private static final String s_logicalIdString = "LogicalId";
	
	
	@Override
	public void handleDoGet(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException
	{
		try {
			handleRBHP(request, response);
		}
		catch (WebTopException e) {
			// Only WebTopException is caught here, so IOException and ServletException still reach
			// the container. The message and details are escaped because they can contain the
			// caller's LogicalId.
			response.setContentType("text/html; charset=utf-8");
			PrintWriter out = response.getWriter();
			out.println("<html><body><pre>");
			out.println("WebTop: " + escapeHtml(e.getMessage()));
			out.println("");
			if (e.getDetailsMessage() != null)
				out.println(escapeHtml(e.getDetailsMessage()));
			out.println("</pre></body></html>");
			out.flush();
			out.close();
		}
	}

	/**
	 * Handles a RBHP call to the WebTop: maps the LogicalId to an ERP environment
	 * and redirects the client to the SSO login servlet.
	 */
	public void handleRBHP(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException
	{
		// This is the request URL without its query. Cutting after the last slash keeps the
		// servlet directory, so a path ending in /servlet/rbhp becomes one ending in /servlet/,
		// and ssologin is resolved next to it.
		String server =	HttpUtils.getRequestURL(request).toString();

		String logicalId = request.getParameter(s_logicalIdString);
		if (logicalId == null) {
			LOG.error("No logicalId supplied");
			throw WebTopException.createWebtopFatalException("No logicalId supplied", "", null, false);
		}
		// The value is decoded once more with the project's URLDecoder before the lookup, so the
		// mapping is keyed by the decoded form.
		logicalId = URLDecoder.URLdecode(logicalId);
		
		String baanEnv = WebtopProperties.getInstance().getLogicalIdMapping(logicalId);
		
		if (null == baanEnv) {
			LOG.error("Could not find ERP environment for LogicalId: " + logicalId);
			throw WebTopException.createWebtopFatalException("No ERP environment configured for LogicalId: " + logicalId, 
					null, null, false);
		}
		
		HttpSession session = request.getSession();
		setAttribute(session, "RBHP", "true"); // Set for later use in the java part of the login
		
		StringBuffer startupUrl = new StringBuffer(server.substring(0, server.lastIndexOf('/') + 1));
		// The ERP environment must use Infor SSO as protocol
		if ("jca.baanlogin.sso".equals(WebtopProperties.getInstance().getBaanEnvironmentParam(baanEnv, "PROTOCOL")))
		{
			startupUrl.append("ssologin");
			
			// append ERP environment
			startupUrl.append("?baan.environment=");
			startupUrl.append(baanEnv);
	    	
	    	// append ERP version
	    	String erpVersion = WebtopProperties.getInstance().getBaanEnvironmentParam(baanEnv, "BAANVERSION");
			startupUrl.append("&erpVersion=");
			startupUrl.append(erpVersion);
			
			// append backend
			startupUrl.append("&startupbackend=erp");
			
			// append the request parameters 
			Enumeration rbhpParamNames = request.getParameterNames();
            // Every parameter is forwarded with a startuprbhp. prefix, LogicalId included, and its
            // value is UTF-8 form-encoded. For example, LogicalId=a b becomes
            // &startuprbhp.LogicalId=a+b. getParameter gives only the first value of a repeated
            // name.
            while (rbhpParamNames.hasMoreElements())
            {
            	String rbhpParamName = (String)rbhpParamNames.nextElement();
            	String rbhpParamValue = request.getParameter(rbhpParamName);

	            startupUrl.append("&startuprbhp.");
				startupUrl.append(rbhpParamName);
				startupUrl.append("=");
				startupUrl.append(URLEncoder.encode(rbhpParamValue, "UTF-8"));
			}
                
            // now redirect the client to ssologin servlet
            setAttribute(session, "rbhp.baan.environment", baanEnv);
            LOG.info("RBHP - redirect to: " + startupUrl.toString());
            // sendRedirect commits the response, so nothing more may be written after it.
            response.sendRedirect(startupUrl.toString());
		}
		else {
			// ERP environment is not set to use Infor SSO
			throw WebTopException.createWebtopFatalException("ERP environment \"" + baanEnv + "\" does not have Infor SSO as protocol", 
					"", null, false);
		}
	}

	// Escapes text written into the html error page
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
