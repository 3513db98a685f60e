package com.calravio.erp.servlet;

import com.calravio.eboks.servlet.EBoksServlet;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.FileUtil;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base for the form generator admin pages. It checks administrator status, answers the shared
 * "getlru" and "check" actions, and stores settings under "form." plus a prefix. Subclasses supply
 * the keys, the prefix and the XFE check.
 */
public abstract class FormGenerationServlet extends EBoksServlet
{

   /**
    * This is a system property key, not a path. getConversionInfo reads it for the temp directory.
    */
   static final String TEMPDIR = "java.io.tmpdir";

   private static final String TRUE = "true";
   private static final String ROOT = "/";
   private static final String EMPTY_STRING = "";
   /**
    * Charset name given to PrintStream. Java accepts "UTF8" as an alias of UTF-8.
    */
   private static final String UTF8 = "UTF8";
   static final String TITLE = "Incorrect Data";
   static final String XFE_ERROR_MESSAGE = "You have entered an incorrect path for the XFE directory.";

   static final String XFE_MANDATORY_MESSAGE = "You have to enter a valid and existing path for the XFE directory.";

   static final String LOG_MANDATORY_MESSAGE = "You have to enter a valid and existing path for the log directory.";

   static final String LANGUAGE_ERROR_MESSAGE = "Language code incorrect.";
  static final String LANGUAGE_DETAIL_MESSAGE =
         "You should enter a numeric value for the language code.<br><br>Language codes can be found on your Baan/ERP LN system in the session \"Languages\"";

   static final String CONVERSIONINFO = "conversioninfo";
   

   protected static final String LANGUAGECODE_STORE = "lcmap.properties";

   /**
    * Set in init from the context's "applets" path. It is the cache dir default when
    * java.forms.dir is unset.
    */
   private String m_appletsDir;
   
   //
   // WebtopResponse
   //
   /**
    * The extended class of ebverp WebTopResponse used by the form generator. Sets the status of the
    * page to "ready", so ebverp will not perform any error handling and just shows the content.
    */
   static class FormGeneratorWebTopResponse extends WebTopResponse {

      /**
       * Default constructor.
       */
      FormGeneratorWebTopResponse() {
         // On "check", StatusMessage.addStatusTo later overwrites this "status" arg.
         setArg("status", "ready");
      }
   }

   //
   // StatusMessage
   //
   /**
    * StatusMessage for XFE application.<BR><BR>
    * Class to hold all informations about the status of the application to show the user.
    * This class is not a value class, instances may be mutated and it is intented to
    * use it to create <code>WebTopResponse</code> for <code>WebApplication</code>s. Usage:
    * 
    * <PRE>
    * StatusMessage m = new StatusMessage();
    * if (status fine) {
    *  // noop
    * } else {
    *   m.setStatus("alert");
    *  m.setTitle("Something is wrong");
    *  m.setBody("however, nothig happened.");
    * }
    *  
    * WebTopResponse response = new WebTopResponse();
    * m.addStatusTo(response);
    * </PRE>
    * 
    */
   static class StatusMessage {

      /**
       * setStatus accepts only these values and ignores any other.
       */
      private static final String[] s_validStatuses = { "alert", "confirm", "error", "ready" };

      private String m_status = "ready";

      private String m_title;

      private String m_body;

      private String m_detail;

      /**
       * Default constructor for <code>StatusMessage</code> with status "ready".
       */
      StatusMessage() {
         // noop, default values are used
      }

      /**
       * Constructor for <code>StatusMessage</code> with the given parameters.
       * 
       * @param a_status the status
       * @param a_title the title
       * @param a_body the body
       * @param a_detail the detail
       */
      StatusMessage(String a_status, String a_title, String a_body, String a_detail) {
         // Goes through setStatus, so a null or unknown status keeps "ready", and title, body and
         // detail are then never sent.
         setStatus(a_status);
         setTitle(a_title);
         setBody(a_body);
         setDetail(a_detail);
      }

      /**
       * Returns the status.
       * 
       * @return the status
       */
      String getStatus() {
         return m_status;
      }

