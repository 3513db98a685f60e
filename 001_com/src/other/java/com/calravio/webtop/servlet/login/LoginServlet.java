/*
 * Serves the applet-driven login flow. A GET writes the login applet through AppletBuilderServlet
 * after handling SSO redirection, logoff redirects, a LogicalId-to-environment mapping, or
 * rewriting of the silent-login marker in the query string. A POST dispatches on the webtop.method
 * parameter. It either builds the normal or debug login dialog as markup returned in a
 * WebTopResponse, or collects credentials from the request or the SSO session and logs in. Logging
 * in runs validateLogin, which turns an authentication failure into a localized two-part message.
 * It then stores user, password and client location in the session and forwards to
 * UserSettingsServlet under the configured servlet mapping. init must run before any request,
 * since it fills the two fields the handlers read.
 */
package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.cas.CasSSOJNLPHandler;
import com.branerix.webui.server.sso.cas.CasSSOSession;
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
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This servlet invoked by the applet
 */
public class LoginServlet extends WebTopServlet
{
    //----------------------------------------------------------------------
    // private members
    // ----------------------------------------------------------------------
    private LoginParameters s_loginParameters;

    // LOG is the log4j logger for this class
    private static Logger LOG =
        Logger.getLogger(LoginServlet.class);

    /**
     * Filled by init from WebtopProperties.getInstance(). The handlers read it for the servlet
     * mapping, the environment lists and the Baan-authentication switch. It is static, so each
     * instance's init overwrites it with what getInstance returns.
     */
    private static WebtopProperties s_webtopProperties;

    /**
     * Handle a GET: write the login applet.
     */
    public void handleDoGet(
        HttpServletRequest request,
        HttpServletResponse response) throws IOException,ServletException
    {
        // The query is passed to writeApplet at the end, so every branch below either returns
        // early or leaves query as the value the applet gets. Null means there was no query at
        // all.
        String query = request.getQueryString();

        // Returning from logoff: redirect to the SSO logoff URI or to the
        // signed out page
        //
        boolean bLoggingOff =
            request.getParameter("logoff") != null;

        String sLogicalId = request.getParameter("LogicalId");

        // All special handling needs a query string. When handleDoPost delegates a silent.login
        // POST here, parameters may come from the body while the query string is null, and then
        // none of these branches run.
        if (query != null)
        {
            // The exact query "default" marks a plain entry and is cleared to null below unless
            // the Login/redirect.sso property equals "true" (default "false"). The comparison is
            // case-sensitive, so redirect.sso=TRUE does not redirect.
            if (query.equals("default"))
            {
                // forward to the SSO login in case SSO login should be redirected
                if (WebtopProperties.getInstance().getProperty(
                    "Login", "redirect.sso", "false").equals("true"))
                {
                    // This is a forward, not a redirect, so the same request and response are
                    // handed on. The return is needed because the forward target owns the
                    // response, and writeApplet must not write to it as well.
                    getServletContext().getRequestDispatcher(
                            "/servlet/ssologin"
                            ).forward(
                                request, response);
                    return;
                }
                query = null;
            }
            else if (bLoggingOff)
            {
                // If an SSO session is attached, that session object computes the redirect target
                // from the request. Otherwise the signed-out page under the context path is used;
                // either way nothing else is written.
                HttpSession session = request.getSession();
                // if there is a SSO session, request the logoff URI from it
                if (session != null
                    && SSOSessionAccess.hasSSOSession(session))
                {
                    response.sendRedirect(
                        SSOSessionAccess.getSSOSession(session).getLogoffURI(request));
                    return;
                }

                // redirect to the signed out page.
                response.sendRedirect(request.getContextPath() + "/signedout.jsp");
                return;
            }
            else if (StringUtil.notEmpty(sLogicalId))
            {
                // Maps the LogicalId to an environment name. A missing mapping fails the whole GET
                // with a ServletException. A found name is stored as rbhp.baan.environment, which
                // handleLoginDialog later reads to offer only that environment; the query itself
                // is kept unchanged.
                String sBaanEnvironment =
                    WebtopProperties.getInstance().getLogicalIdMapping(sLogicalId);
                if (StringUtil.isEmpty(sBaanEnvironment))
                {
                    throw new ServletException(
                        "No environment related to LogicalId:" + sLogicalId);
                }

                setAttribute(
                    request.getSession(),
                    "rbhp.baan.environment",
                    sBaanEnvironment);
            }
            // silent login: mark the method parameter as handled
            else
            {
                // Any other query is passed on with each webtop.method=silent.login replaced. For
                // example, "a=1&webtop.method=silent.login" becomes "a=1&silent.login=handled".
                // replaceAll takes a regular expression, so the dots in the pattern match any
                // character.
                final String METHOD_SILENT_LOGIN = "webtop.method=silent.login";
                final String METHOD_SILENT_LOGIN_HANDLED = "silent.login=handled";
                query = query.replaceAll(METHOD_SILENT_LOGIN, METHOD_SILENT_LOGIN_HANDLED);
            }
        }

        // Only reached when no branch above returned. query here is null, the original query, or
        // the rewritten silent-login query.
        AppletBuilderServlet.writeApplet(
            request,
            response,
            false,
            false,
            false,
            false,
            query);
    }

