/*
 * Connects the web front end to a Baan ERP server: it registers the ERP servlets, checks user
 * credentials, opens or reuses the session's connection, and builds form-session properties and
 * pipelines from request parameters. Per-user state is kept in HttpSession attributes: the
 * credentials and environment, the MENUBROWSER, PROCESSBROWSER and WORKFLOWBROWSER flags, and
 * backend.version. ConnectionManager looks up connections by that same session. getConnection
 * compares the requested credentials and the user-context environment with the stored ones, renews
 * the connection when they differ, and then attaches the DEM dataset from the user context to the
 * connection data. The tree flags, backend version, pipeline and company list all make calls on
 * the session's open connection, so they rely on a connection having been set up first.
 */
package com.calravio.erp.server;

import com.branerix.erpln.util.TargetService;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.runtime.ERPRuntimeSessionPipeLine;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.IClassNameBuilder;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.login.IConfigurator;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adaptor for the Baan ERP application.
 */
public class Backend extends AbstractBackend
{

    /**
     * These three constants equal the session attribute keys that addTreeInfoHttpSession and the
     * userWants methods write and read as literals, and that getConnection clears on renewal.
     */
    public static final String PROCESS_TREE = "PROCESSBROWSER";
    public static final String MENU_TREE = "MENUBROWSER";
    public static final String WORKFLOW_TREE = "WORKFLOWBROWSER";
    /**
     * Language code passed to the form server when the request has no lang parameter.
     */
    public static final String DEFAULT_LANGUAGE = "2";
    private static Logger LOG = Logger.getLogger(Backend.class);
    /**
     * Form temp directory, resolved on the first getSessionPipeLine call and then reused by every
     * later call on this instance.
     */
    private String m_tempDir;

    /**
     * Creates a new Backend object.
     */
    public Backend()
    {
        // Maps service names to servlet class names; AdminServlet and BaanEnvironments both map to
        // the same class, so either name reaches it.
        addService("NavigationServlet", "com.calravio.erp.servlet.ERPNavigationServlet");
        addService("DataServlet", "com.calravio.erp.servlet.ERPDataServlet");
        addService("ReportServlet", "com.calravio.erp.servlet.ReportServlet");
        addService("CustomizeServlet", "com.calravio.erp.servlet.CustomizeServlet");
        addService("FileTransferServlet", "com.calravio.erp.servlet.FileTransferServlet");
        addService("AdminServlet", "com.calravio.erp.servlet.BaanEnvironments");
        addService("HelpContentServlet", "com.calravio.erp.servlet.HelpContentServlet");
        addService("OfflineCacheServlet", "com.calravio.erp.servlet.OfflineFormGenerationServlet");
        addService("OnlineCacheServlet", "com.calravio.erp.servlet.OnlineFormGenerationServlet");
        addService("FormCacheDisposeServlet", "com.calravio.erp.servlet.FormCacheDisposeServlet");
        addService("SmartLinksServlet", "com.calravio.erp.servlet.SmartLinksServlet");
        addService("AutoCompleteServlet", "com.calravio.erp.servlet.AutoCompleteServlet");
        addService("CompanyColorServlet", "com.calravio.erp.servlet.CompanyColorServlet");
        addService("BIRTReportServlet", "com.calravio.erp.servlet.BIRTReportServlet");
        addService("HomepageServlet", "com.calravio.erp.servlet.HomepageServlet");
        addService("BaanEnvironments", "com.calravio.erp.servlet.BaanEnvironments");
    }

    @Override
    public String getIdentifier()
    {
        // The returned key matches the "erp" application name used in every user-context lookup
        // and the erp. prefix of the session credential attributes.
        return "erp";
    }

    @Override
    public IConfigurator getConfigurator()
    {
        return new Configurator();
    }