      /**
       * Sets the status.
       * 
       * @param a_status the status
       */
      void setStatus(String a_status) {
         // A null or unknown status is ignored without error, and the previous status stays.
         if (isValidStatus(a_status)) {
            m_status = a_status;
         }
      }

      /**
       * Returns true if the the given status is valid.
       * 
       * @param a_status the status to be checked
       * @return true if the status is valid
       */
      private boolean isValidStatus(String a_status) {
         if (a_status != null) {
            for (int i = 0; i < s_validStatuses.length; i++) {
               if (s_validStatuses[i].equals(a_status)) {
                  return true;
               }
            }
         }
         return false;
      }

      /**
       * Returns the body.
       * 
       * @return the body
       */
      String getBody() {
         return m_body;
      }

      /**
       * Sets the body.
       * 
       * @param a_body the body
       */
      void setBody(String a_body) {
         m_body = a_body;
      }

      /**
       * Returns the detail.
       * 
       * @return the detail
       */
      String getDetail() {
         return m_detail;
      }

      /**
       * Sets the detail.
       * 
       * @param a_detail the detail
       */
      void setDetail(String a_detail) {
         m_detail = a_detail;
      }

      /**
       * Returns the title.
       * 
       * @return the title
       */
      String getTitle() {
         return m_title;
      }

      /**
       * Sets the title.
       * 
       * @param a_title the title
       */
      void setTitle(String a_title) {
         m_title = a_title;
      }

      /**
       * Resets the message to the status "ready" with null for all values.
       */
      void reset() {
         m_status = "ready";
         m_title = null;
         m_body = null;
         m_detail = null;
      }

      /**
       * Adds the status information to the given <code>WebTopResponse</code>.
       * 
       * @param a_response the <code>WebTopResponse</code>
       */
      void addStatusTo(WebTopResponse a_response) {
         a_response.setArg("status", m_status);
         // For "ready" only the status is sent, even when title, body or detail are set. Null
         // fields are left out rather than sent empty.
         if (!"ready".equals(m_status)) {
            if (m_title != null) {
               a_response.setArg("title", m_title);
            }
            if (m_body != null) {
               a_response.setArg("message", m_body);
            }
            if (m_detail != null) {
               a_response.setArg("detail", m_detail);
            }
         }
      }
   }


   @Override
   public void init(ServletConfig a_config) throws ServletException {
      super.init(a_config);
      m_appletsDir = getServletContext().getRealPath("applets");
   }

   public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
      // A non-administrator gets an error text and the subclass handler never runs.
      if (!isAdministrator(a_request, getPrintStream(a_response))) {
         return;
      }