    /**
     * Handle a request
     */
    public void handleDoPost(
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException
    {
        // The value chooses one branch below. button.login and button.debug.login match the button
        // IDs built by the dialog methods in this class. A null value only logs, and any other
        // unknown value ends in a fatal exception.
        String method = request.getParameter("webtop.method");

        // Get the current session, or create if there is none
        HttpSession session = request.getSession(true);

        // get the language and font arguments
        String language = getLanguage(request);
        // The language selects localized dialog and error texts; the font is only sent back by
        // handleLoginDialog.
        String font = getFont(request);

        // Collects named arguments for the reply. Only the dialog branches send it; the login
        // branches answer through the forward to UserSettingsServlet instead.
        WebTopResponse webtopResponse = new WebTopResponse();

        if (LOG.isDebugEnabled())
        {
            String user = request.getRemoteUser();
            LOG.debug("user: (from request) " + user);
        }

        // Remove the session value that tracks the debug URL.
        WebTopServlet.removeAttribute(session, "jca.debug.uri");

        // Nothing is written to the response in this case; the method returns after logging.
        if (method == null)
        {
            // No action given.
            LOG.error("No method given");
        }
        else if (method.equals("debuglogindialog"))
        {
            {
                // bring up debug login dialog
                HttpSession httpSession = request.getSession();
                if (httpSession == null)
                {
                }
            }

            // Makes sure a session exists, then builds the debug dialog and sends it together with
            // the language.
            request.getSession(true);
            getDebugLoginDialog(language, webtopResponse);
            webtopResponse.setArg("language", language);
            webtopResponse.send(response);
        }
        else if (method.equals("button.login"))
        {
            String user = null;
            String password = null;
            
            // Credentials come from one of three sources. An existing SSO session's JNLP handler
            // checks the request and the user is read from the session. A new CAS login is set up
            // when webtop.ssologin is "-1". Otherwise the request parameters are used. In both SSO
            // paths the password stays null.
            if (SSOSessionAccess.hasSSOSession(session))
            {
                SSOSessionAccess.getSSOSession(session).getSSOJNLPHandler().check(request);

                user = (String)
                    WebTopServlet.getAttribute(session, "webtop.user");
            } 
            else if ("-1".equals(
                request.getParameter("webtop.ssologin"))) 
            {
                // get attributes from a binding, that was established by the 
                // authentication check - the attributes from the binding are
                // used to construct the sso session instance
                
                CasSSOJNLPHandler cjh = new CasSSOJNLPHandler();
                // The order matters here. cjh.check runs first, and only afterwards are pgt and
                // webtop.user read from the session to build and register the CasSSOSession. A
                // missing pgt reaches the CasSSOSession constructor as null.
                cjh.check(request);
                
                String sPgt = (String) 
                    WebTopServlet.getAttribute(session, "pgt");
                
                CasSSOSession cs = new CasSSOSession(sPgt);
                SSOSessionAccess.setSSOSession(cs, session);
                
                user = (String) 
                    WebTopServlet.getAttribute(session, "webtop.user");
            }
            else
            {
                user = request.getParameter("webtop.user");
                String encPassword = 
                    request.getParameter("webtop.password");
                
                // Decrypt password
                SE se = SE.getInstance();
                // The password parameter goes through SE.getInstance().ds before use; the user
                // name is used as sent.
                password = se.ds(encPassword);
            }

            String userDefaultWUCFlag =
                request.getParameter("webtop.usedefaultwuc");
            // Only a present flag is stored. "0" in any case becomes "false", and any other value,
            // such as "1" or "", becomes "true". When the parameter is absent, the session value
            // is left as it was.
            if (userDefaultWUCFlag != null)
            {
                // 0: user has selected to not use default wuc
                setAttribute(
                    session,
                    "webtop.usedefaultwuc",
                    userDefaultWUCFlag.equalsIgnoreCase("0") ? "false" : "true");
            }
            // If authentication fails, login throws before any session attribute is written,
            // because proceedLogin runs only after validateLogin succeeds.
            login(user, password, request, response, session);
        }
        else if (method.equals("button.debug.login"))
        {
            // Debug login takes the user from debug.user instead of webtop.user. It validates with
            // the same authenticator, and then proceedDebugLogin stores the debug settings and
            // forwards.
            String password = SE.getInstance().ds(
                request.getParameter("webtop.password"));
            validateLogin(
                request.getParameter("debug.user"),
                password,
                s_loginParameters.getAuthenticator(),
                request);
            proceedDebugLogin(request, response);
        }
        // silent login: write the applet
        else if (method.equals("silent.login"))
        {
            // Get the current session, or create if there is none
            request.getSession(true);
            // The session is created first, then GET handling writes the applet for this POST.
            handleDoGet(request, response);
            return;
        }
        // silent login with credentials from the request or, for SSO, from the session
        else if (method.equals("silent.login.started"))
        {
            // For SSO ("-1"), user and password are read from the session attributes that
            // proceedLogin writes on a login. Otherwise they come from the request, with the
            // password passed through ds.
            String user = "";
            String password = "";
            
            if ("-1".equals(
                request.getParameter("webtop.ssologin"))) 
            {
                user = (String) 
                    WebTopServlet.getAttribute(session, "webtop.user");
                password = (String) 
                    WebTopServlet.getAttribute(session, "webtop.password");
            }
            else 
            {
                user = request.getParameter("webtop.user");
                String encPassword = 
                    request.getParameter("webtop.password");
                
                // Decrypt password
                SE se = SE.getInstance();
                password = se.ds(encPassword);
            }
            String urlLink = request.getParameter("jca.debug.uri");

            // jca.debug.uri was removed at the start of every POST. It is stored again only when
            // this request sends a non-empty value.
            if (urlLink != null)
            {
                if (!urlLink.equals(""))
                {
                    setAttribute(session, "jca.debug.uri", urlLink);
                }
            }
            login(user, password, request, response, session);
        }
        else if (method.equals("openWebtop"))
        {
            SSOSessionAccess.promoteSSOSession(session);
            
            Object restart =
                getAttribute(session, "restart.bshell");
            // restart.bshell equal to "true" triggers a re-login with the stored credentials. The
            // flag is reset to "false" first, so the next openWebtop shows the dialog again. Any
            // other value, including null, shows the login dialog.
            if ("true".equals(restart))
            {
                // set rebuild flag to false
                setAttribute(
                    session,
                    "restart.bshell",
                    "false");

                // retrieve credentials from the session
                String user = "";
                String password = "";
                user = (String) 
                    WebTopServlet.getAttribute(session, "webtop.user");
                password = (String) 
                    WebTopServlet.getAttribute(session, "webtop.password");
    
                // mark the request as silent login and log in
                request.setAttribute("webtop.method", "silent.login.started");
                request.setAttribute("webtop.user.context", 
                    getAttribute(session, "restart.uc"));
                login(user, password, request, response, session);
            }
            else 
            {
                handleLoginDialog(
                    request, response, session, webtopResponse, language, font);
            }
        }
        else
        {
            // Reached only for a non-null method matching none of the cases; the message names the
            // method.
            throw WebTopException.createWebtopFatalException(
                null,
                "Unknown method " + method + " called in LoginServlet",
                /* no exception object*/
                null,
                false);
        }
    }

    /**
      * Helper method.
      */
    private void login(
        String inUser,
        String inPassword,
        HttpServletRequest request,
        HttpServletResponse response,
        HttpSession session)
        throws WebTopException
    {
        // Authenticates first and only then saves credentials and forwards. If validateLogin
        // throws, proceedLogin is never reached.
        IAuthenticate authenticator = s_loginParameters.getAuthenticator();
        validateLogin(inUser, inPassword, authenticator, request);
        proceedLogin(inUser, inPassword, authenticator, request, response);
    }

    /**
     * Wraps any authentication WebTopException into a general exception made of two localized
     * parts joined with HTML breaks. The heading is the text for the exception's message ID, or
     * webtop.login.failed when there is none. The second part is the webtop.login.failed.reason
     * text followed by the trimmed details (ID case) or message. The original exception is kept as
     * the cause.
     */
    private void validateLogin(
        String inUser,
        String inPassword,
        IAuthenticate authenticate,
        HttpServletRequest request)
        throws WebTopException
    {
        try 
        {
            authenticate.authenticate(inUser, inPassword, request);
        } 
        catch (WebTopException e) 
        {
            String preReason;
            String reason;

            // reformat messages
            //
            if (e.getMessageId() != null) 
            {
                // For example, ID X with details "  bad pwd " gives
                // text(X)+"<BR><BR>"+text(reason)+"<BR>bad pwd" as the final exception text.
                preReason =
                    ResourceManager.getMessage(
                        getLanguage(request), e.getMessageId(), new String[0])
                        + "<BR><BR>";
                reason =
                    ResourceManager.getMessage(
                        getLanguage(request), "webtop.login.failed.reason", new String[0])
                        + "<BR>"
                        + e.getDetails().trim();
            } 
            else 
            {
                preReason =
                    ResourceManager.getMessage(
                        getLanguage(request), "webtop.login.failed", new String[0])
                        + "<BR><BR>";
                // This path needs a non-null exception message. A null message would make trim
                // throw a NullPointerException instead of the wrapped exception.
                reason =
                    ResourceManager.getMessage(
                        getLanguage(request), "webtop.login.failed.reason", new String[0])
                        + "<BR>"
                        + e.getMessage().trim();
            }
            throw WebTopException.createGeneralException(
                preReason + reason, // build detailed exeption with reformatted
                // messages
                null,
                e,
                false);
        }
    }

    /**
     * getSession(false) relies on the session created earlier in handleDoPost. The user and
     * password stored here are read again by later requests, such as silent.login.started with SSO
     * and openWebtop restarts.
     */
    private void proceedLogin(
        String inUser,
        String inPassword,
        IAuthenticate authenticate,
        HttpServletRequest request,
        HttpServletResponse response)
        throws WebTopException
    {
        // Get the current session without creating one
        HttpSession session = request.getSession(false);
        // Save the user name in the session
        setAttribute(session, "webtop.user", inUser);
        setAttribute(session, "webtop.password", inPassword);
        String sHostName = request.getParameter("hostname");
        String sIPAddress = request.getParameter("ipaddress");
        // When hostname is absent, both host and address come from the connection, even if
        // ipaddress was sent. When hostname is present, ipaddress is used as sent and may be null,
        // giving for example "pc1@null".
        if (sHostName == null)
        {
            sHostName = request.getRemoteHost();
            sIPAddress = request.getRemoteAddr();
        }
        LOG.debug(
            "received login request from " + sHostName + "@" + sIPAddress);
        setAttribute(
            session,
            "webtop.clientlocation",
            sHostName + "@" + sIPAddress);
        String userSettingsServlet = null;
        try 
        {
            // The forward path is the configured servlet mapping plus the fully qualified class
            // name. For example, a mapping of "/servlet" gives
            // "/servlet/com.calravio.webtop.servlet.login.UserSettingsServlet".
            userSettingsServlet = s_webtopProperties.getServletMapping();
            forward(
                request,
                response,
                userSettingsServlet
                    + "/com.calravio.webtop.servlet.login.UserSettingsServlet");
        }
        catch (ServletException e)
        {
            // Each forward failure becomes a fatal WebTopException with the original exception
            // attached as cause.
            throw WebTopException.createWebtopFatalException(
                null,
                "Could not forward request to UserSettingsServlet",
                e,
                false);
        }
        catch (IOException e)
        {
            LOG.error("Could not forward request to UserSettingsServlet", e);
            throw WebTopException.createWebtopFatalException(
                null,
                "Could not forward request to UserSettingsServlet",
                e,
                false);
        }
        catch (IllegalStateException e)
        {
            // forward throws IllegalStateException when the response was already committed; this
            // case is also turned into a fatal exception.
            LOG.error("Could not forward request to UserSettingsServlet", e);
            throw WebTopException.createWebtopFatalException(
                null,
                "Could not forward request to UserSettingsServlet",
                e,
                false);
        }
    }

    /**
     * Stores the debug environment, user, port and debug.connection="true" in the session, then
     * forwards to UserSettingsServlet the same way proceedLogin does. No password or client
     * location is stored.
     */
    private void proceedDebugLogin(
        HttpServletRequest request,
        HttpServletResponse response)
        throws WebTopException
    {
        // The three values come from the debug dialog fields of the same IDs and are stored as
        // sent, null included.
        String env = request.getParameter("baan.environment");
        String user = request.getParameter("debug.user");
        String port = request.getParameter("debug.port");

        // Get the current session without creating one
        HttpSession session = request.getSession(false);

        // Save the environment in the session
        setAttribute(session, "baan.environment", env);

        // Save the user name in the session
        setAttribute(session, "webtop.user", user);

        // Indicate that this is debug login in the session
        setAttribute(session, "debug.connection", "true");
        setAttribute(session, "debug.port", port);

        String userSettingsServlet = null;
        try 
        {
            userSettingsServlet = s_webtopProperties.getServletMapping();

            forward(
                request,
                response,
                userSettingsServlet
                    + "/com.calravio.webtop.servlet.login.UserSettingsServlet");
        } 
        catch (ServletException e) 
        {
            LOG.error("Could not forward request to UserSettingsServlet", e);
            throw WebTopException.createWebtopFatalException(
                null,
                "Could not forward request to UserSettingsServlet",
                e,
                false);
        } 
        catch (IOException e) 
        {
            LOG.error("Could not forward request to UserSettingsServlet", e);
            throw WebTopException.createWebtopFatalException(
                null,
                "Could not forward request to UserSettingsServlet",
                e,
                false);
        }
        catch (IllegalStateException e)
        {
            LOG.error("Could not forward request to UserSettingsServlet", e);
            throw WebTopException.createWebtopFatalException(
                null,
                "Could not forward request to UserSettingsServlet",
                e,
                false);
        }
    }

    /**
     * Create XML for login dialog
     * post baan environment to dialog
     */
    private void getLoginDialog(
        String language, 
        WebTopResponse response, 
        String sBaanEnvironment, 
        HttpSession httpSession)
    {
        // The environment part is built first because whether its options came from the SSO
        // session decides which fields follow. Without Baan authentication this part stays empty
        // and no environment selection is offered.
        StringBuffer sbDynamic = new StringBuffer();

        sbDynamic.append("");

        // set when the environments come from the SSO session
        boolean bLoaded = false;                             
        
        if (s_webtopProperties.useBaanAuthentication())
        {
            String envLabelStr =
                ResourceManager.getMessage(
                        language, "erp.login.group1.environment", new String[0]);

            sbDynamic.append("<SELECT NAME=\"");
            sbDynamic.append(envLabelStr);
            sbDynamic.append("\" ID=\"baan.environment\"  COOKIE=\"TRUE\">");

            // A preset environment, passed from the LogicalId mapping by handleLoginDialog, yields
            // a single option without ERPVERSION. Otherwise all environments are listed.
            // sBaanEnvironment must be non-null; handleLoginDialog passes "" when none is stored.
            if (sBaanEnvironment.length() != 0) 
            {
                //environment name sent as parameter    
                sbDynamic.append("<OPTION>");
                sbDynamic.append(sBaanEnvironment);
                sbDynamic.append("</OPTION>");
            }
            else
            {
                //environment written in drop down list
                Iterator baanEnvironments;
                // With an SSO session, the environments come from its backend handler, and bLoaded
                // then leaves out the user, password and remember-password fields below.
                if (SSOSessionAccess.hasSSOSession(httpSession))
                {
                    baanEnvironments = SSOSessionAccess.getSSOSession(httpSession)
                        .getSSOBackendHandler().getEnvironments();
                    
                    bLoaded = true;
                } 
                else 
                {
                    baanEnvironments = 
                        s_webtopProperties.getNonSSOEnvironments().iterator(); 
                }

                while (baanEnvironments.hasNext())
                {
                    String environment = (String) baanEnvironments.next();
                    // Each option carries the environment's BAANVERSION parameter as ERPVERSION.
                    // Names and values are inserted without escaping, so quotes or angle brackets
                    // in them would break the markup.
                    String version = 
                        WebtopProperties.getInstance().getBaanEnvironmentParam(
                            environment, "BAANVERSION");

                    sbDynamic.append("<OPTION");
                    sbDynamic.append(" ERPVERSION=\"" + version + "\">");
                    sbDynamic.append(environment);
                    sbDynamic.append("</OPTION>");
                }
               
            }
            sbDynamic.append("</SELECT>");
        }
        String loginTitleStr =
            ResourceManager.getMessage(language, "webtop.login.title", new String[0]);
        String userLabelStr =
            ResourceManager.getMessage(
                language, "webtop.login.group1.name", new String[0]);
        String passwordLabelStr =
            ResourceManager.getMessage(
                language, "webtop.login.group1.password", new String[0]);
        String defaultWUCLabelStr =
            ResourceManager.getMessage(
                language, "webtop.login.group1.defaultwuc", new String[0]);
        String loginButtonStr =
            ResourceManager.getMessage(
                language, "webtop.login.loginbutton", new String[0]);

        String rememberPasswordStr =
            ResourceManager.getMessage(
                language, "webtop.login.group1.rememberpassword", new String[0]);

        // The field IDs equal the request parameter names handleDoPost reads: webtop.user,
        // webtop.password and webtop.usedefaultwuc. The button ID button.login matches the method
        // value it dispatches on.
        StringBuffer loginDialog = new StringBuffer();
        loginDialog.append("<DIALOG");
        loginDialog.append(
            " ID=\"webtop.login\"");
        loginDialog.append(" NAME=\"");
        loginDialog.append(loginTitleStr);
        loginDialog.append("\">");
        loginDialog.append("<GROUP>");
        loginDialog.append(sbDynamic.toString());
        if (!bLoaded)
        {
            loginDialog.append(
                "<EDIT NAME=\""
                    + userLabelStr
                    + "\" SIZE=\"8\" ID=\"webtop.user\" DOMAIN=\"mandatory\" COOKIE=\"TRUE\"></EDIT>");
            loginDialog.append(
                "<PASSWORD NAME=\""
                    + passwordLabelStr
                    + "\" ID=\"webtop.password\" DOMAIN=\"mandatory\" ENCRYPT=\"TRUE\"></PASSWORD>"); 
            // The remember-password checkbox appears only when Login/savepasswords equals "true",
            // which is also the default when the property is unset.
            if ("true".equals(
                WebtopProperties.getInstance().getProperty(
                    "Login", "savepasswords", 
                    "true")))
            {
                loginDialog.append(
                    "<CHECKBOX COOKIE=\"TRUE\" NAME=\""
                        + rememberPasswordStr
                            + "\" ID=\"webtop.rememberpassword\">false</CHECKBOX>");
            }
        }

        // The default-WUC checkbox is always shown and starts checked; handleDoPost maps its value
        // "0" to "false".
        loginDialog.append(
            "<CHECKBOX COOKIE=\"TRUE\" NAME=\""
                + defaultWUCLabelStr
                + "\" ID=\"webtop.usedefaultwuc\">true</CHECKBOX>");

        loginDialog.append("</GROUP>");
        loginDialog.append("<GROUP ALIGN=\"CENTER\">");
        loginDialog.append(
            "<BUTTON NAME=\""
                + loginButtonStr
                + "\" ID=\"button.login\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"LoginServlet\" LOCATION=\"BOTTOM\" />");
        loginDialog.append("</GROUP>");
        loginDialog.append("<DOMAINS>");
        // The user and password fields reference this domain, which makes both of them required.
        loginDialog.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\"/>");
        loginDialog.append("</DOMAINS>");
        loginDialog.append("</DIALOG>");

        response.setArg("dialog", loginDialog.toString());
    }

