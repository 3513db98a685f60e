/*
 * Handles the profile (user context) screens of the login flow: handleDoPost dispatches on the
 * webtop.method parameter, which carries the button IDs that the dialog builders here emit. Most
 * handlers return an XML dialog string as the dialog argument of a WebTopResponse; opening a
 * profile instead returns a webtopurl argument built by computeWebtopURL. Between requests the
 * session holds the current profile name, the profile object being edited and the table of
 * backends that failed to connect. Configure wizards back up a backend fragment as backend_BACKUP,
 * which cancel restores and modify.ok drops. Per-environment default profiles live in
 * defs.properties in the user's folder.
 */
package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.branerix.webui.server.backend.ErpEnvironment;
import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.branerix.webui.server.sso.ISSOSession;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.login.IConfigurator;
import com.calravio.webtop.server.login.LoginParameters;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.usercontext.UserContextPool;
import com.calravio.webtop.server.usercontext.UserContextStorageToFile;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides users with the ability to configure settings for a given WUC.
 * Settings include skin, language, fonts, and any enabled backends.
 */
public class UserSettingsServlet extends WebTopServlet
{
	private static final Logger LOG = Logger.getLogger(UserSettingsServlet.class);
	
    /**
     * Static singletons, so every request and every instance of this servlet share the same
     * LoginParameters (whose authorizer answers the change-settings and override-password
     * questions) and the same WebtopProperties (backends, skins, languages, environments).
     */
    private static LoginParameters m_loginParameters = LoginParameters.getInstance();
    private static WebtopProperties m_webtopProperties = WebtopProperties.getInstance();

	/**
	 * Orders profile names alphabetically without regard to case, so beta sorts before Gamma.
	 * createWUCSelectionDialog uses it to sort the selection list, and a null name in that list
	 * would make compareToIgnoreCase throw.
	 */
	private static final Comparator<String> m_caseIgnoringComparator = new Comparator<String>() {
	       public int compare(String s1, String s2) {
	           return s1.compareToIgnoreCase(s2);
	       }
	};

	/**
	 * Removes the in-use marker that createWUCSelectionDialog appends to the labels of read-only
	 * profiles, so a posted label maps back to the stored profile name. The marker is a space
	 * followed by the translation of webtop.profile.inuse in the request language; if that
	 * translation were (in use), then Sales (in use) becomes Sales. Names without the marker come
	 * back unchanged.
	 */
	private String getRealWucName(HttpServletRequest request, String wucName)
	{
		String language = getLanguage(request);
		String inUse = " " + i18n(language,"webtop.profile.inuse");
    	String realName = StringUtil.replace(wucName, inUse, "");
     	return realName;
	}

	/**
	 * Entry point for all post requests to the UserSettingsServlet.
	 * 
	 * @param a_request the servlet request
	 * @param a_response the servlet response
	 * @throws WebTopException
	 * @throws IOException
	 */
    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws WebTopException,
    																							  IOException
    {
        // Stays null for an unrecognized method. Each recognized branch either assigns a response
        // for the shared send at the end or returns early. The validatecredentials branch is the
        // exception: handleValidateCredentials always ends by throwing, so that branch never
        // reaches the send.
        WebTopResponse response = null;
        // The values matched below are the IDs of the buttons that this class's dialog builders
        // emit, such as wuc.open, modify.ok or wizard.next.erp.1, because the client posts the
        // pressed button's ID as webtop.method.
        String method = a_request.getParameter("webtop.method");
        LOG.debug("method: " + method);
        
        // Both login buttons lead to the selection dialog, which may skip showing itself and open
        // a requested, default or single profile directly.
        if (method.equals("button.login") || method.equals("button.debug.login"))
        {
            response = createWUCSelectionDialog(a_request);
        }
        else if(method.equals("silent.login.started") || method.equals("silent.login"))
        {
        	// Silent login writes its own response to a_response, so returning here keeps the
        	// shared send at the end from running a second time.
        	handleSilentLogin(a_request, a_response);
        	//silent login sends its own response
        	return;
        }
        else if(method.equals("silent.login.with.wuc.selection"))
        {
        	response = createWUCSelectionDialog(a_request);
        }
        else if (method.equals("wuc.new"))
        {
            response = createNewWUCDialog(a_request);
        }
        else if (method.equals("wuc.open"))
        {
            // For open, modify, remove and copy, the posted name is checked with
            // WebtopUtils.checkFilePath and then stripped of the in-use marker, so a read-only
            // profile's label resolves to its stored name before any profile is opened.
            String wucName = a_request.getParameter("wuc.name");
            WebtopUtils.checkFilePath(wucName);
            wucName = getRealWucName(a_request, wucName);
            response = handleOpenWebtop(a_request, wucName);
        }
        else if (method.equals("wuc.modify"))
        {
            String wucName = a_request.getParameter("wuc.name");
            WebtopUtils.checkFilePath(wucName);
            wucName = getRealWucName(a_request, wucName);
            response = createModifyWUCDialog(a_request, wucName);
        }
        else if (method.equals("wuc.remove"))
        {
            String wucName = a_request.getParameter("wuc.name");
            WebtopUtils.checkFilePath(wucName);
            wucName = getRealWucName(a_request, wucName);
            response = createRemoveWucDialog(a_request, wucName);
        }
        else if(method.equals("wuc.copy"))
        {
            String wucName = a_request.getParameter("wuc.name");
            WebtopUtils.checkFilePath(wucName);
            wucName = getRealWucName(a_request, wucName);
        	response = createCopyWUCDialog(a_request, wucName);
        }
        else if (method.equals("wuc.remove.ok"))
        {
            // The remove confirmation reads and checks wuc.name inside handleRemoveWuc. That value
            // comes from the read-only name field of the delete dialog, which
            // createRemoveWucDialog fills with the already stripped name.
            response = handleRemoveWuc(a_request);
        }
        else if (method.equals("modify.ok"))
        {
            response = handleModifyWucOk(a_request);
        }
        else if (method.equals("modify.cancel"))
        {
            response = handleModifyWucCancel(a_request);
        }
        else if(method.equals("copy.cancel"))
        {
        	response = handleCopyWucCancel(a_request);
        }
        else if (method.startsWith("configure."))
        {
            response = handleConfigure(a_request, method);
        }
        else if (method.startsWith("wizard."))
        {
            response = handleWizard(a_request, method);
        }
        else if (method.startsWith("validatecredentials."))
        {
            // No response is assigned here: handleValidateCredentials reports both a valid and an
            // invalid result by throwing a WebTopException.
            handleValidateCredentials(a_request, method);
        }
        else if (method.startsWith("modifycredentials.ok"))
        {
            // startsWith is used because the OK button's ID ends with the backend name, e.g.
            // modifycredentials.ok.erp.
            response = handleModifyCredentials(a_request, method);
        }
        else if (method.equals("modifycredentials.cancel"))
        {
            response = createWUCSelectionDialog(a_request);
        }
        else if (method.equals("disabledbackends.ok"))
        {
    		response = handleDisabledBackendsOk(a_request);
        }
        else if(method.equals("renamewucwarning.ok"))
        {
            response = createWUCSelectionDialog(a_request);
        }
        else if(method.equals("restart.erp"))
        {
        	// Only sets session flags that the next createWUCSelectionDialog call reads; nothing
        	// is sent back for this request.
        	reopenErpConnection(a_request);
        	return;
        }
        else if(method.equals("list.wucs.by.environment"))
        {
        	// Returns the user's other profiles grouped by environment as an environments argument
        	// instead of a dialog.
        	response = listWucsByEnvironment(a_request);
        }
        else if(method.equals("copy.and.modify"))
        {
        	// The new name may be absent or empty; copyAndModifyProfile then derives one from the
        	// current profile name.
        	String newName = a_request.getParameter("new.wucname");
            response = copyAndModifyProfile(newName,a_request);
        }
        else
        {
        		// The unknown method is passed through StringUtils.logSanitize before it is
        		// logged.
        		LOG.error("Request " + StringUtils.logSanitize(method) + " could not be handled! ");
        }
        response.send(a_response);
    }

    /**
     * Logs into Webtop using default/silent credentials only (does not prompt the user).
     */
	private void handleSilentLogin(HttpServletRequest a_request,
            						HttpServletResponse a_response)
            						throws IOException
	{
		// An absent startupbackend parameter counts as erp. Only the erp path chooses among
		// existing profiles and opens backend connections; any other backend name gets the fixed
		// profile name silent_ followed by that backend name.
		String startupBackend = a_request.getParameter("startupbackend");
		//default (null) to erp
		boolean erp = startupBackend==null || "erp".equals(startupBackend);
		 
        // getHttpSession does not create a session, so this path expects the earlier login step to
        // have created one that holds the user and the tenant.
        HttpSession session = getHttpSession(a_request);
        String user = getWebtopUsername(session);
        String tenant = getWebtopTenant(session);
        
        //wuc name requested for this login, if any
        String wucName = (String)a_request.getAttribute("webtop.user.context");
        // Stays null unless a brand-new profile is built below; a non-null value keeps that
        // instance instead of reopening it by name.
        UserContext wuc = null;
        // A non-empty request attribute webtop.user.context is used as is and skips every
        // automatic choice below.
        if(wucName == null || wucName.equals(""))
        {
    		if(erp)
    		{
                // Lists the user's profiles for the login environment without the debug flag.
                // listAvailableWUCs first copies any template profiles the user lacks, so
                // templates are counted here.
                List<String> availWucs = listAvailableWUCs(user, session, false);
                
                // With zero profiles a new one is built and named silent_ followed by the
                // authentication environment, e.g. silent_prod for environment prod. If no
                // environment is set, the concatenation yields silent_null.
                if(availWucs.size() == 0)
                {
                    try 
                    {
                    	//no usercontext exists yet!
                    	wucName = "silent_" + getBaanAuthenticationEnvironment(session);
	                	wuc = new UserContext(tenant, user, wucName, session);
	                    
	                    // Fragment paths are application, category, component and property.
	                    // Storing the login environment under
	                    // erp/settings/environment/baan.environment is what lets
	                    // needsWucToBeFiltered show this profile on later logins.
	                    wuc.addWUCFragment("erp","settings","environment","baan.environment");
	                    wuc.setWUCValue("erp","settings","environment","baan.environment",getBaanAuthenticationEnvironment(session));
	
						// add default font and font size
						wuc.addWUCFragment("webtop", "framework", "font", "NameValue");
						wuc.setWUCValue("webtop", "framework", "font", "NameValue", "Arial,11");
						wuc.addWUCFragment("webtop", "framework", "fixedfont", "NameValue");
						wuc.setWUCValue("webtop", "framework", "fixedfont", "NameValue", "Monospaced,12");
	                    
	                    // Flushed at once, before the session stores it and before
	                    // computeWebtopURL reopens the profile by name.
	                    wuc.flush(session);
                    } 
                    catch (UserContextException e) 
                    {
                    	throw WebTopException.createWebtopFatalException(null, "User context creation for Silent Login failed",e, false);
                    }
                    
                }
                else if(availWucs.size() == 1)
                {
                	//only 1
                	wucName = availWucs.get(0);
                }
                else
                {
	                //at least 2, check if default exists, otherwise use first from list
	                wucName = getDefaultWUC(a_request);
	                // With several profiles, the default recorded for the environment wins.
	                // getDefaultWUC returns null when no default is recorded or its file is gone;
	                // the first name in list order is then used, and the list is not sorted here.
	                if(wucName == null)
	                {
	                	//default doesn't exist, use first
	                	wucName = availWucs.get(0);
	                }
                }
    		}
    		else
    		{
    			//non-erp backends use a fixed wuc name per backend
    			wucName = "silent_" + startupBackend;
    		}
        }
        
        // The name is stored in the session before the object because later steps, such as
        // computeWebtopURL, reopen the profile from the session's current profile name.
        setCurrentWucName(wucName, session);
        if(wuc==null)
        {
        	// Existing and fixed-name profiles are opened here as editable; the instance built
        	// above is reused instead of being opened a second time.
        	wuc = createUserContext(tenant, user, wucName, session, true);
        }
        
        setCurrentWucObject(wuc, session);
        // Must come after setCurrentWucObject: addCredentialsToHttpSession reads the profile
        // object back from the session to decide which backends are enabled. Each enabled backend
        // then puts its credentials into the session, and the loop below reads them.
        addCredentialsToHttpSession(a_request);
        
        if(erp)
        {
	        //make the connections to the enabled backends right away
	        for(String backend : getAvailableBackends())
	        {
	            if (isBackendEnabled(wuc, backend))
	            {
	                AbstractBackend backendImpl = getBackend(backend);
	                String backendUsername = (String) getAttribute(session, backend + ".username");
	                String backendPassword = (String) getAttribute(session, backend + ".password");
	                try
					{
						backendImpl.getConnection(backendUsername, backendPassword, a_request);
					}
					catch (UserContextException ex)
					{
						throw WebTopException.createWebtopFatalException(null,"Connection could not be created on " + backend + " for " + backendUsername ,ex, false);
					}
	            }
	        }
        }
        
        // computeWebtopURL reopens the current profile read-only and builds the query string from
        // its enabled backends, language, font and startup parameters.
        String url = computeWebtopURL(a_request);
        
        WebTopResponse response = new WebTopResponse();
        
        //encapsulate the url in a CDATA block because it is being used from an XML node.
        response.setArg("webtopurl", "<![CDATA[" + url + "]]>");
        
        response.send(a_response);
		
	}

	/**
	 * Deletes the profile named in the confirmation dialog through UserContextPool. It then clears
	 * both session entries for the current profile, so no later request works on the deleted
	 * profile, and returns a fresh selection list. Any exception along the way, including one from
	 * checkFilePath, becomes a fatal WebTopException.
	 */
	private WebTopResponse handleRemoveWuc(HttpServletRequest a_request)
    {
        try
        {
            HttpSession session = getHttpSession(a_request);
            String user = getWebtopUsername(session);
            String wucName = a_request.getParameter("wuc.name");
            WebtopUtils.checkFilePath(wucName);
            
            String tenant = getWebtopTenant(session);
            removeWuc(wucName,user,tenant,session);
            
            //clean up session objects
            removeAttribute(session, "webtop.user.context");
            removeAttribute(session, "webtop.user.context.object");
            
            return createWUCSelectionDialog(a_request);
        }
        catch (Exception e)
        {
            throw WebTopException.createWebtopFatalException(null,"could not delete WUC", e, false);
        }

    }

	/**
	 * Deletion goes through the UserContextPool singleton; the customer argument carries the
	 * tenant.
	 */
	private void removeWuc(String wucName, String user, String customer, HttpSession session) {
		UserContextPool ucp = UserContextPool.getInstance();
		ucp.deleteWUC(customer, user, wucName, session);
	}

