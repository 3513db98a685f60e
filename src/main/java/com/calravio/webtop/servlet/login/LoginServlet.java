/*
 * Serves the login flow over GET and POST. A GET either forwards to the SSO login servlet,
 * redirects on logoff, maps a LogicalId to an environment in the session, or rewrites a
 * silent-login query, and then passes the query to AppletBuilderServlet.writeApplet. A POST
 * dispatches on the webtop.method parameter. Dialog methods build a dialog string into a
 * WebTopResponse. Login methods collect a user and password from the request, the session or an
 * SSO handler, check them in validateLogin, and forward to UserSettingsServlet through
 * proceedLogin or proceedDebugLogin. Session attributes such as webtop.user, webtop.password and
 * rbhp.baan.environment carry state between requests, and init must run before any request.
 */
package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.branerix.webui.server.sso.ISSOSession;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.cas.CasSSOJNLPHandler;
import com.branerix.webui.server.sso.cas.CasSSOSession;
import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.login.LoginParameters;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * LoginServlet serves the login dialogs, handles login requests and logoff redirects.
 * 
 * On login the username and password sent as parameters of the request are validated and, if valid,
 * the request is forwarded to the UserSettingsServlet.
 */
public class LoginServlet extends WebTopServlet
{
  private static Logger LOG = Logger.getLogger(LoginServlet.class);

  /**
   * Filled in init. It supplies the IAuthenticate used by both the normal and the debug login, so
   * it must be set before any POST reaches login or button.debug.login.
   */
  private LoginParameters m_loginParameters;
  /**
   * Static, but assigned on every init call. It is read by proceedLogin, proceedDebugLogin and
   * both dialog builders.
   */
  private static WebtopProperties s_webtopProperties;

  public LoginServlet() 
  {
    super();
  }