      handleSpecificRequestAndResponse(a_request, a_response);
   }

   /**
    * Handles the specific <code>Http</code> request and response.
    * 
    * @param a_request the <code>Http</code> request
    * @param a_response the <code>Http</code> response
    * @throws IOException
    */
   abstract void handleSpecificRequestAndResponse(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException;

   /**
    * Handles the common <code>Http</code> request and response.
    * 
    * @param a_request the <code>Http</code> request
    * @param a_response the <code>Http</code> response
    * @throws IOException
    */
   final void handleCommonRequestAndResponse(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
      // A request attribute named "action" takes precedence over the action in the query string.
      String action = (String) a_request.getAttribute("action");
      if (action == null) {
         String query = a_request.getQueryString();
         Hashtable params = WebtopServletRequest.getNameValues(query, true);
         action = (String) params.get("action");
      }
      // "getlru" matches in any case, while "check" must match exactly. Any other action writes
      // nothing to the response.
      if ("getlru".equalsIgnoreCase(action)) {
         WebTopResponse response = new FormGeneratorWebTopResponse();
         String[][] options = getInitialData();
         for (int i = 0; i < options.length; i++) {
            String[] option = options[i];
            response.setArg(option[0], option[1]);
         }
         response.send(a_response);
      }
      else if ("check".equals(action)) {
         // store data in properties
         saveData(a_request);

         // get parameters and store as attribute for the session
         ConversionInfo conversionInfo = getConversionInfo(a_request);
         // Stored in the session before validation, so it is kept even when checkData reports an
         // alert. saveData has already persisted the settings by then.
         WebTopServlet.setAttribute(a_request.getSession(), CONVERSIONINFO, conversionInfo);

         // validate the parameters
         WebTopResponse response = new FormGeneratorWebTopResponse();
         // checkData returns the first status that is not "ready".
         checkData(a_request).addStatusTo(response);
         response.send(a_response);
      }
   }

   private boolean isAdministrator(HttpServletRequest aRequest, PrintStream printStream) {
      // Creates a session when none exists, so a first request is refused by the flag check below
      // instead of by a missing session.
      HttpSession session = aRequest.getSession(true);
      String isAdministrator = (String) WebTopServlet.getAttribute(session, "isAdministrator");
      if (isAdministrator != null && isAdministrator.equalsIgnoreCase(TRUE)) {
         return true;
      }
      error(printStream, "Sorry, you are not authenticated as an Administrator");
      return false;
   }
   

   /**
    * Changes the cache dir.
    * <p/>
    * It copies the content of the old cache dir to the new cache dir, deletes the old cache dir and
    * also deletes all the directories that have been empty due to the move.
    * 
    * @param a_request the <code>Http</code> request
    * @throws IOException
    * @throws SecurityException
    */
   protected void changeCacheDir(HttpServletRequest a_request) throws IOException, SecurityException {
      String cachedir = (String) a_request.getAttribute("cachedir");
      String oldCacheDir = getFormCacheDir();
      // On Unix this is "/com/calravio/javaforms". Only this subtree is moved from the old root to
      // the new one.
      String formCachePath = File.separator + "com" + File.separator + "calravio" + File.separator + "javaforms";
      WebtopUtils.checkFilePath(cachedir);
      // The property changes before the copy, so new forms go to the new directory even if the
      // copy below fails.
      if (!cachedir.equals(oldCacheDir)) {
         WebtopProperties w = WebtopProperties.getInstance();
         w.changeProperty("BaanERP", "java.forms.dir", cachedir);
         File oldCache = new File(oldCacheDir + formCachePath); // cache directory
         File newCache = new File(cachedir + formCachePath);
         if (oldCache.exists()) {
            FileUtil.copyDirectory(oldCache, newCache, true);
            FileUtil.removeDirectory(oldCacheDir + formCachePath, true);
            // we have to check if the directories are empty, and if they are we have to delete them
            String tmpPath = oldCache.getParent(); // old parent path
            File f = new File(tmpPath); // old parent
            // Deletes empty directories upward from the parent of javaforms. Example with old root
            // /data/cache: it removes com/calravio, then com, then /data/cache itself if empty,
            // and stops there. The stop test compares canonical paths with oldCacheDir as stored,
            // so it only matches when that value is already canonical.
            while (f != null && f.listFiles().length == 0) { // old parent exists and is empty
               f.delete();
               if (f.getCanonicalPath().equals(oldCacheDir)) {
                  break;
               }
               tmpPath = f.getParent(); // grand parent path
               f = new File(tmpPath); // grand parent
            }
         }
      }
   }

   /**
    * Returns a printstream at the given response.
    * <p>
    * 
    * @param a_response the <code>Http</code> response
    * @return the <code>PrintStream</code>
    * @throws IOException
    */
   final PrintStream getPrintStream(HttpServletResponse a_response) throws IOException {
      OutputStream outputStream = a_response.getOutputStream();
      // Autoflush is on, so every println reaches the client at once.
      PrintStream printStream = new PrintStream(outputStream, true, UTF8);
      return printStream;
   }

   /**
    * Returns the initial data for WebTopResponse
    * <p/>
    * 
    * @return the <code>String</code>[][] containing keys and values
    */
   final String[][] getInitialData() {
      String[][] keys = getKeys();

      // The extra last slot is "cachedir", read from java.forms.dir rather than from the "form."
      // properties.
      String[][] initialData = new String[keys.length + 1][];
      for (int i = 0; i < keys.length; i++) {
         // A key row may carry a default in column 1. A one-element row defaults to "".
         initialData[i] = getParameterPair(keys[i][0], (keys[i].length > 1 ? keys[i][1] : null));
      }
      initialData[initialData.length - 1] = new String[] { "cachedir", getFormCacheDir() };
      return initialData;
   }

   void saveData(HttpServletRequest a_request) {
      String[][] keys = getKeys();
      List attributeList = Collections.list(a_request.getAttributeNames());
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i][0];
         // Only keys present as request attributes are written. An absent key keeps its stored
         // value, and a null attribute is stored as "".
         if (attributeList.contains(key)) {
            String value = (String) a_request.getAttribute(key);
            if (value == null) {
               value = EMPTY_STRING;
            }
            // A key containing "password" is never persisted.
            if (key.indexOf("password") == -1) {
               saveProperty(key, value);
            }
         }
      }
   }

   void saveProperty(String name, String value) {
     // The key is "form." + prefix + name with no separator added. For prefix "p" and name
     // "logdir" that gives "form.plogdir". The value is trimmed.
     WebtopProperties.getInstance().changeProperty("BaanERP", "form." + getPrefix() + name, value.trim());
   }

   abstract String[][] getKeys();

   /**
    * Returns the parameter value or the given default.
    * 
    * @param a_parameter the name of the parameter to retrieve the value
    * @param a_default the default value
    * @return the parameter value
    */
   private String getParameter(String a_parameter, String a_default) {
      String value = WebtopProperties.getInstance().getProperty("BaanERP", "form." + getPrefix() + a_parameter);
      // An empty stored value falls back to the default, the same as a missing one.
      if (StringUtil.notEmpty(value)) {
         return value;
      }
      else {
         return a_default;
      }
   }

   final String getParameter(String a_parameter) {
      return getParameter(a_parameter, EMPTY_STRING);
   }

   /**
    * Returns the directory, where XFE applets should be generated
    * <p/>
    * 
    * @return the name of the cache directory
    */
   final String getFormCacheDir() {
      String value = WebtopProperties.getInstance().getProperty("BaanERP", "java.forms.dir", m_appletsDir);
      return value;
   }

   ConversionInfo getConversionInfo(HttpServletRequest a_request) throws UnsupportedEncodingException {
      ConversionInfo conversionInfo = new ConversionInfo(getEnvironment(a_request));
      // The temp dir always gets a trailing separator, e.g. "/tmp" becomes "/tmp/".
      conversionInfo.setTempDir(slashDirname(System.getProperty(TEMPDIR)));
      conversionInfo.setCacheDir(getFormCacheDir());
      conversionInfo.setFrameworkClassPath(getFrameworkClasspath());
      conversionInfo.setXfeRootDir(slashDirname((String) a_request.getAttribute("xferootdir")));
      conversionInfo.setLogDir(slashDirname((String) a_request.getAttribute("logdir")));
      conversionInfo.setPackFrom((String) a_request.getAttribute("packfrom"));
      conversionInfo.setPackTo((String) a_request.getAttribute("packto"));
      conversionInfo.setPackComb((String) a_request.getAttribute("packcomb"));
      conversionInfo.setLanguage((String) a_request.getAttribute("lang"));
      conversionInfo.setPackageModuleArray((String) a_request.getAttribute("packmodtree"));

      // check the file path for directory traversal vulnerability
      WebtopUtils.checkFilePath(conversionInfo.getXfeRootDir());
      WebtopUtils.checkFilePath(conversionInfo.getLogDir());
      WebtopUtils.checkFilePath(conversionInfo.getPackFrom());
      WebtopUtils.checkFilePath(conversionInfo.getPackTo());
      WebtopUtils.checkFilePath(conversionInfo.getPackComb());
      WebtopUtils.checkFilePath(conversionInfo.getLanguage());

      return conversionInfo;
   }

   /**
    * Returns the classpath for the framework.
    * 
    * @return the classpath for the framework
    */
   private String getFrameworkClasspath() {
      return getServletContext().getRealPath(ROOT);
   }

   /**
    * Checks the data of the servlets
    * 
    * @param a_request the <code>Http</code> servlet request
    * @return the <code>StatusMessage</code>
    */
   private StatusMessage checkData(HttpServletRequest a_request) {
      StatusMessage statusMessage = checkXFERootDir(a_request);
      // The order is XFE root, log dir, then subclass checks. Later checks are skipped once one
      // fails.
      if (!"ready".equals(statusMessage.getStatus())) {
         return statusMessage;
      }
      statusMessage = checkLogDir(a_request);
      if (!"ready".equals(statusMessage.getStatus())) {
         return statusMessage;
      }
      return checkAdditionalData(a_request);
   }

   /**
    * Hook for additional data <code>StatusMessage</code> for concrete servlets.
    * <p/>
    * This hook can be overwritten to provide additional information for the initial response to the
    * AJAX-driven page.
    * 
    * @param a_request the <code>Http</code> servlet request
    * @return a new <code>StatusMessage</code> with status "ready"
    */
   StatusMessage checkAdditionalData(HttpServletRequest a_request) {
      return new StatusMessage(); // noop, only xferootdir and logdir are checked by default
   }

   /**
    * Prepares the XFE directory.
    * 
    * @param a_request the <code>Http</code> servlet request
    */
   abstract void prepareXFEDir(HttpServletRequest a_request);

   // todo write global help pages to avoid messages and titles in here as well
   final String getXFEDirDoesNotExistMessage(String a_xfeRootDirName) {
      return "Source of XFE dumps " + "\"" + a_xfeRootDirName + "\" does not exist." + "<br><br>Please correct this problem and try again.";
   }

   // todo see getXFEDirDoesNotExistMessage
   final String getXFEDirIsNoDirMessage(String a_xfeRootDirName) {
      return "Source of XFE dumps " + "\"" + a_xfeRootDirName + "\" is no directory. "
            + "<br><br>Please correct this problem and try again.";
   }

   /**
    * Returns the given directory-<code>String</code> with File.separator at last place.
    * <p/>
    * The method returns null, if the dirname is null.
    * 
    * @param a_dirName The dirname to slash
    * @return the slashed directoryname.
    */
   final String slashDirname(String a_dirName) {
      if (a_dirName != null) {
         // Uses the platform separator. On Windows a name ending in "/" still gets "\" appended.
         return a_dirName + (a_dirName.endsWith(File.separator) ? EMPTY_STRING : File.separator);
      }
      return null;
   }

   /**
    * Checks the log dir.
    * 
    * @param a_request the <code>Http</code> servlet request
    * @return the <code>StatusMessage</code>
    */
   private StatusMessage checkLogDir(HttpServletRequest a_request) {
      String logDirName = (String) a_request.getAttribute("logdir");
      // Only emptiness is tested here. A non-empty name passes without touching the file system.
      if (StringUtil.isEmpty(logDirName)) {
         return new StatusMessage("alert", TITLE, LOG_MANDATORY_MESSAGE, null);
      }
      return new StatusMessage();
   }

   // utilties ////////////////////////////////////////////////////////////////////////////////////

   /**
    * Returns a parameter pair.
    * <p/>
    * 
    * @param a_key the key
    * @param a_default the default value
    * @return the pair
    */
   final String[] getParameterPair(String a_key, String a_default) {
      String defaultValue = a_default != null ? a_default : EMPTY_STRING;
      return new String[] { a_key, getParameter(a_key, defaultValue) };
   }

   /**
    * Returns the prefix of this servlet for in-context parameter names.
    * <p/>
    * 
    * @return the prefix
    */
   abstract String getPrefix();

   /**
    * Hook for customized checking of the XFE path.
    * <p/>
    * Must be overwritten for concrete XFE servlets.
    * 
    * @param a_request the <code>Http</code> servlet request
    * @return the <code>StatusMessage</code>
    */
   abstract StatusMessage checkXFERootDir(HttpServletRequest a_request);

   /**
    * Returns the chosen environment
    * <p/>
    * 
    * @param a_request the <code>Http</code> servlet request
    * @return the environment chosen by user
    * @throws UnsupportedEncodingException
    */
   final String getEnvironment(HttpServletRequest a_request) throws UnsupportedEncodingException {
      // The "baanenv" attribute is URL-decoded as UTF-8. If the attribute is missing,
      // URLDecoder.decode throws NullPointerException.
      String environment = URLDecoder.decode((String) a_request.getAttribute("baanenv"), "UTF-8");
      return environment;
   }

}
