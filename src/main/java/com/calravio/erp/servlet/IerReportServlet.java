/*
 * Builds a report viewer URL for requests whose "method" attribute is "get.ierreport.url" and
 * returns it as the "ier.report.url" argument. GET and POST are handled alike, and a response is
 * sent for every method. The inputs come from request attributes. The URL combines them with the
 * session user, a proxy ticket for the erp backend and a newly started JCA connection, adding each
 * one only when it is non-empty.
 */
package com.calravio.erp.servlet;

import com.branerix.webui.server.sso.cas.CasSSOUtil;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.JcaConnection;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class IerReportServlet extends WebTopServlet
{
  public void handleDoGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    WebTopResponse response = new WebTopResponse();

    res.setContentType("text/plain");

    HttpSession session = req.getSession();

    // Any other value, null included, leads straight to sending a response with no arguments.
    String method = (String) req.getAttribute("method");

    if ("get.ierreport.url".equals(method))
    {
      String viewer = (String) req.getAttribute("ier.viewer");
      String report = (String) req.getAttribute("ier.report");
      String locale = (String) req.getAttribute("ier.locale");
      String args   = (String) req.getAttribute("ier.arguments");
      String erplnData = (String) req.getAttribute("ier.erplndata");

      handleReportUrlRequest(session, response, viewer, report, locale, erplnData, args);
    } 

    response.send(res);
  }

  private void handleReportUrlRequest(HttpSession session, WebTopResponse response, String viewer, String report, 
                                      String locale, String erplnData, String arguments) throws ServletException 
  {
    // getPtString is called with optional false, so a failed ticket request throws. usePT is false
    // only when the ticket call returns null, and then no erplnpt parameter is added.
    boolean usePT = true;
    String ptString = getPtString(session, false);
    if (ptString == null) {
      usePT = false;
    }
    
    // The ticket is fetched first because whether one was obtained sets the usePT flag passed when
    // the JCA daemon is started.
    String jcaConnection = getJcaConnection(session, usePT);

    String user = (String) WebTopServlet.getAttribute(session, "webtop.user"); 
    
    StringBuffer sb = new StringBuffer();
    sb.append(viewer);
    // Ending the buffer in '?' tells addParamToUrl not to put '&' before the first value. For
    // example, viewer "v", report "r" and locale "en" give "v?report=r&language=en".
    sb.append("?");
    addParamToUrl(sb, "report",    report);
    addParamToUrl(sb, "language",  locale);
    addParamToUrl(sb, "erplnuser", user);
    addParamToUrl(sb, "erplncon",  jcaConnection);
    addParamToUrl(sb, "erplnpt",   ptString);
    addParamToUrl(sb, "erplndata", erplnData);
    if (arguments != null && !"".equals(arguments))
    {
      // arguments are appended as given, e.g. "arg1=val1&arg2=val2"
      sb.append('&');
      sb.append(arguments);
    }
    
    response.setArg("ier.report.url", sb.toString());
  }
  
  private void addParamToUrl(StringBuffer sb, String paramName, String paramValue)
  {
    if (paramValue != null && !paramValue.equals("") )
    {
      String soFar = sb.toString();

      // This reads the last character, so the buffer must be non-empty. It always holds at least
      // the viewer text and '?'.
      if ( soFar.charAt(soFar.length() -1 ) != '?')
        sb.append('&');

      sb.append(paramName);
      sb.append('=');

      try {
        // If UTF-8 were unsupported, the stack trace is printed and the finally block appends the
        // value unencoded.
        paramValue = URLEncoder.encode(paramValue, "UTF-8");
      }
      catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      finally
      {
        sb.append(paramValue);
      }
      
    }  
  }
  
  private String getPtString(HttpSession session, boolean optional) throws ServletException {
    try
    {
      return CasSSOUtil.sendPTRequest(session, getTargetService(session));
    }
    catch (Exception e) 
    { 
      // If its optional then a missing PT is reported as null.
      if (optional) 
        return null;
      else  
        throw new ServletException("Could not get PT for IerReport", e); 
    }
  }
  
  private String getJcaConnection(HttpSession session, boolean usePT) {
    String jcaConn = JcaConnection.startJCADeamon(ConnectionManager.getOpenConnection(session), usePT, true, false);

    return jcaConn;
  }
  
  private String getTargetService(HttpSession session) {
    // Names the service the proxy ticket is requested for, as the erp backend resolves it for this
    // session.
    return WebtopProperties.getInstance().getBackend("erp").getTargetServiceName(session);
  }
}