  /**
   * Process Get requests
   */
  public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response)
    throws IOException, ServletException
  {
    // getSession() creates a session when none exists, so the LogicalId branch below always has a
    // session to store its mapping in.
    HttpSession session = a_request.getSession();
    String query = a_request.getQueryString();
    // Only the presence of logoff counts, so any value, even an empty one, selects it. It is only
    // acted on when a query string exists and is not exactly "default".
    boolean logoff = (a_request.getParameter("logoff") != null);
    
    String logicalId = a_request.getParameter("LogicalId");
    
    // Branch order matters. A query of exactly "default" wins over everything else, logoff wins
    // over LogicalId, and anything else gets the silent-login rewrite. Example:
    // "?logoff=1&LogicalId=x" redirects and never maps x.
    if (query != null)
    {
      if (query.equals("default"))
      {
        // The Login/redirect.sso setting defaults to "false" and is compared case-sensitively, so
        // only the exact string "true" turns the redirect on.
        boolean redirectSSO = WebtopProperties.getInstance().getProperty("Login", "redirect.sso", "false").equals("true");
        if(redirectSSO)
        {
          // Returning after the forward keeps writeApplet from also writing to this response.
          this.getServletContext().getRequestDispatcher("/servlet/ssologin").forward(a_request,a_response);
          return;
        }
        else
        {
          // Clearing the query makes writeApplet receive null instead of the literal "default".
          query = null;
        }
      }
      else if (logoff)
      {
        if ((session != null) && (SSOSessionAccess.hasSSOSession(session)))
        {
          ISSOSession ssoSession = SSOSessionAccess.getSSOSession(session);
          // The SSO session chooses the logoff target. CR and LF are removed before the value
          // becomes the redirect location, so no line break reaches the header.
          a_response.sendRedirect(StringUtils.removeCRLF(ssoSession.getLogoffURI(a_request)));
        }
        else { a_response.sendRedirect(StringUtils.removeCRLF(a_request.getContextPath() + "/signedout.jsp")); }
        // Both logoff redirects end the request here, so no applet is written after them.
        return;
      }
      else if (StringUtil.notEmpty(logicalId))
      {
        WebtopProperties properties = WebtopProperties.getInstance();
        String backend = properties.getLogicalIdMapping(logicalId);
        // An unmapped LogicalId fails the whole request instead of starting without an
        // environment.
        if (StringUtil.isEmpty(backend))
        {
          throw (new javax.servlet.ServletException("No environment related to LogicalId:" + logicalId));
        }
        // This is the same key handleLoginDialog reads, so the login dialog later offers only this
        // environment.
        WebTopServlet.setAttribute(session, "rbhp.baan.environment", backend);
      }
      else
      {
        // Mark a silent login request on the URL as handled before passing the query on.
        query = query.replaceAll("webtop.method=silent.login", "silent.login=handled");
      }
    }

    AppletBuilderServlet.writeApplet(a_request, a_response, false, false, false, false, query);
  }

  /**
   * Dispatches a POST on webtop.method. An unknown method throws a fatal WebTopException, while a
   * missing method is only logged and leaves the response unwritten.
   */
  public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response)
    throws IOException, ServletException
  {
    String method = a_request.getParameter("webtop.method");

    // Creating the session up front gives the attribute removal below, and every branch, a session
    // to work on.
    HttpSession session = a_request.getSession(true);

    String language = getLanguage(a_request);
    String font     = getFont(a_request);

    WebTopResponse response = new WebTopResponse();

    // The remote user is read only when debug logging is on. It serves tracing only and takes no
    // part in authentication.
    if (LOG.isDebugEnabled())
    {
      final String username = a_request.getRemoteUser();
      LOG.debug("user: (from request) " + username);
    }
    
    // Remove any jca.debug.uri attribute that may have been previously set.  If no uri is specified
    // we need to make sure it is not reused.
    WebTopServlet.removeAttribute(session, "jca.debug.uri");

    if (method == null)
    {
      LOG.error("No method given");
    }
    else if (method.equals("debuglogindialog"))
    {
      // make sure that the session is valid
      HttpSession ses = a_request.getSession();

      ses = a_request.getSession(true);

      // The debug dialog has fixed English field names, but the language is still sent back as an
      // argument.
      getDebugLoginDialog(language, response);

      response.setArg("language", language);

      response.send(a_response);
    }
    else if (method.equals("logindialog"))
    {
      handleLoginDialog(a_request, a_response, session, response, language, font);
    }
    else if (method.equals("button.login"))
    {
      String webtopUser     = null;
      String webtopPassword = null;
      // The credentials have three sources. An existing SSO session supplies only the user,
      // through its JNLP handler, and the password stays null. A JNLP launch with
      // webtop.ssologin=-1 builds a CAS session from the pgt attribute. Otherwise the posted form
      // fields are used.
      boolean sso          = SSOSessionAccess.hasSSOSession(session);
      

      if(sso)
      {
        // webtop.user is read from the session only after check has run on this request.
        SSOSessionAccess.getSSOSession(session).getSSOJNLPHandler().check(a_request);
        webtopUser    = (String) WebTopServlet.getAttribute(session, "webtop.user");
      }
      // CAS single sign-on from a JNLP launch
      else if("-1".equals(a_request.getParameter("webtop.ssologin")))      {
            CasSSOJNLPHandler jnlpHandler = new CasSSOJNLPHandler();
            jnlpHandler.check(a_request);
		    String pgt= (String)WebTopServlet.getAttribute(session, "pgt");
		    // The CAS session is built from the pgt session attribute and registered with the HTTP
		    // session through SSOSessionAccess.
		    ISSOSession ssoSession =new CasSSOSession(pgt);
		    SSOSessionAccess.setSSOSession(ssoSession, session);        
    	    webtopUser    = (String) WebTopServlet.getAttribute(session, "webtop.user");
      } else  {
    	// renewSession's result replaces session, so the usedefaultwuc attribute and the login
    	// call below use the returned session.
    	session = renewSession(session, a_request);               
        webtopUser     = a_request.getParameter("webtop.user");
        final String encryptedPassword = a_request.getParameter("webtop.password"); 
        // The posted password goes through SE.getInstance().ds before use. It matches the dialog's
        // password field, which is marked ENCRYPT="TRUE".
        webtopPassword = SE.getInstance().ds(encryptedPassword);
      }
      
      String useDefaultWuc = a_request.getParameter("webtop.usedefaultwuc");
      if (useDefaultWuc != null)
      {
        // Any value except "0", in any case, is stored as "true". For example "1" or "yes" give
        // "true" and "0" gives "false". An absent parameter leaves any earlier value in place.
        WebTopServlet.setAttribute(session, "webtop.usedefaultwuc", useDefaultWuc.equalsIgnoreCase("0") ? "false" : "true"); 
      }  

      login(webtopUser, webtopPassword, a_request, a_response, session);
    }
    
    else if (method.equals("button.debug.login"))
    {
      // The debug login checks credentials with the same authenticator as a normal login, but
      // proceedDebugLogin stores no password in the session.
      final String debugPassword = SE.getInstance().ds(a_request.getParameter("webtop.password"));
      validateLogin(a_request.getParameter("debug.user"), debugPassword, m_loginParameters.getAuthenticator(), a_request);
      proceedDebugLogin(a_request, a_response);
    }
    else if (method.equals("silent.login"))
    {
      // With startedAsApp exactly "true", the user and password parameters go straight to login
      // without the SE ds step used in button.login. Otherwise the POST is answered as a GET,
      // whose own query handling then applies.
      HttpSession ses = a_request.getSession();

      ses = a_request.getSession(true);

      // the application client sends the start URL's parts and reads the webtopurl of the log-on
      if ("true".equals(a_request.getParameter("startedAsApp")))
        login(a_request.getParameter("webtop.user"), a_request.getParameter("webtop.password"), a_request, a_response, ses);
      else
        handleDoGet(a_request, a_response);
    }
    else if (method.equals("silent.login.started"))
    {
      String webtopUser     = "";
      String webtopPassword = "";
      // With webtop.ssologin=-1 both credentials come from session attributes; proceedLogin is one
      // place that stores them. Otherwise they come from the request, with the password passed
      // through SE's ds.
      if("-1".equals(a_request.getParameter("webtop.ssologin")))
      {
        webtopUser    = (String) WebTopServlet.getAttribute(session, "webtop.user");
        webtopPassword = (String) WebTopServlet.getAttribute(session, "webtop.password");
      }
      else
      {
        webtopUser     = a_request.getParameter("webtop.user");
        final String encryptedPassword = a_request.getParameter("webtop.password"); 
        webtopPassword = SE.getInstance().ds(encryptedPassword);

      }
      
      final String jcaURI = a_request.getParameter("jca.debug.uri");
      // An absent or empty jca.debug.uri leaves the attribute removed, as done at the start of
      // this method.
      if (jcaURI != null && !"".equals(jcaURI))
      {
        WebTopServlet.setAttribute(session, "jca.debug.uri", jcaURI);  
      }
            
      login(webtopUser, webtopPassword, a_request, a_response, session);
    }
    else if (method.equals("openWebtop"))
    {
      SSOSessionAccess.promoteSSOSession(session);
      // restart.bshell is a one-shot flag. It is reset to "false" before the login, so a later
      // openWebtop shows the login dialog instead.
      if("true".equals(WebTopServlet.getAttribute(session,"restart.bshell")))
      {
        WebTopServlet.setAttribute(session,"restart.bshell" , "false");
        String webtopUser      = "";
        String webtopPassword = "";
       
        webtopUser     = (String) WebTopServlet.getAttribute(session, "webtop.user");
        webtopPassword = (String) WebTopServlet.getAttribute(session, "webtop.password");

        // These are request attributes, not parameters, so they travel with the forward to
        // UserSettingsServlet without changing what getParameter returns.
        a_request.setAttribute("webtop.method", "silent.login.started");
        a_request.setAttribute("webtop.user.context",WebTopServlet.getAttribute(session, "restart.uc"));
        login(webtopUser, webtopPassword, a_request, a_response, session);
      
      }
      else
      {
      	handleLoginDialog(a_request,a_response,session,response,language,font);
      }
    }

    else
    {
      // Any webtop.method value not matched above ends here as a fatal error.
      throw WebTopException.createWebtopFatalException(null, "Unknown method " + method + " called in LoginServlet", null, false);
    }
  }

  /**
   * Validation runs first and throws on failure, so a rejected login never stores credentials in
   * the session and never forwards.
   */
  private void login(String a_username, String a_password, HttpServletRequest a_request, 
      HttpServletResponse a_response, HttpSession a_session) throws WebTopException
  {
    IAuthenticate authenticator = m_loginParameters.getAuthenticator();

    validateLogin(a_username, a_password, authenticator, a_request);

    proceedLogin(a_username, a_password, authenticator, a_request, a_response);
  }

  private void validateLogin(String a_webtopUser, String a_webtopPassword, 
      IAuthenticate a_authenticator, HttpServletRequest a_request) throws WebTopException
  {
    try
    {
      // A false result is turned into a WebTopException, so it reaches the same catch block and
      // message formatting as an exception thrown by the authenticator itself.
      if (!a_authenticator.authenticate(a_webtopUser, a_webtopPassword, a_request))
        throw WebTopException.createGeneralException("webtop.login.failed", "", null, true);
      return;
    }
    catch (WebTopException ex)
    {
      String errMsg = "";
      String errMsgReason = "";
      // With a message id, the localized text for that id is shown together with the exception
      // details. Without one, the generic webtop.login.failed text is shown with the exception
      // message. Either way the result takes the HTML form text<BR><BR>reason<BR>detail.
      if (ex.getMessageId() != null)
      {
        errMsg = ResourceManager.getMessage(getLanguage(a_request), ex.getMessageId(), new String[0]) + "<BR><BR>";
        errMsgReason = ResourceManager.getMessage(getLanguage(a_request), "webtop.login.failed.reason", new String[0]) + "<BR>" + ex.getDetails().trim();
      }
      else
      {
        errMsg = ResourceManager.getMessage(getLanguage(a_request), "webtop.login.failed", new String[0]) + "<BR><BR>";
        errMsgReason = ResourceManager.getMessage(getLanguage(a_request), "webtop.login.failed.reason", new String[0]) + "<BR>" + ex.getMessage().trim();
      }
      
      // The formatted text is passed as the first argument and the original exception is kept as
      // the cause.
      throw WebTopException.createGeneralException(errMsg + errMsgReason,  null, ex, false);
    }
  }

  private void proceedLogin(String a_webtopUser, String a_webtopPassword, 
      IAuthenticate a_authenticator, HttpServletRequest a_request, HttpServletResponse a_response) throws WebTopException
  {

    // getSession(false) relies on the session that handleDoPost already made sure exists. The
    // password is stored exactly as received.
    HttpSession session = a_request.getSession(false);

    // add settings needed for UserSettingsServlet
    WebTopServlet.setAttribute(session, "webtop.user", a_webtopUser);
    WebTopServlet.setAttribute(session, "webtop.password", a_webtopPassword);

    // pick up the client's IP address and hostname
    String clientID = a_request.getParameter("hostname");
    // The client-supplied hostname and ipaddress take priority. Only when hostname is absent are
    // both replaced by the connection's remote host and address, so an ipaddress sent without a
    // hostname is dropped.
    String clientIP = a_request.getParameter("ipaddress");
    
    if (clientID == null)
    {
      clientID = a_request.getRemoteHost();
      clientIP = a_request.getRemoteAddr();
    }
    
    LOG.debug("received login request from " + StringUtils.logSanitize(clientID + "@" + clientIP));
    WebTopServlet.setAttribute(session, "webtop.clientlocation", clientID + "@" + clientIP);

    // forward to UserSettingsServlet
    try
    {

      // The target path is the configured servlet mapping followed by the fully qualified
      // UserSettingsServlet class name.
      String mapping = s_webtopProperties.getServletMapping();

      forward(a_request, a_response, mapping + "/com.calravio.webtop.servlet.login.UserSettingsServlet");
      return;
    }
    catch (ServletException se)
    {
      // Each forward failure, including an IllegalStateException from an already committed
      // response, is rethrown as a fatal WebTopException.
      throw WebTopException.createWebtopFatalException(null, "Could not forward request to UserSettingsServlet", se, false);
    }
    catch (IOException ioe)
    {
      LOG.error("Could not forward request to UserSettingsServlet", ioe);
      throw WebTopException.createWebtopFatalException(null, "Could not forward request to UserSettingsServlet", ioe, false);
    }
    catch (IllegalStateException ex)
    {
      LOG.error("Could not forward request to UserSettingsServlet", ex);
      throw WebTopException.createWebtopFatalException(null, "Could not forward request to UserSettingsServlet", ex, false);
    }
  }

  /**
   * Stores the chosen environment, user, port and debug.connection="true" in the session, then
   * forwards like proceedLogin. The debug password is checked beforehand but never stored.
   */
  private void proceedDebugLogin(HttpServletRequest a_request, 
      HttpServletResponse a_response) throws WebTopException
  {

    String debugEnv = a_request.getParameter("baan.environment");
    String debugUser = a_request.getParameter("debug.user");
    String debugPort = a_request.getParameter("debug.port");
    
    HttpSession session = a_request.getSession(false);

    WebTopServlet.setAttribute(session, "baan.environment", debugEnv);
    WebTopServlet.setAttribute(session, "webtop.user", debugUser);
    WebTopServlet.setAttribute(session, "debug.connection", "true");
    WebTopServlet.setAttribute(session, "debug.port", debugPort);
    
    // forward to UserSettingsServlet
    try
    {
      String mapping = s_webtopProperties.getServletMapping();

      forward(a_request, a_response, mapping + "/com.calravio.webtop.servlet.login.UserSettingsServlet");
      return;
    }
    catch (ServletException se)
    {
      LOG.error("Could not forward request to UserSettingsServlet", se);
      throw WebTopException.createWebtopFatalException(null, "Could not forward request to UserSettingsServlet", se, false);
    }
    catch (IOException ioe)
    {
      LOG.error("Could not forward request to UserSettingsServlet", ioe);
      throw WebTopException.createWebtopFatalException(null, "Could not forward request to UserSettingsServlet", ioe, false);
    }
    catch (IllegalStateException ex)
    {
      LOG.error("Could not forward request to UserSettingsServlet", ex);
      throw WebTopException.createWebtopFatalException(null, "Could not forward request to UserSettingsServlet", ex, false);
    }
  }

  /**
   * Builds the login dialog, including the Erp Select Widget = SELECT
   * containing an option for every Baan Environment to appear
   * in the drop down list
   */
  private void getLoginDialog(String a_language, WebTopResponse a_response, String a_rbhpEnvironment, HttpSession a_session)
  {
    StringBuffer baanEnvironmentsWidget = new StringBuffer();

    baanEnvironmentsWidget.append("");

    boolean doSso = SSOSessionAccess.hasSSOSession(a_session);
    Iterator<String> environments;
    
    String environment = ResourceManager.getMessage(a_language, "erp.login.group1.environment", new String[0]);

    baanEnvironmentsWidget.append("<SELECT NAME=\"");
    baanEnvironmentsWidget.append(environment);
    baanEnvironmentsWidget.append("\" ID=\"baan.environment\"  COOKIE=\"TRUE\">");
    
    // a_rbhpEnvironment must not be null. handleLoginDialog turns a missing attribute into "",
    // which selects the full list below.
    if (a_rbhpEnvironment.length() != 0)
    {
      // RBHP mode - we only add the selected environment to the widget
      addEnvironmentToWidget(baanEnvironmentsWidget, a_rbhpEnvironment);
    }
    else
    {
      // With SSO, the backend handler of the SSO session decides which environments are offered.
      // Without SSO, only the non-SSO environments from the properties are listed.
      if(doSso)
      {
        ISSOSession ssoSession = SSOSessionAccess.getSSOSession(a_session);
        ISSOBackendHandler handler = ssoSession.getSSOBackendHandler();
        environments = handler.getEnvironments();
      }
      else
      {
        // load the non-SSO environments
        environments = s_webtopProperties.getNonSSOEnvironments().iterator();
      }

      while (environments.hasNext())
      {
        addEnvironmentToWidget(baanEnvironmentsWidget, environments.next());
      }
    }
    baanEnvironmentsWidget.append("</SELECT>");

    // login related resourceids
    
    String wtLogin         = ResourceManager.getMessage(a_language, "webtop.login.title",                      new String[0]);
    String wtUser          = ResourceManager.getMessage(a_language, "webtop.login.group1.name",                new String[0]);
    String wtPassword      = ResourceManager.getMessage(a_language, "webtop.login.group1.password",            new String[0]);
    String wtDefaultWuc    = ResourceManager.getMessage(a_language, "webtop.login.group1.defaultwuc",         new String[0]);
    String wtLoginButton   = ResourceManager.getMessage(a_language, "webtop.login.loginbutton",                new String[0]);
    String rememberPassword= ResourceManager.getMessage(a_language, "webtop.login.group1.rememberpassword",    new String[0]);

    StringBuffer str = new StringBuffer();

    str.append("<DIALOG ID=\"webtop.login\" NAME=\"");
    str.append(wtLogin);
    str.append("\">");
    str.append("<GROUP>");
    str.append(baanEnvironmentsWidget.toString()); // add Erp Select Widget
    // With SSO the user and password fields are left out, because button.login then takes the user
    // from the SSO session.
    if(!doSso)
    {
      str.append("<EDIT NAME=\"");
      str.append(wtUser);
      str.append("\" SIZE=\"8\" ID=\"webtop.user\" DOMAIN=\"mandatory\" COOKIE=\"TRUE\"></EDIT>");
      str.append("<PASSWORD NAME=\"");
      str.append(wtPassword);
      str.append("\" ID=\"webtop.password\" DOMAIN=\"mandatory\" ENCRYPT=\"TRUE\"></PASSWORD>");
      // savepasswords defaults to "true", so the remember-password checkbox is shown unless the
      // setting is some other string.
      if ("true".equals(WebtopProperties.getInstance().getProperty("Login", "savepasswords", "true")))
      {
        str.append("<CHECKBOX COOKIE=\"TRUE\" NAME=\"");
        str.append(rememberPassword);
        str.append("\" ID=\"webtop.rememberpassword\">false</CHECKBOX>");
      }
    }
    str.append("<CHECKBOX COOKIE=\"TRUE\" NAME=\""); 
    str.append(wtDefaultWuc); 
    // The checkbox starts checked. Its value is posted as webtop.usedefaultwuc and handled in the
    // button.login branch.
    str.append("\" ID=\"webtop.usedefaultwuc\">true</CHECKBOX>");
    str.append("</GROUP>");
    str.append("<GROUP ALIGN=\"CENTER\">");
    str.append("<BUTTON NAME=\""); 
    str.append(wtLoginButton); 
    // The button ID equals the button.login branch that handleDoPost dispatches on.
    str.append("\" ID=\"button.login\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"LoginServlet\" LOCATION=\"BOTTOM\" />"); 
    str.append("</GROUP>");
    str.append("<DOMAINS>");
    str.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\"/>");
    str.append("</DOMAINS></DIALOG>");

    a_response.setArg("dialog", str.toString()); // add the whole Login Dialog
  }

  /**
   * Each option carries the environment's BAANVERSION parameter as its ERPVERSION attribute and
   * the environment name as its text.
   */
  private static void addEnvironmentToWidget(StringBuffer widget, String environmentName)
  {
    String erpVersion = WebtopProperties.getInstance().getBaanEnvironmentParam(environmentName, "BAANVERSION");
    widget.append("<OPTION ERPVERSION=\"");
    widget.append(erpVersion).append("\">");
    widget.append(environmentName);
    widget.append("</OPTION>");
  }

  /**
   * Builds the debug login dialog offering a choice of environment, a user name, a password and a port
   */
  private void getDebugLoginDialog(String a_language, WebTopResponse a_response)
  {
    StringBuffer baanEnvironmentsWidget = new StringBuffer();
    baanEnvironmentsWidget.append("<SELECT NAME=\"Environment:\" ID=\"baan.environment\" COOKIE=\"TRUE\">");

    // Lists every configured environment, unlike getLoginDialog, which splits them into SSO and
    // non-SSO sources.
    Iterator environments = s_webtopProperties.getBaanEnvironments().iterator();

    while (environments.hasNext())
    {
      String envName = (String)environments.next();
      baanEnvironmentsWidget.append("<OPTION>" + envName + "</OPTION>");
    }
    baanEnvironmentsWidget.append("</SELECT>");

    // this is a DEBUG login dialog, so it does not vary from
    // language to language; the field names are in English
    StringBuffer dialog = new StringBuffer();

    // include the build number in the dialog title
    dialog.append("<DIALOG NAME=\"Webtop Debug Login (Build: " + VersionInfo.getBuildNumber() + ")\">");
    dialog.append("<GROUP>");
    dialog.append(baanEnvironmentsWidget.toString()); // add Erp Select Widget
    // add user, password and port fields
    dialog.append("<EDIT NAME=\"User Name:\" ID=\"debug.user\" COOKIE=\"TRUE\">"); 
    dialog.append("</EDIT>");
    dialog.append("<PASSWORD NAME=\"Password:\" ID=\"webtop.password\" ENCRYPT=\"TRUE\"></PASSWORD>");
    dialog.append("<EDIT NAME=\"Port:\" ID=\"debug.port\" COOKIE=\"TRUE\">"); 
    dialog.append("</EDIT>");
    dialog.append("</GROUP>");
    dialog.append("<GROUP ALIGN=\"CENTER\">");
    dialog.append("<BUTTON NAME=\"Debug Login\" ID=\"button.debug.login\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"LoginServlet\" LOCATION=\"BOTTOM\" />"); 
    dialog.append("</GROUP>");
    dialog.append("</DIALOG>");
    a_response.setArg("dialog", dialog.toString()); // add the whole Login Dialog
  }

  /**
   * Fills the login parameters and the shared properties singleton. Every request handler depends
   * on both.
   */
  public void init(ServletConfig aServletConfig) throws ServletException
  {
    super.init(aServletConfig);

    m_loginParameters = LoginParameters.getInstance();
    s_webtopProperties = WebtopProperties.getInstance();
  }

  private void handleLoginDialog(HttpServletRequest a_request, HttpServletResponse a_response, HttpSession session, WebTopResponse response, String language, String font) throws IOException, ServletException {
    String rbhpEnvironment = "";
    HttpSession ses = a_request.getSession();
    if (ses != null) {
      
      // Reads the mapping stored by handleDoGet's LogicalId branch or by RBHPLoginServlet. A
      // missing attribute becomes "".
      rbhpEnvironment = (String) WebTopServlet.getAttribute(ses, "rbhp.baan.environment");
      
      if(rbhpEnvironment == null) { rbhpEnvironment = ""; }
    }
  
    // make sure that the session is valid
    ses = a_request.getSession(true);

    // The session passed here comes from getSession(true), so the SSO check inside getLoginDialog
    // always has a session.
    getLoginDialog(language, response, rbhpEnvironment, ses);

    response.setArg("language", language);
    response.setArg("urlfont", font);
    response.send(a_response);
  }
}
