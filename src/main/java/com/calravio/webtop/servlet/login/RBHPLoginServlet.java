/*
 * Starts a login from a LogicalId. The id is URL-decoded and mapped to an ERP environment through
 * WebtopProperties. When that environment's PROTOCOL is jca.baanlogin.sso, the browser is
 * redirected to the ssologin page beside this servlet, carrying the environment, its BAANVERSION
 * and each request parameter prefixed with "startuprbhp.". The session gets RBHP="true" and
 * rbhp.baan.environment, which LoginServlet's login dialog later reads. handleDoGet renders any
 * WebTopException as a small HTML-escaped error page.
 */
package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.util.StringUtils;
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


  public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException, ServletException
  {
    try
    {
      // Only a WebTopException becomes an error page. Other IOException or ServletException
      // failures propagate to the container.
      handleRBHP(a_request, a_response);
    }
    catch (WebTopException ex)
    {
      a_response.setContentType("text/html; charset=utf-8");
      final PrintWriter pw = a_response.getWriter();
      pw.println("<html><body><pre>");
      pw.println("WebTop: " + escapeHtml(ex.getMessage()));
      pw.println("");
      // The details line is printed only when present. A null message prints as "WebTop: null",
      // because escapeHtml returns null for null input.
      if (ex.getDetailsMessage() != null)
      {
        pw.println(escapeHtml(ex.getDetailsMessage()));
      }
      pw.println("</pre></body></html>");
      pw.flush();
      pw.close();
    }
  }

  // Escapes text that is written into the HTML error page.
  private static String escapeHtml(String a_text)
  {
    // Escapes only <, >, & and double quotes; a single quote passes through unchanged. Example:
    // a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
    if (a_text == null)
    {
      return null;
    }
    StringBuilder escaped = new StringBuilder(a_text.length());
    for (int i = 0; i < a_text.length(); i++)
    {
      char c = a_text.charAt(i);
      switch (c)
      {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public void handleRBHP(HttpServletRequest a_request, HttpServletResponse a_response)
    throws IOException, ServletException
  {
    final String url = HttpUtils.getRequestURL(a_request).toString();

    String backend = null;
    String logicalId = a_request.getParameter(s_logicalIdString);


    if (logicalId == null)
    {
      LOG.error("No logicalId supplied");
      throw WebTopException.createWebtopFatalException("No logicalId supplied", "", null, false);
    }


    // The id is decoded only after the null check, and the decoded form is used for the lookup.
    logicalId = URLDecoder.URLdecode(logicalId);


    backend = WebtopProperties.getInstance().getLogicalIdMapping(logicalId);

    if (backend == null)
    {
      LOG.error("Could not find ERP environment for LogicalId: " + StringUtils.logSanitize(logicalId));
      throw WebTopException.createWebtopFatalException("No ERP environment configured for LogicalId: " + logicalId, null, null, false);
    }

    HttpSession session = a_request.getSession();
    // RBHP is set before the protocol check, so it stays set even when the non-SSO error below is
    // thrown.
    WebTopServlet.setAttribute(session, "RBHP", "true");

    final StringBuffer redirectUrl = new StringBuffer(url.substring(0, url.lastIndexOf('/') + 1));
    final String protocol = WebtopProperties.getInstance().getBaanEnvironmentParam(backend, "PROTOCOL");
    if ("jca.baanlogin.sso".equals(protocol))
    {
      redirectUrl.append("ssologin");
      redirectUrl.append("?baan.environment=");
      redirectUrl.append(backend);

      final String erpVersion = WebtopProperties.getInstance().getBaanEnvironmentParam(backend, "BAANVERSION");

      redirectUrl.append("&erpVersion=");
      redirectUrl.append(erpVersion);

      redirectUrl.append("&startupbackend=erp");

      // Pass the request parameters on to the ssologin page.
      Enumeration e = a_request.getParameterNames();
      // Every parameter, LogicalId included, is appended as startuprbhp.name=value with the value
      // UTF-8 URL-encoded. Names are not encoded, and getParameter yields only the first value of
      // a repeated parameter.
      while(e.hasMoreElements())
      {
        String paramName = (String) e.nextElement();
        String paramValue = a_request.getParameter(paramName); 

        redirectUrl.append("&startuprbhp.");
        redirectUrl.append(paramName);
        redirectUrl.append("=");
        paramValue = URLEncoder.encode(paramValue, "UTF-8");
        redirectUrl.append(paramValue);
      }

      // The environment is stored only on the SSO path, just before the redirect.
      WebTopServlet.setAttribute(session, "rbhp.baan.environment", backend);
      LOG.info("RBHP - redirect to: " + redirectUrl.toString());
      // CR and LF are removed so the assembled URL cannot break the redirect header.
      a_response.sendRedirect(StringUtils.removeCRLF(redirectUrl.toString()));
      return;
    }
    else
    {
      // Any other protocol, or none at all, ends the request as a fatal error naming the
      // environment.
      throw WebTopException.createWebtopFatalException("ERP environment \"" + backend + "\" does not have Infor SSO as protocol", "", null, false);
    }
  }

}
