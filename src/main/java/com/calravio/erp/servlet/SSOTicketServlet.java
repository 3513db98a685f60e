/*
 * Serves a two-step page for getting a CAS proxy ticket. GET reads the proxy granting ticket from
 * the session attribute "pgt" and, if present, shows it with the CAS server and a form asking for
 * a hostname and BSE. Submitting that form POSTs back to the same URL, where both values are
 * checked, URL-decoded, and turned into a target service string. That string and the session are
 * then sent to the CAS helper, and the returned ticket is printed. Every page is wrapped by
 * getHTMLHeader and getHTMLFooter, and the footer closes the writer, so it must come last.
 */
package com.calravio.erp.servlet;

import com.branerix.erpln.util.TargetService;
import com.calravio.webtop.servlet.WebTopServlet;
import com.branerix.webui.server.sso.cas.CasSSOUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that requests an SSO proxy ticket from the CAS server for a given hostname and BSE.
 */
public class SSOTicketServlet extends WebTopServlet 
{  
  /**
   * Handle the GET method.
   */
  public final void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException 
  {
    // getSession() creates a session if none exists, so a fresh session has no "pgt" and lands in
    // the error branch.
    HttpSession session = a_request.getSession();
      
    // prepare the response page
    a_response.setContentType("text/html");
    // These three no-cache headers, with Expires set to 0, stop browsers and proxies from reusing
    // a page that shows a ticket.
    a_response.setHeader("Pragma", "no-cache");
    a_response.setHeader("Cache-Control", "no-cache");
    a_response.setDateHeader("Expires", 0);
    PrintWriter out = a_response.getWriter();
    
    getHTMLHeader(out);
      
    // Null and empty are treated the same way, so the form only appears once something has stored
    // a non-empty "pgt" in this session.
    String pgt = (String) session.getAttribute("pgt"); 
    if ((pgt == null) || (pgt.length() == 0))
    {
      out.println("<P>ERROR: no Proxy Granting Ticket available.</P>");
      out.println("<P>You did probalby not arrive here through a redirect from SSOLoginServlet</P>");
    }
    else
    {
      // With no action attribute, the form submits to the current URL, which is handled by
      // handleDoPost.
      out.println("<form name='ssoticket' method='post'>");
      out.println("<H1>Get SSO proxy ticket</H1>");
      out.println("<table>");
      
      out.println("<tr>");
      out.println("<td>CAS service:</td>");
      out.println("<td><label name='casurl'>" + CasSSOUtil.getCasServer()+ "</label></td>");
      out.println("</tr>");
      
      out.println("<tr>");
      out.println("<td>PGT:</td>");
      out.println("<td><label name='pgt'>" + pgt + "</label></td>");
      out.println("</tr>");
      
      out.println("<tr>");
      out.println("<td>Hostname:</td>");
      out.println("<td><input type='text' name='hostname' size='24' tabindex='1'/></td>");
      out.println("</tr>");
      
      out.println("<tr>");
      out.println("<td>BSE:</td>");
      out.println("<td><input type='text' name='bse' size='24' tabindex='1'/></td>");
      out.println("</tr>");
      
      out.println("</table>");
      out.println("<br/>");
      out.println("<input type='submit' value='Get Proxy Ticket'/>");
      out.println("</form>");
    }
    getHTMLFooter(out);
  }

  /**
   * Handle the POST method.
   */
  public final void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException 
  {
    // The same session the GET read "pgt" from is passed on to sendPTRequest below.
    HttpSession session = a_request.getSession();

    // prepare the response page
    a_response.setContentType("text/html");
    a_response.setHeader("Pragma", "no-cache");
    a_response.setHeader("Cache-Control", "no-cache");
    a_response.setDateHeader("Expires", 0);
    PrintWriter out = a_response.getWriter();
    
    getHTMLHeader(out);
    
    String hostname = a_request.getParameter("hostname");
    String bse = a_request.getParameter("bse");

    boolean inputError = false;    
    // Both fields are checked before stopping, so a form with both left empty shows both error
    // lines and no ticket.
    if ((hostname == null) || (hostname.length() == 0))
    {
      out.println("<P>ERROR: No hostname string entered.</P>");
      inputError = true;
    }
    if ((bse == null) || (bse.length() == 0))
    {
      out.println("<P>ERROR: No BSE string entered.</P>");
      inputError = true;
    }
    
    if (!inputError)
    {
        // Decoding happens after the emptiness check, so an input of "%20" passes the check and
        // then decodes to " ".
        hostname = URLDecoder.decode(hostname,"UTF-8");
        bse = URLDecoder.decode(bse,"UTF-8");
    
        try
        {
          String targetService = TargetService.getTargetService(hostname, bse);
          String proxyTicket = CasSSOUtil.sendPTRequest(session, targetService);
          out.println("<H1>SSO proxy ticket received</H1>");
          out.println("<table>");
          out.println("<tr>");
          out.println("<td>Proxy Ticket:</td>");
          out.println("<td><label name='proxyticket'>" + proxyTicket + "</label></td>");
          out.println("</tr>");
      
          out.println("<tr>");
          out.println("<td>Target Service:</td>");
          out.println("<td><label name='service'>" + targetService + "</label></td>");
          out.println("</tr>");
          out.println("</table>");
        }
        catch (Exception e)
        {      
          // Any exception from building the service or requesting the ticket ends up here, and the
          // footer is still written afterwards.
          out.println("<P>ERROR: failed to get proxy ticket from CAS server</P>");
          out.println("<pre>");
          e.printStackTrace(out);
          out.println("</pre>");
        }
    }
    getHTMLFooter(out);
  }


  /**
   * Opens html and body, which getHTMLFooter closes, so each page must call both.
   */
  private void getHTMLHeader(PrintWriter a_out) {    
    a_out.println("<html><head>");
    a_out.println("<title>SSO Proxy Ticket Service</title>");
    a_out.println("</head>");
    a_out.println("<body>");
  }

  
  /**
   * Flushing and closing here ends the response, so no output may follow this call.
   */
  private void getHTMLFooter(PrintWriter a_out) {    
    a_out.println("</body>");
    a_out.println("</html>");
    a_out.flush();
    a_out.close();
  }

}
