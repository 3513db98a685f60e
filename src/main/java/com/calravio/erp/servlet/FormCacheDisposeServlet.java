/*
 * Handles POST requests that maintain the Java form cache. The "webtop.method" parameter selects
 * the work: "delete" removes one session's forms for a hostname and bse, while "clean" uses the
 * "action" parameter to choose among purging forms of obsolete activities, deleting obsolete
 * version directories, or listing them. Only the activity purge opens a connection to the ERP
 * environment; the other two clean actions work through the cleaner alone. The clean actions write
 * their report text into the "messages" argument of a WebTopResponse, which is sent once at the
 * end of handleDoPost.
 */
package com.calravio.erp.servlet;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.fd.pipeline.cache.ConnectionByEnvironment;
import com.calravio.erp.server.fd.pipeline.cache.FormCacheActivityCleaner;
import com.calravio.erp.server.fd.pipeline.cache.FormCacheDisposer;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FormCacheDisposeServlet.<BR><BR>
 * This servlet allows the administrator to delete a single form, or all forms of the obsolete
 * version directories, or the forms of obsolete activities that are in the cache.<BR>
 */
public class FormCacheDisposeServlet extends WebTopServlet
{

   // constants for http get/post
   private static final long serialVersionUID = -3016670160583303980L;
   /**
    * The ARG_ constants name request parameters; the VAL_ constants are the values compared
    * against "webtop.method" and "action".
    */
   private static final String ARG_ACTION = "action";
   private static final String ARG_ENVIRONMENT = "environment";
   private static final String ARG_MESSAGES = "messages";
   private static final String ARG_PASSWORD = "password";
   private static final String ARG_USERNAME = "username";
   private static final String ARG_IPADDRESS = "ipaddress";
   private static final String ARG_HOSTNAME = "hostname";
   private static final String ARG_WEBTOP_METHOD = "webtop.method";
   private static final String VAL_CLEAN = "clean";
   private static final String VAL_DELETE_ACTIVITY_FORMS = "deleteActivityForms";
   private static final String VAL_DELETE_OLD_VERSIONS = "deleteOldVersions";
   private static final String VAL_LIST_OLD_VERSIONS = "listOldVersions";
   private static final String VAL_DELETE = "delete";

   public void handleDoPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws IOException {
      String method = aRequest.getParameter(ARG_WEBTOP_METHOD);
      String silent = aRequest.getParameter("silent");

      WebTopResponse response = new WebTopResponse();
      if (VAL_DELETE.equals(method)) {
         try {
            boolean result = deleteForm(aRequest);
            // Feedback is suppressed only when "silent" is exactly "true"; any other value, or a
            // missing one, produces the success or failure notice.
            if (silent == null || !("true".equals(silent))) {
               if (result) {
                  sendError(aResponse, "1", "Form(s) deleted successfully!", "info.gif", "");
               }
               else {
                  sendError(aResponse, "2", "No forms deleted. Invalid form name or form(s) not present in cache.", "error.gif", "");
               }
            }
         }
         catch (IOException e) {
            // Any IOException thrown by deleteForm is reported with its message as the detail
            // argument.
            sendError(aResponse, "2", "Could not delete form.", "error.gif", e.getMessage());
         }

      }
      else {
         // An unrecognised method or action runs no work, so the response below is sent without a
         // "messages" argument.
         if (VAL_CLEAN.equals(method)) {
            String action = aRequest.getParameter(ARG_ACTION);
            if (VAL_DELETE_ACTIVITY_FORMS.equals(action)) {
               deleteActivityForms(aRequest, response);
            }
            else if (VAL_DELETE_OLD_VERSIONS.equals(action)) {
               deleteOldVersions(aRequest, response);
            }
            else if (VAL_LIST_OLD_VERSIONS.equals(action)) {
               listOldVersions(aRequest, response);
            }
         }
      }
      // This send is reached on every path through this method, including after the delete branch.
      response.send(aResponse);
   }