    @Override
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest a_request)
    {
    	// The backend is hidden when the user doesn't want the menu browser.
    	// The credentials are taken from the HttpSession.
		addBackendCredentialsToHttpSession( a_request );
		// The webtop.user.context attribute is passed on as the user context name, and the result
		// is the inverse of userWantsMenuBrowser, so the first call may trigger the DLL call that
		// fills the session's tree flags.
		HttpSession session = getHttpSession(a_request);	
		String username = (String) WebTopServlet.getAttribute(session, "erp.username");
		String password = (String) WebTopServlet.getAttribute(session, "erp.password");
		String usercontext = (String) WebTopServlet.getAttribute(session, "webtop.user.context");
		return ! userWantsMenuBrowser(username,password,usercontext,a_request);
    }

    @Override
    public boolean autoShowOverrideCredentials()
    {
        return false;
    }

    @Override
    public boolean validateUser(String a_username, String a_password, HttpServletRequest a_request)
    {
        // getSession(false) creates no session here, so a request without one fails validation at
        // once.
        HttpSession session = a_request.getSession(false);
        if (session == null)
        {
            LOG.error("'validateUser' expected a valid HttpSession object");
            return false;
        }

        // The environment is copied from the user context object only when the session has none
        // yet; any failure there, including a missing user context object, makes validation fail.
        if (WebTopServlet.getAttribute(session, "baan.environment") == null)
        {
            try
            {
                UserContext wuc = (UserContext) WebTopServlet.getAttribute(session, "webtop.user.context.object");
                String env = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");
                WebTopServlet.setAttribute(session, "baan.environment", env);
            }
            catch (Exception ex)
            {
                LOG.error("LN environment not specified in HttpSession or User Profile");
                return false;
            }
        }

        try
        {
            // Any connection the session already holds is closed before the passed credentials are
            // checked, so the check does not run against an earlier login.
            ConnectionManager.closeConnection(session);
            ConnectionManager.validateConnection(a_username, a_password, session);
        }
        catch (WebTopException ex)
        {
            // Validation failures are logged at info level and reported only as false; the
            // exception is not rethrown.
            LOG.info("'validateUser' failed: " + ex.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public Object getConnection(String a_username, String a_password, HttpServletRequest a_request)
            throws UserContextException, WebTopException
    {
        // Returns null in three cases: no user context, no environment in it, or the private
        // overload turning a reason-2 connection failure into null.
        UserContext wuc = getUserContextFromRequest(a_request);
        if(wuc==null)
        {
        	LOG.error("Couldn't get handle to usercontext");
        	return null;
        }
        String wucEnvironment = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");

        if (wucEnvironment == null)
        {
            LOG.error("The ERP application is not correctly configured");
            return null;
        }
        // The backend version is fetched only after a successful connection, because
        // getBackendVersion makes a DLL call on the session's open connection.
        ConnectionData connectionData = getConnection(a_username, a_password, wucEnvironment, a_request);
        if (connectionData != null)
        {
            getBackendVersion(a_request);
        }
        
        return connectionData;
    }

    /*
     * Check if a new connection has to be opened
     * 
     * Checks include: renew.connection flag, environment or user changed,
     * password changed (unless debug.connection), command or bshell changed
     */
    private boolean shouldConnectionBeRenewed(HttpSession session, UserContext wuc, String a_username,
            String a_password, String environment)
    {
        // Checks run in order and the first mismatch returns true. Example: stored
        // baan.environment "test" and requested "prod" returns true before passwords are compared;
        // on first login the stored values are null, so equals fails and renewal is always chosen.
        boolean renewConnection;
        String oldBaanEnvironment = (String) WebTopServlet.getAttribute(session, "baan.environment");
        String oldUsername = (String) WebTopServlet.getAttribute(session, "erp.username");
        String oldPassword = (String) WebTopServlet.getAttribute(session, "erp.password");
        boolean debugConnection = "true".equals(WebTopServlet.getAttribute(session, "debug.connection"));
        renewConnection = "true".equals(WebTopServlet.getAttribute(session, "renew.connection"));

        if (renewConnection)
            return true;

        if (!environment.equals(oldBaanEnvironment) || !a_username.equals(oldUsername))
            return true;

        // The password is only compared when no debug connection is used
        if (!debugConnection)
        {
            if (!a_password.equals(oldPassword))
                return true;
        }

        try
        {
            // Command and bshell count only when the user context defines them; a defined value
            // that differs from the session's conn.command or conn.bshell attribute forces
            // renewal.
            String wucCommand = wuc == null ? null : wuc.getWUCValue("erp", "settings", "environment", "command");
            if (wucCommand != null && !wucCommand.equals(WebTopServlet.getAttribute(session, "conn.command")))
                return true;

            String wucBshell = wuc == null ? null : wuc.getWUCValue("erp", "settings", "environment", "bshell");
            if (wucBshell != null && !wucBshell.equals(WebTopServlet.getAttribute(session, "conn.bshell")))
                return true;
        }
        catch (UserContextException e)
        {
            // If the user context cannot be read here, the current connection is kept, even though
            // the earlier checks already passed.
            return false;
        }

        return false;
    }

    private ConnectionData getConnection(String a_username, String a_password, String environment,
            HttpServletRequest a_request) throws WebTopException
    {
        
            HttpSession session = getHttpSession(a_request);
            UserContext wuc = getUserContextFromRequest(a_request);
        
            Connection conn = null;
        
            // Catch WebtopExceptions so they can be analysed here before re-throwing
            // the exception
            try
            {
                // A null password is treated as empty, so neither the comparison in
                // shouldConnectionBeRenewed nor the stored erp.password ever sees null.
                if (a_password == null)
                    a_password = "";
                if (shouldConnectionBeRenewed(session, wuc, a_username, a_password, environment))
                {
                    // The renew flag is removed first, so a forced renewal happens once rather
                    // than on every request.
                    WebTopServlet.removeAttribute(session, "renew.connection");
                    
                    // The old connection is closed before the new credentials are stored; the tree
                    // flags are then cleared so the userWants methods read them again for the new
                    // user or environment.
                    ConnectionManager.closeConnection(session);
                    WebTopServlet.setAttribute(session, "baan.environment", environment);
                    WebTopServlet.setAttribute(session, "erp.username", a_username);
                    WebTopServlet.setAttribute(session, "erp.password", a_password);
                    WebTopServlet.removeAttribute(session, "MENUBROWSER");
                    WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
                    WebTopServlet.removeAttribute(session, "WORKFLOWBROWSER");
                    
        
                    conn = ConnectionManager.validateConnection(a_username, a_password, session);
                }
        
                // Both paths finish by taking whatever open connection the session holds after the
                // optional renewal.
                conn = ConnectionManager.getOpenConnection(a_username, a_password, session);
            }
            catch (WebTopException e)
            {
                // Only a BaanConnectionException with reason code 2, outside an SSO session,
                // becomes a null result that the public getConnection passes on; every other
                // failure is rethrown unchanged.
                if (e.getException() instanceof BaanConnectionException
                        && ((BaanConnectionException)e.getException()).getReason() == 2
                        && !SSOSessionAccess.hasSSOSession(session))
                {
                    return null;
                }
                throw e;
            }
        
            ConnectionData connData = conn.getConnectionData();
        
            // also get the DEM selection info from the user context
            addDEMDatasetInfoToConnectionData(connData, wuc);
        
            return connData;
        }

    private void addDEMDatasetInfoToConnectionData(ConnectionData a_connectionData, UserContext a_wuc)
    {
        // The helper getWUCValue returns null when a value could not be read and "" when it is
        // unset, and the emptiness test below relies on that difference.
        String dataset;
        String sCompany = getWUCValue(a_wuc, "erp", "demsettings", "dataset", "company");
        String sVersion = getWUCValue(a_wuc, "erp", "demsettings", "dataset", "version");
        String sModel = getWUCValue(a_wuc, "erp", "demsettings", "dataset", "model");
        String sOptPhase = getWUCValue(a_wuc, "erp", "demsettings", "dataset", "optimization.phase");

        // The optimization phase alone does not count; if company, version and model are all "",
        // or any of them could not be read, the dataset is empty.
        if (sCompany == null || sVersion == null || sModel == null
                || (sCompany.equals("") && sVersion.equals("") && sModel.equals("")))
        {
            // there is no information in the wuc
            dataset = "<dataset/>";
        }
        else
        {
            // Example: company "100", version "2", model "M1" and phase "P" give <dataset
            // company="100" version="2" model="M1" optimization.phase="P"/>, which
            // getCompanyMenuItems later sends to the server as XML.
            dataset = "<dataset company=\"" + sCompany + "\" version=\"" + sVersion + "\" model=\"" + sModel
                    + "\" optimization.phase=\"" + sOptPhase + "\"/>";
        }

        // Without connection data the dataset string is built but not stored anywhere.
        if (a_connectionData != null)
        {
            a_connectionData.putString("dem.dataset", dataset);
        }
    }

    private boolean addTreeInfoHttpSession(String a_username, String a_password, HttpServletRequest a_request)
    {
        // No session is created here. These defaults stay in place if the DLL call fails with
        // BaanDLLCallException, which leaves only the menu browser on.
        HttpSession session = a_request.getSession(false);

        // Menubrowser is shown by default. Process and Workflow browser are
        // optional
        WebTopServlet.setAttribute(session, "MENUBROWSER", "TRUE");
        WebTopServlet.setAttribute(session, "PROCESSBROWSER", "FALSE");
        WebTopServlet.setAttribute(session, "WORKFLOWBROWSER", "FALSE");
        try
        {
            Connection connection = ConnectionManager.getOpenConnection(session);
            Parameter resource = new Parameter("resource", "in");
            resource.setValue("worktop_trees");
            // Calls getresource in ottdllreadmenu with resource "worktop_trees"; the string it
            // returns is split on spaces into tree codes.
            BaanDLLCall call = connection.createDLLCall("ottdllreadmenu", "getresource", "string",
                    new Parameter[] { resource });
            call.execute();
            String result = call.getReturnStringValue();
            LOG.debug("Return value tree info: " + result);

            StringTokenizer tokenizer = new StringTokenizer(result, " ");
            // All flags are reset to FALSE before parsing, so only codes present in the result
            // turn a tree on. Example: "MB WLH" gives MENUBROWSER TRUE, PROCESSBROWSER FALSE and
            // WORKFLOWBROWSER TRUE; codes match in any case and unknown codes are ignored.
            WebTopServlet.setAttribute(session, "MENUBROWSER", "FALSE");
            WebTopServlet.setAttribute(session, "PROCESSBROWSER", "FALSE");
            WebTopServlet.setAttribute(session, "WORKFLOWBROWSER", "FALSE");

            if (tokenizer.countTokens() != 0)
            {
                while (tokenizer.hasMoreTokens())
                {
                    String tree = tokenizer.nextToken();
                    if (tree.equalsIgnoreCase("MB"))
                        WebTopServlet.setAttribute(session, "MENUBROWSER", "TRUE");
                    if (tree.equalsIgnoreCase("PB"))
                        WebTopServlet.setAttribute(session, "PROCESSBROWSER", "TRUE");
                    if (tree.equalsIgnoreCase("WLH"))
                        WebTopServlet.setAttribute(session, "WORKFLOWBROWSER", "TRUE");
                }
            }
            else
            {
                // When no tree info is found in the User Data, show a menu browser
                WebTopServlet.setAttribute(session, "MENUBROWSER", "TRUE");
            }
        }
        catch (BaanDLLCallException exc)
        {
            // The method still returns true here, so the defaults set above become the session's
            // answer.
            LOG.error("Could not retrieve tree info from User Data. The backend does not support thin DEM.");
        }
        catch (WebTopException ex)
        {
            // Any other WebTopException returns false, and the callers then remove all three flags
            // so the next call tries again.
            return false;
        }

        return true;
    }
    
    private void getBackendVersion(HttpServletRequest a_request)
    {   	
    	// The server's codenames BaanIV, Corelli, Reger and Gemini are mapped to display labels;
    	// any other value is stored as returned.
    	HttpSession session = a_request.getSession(false);
    	try
    	{
    		Connection connection = ConnectionManager.getOpenConnection(session);
    		BaanDLLCall call = connection.createDLLCall("ottdllreadmenu", "getbackendversion", "string",
                    new Parameter[0]);
    		call.execute();
    		String result = call.getReturnStringValue();
    		LOG.debug("Return value backend version: " + result);
    		if(result.equalsIgnoreCase("BaanIV"))
    		{
    			result="Baan 4.0c";
    		}
    		else if(result.equalsIgnoreCase("Corelli"))
    		{
    			result="iBaanERP 5.0c";
    		}
    		else if(result.equalsIgnoreCase("Reger"))
    		{
    			result="iBaanERP 5.2a";
    		}
    		else if(result.equalsIgnoreCase("Gemini"))
    		{
    			result="iBaanERP 6.0";
    		}
    		WebTopServlet.setAttribute(session, "backend.version", result);
    	}
    	catch(Exception ex)
    	{
    		// Any exception, including a null result reaching equalsIgnoreCase, is only logged,
    		// and backend.version keeps its previous value.
    		LOG.error("Could not retrieve backend version.");
    	}    	
    }

    public boolean userWantsWorkflowBrowser(String a_username, String a_password, HttpServletRequest a_request)
    {
        HttpSession session = a_request.getSession(false);
        // The flag is read from the session first, and the DLL call runs only when it is missing,
        // so it repeats only after a renewal or a failure clears the flags.
        String workflowBrowser = (String) WebTopServlet.getAttribute(session, "WORKFLOWBROWSER");

        if (workflowBrowser == null)
        {
            boolean succes = addTreeInfoHttpSession(a_username, a_password, a_request);
            workflowBrowser = (String) WebTopServlet.getAttribute(session, "WORKFLOWBROWSER");
            if (!succes)
            {
                // On failure the value already read, the FALSE default, is still returned, but the
                // flags are removed so a later call retries.
                WebTopServlet.removeAttribute(session, "MENUBROWSER");
                WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
                WebTopServlet.removeAttribute(session, "WORKFLOWBROWSER");
            }
        }

        // Session values are "TRUE" or "FALSE", so the comparison ignores case.
        return "true".equalsIgnoreCase(workflowBrowser);
    }

    public boolean userWantsProcessBrowser(String a_username, String a_password, HttpServletRequest a_request)
    {
        HttpSession session = a_request.getSession(false);
        String processBrowser = (String) WebTopServlet.getAttribute(session, "PROCESSBROWSER");
        LOG.debug("userWantsProcessBrowser: " + processBrowser);

        if (processBrowser == null)
        {
            // Same lazy fill as userWantsWorkflowBrowser; on failure the FALSE read now is
            // returned and the flags are cleared.
            boolean succes = addTreeInfoHttpSession(a_username, a_password, a_request);
            processBrowser = (String) WebTopServlet.getAttribute(session, "PROCESSBROWSER");
            LOG.debug("userWantsProcessBrowser: " + processBrowser);
            if (!succes)
            {
                WebTopServlet.removeAttribute(session, "MENUBROWSER");
                WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
                WebTopServlet.removeAttribute(session, "WORKFLOWBROWSER");
            }
        }

        return "true".equalsIgnoreCase(processBrowser);
    }

    public boolean userWantsMenuBrowser(String a_username, String a_password, String a_wucname, HttpServletRequest a_request)
    {
        HttpSession session = a_request.getSession(false);
        // The tenant is needed below to open a separate user context.
        String tenant = WebTopServlet.getWebtopTenant(session);
        String menuBrowser = (String) WebTopServlet.getAttribute(session, "MENUBROWSER");
        boolean showMenu = true;

        // When the MB flag is not yet in the session, read the tree info first
        if (menuBrowser == null)
        {
            // If the failure happens before the result is parsed, MENUBROWSER still holds its TRUE
            // default, so the menu browser is shown this time while the flags are cleared for a
            // retry.
            boolean succes = addTreeInfoHttpSession(a_username, a_password, a_request);
            menuBrowser = (String) WebTopServlet.getAttribute(session, "MENUBROWSER");
            if (!succes)
            {
                WebTopServlet.removeAttribute(session, "MENUBROWSER");
                WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
                WebTopServlet.removeAttribute(session, "WORKFLOWBROWSER");
            }
        }
        // parseBoolean accepts "TRUE" in any case; a null flag gives false, which skips the
        // user-context check.
        showMenu = Boolean.parseBoolean(menuBrowser);
        // Open a new user context with no data source set and
        // get the "show" flag for the menu browser.

        if (showMenu)
        {
        	try
	    	{
	    		// This user context is named by a_wucname and opened with false as its last
	    		// argument. Only an explicit "false" for menubrowser show hides the menu; a
	    		// missing value or a failure to open the context keeps it shown.
	    		UserContext uc = new UserContext(tenant, a_username, a_wucname, session, false);
	    		String showMenuBrowser = uc.getWUCValue("erp", "settings", "menubrowser", "show");
	    		showMenu = !"false".equals(showMenuBrowser);
	    	}
	    	catch (UserContextException uce)
	    	{
	    		LOG.debug("Could not open wuc to check if menu should be shown (ERP)");
	    	}
        }

        return showMenu;
    }

    private String getWUCValue(UserContext a_wuc, String a_Application, String a_Category,String a_Component, String a_Property)
    {
        // There are three outcomes: null when there is no user context or the read throws, "" when
        // the property is unset, and otherwise the stored value.
        if (a_wuc == null)
        {
            LOG.error("Couldn't get handle to usercontext");
            return null;
        }
       
        try
        {
            String value = a_wuc.getWUCValue(a_Application, a_Category, a_Component, a_Property);
            if(value != null)
            {
                return value;
            }
            else
            {
                return "";
            }
        }
        catch (UserContextException e)
        {
            return null;
        }
    }

    @Override
    public RequiredJar[] getRequiredJars()
    {
        // No front-end jars are required.
        return new RequiredJar[0];
    }

    public boolean hasSignedFrontEndJars()
    {
        return true;
    }

    @Override
    public ISessionProperties getSessionProperties(final HttpServletRequest a_request)
    {
        // The builder keeps the request and reads the classname parameter each time build is
        // called.
        ERPSessionProperties sessionProperties = new ERPSessionProperties(new IClassNameBuilder()
        {
            @Override
            public String build()
            {
                return a_request.getParameter("classname");
            }
        });

        // Set the backendVersion
        String backendVersion = a_request.getParameter("backend");
        sessionProperties.setBackendVersion(backendVersion);
        
        // Set the language of the form server generated output
        String languageCode = a_request.getParameter("lang");
        // A missing lang falls back to DEFAULT_LANGUAGE; the other parameters are passed on as
        // given, null included.
        sessionProperties.setLanguage(languageCode != null ? languageCode : DEFAULT_LANGUAGE);
        
        // Set the session id used by the form server
        String sessionId = a_request.getParameter("sessionid");
        sessionProperties.setSessionId(sessionId);
        
        // Set the sessionMode
        String sessionMode = a_request.getParameter("sessiontype");                
        sessionProperties.setSessionMode(sessionMode);		                

        // Set the toplines (lines read from a view)
        String toplines = a_request.getParameter("toplines");
        // toplines is parsed only when present and non-empty, and it must be an integer string for
        // Integer.parseInt to succeed.
        if (toplines != null && !toplines.equals(""))
            sessionProperties.setToplines(Integer.parseInt(toplines));

        // Set the packagecombination
        String pacc = a_request.getParameter("pacc");
        // A '+' in the package combination and VRC values is turned into a space; for example pacc
        // "B61+a" becomes "B61 a".
        sessionProperties.setPackageComb(pacc == null ? null : pacc.replace('+', ' '));
        
        // Set the VRC code of the form
        String formvrc = a_request.getParameter("formvrc");
        formvrc = formvrc == null ? null : formvrc.replace('+',' ');
        sessionProperties.setFormVRC(formvrc);        
        
        // Set the VRC code of the session
        String sessionvrc = a_request.getParameter("sessionvrc");
        sessionvrc = sessionvrc == null ? null : sessionvrc.replace('+',' ');
        sessionProperties.setSessionVRC(sessionvrc);
        
        // Set corelli index 
        String corindex = a_request.getParameter("corindex");
        sessionProperties.setCorelliIndex(corindex);
                
        // Set the form date
        String formdate = a_request.getParameter("formdate");
        // When formdate is absent the form date is not set at all.
        if (formdate != null)
        {
        	try
        	{
        		long date = Long.parseLong(formdate);
        		sessionProperties.setFormDate(date);	
        	}
        	catch (NumberFormatException ex)
        	{
        		// formdate exists as a parameter but is not a number
        		sessionProperties.setFormDate(-1L);
        	}        	        	
        }
        	
        return sessionProperties;
    }

    @Override
    public IRuntimeSessionPipeLine getSessionPipeLine(HttpServletRequest a_request, String a_classCacheDir,
            String a_baseClassPath)
    {
        // getSession() creates a session if there is none, unlike the getSession(false) calls
        // elsewhere.
        Connection connection = ConnectionManager.getOpenConnection(a_request.getSession());

        if (m_tempDir == null)
        {
            // Comes from the BaanERP form.temp.dir property, with the JVM temp directory as the
            // default, and is cached in m_tempDir.
            m_tempDir = WebtopProperties.getInstance().getProperty("BaanERP", "form.temp.dir",
                    System.getProperty("java.io.tmpdir"));
        }

        IRuntimeSessionPipeLine pipeLine = new ERPRuntimeSessionPipeLine(connection, m_tempDir, a_classCacheDir,
                a_baseClassPath);

        return pipeLine;
    }

    public static String getCompanyMenuItems(HttpServletRequest a_request, boolean a_showAll)
    {

        // Static, so it works only through the session's open connection; the connection data
        // should hold dem.dataset from getConnection, otherwise an empty dataset element is sent.
        HttpSession session = a_request.getSession();
        Connection connection = ConnectionManager.getOpenConnection(session);

        ConnectionData connectionData = connection.getConnectionData();

        String dataset = connectionData.getString("dem.dataset");
        if (dataset == null)
            dataset = "<dataset/>";

        // The call is getcompanies in otgintwebtop, with the dataset XML in, a node out, show.all
        // as 1 or 0, and a 132-character inout error buffer; a negative i8 return is treated as
        // failure.
        Parameter datasetParam = new Parameter("dataset", "in");
        datasetParam.setXMLValue(dataset);
        Parameter outNodeParam = new Parameter("output.node.id", "out");
        outNodeParam.setType("node");
        Parameter showAllParam = new Parameter("show.all", "in");
        showAllParam.setValue(a_showAll ? 1 : 0);
        Parameter errParam = new Parameter("error.mess", "inout");
        errParam.setValue("");
        errParam.setStringLength(132);

        BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop", "getcompanies", "i8", new Parameter[] {
                datasetParam, outNodeParam, showAllParam, errParam });

        try
        {
            dllCall.execute();
        }
        catch (BaanDLLCallException exa)
        {
            // A failed call is rethrown as a fatal WebTopException that carries the DLL message.
            throw WebTopException.createWebtopFatalException(exa.getMessage(),
                    "DEMDataServlet could not retrieve companies", null, false);
        }

        if (dllCall.getReturnLongValue() < 0)
        {
            throw new BaanDLLCallException(dllCall, "DEMDataServlet could not retrieve companies",
                    "You may not have any DEM model for the selected company", null, false);
        }

        // The output node's first child is the first company element; the others are reached as
        // its siblings.
        Node company = outNodeParam.getXMLValue().getFirstChild();
        return convertCompaniesToString(company, connectionData);
    }

    private static String convertCompaniesToString(Node a_company, ConnectionData a_connectionData)
    {
        // initialize local variables
        String id = "";
        String description = "";
        StringBuilder result = new StringBuilder();
        while (a_company != null)
        {
            // Every sibling is cast to Element, so the output is expected to contain only element
            // nodes.
            String cmcompany = ((Element) a_company).getAttribute("cm.company");
            description = ((Element) a_company).getAttribute("description");
            description = StringUtil.normalize(description);
            id = ((Element) a_company).getAttribute("id");
            // Ids go through Integer and are left-padded to three digits. Example: id "7" with
            // description "Sales" gives '007  Sales', and two companies are joined as '007
            // Sales','120  Plant'.
            id = new Integer(id).toString().trim();
            while (id.length() < 3)
            {
                id = "0" + id;
            }
            if (result.length() > 0)
                result.append(",");

            StringBuilder label = new StringBuilder(128);
            label.append(id).append("  ").append(description);
            result.append('\'').append(label).append('\'');

            // The key uses the unpadded number, for example central.modeling.company.7, and holds
            // that company's cm.company attribute.
            int ERPCompanyNumber = new Integer(id).intValue();
            a_connectionData.putString("central.modeling.company." + ERPCompanyNumber, cmcompany);

            a_company = a_company.getNextSibling();
        }
        return result.toString();
    }

    @Override
    public boolean isSSOEnabled(HttpSession a_session)
    {
        // SSO is reported as enabled for every session.
        return true;
    }

    @Override
    public String getTargetServiceName(HttpSession a_session)
    {
        try
        {
            // The target service is built from the HOST and BSE parameters of the user's
            // environment.
            UserContext wuc = (UserContext) WebTopServlet.getAttribute(a_session, "webtop.user.context.object");
            String env = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");
            
            String hostname = WebtopProperties.getInstance().getBaanEnvironmentParams(env).get("HOST");
            String bse =  WebtopProperties.getInstance().getBaanEnvironmentParams(env).get("BSE");
            return TargetService.getTargetService(hostname, bse);
        }
        catch (Exception e)
        {
            // Any failure, such as a missing user context or an unknown environment, falls back to
            // the fixed name "erpln".
            return "erpln";
        }
    }
    
}
