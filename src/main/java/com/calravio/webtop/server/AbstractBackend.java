package com.calravio.webtop.server;

import Acme.Crypto.SE;

import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.login.IConfigurator;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Provides a base class for implementation of webTop backends.<br>
 * Includes methods to implement all webTop backend mechanism including<br>
 * - Registration of servlet implementations to support the backend servlet api<br>
 * - Registration of configurators to allow configuration of the backend<br>
 * - Override of backend credentials<br>
 */

public abstract class AbstractBackend
{
    /** To pass default properties to main servlet */
    public static class DefaultProperty
    {
        public String m_category;
        public String m_propertyName;
        public String m_value;

        public DefaultProperty(String a_category, String a_propertyName, String a_value)
        {
            m_category = a_category;
            m_propertyName = a_propertyName;
            m_value = a_value;
        }
    }

    /** Must be used to register required jars */
    public static class RequiredJar
    {
        /**
         * Fully qualified name of a class used only to probe whether the jar is loaded.
         */
        public String m_oneOfTheClassesInTheJar;
        public String m_jarName;

        public RequiredJar(String a_oneOfTheClassesInTheJar, String a_jarName)
        {
            m_oneOfTheClassesInTheJar = a_oneOfTheClassesInTheJar;
            m_jarName = a_jarName;
        }

        /**
         * Returns true if jar already in classpath
         * @return true if jar already in classpath
         */
        public boolean isJarInClassPath()
        {
            boolean retVal = true;
            try
            {
                // Loading any class from the jar proves that the jar is on the classpath.
                Class.forName(m_oneOfTheClassesInTheJar);
            }
            catch (Throwable ex)
            {
                // Throwable is caught, not just ClassNotFoundException, so linkage errors also
                // count as "not in classpath".
                retVal = false;
            }
            return retVal;
        }
    }

    /**
     * Maps a service name to a fully qualified class name, both stored as String. Hashtable
     * rejects null keys and values, so addService with a null argument throws.
     */
    private Hashtable m_services;

    private static Logger LOG = Logger.getLogger(AbstractBackend.class);

    /**
     * Constructor.
     */
    public AbstractBackend()
    {
        m_services = new Hashtable();
    }

    /**
     * Returns the identifier of the backend.
     * @return identifier of the backend
     */
    public abstract String getIdentifier();

    /**
     * Method registers a service.
     * @param a_service service name
     * @param a_fullQualifiedClassName full qualified service class name
     */
    protected final void addService(String a_service, String a_fullQualifiedClassName)
    {
        m_services.put(a_service, a_fullQualifiedClassName);
    }

    /**
     * Method retrieves the service implementation for the service represented by its name.
     * @param a_service service name
     * @return full qualified service class name
     */
    public String getServiceImplementation(String a_service)
    {
        // Returns null for a service that was never registered.
        return (String) m_services.get(a_service);
    }

    /**
     * Returns the configurator or <code>null</code>.<br>
     * The base-implementation returns <code>null</code>.
     * In order to create a configurator override this method and return an instance of IConfigurator.
     * @return an instance of a configurator or <code>null</code>
     */
    public IConfigurator getConfigurator()
    {
        return null;
    }

