/*
 * Builds the ERP backend's series of configuration dialogs as XML fragment strings and writes the
 * user's answers back into the user context tree kept in the HTTP session. getDialogMethod builds
 * an ordered list of reflected builder methods for the current session, and a dialog number is
 * only an index into that list. getSettingsDialog, hasDialog and handleResult each rebuild the
 * list, so they agree only while its inputs stay the same. Builders read stored values through the
 * getWUCValue helpers and session attributes, and the handle methods write through setWUCValue and
 * removeWUCFragment, calling renewConnection when the effective shell settings change.
 * needsDEMConfiguration and needsWorkflowConfiguration also refresh the ERP credentials in the
 * session and drop cached browser attributes when those credentials change.
 */
package com.calravio.erp.server;

import Acme.Crypto.SE;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.login.IConfigurator;
import com.calravio.webtop.server.login.LoginParameters;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * This class is responsible for providing the configuration dialog
 * information to the servlet code.
 */
public class Configurator implements IConfigurator
{
    /**
     * Starts true and is never reassigned anywhere in this class, so canContinue always reports
     * true.
     */
    private boolean m_canContinue = true;
    /**
     * One shared properties instance for all configurators; it supplies the environment list, each
     * environment's parameter table, the workflow defaults and the "erp" backend object.
     */
    private static WebtopProperties s_webtopProperties = WebtopProperties.getInstance();
    private final static Logger LOG = Logger.getLogger(Configurator.class);

    /**
     * Returns a certain dialog from the backend specific code.
     *
     * @param a_dialogNumber the desired dialog number
     */
    public String getSettingsDialog(String a_backend, int a_dialogNumber, String a_language,
                                    HttpServletRequest a_request)
    {
        // The number is resolved against the sequence rebuilt for this request; a number past the
        // end, or a failed reflection lookup, yields null, which is passed straight back to the
        // caller.
        Method dialogMethod = getDialogMethod(a_dialogNumber, a_request, false);
        try
        {
            if (dialogMethod == null)
            {
                return null;
            }
            else
            {
                // Every builder has the same four-parameter signature (backend, number as String,
                // language, request), which is why the int number is turned into a String before
                // the reflective call.
                return (String)dialogMethod.invoke(this,
                                                   new Object[]
                                                   {
                                                       a_backend, String.valueOf(a_dialogNumber), a_language,
                                                       a_request
                                                   });
            }
        }
        catch (IllegalAccessException e)
        {
            // An access failure means the builder could not be called at all; it becomes a fatal
            // webtop exception carrying the reflection error as cause.
            e.printStackTrace();
            throw WebTopException.createWebtopFatalException(null,
                                                             "Could not invoke dialog method",
                                                             e, false);
        }
        catch (InvocationTargetException e)
        {
            // The exception thrown inside the builder is unwrapped from InvocationTargetException,
            // so both the printed trace and the fatal exception show the builder's own failure
            // rather than the reflection wrapper.
            e.getTargetException().printStackTrace();
            throw WebTopException.createWebtopFatalException(null,
                                                             "Could not invoke dialog method",
                                                             e.getTargetException(), false);
        }
    }