   /**
    * Deletes the specified form.
    * 
    * @param a_request the servlet request
    * @return true if the form was deleted
    * @throws IOException
    */
   private final boolean deleteForm(HttpServletRequest a_request) throws IOException {
      String hostname = a_request.getParameter("hostname");
      String bse = a_request.getParameter("bse");
      String sessionCode = a_request.getParameter("sessioncode");
      // All three parameters are checked before they are used as parts of a file path.
      WebtopUtils.checkFilePath(hostname);
      WebtopUtils.checkFilePath(bse);
      WebtopUtils.checkFilePath(sessionCode);
      String appletsDir = getServletContext().getRealPath("applets");
      // The cache root is the "java.forms.dir" property, defaulting to the web application's
      // "applets" directory.
      String path = WebtopProperties.getInstance().getProperty("BaanERP", "java.forms.dir", appletsDir);
      FormCacheDisposer disposer = new FormCacheDisposer(path);
      // Hostname and bse are passed as an ordered array of path segments, and the session code
      // identifies the forms to delete within them.
      return disposer.delete(new String[] { hostname, bse }, sessionCode);
   }

   /**
    * Deletes the forms of obsolete activities.
    * 
    * @param a_request the servlet request
    * @param a_response the servlet response
    */
   private void deleteActivityForms(HttpServletRequest a_request, WebTopResponse a_response) {
      // set up the connection
      String environment = a_request.getParameter(ARG_ENVIRONMENT);
      // Without an environment no connection is attempted, and only the error text is returned.
      if (environment == null) {
         a_response.setArg(ARG_MESSAGES, "Error: No ERPLN Environment selected\n");
         return;
      }
      String user = a_request.getParameter(ARG_USERNAME);
      String password = a_request.getParameter(ARG_PASSWORD);
      String hostName = a_request.getParameter(ARG_HOSTNAME);
      String ipAddress = a_request.getParameter(ARG_IPADDRESS);
      // User, password, host name and IP address are passed unchanged, including nulls for missing
      // parameters.
      ConnectionByEnvironment conn = new ConnectionByEnvironment(environment, user, password, hostName, ipAddress);

      // make sure the connection works
      try {
         // The connection is validated before any cleaning, so a connection failure is reported as
         // the message instead of partway through the purge.
         conn.validate();
      }
      catch (BaanConnectionException ex) {
         String error = "Unable to connect to the ERPLN system: " + ex.getMessage();
         a_response.setArg(ARG_MESSAGES, error);
         return;
      }

      FormCacheActivityCleaner cleaner = new FormCacheActivityCleaner();
      StringBuffer messages = new StringBuffer();
      // The cleaner appends its progress and result text to the buffer, which becomes the reported
      // message.
      cleaner.removeObsoleteActivityForms(conn, messages);

      // The connection is closed once cleaning returns, before the messages are set.
      conn.close();
      a_response.setArg(ARG_MESSAGES, messages.toString());
      return;
   }

   /**
    * Deletes the obsolete version directories.
    * 
    * @param a_request the servlet request
    * @param a_response the servlet response
    */
   private void deleteOldVersions(HttpServletRequest a_request, WebTopResponse a_response) {
      FormCacheActivityCleaner cleaner = new FormCacheActivityCleaner();
      StringBuffer messages = new StringBuffer();
      // Unlike the activity purge, this needs no ERP connection or request parameters.
      cleaner.removeObsoleteVersionDirs(messages);
      a_response.setArg(ARG_MESSAGES, messages.toString());
      return;
   }

   /**
    * Lists the obsolete version directories.
    * 
    * @param a_request the servlet request
    * @param a_response the servlet response
    */
   private void listOldVersions(HttpServletRequest a_request, WebTopResponse a_response) {
      FormCacheActivityCleaner cleaner = new FormCacheActivityCleaner();
      StringBuffer messages = new StringBuffer();

      List<File> obsoleteVersionDirs = cleaner.getObsoleteVersionDirs();
      // An empty result is reported with its own message instead of an empty list.
      if (obsoleteVersionDirs.size() == 0) {
         messages.append("No forms of previous FormGenerator versions found\n");
      }
      else {
         messages.append("Found forms of previous FormGenerator version(s):");
         for (int i = 0; i < obsoleteVersionDirs.size(); i++) {
            File versionDir = obsoleteVersionDirs.get(i);
            // Each name is written with a leading space and a trailing comma, for example dirs
            // "v1" and "v2" give ": v1, v2," before trimming.
            messages.append(' ').append(versionDir.getName()).append(',');
         }
         // The list is non-empty here, so at least one trailing comma exists and is removed,
         // giving ": v1, v2" in the example.
         messages.deleteCharAt(messages.length() - 1);
         messages.append("\n");
      }

      a_response.setArg(ARG_MESSAGES, messages.toString());
      return;
   }
}
