/*
 * Serves an administrator-only endpoint that either lists Baan IV environments or installs Baan IV
 * help content, streaming progress to the client as plain text. GET and POST both go through the
 * three-argument handleDoGetAndPost, which merges query-string pairs and request attributes into
 * one table, checks admin credentials, then branches on the action parameter. For installation,
 * the response stream is wrapped in a UTF-8 PrintStream that LogUtil uses for the duration, and
 * errors are written into that same stream rather than thrown.
 */
package com.calravio.erp.servlet;

import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.LogUtil;
import com.calravio.eboks.servlet.EBoksServlet;
import com.calravio.erp.server.baan4.HelpContentCreator;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.URLDecoder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * HelpContentServlet.<BR><BR>
 * This servlet allows to install the help content for Baan IV.
 */
public class HelpContentServlet extends EBoksServlet
{

   private ServletConfig m_config;

   @Override
   public void init(ServletConfig a_config) throws ServletException {
      super.init(a_config);
      m_config = a_config;
   }

   public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
      handleDoGetAndPost(a_request, a_response, true);
   }

   public void doPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
      // POST requests are wrapped in WebtopServletRequest before handling, and the false flag
      // tells the handler this is not a GET.
      handleDoGetAndPost(new WebtopServletRequest(a_request), a_response, false);
   }

   public void handleDoGetAndPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
   // noop, not used at all, however this servlet is extending an abstract class an
   // implementation is required
   }

   public void handleDoGetAndPost(HttpServletRequest aRequest, HttpServletResponse aResponse, boolean a_get)
      throws IOException {

      // The connection id is set first, using the GET flag, before any parameters are read.
      WebTopServlet.setConnectionId(this, aRequest, a_get);
      String query = aRequest.getQueryString();
      Hashtable params = WebtopServletRequest.getNameValues(query, true);
      Enumeration enumAttrs = aRequest.getAttributeNames();
      // Request attributes are copied over the query pairs, so an attribute replaces a query value
      // with the same name; null attributes are skipped because a Hashtable rejects null values.
      while (enumAttrs.hasMoreElements()) {
         String attrName = (String) enumAttrs.nextElement();
         if (aRequest.getAttribute(attrName) != null) {
            params.put(attrName, aRequest.getAttribute(attrName));
         }
      }

      String requiredPassword = WebtopProperties.getInstance().getAdminPassword();
      String password = (String) params.get("adminpassword");

      // Access passes without further checks when no admin password is configured or the supplied
      // one matches exactly.
      if (requiredPassword != null && (password == null || !password.equals(requiredPassword))) {

         String isAdministrator = null;
         // The session is consulted only when no password was sent, so a wrong password is
         // rejected even for a session already marked as administrator.
         if (password == null) {
            try {
               // getSession(false) creates no session; if the lookup fails, isAdministrator stays
               // null and the request is rejected.
               HttpSession session = aRequest.getSession(false);
               isAdministrator = (String) WebTopServlet.getAttribute(session, "isAdministrator");
            }
            catch (Exception e) {
               // Intentional noop
            }
         }
         if (isAdministrator == null || !isAdministrator.equalsIgnoreCase("true")) {
            // Thrown before anything is written to the response.
            throw new RuntimeException("Sorry, you are not authenticated as an Administrator");
         }
      }

      if ("get.envs".equals(params.get("action"))) {
         WebTopResponse response = new WebTopResponse();
         String envs = "";
         WebtopProperties props = WebtopProperties.getInstance();
         Iterator iter = props.getBaanEnvironments().iterator();
         while (iter.hasNext()) {
            String env = (String) iter.next();
            if (props.getBaanEnvironmentParam(env, "BAANVERSION").equals("BaanIV")) {
               // Each match adds a trailing comma, so BaanIV environments A and B give "A,B,";
               // with none the value is an empty string.
               envs = envs + env + ",";
            }
         }
         response.setArg("envs", envs);
         response.send(aResponse);
      }
      else {
         // The headers stop the progress log from being cached, and Expires 0 marks it as already
         // expired.
         aResponse.setContentType("text/plain");
         aResponse.setHeader("Pragma", "no-cache");
         aResponse.setHeader("Cache-Control", "no-cache");
         aResponse.setDateHeader("Expires", 0);

         OutputStream outputStream = aResponse.getOutputStream();
         // Autoflush makes each line written during installation reach the client as it is
         // produced.
         PrintStream printStream = new PrintStream(outputStream, true, "UTF8");

         LogUtil.startLogging(printStream);

         try {
            installHelpBaanIV(printStream, params);
         }
         catch (EBoksException ee) {
            // The leading footer closes the section opened at the start of installation, which is
            // still open when generation throws.
            footer(printStream); // just to be on the safe side
            error(printStream, ee.getLoggingInfo());
            header(printStream, "stack trace");
            ee.printStackTrace(printStream);
            footer(printStream);
         }
         catch (Throwable t) {
            footer(printStream); // just to be on the safe side
            error(printStream, t.getMessage());
            header(printStream, "stack trace");
            t.printStackTrace(printStream);
            footer(printStream);
         }

         // Logging ends and the stream closes whether installation succeeded or failed with a
         // caught error.
         LogUtil.endLogging();
         outputStream.close();
      }
   }

   /**
    * Installs the online help for Baan IV.
    * 
    * @param printStream the printstream to the user
    * @param params the parameters needed for all steps
    */
   private void installHelpBaanIV(PrintStream printStream, Hashtable params) {
      header(printStream, "Installing help content for Baan IV.");
      HelpContentCreator hc = new HelpContentCreator();
      // the form URL-encodes each value it sends
      hc.generateHelpContentOnline(URLDecoder.URLdecode((String) params.get("baanenv")),
         URLDecoder.URLdecode((String) params.get("username")), URLDecoder.URLdecode((String) params.get("password")),
         URLDecoder.URLdecode((String) params.get("packfrom")), URLDecoder.URLdecode((String) params.get("packto")));
      // Reached only when generation returns normally; on failure the caller's catch block writes
      // the footer.
      footer(printStream);
   }

}