    private void getDebugLoginDialog(
        String language,
        WebTopResponse response)
    {
        // Lists every environment from getBaanEnvironments, not the SSO or non-SSO subset, and
        // adds no version attribute. The dialog title includes the build number.
        StringBuffer sbEnv = new StringBuffer();

        sbEnv.append(
            "<SELECT NAME=\"Environment:\" ID=\"baan.environment\"");
        sbEnv.append(" COOKIE=\"TRUE\">");
        Collection baanEnvs = s_webtopProperties.getBaanEnvironments();
        for (Iterator iter = baanEnvs.iterator(); iter.hasNext();)
        {
            String environment = (String) iter.next();
            sbEnv.append("<OPTION>" + environment + "</OPTION>");
        }
        sbEnv.append("</SELECT>");

        StringBuffer loginDialog = new StringBuffer();
        loginDialog.append(
            "<DIALOG NAME=\"Webtop Debug Login (Build: "
                + VersionInfo.getBuildNumber()
                + ")\">");
        loginDialog.append("<GROUP>");
        loginDialog.append(sbEnv.toString());
        loginDialog.append(
            "<EDIT NAME=\"User Name:\" ID=\"debug.user\" COOKIE=\"TRUE\">");
        loginDialog.append("</EDIT>");
        loginDialog.append(
            "<PASSWORD NAME=\"Password:\" ID=\"webtop.password\" ENCRYPT=\"TRUE\"></PASSWORD>");
        loginDialog.append(
            "<EDIT NAME=\"Port:\" ID=\"debug.port\" COOKIE=\"TRUE\">");
        loginDialog.append("</EDIT>");

        loginDialog.append("</GROUP>");
        loginDialog.append("<GROUP ALIGN=\"CENTER\">");
        // The button ID is the method handled in handleDoPost, which reads debug.user and
        // webtop.password, while proceedDebugLogin reads debug.port.
        loginDialog.append(
            "<BUTTON NAME=\"Debug Login\" ID=\"button.debug.login\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"LoginServlet\" LOCATION=\"BOTTOM\" />");
        loginDialog.append("</GROUP>");
        loginDialog.append("</DIALOG>");

        response.setArg("dialog", loginDialog.toString());
    }

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        // Caches the login parameters and properties that the handlers use without null checks. A
        // request served before init would fail on these fields.
        s_loginParameters = LoginParameters.getInstance();
        s_webtopProperties = WebtopProperties.getInstance();
    }

    // Send the login dialog, with the environment stored in the session if any
    private void handleLoginDialog(
        HttpServletRequest request,
        HttpServletResponse response,
        HttpSession session,
        WebTopResponse webtopResponse,
        String language,
        String font)
        throws IOException, ServletException
    {
        // Reads the environment preset by a LogicalId GET. A stored null becomes "", so
        // getLoginDialog shows the full list. getSession(true) below guarantees the dialog code
        // gets a session for its SSO check.
        String sBaanEnvironment = "";
        HttpSession httpSession = request.getSession();
        if (httpSession != null)
        {
            sBaanEnvironment =
                (String) getAttribute(httpSession, "rbhp.baan.environment");

            if (sBaanEnvironment == null)
            {
                sBaanEnvironment = "";
            }
        }
        getLoginDialog(
            language, 
            webtopResponse, 
            sBaanEnvironment, request.getSession(true));

        webtopResponse.setArg("language", language);
        webtopResponse.setArg("urlfont", font);
        webtopResponse.send(response);
    }
}
