package com.calravio.erp.server;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This class authenticates users for the Baan ERP connector application
 */
public class BaanAuthenticator implements IAuthenticate {

    private static final String PROPERTY_PASSWORD = "password";
    private static final String PROPERTY_USERNAME = "username";

    // field for storing the default max length for username
    private static int DEFAULT_MAX_USERNAME_LENGTH = 256;

    // field for storing the default max length for password
    private static int DEFAULT_MAX_PASSWORD_LENGTH = 128;

    private static Logger LOG = Logger.getLogger(BaanAuthenticator.class);

    /**
     * authenticate Implements IAuthenticate 
     *
     * @param a_user name
     * @param a_password password
     *
     * @throws WebTopException if anything fails in authentication
     */
    @Override
    public boolean authenticate(String a_user, String a_password, HttpServletRequest a_request)
            throws WebTopException
    {
    	HttpSession session = a_request.getSession(false);
        // An environment already stored under "rbhp.baan.environment" takes precedence over the
        // request and the user context.
        String environment = (String) WebTopServlet.getAttribute(session, "rbhp.baan.environment");
        if(environment == null || environment.length() == 0){
            environment = getAuthenticationEnvironment(a_request);
        }
        // Storing it here lets getAuthenticationEnvironment reuse it in step 2 on later logins.
        WebTopServlet.setAttribute(session, "baan.environment", environment);

        // Retrieve current connection if existing
        Connection connection = ConnectionManager.getConnection(session);
        LOG.debug("Method authenticate() called while connection " + (connection == null ? "is null" : "has id: " + connection.getID() ));

        // SSO support
        if ( (a_password == null) && SSOSessionAccess.hasSSOSession(session) ) {
            // This is an SSO session
            LOG.debug("This is an SSO session");
            return true;
        }

        // Always close / disconnect the Baan connection if one is present
        if (connection != null) {
            // Any connection is closed before the length checks, so a rejected login still ends
            // the previous Baan session.
            ConnectionManager.closeConnection(session);
            LOG.debug("Connection " + connection.getID() + " closed and all data reset");
        }

        String language = WebTopServlet.getLanguage(a_request);

        // Validate username and password properties (its length)
        // which should be in the range specified in the webtop properties
        validateLength(a_user, PROPERTY_USERNAME, DEFAULT_MAX_USERNAME_LENGTH, language);
        validateLength(a_password, PROPERTY_PASSWORD, DEFAULT_MAX_PASSWORD_LENGTH, language);

        try{
            // Request Baan connection for this user, which implies a login;
            // an exception is thrown when the connection fails
            ConnectionManager.validateConnection(a_user, a_password, session);
            return true;

        } catch(WebTopException ex){
            // If the message id is set then the WebtopException is a valid exception
            if(ex.getMessageId() != null){
                throw ex;
            }
            // otherwise wrap it in a general exception
            throw WebTopException.createGeneralException(null, ex.getMessage(), ex, false);
        }
    }

    // method to validate the length of the provided credential property which should lie
    // in the range specified for the credential property in the webtop properties
    private void validateLength(String a_string2validate, String a_propertyName,
    int a_defaultLength,String a_language) throws WebTopException
    {
        WebtopProperties webtopProperties = WebtopProperties.getInstance();

        // get the webtop propertyvalue for the specified ERP connector and property
        int length = webtopProperties.getPropertyInt("BaanERP", a_propertyName);

        // check if the property is not defined
        if (length == -1)
        {
           // updating the property in WebTop cache with the default value
           length = a_defaultLength;
           webtopProperties.changeProperty("BaanERP", a_propertyName, String.valueOf(a_defaultLength));
        }

        String errorMessage = null;

        // See if the string to validate is NULL
        if (a_string2validate == null)
        {
            errorMessage = ResourceManager.getMessage(a_language, "webtop.login.failed");
        }
        // See if the string to validate has length zero
        else if (a_string2validate.length() == 0)
        {
            // Message keys are built from the property name, e.g.
            // "webtop.login.failed.minlength.password".
            errorMessage = ResourceManager.getMessage(a_language, "webtop.login.failed.minlength." + a_propertyName);
        }
        // See if the string to validate is longer than specified
        else if (a_string2validate.length() > length)
        {
            errorMessage = ResourceManager.getMessage(a_language, "webtop.login.failed.maxlength." + a_propertyName);
            // The maxlength message is a format string expecting the limit as its one argument.
            errorMessage = String.format(errorMessage, Integer.valueOf(length));
        }

        // See if an error was encountered
        if (errorMessage != null)
        {
            throw WebTopException.createGeneralException(errorMessage, null, null, false);
        }
    }
    
    /**
     * Resolve the connection environment to use in this order:
     * 1) if parameter present in login request: go there
     * 2) if environment present and requested in session: go there
     * 3) if general environment present in usercontext: go there
     */
    public String getAuthenticationEnvironment(HttpServletRequest a_request) throws WebTopException
    {
    	String environment = "";
    	WebtopProperties webtopProperties = WebtopProperties.getInstance();
		
    	//1) Try parameter
		environment = a_request.getParameter("baan.environment");
		if (environment != null)
        {
			try{
				//try if the environment is known
				webtopProperties.getBaanEnvironmentParams(environment);
			}catch(Exception e){
				// An unknown environment in the request is dropped so the session and user context
				// are tried next.
				environment = null;
		}
    }

    	if (environment == null){
    		//2) try if requested before
			HttpSession session = a_request.getSession(false);
			environment = (String) WebTopServlet.getAttribute(session, "baan.environment");
			
			if (environment == null){
				//3) use generic user environment
		        String webtopTenant = WebTopServlet.getWebtopTenant(session);
		        String webtopUsername = (String)WebTopServlet.getAttribute(session, "webtop.user");
		        String usercontextname = (String)WebTopServlet.getAttribute(session, "webtop.user.context");
		        UserContext wuc;
				try {
					wuc = new UserContext(webtopTenant,webtopUsername, usercontextname, session,false);
					if (wuc != null){
						//Previous and/or default environment.
						environment = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");
						// The user-context value is cached in the session; it may be null, which
						// leads to the fatal exception below.
						WebTopServlet.setAttribute(session, "baan.environment", environment);
					}
				} catch (UserContextException e) {
				}
			}
    	}
		
    	if (environment == null){
    		throw WebTopException.createWebtopFatalException(null,"Unable to determine authentication environment",null,false);
    	}
    	return environment;
    }
}
