/*
 * Authenticates a web login by passing the user's credentials through an Infinium login controller
 * and, on success, storing a framework User in the HTTP session. The constructor initializes the
 * AdminManager and SysComManager singletons, and authenticate depends on the SysComManager for the
 * server ID. Within authenticate, a ProfileBean is taken from the session or created, attached to
 * a framework request with the credentials, processed by a controller that ControllerManager looks
 * up or creates, and then read back for its validity flag. A failed login stores the bean in the
 * session so the next attempt reuses it.
 */
package com.calravio.inabler.server;

import com.infinium.admin.AdminManager;
import com.infinium.base.Config;
import com.infinium.base.ConfigManager;
import com.infinium.base.Context;
import com.infinium.base.Controller;
import com.infinium.base.ControllerManager;
import com.infinium.base.ProcessingException;
import com.infinium.base.Request;
import com.infinium.base.User;
import com.infinium.base.UserManager;
import com.infinium.beans.InfRequest;
import com.infinium.beans.InfResponse;
import com.infinium.syscom.beans.ProfileBean;
import com.infinium.syscom.managers.SysComManager;
import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class InablerAuthenticator implements IAuthenticate{
	

	private String _contextPath;
	private AdminManager _adminMgr = null;
	/**
	 * Set in the constructor; if SysComManager setup throws it stays null, authenticate then
	 * throws at the server ID lookup, catches that, and returns false.
	 */
	private SysComManager sysComMgr = null;
    private ConfigManager configMgr = null;

    /**
     * Session and request key for the ProfileBean; the same bean moves from the session into the
     * request and, after a failed login, back into the session.
     */
    protected static final String PROF_BEAN = "Profile";
    /**
     * Controller key and class suffix used when the request has no source info; it has the same
     * value as PROF_BEAN, so the fallback controller is created from com.infinium.syscom.Profile.
     */
    protected static final String LOGIN_ID = "Profile";
    protected static final String LOGIN_PACKAGE = "com.infinium.syscom";
    protected static final String SERVER_ID = "HostServer";


	/**
	 * Constructor for InablerAuthenticator.
	 */
	public InablerAuthenticator(){
		Config adminConfig;
			try {
				adminConfig = new Config("AdminConfig");
				// Points the admin configuration at the inabler subdirectory of the Webtop config
				// path, the same path InablerEnviroment.getContextPath builds.
				adminConfig.put("configDir", WebtopUtils.getWebtopConfigPath() + "inabler");

				this._adminMgr = AdminManager.getInstance();
				this._adminMgr.init(adminConfig);
			} catch (Exception e) {
				// Errors are only printed, so construction still goes on to the SysComManager
				// setup when admin setup fails.
				e.printStackTrace(System.err);
			}
			
			try
            {
                this.configMgr = ConfigManager.getInstance();
                this.sysComMgr = SysComManager.getInstance();
                // Initialized from the global ConfigManager configuration, which authenticate also
                // reads for Password.level.
                sysComMgr.init(this.configMgr.getConfig());
            }
            catch (ProcessingException pe)
            {
                System.err.println("SysComManager initialization failed due to " + pe.getMessage());
                pe.printStackTrace(System.err);
            }
            catch ( Exception ex ) {
                System.err.println("SysComManager initialization failed due to " + ex.getMessage());
                ex.printStackTrace(System.err);
            } 
	}

	/**
	 * Returns the contextPath.
	 * @return String
	 */
	public String getContextPath() {
		return _contextPath;
	}

	/**
	 * @see com.calravio.webtop.server.login.IAuthenticate#authenticate(String, String, HttpServletRequest)
	 */
	public boolean authenticate(String user, String password, HttpServletRequest request) throws WebTopException{
		// Stays false unless the controller reports a valid user; an exception caught below leaves
		// it at its last assigned value.
		boolean m_validUser = false;
		
			try
		    {
		        // getSession(true) creates a session when none exists, so the session reads and
		        // writes below always have one.
		        HttpSession hs = request.getSession(true);
				User  userObj = null;
		        Controller control = null;
				String username = null;
				String password1 = null;
				String appId = null;
		        if ( hs != null )
		        {
		            // A User already stored under the User class name comes from an earlier
		            // successful login and stops a new User being built below.
		            userObj = (User) hs.getAttribute(User.class.getName());
		        }
		
		        Request req = new InfRequest();
		        // Reuses a bean left in the session by a previous failed attempt, otherwise starts
		        // a fresh one.
		        ProfileBean loginbean = (ProfileBean) hs.getAttribute(PROF_BEAN);
		        if ( loginbean == null )
		        {
		            loginbean = new ProfileBean();
		        }

		        req.setAttribute(PROF_BEAN, loginbean);
		        req.setAttribute("_Session_", hs);
		        InfResponse res = new InfResponse();
		        req.setAttribute(SERVER_ID, this.sysComMgr.getServerID());
		        // page, username and passwd are inputs to the login controller, which may rewrite
		        // them; username and passwd are read back after process.
		        req.setAttribute("page", "prfLogin");
		        req.setAttribute("username", user);
		        req.setAttribute("passwd", password);
		        req.setAttribute("user.appId", "So");
		
		        // Application ID order of choice: the appl request parameter, then the bean's
		        // stored ID, then So; for example, no parameter and a bean with no ID gives So.
		        appId = request.getParameter("appl");
		        if ( appId == null )
		        {
		            appId = loginbean.getApplID();
		            if ( appId == null )
		            {
		                 appId = "So"; //Default Application
		            }
		        }

		        // The source info of the new request chooses the controller; when it is null the
		        // Profile controller is used.
		        String loginApplId = req.getSourceInfo();
		        
				ControllerManager cmgr = ControllerManager.getInstance();
		        // find out which controller this web request is looking for

		        Controller controller = null;
		        if ( loginApplId != null )
		        {
		            controller = (Controller) cmgr.get(loginApplId);
		            if ( controller == null )
		            {
		            	// Controllers are created lazily from their class name and registered
		            	// under the short ID, so later logins reuse the same instance.
		            	controller = (Controller) cmgr.create(LOGIN_PACKAGE + "." + loginApplId);
		                cmgr.add(loginApplId, controller);
		            }
		        }
		        else
		        {
		            // We don't have any application/controller info from the client or
                    // session. Fall back to the Profile controller.

		            controller = (Controller) cmgr.get(LOGIN_ID);
		            if ( controller == null )
		            {
		            	controller = (Controller) cmgr.create(LOGIN_PACKAGE + "." + LOGIN_ID);
		                cmgr.add(LOGIN_ID, controller);
		            }
		            loginApplId = LOGIN_ID;
		        }
		        control = controller;
		
		        // The controller checks the credentials and records the outcome in the ProfileBean
		        // held by the request.
		        control.process(req, res);
		        String page = (String) req.getAttribute("page");
				// Read back from the request because the controller may have replaced the bean.
				ProfileBean profile = (ProfileBean) req.getAttribute(PROF_BEAN);

		        // Stores the resolved application ID on the bean, so a bean kept in the session
		        // after a failure carries it into the next attempt.
		        profile.setApplID(appId);             
		        m_validUser = profile.getValidUser();
                username = (String) req.getAttribute("username");
			
                if ( username != null )
                {
                	username = username.toUpperCase();
                }
                password1 = (String) req.getAttribute("passwd");
                if ( password1 != null )
                {
                     // Password.level defaults to 0, so passwords are upper-cased unless the level
                     // is set to something other than 0 or 1; for example, abc becomes ABC at
                     // level 1 but stays abc at level 2.
                     int passwordLevel = ConfigManager.getInstance().getConfig().getIntegerProperty("Password.level", 0);
                     if ( passwordLevel == 0 || passwordLevel == 1 )
                     {
                         password1 = password1.toUpperCase();
                     }
                }

		        if ( m_validUser == true )
		        {
                    if ( userObj == null )
                    {
                        // If a UserObject is already on Session it doesn't need to be set.
                    	Config config = new Config(username);

		                config.setProperty("user.password", password1);
		                config.setProperty("user.id", username);
		                config.setProperty("user.appId", appId);
		                config.setProperty("user.loggedIn", String.valueOf(m_validUser));

		                UserManager um = UserManager.getInstance();
		                userObj = (User) um.get(config, true);
		                userObj.setPassword(password1);

                        Context userContext = userObj.getContext();
                        userContext.debug.trace("User: {0} created with id={1}, context set up complete, and {2}" +
		                            "logged in.", new Object[]
		                {
		                    username, userObj.getId(), ((m_validUser == true) ? "" : "not ")
		                }, this, "doGet");
		                userContext.debug.verbose.println(userObj.toString());
		                userObj.setLoggedIn(m_validUser);
		   
                		// The check at the start of this method finds this attribute on the next
                		// call, so a repeat login skips User creation.
                		hs.setAttribute(User.class.getName(), userObj);
			
  
	                }
                }
                else
                {
                    // Only failed logins save the bean back to the session; a successful one
                    // leaves the session's bean attribute as it was.
                    hs.setAttribute(PROF_BEAN, profile);
                }

		    }
            catch (ProcessingException pe)
            {
                try
                {
			        pe.printStackTrace();
                }
                catch (Exception ee)
                {
                	ee.printStackTrace();
                }
            }
            catch (Exception errEx)
            {
	            // Exceptions are only printed, and the caller sees just the returned flag.
	            errEx.printStackTrace();
            }
			
		return m_validUser;
	}
}