    /**
     * Used in the front end to test if this service shall be not displayed.
     * @param a_request current http servlet request.
     * @return <code>true</code> if the service must be hidden, else <code>false</code>
     */
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest a_request)
    {
        return false;
    }

    /**
     * Returns an enumeration of the class names of all available backends that depend on this backend.
     * @return A list of the backends that depend on this backend.  Returns an empty enumeration if there are none.
     */
    public Enumeration<String> getDependentBackends()
    {
        // Vector is used because its elements() gives the Enumeration this method must return.
        Vector<String> dependentBackends = new Vector<String>();
        WebtopProperties properties = WebtopProperties.getInstance();
        Iterator<String> iter = properties.getAvailableBackends(true).iterator();
        while (iter.hasNext())
        {
            String backend = iter.next();
            // Backends that cannot be resolved come back as null and are skipped.
            AbstractBackend backendImpl = properties.getBackend(backend);
            if (backendImpl != null)
            {
                // Only backends that declare themselves dependent and name this backend's
                // identifier are collected.
                if (backendImpl.isDependent() && backendImpl.isDependentFromBackend(this.getIdentifier()))
                {
                    // Collects the class name, not the identifier.
                    dependentBackends.addElement(backendImpl.getClass().getName());
                }
            }
        }
        return dependentBackends.elements();
    }

    /**
     * Indicates whether or not the backend is dependent upon another backend.
     * @return True if this backend is dependent upon another; false otherwise.
     */
    public boolean isDependent()
    {
        return false;
    }

    /**
     * If this backend is dependent upon another, this method will indicate which backend.
     * @param a_backend the identifier of the other backend
     * @return True if this backend is dependent upon that one; false otherwise.
     */
    public boolean isDependentFromBackend(String a_backend)
    {
        return false;
    }

    /**
     * A backend may require other backends for it to function.  In certain circumstances (per the backend), first
     * leveler backends may need to be hidden.  However, its required backends may be provided to the front end
     * as needed.  In certain configurations (such as single dialog), this method determines if the backend must
     * be visible.
     * @param a_request The paramater request for determining if it's a single dialog or not.
     * @return True - the backend must be hidden; false - the backend does not need to be hidden.
     */
     public boolean dependsOnBackendMustBeHiddenInFrontEnd(HttpServletRequest a_request) 
     {
         return false;
     }

    /**
     * The method is used during login procedure of webTop.<br>
     * If the user has to be rejected then throw a WebTopException with stop=true. If user has to rejected, but continue login
     * with other data, then throw a WebTopException with stop=false. A false returned by this method has the same meaning as
     * an WebTopException with stop=true, however is the user has to be informed about a specific reason, then the user
     * context object should be updated with a corresponding warning message.<br>
     * The base-implementation returns <code>true</code> without throwing WebTopException.
     * @param a_username user id used during login procedure
     * @param a_password password used during login procedure
     * @param a_request current http servlet request. used to retrieve nls information.
     * @return true user is accepted, false it is rejected without error message
     * @throws WebTopException to reject user with/without error message.
     */
    public boolean validateUser(String a_username, String a_password, HttpServletRequest a_request) throws WebTopException
    {
        return true;
    }

    /**
     * Returns a valid connection object.<br>
     * The base-implementation returns a new plain object.
     * @param a_username user id in backend
     * @param a_password password
     * @param a_request current http servlet request. used to retrieve nls
     * information.
     * @return a connection object
     * @throws UserContextException
     * @throws WebTopException
     */
    public Object getConnection(String a_username, String a_password, HttpServletRequest a_request) throws UserContextException, WebTopException
    {
        return new Object();
    }

    /**
     * Stores the backend credentials in the http session. If the user context holds override credentials
     * for this backend, these are used, otherwise the webtop login credentials.
     * @param a_request current http servlet request
     */
    public void addBackendCredentialsToHttpSession(HttpServletRequest a_request)
    {
        // determine user context
        UserContext wuc = getUserContextFromRequest(a_request);
        // determine session
        HttpSession session = getHttpSession(a_request);
        // the identifier of the backend
        String backend = getIdentifier();

        // retrieve credentials of user from login
        String webtopUser = (String) WebTopServlet.getAttribute(session, "webtop.user");
        String webtopPassword = (String) WebTopServlet.getAttribute(session, "webtop.password");

        // These stay null unless override is enabled. Null later means "fall back to the webtop
        // login credentials".
        String override = null;
        String username = null;
        String password = null;
        try
        {
            // Without a user context, the login credentials are always used.
            if (wuc != null)
            {
                // check for override credentials from webtop profile
                override = wuc.getWUCValue(backend, "overridecredentials", backend, "override");
                // The override flag is compared case-insensitively here, unlike in
                // createOverrideCredentialsDialog.
                if (override != null && override.equalsIgnoreCase("TRUE"))
                {
                    username = wuc.getWUCValue(backend, "overridecredentials", backend, "user");
                    // When override is on, a missing user becomes an empty string. It is then
                    // non-null, so the login user is not used.
                    if (username == null) username = "";
                    String enc = wuc.getWUCValue(backend, "overridecredentials", backend, "password");
                    // The stored password is encrypted and is decoded only when present. A missing
                    // one becomes an empty string, which also blocks fallback to the login
                    // password.
                    if (enc != null)
                    {
                        password = SE.getInstance().ds(enc);
                    }
                    else
                    {
                        password = "";
                    }
                }
            }
        }
        catch (UserContextException e)
        {
            // On a read failure, values read so far are kept, and any that are still null fall
            // back to the login credentials.
            LOG.error("could not read override credentials from UserContext.", e);
        }

        // The session keys are the backend identifier plus ".username" or ".password", one pair
        // per backend.
        WebTopServlet.setAttribute(session, backend + ".username", ((username == null)? webtopUser : username));
        WebTopServlet.setAttribute(session, backend + ".password", ((password == null)? webtopPassword : password));
    }

    /**
     * Determines if the configuration page will show an override credentials dialog.
     * @return <code>true</code> if the override dialog is shown automatically
     */
    public boolean autoShowOverrideCredentials()
    {
        return true;
    }

    /**
     * Creates the dialog with input for backend credential override.<br>
     * Used in configurator of backends.
     * @param a_language language of the dialog texts
     * @param a_dialogNumber number of the dialog; used to generate unique IDs for the buttons in the dialog
     * @param a_request current servlet request
     * @return the override dialog as xml formatted dialog
     */
    public String createOverrideCredentialsDialog(String a_language, int a_dialogNumber, HttpServletRequest a_request)
    {
        // determine user context
        UserContext wuc = getUserContextFromRequest(a_request);
        // used to determine if wizard (i.e. next button) is used
        IConfigurator configurator = getConfigurator();
        // the identifier of the backend
        String backend = getIdentifier();

        // determine the labels for override fields
        String usernameLabel = i18n(a_language, "erp.login.group1.name");
        String passwordLabel = i18n(a_language, "erp.login.group1.password");
        String validateLabel = i18n(a_language, "webtop.setprofile.validate");

        // get initial credentials override settings
        String override = null;
        String username = null;
        String password = null;
        String decryptedPassword = null;
        try
        {
            // wuc is not null-checked here. A missing user context makes this throw, and the catch
            // below then yields empty defaults.
            override =  wuc.getWUCValue(backend, "overridecredentials", backend, "override");
            username = wuc.getWUCValue(backend, "overridecredentials", backend, "user");
            password = wuc.getWUCValue(backend, "overridecredentials", backend, "password");
            // Only the decrypted password is put into the dialog. The encrypted value is not used
            // after this.
            if (password != null) decryptedPassword = SE.getInstance().ds(password);
        }
        catch (Exception ignore)
        {
            // values that could not be read are treated as empty; just log an info
            LOG.info("couldn't read credentials from wuc", ignore);
        }

        // null ==> empty string
        override = (override != null)? override : "";
        username = (username != null)? username : "";
        decryptedPassword = (decryptedPassword != null)? decryptedPassword : "";

        // transform initial override into a TRUE/FALSE format as used in dialog boolean button
        String overrideBoolFormat = (override.equals("TRUE"))? "TRUE" : "FALSE";
        // Fields are editable only while override is on. The checkbox ONCLICK toggles them on the
        // client.
        String readOnly = (override.equals("TRUE"))? "NO" : "YES";

        StringBuffer dialog = new StringBuffer();
        // dialog text
        dialog.append("<GROUP>\n");

        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.overridelabel1"));
        dialog.append("\"/>\n");

        dialog.append("</GROUP>\n");

        // Checkbox Override credentials
        dialog.append("<GROUP COLSPAN=\"2\">\n");

        dialog.append("<CHECKBOX NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.overridecheck"));
        dialog.append("\" ID=\"password.override\" ");
        // &apos; is the escaped single quote, so the onclick script survives inside the
        // double-quoted XML attribute.
        dialog.append("ONCLICK=\"dlg.setElementEnableState(&apos;user&apos;,this.checked);" +
                      "dlg.setElementEnableState(&apos;password&apos;,this.checked);" +
                      "dlg.setElementEnableState(&apos;validatecredentials.");
        // The validate button ID is suffixed with the backend identifier, so this script must use
        // the same "validatecredentials.<backend>" form as the button below.
        dialog.append(backend);
        dialog.append("&apos;,this.checked)\"");
        dialog.append(">");
        dialog.append(overrideBoolFormat);
        dialog.append("</CHECKBOX>\n");

        dialog.append("</GROUP>\n");

        dialog.append("<GROUP ADD=\"COL\" COLS=\"2\">\n");

        // Edit username
        dialog.append("<EDIT NAME=\"");
        dialog.append(usernameLabel);
        dialog.append("\" ID=\"user\" SIZE=\"15\" READONLY=\"");
        dialog.append(readOnly);
        dialog.append("\">");
        // The username and password are appended with XML escaping.
        dialog.append(StringEscapeUtils.escapeXml(username));
        dialog.append("</EDIT>\n");

        // filler
        dialog.append("<LABEL NAME=\"\"/>\n");

        // Password edit
        dialog.append("<PASSWORD NAME=\"");
        dialog.append(passwordLabel);
        dialog.append("\" ID=\"password\"  SIZE=\"15\" READONLY=\"");
        dialog.append(readOnly);
        dialog.append("\" ENCRYPT=\"TRUE\">");
        dialog.append(StringEscapeUtils.escapeXml(decryptedPassword));
        dialog.append("</PASSWORD>\n");

        // test button - a sanity check to see if the override credentials work
        dialog.append("<BUTTON NAME=\"");
        dialog.append(validateLabel);
        // The ID embeds the backend so the servlet can tell which backend's credentials to test.
        dialog.append("\" ID=\"validatecredentials.");
        dialog.append(backend);
        dialog.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" ENABLED=\"");
        dialog.append("TRUE");
        dialog.append("\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.validate.tooltip"));
        dialog.append("\"/>\n");

        dialog.append("</GROUP>\n");

        // wizard buttons cancel, back, next and finish at the bottom
        dialog.append("<GROUP ADD=\"COL\" ALIGN=\"RIGHT\">\n");

        // dialog reached by the back button
        int backToDialog = 0;
        // check if by clicking next user goes to another configured dialog.
        String hasNext = "FALSE";
        // check if current dialog is last dialog
        String isLast = "FALSE";
        // check if there is a previous dialog to go back to
        String hasBack = "FALSE";

        // Next is enabled only when the configurator has a following dialog. With no configurator,
        // this dialog is always the last, and Finish is enabled instead.
        if ((configurator != null) && (configurator.hasDialog(a_dialogNumber + 1, a_request))) hasNext = "TRUE";
        else isLast = "TRUE";

        // Dialog numbers start at 0, so dialog 0 has no Back. For dialog 3, Back targets 2.
        if (a_dialogNumber != 0)
        {
            hasBack = "TRUE";
            backToDialog = a_dialogNumber - 1;
        }

        // Cancel
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.cancel"));
        // Button IDs follow "wizard.<action>.<backend>.<dialog number>". Cancel and Finish carry
        // the current number, Back the previous one, and Next the following one.
        dialog.append("\" ID=\"wizard.cancel.");
        dialog.append(backend);
        dialog.append(".");
        dialog.append(a_dialogNumber);
        dialog.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.cancel.tooltip"));
        dialog.append("\"/>\n");

        // Back
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.back"));
        dialog.append("\" ID=\"wizard.backfromoverride.");
        dialog.append(backend);
        dialog.append(".");
        dialog.append(backToDialog);
        dialog.append("\"   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" ENABLED=\"");
        dialog.append(hasBack);
        dialog.append("\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.back.tooltip"));
        dialog.append("\"/>\n");

        // Next
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.next"));
        dialog.append("\" ID=\"wizard.nextfromoverride.");
        dialog.append(backend);
        dialog.append(".");
        dialog.append((a_dialogNumber + 1));
        dialog.append("\"   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" ENABLED=\"");
        dialog.append(hasNext);
        dialog.append("\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.next.tooltip"));
        dialog.append("\"/>\n");

        // Finish
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.finish"));
        dialog.append("\" ID=\"wizard.finishfromoverride.");
        dialog.append(backend);
        dialog.append(".");
        dialog.append(a_dialogNumber);
        dialog.append("\"     TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" ENABLED=\"");
        dialog.append(isLast);
        dialog.append("\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.finish.tooltip"));
        dialog.append("\"/>\n");

        dialog.append("</GROUP>\n");

        return dialog.toString();
    }


    /**
     * Helper method to get user context from request.<br>
     * Should be used by derived classes, instead of logic in the class itself.
     * @param a_request current servlet request
     * @return user context for the user associated with the servlet request
     */
    protected UserContext getUserContextFromRequest(HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);
        // Returns null when there is no session or no user context stored under this key.
        return (UserContext) WebTopServlet.getAttribute(session, "webtop.user.context.object");
    }

    /**
     * Helper method to get the existing session of a request.<br>
     * Should be used by derived classes, instead of logic in the class itself.
     * Method makes sure that a new HttpSession is not created by a_request.getSession().
     * @param a_request current servlet request
     * @return session of servlet request, or <code>null</code> if there is none.
     */
    protected HttpSession getHttpSession(HttpServletRequest a_request)
    {
        // Passing false avoids creating a session for a request that has none, because a fresh
        // session would hold no login data.
        HttpSession session = a_request.getSession(false);
        // no new session is created here; a missing session is logged
        if (session == null)
        {
            LOG.error("Could not obtain HttpSession object");
            return null;
        }
        return session;
    }

    /**
     * Returns the language corresponding text from the resource bundles.<br>
     * Protected internal method.
     * @param a_language ISO language code
     * @param a_text key of the text in the resource bundle.
     * @return a string in the corresponding language.
     */
    protected String i18n(String a_language, String a_text)
    {
        return ResourceManager.getMessage(a_language, a_text);
    }

    /**
     * This methods needs to be implemented to provide a reference to the IRuntimeSessionPipeLine implementation
     * in order to provide a runtime pipeline extension to the session pipeline.
     * The base-implementation returns <code>null</code>.
     * @param a_request current servlet request
     * @param a_classCacheDir - absolute path to java cache directory where generated java files can be
     * created and compiled.
     * @param a_baseClassPath - base classpath needed to compile java files.
     * @return an instance of a class that implements IRuntimeSessionPipeLine.
     */
    public IRuntimeSessionPipeLine getSessionPipeLine(HttpServletRequest a_request, String a_classCacheDir, String a_baseClassPath)
    {
        return null;
    }

    /**
     * Returns the session properties for this backend.
     * The base-implementation returns <code>null</code>.
     * @param a_request : the current request being processed
     * @return the session properties for this backend.
     */
    public ISessionProperties getSessionProperties(HttpServletRequest a_request)
    {
        return null;
    }

    /**
     * Returns the jars required by the backend.<br>
     * The base-implementation returns an empty list.
     * In order to define the required jars, override this method and return the configuration of required jars.
     * @return the configuration of required jars
     */
    public RequiredJar[] getRequiredJars()
    {
        // An empty array rather than null, so callers can loop without a null check.
        return new RequiredJar[] {};
    }

    /**
     * Returns the default properties of the backend.<br>
     * The base-implementation returns <code>null</code>.
     * In order to define the default properties, override this method and return the array of DefaultProperty.
     * @return the backend property configuration
     */
    public DefaultProperty[] getDefaultProperties()
    {
        // Unlike getRequiredJars, the default here is null, so callers must check for it.
        return null;
    }

    /**
     * Check to see from the session whether we should skip login or not.
     * @param a_session current session of request
     * @return <code>true</code> if sso is enabled
     */
    public boolean isSSOEnabled(HttpSession a_session)
    {
        return false;
    }

    /**
     * Target service for return to homepage link
     * @param a_session current session of request
     * @return the name of the target service, or <code>null</code>
     */
    public String getTargetServiceName(HttpSession a_session)
    {
        return null;
    }
}