	/**
	 * Commits the new-profile or modify dialog. It creates or renames the profile, discards
	 * backups left by unfinished configure wizards, writes the dialog's settings, closes the
	 * profile and drops it from the session. If a renamed profile's old name also exists among the
	 * templates, a warning dialog follows, because the next listAvailableWUCs call copies a
	 * template back whenever the user has no profile with its name.
	 */
	private WebTopResponse handleModifyWucOk(HttpServletRequest a_request)
            throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        String username = getWebtopUsername(session);
        String tenant = getWebtopTenant(session);
        
        boolean wucHasBeenRenamed = false;
        String oldWucName = "";
        UserContext wuc = null;

        try
        {
            String specifiedWUCName = a_request.getParameter("env.name");
            // Null means the dialog came from wuc.new and no configure button was pressed yet; a
            // configure click would already have created and stored the profile.
            wuc = getCurrentWucObject(session);

            // usercontext does not exist yet, create it and add it to the current session
            if (wuc == null)
            {
                // createNewUsercontext refuses an empty name and a name the user already has, so
                // both cases end with an error message instead of a second profile.
                wuc = createNewUsercontext(tenant, specifiedWUCName, username, session, true);
                storeUserContextInSession(wuc, session);
            }
            else
            {
                // env.name is the dialog's mandatory name field. The comparison is exact, so a
                // change of case alone counts as a rename.
                wucHasBeenRenamed = !specifiedWUCName.equals(wuc.getWUCName());
                if (wucHasBeenRenamed)
                {
                	// The old name is kept so that the template check below can test the former
                	// name after the rename.
                	oldWucName = wuc.getWUCName();
                	renameCurrentWuc(specifiedWUCName, session);
                }
            }

            // user has clicked on ok before completing the configure on a backend
            // now remove all backup fragments as the user chooses to keep current config
            for (String backend : getAvailableBackends())
            {
                if (wuc.existsWUCFragment(backend + "_BACKUP"))
                {
                    wuc.deleteWUCFragment(backend + "_BACKUP");
                }
            }
            // saveWebtopSettingsToWUC throws when no backend is checked, before anything is saved,
            // so the profile stays in the session and the user can correct the dialog.
            saveWebtopSettingsToWUC(wuc, a_request);
            // After close, removing the session object marks that no profile is being edited, so
            // later cancel or configure requests no longer find this instance.
            wuc.close(session);
            removeAttribute(session, "webtop.user.context.object");
            
            if(wucHasBeenRenamed && UserContext.existsWUCName(session, getWebtopTenant(session), "templates", oldWucName))
            {
            	//user renamed a template usercontext, warn them
            	return createRenamedTemplateWucWarningDialog(a_request);
            }
    		return createWUCSelectionDialog(a_request);
        }
        catch (UserContextException e)
        {
            throw WebTopException.createWebtopFatalException(null,"could not save WUC", e, false);
        }
    }

	/**
	 * Cancel of the duplicate dialog. createCopyWUCDialog already created the copy when the dialog
	 * opened, so cancelling deletes that copy by the name of the session's profile object and then
	 * clears both session entries.
	 */
	private WebTopResponse handleCopyWucCancel(HttpServletRequest a_request)
    {
        try
        {
            HttpSession session = getHttpSession(a_request);
            String user = getWebtopUsername(session);
            String tenant = getWebtopTenant(session);
            
            UserContext wuc = getCurrentWucObject(session);
            String wucName = wuc.getWUCName();
            
            removeWuc(wucName,user,tenant,session);
            
            //clean up session objects
            removeAttribute(session, "webtop.user.context");
            removeAttribute(session, "webtop.user.context.object");
            
            return createWUCSelectionDialog(a_request);
        }
        catch (Exception e)
        {
            throw WebTopException.createWebtopFatalException(null,"could not duplicate WUC", e, false);
        }

    }

	/**
	 * Undoes a modify or new-profile session. Every backend that has a _BACKUP fragment gets the
	 * backup moved back over its current configuration, and then revertToSaved is called on the
	 * profile. A failure is only logged so the user still returns to the selection list, and the
	 * session object is dropped in every case.
	 */
	private WebTopResponse handleModifyWucCancel(HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);
        UserContext wuc = getCurrentWucObject(session);
        if (wuc != null)
        {
            try
            {
                for (String backend : getAvailableBackends())
                {
                    if (wuc.existsWUCFragment(backend + "_BACKUP"))
                    {
                        wuc.moveWUCFragment(backend + "_BACKUP", backend);
                    }
                }
                wuc.revertToSaved(session);
            }
            catch (UserContextException e)
            {
                LOG.error("could not restore backends in WUC", e);
            }
        }
        removeAttribute(session, "webtop.user.context.object");
        return createWUCSelectionDialog(a_request);
    }

	/**
	 * Runs when a configure button is pressed in the profile dialog. The backend is everything
	 * after the first period, so configure.erp gives erp. The wizard edits the session's profile
	 * object, so the profile is first created or renamed to match env.name, and the dialog's
	 * general settings are saved so they are not lost. Then page 0 of the wizard is returned.
	 */
	private WebTopResponse handleConfigure(HttpServletRequest a_request, String a_method)
    {
        HttpSession session = getHttpSession(a_request);
        String tenant = getWebtopTenant(session);
        String user = getWebtopUsername(session);
        String language = getLanguage(a_request);
        String backend = a_method.substring(a_method.indexOf(".") + 1);
        LOG.debug("going to configure backend " + backend);
        UserContext wuc = getCurrentWucObject(session);

        // usercontext does not exist yet, create it
        if (wuc == null)
        {
            // Creating the profile here means a later modify.ok finds the object in the session
            // and takes its rename branch instead of creating a second profile.
            String wucName = a_request.getParameter("env.name");
            wuc = createNewUsercontext(tenant, wucName, user, session, true);
            storeUserContextInSession(wuc, session);
        }
        else
        {
        	/**
        	 * If the name was changed prior to clicking on the configure button,
        	 * rename the usercontext so this configuration applies to the renamed one.
        	 */
        	String specifiedWucName = a_request.getParameter("env.name");
        	if(!specifiedWucName.equals(wuc.getWUCName()))
        	{
        		renameCurrentWuc(specifiedWucName, session);
        	}
        }
        // Saving here also enforces the rule that at least one backend is checked, so a configure
        // click fails while every backend checkbox is cleared.
        saveWebtopSettingsToWUC(wuc, a_request);
        return createFirstConfigureDialog(a_request, user, language, backend);
    }

	/**
	 * Makes a profile the session's current one and records it as the default when the request
	 * carries default.wuc or webtop.usedefaultwuc. Each enabled backend that is not already
	 * disabled is then connected with the credentials its implementation put into the session. An
	 * empty username, or a refused connection the user may override, leads to the credentials
	 * dialog. A refused connection without override disables the backend, and any other exception
	 * aborts. The result is either the disabled-backends notice or the webtop URL together with
	 * previous.login.
	 */
	private WebTopResponse handleOpenWebtop(HttpServletRequest a_request, String a_wucName)
            throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        String language = getLanguage(a_request);
        String user = getWebtopUsername(session);
        String tenant = getWebtopTenant(session);
        
        setCurrentWucName(a_wucName, session);
        UserContext wuc = createUserContext(tenant, user, a_wucName, session, true);
        setCurrentWucObject(wuc, session);
        setDefaultWuc(wuc, a_request);
        
        // add all credentials for enabled backends to HttpSession
        // these credentials will be used by the backends to try to create a connection to the backend system
        addCredentialsToHttpSession(a_request);

        // get disabled backend map from HttpSession. This map holds backends whose system was unavailable
        Hashtable<String, String> disabledBackends = getDisabledBackends(session);
        // A fresh table is used when the session has none. It reaches the session only through
        // setDisabledBackends, so a run in which every connection succeeds leaves no attribute
        // behind.
        if (disabledBackends == null)
        {
            disabledBackends = new Hashtable<String, String>();
        }
        
        // check the connections.
        for (String backend : getAvailableBackends())
        {
            // Backends disabled by an earlier attempt in this session are skipped and are not
            // retried until disabledbackends.ok clears the table.
            if (isBackendEnabled(wuc, backend) && !disabledBackends.containsKey(backend))
            {
                // get the backend implementation and try to create a connection
                AbstractBackend backendImpl = getBackend(backend);
                String backendUsername = (String) getAttribute(session, backend + ".username");
                String backendPassword = (String) getAttribute(session, backend + ".password");
                                
                try
                {                    
                    // if username is an empty string, return modifyCredentials dialog
                    if(backendUsername.equals(""))
                    {
                    	// An empty stored username means the profile has no credentials for this
                    	// backend, and the dialog then uses its blank-credentials wording.
                    	return createModifyCredentialsDialog(backend, backendUsername, backendPassword, a_wucName, language);
                    }
                    
	                // try to create connection to backend. Null indicates connection has not been created
	                Object connection = backendImpl.getConnection(backendUsername, backendPassword, a_request);
	                if (connection == null)
	                {
	                    // detected that a connection can not be created
	                    boolean override = m_loginParameters.getAuthorizer().canUserOverridePassword(backendUsername);
	                    if (!override)
	                    {
	                        // if override isnt possible disable the backend but remember it
	                        String message = i18n(language, "webtop.disabled.invalidpassword1");
	                        // Every backend disabled here gets the same translated
	                        // invalid-password text. The table is written back to the session
	                        // after each addition, so the notice dialog and computeWebtopURL both
	                        // see it.
	                        disabledBackends.put(backend, message);
	                        setDisabledBackends(disabledBackends, session);
	                    }
	                    else
	                    {
	                        // override is possible so the user will be presented with the credentials modify dialog.
	                        return createModifyCredentialsDialog(backend, backendUsername, backendPassword, a_wucName, language);
	
	                    }
	                }
                }
                catch (Exception e)
                {
                    // there is some other error, notify the user
                    Exception ex = e;
                    ex.printStackTrace();
                    // Exceptions that are already WebTopExceptions are rethrown unchanged; any
                    // other exception is wrapped in a general exception that carries the
                    // translated not-configured message.
                    String message = i18n(language, "webtop.disabled.notconfigured");
                    if (!(ex instanceof WebTopException))
                    {
                        ex = WebTopException.createGeneralException(message, null, ex, false);
                    }
                    throw (WebTopException) ex;
                }
            }
        }

        // Check if there are disabled backends. If there are
        // show them to the user in the disabled backends dialog
        if (!disabledBackends.isEmpty())
        {
            // Shown only after every backend has been tried, so the notice lists all backends that
            // failed in this pass together with those disabled earlier.
            return createDisabledBackendsDialog(a_request);
        }
        
        // still here => there are no disabled backends, open webtop and all enabled backends
        // return relevant information to client
        WebTopResponse response = new WebTopResponse();
        response.setArg("webtopurl", "<![CDATA[" + computeWebtopURL(a_request) + "]]>");
    	response.setArg("previous.login", getPreviousLogin(session));
        return response;
    }

	/**
	 * Prepares a reconnect without sending anything. It sets restart.bshell to true and copies the
	 * current profile name into restart.uc, so the next createWUCSelectionDialog reopens that
	 * profile directly if it is still listed and the user may change settings. That call also
	 * resets the flag.
	 */
	private void reopenErpConnection(HttpServletRequest a_request)
	{
		//flag that indicates to createWucSelectionDialog that the BShell connection should
		//only be re-established (flag is reset within)
		setAttribute(a_request.getSession(), "restart.bshell", "true");
		
		//set the current profile to be opened for the user
		setAttribute(a_request.getSession(), "restart.uc", getAttribute(a_request.getSession(), "webtop.user.context"));
	}
	
	/**
	 * Drives a backend's configuration wizard. cancel restores the backup fragment; finish saves
	 * the page on display and returns to the profile dialog; next and back save the page being
	 * left and render the target page with its buttons; defaults resets a page and then behaves
	 * like next. All request parameters are first copied into a table, so the configurators and
	 * the credential handling can read them by name.
	 */
	private WebTopResponse handleWizard(HttpServletRequest a_request, String a_method)
            throws WebTopException
    {
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        Enumeration<String> e = a_request.getParameterNames();
        while (e.hasMoreElements())
        {
            String parameter = e.nextElement();
            String value = a_request.getParameter(parameter);
            parameters.put(parameter, value);
        }

        HttpSession session = getHttpSession(a_request);
        UserContext wuc = getCurrentWucObject(session);
        String username = getWebtopUsername(session);
        
        String language = getLanguage(a_request);

        // Worked example for wizard.next.erp.2: action is next.erp.2 (everything after the first
        // period, so the startsWith checks below see next), dialogID is 2 (after the last period)
        // and backend is erp (between the last two periods). A backend name containing a period
        // would therefore be cut to its last part.
        int positionOfFirstPeriod = a_method.indexOf('.') + 1;
        String action = a_method.substring(positionOfFirstPeriod);
        LOG.debug("action: " + action);
        int positionOfLastPeriod = a_method.lastIndexOf('.');
        String dialogID = a_method.substring(positionOfLastPeriod + 1);
        String backend = a_method.substring(a_method.lastIndexOf('.', positionOfLastPeriod - 1) + 1, positionOfLastPeriod);
        LOG.debug("action: " + action + " method: " + a_method + " backend: " + backend + "  dialog: " + dialogID);
        
        boolean defaultsAction = false;
        if (action.startsWith("defaults"))
        {
        	//when this action is invoked, reset defaults for the given dialog
        	defaultsAction = true;
        	IConfigurator configurator = getConfigurator(backend);
        	// setDefaults resets page dialogID minus 1, the same page that a next request would
        	// save; for defaults.erp.2 that is page 1.
        	configurator.setDefaults(backend, Integer.parseInt(dialogID) - 1, parameters, a_request);
        	
        	//now since defaults have been set, replace "defaults" with "next" from this point and continue logic down below
        	int i = action.indexOf(".");
        	// i is the first period of the action, so the backend and page parts are kept:
        	// defaults.erp.2 becomes next.erp.2 and the code below shows page 2.
        	action = "next" + action.substring(i, action.length());
        }
        
        if (action.startsWith("cancel"))
        {
        	/*
        	 * User clicked cancel, must restore settings of this backend to those existing prior to clicking 'configure'.
        	 * The old backend configuration was saved as a wuc fragment with the name of backend_BACKUP
        	 * when the configure wizard was opened. Move it back to overwrite the current configuration.
        	 */
        	try
        	{
        		// createFirstConfigureDialog takes a backup only when none exists, so the backup
        		// holds the state from before the first configure of this edit session, and cancel
        		// rolls back every wizard pass made since then.
        		wuc.moveWUCFragment(backend+"_BACKUP", backend);
        	}
        	catch(UserContextException uce)
        	{
        		throw WebTopException.createWebtopFatalException(null, "Unable to delete " + backend + "_BACKUP wuc fragment", null, false);
        	}
        	// Cancel returns to the modify dialog for the same profile object, not to the
        	// selection list.
        	return createWUCDialog(a_request, wuc);
        }
        
        try
        {
        	IConfigurator configurator = getConfigurator(backend);
        	
        	AbstractBackend backendImpl = m_webtopProperties.getBackend(backend);
            // A non-numeric page part fails here and is reported by the catch at the end as a
            // fatal Dialog number failure.
            int dialogNumber = Integer.parseInt(dialogID);
            String dialogstr;
            if (action.startsWith("finish"))
            {
                // save results of dialog for specific handling and return to
                // the profile dialog as the profile config is done
                LOG.debug("getting dialog: " + dialogNumber);
                LOG.debug("saving results for dialog " + dialogNumber);
                if (action.indexOf("fromoverride") != -1)
                {
                    // come from override credentials page
                    if (!handleOverrideCredentials(backend, parameters, a_request))
                    {
                        // throw an error that the validation went wrong
                        String override = parameters.get("password.override");
                        // The value -1 in password.override marks override as chosen, so the
                        // failed check concerns the typed credentials; otherwise it concerns the
                        // webtop credentials, and the two cases use different message keys. The
                        // exception ends the finish without returning to the profile dialog.
                        boolean bOverride = "-1".equals(override);
                        if (bOverride)
                        {
                            throw WebTopException.createGeneralException("webtop.setprofile.validatenotok", null, null, true);
                        }
                        else
                        {
                            throw WebTopException.createGeneralException("webtop.setprofile.validatewebtopnotok", null, null, true);
                        }
                    }
                }
                else
                {
                    // On a regular page, finish saves the page currently on display (dialogNumber
                    // itself), unlike next and back, which save a neighbouring page.
                    configurator.handleResult(backend, dialogNumber, parameters, a_request);
                }
                return createWUCDialog(a_request, wuc);
            }
            else
            {
                // For next and back, a new wizard page is assembled inside a DIALOG titled with
                // the translated configure title and the backend name.
                StringBuffer dialog = new StringBuffer();
                dialog.append("<DIALOG NAME=\"");
                dialog.append(i18n(language, "webtop.setprofile.configuretitle"));
                dialog.append(" (");
                dialog.append(i18n(language, backend));
                dialog.append(")\">");
                LOG.debug("getting dialog: " + dialogNumber);
                // find out the number of the dialog which results will be saved
                int dialogToBeSaved = (action.startsWith("next")) ? dialogNumber - 1 : dialogNumber + 1;

                LOG.debug("saving results for dialog " + dialogToBeSaved);

                // On the override credentials page, next requires a successful connection test.
                // back runs the same save and test but ignores the result, so the user can always
                // leave the page backwards.
                if (action.indexOf("fromoverride") != -1)
                {
                    // come from override credentials page
                    if (action.startsWith("next"))
                    {
                        // next from credentials page
                        if (!handleOverrideCredentials(backend, parameters, a_request))
                        {
                            // throw an error that the validation went wrong
                            String override = parameters.get("password.override");
                            boolean bOverride = (override != null) && override.equals("-1");
                            if (bOverride)
                            {
                                throw WebTopException.createGeneralException("webtop.setprofile.validatenotok", null, null, true);
                            }
                            else
                            {
                                throw WebTopException.createGeneralException("webtop.setprofile.validatewebtopnotok", null, null, true);
                            }
                        }
                    }
                    else
                    {
                        // back from credentials page
                        handleOverrideCredentials(backend, parameters, a_request);
                    }
                }
                else
                {
                	// After a defaults action, the fields posted from the page are not saved,
                	// because the configurator has just reset that page's settings.
                	if(!defaultsAction)
                	{
						// A WebTopException from handleResult is rethrown as a general exception
						// that keeps the configurator's message as its key and adds a longer
						// description, and no page is rendered.
						try 
						 {
							 	//if defaults action we skip calling handleResult because settings are only being reset,
							 	//not retrieved from the dialog
	                            configurator.handleResult(backend, dialogToBeSaved, parameters, a_request);
	                     }
	                     catch(WebTopException w)
	                     {
						 	dialogNumber = (action.startsWith("next")) ? dialogNumber - 1 : dialogNumber + 1;
	                    	throw WebTopException.createGeneralException(w.getMessage(),
	                    			"Something went wrong during login wizard (probably wrong bshell or command): " + w.getMessage(), null, false);
	                     }
                	}
                }

                if (configurator != null)
                {
                	// When the configurator has the requested page, its markup is used, except
                	// that the STANDARDDIALOG marker named overridecredentials is replaced by the
                	// backend's own override page. Past the last page, the override page appears
                	// only if the backend shows it automatically and the webtop user may override
                	// passwords, which is the same condition that enabled Next in
                	// computeDialogButtons.
                	if (configurator.hasDialog(dialogNumber, a_request))
                    {
                		dialogstr = configurator.getSettingsDialog(backend, dialogNumber, language, a_request);
                		if (dialogstr.equals("<STANDARDDIALOG NAME=\"overridecredentials\"/>"))
                        {
                            dialog.append(backendImpl.createOverrideCredentialsDialog(language, dialogNumber, a_request));
                        }
                        else
                        {
                            dialog.append(dialogstr);
                            dialog.append(computeDialogButtons(username, language, dialogNumber, configurator, backend, a_request));
                        }
                    }
                    else
                    {
                        // create override credentials dialog based on whether its turned on in preferences
                        if((backendImpl.autoShowOverrideCredentials()) && (m_loginParameters.getAuthorizer().canUserOverridePassword(username)))
                            dialog.append(backendImpl.createOverrideCredentialsDialog(language, dialogNumber, a_request));
                    }
                }

                dialog.append("</DIALOG>");

                WebTopResponse response = new WebTopResponse();
                response.setArg("dialog", dialog.toString());
                return response;
            }
        }
        catch (NumberFormatException e1)
        {
            throw WebTopException.createWebtopFatalException(null, "Dialog number failure", e1, false);
        }
    }

    /**
     * Stores the override flag, username and password from the posted page in the profile, then
     * tests a connection. With override set (password.override equal to -1) it uses the posted
     * username and the password passed through SE.getInstance().ds; otherwise it uses the
     * session's webtop.user and webtop.password. Returns false when getConnection gives null or
     * throws UserContextException, and true otherwise.
     */
    private boolean handleOverrideCredentials(String a_backend, Hashtable<String, String> a_parameters,HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);
        UserContext wuc = getCurrentWucObject(session);

        String override = a_parameters.get("password.override");
        boolean bOverride = (override != null) && override.equals("-1");

        String userName = a_parameters.get("user");
        // Missing fields become empty strings, so saveCredentialsToWuc never receives null for
        // them.
        userName = (userName != null) ? userName : "";
        String password = a_parameters.get("password");
        password = (password != null) ? password : "";

        // The values are saved before the test, so they stay in the profile even when the check
        // fails.
        saveCredentialsToWuc(a_backend, bOverride, userName, password, wuc);

        AbstractBackend backendImpl = m_webtopProperties.getBackend(a_backend);
        
        try
        {
            // try to create a connection with the webtop credentials or the override credentials
            String backendUsername = (String) getAttribute(session, "webtop.user");
            String backendPassword = (String) getAttribute(session, "webtop.password");

            if(bOverride)
            {
            	backendUsername = userName;
            	backendPassword = SE.getInstance().ds(password);
            }
            
            if (backendImpl.getConnection(backendUsername, backendPassword, a_request) == null)
            {
                return false;
            }
        }
        catch (UserContextException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Handles OK in the modify credentials dialog. The backend is the part after the last period,
     * so modifycredentials.ok.erp gives erp. The current profile is reopened by its session name;
     * the posted username and password are stored and flushed only if the webtop user may override
     * passwords, and are otherwise dropped. In both cases handleOpenWebtop runs again, retries the
     * connections, and may show the same dialog once more.
     */
    private WebTopResponse handleModifyCredentials(HttpServletRequest a_request, String a_method)
            throws WebTopException
    {
        // extract the backend from the method
        int positionOfLastPeriod = a_method.lastIndexOf('.');
        String backend = a_method.substring(positionOfLastPeriod + 1);

        HttpSession session = getHttpSession(a_request);

        String webtopuser = getWebtopUsername(session);
        String wucname = getWebtopUserContext(session);
        String tenant = getWebtopTenant(session);

        String username = a_request.getParameter("user");
        username = username == null ? "" : username;
        
        String password = a_request.getParameter("password");
        password = (password == null) ? "" : password;

        UserContext wuc = createUserContext(tenant, webtopuser, wucname, session, true);

        try
        {
        	boolean override = m_loginParameters.getAuthorizer().canUserOverridePassword(webtopuser);
            if (override)
            {
	            saveCredentialsToWuc(backend, true, username, password, wuc);
	            wuc.flush(session);
            }
        }
        catch (UserContextException exc)
        {
            LOG.error("could not read override credentials from UserContext.", exc);
        }
       
        return handleOpenWebtop(a_request, wucname);
    }

	/**
	 * Returns the webtop URL once the user has acknowledged the disabled-backends notice. Order
	 * matters: computeWebtopURL still reads the table and leaves those backends out of the URL,
	 * and only afterwards is the attribute removed, so a later open tries them again.
	 */
	private WebTopResponse handleDisabledBackendsOk(HttpServletRequest a_request)
	{
		HttpSession session = getHttpSession(a_request);
		
		WebTopResponse response = new WebTopResponse();
		
		//now open the webtop in the browser
		response = new WebTopResponse();
		
		//encapsulate the url in a CDATA block because it is being used from an XML node.
		response.setArg("webtopurl", "<![CDATA[" + computeWebtopURL(a_request) + "]]>");
		
		//clear the disabled backends attribute
		removeAttribute(session, "disabled.backends.due.connectionfailure");
		
        return response;
	}

    /**
     * Lets the session's SSO backend handler act on a backend, but only when that backend reports
     * SSO as enabled for the session and an SSO session exists; otherwise it does nothing. It runs
     * after a backend has added its credentials and before credentials are validated.
     */
    private void handleSSO(HttpSession a_session, AbstractBackend a_backend) 
    {
        // check if this backend is sso enabled and if there is an sso session
        if (a_backend.isSSOEnabled(a_session) && SSOSessionAccess.hasSSOSession(a_session))
        {
            ISSOSession ssoSession = SSOSessionAccess.getSSOSession(a_session);
	
	        // get the backend sso handler from the session information
	        ISSOBackendHandler handler = ssoSession.getSSOBackendHandler();

	        // if backend is sso enabled call the backend sso handler
	        handler.handleBackend(a_backend, a_session);
        }
    }
    
    /**
     * Tests credentials typed into the modify credentials dialog for the backend named after the
     * first period of validatecredentials.erp-style IDs. A missing user or password becomes an
     * empty string, and a posted password is passed through SE.getInstance().ds. SSO handling runs
     * before validateUser. The outcome always leaves as an exception: a general one with
     * validatenotok, or an info one with validateok.
     */
    private void handleValidateCredentials(HttpServletRequest a_request, String a_method) throws WebTopException
    {
        // extract the backend from the method
        int positionOfFirstPeriod = a_method.indexOf('.') + 1;
        String backend = a_method.substring(positionOfFirstPeriod);

        AbstractBackend backendImpl = getBackend(backend);
        
        String username = a_request.getParameter("user");
        if (username == null)
        {
            username = "";
        }
        
        // decrypt to work with real password
        String encryptedPassword = a_request.getParameter("password");
        String password = "";
        if(encryptedPassword != null)
        {
            password = SE.getInstance().ds(encryptedPassword);
        }

        HttpSession session = a_request.getSession();
        handleSSO(session, backendImpl);
        
        // the result is reported to the client as an exception
        boolean valid = backendImpl.validateUser(username, password, a_request);
        if (!valid)
        {
            throw WebTopException.createGeneralException("webtop.setprofile.validatenotok", null, null, true);
        }
        else
        {
            throw WebTopException.createInfoException("webtop.setprofile.validateok", null, null, true);
        }
    }

	/**
	 * Asks UserContextPool whether the user's named profile is read-only. listWucsByEnvironment
	 * calls this with a null session.
	 */
	private boolean isReadOnlyWUC(HttpSession a_session, String a_user,
			String a_wucName) {
		return UserContextPool.getInstance().isReadonly(a_session, a_user, a_wucName);
	}
    
    /**
     * Builds the profile selection dialog, or skips it by opening a profile directly. Direct
     * opening happens, in this order, for a requested profile that is listed when the user may
     * change settings; for the recorded default when default use was requested; and for a single
     * profile the user cannot change or that is the requested default. Otherwise up to six
     * profiles appear as radio buttons and more as a drop-down, followed by buttons that depend on
     * the profile count and on canUserChangeSettings.
     */
    private WebTopResponse createWUCSelectionDialog(HttpServletRequest a_request)
            throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        String username = getWebtopUsername(session);
        String wucToSelect = getWebtopUserContext(session);
        String language = getLanguage(a_request);
        
        //check for debug.connection attribute
        boolean debugConnection = "true".equals(getAttribute(session, "debug.connection"));
        
		/*
		 * If the BShell connection is being restarted, reopen the profile stored in
		 * the session as "restart.uc". The flag is reset here.
		 */
        boolean restartBshell = "true".equals(getAttribute(session, "restart.bshell"));
        // The restart flag is used once. It is cleared before any early return, so only the first
        // selection dialog after restart.erp reopens restart.uc.
        setAttribute(session, "restart.bshell", "false");
        
        List<String> availWucs;
        
        availWucs = listAvailableWUCs(username, session, debugConnection);
        // Sorted in place without regard to case; radio buttons, options and the first-profile
        // fallback all follow this order.
        Collections.sort(availWucs, m_caseIgnoringComparator);

        StringBuffer dialog = new StringBuffer();
        int numberOfWucs = availWucs.size();

        /*
         * If a specific wuc was requested and it is available, open it directly
         * (only if the user is allowed to change settings).
         */
        String reqWucName;
        if(restartBshell)
        {
        	reqWucName = (String) a_request.getSession().getAttribute("restart.uc");
        }
        else
        {
        	reqWucName = (String) a_request.getAttribute("webtop.user.context");
        }
        
        // The requested profile must be in the filtered list, so a profile of another environment,
        // or a temporary one, is never opened this way.
        if(StringUtil.notEmpty(reqWucName) && availWucs.contains(reqWucName) && m_loginParameters.getAuthorizer().canUserChangeSettings(username))
        {
        	return handleOpenWebtop(a_request,reqWucName);
        }
        
        boolean useDefaultWUC = false;
        String useDefWUC = (String)getAttribute(session, "webtop.usedefaultwuc");
        
        // webtop.usedefaultwuc is read from the session and removed only when the dialog is
        // actually built at the end, so the automatic opening of a default is tied to one dialog
        // build.
        useDefaultWUC = (useDefWUC != null) && "true".equalsIgnoreCase(useDefWUC);
        
        // The default opens at once when default use was requested and a default exists, unless
        // there is exactly one profile and the user may not change settings; that case is handled
        // below, where the single profile opens anyway. getDefaultWUC gives null when nothing is
        // recorded for the environment or the file is missing.
        String defaultWuc = getDefaultWUC(a_request);
        
        //check if login preferences were specified to automatically open a default wuc
        if(useDefaultWUC && 
        		(numberOfWucs != 1 || m_loginParameters.getAuthorizer().canUserChangeSettings(username)) && 
        			defaultWuc != null) //if only 1 wuc, only skip showing it if user is allowed to change settings
        {
        	return handleOpenWebtop(a_request, defaultWuc);
        }
        
        // With no profiles, a user without the change-settings right gets a general exception.
        // Everyone else gets a first-time explanation and, further down, a New button made the
        // default.
        if (numberOfWucs == 0)
        {
            dialog.append("<DIALOG NAME=\"");
            dialog.append(i18n(language, "webtop.profile.group2"));
            dialog.append("\">");

            // check if user has rights to change settings
			if (!m_loginParameters.getAuthorizer().canUserChangeSettings(username))
			{
				throw WebTopException.createGeneralException("webtop.profile.nousercontexts", "Not authorized", null, true);
			}

            dialog.append("<GROUP><LABEL NAME=\"");
            dialog.append(i18n(language, "webtop.profile.group2.firsttime1"));
            dialog.append("\"/><LABEL NAME=\"");
            dialog.append(i18n(language, "webtop.profile.group2.firsttime2"));
            dialog.append("\"/><LABEL NAME=\"");
            dialog.append(i18n(language, "webtop.profile.group2.firsttime3"));
            dialog.append("\"/></GROUP>");
        }
        else
        {
            // Exactly one profile opens without a dialog when the user could not modify it anyway,
            // or when default use was requested and it is the recorded default.
            if (numberOfWucs == 1 && (!m_loginParameters.getAuthorizer().canUserChangeSettings(username) || (useDefaultWUC && availWucs.get(0).equals(getDefaultWUC(a_request)))))
            {
            	return handleOpenWebtop(a_request, availWucs.get(0));
            }
        	
            dialog.append("<DIALOG ID=\"webtop.wucselection\" NAME=\"");
            dialog.append(i18n(language, "webtop.profile.title"));
            dialog.append("\">");
            dialog.append("<GROUP NAME=\"");
            dialog.append(i18n(language, "webtop.profile.group1"));
            dialog.append("\">");
            
            // select the default wuc, otherwise the current one; without either the client cookie is used
            wucToSelect = (defaultWuc != null) ? defaultWuc : wucToSelect;
            // The preselected entry is the default profile, or else the session's current one.
            // Only when neither exists is COOKIE set to TRUE on each entry, and the first sorted
            // profile becomes the fallback selection.
            boolean clientCookie = (wucToSelect == null);
            String cookieString = "";
            if(clientCookie) cookieString = "COOKIE=\"TRUE\"";
            if(wucToSelect == null)
            	wucToSelect = availWucs.get(0); // select the first of the list
          
            // Six is the cut-over point: six profiles are shown as radio buttons, and seven or
            // more as a SELECT element.
            if(numberOfWucs <= 6)
            {
                for (String wucName : availWucs)
                {
                    dialog.append("<RADIO " + cookieString + " NAME=\"");
                    // a profile another connection holds shows the marker that getRealWucName strips again
                    boolean readOnly = isReadOnlyWUC(session, username, wucName);
                    dialog.append(readOnly ? wucName + " " + i18n(language, "webtop.profile.inuse") : wucName);
                    
                    // The version comes from the BAANVERSION parameter of the profile's stored
                    // environment. getErpVersionFromWuc gives null when that cannot be read, and
                    // then no ERPVERSION attribute is written.
                    String erpVersion = getErpVersionFromWuc(session, username, wucName);
                    if(erpVersion != null)
                    {
	                    dialog.append("\" ");
	                    dialog.append("ERPVERSION=\"");
	                    dialog.append(erpVersion);
                    }
                    
                    // Each extra attribute first closes the previous value with a quote, so the
                    // closing quote of the last value is always written by the ID part that
                    // follows.
                    if (readOnly)
                    {
	                    dialog.append("\" ");
	                    dialog.append("READONLY=\"");
	                    dialog.append("true");
                    }
                    
                    if (wucToSelect.equals(wucName))
                    {
                        dialog.append("\" ID=\"wuc.name\">TRUE</RADIO>");
                    }
                    else
                    {
                        dialog.append("\" ID=\"wuc.name\"/>");
                    }
                }
            }
            else
            {
                // In the drop-down, option values are the plain names without the in-use marker,
                // and the preselection is carried in the SELECT's VALUE attribute instead of a
                // TRUE body.
                dialog.append("<SELECT " + cookieString + " NAME=\"");
                dialog.append(i18n(language, "webtop.profile.group1.profiles"));
                dialog.append("\" ID=\"wuc.name\" VALUE=\"" + wucToSelect + "\">");
                for (String wucName : availWucs)
                {
                    dialog.append("<OPTION VALUE=\"");
                    dialog.append(wucName);
                    String erpVersion = getErpVersionFromWuc(session, username, wucName);
                    if(erpVersion != null)
                    {
	                    dialog.append("\" ");
	                    dialog.append("ERPVERSION=\"");
	                    dialog.append(erpVersion);
                    }
                    if (isReadOnlyWUC(session, username, wucName))
                    {
	                    dialog.append("\" ");
	                    dialog.append("READONLY=\"");
	                    dialog.append("true");
                    }
                    dialog.append("\">");
                    dialog.append(wucName);
                    dialog.append("</OPTION>");
                }
                dialog.append("</SELECT>");
            }
            dialog.append("</GROUP>");
            
            String environment = (String) getAttribute(session, "rbhp.baan.environment");
            // The use-default checkbox is offered only when the session has a non-empty
            // rbhp.baan.environment. Its ID, webtop.usedefaultwuc, is the parameter setDefaultWuc
            // falls back to when the profile is opened.
            if (environment != null && environment.length() > 0)
            {
                String wtDefaultWuc = ResourceManager.getMessage(language, "webtop.login.group1.defaultwuc2", new String[] {});

                dialog.append("<GROUP>");
                dialog.append("<CHECKBOX COOKIE=\"TRUE\" NAME=\"");
                dialog.append(wtDefaultWuc);
                dialog.append("\" ID=\"webtop.usedefaultwuc\">true</CHECKBOX>");
                dialog.append("</GROUP>");
            }
        }

        dialog.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");
        // Open appears, as the default button, only when at least one profile exists. Modify,
        // Remove, Copy, New and Cancel appear only for users who may change settings.
        if (numberOfWucs != 0)
        {
            // === open profile button ===
            // only shown if there is at least one WUC
            dialog.append("<BUTTON NAME=\"");
            dialog.append(i18n(language, "webtop.profile.open"));
            dialog.append("\" ID=\"wuc.open\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" ");
            dialog.append("TOOLTIP=\"");
            dialog.append(i18n(language, "webtop.profile.open.tooltip"));
            dialog.append("\"/>");
        }

        if (m_loginParameters.getAuthorizer().canUserChangeSettings(username))
        {
            if (numberOfWucs != 0)
            {
                // === modify button ===
                dialog.append("<BUTTON NAME=\"");
                dialog.append(i18n(language, "webtop.profile.modify"));
                dialog
                        .append("\" ID=\"wuc.modify\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
                dialog.append(i18n(language, "webtop.profile.modify.tooltip"));
                dialog.append("\"/>");

                // === delete button ===
                dialog.append("<BUTTON NAME=\"");
                dialog.append(i18n(language, "webtop.profile.remove"));
                dialog
                        .append("\" ID=\"wuc.remove\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
                dialog.append(i18n(language, "webtop.profile.remove.tooltip"));
                dialog.append("\"/>");
                
                // === duplicate button ===
                dialog.append("<BUTTON NAME=\"");
                dialog.append(i18n(language, "webtop.profile.copy"));
                dialog
                        .append("\" ID=\"wuc.copy\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
                dialog.append(i18n(language, "webtop.profile.copy.tooltip"));
                dialog.append("\"/>");
            }
            
            String newDefault = "";
            // With no profiles, New becomes the default button, since there is no Open button.
            if (numberOfWucs == 0)
            {
                // no WUCs to modify
                // make new profile button default
                newDefault = " DEFAULT=\"TRUE\"";
            }
            
            // === new profile button ===
            dialog.append("<BUTTON NAME=\"");
            dialog.append(i18n(language, "webtop.profile.new"));
            dialog
                    .append("\" ID=\"wuc.new\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\"");
            dialog.append(newDefault);
            dialog.append(" LOCATION=\"BOTTOM\" TOOLTIP=\"");
            dialog.append(i18n(language, "webtop.profile.new.tooltip"));
            dialog.append("\"/>");
            
            // === cancel button ===
            dialog.append("<BUTTON NAME=\"");
            dialog.append(i18n(language, "webtop.profile.cancel"));
            // Cancel posts to LoginServlet instead of this servlet.
            dialog
                    .append("\" ID=\"openWebtop\" TARGET=\"webtop\" SERVICE=\"LoginServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
            dialog.append(i18n(language, "webtop.profile.cancel.tooltip"));
            dialog.append("\"/>");
        }
        
        dialog.append("</GROUP>");

        dialog.append("</DIALOG>");

        removeAttribute(session, "webtop.usedefaultwuc");

        WebTopResponse response = new WebTopResponse();
        response.setArg("dialog", dialog.toString());

        return response;
    }

    /**
     * Returns a WebTopResponse object with the user's profiles grouped by their Baan environment.
     * Example of the returned XML:
     * <ENVIRONMENTS>
     * <ENVIRONMENT NAME="ENV1">
     * <PROFILE NAME="profile_a" READONLY="TRUE"></PROFILE>
     * <PROFILE NAME="profile_b"></PROFILE>
     * </ENVIRONMENT>
     * </ENVIRONMENTS>
     * @param a_request
     * @return
     * @throws WebTopException
     */
    private WebTopResponse listWucsByEnvironment(HttpServletRequest a_request)
    throws WebTopException
    {
    	WebTopResponse response = new WebTopResponse();
    	HttpSession session = getHttpSession(a_request);
    	String username = getWebtopUsername(session);
    	String tenant = getWebtopTenant(session);
    	
    	//create the Environments element with sub elements to be attached to a response attribute
    	String[] allWucNames = UserContext.listWUCNames(null, tenant, username);
    	
    	// Maps each environment value to the PROFILE elements collected for it. Because it is a
    	// Hashtable, the ENVIRONMENT elements come out in no defined order.
    	Hashtable<String,StringBuffer> environments = new Hashtable<String,StringBuffer>();
    	
        StringBuffer result = new StringBuffer();
        result.append("<ENVIRONMENTS>");
        for(int i=0; i < allWucNames.length; i++)
        {
        	// Each profile is read in its own try, so an unreadable profile is logged and skipped
        	// while the others still appear.
        	try {
				UserContext wuc = new UserContext(tenant, username, allWucNames[i]);
				// The profile currently held in the session is left out by comparing it with
				// UserContext.equals.
				if(wuc.equals(getCurrentWucObject(session)))
				{
					//skip the current usercontext
					continue;
				}
				String wucEnvironment = wuc.getWUCValue("erp","settings","environment","baan.environment");
				// Profiles without a stored environment value are left out entirely.
				if(wucEnvironment != null)
				{
					//wuc has an environment setting contained
					if(environments.get(wucEnvironment) == null)
					{
						//no Environment element for this wuc exists as of yet, so create one
						environments.put(wucEnvironment, new StringBuffer());
					}
					StringBuffer elements = environments.get(wucEnvironment);
					elements.append("<PROFILE NAME=\"");
					//The actual wuc name might contain a file separator,
					//but we only need the profile name (the part after the separator)
					String name = wuc.getWUCName();
					// Only the part after the first file separator is shown; with / as separator,
					// a name like a/Sales gives Sales.
					int index = name.indexOf(File.separator);
					if(index != -1)
					{
						//if there is a file separator, take it off
						name = name.substring(index + 1);
					}
					
					elements.append(name);
					elements.append("\"");
					// The read-only check uses the listed name, not the shortened one.
					if(isReadOnlyWUC(null,username,allWucNames[i]))
					{
						elements.append(" READONLY=\"TRUE\"");
					}
					elements.append("></PROFILE>");
				}
			} catch (UserContextException e) {
				//abort this wuc
				LOG.error(e.getMessage());
			}
        }
        Enumeration<String> envEnum = environments.keys();
        while(envEnum.hasMoreElements())
        {
        	String env = envEnum.nextElement();
        	StringBuffer profiles = environments.get(env);
        	result.append("<ENVIRONMENT NAME=\"");
        	result.append(env);
        	result.append("\">");
        	result.append(profiles);
        	result.append("</ENVIRONMENT>");
        }
        result.append("</ENVIRONMENTS>");
        //append results to the response as an attribute
        response.setArg("environments", result.toString());
        return response;
    }

    /**
     * Given a request param of the new name of the dupe'd wuc and the changed settings, create 
     * a temporary WUC for the currently selected profile settings using the desired name.
     * @param newWucName
     * @param a_request
     * @return
     */
    private WebTopResponse copyAndModifyProfile(String newWucName,HttpServletRequest a_request)
    {
    	WebTopResponse response = new WebTopResponse();
    	HttpSession session = getHttpSession(a_request);
    	String username = getWebtopUsername(session); 
    	String tenant = getWebtopTenant(session);
    	String curWucName = getWebtopUserContext(session);
    	//this is the current profile selected by the user
    	UserContext origWuc = createUserContext(tenant, username, curWucName, session, false);
    	UserContext newWuc;
    	try
    	{
    		//given name not valid, create a name now
	       	if(newWucName == null || "".equals(newWucName))
	       	{
	       		// Without a usable name, the copy is called after the current profile, e.g.
	       		// Sales_tempCopy.
	       		newWucName = origWuc.getWUCName()+"_tempCopy"; 
	       	}
    		// The copy is flushed, marked temporary, changed from the client's settings, flushed
    		// again and closed. needsWucToBeFiltered hides temporary profiles, so the copy never
    		// appears in the selection list.
    		newWuc = origWuc.copyTo(session, username, newWucName);
    		newWuc.flush(session);
    		
    		newWuc.setTemporary(true);
    		//alter the copy with the changedSettings sent from the client
    		String xmlSettings = a_request.getParameter("changedSettings");
    		// changedSettings holds a tree of application, category, component and property
    		// elements whose NAME attributes address the profile values to set.
    		Node node = DOMConverter.convertStringToNode(xmlSettings);
    		
    		//modify only the new copy uc per properties and values contained in the Node tree from changedSettings
    		parseSettingsTreeToWuc(newWuc,node);
    		newWuc.flush(session);
    		newWuc.close(session, false);
    		String environment = newWuc.getWUCValue("erp", "settings", "environment", "baan.environment");
    		String wucName = newWuc.getWUCName();
    		// The copy's final name and stored environment are returned so the client can address
    		// it.
    		response.setArg("wuc.name", wucName);
    		response.setArg("wuc.environment", environment);
    	}
    	catch(Exception e)
    	{
    		// Every failure, including a malformed changedSettings value or one from
    		// parseSettingsTreeToWuc, ends as the same general webtop.profile.copy.exception with
    		// no cause attached.
    		throw WebTopException.createGeneralException("webtop.profile.copy.exception", null, null, true);
    	}
    	
    	return response;
    }
    
    /**
     * Walks four levels of direct children, application, category, component and property. It
     * writes each property's text to the profile path given by the four NAME attributes, adding
     * the fragment first when it does not exist. For example, an application named webtop holding
     * category framework, component font and property NameValue with text Arial,11 sets the font.
     * Afterwards the whole webtop/shortcuts fragment is deleted from the copy, and any
     * UserContextException becomes a general copy exception.
     */
    private void parseSettingsTreeToWuc(UserContext wuc, Node tree) 
    {
    	Enumeration<Node> apps = getSpecificNodes("application",tree);
    	
    	while(apps.hasMoreElements())
    	{
    		Node app = apps.nextElement();
    		String appName = getAttributeVal(app,"name");
    		Enumeration<Node> cats = getSpecificNodes("category",app);
    		while(cats.hasMoreElements())
    		{
    			Node cat = cats.nextElement();
    			String catName = getAttributeVal(cat,"name");
    			Enumeration<Node> comps = getSpecificNodes("component",cat);
    			while(comps.hasMoreElements())
    			{
    				Node comp = comps.nextElement();
    				String compName = getAttributeVal(comp,"name");
    				Enumeration<Node> props = getSpecificNodes("property",comp);
    				while(props.hasMoreElements())
    				{
    					Node prop = props.nextElement();
    					String propName = getAttributeVal(prop,"name");
    					String propVal = getNodeVal(prop);
    					try
    					{
    						if(!wuc.existsWUCFragment(appName, catName, compName, propName))
    							wuc.addWUCFragment(appName, catName, compName, propName);
    						wuc.setWUCValue(appName, catName, compName, propName,propVal);
    					}
    					catch(UserContextException uce)
    					{
    						LOG.error(uce.getMessage(), uce);
    						throw WebTopException.createGeneralException("webtop.profile.copy.exception", null, null, true);
    					}
    					   
    					
    				}
    			}
    			
    		}
    	}
    	//delete the shortcuts from the copy
    	try
    	{
    		wuc.deleteWUCFragment("webtop", "shortcuts");
    	}
		catch(UserContextException uce)
		{
			LOG.error(uce.getMessage(), uce);
			throw WebTopException.createGeneralException("webtop.profile.copy.exception", null, null, true);
		}
	}

	//get the value of the node
	private String getNodeVal(Node node)
    {
    	//should only be 1 value/child of the node
    	NodeList children = node.getChildNodes();
    	// Only a node with exactly one child gives a value; an empty element or mixed content
    	// gives an empty string, which is then written as the property value.
    	String result = "";
    	if(children.getLength() == 1)
    		result = children.item(0).getNodeValue();
    	return result;
    }
    /**
     * Looks the attribute up under the upper-cased name, so getAttributeVal(node, name) finds
     * NAME. A missing attribute gives an empty string rather than null.
     */
    private String getAttributeVal(Node node, String name)
    {
    	 NamedNodeMap nodeMap = node.getAttributes();
    	 Node attr = nodeMap.getNamedItem(name.toUpperCase());
    	 if(attr == null)
    		 return "";
    	 return attr.getNodeValue();
    }
    /**
     * Collects only direct children whose node name equals the given name exactly, case included;
     * deeper descendants and text nodes are ignored.
     */
    private Enumeration<Node> getSpecificNodes(String name, Node parent)
    {
    	NodeList children = parent.getChildNodes();
    	Vector<Node> foundNodes = new Vector<Node>();
    	for(int i=0; i < children.getLength(); i++)
    	{
    		Node child = children.item(i);
    		if(name.equals(child.getNodeName()))
    			foundNodes.add(child);
    	}
    	return foundNodes.elements();
    }
    
    /**
     * Looks up the default recorded in defs.properties under the environment key from
     * getBaanEnvironment, and returns it only if its file exists. The file path is built from the
     * tenant, the session's baan.environment attribute, the user and the name. Any exception is
     * logged as a warning and gives null, so callers treat a failure as no default.
     */
    private String getDefaultWUC(final HttpServletRequest a_request)
	{		
		try {
			String defaultWucName = null;

			Properties defs = getDefaultWUCS(a_request);
			if (defs != null)
			{
				defaultWucName = defs.getProperty(getBaanEnvironment(a_request));
			}
			
			//check if WUC actually exists!
			HttpSession session = getHttpSession(a_request);
			String env = (String) WebTopServlet.getAttribute(session, "baan.environment");
			String wucFileName = UserContextStorageToFile.getFullPathName(UserContextPool.getTenant(session),env, getWebtopUsername(session), defaultWucName);			
			File exists = new File(wucFileName);
			return exists.exists() ? defaultWucName : null;
			
		} catch (Exception e) {
			LOG.warn("Failed to execute method getDefaultWuc()",e);
			return null;
		}

	}
	
	/**
	 * Loads defs.properties from the user's folder. A missing file gives an empty Properties,
	 * while a read error gives null.
	 */
	private Properties getDefaultWUCS(final HttpServletRequest a_request)
	{
		Properties defs = new Properties();

		try {
			File defaultWucPropertiesFile = getDefaultWucPropertiesFile(a_request);
			if (defaultWucPropertiesFile != null && defaultWucPropertiesFile.exists())
			{
				FileInputStream fis = new FileInputStream(defaultWucPropertiesFile);
				defs.load(fis);
				fis.close();
			}
			return defs;
		}
		catch (Exception e)
		{
			LOG.warn("Failed to execute method getDefaultWucs()",e);
			return null;
		}
	}
	
	/**
	 * The key used in defs.properties: the authentication environment, or the literal default when
	 * neither rbhp.baan.environment nor baan.environment is set in the session.
	 */
	private String getBaanEnvironment(final HttpServletRequest a_request)
	{
        HttpSession session = getHttpSession(a_request);
        String baanEnv = getBaanAuthenticationEnvironment(session);
        if (baanEnv == null)
            baanEnv = "default";

        return baanEnv;
    }

	/**
	 * Returns defs.properties inside the user's folder below the configured user context
	 * directory. The user name is checked with WebtopUtils.checkFilePath before it becomes part of
	 * the path, and the folder name comes from UserContextStorageToFile.getDirectoryName. The file
	 * need not exist.
	 */
	private File getDefaultWucPropertiesFile(final HttpServletRequest a_request)
	{
		String userName = getWebtopUsername(getHttpSession(a_request));
		
		WebtopUtils.checkFilePath(userName);
		
		String userDirectoryName = UserContextStorageToFile.getDirectoryName(userName);
		
		//this is the base path where all wucs are stored
		WebtopProperties props = WebtopProperties.getInstance();
		File userContextDirectory = new File(props.getUserContextDirectory());
		 
		//the user-specific folder below it
		File userDirectory = new File(userContextDirectory, userDirectoryName);
		
		return  new File(userDirectory, "defs.properties");
	}

	/**
	 * Builds the empty profile dialog. If the session environment defines both DEFAULTFONTNAME and
	 * DEFAULTFONTSIZE, it adds a defaultfont argument joining them with a comma, so Arial and 11
	 * give Arial,11.
	 */
	private WebTopResponse createNewWUCDialog(HttpServletRequest a_request)
    {
        WebTopResponse response = createWUCDialog(a_request, null);
    	//check if we need to set default font for new usercontext
    	String environment = (String)getAttribute(a_request.getSession(),"baan.environment");
    	ErpEnvironment baanEnvironment = m_webtopProperties.getBaanEnvironment(environment);
    	String defaultFontName = baanEnvironment.get("DEFAULTFONTNAME");
    	String defaultFontSize = baanEnvironment.get("DEFAULTFONTSIZE");
    	if(StringUtil.notEmpty(defaultFontName) && StringUtil.notEmpty(defaultFontSize))
    	{
    		response.setArg("defaultfont",defaultFontName+","+defaultFontSize);
    	}
    	
    	return response;
    }

    /**
     * Opens the chosen profile editable and rejects a read-only one with webtop.modprofile.locked
     * before storing it, so a locked profile never becomes the session's editing object. The ok,
     * cancel, configure and wizard requests that follow rely on that stored object.
     */
    private WebTopResponse createModifyWUCDialog(HttpServletRequest a_request, String a_wucName)
            throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        String tenant = getWebtopTenant(session);
        UserContext wuc = createUserContext(tenant, getWebtopUsername(session), a_wucName, session, true);
        if(wuc.isReadOnly())
        	throw WebTopException.createGeneralException("webtop.modprofile.locked", null, null, true);
	    storeUserContextInSession(wuc, session);
        return createWUCDialog(a_request, wuc);
    }
    
    /**
     * Creates the copy at once as Copy_of_ plus the source name, e.g. Copy_of_Sales, stores it as
     * the editing profile and shows the modify dialog with a copy.cancel button. Cancelling
     * therefore deletes the copy, while OK follows the normal modify path, where a changed name
     * renames it. Any failure gives the general copy exception.
     */
    private WebTopResponse createCopyWUCDialog(HttpServletRequest a_request, String a_wucName) throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        String username = getWebtopUsername(session);
        String tenant = getWebtopTenant(session);
        
        UserContext origWuc = createUserContext(tenant, username, a_wucName, session, false);
        UserContext newWuc;
        try 
        {
        	newWuc = origWuc.copyTo(session, username, "Copy_of_"+a_wucName);
        	//now store the newly created wuc (with the same settings) in the session so it 
        	//can then be open to the modify screen for an ok/cancel choice
	 	    storeUserContextInSession(newWuc, session);
		} catch (Exception e) {
			throw WebTopException.createGeneralException("webtop.profile.copy.exception", null, null, true);
		}
        
	 	return createWUCDialog(a_request, newWuc, true);
    }

    /**
     * Variant for new and modify, whose cancel button posts modify.cancel.
     */
    private WebTopResponse createWUCDialog(HttpServletRequest a_request, UserContext a_wuc)
    {
        return createWUCDialog(a_request, a_wuc, false);
    }
    /**
     * Builds the two-column profile dialog from the given profile, or from defaults when it is
     * null for a new profile. It holds the name field, the default checkbox, skin, language, both
     * fonts, and a checkbox plus optional configure button per backend. Field IDs env.name,
     * default.wuc, skin, language, font, fixedfont and target. followed by the backend name are
     * exactly the parameters that handleModifyWucOk, saveWebtopSettingsToWUC and setDefaultWuc
     * read.
     */
    private WebTopResponse createWUCDialog(HttpServletRequest a_request, UserContext a_wuc, boolean a_cancelCopy)
    {
        // create the modify/new WUC dialog
        String language = getLanguage(a_request);
        
        String title = a_wuc != null ? i18n(language, "webtop.modprofile.title") : i18n(language, "webtop.newprofile.title");
        StringBuffer dialog = new StringBuffer();
        
        dialog.append("<DIALOG NAME=\"");
        dialog.append(title);
        dialog.append("\" COLS=\"2\">");
        dialog.append("<GROUP COLS=\"2\">");
        
        dialog.append("<EDIT NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.group1.name"));
        dialog.append("\" ID=\"env.name\" DOMAIN=\"mandatory\" SIZE=\"15\" >");
        if (a_wuc != null)
        {
            dialog.append(a_wuc.getWUCName());
        }
        dialog.append("</EDIT>");

        // The checkbox is pre-set only when this profile is the recorded default for the
        // environment and its file exists; a new profile is never pre-set.
        String defaultWUC = (a_wuc != null && a_wuc.getWUCName().equals(getDefaultWUC(a_request))) ? "true" : "false";
        dialog.append("<CHECKBOX NAME=\"");
		dialog.append(i18n(language, "webtop.setprofile.group1.defaultwuc"));
		dialog.append("\" ID=\"default.wuc\" >" + defaultWUC);
		dialog.append("</CHECKBOX>");

		dialog.append("<LABEL NAME=\"\"></LABEL>");
		dialog.append("<LABEL NAME=\"\"></LABEL>");

        dialog.append("<LABEL NAME=\"");
        dialog.append("<strong>" + i18n(language, "webtop.setprofile.group2") + "</strong>");
        dialog.append("\" COLSPAN=\"2\"></LABEL>");
        dialog.append("<LABEL NAME=\"\"></LABEL>");

        dialog.append("<SELECT NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.group2.skin"));
        dialog.append("\" ID=\"skin\" VALUE=\"");
        // getSkinFromWUC falls back to ssa for a new profile or an unreadable value.
        dialog.append(getSkinFromWUC(a_wuc));
        dialog.append("\">");
        Enumeration<String> e = getAvailableSkins();
        while (e.hasMoreElements())
        {
            String skin = e.nextElement();
            String skinLabel = i18n(language, "webtop.skin." + skin);
            dialog.append("<OPTION ID=\"");
            dialog.append(skin);
            dialog.append("\" >");
            dialog.append(skinLabel);
            dialog.append("</OPTION>");
        }
        dialog.append("</SELECT>");
        dialog.append("<LABEL NAME=\"\"></LABEL>");

        // When getRequiredLanguageFromSession returns a language, the selector is left out, no
        // language parameter is posted, and saveWebtopSettingsToWUC keeps the stored language.
        if (getRequiredLanguageFromSession(a_request) == null)
        {
	        dialog.append("<SELECT NAME=\"");
	        dialog.append(i18n(language, "webtop.setprofile.group2.language"));
	        dialog.append("\" ID=\"language\" VALUE=\"");
	
	        // recalculate the lcid, based on the language property inside the wuc
	        String currentLanguage = getLanguageFromWUC(a_wuc, language);
	         
	        // A stored language that is not installed is replaced by
	        // LanguageToLCConverter.DEFAULT_LANGUAGE, so the selector gets a value that is among
	        // the installed languages.
	        if (!LanguageToLCConverter.hasAvailableLanguage(currentLanguage))
	        {
	            //set the default language if user chooses languages not installed
	        	currentLanguage = LanguageToLCConverter.DEFAULT_LANGUAGE;
	        }
	        dialog.append(currentLanguage);
	        dialog.append("\">");
	        
	
	        Enumeration<String> languages = getAvailableLanguages();
	        while (languages.hasMoreElements())
	        {
	            String sLanguage = languages.nextElement();
	            String languageLabel = i18n(language, "webtop.lang." + sLanguage);
	            
	            // A label that is null or starts with the Untranslatable text ( prefix is replaced
	            // by the language id with its first letter upper-cased and the rest lower-cased,
	            // so ENGLISH becomes English.
	            if(languageLabel == null || languageLabel.startsWith("Untranslatable text ("))
	            {
	            	languageLabel = sLanguage.substring(0, 1).toUpperCase() + sLanguage.substring(1, sLanguage.length()).toLowerCase();
	            }
	            
	            dialog.append("<OPTION ID=\"");
	            dialog.append(sLanguage);
	            dialog.append("\">");
	            dialog.append(languageLabel);
	            dialog.append("</OPTION>");
	        }
	        dialog.append("</SELECT>");
	        dialog.append("<LABEL NAME=\"\"></LABEL>");
        }
        
        // The font selects carry no options here; only the current value from the profile, or
        // Default, is sent.
        dialog.append("<SELECT NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.group2.font"));
        dialog.append("\" ID=\"font\" VALUE=\"");
        dialog.append(getFontFromWUC(a_wuc));
        dialog.append("\">");
        dialog.append("</SELECT>");
        dialog.append("<LABEL NAME=\"\"></LABEL>");
        
        dialog.append("<SELECT NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.group2.fixedfont"));
        dialog.append("\" ID=\"fixedfont\" VALUE=\"");
        dialog.append(getFixedFontFromWUC(a_wuc));
        dialog.append("\">");
        dialog.append("</SELECT>");
        dialog.append("<LABEL NAME=\"\"></LABEL>");

        dialog.append("<LABEL NAME=\"\"></LABEL>");
        dialog.append("<LABEL NAME=\"\"></LABEL>");

        dialog.append("<LABEL NAME=\"");
        dialog.append("<strong>" + i18n(language, "webtop.setprofile.group4") + "</strong>");
        dialog.append("\"></LABEL>");

        dialog.append("<LABEL NAME=\"\"></LABEL>");

        for (String backend : getAvailableBackends())
        {
            dialog.append("<CHECKBOX NAME=\"");
            dialog.append(i18n(language, backend));
            dialog.append("\" ID=\"target.");
            dialog.append(backend);
            dialog.append("\" ONCLICK=\"dlg.setElementEnableState(&apos;configure.");
            dialog.append(backend);
            dialog.append("&apos;, this.checked )\">");
            // For a new profile every backend starts checked; for an existing one the checkbox
            // shows whether the backend's fragment exists. The ONCLICK handler enables or disables
            // the matching configure button as the box toggles.
            boolean enableBackend = isBackendEnabled(a_wuc, backend) || a_wuc == null;
            if (enableBackend)
            {
                dialog.append("TRUE");
            }
            dialog.append("</CHECKBOX>");
            // Backends without a configurator, or without a page 0, get an empty label instead of
            // a configure button, which keeps the two-column layout aligned.
            if (isBackendConfigurable(backend, a_request))
            {
                dialog.append("<BUTTON NAME=\"");
                dialog.append(i18n(language, "webtop.setprofile.configure"));
                dialog.append("\" ID=\"configure.");
                dialog.append(backend);
                dialog.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" ");
                dialog.append(" LOCATION=\"INLINE\" TOOLTIP=\"");
                dialog.append(i18n(language, "webtop.setprofile.configure.tooltip"));
                dialog.append("\"/>");
            }
            else
            {
                dialog.append("<LABEL NAME=\" \"/>");
            }
        }
        dialog.append("</GROUP>");
        dialog.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\" COLSPAN=\"2\">");
        dialog.append("<BUTTON  NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.ok"));
        dialog.append("\" ID=\"modify.ok\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
        dialog.append(i18n(language, "webtop.setprofile.ok.tooltip"));
        dialog.append("\"/>");
        dialog.append("<BUTTON  NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.cancel"));
        // The cancel ID selects the handler: copy.cancel deletes a freshly made copy, and
        // modify.cancel restores backups and reverts the profile.
        dialog.append("\" ID=\"" + ((a_cancelCopy) ? "copy.cancel" : "modify.cancel" ));
        dialog.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
        dialog.append(i18n(language, "webtop.setprofile.cancel.tooltip"));
        dialog.append("\"/></GROUP>");

        dialog.append("<DOMAINS>");
        // The mandatory domain makes the name required and allows only letters, digits, space,
        // underscore and hyphen.
        dialog
                .append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\" VALID=\"[a-zA-Z0-9 _\\-]\"/>");
        dialog.append("</DOMAINS>");
        dialog.append("</DIALOG>");

        WebTopResponse response = new WebTopResponse();
        response.setArg("dialog", dialog.toString());
        return response;
    }

    /**
     * Asks for new credentials for one backend. With an empty username the header says that none
     * are stored; otherwise it asks the user to change the password. User and password fields are
     * prefilled with the current values. The OK, Cancel and Validate buttons post
     * modifycredentials.ok. plus the backend, modifycredentials.cancel, and validatecredentials.
     * plus the backend, matching branches of handleDoPost.
     */
    private WebTopResponse createModifyCredentialsDialog(String a_backend,
            String a_username, String a_password, String a_wucName, String a_language)
    {
        String usernameLabel = i18n(a_language,"erp.login.group1.name");
        String passwordLabel = i18n(a_language,"erp.login.group1.password");
        String validateLabel = i18n(a_language,"webtop.setprofile.validate");

        StringBuffer dialog = new StringBuffer();

        /**
         * If the backend username is blank, a message is shown to the user indicating this;
         * otherwise the user is asked to change the credentials for the given backend.
         */
        if(a_username.equals(""))
        {
			dialog.append("<DIALOG NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.empty"));
            dialog.append("\">");
        	dialog.append("<GROUP>");
        	dialog.append("<LABEL NAME=\"");
        	dialog.append(i18n(a_language, "webtop.modifycredentials.emptylabel1"));
        	dialog.append(" ");
        	dialog.append(i18n(a_language, a_backend));
        	dialog.append(" ");
        	dialog.append(i18n(a_language, "webtop.modifycredentials.emptylabel2"));
        	dialog.append("\"/>");
        	dialog.append("<LABEL NAME=\"\"/>");
        	dialog.append("</GROUP>");
        }
        else
        {
        	dialog.append("<DIALOG NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.title"));
            dialog.append("\">");
            dialog.append("<GROUP>");
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.changepassword1"));
            dialog.append(" ");
            dialog.append(i18n(a_language, a_backend));
            dialog.append("\"/>");
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.changepassword2"));
            dialog.append("\"/>");
            dialog.append("</GROUP>");
            dialog.append("<GROUP>");
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.changepasswordnote1"));
            dialog.append("\"/>");
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.changepasswordnote2"));
            dialog.append(" ");
            dialog.append(i18n(a_language, a_backend));
            dialog.append("\"/>");
            dialog.append("<LABEL NAME=\"");
            dialog.append(i18n(a_language, "webtop.modifycredentials.changepasswordnote3"));
            dialog.append("\"/>");
            dialog.append("</GROUP>");
        }
        
        //the actual group that contains the user and password fields
        dialog.append("<GROUP COLSPAN=\"2\">");

        dialog.append("<EDIT NAME=\"");
        dialog.append(usernameLabel);
        dialog.append("\" ID=\"user\" SIZE=\"15\">");
        dialog.append(a_username);
        dialog.append("</EDIT>");

        dialog.append("<PASSWORD NAME=\"");
        dialog.append(passwordLabel);
        dialog.append("\" ID=\"password\" SIZE=\"15\" ENCRYPT=\"TRUE\">");
        dialog.append(a_password);
        dialog.append("</PASSWORD>");
        
        dialog.append("</GROUP>");

        dialog.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.ok"));
        dialog.append("\" DEFAULT=\"TRUE\" ");
        dialog.append(" ID=\"modifycredentials.ok.");
        dialog.append(a_backend).append("\"  ");
        dialog.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" />");
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.cancel"));
        dialog.append("\"  ");
        dialog.append(" ID=\"modifycredentials.cancel\"  ");
        dialog.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" />");
        
        dialog.append("<BUTTON NAME=\"");
        dialog.append(validateLabel);
        dialog.append("\" ID=\"validatecredentials.");
        dialog.append(a_backend).append("\"  ");
        dialog.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
        dialog.append(i18n(a_language, "webtop.setprofile.validate.tooltip"));
        dialog.append("\"/>");
        dialog.append("</GROUP>");

        dialog.append("</DIALOG>");
        
        WebTopResponse response = new WebTopResponse();
        response.setArg("dialog", dialog.toString());
        return response;
    }

    /**
     * Opens page 0 of a backend's wizard. It first copies the backend fragment to backend_BACKUP
     * unless such a backup already exists, so repeated configure clicks within one edit keep the
     * oldest state. Cancel in the wizard or in the profile dialog moves the backup back, and
     * modify.ok deletes it. It needs the editing profile in the session, which handleConfigure
     * stores before calling it.
     */
    private WebTopResponse createFirstConfigureDialog(HttpServletRequest a_request, String a_user, String a_language, String a_backend)
            throws WebTopException
    {
        UserContext wuc = getCurrentWucObject(getHttpSession(a_request));
        try
        {
            // save the current state of the backend config (if there is one) in the
            // usercontext as a backup
            if (!wuc.existsWUCFragment(a_backend + "_BACKUP"))
            {
                wuc.copyWUCFragment(a_backend, a_backend + "_BACKUP");
            }

            StringBuffer dialog = new StringBuffer();
            dialog.append("<DIALOG NAME=\"");
            dialog.append(i18n(a_language, "webtop.setprofile.configuretitle"));
            dialog.append(" (");
            dialog.append(i18n(a_language, a_backend));
            dialog.append(")\">");

            int dialogNumber = 0;

            IConfigurator configurator = getConfigurator(a_backend);
            dialog.append(configurator.getSettingsDialog(a_backend, dialogNumber, a_language, a_request));
          
            dialog.append(computeDialogButtons(a_user, a_language, dialogNumber, configurator, a_backend, a_request));

            dialog.append("</DIALOG>");

            WebTopResponse response = new WebTopResponse();
            response.setArg("dialog", dialog.toString());
            return response;
        }
        catch (UserContextException e)
        {
            throw WebTopException.createWebtopFatalException(null,"UserContext failure", e, false);
        }
    }

    /**
     * Asks to confirm a deletion. The name becomes the session's current profile and is shown in a
     * read-only wuc.name field, which the wuc.remove.ok request posts back. A name that also
     * exists among the templates gets a different message, since listAvailableWUCs copies the
     * template back. The No button reuses button.login to show the selection list again.
     */
    private WebTopResponse createRemoveWucDialog(HttpServletRequest a_request, String a_wucName)
    {
        String language = getLanguage(a_request);
        setCurrentWucName(a_wucName, getHttpSession(a_request));
        String message = i18n(language,"webtop.delprofile.group1.message");
        HttpSession session = a_request.getSession();
        if(UserContext.existsWUCName(session, getWebtopTenant(session), "templates", a_wucName))
        {
        	//this wuc is a template, use the template deletion message
        	message = i18n(language,"webtop.deltemplateprofile.group1.message");
        }
        StringBuffer dialog = new StringBuffer();
        dialog.append("<DIALOG NAME=\"");
        dialog.append(i18n(language, "webtop.delprofile.title"));
        dialog.append("\">");
        dialog.append("<GROUP NAME=\"");
        dialog.append(i18n(language, "webtop.delprofile.group1"));
        dialog.append("\">");
        dialog.append("<EDIT ID=\"wuc.name\" NAME=\"");
        dialog.append(i18n(language, "webtop.delprofile.group1.name"));
        dialog.append("\" READONLY=\"TRUE\">");
        dialog.append(a_wucName);
        dialog.append("</EDIT></GROUP><GROUP>");
        dialog.append("<LABEL NAME=\"");
        dialog.append(message);
        dialog.append("\"/></GROUP>");
        dialog.append("<GROUP ID=\"NAVBAR\" ADD=\"COLS\" ALIGN=\"CENTER\">");
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(language, "webtop.delprofile.yes"));
        dialog
                .append("\" ID=\"wuc.remove.ok\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\"/>");
        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(language, "webtop.delprofile.no"));
        dialog
                .append("\" ID=\"button.login\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" />");
        dialog.append("</GROUP></DIALOG>");
        WebTopResponse response = new WebTopResponse();
        response.setArg("dialog", dialog.toString());
        return response;
    }

    /**
     * Lists each disabled backend, with its translated name and stored message, one label per
     * entry from the session table; it is called only when that table is non-empty. OK posts
     * disabledbackends.ok, which opens the webtop without those backends.
     */
    private WebTopResponse createDisabledBackendsDialog(HttpServletRequest a_request)
	{
        HttpSession session = getHttpSession(a_request);
		String language = getLanguage(a_request);

		Map<String, String> disabledBackends = getDisabledBackends(session);
		StringBuffer dialog = new StringBuffer();

		dialog.append("<DIALOG NAME=\"");
		dialog.append(i18n(language, "webtop.disabled.title"));
		dialog.append("\">");

		dialog.append("<GROUP>");
		dialog.append("<LABEL NAME=\"");
		dialog.append(i18n(language, "webtop.disabled.noconnection"));
		dialog.append("\"/>");
		
		dialog.append("<LABEL NAME=\"\"/>");
		
		for (Map.Entry<String, String> entry : disabledBackends.entrySet())
		{
		    String backend = entry.getKey();
		    String message = entry.getValue();
			dialog.append("<LABEL NAME=\"");
			dialog.append(i18n(language, backend));
			dialog.append(": ");
			dialog.append(message);
			dialog.append("\"/>");
		}

		dialog.append("</GROUP>");

        dialog.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");

        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.ok"));
        dialog.append("\"  ");
        dialog.append(" ID=\"disabledbackends.ok\"  ");
        dialog.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\"/>");
        
        dialog.append("</GROUP>");
        dialog.append("</DIALOG>");

		WebTopResponse response = new WebTopResponse();
        response.setArg("dialog", dialog.toString());
        return response;		
	}

    /**
     * Single-message notice after a profile that exists as a template was renamed; OK posts
     * renamewucwarning.ok and returns to the selection list.
     */
    private WebTopResponse createRenamedTemplateWucWarningDialog(HttpServletRequest a_request)
    {
        String language = getLanguage(a_request);
        StringBuffer dialog = new StringBuffer();

        dialog.append("<DIALOG NAME=\"");
        dialog.append(i18n(language, "webtop.renamewarning.title"));
        dialog.append("\">");

        dialog.append("<GROUP>");
        dialog.append("<LABEL NAME=\"");
        dialog.append(i18n(language, "webtop.renamewarning.message"));
        dialog.append("\"/>");	
        dialog.append("<LABEL NAME=\"\"/>");
        dialog.append("</GROUP>");

        dialog.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");

        dialog.append("<BUTTON NAME=\"");
        dialog.append(i18n(language, "webtop.setprofile.ok"));
        dialog.append("\"  ");
        dialog.append(" ID=\"renamewucwarning.ok\"  ");
        dialog.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\"/>");
        
        dialog.append("</GROUP>");
        dialog.append("</DIALOG>");

        WebTopResponse response = new WebTopResponse();
        response.setArg("dialog", dialog.toString());
        return response;		
    }
    
    /**
     * Builds the Cancel, Back, Next and Finish buttons for wizard page a_dialogNumber. Next is
     * enabled when the configurator has a following page, or when the override credentials page
     * will follow the last page; otherwise Finish is enabled. If the configurator cannot continue,
     * both are disabled. Back is enabled from page 1 onward.
     */
    private String computeDialogButtons(String a_user, String a_language, int a_dialogNumber,
            IConfigurator a_settings, String a_backend, HttpServletRequest a_request)
    {
        AbstractBackend backendImpl = m_webtopProperties.getBackend(a_backend);
        StringBuffer buttons = new StringBuffer();
        buttons.append("<GROUP ADD=\"COL\" ALIGN=\"RIGHT\">");
        String hasNext = "FALSE";
        String isLast = "FALSE";
        String hasPrevious = "FALSE";
        int previousDialog = 0;
        if (a_settings.hasDialog(a_dialogNumber + 1, a_request) || (backendImpl.autoShowOverrideCredentials() && m_loginParameters.getAuthorizer().canUserOverridePassword(a_user)))
        {
            hasNext = "TRUE";
        }
        else
        {
            isLast = "TRUE";
        }
        if (!a_settings.canContinue())
        {
            hasNext = "FALSE";
            isLast = "FALSE";
        }
        if (a_dialogNumber != 0)
        {
            hasPrevious = "TRUE";
            previousDialog = a_dialogNumber - 1;
        }

        // === cancel button ===
        buttons.append("<BUTTON NAME=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.cancel"));
        // Button IDs carry the target page: on page 2 of erp they are wizard.cancel.erp.2,
        // wizard.back.erp.1, wizard.next.erp.3 and wizard.finish.erp.2, which handleWizard parses
        // back into action, backend and page.
        buttons.append("\" ID=\"wizard.cancel.");
        buttons.append(a_backend+ ".");
        buttons.append(a_dialogNumber);
        buttons.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.cancel.tooltip"));
        buttons.append("\"/>");

        // === back button ===
        buttons.append("<BUTTON NAME=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.back"));
        buttons.append("\" ID=\"wizard.back.");
        buttons.append(a_backend);
        buttons.append(".");
        buttons.append(previousDialog);
        buttons.append("\"  ");
        buttons.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" ENABLED=\"");
        buttons.append(hasPrevious);
        buttons.append("\" TOOLTIP=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.back.tooltip"));
        buttons.append("\"/>");
        
        // === next button ===
        buttons.append("<BUTTON NAME=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.next"));
        buttons.append("\" ID=\"wizard.next.");
        buttons.append(a_backend);
        buttons.append(".");
        buttons.append(a_dialogNumber + 1);
        buttons.append("\"  ");
        buttons.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" ENABLED=\"");
        buttons.append(hasNext);
        buttons.append("\" TOOLTIP=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.next.tooltip"));
        buttons.append("\"/>");

        // === finish button ===
        buttons.append("<BUTTON NAME=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.finish"));
        buttons.append("\" ID=\"wizard.finish.");
        buttons.append(a_backend);
        buttons.append(".");
        buttons.append(a_dialogNumber);
        buttons.append("\"    ");
        buttons.append(" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" ENABLED=\"");
        buttons.append(isLast);
        buttons.append("\" TOOLTIP=\"");
        buttons.append(i18n(a_language, "webtop.setprofile.finish.tooltip"));
        buttons.append("\"/>");

        buttons.append("</GROUP>");
        return buttons.toString();
    }

    /**
     * Creates an editable profile after two checks: a null or empty name gives
     * webtop.modprofile.nowucname, and a name the user already has gives
     * webtop.modprofile.alreadyexistsmultienv.
     */
    private UserContext createNewUsercontext(String a_customer, String a_wucName, String a_user, HttpSession a_session, boolean a_editable) 
    														throws WebTopException
    {
        if (a_wucName == null || a_wucName.equals(""))
        {
            throw WebTopException.createGeneralException("webtop.modprofile.nowucname", null, null, true);
        }
        
        if (UserContext.existsWUCName(a_session, getWebtopTenant(a_session), a_user, a_wucName))
        {
            throw WebTopException.createGeneralException("webtop.modprofile.alreadyexistsmultienv",	null, null, true);
        }

        return createUserContext(a_customer, a_user, a_wucName, a_session, a_editable);
    }
    
    /**
     * Opens or creates the profile through the six-argument UserContext constructor; a
     * UserContextException becomes a fatal Unable to open WUC error.
     */
    private UserContext createUserContext(String a_customer, String a_user, String a_wucName, HttpSession a_session, boolean a_editable) 
    							throws WebTopException
	{
		try 
		{
			return new UserContext(a_customer, a_user, a_wucName, a_session, a_editable, true);
		} 
		catch (UserContextException e) 
		{
            throw WebTopException.createWebtopFatalException(null, "Unable to open WUC ", e, false);
		}
	}

    /**
     * Stores both the name and the object in the session; later requests read this pair as the
     * current profile.
     */
    private void storeUserContextInSession(UserContext a_wuc, HttpSession a_session)
            throws WebTopException
    {
        setCurrentWucName(a_wuc.getWUCName(), a_session);
        setCurrentWucObject(a_wuc, a_session);
    }

    /**
     * Copies the profile dialog's fields into the profile and saves it. Skin, language, font and
     * fixed font each replace their fragment only when present in the request. Each backend's
     * fragment is added when its box is checked and deleted when it is not. The default marker is
     * updated, and the authentication environment, if any, is stored under erp settings. A
     * UserContextException becomes a session-fatal error.
     */
    private void saveWebtopSettingsToWUC(UserContext a_wuc, HttpServletRequest a_request)
            throws WebTopException
    {
        try
        {
            // The at-least-one-backend rule needs a target parameter equal to -1 for some backend,
            // and it is checked before anything is changed; with no backends configured, the check
            // is skipped.
            if (getAvailableBackendsCount() > 0)
            {
                boolean atLeastOneBackend = false;
                for (String currentBackend : getAvailableBackends())
                {
                    String enabled = a_request.getParameter("target."+ currentBackend);
                    if (enabled.equals("-1"))
                    {
                        atLeastOneBackend = true;
                        break;
                    }
                }
                if (!atLeastOneBackend)
                {
                    throw WebTopException.createGeneralException("webtop.modprofile.nobackends", null, null, true);
                }
            }

            String skin = a_request.getParameter("skin");
            if (skin != null)
            {
                a_wuc.deleteWUCFragment("webtop", "framework", "look");
                Element lookProp = a_wuc.addWUCFragment("webtop", "framework", "look", "NameValue");
                // Skin and language are stored as skin=value and lang=value, which getSkinFromWUC
                // and getLanguageFromWUC split at the first equals sign; font values are stored as
                // posted, e.g. Arial,11.
                a_wuc.setWUCValue(lookProp, "skin=" + skin);
            }

            String lang = a_request.getParameter("language");
            if (lang != null)
            {
                a_wuc.deleteWUCFragment("webtop", "framework", "i18n");
                Element lookProp = a_wuc.addWUCFragment("webtop", "framework", "i18n", "NameValue");
                a_wuc.setWUCValue(lookProp, "lang=" + lang);
            }

            String font = a_request.getParameter("font");
            if (font != null)
            {
                a_wuc.deleteWUCFragment("webtop", "framework", "font");
                Element fontProp = a_wuc.addWUCFragment("webtop", "framework", "font", "NameValue");
                a_wuc.setWUCValue(fontProp, font);
            }

            String fixedfont = a_request.getParameter("fixedfont");
            if (fixedfont != null)
            {
                a_wuc.deleteWUCFragment("webtop", "framework", "fixedfont");
                Element fixedfontProp = a_wuc.addWUCFragment("webtop", "framework", "fixedfont", "NameValue");
                a_wuc.setWUCValue(fixedfontProp, fixedfont);
            }

            for (String currentBackend: getAvailableBackends())
            {
                // enable/disable backends
                String enabled = a_request.getParameter("target." + currentBackend);
                if (enabled.equals("-1"))
                {
                    LOG.debug("enabling backend " + currentBackend);
                    // An existing fragment is kept, so a backend that stays checked keeps its
                    // configuration, while unchecking deletes that configuration once the profile
                    // is saved.
                    if (!a_wuc.existsWUCFragment(currentBackend))
                    {
                        a_wuc.addWUCFragment(currentBackend);
                    }
                }
                else
                {
                    // delete for disabled backends
                    a_wuc.deleteWUCFragment(currentBackend);
                }
            }

            HttpSession session = a_request.getSession();
            String baanEnvironment = getBaanAuthenticationEnvironment(session);

            // Runs before the save and writes defs.properties on its own, so the default marker
            // changes even if the save below fails.
            setDefaultWuc(a_wuc, a_request);

            if (baanEnvironment != null)
            {
                // Stamps the profile with the environment of this login, which
                // needsWucToBeFiltered later compares to hide profiles of other environments.
                a_wuc.deleteWUCFragment("erp", "settings", "environment", "baan.environment");
                Element env = a_wuc.addWUCFragment("erp", "settings", "environment", "baan.environment");
                a_wuc.setWUCValue(env, baanEnvironment);
            }

            a_wuc.save(session);
            LOG.debug("flushed wuc");
        }
        catch (UserContextException e)
        {
            throw WebTopException.createSessionFatalException(null, "Unable to save WUC ", e, false);
        }
    }

    /**
     * Updates defs.properties from the default checkbox: default.wuc from the profile dialog, or
     * else webtop.usedefaultwuc from the selection dialog. The value -1 records the profile under
     * the environment key and under the key default; any other value removes the environment entry
     * only if that entry names this profile. Without either parameter nothing is touched;
     * otherwise the file is rewritten, and errors are only logged.
     */
    private void setDefaultWuc(UserContext a_wuc, HttpServletRequest a_request)
	{
        String defaultWuc = a_request.getParameter("default.wuc");
        if (defaultWuc == null)
        	defaultWuc = a_request.getParameter("webtop.usedefaultwuc");
        	
        if (defaultWuc != null)
        {
            Properties defs = getDefaultWUCS(a_request);
            try
            {
	        	String baanEnvironment = getBaanEnvironment(a_request);
				// Example: environment prod holds Sales. Clearing the box while saving Sales
				// removes the prod entry, while clearing it for Finance leaves prod=Sales in
				// place.
				if (!defaultWuc.equals("-1") &&  a_wuc.getWUCName().equals(defs.getProperty(baanEnvironment)))
				{
					defs.remove(baanEnvironment);
				}
				else if (defaultWuc.equals("-1"))
				{
					// With no environment set, getBaanEnvironment returns default, so both
					// properties share the key default.
					defs.setProperty(baanEnvironment, a_wuc.getWUCName());
					defs.setProperty("default", a_wuc.getWUCName());
				}

				// The user's folder is created when missing, before the file is written.
				getDefaultWucPropertiesFile(a_request).getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(getDefaultWucPropertiesFile(a_request)))
				{
					defs.store(out, "");
				}
            }
			catch (Exception e)
			{
				LOG.warn("Failed to execute method setDefaultWuc()",e);
			}
        }
    }

    /**
     * Replaces a backend's override credentials: it deletes that backend's overridecredentials
     * component and recreates it with override set to TRUE or FALSE, user, and password stored as
     * given. Errors are only logged, so callers carry on even if nothing was stored.
     */
    private void saveCredentialsToWuc(String a_backend, boolean a_override, String a_username,
            String a_password, UserContext a_wuc)
    {
        try
        {
            a_wuc.deleteWUCFragment(a_backend, "overridecredentials", a_backend);
            Element overrideProp = a_wuc.addWUCFragment(a_backend, "overridecredentials",
                    a_backend, "override");

            if (a_override)
            {
                a_wuc.setWUCValue(overrideProp, "TRUE");
            }
            else
            {
                a_wuc.setWUCValue(overrideProp, "FALSE");
            }

            Element userProp = a_wuc
                    .addWUCFragment(a_backend, "overridecredentials", a_backend, "user");
            a_wuc.setWUCValue(userProp, a_username);

            Element passwordProp = a_wuc.addWUCFragment(a_backend, "overridecredentials",
                    a_backend, "password");
            a_wuc.setWUCValue(passwordProp, a_password);
        }
        catch (UserContextException e)
        {
            LOG.error("could not save password ", e);
        }
    }

    /**
     * For each backend enabled in the session's current profile, the backend implementation puts
     * the credentials it needs into the session, and SSO handling runs for it. With no profile
     * object, isBackendEnabled treats every backend as enabled.
     */
    private void addCredentialsToHttpSession(HttpServletRequest a_request)
    {
        UserContext wuc = getCurrentWucObjectFromRequest(a_request);
        HttpSession session = getHttpSession(a_request);

        // walk the list of backends and call addBackendCredentialsToHttpSession.
        // Each backend will fill the HttpSession with the credentials it needs in the session.
        // These backend specific credentials will be used to create a connection if the backend is enabled
        for (String backend : getAvailableBackends())
        {
            if (isBackendEnabled(wuc, backend))
            {
                AbstractBackend backendImpl = m_webtopProperties.getBackend(backend);
                backendImpl.addBackendCredentialsToHttpSession(a_request);

                // check if this backend is sso enabled and if there is an sso session
                handleSSO(session, backendImpl);                
            }
        }
    }

    /**
     * Renames the session's editing profile and updates the session name. A name the user already
     * has raises webtop.modprofile.alreadyexistsmultienv. A UserContextException from the rename
     * is swallowed, and the session keeps the old name.
     */
    private void renameCurrentWuc(String a_newName, HttpSession a_session)
    {
        UserContext wuc = getCurrentWucObject(a_session);
        String username = getWebtopUsername(a_session);
        try
        {
            if (UserContext.existsWUCName(a_session, getWebtopTenant(a_session), username, a_newName))
            {
                throw WebTopException.createGeneralException("webtop.modprofile.alreadyexistsmultienv", null, null, true);
            }
            else
            {
                wuc.rename(a_newName, a_session);
                setCurrentWucName(a_newName, a_session);
            }
        }
        catch (UserContextException e)
        {
            // a failed rename is ignored
        }
    }

    /**
     * Builds the relative webtop.htm URL from the session's current profile, opened non-editable.
     * The query holds lang, a system or hiddenSystem entry for each enabled backend that is not
     * disabled followed by its dependent backends, startupbackend, startupform, any other request
     * parameter starting with startup, and urlfont. The result is prefixed with webtop.virtual.dir
     * or the servlet's virtual directory.
     */
    private String computeWebtopURL(HttpServletRequest a_request) throws WebTopException
    {
        HttpSession session = getHttpSession(a_request);
        String user = getWebtopUsername(session);
        String wucname = getWebtopUserContext(session);
        String tenant = getWebtopTenant(session);
        
        // urls to open based on the usercontext
		Map<String, String> disabledBackends = getDisabledBackends(session);
		if (disabledBackends == null)
		{
			disabledBackends = Collections.<String,String>emptyMap();
		}

        String skin = "";
        // language starts as an ampersand so that it joins the systems part; skin and
        // hiddenSystems stay empty and add nothing.
        String language = "&";
        String systems = "";
		String hiddenSystems = "";
        String startupBackend = a_request.getParameter("startupbackend");
        String startupForm = a_request.getParameter("startupform");
        String startupOptions = "";
        String urlFont = "";

        try
        {
            UserContext uc = new UserContext(tenant, user, wucname, session, false);
            
            // prepare language
            String languageId = getRequiredLanguageFromSession(a_request);
            // Language precedence: the language the session requires, then the profile's preferred
            // language, then the language request parameter, then
            // LanguageToLCConverter.DEFAULT_LANGUAGE.
            if (languageId == null)
            {
            	// Get language from WUC
            	languageId = getPreferredLanguageFromUserContext(uc);
            }
            if (languageId == null)
            {
				// Then get from url
            	languageId = a_request.getParameter("language");
            
				// If still not set, then set the default fallback language
				if (languageId == null)
				{
					languageId = LanguageToLCConverter.DEFAULT_LANGUAGE;
				}
            }
            language = language + "lang=" + languageId;

            // getFont is consulted first, and the urlfont request parameter only when getFont
            // returns null.
            String fontProperties = getFont(a_request);
            if(fontProperties == null)
            	fontProperties = a_request.getParameter("urlfont");
            
            if (fontProperties != null)
            	urlFont = "&urlfont=" + fontProperties;
            
            for (String backend:getAvailableBackends())
            {
                // show all enabled backends that were able to connect
                if (isBackendEnabled(uc, backend) && !disabledBackends.containsKey(backend))
                {
                    AbstractBackend backendImpl = m_webtopProperties.getBackend(backend);
                    String depSystems = "";
					// A hidden dependent is listed as hiddenSystem; a visible one as system, and
					// it records whether it wants its parent hidden. The parent is listed as
					// hidden if it must be hidden itself, or if some visible dependent asks for
					// that and no visible dependent objects. With two visible dependents, one
					// asking and one not, the parent stays visible. The parent's entry always
					// precedes its dependents' entries.
					boolean childHides = false;
					boolean childVisible = false;
                    Enumeration<String> e2 = backendImpl.getDependentBackends();
                    while (e2.hasMoreElements())
                    {
                        String dependentBackendClassName = e2.nextElement();
                        AbstractBackend depBackendImpl = m_webtopProperties.getBackendByClassName(dependentBackendClassName);
                        if (depBackendImpl != null)
                        {
                            if (depBackendImpl.mustBeHiddenInFrontEnd(a_request))
                            {
                                depSystems += "&hiddenSystem=" + depBackendImpl.getIdentifier();                            
                            }
                            else
                            {
                                depSystems += "&system=" + depBackendImpl.getIdentifier();
							    if (depBackendImpl.dependsOnBackendMustBeHiddenInFrontEnd(a_request))
                                {
                                    childHides = true;
                                }
                                else
                                {
                                    childVisible = true;
                                }
                            }
                        }            
                    }

					// if child hides add backend as hidden system but only if none of its other childs is visible
					if(backendImpl.mustBeHiddenInFrontEnd(a_request) ||
                        (childHides && !childVisible))
					{
						systems += "&hiddenSystem=" + backend;
					}
					else
					{
						systems += "&system=" + backend;
					}

                    // append the dependent backends
                    systems += depSystems;
                }
            }

            if (startupBackend != null)
            {
                startupBackend = "&startupbackend=" + startupBackend;
            }
            else
            {
                startupBackend = "";
            }

            if (startupForm != null)
            {
                startupForm = "&startupform=" + startupForm;
            }
            else
            {
                startupForm = "";
            }

            Enumeration e = a_request.getParameterNames();
			while (e.hasMoreElements())
			{
				String parameter = (String)e.nextElement();
				// startupform and startupbackend are skipped here, ignoring case, because they
				// were already appended above.
				if (parameter.startsWith("startup") && !parameter.equalsIgnoreCase("startupform") && !parameter.equalsIgnoreCase("startupbackend"))
				{
					String value = a_request.getParameter(parameter);                
					startupOptions += "&" + parameter + "=" + value;
				}
			}

        }
        catch (UserContextException e)
        {
            throw WebTopException.createWebtopFatalException(null,"Cannot get settings from usercontext", e, false);
        }

        // Example: erp enabled and visible with no dependents, language en, font value Arial,11
        // and no startup parameters gives webtop.htm?&system=erp&lang=en&urlfont=Arial,11, and a
        // virtual directory /webtop makes it /webtop/webtop.htm followed by that query.
        String url = "webtop.htm?" + skin + systems + hiddenSystems + language + startupBackend + startupForm + startupOptions + urlFont;
        
        // prefix with the webtop virtual directory
        String webtopVirtualDir = a_request.getParameter("webtop.virtual.dir");
        // An explicit webtop.virtual.dir request parameter takes precedence over
        // getVirtualDirectory.
        if(webtopVirtualDir == null)
        	webtopVirtualDir = getVirtualDirectory(a_request);
        url = webtopVirtualDir + "/" + url;
        return url;
    }

    /**
     * Returns the user's profiles to offer. It first copies each template profile the user lacks
     * into the user's own profiles, which is why a deleted or renamed template comes back on the
     * next listing. Names are then dropped when needsWucToBeFiltered says so. A null name array
     * counts as empty, and a UserContextException becomes a fatal error.
     */
    private List<String> listAvailableWUCs(String a_user, HttpSession a_session, boolean a_debugConnection) throws WebTopException
	{
		List<String> wucsToShow = new ArrayList<String>();

		try
        {
            // copy template wucs to the user if the user doesn't have them yet
			String[] templateWucs = UserContext.listWUCNames(a_session, getWebtopTenant(a_session), "templates");
            if (templateWucs != null)
            {
                for (String templateWucName:templateWucs)
                {
                    if (!UserContext.existsWUCName(a_session, getWebtopTenant(a_session), a_user, templateWucName))
                    {
                        UserContext templateWuc = new UserContext(getWebtopTenant(a_session), "templates", templateWucName, a_session, false);
                        templateWuc.copyTo(a_session, a_user);
                    }
                }
            }

			String[] allWucNames = UserContext.listWUCNames(a_session, getWebtopTenant(a_session), a_user);

			// If no wuc names exist, continue with showing the dialog to
            // create a new one
            if (allWucNames != null)
            {
                for (String wucName:allWucNames)
                {
                    if (!needsWucToBeFiltered(a_user, wucName, a_session, a_debugConnection))
                    {
                        wucsToShow.add(wucName);
                    }
                }
            }
            
            return wucsToShow;
        }
        catch (UserContextException e)
        {
            throw WebTopException.createWebtopFatalException(null,"Could not get list of UserContexts", e, false);
        }
	}

    /**
     * Decides whether a profile is hidden. With no authentication environment, nothing is hidden.
     * Otherwise a profile whose stored environment differs, or that has none, is hidden, and so is
     * a temporary profile. Example: with login environment prod, a profile stamped test and a
     * temporary copy such as Sales_tempCopy are hidden, while a profile stamped prod is shown.
     */
    private boolean needsWucToBeFiltered(String a_user, String a_wucName, HttpSession a_session, boolean a_debugConnection) throws UserContextException, WebTopException
	{
    	String loginEnvironment = getBaanAuthenticationEnvironment(a_session);
    	if(loginEnvironment == null)
    	{
    		//no login environment, nothing is filtered
    		return false;
    	}
    	boolean applyFilter = true;
        UserContext wuc = new UserContext(getWebtopTenant(a_session), a_user, a_wucName, a_session, false);
        if (applyFilter)
        {
        	//filter wucs of another environment
        	String wucEnvironment = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");
        	applyFilter = !loginEnvironment.equals(wucEnvironment);
        }
	    if(!applyFilter)
	    {
	    	//if the WUC passed the regular environment check, 
	    	//make sure it isn't a temporary one and filter (don't show to user) if so
	    	applyFilter = wuc.isTemporary();
	    }
	    return applyFilter;
	}

    private Enumeration<String> getAvailableSkins()
    {
        return m_webtopProperties.getSkins();
    }

    private Enumeration<String> getAvailableLanguages()
    {
        return m_webtopProperties.getLanguages();
    }

    /**
     * Backends are listed with getAvailableBackends(false). Every backend loop in this class
     * iterates this collection, so its order fixes the order of checkboxes and URL entries.
     */
    private Collection<String> getAvailableBackends()
    {
        return m_webtopProperties.getAvailableBackends(false);
    }

    private int getAvailableBackendsCount()
    {
        return getAvailableBackends().size();
    }

    private AbstractBackend getBackend(String a_backend)
    {
        return m_webtopProperties.getBackend(a_backend);
    }

    /**
     * Gives null when the backend has no configurator; isBackendConfigurable checks for that
     * before calling it.
     */
    private IConfigurator getConfigurator(String a_backend)
    {
        return m_webtopProperties.getBackend(a_backend).getConfigurator();
    }

    /**
     * Returns the text after the first equals sign of the stored look value, so skin=blue gives
     * blue; without an equals sign the whole value is returned. A new profile or any read failure
     * gives ssa.
     */
    private String getSkinFromWUC(UserContext a_wuc)
    {
        if (a_wuc != null)
        {
            try
            {
                String skinProp = a_wuc.getWUCValue("webtop", "framework", "look", "NameValue");
                String skinIDinWUC = skinProp.substring(skinProp.indexOf("=") + 1);
                return skinIDinWUC;
            }
            catch (Exception e)
            {
                LOG.info("Could not obtain skin from WUC, selecting default skin", e);
                return "ssa";
            }
        }
        return "ssa";
    }

    /**
     * Returns the stored font value as is, e.g. Arial,11, or Default for a new profile or a read
     * failure.
     */
    private String getFontFromWUC(UserContext a_wuc)
    {
        if (a_wuc != null)
        {
            try
            {
                String fontProp = a_wuc.getWUCValue("webtop", "framework", "font", "NameValue");
                return fontProp;
            }
            catch (Exception e)
            {
                LOG.info("Could not obtain font from WUC, selecting default font", e);
                return "Default";
            }
        }
        return "Default";
    }

    /**
     * Works like getFontFromWUC for the fixedfont component, e.g. Monospaced,12.
     */
    private String getFixedFontFromWUC(UserContext a_wuc)
    {
        if (a_wuc != null)
        {
            try
            {
                String fontProp = a_wuc.getWUCValue("webtop", "framework", "fixedfont", "NameValue");
                return fontProp;
            }
            catch (Exception e)
            {
                LOG.info("Could not obtain fixed font from WUC, selecting default font", e);
                return "Default";
            }
        }
        return "Default";
    }

    /**
     * Returns the text after the first equals sign of the stored i18n value, so lang=en gives en.
     * Without a profile, or on any failure such as a missing value, the given locale language is
     * returned lower-cased.
     */
    private String getLanguageFromWUC(UserContext a_wuc, String a_languageFromUserLocale)
    {
        if (a_wuc != null)
        {
            try
            {
                String languageProperty = a_wuc.getWUCValue("webtop", "framework", "i18n", "NameValue");
                String languageInWUC = languageProperty.substring(languageProperty.indexOf("=") + 1);
                return languageInWUC;
            }
            catch (Exception e)
            {
                // fall back to the locale language
            }
        }

        return a_languageFromUserLocale.toLowerCase();
    }

    /**
     * A backend counts as enabled when the profile has a top-level fragment with its name. Without
     * a profile, or when the check fails, the answer is true, which is why a new profile starts
     * with every backend checked.
     */
    private boolean isBackendEnabled(UserContext a_wuc, String a_backend)
    {
        if (a_wuc != null)
        {
            try
            {
                return a_wuc.existsWUCFragment(a_backend);
            }
            catch (UserContextException e)
            {
                LOG.info("Could not obtain backend info from wuc, reverting to default", e);
                return true;
            }
        }

        return true;
    }

    /**
     * Configurable means a configurator exists and offers page 0; this decides whether the profile
     * dialog shows a configure button.
     */
    private boolean isBackendConfigurable(String a_backend, HttpServletRequest a_request)
    {
        if (m_webtopProperties.getBackend(a_backend).getConfigurator() == null)
        {
            return false;
        }

        IConfigurator configurator = getConfigurator(a_backend);
        if(configurator.hasDialog(0, a_request))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private String i18n(String a_language, String a_text)
    {
    	return ResourceManager.getMessage(a_language, a_text, new String[]{});
    }

    /**
     * Uses getSession(false), so it returns null instead of creating a session.
     */
    private HttpSession getHttpSession(HttpServletRequest a_request)
    {
        return a_request.getSession(false);
    }

    private void setCurrentWucName(String a_wucName, HttpSession a_session)
    {
        // The session key webtop.user.context holds the current profile name; the same key read as
        // a request attribute names a requested profile instead.
        setAttribute(a_session, "webtop.user.context", a_wucName);
    }

    private UserContext getCurrentWucObject(HttpSession a_session)
    {
    	// The session key webtop.user.context.object holds the profile being edited or opened;
    	// null means none.
    	return (UserContext) getAttribute(a_session, "webtop.user.context.object");
    }
    private void setCurrentWucObject(UserContext a_wuc, HttpSession a_session)
    {
        setAttribute(a_session, "webtop.user.context.object", a_wuc);
    }

    /**
     * Variant that tolerates a missing session, returning null; addCredentialsToHttpSession uses
     * it.
     */
    private UserContext getCurrentWucObjectFromRequest(HttpServletRequest a_request)
    {
        HttpSession session = getHttpSession(a_request);

        if (session == null)
        {
            return null;
        }

        return getCurrentWucObject(session);
    }

    /**
     * rbhp.baan.environment takes precedence over baan.environment. The result is null when
     * neither is set, which turns off environment filtering in needsWucToBeFiltered.
     */
    private String getBaanAuthenticationEnvironment(HttpSession a_session)
    {
        String rbhpEnvironment = (String) getAttribute(a_session, "rbhp.baan.environment");
        if (rbhpEnvironment != null)
        {
            return rbhpEnvironment;
        }

        return (String) getAttribute(a_session, "baan.environment");
    }

	private Hashtable<String, String> getDisabledBackends(HttpSession a_session)
	{
		// Session table from backend name to the message shown for backends that failed to connect
		// during handleOpenWebtop.
		return (Hashtable<String, String>) getAttribute(a_session, "disabled.backends.due.connectionfailure");
	}

	private void setDisabledBackends(Hashtable<String, String> disabledBackends, HttpSession a_session)
	{
		setAttribute(a_session, "disabled.backends.due.connectionfailure", disabledBackends);
	}

	/**
	 * Reads the profile's stored environment and looks up its BAANVERSION parameter in the webtop
	 * properties. Any failure, including an unreadable profile, gives null, and the selection
	 * dialog then writes no version attribute.
	 */
	private String getErpVersionFromWuc(HttpSession a_session, String webtopUserName, String wucName)
	{
		String erpVersion = null;
		try {
			UserContext wuc = new UserContext(getWebtopTenant(a_session), webtopUserName, wucName, a_session, false);
	        String wucEnvironment = wuc.getWUCValue("erp", "settings", "environment", "baan.environment");
	        erpVersion = WebtopProperties.getInstance().getBaanEnvironmentParam(wucEnvironment, "BAANVERSION");
		} catch (Exception e) {
			//no versions available
		}
        return erpVersion;
	}

    /**
     * Returns the previous.login session value as a String, or null when it is absent.
     */
    private String getPreviousLogin(HttpSession a_session)
    {
    	String result = null;
    	Object o = getAttribute(a_session, "previous.login");
    	if(o != null)
    		return (String) o;
    	return result;
    }

}