    /**
     * Create the environment dialog.
     *
     * @return String with the dialog XML
     */
    public String getEnvironmentDialog(String a_backend, String a_dialogNumber, String a_language,
                                       HttpServletRequest a_request)
    {
        // A missing context is only logged here; the lookup below then fails, and the catch block
        // leaves the selection empty, so the dialog is still produced.
        UserContext wuc = getUserContextFromRequest(a_request);

        if (wuc == null)
        {
            LOG.error("Couldn't get handle to usercontext");
        }

        String selectedEnvironment;
        // Both texts are localized in the requested language: one for the group heading, one for
        // the select label.
        String groupname = ResourceManager.getMessage(a_language, "erp.login.group1");
        String environment = ResourceManager.getMessage(a_language, "erp.login.group1.environment");

        try
        {
            // Unlike the other builders, which use the fixed application name "erp", this lookup
            // passes the caller's backend name.
            String environmentProperty = wuc.getWUCValue(a_backend, "settings", "environment",
                                                                 "baan.environment");
            if (environmentProperty != null)
            {
                // Keeps the part after the first '=': a stored "env=test" gives "test". A value
                // without '=' has indexOf -1, so substring(0) keeps the whole string.
                selectedEnvironment = environmentProperty.substring(environmentProperty.indexOf('=') + 1);
            }
            else
            {
                selectedEnvironment = "";
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing user context, falls back to no preselected
            // environment.
            selectedEnvironment = "";
            LOG.debug("error", e);
        }

        StringBuffer str = new StringBuffer();

        // An empty named group serves as the heading line above the select.
        str.append("<GROUP NAME=\"");
        str.append(groupname);
        str.append("\"></GROUP>");

        // The VALUE attribute preselects the stored environment; the select's ID
        // "baan.environment" is the key handleEnvironmentDialog later reads from the answers.
        str.append("<GROUP><SELECT NAME=\"");
        str.append(environment);
        str.append("\" ID=\"baan.environment\" VALUE=\"");
        str.append(selectedEnvironment);
        str.append("\" >");

        // One option per configured environment, in the order the properties return them.
        for (String envName : s_webtopProperties.getBaanEnvironments())
        {
            str.append("<OPTION>");
            str.append(envName);
            str.append("</OPTION>");
        }

        str.append("</SELECT></GROUP>");

        return str.toString();
    }

    /**
     * Either refers the front end to its standard dialog named overridecredentials or, for users
     * the login authorizer does not allow, returns a label-only group; getDialogMethod runs the
     * same authorizer check before it puts this dialog in the sequence.
     */
    public String getOverrideCredentialsDialog(String a_backend, String a_dialogNumber,
                                               String a_language, HttpServletRequest a_request)
    {
        //If the calling user is not in the authorize_users list then they are not allowed to override the turbo erp password.
        //send them a notice instead.
        HttpSession session = getHttpSession(a_request);
        // The authorizer is asked about the webtop login name held in the session, not the ERP
        // user name.
        String webtopUser = (String)WebTopServlet.getAttribute(session, "webtop.user");
        if (!LoginParameters.getInstance().getAuthorizer().canUserOverridePassword(webtopUser))
        {
            StringBuffer dialog = new StringBuffer();
            dialog.append("<GROUP ID=\"LABELPART\">");
            dialog.append("<LABEL NAME=\"");
            dialog.append("Override credentials is disabled.");
            dialog.append("\"/>");
            dialog.append("</GROUP>");
            return dialog.toString();
        }

        // No fields are built here; the front end supplies the standard dialog's content by name.
        return "<STANDARDDIALOG NAME=\"overridecredentials\"/>";
    }

    /**
     * Create the Bshell environment dialog.
     *
     * @return String with the dialog XML
     */
    public String getBshellEnvironmentDialog(String a_backend, String a_dialogNumber,
                                             String a_language, HttpServletRequest a_request)
    {
        UserContext wuc = getUserContextFromRequest(a_request);

        // The admin parameters belong to the currently stored environment; user overrides kept in
        // the context take priority over them below.
        String currentBaanEnvironment = getWUCValue(wuc, "erp", "settings", "environment", "baan.environment");
        Hashtable envParams = s_webtopProperties.getBaanEnvironmentParams(currentBaanEnvironment);
        String currentBshell = getWUCValue(wuc, "erp", "settings", "environment", "bshell");
        // For the shell, an empty stored value counts as unset and falls back to the admin BSHELL.
        if (currentBshell == null || currentBshell.equals(""))
        {
            currentBshell = (String)envParams.get("BSHELL");
        }

        String currentCommand = getWUCValue(wuc, "erp", "settings", "environment", "command");
        // The command falls back to the admin COMMAND only when nothing is stored.
        // handleBshellEnvironmentDialog stores a single space for a deliberately blank command, so
        // a blank override is non-null here and is not replaced.
        if (currentCommand == null)
        {
            currentCommand = (String)envParams.get("COMMAND");
        }
        if (StringUtil.notEmpty(currentCommand))
        {
            // The command may contain characters such as < or & that would break the surrounding
            // XML, so a non-empty command is escaped before being inserted as element text.
            currentCommand = StringEscapeUtils.escapeXml(currentCommand);
        }

        StringBuffer dialog = new StringBuffer();
        dialog.append("<GROUP>");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "erp.bshellconfig.group"));
        dialog.append("\"/>");
        dialog.append("</GROUP>");
        dialog.append("<GROUP>");
        dialog.append("<EDIT NAME=\"");
        dialog.append(i18n(a_language, "erp.bshellconfig.group.bshell"));
        // DOMAIN="mandatory" refers to the DOMAIN element appended at the end of this fragment,
        // which marks the field as required.
        dialog.append("\" ID=\"env.bshell\" DOMAIN=\"mandatory\" SIZE=\"20\" >");
        dialog.append(currentBshell);
        dialog.append("</EDIT>");
        dialog.append("<TEXTAREA NAME=\"");
        dialog.append(i18n(a_language, "erp.bshellconfig.group.command"));
        dialog.append("\" ID=\"env.command\" SIZE=\"25\" ROWS=\"3\" >");
        // Turns the stored single-space command back into an empty text area, so the user sees a
        // blank field rather than a space.
        dialog.append((currentCommand == null || currentCommand.equals(" ")) ? "" : currentCommand);
        dialog.append("</TEXTAREA>");
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "erp.bshellconfig.group.default"));
        // The defaults button ID joins backend and dialog number, for example
        // "wizard.defaults.erp.0" for backend "erp" at number 0, and the button targets
        // UserSettingsServlet.
        dialog.append("\" ID=\"wizard.defaults.");
        dialog.append(a_backend);
        dialog.append(".");
        dialog.append(a_dialogNumber);
        dialog.append("\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "erp.bshellconfig.group.default.tooltip"));
        dialog.append("\"/>");
        dialog.append("</GROUP>");
        // Declares the "mandatory" domain that the bshell edit field refers to.
        dialog.append("<DOMAINS>");
        dialog.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\"/>");
        dialog.append("</DOMAINS>");
        return dialog.toString();
    }

    /**
     * This method produces the workflow configuration dialog as an XML string.
     *
     * @return The workflow configuration dialog.
     */
    public String getWorkflowConfigurationDialog(String a_backend, String a_dialogNumber,
                                                 String a_language, HttpServletRequest a_request)
    {
        //Get the default workflow properties.
        String wfServerDefault = s_webtopProperties.getWorkflowServer();
        // Password saving counts as enabled only when the property is exactly "on". Calling equals
        // on the literal means a null property simply reads as disabled and hides the password
        // field.
        boolean allowSavePassword = "on".equals(s_webtopProperties.getAllowSavePassword());

        //Get the user's context
        UserContext wuc = getUserContextFromRequest(a_request);

        //get the baan username how the user is currently logged in (they may be using Turbo ERP pwd override.
        HttpSession session = getHttpSession(a_request);
        // The user field shows the ERP user name from the session, which can differ from the
        // webtop login when the ERP credentials were overridden.
        String wfUser = (String)WebTopServlet.getAttribute(session, "erp.username");

        //if the workflow server has been previously overridden, use it, otherwise use the default from the props.
        String wfServer = getWUCValue(wuc, "workflow", "settings", "login", "server");
        // Both a null and an empty stored server count as not overridden, so the properties
        // default is shown.
        if (wfServer == null || "".equals(wfServer))
        {
            wfServer = wfServerDefault;
        }

        //if the workflow password has been previously overridden, use it, otherwise use an empty one
        String wfEncryptedPassword = getWUCValue(wuc, "workflow", "settings", "login", "password");
        String wfDecryptedPassword = "";
        // Only a non-empty stored value is handed to SE.getInstance().ds; otherwise the password
        // field starts empty.
        if (wfEncryptedPassword != null && !"".equals(wfEncryptedPassword))
        {
            wfDecryptedPassword = SE.getInstance().ds(wfEncryptedPassword);
        }

        //Build the xml markup
        StringBuffer dialog = new StringBuffer();
        dialog.append("<GROUP>");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "workflow.configuration"));
        dialog.append("\"/>");
        dialog.append("</GROUP>");
        dialog.append("<GROUP>");
        dialog.append("<EDIT NAME=\"");
        dialog.append(i18n(a_language, "workflow.configuration.group.server"));
        dialog.append("\" ID=\"wf.server\" DOMAIN=\"mandatory\" SIZE=\"20\" >");
        dialog.append(wfServer);
        dialog.append("</EDIT>");
        dialog.append("<EDIT NAME=\"");
        dialog.append(i18n(a_language, "workflow.configuration.group.user"));
        // The user field is displayed, but handleWorkflowConfigurationDialog reads only wf.server
        // and wf.password, so edits to wf.user are not stored by this class.
        dialog.append("\" ID=\"wf.user\" SIZE=\"20\" ENABLED=\"TRUE\" >");
        dialog.append(wfUser);
        dialog.append("</EDIT>");
        //Only display the password field if saving of the password is enabled
        if (allowSavePassword)
        {
            // Built only when saving is allowed; the field carries ENCRYPT="true" and the same
            // mandatory domain as the server field.
            dialog.append("<PASSWORD NAME=\"");
            dialog.append(i18n(a_language, "workflow.configuration.group.password"));
            dialog.append("\" ID=\"wf.password\" DOMAIN=\"mandatory\" SIZE=\"20\" ENCRYPT=\"true\" >");
            dialog.append(wfDecryptedPassword);
            dialog.append("</PASSWORD>");
        }
        dialog.append("</GROUP>");
        dialog.append("<DOMAINS>");
        dialog.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\"/>");
        dialog.append("</DOMAINS>");
        return dialog.toString();
    }

    /**
     * Create the summary (status) dialog.
     *
     * @return String with the dialog XML
     */
    public String getSummaryDialog(String a_backend, String a_dialogNumber, String a_language,
                                   HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);
        UserContext wuc = getUserContextFromRequest(a_request);
        // Both checks also refresh the ERP credentials in the session and may clear cached
        // browsers, as a side effect of the summary being built.
        boolean needsDEM = needsDEMConfiguration(a_request);
        boolean needsWorkflow = needsWorkflowConfiguration(a_request);

        StringBuffer dialog = new StringBuffer();

        //Build the xml markup
        dialog.append("<GROUP ID=\"INFO\">");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "webtop.verifyconfig.label1"));
        dialog.append("\"/>");
        dialog.append("</GROUP>");

        // Two-column group: each entry below adds a localized caption label followed by its value
        // label.
        dialog.append("<GROUP ID=\"CONFIG\" ADD=\"COL\" COLS=\"2\">");

        // The environment is read directly from the context with no default applied.
        String environment = getWUCValue(wuc, "erp", "settings", "environment", "baan.environment");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "webtop.verifyconfig.label2"));
        dialog.append(":\"/>");
        dialog.append("<LABEL NAME=\"");
        dialog.append(environment);
        dialog.append("\"/>");

        String baanUser = (String)WebTopServlet.getAttribute(session, "erp.username");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "webtop.verifyconfig.label3"));
        dialog.append(":\"/>");
        dialog.append("<LABEL NAME=\"");
        dialog.append(baanUser);
        dialog.append("\"/>");
        
        if (needsDEM)
        {
            //Model is flagged as explicitly selected if it is in the WUC.
            String currentCompany = getWUCValue(wuc, "erp", "demsettings", "dataset", "company");
            
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.verifyconfig.label4"));
            dialog.append(":\"/>");
            
            // With a stored company the model text is assembled: model "M1", phase "P2" and
            // company "100" give "M1 (P2) (<label5 text>: 100)". A null or empty phase leaves the
            // model text alone.
            if ( (currentCompany != null) && !(currentCompany.equals("")) )
            {
                String currentModel = getWUCValue(wuc, "erp", "demsettings", "dataset", "model");
                String optPhase = getWUCValue(wuc, "erp", "demsettings", "dataset", "optimization.phase");
                
                if ( (optPhase != null) && !(optPhase.equals("")) )
                {
                    currentModel += " (" + optPhase + ")";
                }
                
                dialog.append("<LABEL NAME=\"");
                dialog.append(currentModel + " (" + i18n(a_language, "webtop.verifyconfig.label5") + ": " +
                              currentCompany + ")"
                );
                dialog.append("\"/>");
            }
            else
            {
                // No stored company means no explicit model was chosen, so the localized label6
                // text is shown in place of a model.
                dialog.append("<LABEL NAME=\"");
                dialog.append(i18n(a_language, "webtop.verifyconfig.label6"));
                dialog.append("\"/>");
            }
        }
        
        //The server should be in the WUC.
        if (needsWorkflow)
        {
            // Shows the stored server override; when none is stored, the value from getWUCValue is
            // shown as it is returned.
            String workflowServer = getWUCValue(wuc, "workflow", "settings", "login", "server");
        
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.verifyconfig.label7"));
            dialog.append(":\"/>");
        
            dialog.append("<LABEL NAME=\"");
            dialog.append(workflowServer);
            dialog.append("\"/>");
        }

        dialog.append("</GROUP>");

        return dialog.toString();
    }

    /**
     * @return true if there is a dialog with given number
     */
    public boolean hasDialog(int a_dialogNumber, HttpServletRequest a_request)
    {
        // True while the number is an index inside the current sequence, so callers can count
        // numbers up from zero until this turns false.
        if (getDialogMethod(a_dialogNumber, a_request, true) != null)
        {
            //the dialog exists
            return true;
        }
        else
        {
            //all dialogs have been produced
            return false;
        }
    }

    /**
     * Returns the dialog method appropriate to the requested dialog number.
     *
     * @param a_dialogNumber the desired dialog number
     * @param a_hasDialogTest set to true if this method is called from the
     *        hasDialog method, false otherwise
     * @return the dialog Method
     */
    private Method getDialogMethod(int a_dialogNumber, HttpServletRequest a_request,
                                   boolean a_hasDialogTest)
    {
        try
        {
            // A null session from getHttpSession is passed on to the session lookups below
            // unchanged.
            HttpSession session = getHttpSession(a_request);

            //Only users in the authorize_users list get the option to override credentials.
            String webtopUser = (String)WebTopServlet.getAttribute(session, "webtop.user");
            // Computed for every call, but read only in the branch where ERP authentication is
            // off.
            boolean userMayOverrideCredentials = LoginParameters.getInstance().getAuthorizer().canUserOverridePassword(webtopUser);

            boolean baanAuthentication = true;

            boolean SSO = SSOSessionAccess.hasSSOSession(session);

            // ERP authentication is switched off only when the session has an SSO session and no
            // "rbhp.baan.environment" attribute; in every other case the shorter sequence below is
            // used.
            if (((String)WebTopServlet.getAttribute(session, "rbhp.baan.environment")) == null
                    && SSOSessionAccess.hasSSOSession(session))
            {
                baanAuthentication = false;
            }

            // All builders share these four parameter types, so one array serves every getMethod
            // lookup below.
            Class[] paramTypes = {Class.forName("java.lang.String"), Class.forName("java.lang.String"),
                                  Class.forName("java.lang.String"), Class.forName("javax.servlet.http.HttpServletRequest")};

            // All six builders are looked up on each call. If one of them cannot be found,
            // NoSuchMethodException is logged and null is returned, so every number then looks
            // like the end of the sequence.
            Method environmentDialogMethod = this.getClass().getMethod("getEnvironmentDialog", paramTypes);
            Method demConfigurationDialogMethod = this.getClass().getMethod("getDEMConfigurationDialog", paramTypes);
            Method overrideCredentialsDialogMethod = this.getClass().getMethod("getOverrideCredentialsDialog",
                                                                               paramTypes);
            Method summaryDialogMethod = this.getClass().getMethod("getSummaryDialog", paramTypes);
            Method bshellEnvironmentDialog = this.getClass().getMethod("getBshellEnvironmentDialog", paramTypes);
            Method workflowConfigurationDialogMethod = this.getClass().getMethod("getWorkflowConfigurationDialog",
                                                                                 paramTypes);

            // With ERP authentication the order is bshell, optional DEM, optional workflow, then
            // summary. For example, with DEM needed and workflow not: 0 is bshell, 1 is DEM, 2 is
            // summary, and 3 gives null.
            if (baanAuthentication)
            {
                // Each check also refreshes the session credentials; because they run again on
                // every resolution, a change in the backend's answer between showing and handling
                // a dialog changes which method a number maps to.
                boolean needsDEM = needsDEMConfiguration(a_request);
                boolean needsWorkflow = needsWorkflowConfiguration(a_request);

                Vector methods = new Vector();

                methods.add(bshellEnvironmentDialog);
                if (needsDEM)
                {
                    methods.add(demConfigurationDialogMethod);
                }
                if (needsWorkflow)
                {
                    methods.add(workflowConfigurationDialogMethod);
                }
                methods.add(summaryDialogMethod);

                if (a_dialogNumber < methods.size())
                {
                    return (Method)methods.elementAt(a_dialogNumber);
                }

                return null;
            }
            else
            // Baan Authentication = FALSE
            {
                boolean needsDEM = needsDEMConfiguration(a_request);
                boolean needsWorkflow = needsWorkflowConfiguration(a_request);

                Vector methods = new Vector();

                // Without ERP authentication the environment choice comes first, then bshell, the
                // override dialog only for authorized users without SSO, optional DEM and
                // workflow, and finally summary.
                methods.add(environmentDialogMethod);
                methods.add(bshellEnvironmentDialog);
                if (userMayOverrideCredentials && !SSO)
                {
                    methods.add(overrideCredentialsDialogMethod);
                }
                if (needsDEM)
                {
                    methods.add(demConfigurationDialogMethod);
                }
                if (needsWorkflow)
                {
                    methods.add(workflowConfigurationDialogMethod);
                }
                methods.add(summaryDialogMethod);

                // The same bound check as the other branch: numbers from zero up to size minus one
                // map to a method, and the first number past the end returns null.
                if (a_dialogNumber < methods.size())
                {
                    return (Method)methods.elementAt(a_dialogNumber);
                }

                return null;
            }
        }
        catch (ClassNotFoundException e)
        {
            // Reflection lookup failures are logged as fatal but not rethrown; the method falls
            // through to return null.
            LOG.fatal("Class does not exist");
        }
        catch (NoSuchMethodException e)
        {
            LOG.fatal("Method in ERP Configurator does not exist");
        }

        return null;
    }

    /**
     * This method handles the results returned from front-end for the dialog with the given number.
     *
     * @param a_parameters The parameters produced at the front-end
     */
    public void handleResult(String a_backend, int a_dialogNumber, Hashtable<String, String> a_parameters,
                             HttpServletRequest a_request)
    throws WebTopException
    {
        // The number is resolved again with the same rules used when the dialog was shown, so the
        // answer reaches the right handler only if the sequence has not changed in between.
        Method dialogToHandle = getDialogMethod(a_dialogNumber, a_request, false);
        String dialogName = dialogToHandle.getName();

        // Dispatch is by builder name; the summary and override-credentials dialogs have no
        // branch, so their answers are ignored here.
        if (dialogName.equalsIgnoreCase("getBshellEnvironmentDialog"))
        {
            handleBshellEnvironmentDialog(a_parameters, a_request);
        }
        else if (dialogName.equalsIgnoreCase("getEnvironmentDialog"))
        {
            handleEnvironmentDialog(a_parameters, a_request);
        }
        else if (dialogName.equalsIgnoreCase("getDEMConfigurationDialog"))
        {
            // DEM and workflow answers are stored only if the backend still wants that browser,
            // matching the checks the sequence was built from.
            if (needsDEMConfiguration(a_request))
            {
                handleDEMConfigurationDialog(a_parameters, a_request);
            }
        }
        else if (dialogName.equalsIgnoreCase("getWorkflowConfigurationDialog"))
        {
            if (needsWorkflowConfiguration(a_request))
            {
                handleWorkflowConfigurationDialog(a_parameters, a_request);
            }
        }
    }

    /**
     * Stores the environment chosen in the environment dialog. Only a real change writes the value
     * and drops the cached browsers, so submitting the same choice again keeps the existing menus.
     */
    public void handleEnvironmentDialog(Hashtable<String, String> a_parameters,
                                        HttpServletRequest a_request)
    throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        UserContext wuc = getUserContextFromRequest(a_request);

        // The key matches the ID given to the select in getEnvironmentDialog.
        String environment = a_parameters.get("baan.environment");
        LOG.debug("user selected environment " + environment);

        String oldEnvironment = getWUCValue(wuc, "erp", "settings", "environment", "baan.environment");
        if (!environment.equals(oldEnvironment))
        {
            // setWUCValue creates the fragment first when it does not exist yet, so a first-time
            // choice is stored too.
            setWUCValue(wuc, "erp", "settings", "environment", "baan.environment", environment);

            //If the environment is changed reset the erp menubrowser so the new environment menu is rendered.
            WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
            WebTopServlet.removeAttribute(session, "MENUBROWSER");
        }
    }

    /**
     * Create the DEM configuration dialog.
     *
     * @return String with the dialog XML
     */
    public String getDEMConfigurationDialog(String a_backend, String a_dialogNumber, String a_language,
                                            HttpServletRequest a_request)
    throws WebTopException
    {
        // Do we need a configuration dialog?
        // It seems that this check is necessary to make the dialogsequence consistent with the check
        // in getDialogMethod().
        if (!needsDEMConfiguration(a_request))
        {
            // Returns a label-only group so that a number already mapped to this builder still
            // yields valid dialog XML when DEM is not wanted.
            StringBuilder dialog = new StringBuilder();
            dialog.append("<GROUP ID=\"LABELPART\">");
            dialog.append("<LABEL NAME=\"");
            dialog.append("DEM not activated");
            dialog.append("\"/>");
            dialog.append("</GROUP>");

            return dialog.toString();
        }

        UserContext wuc = getUserContextFromRequest(a_request);
        DEMModelingCompany companyToSelect = null;

        String currentCompany = getWUCValue(wuc, "erp", "demsettings", "dataset", "company");

        // A missing company becomes "", so the comparison with each company number below never
        // matches and no stored company is preselected.
        if (currentCompany == null)
        {
            currentCompany = "";
        }
        
        //Build the DEM model selected in the config to be passed into
        //the dialog as VALUE field for the model list.
        String currentVersion = getWUCValue(wuc, "erp", "demsettings", "dataset", "version", "");
        String currentModel = getWUCValue(wuc, "erp", "demsettings", "dataset", "model", "");
        String currentOptPhase = getWUCValue(wuc, "erp", "demsettings", "dataset", "optimization.phase", "");
        // Same "version,model,phase" form as the option IDs built below, so the stored choice can
        // preselect its option. Version "V1", model "M1" and no phase give "V1,M1,"; with nothing
        // stored the value is ",,", which matches no option.
        String currentDEMModel = currentVersion + "," + currentModel + "," + currentOptPhase;

        Vector<DEMModelingCompany> comps = new Vector<DEMModelingCompany>(); // Companies with models

        // One open connection is reused for every getModels call in this method.
        Connection connection = ConnectionManager.getOpenConnection(getHttpSession(a_request));

        //Parse the quoted, comma separated company menu items.
        String companies = Backend.getCompanyMenuItems(a_request, false);
        String rightString = companies;
        String leftString = "";

        while (rightString.length() > 0)
        {
            // Splits on the quote-comma pair: for "'100 Main','200 Other'" pos is 9, leftString
            // becomes "'100 Main'" and rightString "'200 Other'". On the last item pos is -1, so
            // the whole remainder is taken and the loop ends.
            int pos = rightString.indexOf("',");
            leftString = (pos > 0) ? rightString.substring(0, pos + 1) : rightString;
            rightString = (pos > 0) ? rightString.substring(pos + 2) : "";
            // Strips the surrounding quotes, leaving "100 Main"; each item is expected to be a
            // three-character number, one separator and a description.
            leftString = leftString.substring(1, leftString.length() - 1);

            // "100 Main" gives company number "100" and description "Main"; an item shorter than
            // four characters after the quotes are removed makes substring throw.
            String companyNr = leftString.substring(0, 3);
            String companyDescription = leftString.substring(4);

            DEMModelingCompany dmc = new DEMModelingCompany(companyNr, companyDescription);

            // A company is a real company when it has models.
            if (dmc.getModels(connection) != null)
            {
                // Remembers the company that matches the stored number, so it can be preselected
                // if it still has models.
                if (companyNr.equals(currentCompany))
                {
                    companyToSelect = dmc;
                }

                comps.addElement(dmc);
            }
        }

        StringBuilder dialog = new StringBuilder();
        dialog.append("<DOMAINS>");
        // The mandatory domain here also limits the input to letters, digits, space, underscore
        // and hyphen.
        dialog.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\" VALID=\"[a-zA-Z0-9 _\\-]\"/>");
        dialog.append("</DOMAINS>");
        dialog.append("<GROUP ID=\"LABELPART\">");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(a_language, "webtop.demconfig.label1"));
        dialog.append("\"/>");
        dialog.append("<LABEL NAME=\"\"/>");

        // With no company that has models, the localized no_valid_company text replaces the usual
        // instruction.
        if (comps.size() == 0)
        {
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.demconfig.no_valid_company"));
            dialog.append("\"/>");
        }
        else
        {
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.demconfig.label2"));
            dialog.append("\"/>");
        }

        dialog.append("</GROUP>");

        dialog.append("<GROUP ID=\"SELECTPART\" ADD=\"COL\" COLS=\"2\">");

        String selectedItem = "";

        // Selection order: the stored company if it is still listed, otherwise the first listed
        // company, otherwise "".
        if (companyToSelect != null)
        {
            selectedItem = companyToSelect.getCompanyNumber();
        }
        else
        {
            if (comps.size() != 0)
            {
                selectedItem = (comps.firstElement()).getCompanyNumber();
            }
        }

        if (comps.size() > 0)
        {
            dialog.append("<SELECT NAME=\"");
            dialog.append(i18n(a_language, "webtop.demconfig.label3"));
            // The ONCHANGE script shows the models list whose ID is "models" plus the selected
            // company number and hides all others, so it depends on the list IDs built below;
            // &apos; is used because the script sits inside a double-quoted attribute.
            dialog.append("\" ID=\"demcompany\" DOMAIN=\"mandatory\" SIZE=\"2\" WIDTH=\"200px\" HEIGHT=\"150px\" ONCHANGE=\"for (var i=0;i<this.options.length;i++){var model=document.getElementById(&apos;models&apos;+this.options[i].value).parentElement; if (i!=this.selectedIndex) model.style.display=&apos;none&apos;; else model.style.display=&apos;block&apos;;}\"");
            dialog.append(" VALUE=\"").append(selectedItem).append("\">");

            for (DEMModelingCompany company : comps)
            {
                dialog.append("<OPTION ID=\"");
                dialog.append(company.getCompanyNumber());
                dialog.append("\">");
                dialog.append(company.getCompanyNrAndDescription());
                dialog.append("</OPTION>");
            }

            dialog.append("</SELECT>");
        }

        boolean isfirstmodel = true;

        for (DEMModelingCompany company : comps)
        {
            String extraAttributes = "";

            // Every model list except the selected company's starts hidden, and every list after
            // the first carries KEEPWITHPREVIOUS, so the lists take the same place and only one
            // shows at a time.
            if (!(selectedItem.equals(company.getCompanyNumber())))
            {
                extraAttributes = "HIDE=\"TRUE\"";
            }
            if (!(isfirstmodel))
            {
                extraAttributes += " KEEPWITHPREVIOUS=\"TRUE\"";
            }

            isfirstmodel = false;
            
            
            dialog.append("<SELECT NAME=\"");
            dialog.append(i18n(a_language, "webtop.demconfig.label4"));
            dialog.append("\" ID=\"models");
            dialog.append(company.getCompanyNumber());
            dialog.append(
                        "\" DOMAIN=\"mandatory\" SIZE=\"2\" WIDTH=\"200px\" HEIGHT=\"150px\" "
            );
            dialog.append(extraAttributes);
            // Every list gets the same VALUE, the stored model triple, so only the list that has a
            // matching option ID shows a preselection.
            dialog.append(" VALUE=\"").append(currentDEMModel).append("\">");

            Vector<DEMModel> demModels = company.getModels(connection);
            
            for (DEMModel model : demModels)
            {
                String sModel = model.getModel();
                // The label uses the version as its description: model "M1", phase "P" and version
                // "V1" give "M1 (P) : V1", and with an empty phase the label is "M1: V1".
                String sDescription = model.getVersion();
                String sOptPhase = model.getOptPhase();

                //Build the label value to be displayed in the model list.
                //('0000','CON_LHB1','baseline') or
                //('0000','CON_LHB1','baseline','540H01').
                String sModelLabel = sModel;
                if (!(sOptPhase.equals("")))
                {
                    sModelLabel += " (" + sOptPhase + ") ";
                }
                if (!(sDescription.equals("")))
                {
                    sModelLabel += ": " + sDescription;
                }
                //Generate a value with 'version,model,optmimization_phase'
                String sVersion = model.getVersion();
                dialog.append("<OPTION ID=\"");
                // The option ID is "version,model,phase", the form handleDEMConfigurationDialog
                // splits at its first two commas.
                dialog.append(sVersion).append(",").append(sModel).append(",").append(sOptPhase);
                dialog.append("\" >");
                dialog.append(sModelLabel);
                dialog.append("</OPTION>");
            }

            dialog.append("</SELECT>");
        }
        dialog.append("</GROUP>");

        // Use default model / manual selection of model
        String defaultValue = StringUtil.isEmpty(currentVersion) ? "true" : "false";

        dialog.append("<GROUP ID=\"DEFAULTPART\" ADD=\"COL\" ALIGN=\"RIGHT\">");
        dialog.append("<CHECKBOX ID=\"use.default.model\" NAME=\"");
        dialog.append(i18n(a_language, "webtop.demconfig.label5"));
        dialog.append("\" DISABLEOTHERS=\"true\">" + defaultValue + "</CHECKBOX>");
        dialog.append("</GROUP>");

        // Done
        return dialog.toString();
    }

    /**
     * Stores or clears the DEM company and model chosen in the DEM dialog, together with the
     * central modeling company the chosen company maps to.
     */
    public void handleDEMConfigurationDialog(Hashtable<String, String> a_parameters,
                                             HttpServletRequest a_request)
    throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        UserContext wuc = getUserContextFromRequest(a_request);
        String demCompany;
        String model;
        int pos1;
        int pos2;

        demCompany = a_parameters.get("demcompany");
        // The model answer is read under "models" plus the chosen company number, the ID of that
        // company's list, so only the visible list's choice is used.
        model = a_parameters.get("models" + demCompany);
        
        // Only the exact value "-1" counts as the default-model checkbox being ticked.
        boolean useDefault = "-1".equals(a_parameters.get("use.default.model"));

        // Is a model specified that should be put into the wuc?
        if ( (demCompany == null) ||
             (model == null) ||
             (useDefault)
        )
        {
            // No
            removeWUCFragment(wuc, "erp", "demsettings", "dataset", "company");
            // All five dataset entries are removed together, so no partial selection is left
            // behind from an earlier choice.
            removeWUCFragment(wuc, "erp", "demsettings", "dataset", "model");
            removeWUCFragment(wuc, "erp", "demsettings", "dataset", "cm.company");
            removeWUCFragment(wuc, "erp", "demsettings", "dataset", "optimization.phase");
            removeWUCFragment(wuc, "erp", "demsettings", "dataset", "version");
        }
        else
        {
            //Set the company in the wuc
            setWUCValue(wuc, "erp", "demsettings", "dataset", "company", demCompany);

            //DEM is always connected to the central modeling company of the company to work in.
            Connection connection = ConnectionManager.getOpenConnection(session);
            String cmCompany = "";

            if (demCompany != null)
            {
                // The company number is parsed as an integer to build the key, so "010" looks up
                // "central.modeling.company.10"; a non-numeric number throws
                // NumberFormatException.
                cmCompany = connection.getConnectionData().getString(
                            "central.modeling.company." + (new Integer(demCompany)).intValue()
                );
            }

            setWUCValue(wuc, "erp", "demsettings", "dataset", "cm.company", cmCompany);
            
            //Set the other model peroperties in the wuc
            String sVersion = "";
            String sModel = "";
            String sOptPhase = "";
            
            //Set the model (version,model,optimization_phase) in the wuc
            if (model != null)
            {
                // "V1,M1,P" gives pos1 2 and pos2 5, so version "V1", model "M1" and phase "P".
                // For "V1,M1," pos2+1 equals the length and the phase is empty. A value without
                // two commas makes substring throw.
                pos1 = model.indexOf(",");
                pos2 = model.indexOf(",", pos1 + 1);
                sVersion = model.substring(0, pos1);
                sModel = model.substring(pos1 + 1, pos2);

                if (pos2 + 1 >= model.length())
                {
                    sOptPhase = "";
                }
                else
                {
                    sOptPhase = model.substring(pos2 + 1);
                }
                setWUCValue(wuc, "erp", "demsettings", "dataset", "version", sVersion);
                setWUCValue(wuc, "erp", "demsettings", "dataset", "model", sModel);
                setWUCValue(wuc, "erp", "demsettings", "dataset", "optimization.phase", sOptPhase);
            }
        }
    }

    /**
     * Stores the workflow server and password overrides from the workflow dialog. The password is
     * stored as it arrives in the parameters; when the dialog is rebuilt, the stored value is
     * handed to SE.getInstance().ds.
     */
    public void handleWorkflowConfigurationDialog(Hashtable<String, String> a_parameters,
                                                  HttpServletRequest a_request)
    throws WebTopException
    {
        UserContext wuc = getUserContextFromRequest(a_request);
        String wfServer = a_parameters.get("wf.server");
        String wfPassword = a_parameters.get("wf.password");

        //if the user left the server blank, restore it to what is given in the default properties
        if (wfServer != null && !"".equals(wfServer))
        {
            setWUCValue(wuc, "workflow", "settings", "login", "server", wfServer);
        }
        else
        {
            // Removing the override makes the dialog builder fall back to the properties default
            // server next time.
            removeWUCFragment(wuc, "workflow", "settings", "login", "server");
        }

        //if the user left the password field blank, remove it from the wuc
        if (wfPassword != null && !"".equals(wfPassword))
        {
            setWUCValue(wuc, "workflow", "settings", "login", "password", wfPassword);
        }
        else
        {
            removeWUCFragment(wuc, "workflow", "settings", "login", "password");
        }
    }

    /**
     * Keeps only the shell and command values that differ from the admin parameters of the current
     * environment, and renews the backend connection once when the effective value changed.
     */
    private void handleBshellEnvironmentDialog(Hashtable<String, String> a_parameters,
                                               HttpServletRequest a_request)
    throws WebTopException
    {
        UserContext wuc = getUserContextFromRequest(a_request);

        //get the admin settings
        String currentBaanEnvironment = getWUCValue(wuc, "erp", "settings", "environment", "baan.environment");
        Hashtable envParams = s_webtopProperties.getBaanEnvironmentParams(currentBaanEnvironment);

        // Both admin values are compared with equals below, so the current environment's
        // parameters must contain BSHELL and COMMAND whenever the matching field was submitted.
        String adminBshell = (String)envParams.get("BSHELL");
        String adminCommand = (String)envParams.get("COMMAND");

        //get the user's dialog values
        String bshell = a_parameters.get("env.bshell");
        String command = a_parameters.get("env.command");

        //get the user's previously known settings (if there is a difference from the init status, a connection restart is required
        String oldBshell = getWUCValue(wuc, "erp", "settings", "environment", "bshell");
        String oldCommand = getWUCValue(wuc, "erp", "settings", "environment", "command");

        boolean somethingChanged = false;

        // A null value means the field was not submitted, so the stored shell is left as it is.
        if (bshell == null)
        {
            //do nothing.
            somethingChanged = false;
        }
        else if (adminBshell.equals(bshell))
        {
            //remove it if it matches the admin properties.
            removeWUCFragment(wuc, "erp", "settings", "environment", "bshell");
            if (oldBshell != null && !oldBshell.equals(bshell))
            {
                somethingChanged = true;
            }
        }
        else if (!bshell.equals(oldBshell))
        {
            //otherwise save the value.
            setWUCValue(wuc, "erp", "settings", "environment", "bshell", bshell);
            somethingChanged = true;
        }

        if (command == null)
        {
            //do nothing.
        }
        else if (adminCommand.equals(command))
        {
            //remove it if it matches the admin properties.
            removeWUCFragment(wuc, "erp", "settings", "environment", "command");
            if (oldCommand != null && !oldCommand.equals(command))
            {
                somethingChanged = true;
            }
        }
        else if (!command.equals(oldCommand))
        {
            //otherwise save the value.
            if (command.equals(""))
                command = " ";
            setWUCValue(wuc, "erp", "settings", "environment", "command", command);
            somethingChanged = true;
        }

        if (somethingChanged)
        {
            // At most one renewal per submission, even when both shell and command changed.
            renewConnection(a_request);
        }
    }

    /**
     * @return true if the handleResult may continue.
     */
    public boolean canContinue()
    {
        // handleResult never changes this flag.
        return m_canContinue;
    }

    /**
     * Resets the bshell and command settings to the admin settings.
     *
     * @param a_parameters set of parameters from the dialog
     */
    public void setDefaults(String a_backend, int a_dialogNumber, Hashtable<String, String> a_parameters,
                            HttpServletRequest a_request)
    {
        // Unlike handleBshellEnvironmentDialog, which removes overrides that match the admin
        // values, this stores the admin values explicitly as the user's settings.
        UserContext wuc = getUserContextFromRequest(a_request);

        //get the admin settings
        String currentBaanEnvironment = getWUCValue(wuc, "erp", "settings", "environment", "baan.environment");
        Hashtable envParams = s_webtopProperties.getBaanEnvironmentParams(currentBaanEnvironment);

        String adminBshell = (String)envParams.get("BSHELL");
        String adminCommand = (String)envParams.get("COMMAND");

        //get the previous value of the dialog fields.
        String previousBshell = a_parameters.get("env.bshell");
        String previousCommand = a_parameters.get("env.command");

        //set the values into the wuc to the admin settings
        setWUCValue(wuc, "erp", "settings", "environment", "bshell", adminBshell);
        setWUCValue(wuc, "erp", "settings", "environment", "command", adminCommand);

        //if the previous values are not null and are not the same as the new admin values, restart the connection to the
        //backend so it picks up the new bshell and command values.
        if ((previousBshell != null && !previousBshell.equals(adminBshell)) ||
                (previousCommand != null && !previousCommand.equals(adminCommand)))
        {
            renewConnection(a_request);
        }
    }

    /**
     * Replaces the current connection with a new connection with the new information.
     */
    private void renewConnection(HttpServletRequest a_request)
    {
        //renew the connection with baan
        HttpSession session = getHttpSession(a_request);
        // The "erp" backend registered in the properties is cast to Backend; this class relies on
        // its connection and credential methods.
        Backend backendImpl = (Backend)s_webtopProperties.getBackend("erp");
        try
        {
            // The flag is set in the session before getConnection runs, and the session's stored
            // ERP user name and password are reused for the new connection.
            WebTopServlet.setAttribute(session, "renew.connection", "true");
            backendImpl.getConnection((String)WebTopServlet.getAttribute(session, "erp.username"),
                                      (String)WebTopServlet.getAttribute(session, "erp.password"),
                                      a_request);
        }
        catch (Exception w)
        {
            // Any failure while reconnecting becomes a general webtop exception carrying the
            // original cause.
            throw WebTopException.createGeneralException(null,
                                                         "New connection with changed bshell/command info could not be made.",
                                                         w, false);
        }
    }

    /**
     * Check whether a configuration dialog should be showed.
     *
     * @return boolean indicating whether DEM configuration is needed
     */
    private boolean needsDEMConfiguration(HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);

        LOG.debug("needsDEMConfiguration: " + WebTopServlet.getAttribute(session, "PROCESSBROWSER"));

        // Snapshot taken before the backend refreshes the credentials, used to detect a new login.
        String oldUsername = (String)WebTopServlet.getAttribute(session, "erp.username");
        String oldPassword = (String)WebTopServlet.getAttribute(session, "erp.password");

        Backend backendImpl = (Backend)s_webtopProperties.getBackend("erp");

        //Let the backend put its credentials into the session
        backendImpl.addBackendCredentialsToHttpSession(a_request);
        
        // Values after the backend has written its credentials into the session.
        String username = (String)WebTopServlet.getAttribute(session, "erp.username");
        String password = (String)WebTopServlet.getAttribute(session, "erp.password");

        // Username and password can change during the login process,
        // so they are compared with the previous session values.
        if (
             ( (username != null) && !username.equals(oldUsername) ) ||
             ( (password != null) && !password.equals(oldPassword) )
        )
        {
            // User logged in again, reset the browsers
            WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
            // The three cached browser attributes are dropped only on a change, so calling this
            // method repeatedly in one request has no further effect.
            WebTopServlet.removeAttribute(session, "MENUBROWSER");
            WebTopServlet.removeAttribute(session, "WORKFLOWBROWSER");
        }

        // Whether DEM configuration is needed is decided by the backend's process browser answer
        // for the refreshed credentials.
        return backendImpl.userWantsProcessBrowser(username, password, a_request);
    }

    /**
     * Check whether a configuration dialog should be showed.
     *
     * @return boolean indicating whether workflow configuration is needed
     */
    private boolean needsWorkflowConfiguration(HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);
        // Same credential refresh and browser reset as needsDEMConfiguration; whichever check runs
        // first after a new login clears the cache.
        String oldUsername = (String)WebTopServlet.getAttribute(session, "erp.username");
        String oldPassword = (String)WebTopServlet.getAttribute(session, "erp.password");

        Backend backendImpl = (Backend)s_webtopProperties.getBackend("erp");

        //Let the backend put its credentials into the session
        backendImpl.addBackendCredentialsToHttpSession(a_request);
        
        String username = (String)WebTopServlet.getAttribute(session, "erp.username");
        String password = (String)WebTopServlet.getAttribute(session, "erp.password");

        if (
             ( (username != null) && !username.equals(oldUsername) ) ||
             ( (password != null) && !password.equals(oldPassword) )
        )
        {
            // User logged in again, reset the browsers
            WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
            WebTopServlet.removeAttribute(session, "MENUBROWSER");
            WebTopServlet.removeAttribute(session, "WORKFLOWBROWSER");
        }

        // Whether workflow configuration is needed is decided by the backend's workflow browser
        // answer for the refreshed credentials.
        return backendImpl.userWantsWorkflowBrowser(username, password, a_request);
    }

    /**
     * Read the webtop user context object.
     *
     * @param a_request
     * @return The UserContext object.
     */
    private UserContext getUserContextFromRequest(HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);
        // The context lives under this session key; the result is null when the attribute is
        // absent.
        return (UserContext)WebTopServlet.getAttribute(session, "webtop.user.context.object");
    }

    /**
     * Get the HTTP Session from the request.
     *
     * @param a_request
     * @return The session instance.
     */
    private HttpSession getHttpSession(HttpServletRequest a_request)
    {
        // Passing false means no session is created here; a missing session is logged and null is
        // returned to the caller.
        HttpSession session = a_request.getSession(false);
        if (session == null)
        {
            LOG.error("Could not obtain HttpSession object");
        }

        return session;
    }

    /**
     * Get a value from the WUC.
     *
     * @param a_wuc
     * @param a_Application
     * @param a_Category
     * @param a_Component
     * @param a_Property
     * @return A string with the value.
     */
    private String getWUCValue(UserContext a_wuc, String a_Application, String a_Category,
                               String a_Component, String a_Property)
    {
        // A missing context is reported as null, the same result as a property that is not set.
        if (a_wuc == null)
        {
            LOG.error("Couldn't get handle to usercontext");
            return null;
        }

        String value;
        try
        {
            value = a_wuc.getWUCValue(a_Application, a_Category, a_Component, a_Property);
        }
        catch (UserContextException e)
        {
            // A context error is also turned into null, so callers cannot tell a failed lookup
            // from an unset property.
            return null;
        }

        return value;
    }

    /**
     * Get a value from the WUC.
     *
     * @param a_wuc
     * @param a_Application
     * @param a_Category
     * @param a_Component
     * @param a_Property
     * @param a_Default Default value if WUC doesn't contain the property
     * @return A string with the value of the WUC or the a_Default
     */
    private String getWUCValue(UserContext a_wuc, String a_Application, String a_Category,
                               String a_Component, String a_Property, String a_Default)
    {
        // Only null is replaced by the default; an empty stored string is returned as it is.
        String value = getWUCValue(a_wuc, a_Application, a_Category, a_Component, a_Property);
        if (value == null)
        {
            value = a_Default;
        }
        return value;
    }

    /**
     * Set a property in the WUC.
     *
     * @param a_wuc
     * @param a_Application
     * @param a_Category
     * @param a_Component
     * @param a_Property
     * @param a_Value
     */
    private void setWUCValue(UserContext a_wuc, String a_Application, String a_Category,
                             String a_Component, String a_Property, String a_Value)
    {
        if (a_wuc == null)
        {
            LOG.error("Couldn't get handle to usercontext");
        }

        try
        {
            // The fragment path is created first when it does not exist, then the value is set;
            // context errors are logged and not passed on, so callers get no signal that the write
            // failed.
            if (!a_wuc.existsWUCFragment(a_Application, a_Category, a_Component, a_Property))
            {
                a_wuc.addWUCFragment(a_Application, a_Category, a_Component, a_Property);
            }
            a_wuc.setWUCValue(a_Application, a_Category, a_Component, a_Property, a_Value);
        }
        catch (UserContextException e)
        {
            LOG.error("Couldn't set value in usercontext");
        }
    }

    /**
     * Remove a property from the WUC.
     *
     * @param a_wuc
     * @param a_Application
     * @param a_Category
     * @param a_Component
     * @param a_Property
     */
    private void removeWUCFragment(UserContext a_wuc, String a_Application, String a_Category,
                                   String a_Component, String a_Property)
    {
        if (a_wuc == null)
        {
            LOG.error("Couldn't get handle to usercontext");
        }

        try
        {
            // Deletion errors are logged and not passed on, so the handlers go on as if the entry
            // had been removed.
            a_wuc.deleteWUCFragment(a_Application, a_Category, a_Component, a_Property);
        }
        catch (UserContextException e)
        {
            LOG.error("Couldn't remove value from usercontext");
        }
    }

    /**
     * i18n-helper method.
     *
     * @param a_language
     * @param a_text
     * @return String
     */
    private String i18n(String a_language, String a_text)
    {
        // Looks up the text for the given key in the requested language through the resource
        // manager.
        return ResourceManager.getMessage(a_language, a_text);
    }
}
