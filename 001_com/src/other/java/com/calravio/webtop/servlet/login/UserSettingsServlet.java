package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.login.IConfigurator;
import com.calravio.webtop.server.login.LoginParameters;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.usercontext.UserContextPool;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * UserSettingsServlet is the servlet responsible for generating the user
 * settings dialogs. The dialogs offered by this servlet are: 1) open webtop,
 * 2) new webtop, 3) remove webtop, 4) modify webtop which contains in turn all
 * wizard dialogs for configuring backends.
 */
public class UserSettingsServlet extends WebTopServlet
{
	/**
	 * Unlike LoginServlet, these are fixed when the class loads, not in init().
	 */
	private final static Category LOG = Category.getInstance(UserSettingsServlet.class);
	private static LoginParameters s_loginParameters = LoginParameters.getInstance();
	private static WebtopProperties s_webtopProperties = WebtopProperties.getInstance();

	/**
	 * Handles all requests to this servlet. The action to perform is given by
	 * the request parameter webtop.method.
	 * 
	 * @see WebTopServlet#handleDoPost(HttpServletRequest, HttpServletResponse)
	 */
	public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws WebTopException,
			IOException
	{
		// Every branch that does not return must assign this, because it is sent at the end.
		WebTopResponse xmlresponse = null;
		String method = request.getParameter("webtop.method");
		LOG.debug("method: " + method);

		// webtop.method must be present here. In a forward from LoginServlet, the value is the
		// same parameter LoginServlet dispatched on.
		if (method.equals("button.login") || method.equals("button.debug.login"))
		{
			xmlresponse = createWUCSelectionDialog(request);
		}
		else if (method.equals("silent.login.started"))
		{
			handleSilentLogin(request, response);
			return;
		}
		else if (method.equals("silent.login.with.wuc.selection"))
		{
			xmlresponse = createWUCSelectionDialog(request);
		}
		else if (method.equals("wuc.new"))
		{
			// Create a dialog for creating a new webtop
			xmlresponse = createNewWUCDialog(request);
		}
		else if (method.equals("wuc.open"))
		{
			// Open the indicated webtop
			String wucName = request.getParameter("wuc.name");
			xmlresponse = handleOpenWebtop(request, wucName);
		}
		else if (method.equals("wuc.modify"))
		{
			// Create a dialog for editing the indicated webtop
			String wucName = request.getParameter("wuc.name");
			xmlresponse = createModifyWUCDialog(request, wucName);
		}
		else if (method.equals("wuc.remove"))
		{
			// Create a dialog for confirm webtop removal
			String wucName = request.getParameter("wuc.name");
			xmlresponse = createRemoveWucDialog(request, wucName);
		}
		else if (method.equals("wuc.remove.ok"))
		{
			// User is really sure he wants to remove the webtop
			xmlresponse = handleRemoveWuc(request, response);
		}
		else if (method.equals("modify.ok"))
		{
			// User is done with the webtop dialog --> save the settings to WUC
			xmlresponse = handleModifyWucOk(request, response);
		}
		else if (method.equals("modify.cancel"))
		{
			xmlresponse = handleModifyWucCancel(request);
		}
		else if (method.startsWith("configure."))
		{
			// User is configuring a back-end --> show the first configure dialog
			xmlresponse = handleConfigure(request, response, method);
		}
		else if (method.startsWith("wizard.")) // wizard dialogs
		{
			xmlresponse = handleWizard(request, method);
		}
		else if (method.startsWith("validatecredentials.")) // credentials dialog
		// validate
		{
			// handleValidateCredentials always throws, so the send at the end is not reached for
			// this method.
			handleValidateCredentials(request, method);
		}
		else if (method.startsWith("modifycredentials.ok")) // credentials
		// dialog Ok
		{
			// Matched with startsWith because the button ID ends in ".<backendName>".
			xmlresponse = handleModifyCredentials(request, method);
		}
		else if (method.equals("modifycredentials.cancel")) // credentials
		// dialog cancel
		{
			xmlresponse = createWUCSelectionDialog(request);
		}
		else if (method.equals("disabledbackends.ok"))
		{
			xmlresponse = handleDisabledBackendsOk(request);
		}
		else if (method.equals("renamewucwarning.ok"))
		{
			xmlresponse = createWUCSelectionDialog(request);
		}
		else
		{
			LOG.fatal("Request " + method + " could not be handled! ");

		}

		xmlresponse.send(response);
	}

	/**
	 * Handles the Silent Login method. A UserContext is identified (or
	 * created) and opened for further use in the session. At the end the
	 * webtop URL is sent back to the client.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param response
	 *            the http servlet response
	 * @throws IOException
	 */
	private void handleSilentLogin(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// Stays true when startupbackend is missing or "erp"; the webtop is then chosen from the
		// user's list and backends are connected here. Otherwise "silent_<startupbackend>" is used
		// and no connections are made.
		boolean serverNotWebtopNameGiven = true;

		String serverName = request.getParameter("startupbackend");
		if (serverName != null)
		{
			// backend that should be contacted is not ERP --> do not read settings
			if (!"erp".equals(serverName))
			{
				serverNotWebtopNameGiven = false;
			}
		}

		HttpSession session = getHttpSession(request);
		String webtopUsername = getWebtopUsername(session);
		String wucToUse = null;
		UserContext newUserContext = null;
		if (serverNotWebtopNameGiven)
		{
			// debugConnection is false here, so filtering by environment depends only on
			// configuration.
			Vector wucs = listAvailableWUCs(webtopUsername, getBaanAuthenticationEnvironment(session), false);
			// With no webtops, one named "silent_<environment>" is created and its environment is
			// stored. Example: environment "prod" gives "silent_prod".
			if (wucs.size() == 0)
			{
				// need to create a first wuc
				try
				{
					wucToUse = "silent_" + getBaanAuthenticationEnvironment(session);
					newUserContext = new UserContext(webtopUsername, wucToUse);
					newUserContext.addWUCFragment("erp", "settings", "environment", "baan.environment");
					newUserContext.setWUCValue("erp", "settings", "environment", "baan.environment",
							getBaanAuthenticationEnvironment(session));
					// Flushed here so the webtop exists on disk. The object is reused below
					// instead of being reopened.
					newUserContext.flush();
				}
				catch (UserContextException e)
				{
					throw WebTopException.createWebtopFatalException(null,
							"User context creation for Silent Login failed",
							e, false);
				}

			}
			else if (wucs.size() == 1)
			{
				// the only wuc that exists
				wucToUse = (String) wucs.firstElement();
			}
			else
			// more than 1 wuc exists --> use the default wuc
			{
				// With several webtops, the default from defs.properties is used; if there is
				// none, the first one listed.
				String defaultWuc = getDefaultWUC(request);
				if (defaultWuc == null)
				{
					// no default found -- just chose the first one
					defaultWuc = (String) wucs.firstElement();
				}
				wucToUse = defaultWuc;
			}
		}
		else
		{
			// always use a wuc named silent_<backendname>
			wucToUse = "silent_" + serverName;
		}

		// WUC to use is selected or already created
		setCurrentWucName(wucToUse, session);
		// Only a webtop that was not just created is opened with the session.
		if (newUserContext == null)
		{
			newUserContext = createUserContext(webtopUsername, wucToUse, session);
		}
		// Must be set before addCredentialsToHttpSession, which reads the current webtop from the
		// session to decide which backends are enabled.
		setCurrentWucObject(newUserContext, session);

		// Add username/password to session context & try to log in
		addCredentialsToHttpSession(request);
		if (serverNotWebtopNameGiven)
		{
			Collection backends = getAvailableBackends();
			for (Iterator iter = backends.iterator(); iter.hasNext();)
			{
				String backendName = (String) iter.next();
				if (isBackendEnabled(newUserContext, backendName))
				{
					AbstractBackend backend = getBackend(backendName);
					String username = (String) session.getAttribute(backendName + ".username");
					String password = (String) session.getAttribute(backendName + ".password");
					try
					{
						// Credentials come from the session keys <backend>.username and
						// <backend>.password. A UserContextException on any backend aborts the
						// whole silent login.
						backend.getConnection(username, password, request);
					}
					catch (UserContextException e)
					{
						throw WebTopException.createWebtopFatalException(null,
								"Connection could not be created on "
										+ backendName + " for " + username, e, false);
					}
				}
			}
		}

		// Redirect to webtop with all the required parameters
		String webtopURL = computeWebtopURL(request);

		WebTopResponse xmlresponse = new WebTopResponse();
		// CDATA keeps the '&' separators of the URL from being parsed as XML entities.
		xmlresponse.setArg("webtopurl", "<![CDATA[" + webtopURL + "]]>");
		xmlresponse.send(response);
	}

	/**
	 * Removes the indicated user context and sends back the "Select webtop"
	 * dialog
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param response
	 *            the http servlet response
	 */
	private WebTopResponse handleRemoveWuc(HttpServletRequest request, HttpServletResponse response)
	{

		try
		{
			HttpSession session = getHttpSession(request);
			String userId = getWebtopUsername(session);
			String wucName = request.getParameter("wuc.name");
			// The name is checked before deleteWUC, so a name with path elements never reaches it.
			checkWucName(wucName);
			String baanAuthenticationEnvironment = getBaanAuthenticationEnvironment(session);
			UserContextPool.getInstance().deleteWUC(userId, wucName);
			// Both attributes are cleared so the deleted webtop is neither preselected nor reused.
			session.removeAttribute("webtop.user.context");
			session.removeAttribute("webtop.user.context.object");

			return createWUCSelectionDialog(request);
		}
		catch (Exception e)
		{
			// Every exception, including the WebTopException from checkWucName, is rewrapped as a
			// fatal "could not delete WUC".
			throw WebTopException.createWebtopFatalException(null, "could not delete WUC", e, false);
		}
	}

	/**
	 * Tries to create the new or modified webtop and generates the required
	 * dialog for further configuration. Some checks are performed: 1) name
	 * should exist, 2) name should only be used once .
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param response
	 *            the http servlet response
	 * @throws WebTopException
	 *             when there is a problem creating the new dialog
	 */
	private WebTopResponse handleModifyWucOk(HttpServletRequest request, HttpServletResponse response)
			throws WebTopException
	{
		HttpSession session = getHttpSession(request);
		String webtopUsername = getWebtopUsername(session);
		boolean nameHasBeenChanged = false;
		String oldName = "";
		WebTopResponse xmlresponse = null;
		try
		{
			String wucName = request.getParameter("env.name");

			// A null object means the dialog came from wuc.new. The name is then validated, and
			// the new webtop is stored in the session.
			UserContext userContext = getCurrentWucObject(session);
			if (userContext == null)
			{
				// it's a new WUC
				userContext = createNewUsercontext(wucName, webtopUsername, session);
				storeUserContextInSession(userContext, session);
			}
			else
			// modify existing WUC
			{
				// env.name must be present here.
				nameHasBeenChanged = !wucName.equals((userContext.getWUCName()));
				if (nameHasBeenChanged)
				{
					oldName = userContext.getWUCName();
					// Renamed before saving, so settings and flush apply under the new name.
					renameCurrentWuc(wucName, session);
				}
			}

			// remove the _BACKUP wuc fragments
			Collection backends = getAvailableBackends();
			// _BACKUP fragments exist only to undo a configure wizard. OK commits the changes, so
			// the backups are dropped before the flush.
			for (Iterator iter = backends.iterator(); iter.hasNext();)
			{
				String backendName = (String) iter.next();
				if (userContext.existsWUCFragment(backendName + "_BACKUP"))
				{
					userContext.deleteWUCFragment(backendName + "_BACKUP");
				}
			}

			// Throws when no backend is selected; the object then stays in the session and the
			// dialog can be retried.
			saveWebtopSettingsToWUC(userContext, request, response);
			userContext.flush();
			LOG.debug("flushed wuc");
			// Closed and removed from the session, so the next new or modify starts without a
			// current object.
			userContext.close(session);
			session.removeAttribute("webtop.user.context.object");

			if (nameHasBeenChanged)
			{
				// listAvailableWUCs copies a template into the user's list whenever the user lacks
				// that name. After renaming a template copy, the template therefore reappears
				// under the old name, hence the warning.
				if (UserContext.existsWUCName("templates", oldName))
				// the original name belongs to a template profile --> warn the
				// user that the template profile has not been replaced
				{
					xmlresponse = createRenamedTemplateWucWarningDialog(request);
				}
				else
				{
					xmlresponse = createWUCSelectionDialog(request);
				}
			}
			else
			{
				xmlresponse = createWUCSelectionDialog(request);
			}

		}
		catch (UserContextException e)
		{
			throw WebTopException.createWebtopFatalException(null, "could not save WUC", e, false);
		}
		return xmlresponse;
	}

	/**
	 * Due to the cancel on the first configure dialog,
	 * the <backendName>_BACKUP wuc fragment needs to 
	 * be restored in the case of modifying an existing 
	 * webtop.
	 *
	 * @param request
	 *            contains the http request parameters
	 */
	private WebTopResponse handleModifyWucCancel(HttpServletRequest request)
	{
		HttpSession session = getHttpSession(request);
		UserContext userContext = getCurrentWucObject(session);
		if (userContext != null )
		{
			try
			{
	            // Each backend is restored from its backup before revertToSaved. A failure is only
	            // logged, and the selection dialog is still returned.
	            Collection backends = getAvailableBackends();
	            for (Iterator iter = backends.iterator(); iter.hasNext();)
	            {
	                String backendName = (String) iter.next();
	                if (userContext.existsWUCFragment(backendName + "_BACKUP"))
	                {
	                    userContext.moveWUCFragment(backendName + "_BACKUP",backendName);
	                }
	            }
				userContext.revertToSaved(session);
			}
			catch (UserContextException e)
			{
				LOG.fatal("could not restore backends in WUC",e);
			}			
		}
	    // The current object is removed whether or not one existed.
	    session.removeAttribute("webtop.user.context.object");
	    return createWUCSelectionDialog(request);
	}

	/**
	 * Creates or renames the webtop, saves the settings of the webtop dialog
	 * and generates the first configure dialog of the indicated backend.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param response
	 *            the http servlet response
	 * @param method
	 *            configure.<backendName>
	 * @throws WebTopException
	 *             when there is a problem creating the new dialog
	 */
	private WebTopResponse handleConfigure(HttpServletRequest request, HttpServletResponse response, String method)
	{
		HttpSession session = getHttpSession(request);
		String webtopUsername = getWebtopUsername(session);

		String language = getLanguage(request);
		// The backend is everything after the first dot: "configure.erp" gives "erp".
		String backendName = method.substring(method.indexOf(".") + 1);
		LOG.debug("going to configure backend " + backendName);
		UserContext userContext = getCurrentWucObject(session);
		if (userContext == null)
		{
			// it's a new WUC
			userContext = createNewUsercontext(request.getParameter("env.name"), webtopUsername, session);
			storeUserContextInSession(userContext, session);
		}
		else
		// modify existing WUC
		{
			String wucName = request.getParameter("env.name");
			boolean isModifiedRename = !wucName.equals((userContext.getWUCName()));
			if (isModifiedRename)
			{
				renameCurrentWuc(wucName, session);
			}
		}
		// The webtop dialog's values are saved before leaving for the wizard, so createWUCDialog
		// can show them again afterwards.
		saveWebtopSettingsToWUC(userContext, request, response);
		return createFirstConfigureDialog(request, webtopUsername, language, backendName);
	}

	/**
	 * Opens the indicated webtop: connects to every enabled backend. Shows the
	 * credentials dialog when a backend has no or invalid credentials that may
	 * be changed, the disabled backends dialog when backends could not be
	 * connected, and otherwise sends back the webtop URL.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param wucName
	 *            name of the webtop to open
	 * @throws WebTopException
	 *             when a backend connection cannot be set up
	 */
	private WebTopResponse handleOpenWebtop(HttpServletRequest request, String wucName) throws WebTopException
	{
		HttpSession session = getHttpSession(request);
		String language = getLanguage(request);
		String webtopUsername = getWebtopUsername(session);
		// The name and object are set before addCredentialsToHttpSession, which reads the object
		// from the session.
		setCurrentWucName(wucName, session);
		UserContext userContext = createUserContext(webtopUsername, wucName, session);
		setCurrentWucObject(userContext, session);
		addCredentialsToHttpSession(request);
		// The disabled list lives in the session until disabledbackends.ok removes it. Backends
		// already in it are skipped here and left out of the URL.
		Hashtable disabledBackends = getDisabledBackends(session);
		if (disabledBackends == null)
		{
			disabledBackends = new Hashtable();
		}
		Collection backends = getAvailableBackends();
		for (Iterator iter = backends.iterator(); iter.hasNext();)
		{
			String backendName = (String) iter.next();
			if (isBackendEnabled(userContext, backendName) && !disabledBackends.containsKey(backendName))
			{
				AbstractBackend backend = getBackend(backendName);
				String username = (String) session.getAttribute(backendName + ".username");
				String password = (String) session.getAttribute(backendName + ".password");
				try
				{
					// An empty username shows the credentials dialog for the first such backend
					// and stops the loop. The username must not be null.
					if (username.equals(""))
					{
						return createModifyCredentialsDialog(backendName, username, password, wucName, language);
					}
					// A non-null connection means the backend is ready; the loop moves on.
					if (backend.getConnection(username, password, request) != null)
					{
						continue;
					}
					// When credentials fail and the user may not override them, the backend is
					// disabled and the loop continues. Otherwise the credentials dialog is
					// returned and the loop stops.
					if (!s_loginParameters.getAuthorizer().canUserOverridePassword(username))
					{
						// credentials may not be changed --> disable the backend
						disabledBackends.put(backendName, i18n(language, "webtop.disabled.invalidpassword1"));
						setDisabledBackends(disabledBackends, session);
						continue;
					}
					return createModifyCredentialsDialog(backendName, username, password, wucName, language);
				}
				catch (Exception e)
				{
					// Any other exception is wrapped in a general exception carrying the "not
					// configured" text. A WebTopException is rethrown as it is.
					Exception exception = e;
					String message = i18n(language, "webtop.disabled.notconfigured");
					if (!(exception instanceof WebTopException))
					{
						exception = WebTopException.createGeneralException(message, null, exception, false);
					}
					throw (WebTopException) exception;
				}
			}
		}
		// All backends are tried first, so the disabled dialog lists every failure at once.
		if (!disabledBackends.isEmpty())
		{
			return createDisabledBackendsDialog(request);
		}
		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("webtopurl", "<![CDATA[" + computeWebtopURL(request) + "]]>");
		return xmlresponse;
	}

	/**
	 * Handles the wizard-based configure dialogs of a backend. The results of
	 * the submitted dialog are passed to the backend's IConfigurator, which
	 * also provides the dialog that has to be sent back.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param method
	 *            wizard.<action>.<backendName>.<dialogNumber>
	 * @throws WebTopException
	 *             when there is a problem creating the new dialog
	 */
	private WebTopResponse handleWizard(HttpServletRequest request, String method) throws WebTopException
	{
		// getParameter returns the first value, so a multi-valued parameter keeps only its first
		// value.
		Hashtable results = new Hashtable();
		Enumeration parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) // fill Hashtable all
		{
			String key = (String) parameterNames.nextElement();
			results.put(key, request.getParameter(key));
		}

		HttpSession session = getHttpSession(request);
		UserContext userContext = getCurrentWucObject(session);
		String webtopUsername = getWebtopUsername(session);
		String language = getLanguage(request);
		// The method has the form wizard.<action>.<backend>.<n>, and action is everything after
		// the first dot. Example: "wizard.next.erp.2" gives action "next.erp.2", backend "erp" and
		// dialog "2".
		String action = method.substring(method.indexOf('.') + 1);
		LOG.debug("action: " + action);
		int lastIndex = method.lastIndexOf('.');
		String dialogObject = method.substring(lastIndex + 1);
		int prevIndex = method.lastIndexOf('.', lastIndex - 1);
		String backendName = method.substring(prevIndex + 1, lastIndex);
		LOG
				.debug("action: " + action + " method: " + method + " backend: " + backendName + "  dialog: "
						+ dialogObject);
		boolean fromDefaults = false;
		if (action.startsWith("defaults"))
		{
			fromDefaults = true;
			IConfigurator configurator = getConfigurator(backendName);
			// setDefaults gets n-1. The action is then rewritten: "defaults.erp.3" becomes
			// "next.erp.3". fromDefaults skips handleResult below.
			configurator.setDefaults(backendName, Integer.parseInt(dialogObject) - 1, results, request);
			int nextIndex = action.indexOf(".");
			action = "next" + action.substring(nextIndex, action.length());
		}

		if (action.startsWith("cancel"))
		{
			try
			{
				// Cancel moves the backup back over the backend fragment, which uses up the
				// backup, then returns to the webtop dialog.
				userContext.moveWUCFragment(backendName + "_BACKUP", backendName);
		        return createWUCDialog(request, userContext);
			}
			catch (UserContextException e)
			{
				throw WebTopException.createWebtopFatalException(null,"Unable to delete " + backendName + "_BACKUP wuc fragment", null, false);
			}
	
		}
		try
		{

			IConfigurator configurator = getConfigurator(backendName);
			AbstractBackend backend = s_webtopProperties.getBackend(backendName);

			// A non-numeric dialog number ends in the fatal "Dialog number failure" below.
			int objectNumber = Integer.parseInt(dialogObject);
			if (action.startsWith("finish"))
			{
				LOG.debug("getting dialog: " + objectNumber);
				LOG.debug("saving results for dialog " + objectNumber);
				// Finish from the override dialog completes only if a connection succeeds. The
				// error key depends on whether the override box was "-1".
				if (action.indexOf("fromoverride") != -1)
				{
					if (!handleOverrideCredentials(backendName, results, request))
					{
						String overrideValue = ((String) results.get("password.override"));
						if ("-1".equals(overrideValue))
						{ // validation of the overriding credentials failed
							throw WebTopException.createGeneralException("webtop.setprofile.validatenotok",
									null, null, true);

						}
						else
						{
							throw WebTopException.createGeneralException("webtop.setprofile.validatewebtopnotok", null, null,true);
						}
					}
				}

				else
				{
					// The Finish button ID carries the current dialog index, so these results
					// belong to dialog objectNumber.
					configurator.handleResult(backendName, objectNumber, results, request);
				}
		        return createWUCDialog(request, userContext);
			}
			WebTopResponse xmlresponse;
			StringBuffer xmldata = new StringBuffer();
			xmldata.append("<DIALOG NAME=\"");
			xmldata.append(i18n(language, "webtop.setprofile.configuretitle"));
			xmldata.append(" (");
			xmldata.append(i18n(language, backendName));
			xmldata.append(")\">");
			int nextObjectNumber = 0;
			LOG.debug("getting dialog: " + objectNumber);
			// Next posts index+1 and Back posts index-1, so nextObjectNumber is always the dialog
			// just submitted. Example: on dialog 2, Next posts 3 and Back posts 1; both handle
			// results for 2, then dialog 3 or 1 is shown.
			if (action.startsWith("next"))
			{
				nextObjectNumber = objectNumber - 1; // back to the previous
				// dialog
			}
			else
			{
				nextObjectNumber = objectNumber + 1;
			}
			LOG.debug("saving results for dialog " + nextObjectNumber);
			if (action.indexOf("fromoverride") != -1)
			{
				if (action.startsWith("next"))
				{
					// Next from the override dialog requires a successful connection; Back only
					// saves the credentials.
					if (!handleOverrideCredentials(backendName, results, request))
					{
						String overrideValue = ((String) results.get("password.override"));
						if (overrideValue != null && overrideValue.equals("-1"))
						{ // validation of the overriding credentials failed
							throw WebTopException.createGeneralException("webtop.setprofile.validatenotok",
									null, null, true);
						}
						throw WebTopException.createGeneralException("webtop.setprofile.validatewebtopnotok", null,
								null, true);
					}
				}
				else
				{
					handleOverrideCredentials(backendName, results, request);
				}
			}
			else if (!fromDefaults)
			{
				try
				{
					configurator.handleResult(backendName, nextObjectNumber, results, request);
				}
				catch (WebTopException e)
				{
					if (action.startsWith("next"))
					{
						nextObjectNumber = objectNumber - 1; // back to the previous
						// dialog
					}
					else
					{
						nextObjectNumber = objectNumber + 1;
					}
					// exception should be converted to a general exception
					throw WebTopException
							.createGeneralException(
									e.getMessage(),
									"Something went wrong during login wizard (probably wrong bshell or command): "
											+ e.getMessage(), null, false);
				}

			}
			// Without a configurator, only the titled DIALOG element is returned.
			if (configurator != null)
			{
				// When there is no dialog at this index, the backend's override dialog follows if
				// it shows one automatically and the user may override; otherwise the dialog stays
				// empty.
				if (configurator.hasDialog(objectNumber, request))
				{
					String settingsDialog = configurator.getSettingsDialog(backendName, objectNumber,
							language, request);
					// This exact marker means the backend's own override dialog is used instead,
					// without wizard buttons.
					if (settingsDialog.equals("<STANDARDDIALOG NAME=\"overridecredentials\"/>"))
					{
						xmldata.append(backend.createOverrideCredentialsDialog(language, objectNumber,request));
					}
					else
					{
						xmldata.append(settingsDialog);
						String buttons = computeDialogButtons(webtopUsername, language, objectNumber, configurator,
								backendName, request);
						xmldata.append(buttons);
					}
				}
				else if (backend.autoShowOverrideCredentials()
						&& s_loginParameters.getAuthorizer().canUserOverridePassword(webtopUsername))
				{
					xmldata.append(backend.createOverrideCredentialsDialog(language, objectNumber,request));
				}
			}

			xmldata.append("</DIALOG>");
			xmlresponse = new WebTopResponse();
			xmlresponse.setArg("dialog", xmldata.toString());
			return xmlresponse;
		}
		catch (NumberFormatException e)
		{
			throw WebTopException.createWebtopFatalException(null,
					"Dialog number failure", e, false);
		}
	}
	
	private boolean handleOverrideCredentials(String backendName, Hashtable results, HttpServletRequest request)
	{
		HttpSession session = getHttpSession(request);
		UserContext userContext = getCurrentWucObject(session);
		String overrideValue = ((String) results.get("password.override"));
		// Only "-1" counts as checked, the same checkbox value used for target.<backend>.
		boolean override = overrideValue != null && overrideValue.equals("-1");
		String username = (String) results.get("user");
		username = username != null ? username : "";
		String password = (String) results.get("password");
		password = password != null ? password : "";
		// Saved before the connection test, so failing credentials are stored in the current
		// object too.
		saveCredentialsToWuc(backendName, override, username, password, userContext);
		AbstractBackend backend = s_webtopProperties.getBackend(backendName);
		try
		{
			String webtopUsername = (String) session.getAttribute("webtop.user");
			String webtopPassword = (String) session.getAttribute("webtop.password");
			// Without override, the test uses the login credentials kept in the session.
			if (override)
			{
				webtopUsername = username;
				// Only the password goes through SE.getInstance().ds; the saved value is the
				// posted one.
				webtopPassword = SE.getInstance().ds(password);
			}

			if (backend.getConnection(webtopUsername, webtopPassword, request) == null)
			{
				return false;
			}

			return true;
		}
		catch (UserContextException e)
		{
			// Only a UserContextException is turned into false; other exceptions propagate.
			return false;
		}

	}



	/**
	 * Saves the entered credentials of the indicated backend to the current
	 * webtop (if the user may override them) and opens the webtop again.
	 * 
	 * @param request
	 *            , contains the http request parameters
	 * @param method
	 *            modifycredentials.ok.<backendName>
	 * @throws WebTopException
	 *             when there is a problem creating the new dialog
	 */
	private WebTopResponse handleModifyCredentials(HttpServletRequest request, String method) throws WebTopException
	{
		// The backend is the text after the last dot: "modifycredentials.ok.erp" gives "erp".
		String backendName = method.substring(method.lastIndexOf('.') + 1);
		HttpSession session = getHttpSession(request);
		String webtopUsername = getWebtopUsername(session);
		String wucName = getCurrentWucName(session);
		String username = request.getParameter("user");
		username = username == null ? "" : username;
		String password = request.getParameter("password");
		password = password == null ? "" : password;

		UserContext userContext = createUserContext(webtopUsername, wucName, session);

		try
		{
			// Credentials are saved and flushed only when the user may override them. The webtop
			// is opened again in either case.
			if (s_loginParameters.getAuthorizer().canUserOverridePassword(webtopUsername))
			{
				// save the credentials to the wuc for later use
				saveCredentialsToWuc(backendName, true, username, password, userContext);
				userContext.flush();
			}
		}
		catch (UserContextException e)
		{
			LOG.warn("could not read override credentials from UserContext.", e);
		}
		return handleOpenWebtop(request, wucName);
	}

	private WebTopResponse handleDisabledBackendsOk(HttpServletRequest request)
	{
		HttpSession session = getHttpSession(request);
		String webtopUR = null;
		WebTopResponse xmlresponse = new WebTopResponse();
		// The URL is computed before the disabled list is removed, so disabled backends are still
		// left out of it.
		webtopUR = computeWebtopURL(request);

		// Redirect
		xmlresponse = new WebTopResponse();

		xmlresponse.setArg("webtopurl", "<![CDATA[" + webtopUR + "]]>");
		session.removeAttribute("disabled.backends.due.connectionfailure");
		return xmlresponse;
	}

	/**
	 * Requests the indicated backend to check if the username and password
	 * filled in are ok to use. The result is always reported by an exception.
	 * 
	 * @param request
	 *            , contains the http request parameters
	 * @param method
	 *            validatecredentials.<backendName>
	 * @throws WebTopException
	 *             with the result of the validation
	 */
	private void handleValidateCredentials(HttpServletRequest request, String method) throws WebTopException
	{
		// The backend is everything after the first dot of "validatecredentials.<backend>".
		AbstractBackend backend = getBackend(method.substring(method.indexOf('.') + 1));
		String username = request.getParameter("user");
		if (username == null)
		{
			username = "";
		}
		String password = request.getParameter("password");
		if (password == null)
		{
			password = "";
		}
		else
		{
			password = SE.getInstance().ds(password);
		}
		if (!backend.validateUser(username, password, request))
		{
			throw WebTopException.createGeneralException("webtop.setprofile.validatenotok", null, null, true);
		}
		// Success is also reported by throwing, as an info exception; this method never returns
		// normally.
		throw WebTopException.createInfoException("webtop.setprofile.validateok",null,null,true);
	}

	/**
	 * Creates the select webtop dialog according to the list provided by the
	 * listAvailableWUCs method. If no webtops exist, an explanation is shown
	 * (only when the user may change settings). If exactly one webtop exists
	 * and the user may not change settings or the default webtop should be
	 * used, that webtop is opened directly. Otherwise the list with the open,
	 * modify, remove and new buttons is shown.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @throws WebTopException
	 *             Thrown upon problems to obtain the WUC list or when the user
	 *             has no webtops and may not create one
	 */
	private WebTopResponse createWUCSelectionDialog(HttpServletRequest request) throws WebTopException
	{
		// Initializing variables
		HttpSession session = getHttpSession(request);
		String webtopUsername = getWebtopUsername(session);
		String currentWucName = getCurrentWucName(session);
		String language = getLanguage(request);
		// For a debug login, webtops of other environments are hidden.
		Vector wucs = listAvailableWUCs(webtopUsername, getBaanAuthenticationEnvironment(session), "true"
				.equals(session.getAttribute("debug.connection")));
		StringBuffer xmldata = new StringBuffer();

		int size = wucs.size();
		Enumeration enumeration = wucs.elements();

		String defaultWUC = null;
		boolean first = false;
		String usedefault = (String) session.getAttribute("webtop.usedefaultwuc");
		// Set at login from webtop.usedefaultwuc; compared case-insensitively.
		boolean useDefault = usedefault != null && "true".equalsIgnoreCase(usedefault) ? true : false;
		// When there is exactly one webtop and the user may not change settings, no default lookup
		// is done; that webtop is opened below anyway.
		if (useDefault && (size != 1 || s_loginParameters.getAuthorizer().canUserChangeSettings(webtopUsername)))
		{
			defaultWUC = getDefaultWUC(request);
			// An existing default is opened at once. This return skips the flag reset at the end,
			// so webtop.usedefaultwuc stays set.
			if (null != defaultWUC) { return handleOpenWebtop(request, defaultWUC); }

			enumeration = wucs.elements();
		}

		// Create dialog accordingly
		// No wucs are available --> display explanation labels
		if (size == 0)
		{
			xmldata.append("<DIALOG NAME=\"");
			xmldata.append(i18n(language, "webtop.profile.group2"));
			xmldata.append("\">");
			if (s_loginParameters.getAuthorizer().canUserChangeSettings(webtopUsername))
			{
				xmldata.append("<GROUP><LABEL NAME=\"");
				xmldata.append(i18n(language, "webtop.profile.group2.firsttime1"));
				xmldata.append("\"/><LABEL NAME=\"");
				xmldata.append(i18n(language, "webtop.profile.group2.firsttime2"));
				xmldata.append("\"/><LABEL NAME=\"");
				xmldata.append(i18n(language, "webtop.profile.group2.firsttime3"));
				xmldata.append("\"/></GROUP>");
			}
			else
			{
				// No webtops and no right to create one is an error, not an empty dialog.
				throw WebTopException.createGeneralException("webtop.profile.nousercontexts", "Not authorized", null,
						true);
			}
		}
		else
		{
			// A single webtop opens directly when the user may not change settings, or when
			// use-default is set even though no default was found.
			if (size == 1 && (!s_loginParameters.getAuthorizer().canUserChangeSettings(webtopUsername) || useDefault))
			{
				// directly open the only available webtop
				return handleOpenWebtop(request, (String) wucs.elementAt(0));
			}
			xmldata.append("<DIALOG NAME=\"");
			xmldata.append(i18n(language, "webtop.profile.title"));
			xmldata.append("\">");
			// * fill list
			xmldata.append("<GROUP NAME=\"");
			xmldata.append(i18n(language, "webtop.profile.group1"));
			xmldata.append("\">");
			// Up to 6 webtops are shown as radio buttons, more as a drop-down. The current webtop
			// is preselected, or the first one when none is current. If the current name is not
			// listed, nothing is preselected.
			if (size <= 6)
			{
				first = true;
				while (enumeration.hasMoreElements())
				{
					String wucName = (String) enumeration.nextElement();
					if (((currentWucName == null) && first) || ((currentWucName != null) && currentWucName.equals(wucName)))
					{
						first = false;
						// select first one
						xmldata.append("<RADIO NAME=\"");
						xmldata.append(wucName);
						xmldata.append("\" ID=\"wuc.name\">TRUE</RADIO>");
					}
					else
					{
						xmldata.append("<RADIO NAME=\"");
						xmldata.append(wucName);
						xmldata.append("\" ID=\"wuc.name\"/>");
					}
				}
			}
			else
			{
				xmldata.append("<SELECT NAME=\"");
				xmldata.append(i18n(language, "webtop.profile.group1.profiles"));
				xmldata.append("\" ID=\"wuc.name\">");
				while (enumeration.hasMoreElements())
				{
					String wucName = (String) enumeration.nextElement();
					xmldata.append("<OPTION VALUE=\"");
					xmldata.append(wucName);
					xmldata.append("\">");
					xmldata.append(wucName);
					xmldata.append("</OPTION>");
				}
				xmldata.append("</SELECT>");
			}
			xmldata.append("</GROUP>");
		}

		// BUTTON GROUP

		xmldata.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");

		if (size != 0)
		{
			// * login button with target and service to the webtop
			xmldata.append("<BUTTON NAME=\"");
			xmldata.append(i18n(language, "webtop.profile.open"));
			xmldata
					.append("\" ID=\"wuc.open\" DEFAULT=\"TRUE\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
			xmldata.append(i18n(language, "webtop.profile.open.tooltip"));
			xmldata.append("\"/>");
		}
		if (s_loginParameters.getAuthorizer().canUserChangeSettings(webtopUsername))
		{
			if (size != 0)
			{
				//  * modify button for modifying existing webtops
				xmldata.append("<BUTTON NAME=\"");
				xmldata.append(i18n(language, "webtop.profile.modify"));
				xmldata
						.append("\" ID=\"wuc.modify\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
				xmldata.append(i18n(language, "webtop.profile.modify.tooltip"));
				xmldata.append("\"/>");
				//  * Remove button
				xmldata.append("<BUTTON NAME=\"");
				xmldata.append(i18n(language, "webtop.profile.remove"));
				xmldata
						.append("\" ID=\"wuc.remove\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
				xmldata.append(i18n(language, "webtop.profile.remove.tooltip"));
				xmldata.append("\"/>");

			}
			//  * create new user context button for creating new user contexts
			String dlgdefaultspread = "";
			// With no webtops, New is the default button.
			if (size == 0)
			{
				dlgdefaultspread = " DEFAULT=\"TRUE\"";
			}
			xmldata.append("<BUTTON NAME=\"");
			xmldata.append(i18n(language, "webtop.profile.new"));
			xmldata.append("\" ID=\"wuc.new\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\"");
			xmldata.append(dlgdefaultspread);
			xmldata.append(" LOCATION=\"BOTTOM\" TOOLTIP=\"");
			xmldata.append(i18n(language, "webtop.profile.new.tooltip"));
			xmldata.append("\"/>");

		}
		xmldata.append("</GROUP>");

		// The use-default flag is dropped next, so only the first selection dialog after login can
		// jump straight to a webtop.
		xmldata.append("</DIALOG>");

		// reset the use-default flag
		session.removeAttribute("webtop.usedefaultwuc");
		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("dialog", xmldata.toString());
		return xmlresponse;
	}

	/**
	 * Returns a name only if <userContextDirectory>/<user>/<name>.wuc exists. Any exception yields
	 * null.
	 */
	private String getDefaultWUC(HttpServletRequest request)
	{
		String defaultWUC = null;
		try
		{
			StringBuffer defsFile = new StringBuffer();
			StringBuffer idBuffer = new StringBuffer();
			Properties defaultWUCS = getDefaultWUCS(request, defsFile, idBuffer);
			if (null != defaultWUCS)
			{
				defaultWUC = defaultWUCS.getProperty(idBuffer.toString());
			}

			HttpSession session = getHttpSession(request);
			String userContextDirectory = WebtopProperties.getInstance().getUserContextDirectory();
			String username = getWebtopUsername(session);
			String wucfile = userContextDirectory + "/" + username + "/" + defaultWUC + ".wuc";
			File wuc = new File(wucfile);
			defaultWUC = (wuc.exists() == true) ? defaultWUC : null;
		}
		catch (Exception e)
		{
			defaultWUC = null;
		}
		return defaultWUC;
	}

	/**
	 * Reads the default webtops (defs.properties) from the user's directory in
	 * the user context directory. Also computes the key (the Baan
	 * authentication environment or "default") that is used to look up the
	 * default and the filename of the properties file.
	 * 
	 * @return Properties which are empty in case no default WUCS structure
	 *         could be read
	 */
	private Properties getDefaultWUCS(HttpServletRequest request, StringBuffer fileNameBuffer,
			StringBuffer backendBuffer)
	{
		// Stays empty when defs.properties cannot be read; all errors are swallowed.
		Properties defaultWUCS = new Properties();
		try
		{
			HttpSession session = getHttpSession(request);
			String userContextDirectory = WebtopProperties.getInstance().getUserContextDirectory();
			String username = getWebtopUsername(session);

			// The lookup key is the login environment, or "default" when Baan authentication is
			// off or no environment is set.
			String env = getBaanAuthenticationEnvironment(session);
			if (!WebtopProperties.getInstance().useBaanAuthentication())
			{
				env = "default";
			}
			if (env == null)
			{
				env = "default";
			}
			// Both buffers are appended to, so callers pass fresh, empty buffers.
			if (backendBuffer != null)
			{
				backendBuffer.append(env);
			}

			String defaultsFilename = userContextDirectory + "/" + username + "/defs.properties";
			if (fileNameBuffer != null)
			{
				fileNameBuffer.append(defaultsFilename);
			}
			defaultWUCS.load(new FileInputStream(defaultsFilename));
		}
		catch (Exception e)
		{
		}
		return defaultWUCS;
	}

	/**
	 * Creates the webtop dialog for a new webtop.
	 * 
	 * @param request
	 *            contains the http request parameters
	 */
	private WebTopResponse createNewWUCDialog(HttpServletRequest request)
	{
		return createWUCDialog(request, null);
	}

	/**
	 * Opens the indicated user context, sets it as current WUC and creates the
	 * webtop dialog for it.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @throws WebTopException
	 *             Thrown when the WUC cannot be opened or is locked
	 */
	private WebTopResponse createModifyWUCDialog(HttpServletRequest request, String wucName) throws WebTopException
	{
		HttpSession session = getHttpSession(request);
		UserContext userContext = createUserContext(getWebtopUsername(session), wucName, session);
		// A webtop locked for this session cannot be modified and is not stored as current.
		if (userContext.isReadOnly(session))
		{
			throw WebTopException.createGeneralException("webtop.modprofile.locked",null,null,true);
		}
		storeUserContextInSession(userContext, session);
		return createWUCDialog(request, userContext);
	}

	/**
	 * Creates and fills the fields of the edit webtop dialog.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param userContext
	 *            the webtop to edit, null for a new webtop
	 */
	private WebTopResponse createWUCDialog(HttpServletRequest request, UserContext userContext)
	{
		HttpSession session = request.getSession();
		String language = getLanguage(request);
		String title;
		if (userContext != null)
		{
			title = i18n(language, "webtop.modprofile.title");
		}
		else
		{
			title = i18n(language, "webtop.newprofile.title");
		}

		StringBuffer xmldata = new StringBuffer();
		xmldata.append("<DIALOG NAME=\"");
		xmldata.append(title);

		// 2 columns
		xmldata.append("\"" + " COLS=\"2\"" + ">");
		// groups definition : name + default
		xmldata.append("<GROUP ADD=\"COL\" COLS=\"2\" COLSPAN=\"2\" >");
		xmldata.append("<EDIT NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.group1.name"));
		xmldata.append("\" ID=\"env.name\" DOMAIN=\"mandatory\" SIZE=\"15\" >");
		if (userContext != null)
		{
			xmldata.append(userContext.getWUCName());
		}

		xmldata.append("</EDIT>");
		String dlgdefault = "false";
		// Checked when this webtop is the default for the current key.
		if (null != userContext &&  userContext.getWUCName().equals(getDefaultWUC(request)))
			dlgdefault = "true";
		xmldata.append("<CHECKBOX NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.group1.defaultwuc"));
		xmldata.append("\" ID=\"default.wuc\" >" + dlgdefault);
		xmldata.append("</CHECKBOX>");

	
		xmldata.append("</GROUP>");

		// groups definition : skin + language + fonts
		xmldata.append("<GROUP NAME=\"");
		xmldata.append("<strong>" + i18n(language, "webtop.setprofile.group2") + "</strong>");
		xmldata.append("\"" + " COLSPAN=\"2\"" + ">");

		// Select skin
		xmldata.append("<SELECT NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.group2.skin"));
		xmldata.append("\" ID=\"skin\" VALUE=\"");
		// Defaults to "ssa" for a new webtop or when the skin cannot be read.
		xmldata.append(getSkinFromWUC(userContext));
		xmldata.append("\">");
		for (Enumeration e = getAvailableSkins(); e.hasMoreElements();)
		{
			String skinID = (String) e.nextElement();
			String skin = i18n(language, "webtop.skin." + skinID);
			xmldata.append("<OPTION ID=\"");
			xmldata.append(skinID);
			xmldata.append("\" >");
			xmldata.append(skin);
			xmldata.append("</OPTION>");
		}
		xmldata.append("</SELECT>");

		// Select language
		xmldata.append("<SELECT NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.group2.language"));
		xmldata.append("\" ID=\"language\" VALUE=\"");

		// The webtop's language wins, else the request language in lower case; an unknown value
		// falls back to DEFAULT_LANGUAGE.
		String lang_lc = getLanguageFromWUC(userContext, language);
		if (!LanguageToLCConverter.hasAvailableLanguage(lang_lc))
		{
			lang_lc = LanguageToLCConverter.DEFAULT_LANGUAGE;
		}

		xmldata.append(lang_lc);
		xmldata.append("\">");
		for (Enumeration e = getAvailableLanguages(); e.hasMoreElements();)
		{
			String lang = (String) e.nextElement();
			String langTranslated = i18n(language, "webtop.lang." + lang);
			if (langTranslated == null || langTranslated.startsWith("Untranslatable text ("))
			{
				// An untranslated language name is capitalised from its id: "ENGLISH" gives
				// "English".
				langTranslated = lang.substring(0, 1).toUpperCase() + lang.substring(1, lang.length()).toLowerCase();
			}

			xmldata.append("<OPTION ID=\"");
			xmldata.append(lang);
			xmldata.append("\">");
			xmldata.append(langTranslated);
			xmldata.append("</OPTION>");
		}
		xmldata.append("</SELECT>");

		// Select Fonts
		xmldata.append("<SELECT NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.group2.font"));
		xmldata.append("\" ID=\"font\" VALUE=\"");

		xmldata.append(getFontFromWUC(userContext));
		xmldata.append("\">");
		xmldata.append("</SELECT>");
		//
		xmldata.append("<SELECT NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.group2.fixedfont"));
		xmldata.append("\" ID=\"fixedfont\" VALUE=\"");

		xmldata.append(getFixedFontFromWUC(userContext));
		xmldata.append("\">");
		xmldata.append("</SELECT>");

		xmldata.append("</GROUP>");

		// Backend Groups; one group per backend
		xmldata.append("<GROUP NAME=\"");
		xmldata.append("<strong>" + i18n(language, "webtop.setprofile.group4") + "</strong>");
		xmldata.append("\" ADD=\"COL\" COLS=\"2\" COLSPAN=\"2\">");

		Collection availableBackends = getAvailableBackends();
		for (Iterator iter = availableBackends.iterator(); iter.hasNext();)
		{
			String backendName = (String) iter.next();

			// Enable Checkbox
			xmldata.append("<CHECKBOX NAME=\"");
			xmldata.append(i18n(language, backendName));
			xmldata.append("\" ID=\"target.");
			xmldata.append(backendName);
			// Toggling the checkbox enables or disables the configure button with the matching ID.
			xmldata.append("\" ONCLICK=\"dlg.setElementEnableState(&apos;configure.");
			xmldata.append(backendName);
			xmldata.append("&apos;, this.checked )\">");
			// A new webtop (null) shows every backend checked. An existing one shows a backend
			// checked only when its fragment exists.
			String checked = (!isBackendEnabled(userContext, backendName) && userContext != null) ? "" : "TRUE";
			xmldata.append(checked);

			xmldata.append("</CHECKBOX>");

			boolean debugConnection = session != null && "true".equals(session.getAttribute("debug.connection"));
			// Configure button
			if (isBackendConfigurable(backendName, request))
			{
				xmldata.append("<BUTTON NAME=\"");
				xmldata.append(i18n(language, "webtop.setprofile.configure"));
				xmldata.append("\" ID=\"configure.");
				xmldata.append(backendName);
				xmldata.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" ");
				xmldata.append(" LOCATION=\"INLINE\" TOOLTIP=\"");
				xmldata.append(i18n(language, "webtop.setprofile.configure.tooltip"));
				xmldata.append("\"/>");
			}
			else
			// no configure button
			{
				xmldata.append("<LABEL NAME=\" \"/>");
			}
		}
		xmldata.append("</GROUP>");

		// groups definition : ok/cancel
		xmldata.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\" COLSPAN=\"2\">");

		// OK button
		xmldata.append("<BUTTON  NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.ok"));
		xmldata
				.append("\" ID=\"modify.ok\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
		xmldata.append(i18n(language, "webtop.setprofile.ok.tooltip"));
		xmldata.append("\"/>");

		// Cancel button
		xmldata.append("<BUTTON  NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.cancel"));
		xmldata.append("\" ID=\"modify.cancel\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
		xmldata.append(i18n(language, "webtop.setprofile.cancel.tooltip"));
		xmldata.append("\"/>");
		xmldata.append("</GROUP>");

		// field validation by domain specification
		xmldata.append("<DOMAINS>");
		// Allowed characters are letters, digits, space, '_' and '-'. checkWucName also checks
		// names on the server.
		xmldata.append("<DOMAIN ID=\"mandatory\" REQUIRED=\"YES\" VALID=\"[a-zA-Z0-9 _\\-]\"/>");
		xmldata.append("</DOMAINS>");

		xmldata.append("</DIALOG>");

		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("dialog", xmldata.toString());
		return xmlresponse;
	}

	/**
	 * splitString must not be empty: indexOf("") is 0 and the loop would never advance. Example:
	 * split("a;b;;c;", ";") gives [a, b, "", c]; a trailing empty piece is dropped.
	 */
	private final static Vector split(String source, String splitString)
	{
		Vector destination = new Vector();
		int splitLength = splitString.length();
		int previousIndexOf = source.indexOf(splitString);
		while (previousIndexOf > -1)
		{
			destination.addElement(source.substring(0, previousIndexOf));
			source = source.substring(previousIndexOf + splitLength);
			previousIndexOf = source.indexOf(splitString);
		}
		if (source != null && !"".equals(source))
		{
			destination.addElement(source);
		}
		return destination;
	}

	/**
	 * Fills the modify credentials dialog that is shown when the credentials
	 * of a backend are empty or invalid.
	 * 
	 * @param backendName
	 *            the backend the credentials belong to
	 * @param username
	 *            the current username
	 * @param password
	 *            the current password
	 * @param wucName
	 *            name of the webtop being opened
	 * @param language
	 *            the language for the translation
	 */
	private WebTopResponse createModifyCredentialsDialog(String backendName, String username, String password,
			String wucName, String language)
	{
		String label_name = i18n(language, "erp.login.group1.name"); // Authentication,
		String label_password = i18n(language, "erp.login.group1.password"); // Password
		String buttonvalue_validate = i18n(language, "webtop.setprofile.validate"); // Validate
		StringBuffer xmldata = new StringBuffer();

		// An empty username selects the "no credentials" text; otherwise the change-password text
		// is used.
		if (username.equals(""))
		{
			xmldata.append("<DIALOG NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.empty"));
			xmldata.append("\">");

			xmldata.append("<GROUP>");
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.emptylabel1"));
			xmldata.append(" ");
			xmldata.append(i18n(language, backendName));
			xmldata.append(" ");
			xmldata.append(i18n(language, "webtop.modifycredentials.emptylabel2"));
			xmldata.append("\"/><LABEL NAME=\"\"/></GROUP>");
		}
		else
		{
			xmldata.append("<DIALOG NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.title"));
			xmldata.append("\">");

			xmldata.append("<GROUP>");
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.changepassword1"));
			xmldata.append(" ");
			xmldata.append(i18n(language, backendName));
			xmldata.append("\"/>");
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.changepassword2"));
			xmldata.append("\"/></GROUP>");

			xmldata.append("<GROUP>");
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.changepasswordnote1"));
			xmldata.append("\"/>");
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.changepasswordnote2"));
			xmldata.append(" ");
			xmldata.append(i18n(language, backendName));
			xmldata.append("\"/>");
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, "webtop.modifycredentials.changepasswordnote3"));
			xmldata.append("\"/>");
			xmldata.append("</GROUP>");
		}

		xmldata.append("<GROUP COLSPAN=\"2\">");
		xmldata.append("<EDIT NAME=\"");
		xmldata.append(label_name);
		xmldata.append("\" ID=\"user\" SIZE=\"15\">");
		xmldata.append(username);
		xmldata.append("</EDIT>");

		xmldata.append("<PASSWORD NAME=\"");
		xmldata.append(label_password);
		xmldata.append("\" ID=\"password\" SIZE=\"15\" ENCRYPT=\"TRUE\">");
		// The current password is put into the field as given.
		xmldata.append(password);
		xmldata.append("</PASSWORD></GROUP>");
		xmldata.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");
		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.ok"));
		// The backend is appended to the IDs so that handleModifyCredentials and
		// handleValidateCredentials can parse it back.
		xmldata.append("\"   ID=\"modifycredentials.ok." + backendName + "\"" + "   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" />");
		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.cancel"));
		xmldata.append("\"   ID=\"modifycredentials.cancel\"" + "   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" />");

		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(buttonvalue_validate);
		xmldata.append("\" ID=\"validatecredentials." + backendName + "\"" + "   TARGET=\"webtop\"");
		xmldata
				.append(" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
		xmldata.append(i18n(language, "webtop.setprofile.validate.tooltip"));
		xmldata.append("\"/>");
		xmldata.append("</GROUP>");
		xmldata.append("</DIALOG>");

		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("dialog", xmldata.toString());
		return xmlresponse;
	}


	/**
	 * Generates and fills the 1st Configure dialog that has to be send back.
	 * Before, a backup of the backend's wuc fragment is made so that it can be
	 * restored on cancel.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param webtopUsername
	 *            webtop username
	 * @param language
	 *            the language for the translation
	 * @param backendName
	 *            the backend being configured
	 * @throws WebTopException
	 *             when there is a problem creating the new dialog
	 */
	private WebTopResponse createFirstConfigureDialog(HttpServletRequest request, String webtopUsername,
			String language, String backendName) throws WebTopException
	{
			HttpSession session = getHttpSession(request);
			UserContext userContext = getCurrentWucObject(session);
			try
			{
				// The backup is made only if none exists yet. Repeated configure runs therefore
				// keep the state from before the first one, until modify.ok drops it or a cancel
				// restores it.
				if (!userContext.existsWUCFragment(backendName + "_BACKUP"))
				{
					userContext.copyWUCFragment(backendName,backendName + "_BACKUP");
				}
			    StringBuffer xmldata = new StringBuffer();
		        xmldata.append("<DIALOG NAME=\"");
		        xmldata.append(i18n(language, "webtop.setprofile.configuretitle"));
		        xmldata.append(" (");
		        xmldata.append(i18n(language, backendName));
		        xmldata.append(")\">");
			    // The wizard always starts at dialog 0.
			    int objectNumber = 0;
				IConfigurator configurator = getConfigurator(backendName);
				xmldata.append(configurator.getSettingsDialog(backendName, objectNumber, language, request));	
		        String buttons;
				buttons = computeDialogButtons(webtopUsername, language, objectNumber, configurator,
						backendName, request);	
		        xmldata.append(buttons);
		        xmldata.append("</DIALOG>");
		
		        WebTopResponse xmlresponse = new WebTopResponse();
		        xmlresponse.setArg("dialog", xmldata.toString());
		        return xmlresponse;
				
			}
			catch (UserContextException e)
			{
		        throw WebTopException.createWebtopFatalException(null, "UserContext failure", e, false);
			}
		}
	
	/**
	 * Generates and fills the remove webtop dialog that has to be send back.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param wucName
	 *            the webtop to remove
	 */
	private WebTopResponse createRemoveWucDialog(HttpServletRequest request, String wucName)
	{
		String language = getLanguage(request);
		checkWucName(wucName);
		// The name is recorded as current, so returning to the selection dialog preselects it.
		setCurrentWucName(wucName, getHttpSession(request));

		// Confirmation message. Depends if it is a template profile or not
		String data_valuemessage = i18n(language, "webtop.delprofile.group1.message");
		// A webtop whose name is also a template gets a different confirmation text.
		if (UserContext.existsWUCName("templates", wucName))
		{
			data_valuemessage = i18n(language, "webtop.deltemplateprofile.group1.message");
		}

		StringBuffer xmldata = new StringBuffer();
		xmldata.append("<DIALOG NAME=\"");
		xmldata.append(i18n(language, "webtop.delprofile.title"));
		xmldata.append("\">");

		// Group definition for displaying the name and the confirmation message
		xmldata.append("<GROUP NAME=\"");
		xmldata.append(i18n(language, "webtop.delprofile.group1"));
		xmldata.append("\">");
		// Name
		xmldata.append("<EDIT ID=\"wuc.name\" NAME=\"");
		xmldata.append(i18n(language, "webtop.delprofile.group1.name"));
		xmldata.append("\" READONLY=\"YES\">");
		xmldata.append(wucName);

		xmldata.append("</EDIT></GROUP><GROUP>");
		xmldata.append("<LABEL NAME=\"");
		xmldata.append(data_valuemessage);
		xmldata.append("\"/>");
		xmldata.append("</GROUP>");

		// Definition of Ok and Cancel buttons
		xmldata.append("<GROUP ID=\"NAVBAR\" ADD=\"COLS\" ALIGN=\"CENTER\">");
		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(i18n(language, "webtop.delprofile.yes"));
		xmldata
				.append("\" ID=\"wuc.remove.ok\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\"/>");
		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(i18n(language, "webtop.delprofile.no"));
		// "No" reuses the button.login method, which returns to the selection dialog.
		xmldata
				.append("\" ID=\"button.login\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" />");
		xmldata.append("</GROUP></DIALOG>");

		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("dialog", xmldata.toString());
		return xmlresponse;
	}

	/**
	 * Creates the disabledbackends dialog that is shown when one or more
	 * backends could not be connected. The list of backends with their reason
	 * is sent to the client.
	 * 
	 * @param request
	 *            contains the http request parameters
	 */
	private WebTopResponse createDisabledBackendsDialog(HttpServletRequest request)
	{
		HttpSession session = getHttpSession(request);
		String language = getLanguage(request);

		// Must not be null; the only caller runs after a non-empty check. Hashtable key order is
		// not defined.
		Hashtable disabledBackends = getDisabledBackends(session);

		StringBuffer xmldata = new StringBuffer();
		xmldata.append("<DIALOG NAME=\"");
		xmldata.append(i18n(language, "webtop.disabled.title"));
		xmldata.append("\"><GROUP>");
		xmldata.append("<LABEL NAME=\"");
		xmldata.append(i18n(language, "webtop.disabled.noconnection"));
		xmldata.append("\"/><LABEL NAME=\"\"/>");

		Enumeration e = disabledBackends.keys();
		while (e.hasMoreElements())
		{
			String backendName = (String) e.nextElement();
			String message = (String) disabledBackends.get(backendName);
			xmldata.append("<LABEL NAME=\"");
			xmldata.append(i18n(language, backendName));
			xmldata.append(": ");
			xmldata.append(message);
			xmldata.append("\"/>");
		}
		xmldata.append("</GROUP>");
		xmldata.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");

		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.ok"));
		xmldata
				.append("\"   ID=\"disabledbackends.ok\"   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\"/>");

		xmldata.append("</GROUP></DIALOG>");
		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("dialog", xmldata.toString());
		return xmlresponse;
	}

	/**
	 * Generates a warning that a renamed template profile has not been
	 * replaced, so the template profile itself still exists with unchanged
	 * parameters.
	 * 
	 * @param request
	 *            contains the http request parameters
	 */
	private WebTopResponse createRenamedTemplateWucWarningDialog(HttpServletRequest request)
	{
		String language = getLanguage(request);

		StringBuffer xmldata = new StringBuffer();
		xmldata.append("<DIALOG NAME=\"");
		xmldata.append(i18n(language, "webtop.renamewarning.title"));
		xmldata.append("\"><GROUP>");
		xmldata.append("<LABEL NAME=\"");
		xmldata.append(i18n(language, "webtop.renamewarning.message"));
		xmldata.append("\"/>");
		xmldata.append("<LABEL NAME=\"\"/></GROUP>");
		xmldata.append("<GROUP ADD=\"COL\" ALIGN=\"CENTER\">");

		xmldata.append("<BUTTON NAME=\"");
		xmldata.append(i18n(language, "webtop.setprofile.ok"));
		xmldata
				.append("\"   ID=\"renamewucwarning.ok\"   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\"/>");

		xmldata.append("</GROUP></DIALOG>");
		WebTopResponse xmlresponse = new WebTopResponse();
		xmlresponse.setArg("dialog", xmldata.toString());
		return xmlresponse;
	}

	/**
	 * Computes the buttons of a wizard dialog according to the language and the
	 * dialogs that are still expected to come.
	 * 
	 * @param username
	 *            webtop username
	 * @param language
	 *            The language coming from the client. For the
	 *            translation/conversion
	 * @param dialogIndex
	 *            index of the dialog that has already been created
	 * @param configurator
	 *            instance of the expected configurator for the current backend
	 * @param backendName
	 *            the name of the backend being configured
	 * @return a String representation of the correct buttons for the given
	 *         parameters
	 */
	private String computeDialogButtons(String username, String language, int dialogIndex, IConfigurator configurator,
			String backendName, HttpServletRequest request)
	{
		AbstractBackend backend = s_webtopProperties.getBackend(backendName);
		StringBuffer buttonbuffer = new StringBuffer();
		buttonbuffer.append("<GROUP ADD=\"COL\" ALIGN=\"RIGHT\">");
		String next_enableflag = "FALSE";
		String finish_enableflag = "FALSE";
		String back_enableflag = "FALSE";
		int back_dialogIndex = 0;

		// Finish is enabled when no further configurator dialog and no automatic override dialog
		// will follow; otherwise Next is enabled.
		if ((!configurator.hasDialog(dialogIndex + 1, request))
				&& (!backend.autoShowOverrideCredentials() || !s_loginParameters.getAuthorizer().canUserOverridePassword(
						username)))
		{
			finish_enableflag = "TRUE";
		}
		else
		{
			next_enableflag = "TRUE";
		}

		// canContinue() false disables both Next and Finish.
		if (!configurator.canContinue())
		{
			next_enableflag = "FALSE";
			finish_enableflag = "FALSE";
		}

		// Back is enabled only from index 1 on and posts index-1.
		if (dialogIndex != 0)
		{
			back_enableflag = "TRUE";
			back_dialogIndex = dialogIndex - 1;
		}

		// Cancel button
		buttonbuffer.append("<BUTTON NAME=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.cancel"));
		buttonbuffer.append("\" ID=\"wizard.cancel." + backendName + ".");
		buttonbuffer.append(dialogIndex);
		buttonbuffer.append("\" TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" TOOLTIP=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.cancel.tooltip"));
		buttonbuffer.append("\"/>");

		// Back button
		buttonbuffer.append("<BUTTON NAME=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.back"));
		buttonbuffer.append("\" ID=\"wizard.back.");
		buttonbuffer.append(backendName);
		buttonbuffer.append(".");
		buttonbuffer.append(back_dialogIndex);
		buttonbuffer.append("\"" + "   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" LOCATION=\"BOTTOM\" ENABLED=\"");
		buttonbuffer.append(back_enableflag);
		buttonbuffer.append("\" TOOLTIP=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.back.tooltip"));
		buttonbuffer.append("\"/>");

		// Next button
		buttonbuffer.append("<BUTTON NAME=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.next"));
		buttonbuffer.append("\" ID=\"wizard.next.");
		buttonbuffer.append(backendName);
		buttonbuffer.append(".");
		// Next posts index+1; handleWizard subtracts 1 again to find the submitted dialog.
		// Example: from dialog 2 the ID is "wizard.next.erp.3".
		buttonbuffer.append(dialogIndex + 1);
		buttonbuffer
				.append("\"   TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" ENABLED=\"");
		buttonbuffer.append(next_enableflag);
		buttonbuffer.append("\" TOOLTIP=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.next.tooltip"));
		buttonbuffer.append("\"/>");

		// Finish button
		buttonbuffer.append("<BUTTON NAME=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.finish"));
		buttonbuffer.append("\" ID=\"wizard.finish.");
		buttonbuffer.append(backendName);
		buttonbuffer.append(".");
		buttonbuffer.append(dialogIndex);
		buttonbuffer
				.append("\"     TARGET=\"webtop\" SERVICE=\"UserSettingsServlet\" DEFAULT=\"TRUE\" LOCATION=\"BOTTOM\" ENABLED=\"");
		buttonbuffer.append(finish_enableflag);
		buttonbuffer.append("\" TOOLTIP=\"");
		buttonbuffer.append(i18n(language, "webtop.setprofile.finish.tooltip"));
		buttonbuffer.append("\"/>");
		buttonbuffer.append("</GROUP>");
		return buttonbuffer.toString();
	}

	/**
	 * Creates a new user context after checking that the name is filled in and
	 * not used yet.
	 * 
	 * @param wucName
	 *            UserContext name
	 * @param webtopUsername
	 *            Webtop username
	 * @return UserContext new empty UserContext
	 * @throws WebTopException
	 *             Thrown when the wucname is empty or already exists.
	 */
	private UserContext createNewUsercontext(String wucName, String webtopUsername, HttpSession session)
			throws WebTopException
	{
		UserContext newUserContext = null;
		// A missing name and a name with path elements are rejected before the duplicate check.
		if (wucName == null || wucName.equals(""))
		{
			throw WebTopException.createGeneralException("webtop.modprofile.nowucname", null, null, true);

		}
		checkWucName(wucName);
		// check if this name already exists
		if (UserContext.existsWUCName(webtopUsername, wucName))
		{
			// A duplicate name gets a different message when Baan authentication uses several
			// servers with several passwords.
			if (s_webtopProperties.useBaanAuthentication() && s_webtopProperties.hasMultipleBaanServersWithMultiplePasswords())
			{
				throw WebTopException.createGeneralException("webtop.modprofile.alreadyexistsmultienv", null, null, true);
			}
			throw WebTopException.createGeneralException("webtop.modprofile.alreadyexists", null, null, true);
		}
		else
		{
			newUserContext = createUserContext(webtopUsername, wucName, session);
		}
		return newUserContext;
	}

	/**
	 * Opens the indicated user context.
	 * 
	 * @throws WebTopException
	 *             Thrown when the user context cannot be opened
	 */
	private UserContext createUserContext(String webtopUsername, String wucName, HttpSession session)
			throws WebTopException
	{
		checkWucName(wucName);
		UserContext userContext = null;
		try
		{
			userContext = new UserContext(webtopUsername, wucName, session);
		}
		catch (UserContextException e)
		{
			throw WebTopException.createWebtopFatalException(null,
					"Unable to open WUC ", e, false);
		}
		return userContext;
	}

	/**
	 * Checks that a webtop name denotes a single entry in the user's context
	 * directory.
	 * 
	 * @throws WebTopException
	 *             Thrown when the name contains path elements
	 */
	private void checkWucName(String wucName) throws WebTopException
	{
		// null passes. "a/b", "a\\b", "." and ".." are rejected, and File.getName catches any
		// other separator of the platform.
		if (wucName != null
				&& (wucName.indexOf('/') != -1 || wucName.indexOf('\\') != -1 || ".".equals(wucName)
						|| "..".equals(wucName) || !new File(wucName).getName().equals(wucName)))
		{
			throw WebTopException.createWebtopFatalException(null, "Invalid WUC name", null, false);
		}
	}

	private void storeUserContextInSession(UserContext userContext, HttpSession session) throws WebTopException
	{
		String wucName;
		wucName = userContext.getWUCName();
		setCurrentWucName(wucName, session);

		setCurrentWucObject(userContext, session);
	}

	/**
	 * Saves all data of the complete filled webtop dialog to the UserContext.
	 * Note: Parameters with empty 'values' (null in html) are discarded.
	 * 
	 * @param request
	 *            contains the http request parameters
	 * @param response
	 *            the http servlet response
	 */
	private void saveWebtopSettingsToWUC(UserContext userContext, HttpServletRequest request,
			HttpServletResponse response) throws WebTopException
	{
		try
		{
			// if no backends are enabled, creation of webtop context is not
			// allowed
			// unless there are no backends at all (then of course they are
			// never
			// enabled).
			if (getAvailableBackendsCount() > 0)
			{
				// Every available backend must post target.<backend>; "-1" means checked.
				boolean isAtLeastOneBackendAvailable = false;
				Collection backends = getAvailableBackends();
				for (Iterator iter = backends.iterator(); iter.hasNext();)
				{
					String backendName = (String) iter.next();
					String isBackendSelected = request.getParameter("target." + backendName);
					if (isBackendSelected.equals("-1"))
					{
						isAtLeastOneBackendAvailable = true;
						break;
					}

				}
				if (!isAtLeastOneBackendAvailable)
				{
					throw WebTopException.createGeneralException("webtop.modprofile.nobackends",null,null,true);
				}
			}
			// Saving the skin information to the user context
			String skin = request.getParameter("skin");
			if (skin != null)
			{
				// Each value is replaced by deleting the fragment and adding it again.
				userContext.deleteWUCFragment("webtop", "framework", "look");
				Element webtopElement = userContext.addWUCFragment("webtop", "framework", "look", "NameValue");
				userContext.setWUCValue(webtopElement, "skin=" + skin);
			}

			// Saving the language information to the user context
			String language = request.getParameter("language");
			if (language != null)
			{
				userContext.deleteWUCFragment("webtop", "framework", "i18n");
				Element webtopElement = userContext.addWUCFragment("webtop", "framework", "i18n", "NameValue");
				userContext.setWUCValue(webtopElement, "lang=" + language);
			}

			// Saving the font information to the user context
			String font = request.getParameter("font");
			if (font != null)
			{
				userContext.deleteWUCFragment("webtop", "framework", "font");
				Element webtopElement = userContext.addWUCFragment("webtop", "framework", "font", "NameValue");
				userContext.setWUCValue(webtopElement, "" + font);
			}

			String fixedfont = request.getParameter("fixedfont");

			if (fixedfont != null)
			{
				userContext.deleteWUCFragment("webtop", "framework", "fixedfont");
				Element webtopElement = userContext.addWUCFragment("webtop", "framework", "fixedfont", "NameValue");
				userContext.setWUCValue(webtopElement, "" + fixedfont);
			}

			Collection backends = getAvailableBackends();
			for (Iterator iter = backends.iterator(); iter.hasNext();)
			{
				String backendName = (String) iter.next();

				// Saving the backend information to the user context -enable or
				// disable
				String isBackendSelected = request.getParameter("target." + backendName);
				if (isBackendSelected.equals("-1"))
				{
					LOG.debug("enabling backend " + backendName);

					if (!userContext.existsWUCFragment(backendName))
					{
						userContext.addWUCFragment(backendName);
					}
				}
				else
				{
					userContext.deleteWUCFragment(backendName);
				}
			}

			// Special handling of the Baan environment
			HttpSession session = request.getSession();
			String env = getBaanAuthenticationEnvironment(session);

			// Saving the default webtop to defs.properties
			String defaultWuc = request.getParameter("default.wuc");
			if (null != defaultWuc)
			{
				StringBuffer defsFile = new StringBuffer();
				StringBuffer idBuffer = new StringBuffer();
				Properties defaultWUCS = getDefaultWUCS(request, defsFile, idBuffer);
				try
				{
					// "-1" makes this webtop the default for the key. Any other value removes the
					// entry only if this webtop is the current default. Example: key "prod" set to
					// "Sales"; unchecking on "Sales" removes "prod".
					if (defaultWuc.equals("-1") == false && userContext.getWUCName().equals(defaultWUCS.getProperty(idBuffer.toString())))
					{
						// case of removing this webtop from defs.properties
						defaultWUCS.remove(idBuffer.toString());
					}
					else if (defaultWuc.equals("-1"))
					{
						defaultWUCS.setProperty(idBuffer.toString(), userContext.getWUCName());
					}
					// The whole file is rewritten; errors are only printed.
					defaultWUCS.save(new FileOutputStream(defsFile.toString()), "");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// The environment from the session is stored for debug logins and for Baan
			// authentication with a single server or several servers with several passwords.
			if ("true".equals(session.getAttribute("debug.connection"))
					|| (s_webtopProperties.useBaanAuthentication() && (s_webtopProperties
							.hasMultipleBaanServersWithMultiplePasswords() || s_webtopProperties.hasSingleBaanServer())))
			{
				userContext.deleteWUCFragment("erp", "settings", "environment", "baan.environment");
				Element envElement = userContext.addWUCFragment("erp", "settings", "environment", "baan.environment");
				userContext.setWUCValue(envElement, env);
			}

		}
		catch (UserContextException e)
		{
			throw WebTopException.createSessionFatalException(null,
					"Unable to save WUC ", e, false);
		}
	}

	/**
	 * Saves the override credentials of the indicated backend to the
	 * UserContext.
	 */
	private void saveCredentialsToWuc(String backendName, boolean modifyWarningDialog, String username,
			String password, UserContext userContext)
	{
		try
		{
			// Any earlier override entry is deleted first, so exactly one override/user/password
			// triple remains.
			userContext.deleteWUCFragment(backendName, "overridecredentials", backendName);

			Element overrideElement = userContext.addWUCFragment(backendName, "overridecredentials", backendName,
					"override");
			if (modifyWarningDialog)
			{
				userContext.setWUCValue(overrideElement, "TRUE");
			}
			else
			{
				userContext.setWUCValue(overrideElement, "FALSE");
			}

			Element userElement = userContext.addWUCFragment(backendName, "overridecredentials", backendName, "user");
			userContext.setWUCValue(userElement, username);

			Element passwordElement = userContext.addWUCFragment(backendName, "overridecredentials", backendName,
					"password");
			// The password is stored as posted.
			userContext.setWUCValue(passwordElement, password);
		}
		catch (UserContextException e)
		{
			LOG.fatal("could not save password ", e);
		}
	}

	/**
	 * Adds the credentials of every enabled backend to the session context.
	 * 
	 * @param request
	 *            contains the http request parameters
	 */
	private void addCredentialsToHttpSession(HttpServletRequest request)
	{
		// A null current object makes every backend count as enabled.
		UserContext userContext = getCurrentWucObjectFromRequest(request);
		Collection backends = getAvailableBackends();
		for (Iterator iter = backends.iterator(); iter.hasNext();)
		{
			String backendName = (String) iter.next();
			if (isBackendEnabled(userContext, backendName))
			{
				AbstractBackend backend = s_webtopProperties.getBackend(backendName);
				backend.addBackendCredentialsToHttpSession(request);
			}
		}
	}

	/**
	 * Renames the current Usercontext. Valid name is checked before renaming is
	 * performed
	 * 
	 * @param newName
	 *            The new name for the usercontext
	 */
	private void renameCurrentWuc(String newName, HttpSession session)
	{
		UserContext userContext = getCurrentWucObject(session);
		String webtopUsername = getWebtopUsername(session);
		checkWucName(newName);
		try
		{
			// A rename onto an existing name is rejected with the same messages as
			// createNewUsercontext.
			if (UserContext.existsWUCName(webtopUsername, newName))
			{
				if (s_webtopProperties.useBaanAuthentication() && s_webtopProperties.hasMultipleBaanServersWithMultiplePasswords())
				{
					throw WebTopException.createGeneralException("webtop.modprofile.alreadyexistsmultienv", null, null, true);
				}
				throw WebTopException.createGeneralException("webtop.modprofile.alreadyexists", null, null, true);
			}

			userContext.rename(newName);
			setCurrentWucName(newName, session);
		}
		catch (UserContextException e)
		{
		}
	}

	private String computeWebtopURL(HttpServletRequest request) throws WebTopException
	{
		HttpSession session = getHttpSession(request);
		String webtopUsername = getWebtopUsername(session);
		String currentWucName = getCurrentWucName(session);
		Hashtable disabledBackends = getDisabledBackends(session);
		if (disabledBackends == null)
		{
			disabledBackends = new Hashtable();
		}

		// params and lcParams stay empty; they only occupy their place in the URL.
		String params = "";
		String startParams = "";

		String paramSep = "&";
		// Starts with "&". Example result:
		// "<virtdir>/webtop.htm?&system=erp&lang=english&startupbackend=erp".
		String langfilterParams = paramSep;
		String targetParams = "";
		String lcParams = "";

		String startupbackend = request.getParameter("startupbackend");
		String startupform = request.getParameter("startupform");
		String redirectParams = "";
		try
		{
			UserContext userContext = new UserContext(webtopUsername, currentWucName);
			// The webtop stores the value as "lang=xx", so it is appended as it is.
			String language = userContext.getWUCValue("webtop", "framework", "i18n", "NameValue");
			if (language == null)
			{
				String lang = request.getParameter("language");
				if (lang == null)
					lang = LanguageToLCConverter.DEFAULT_LANGUAGE;

				String langFilter = "lang=" + lang;
				langfilterParams += langFilter;
			}
			else
			{
				langfilterParams += language;
			}
			// add the enabled backends and their dependent backends
			Collection backends = getAvailableBackends();
			for (Iterator iter = backends.iterator(); iter.hasNext();)
			{
				String backendName = (String) iter.next();
				// Backends in the disabled list are left out of the URL.
				if (isBackendEnabled(userContext, backendName) && !disabledBackends.containsKey(backendName))
				{
					AbstractBackend backend = s_webtopProperties.getBackend(backendName);
					String additionalSystemsForBackend = "";
					boolean parentBackendMustBeHidden = false;
					boolean onlyWithOtherBackendsThatMustBeVisible = false;
					for (Enumeration dependenciesEnumeration = backend.getDependentBackends(); dependenciesEnumeration
							.hasMoreElements();)
					{
						String dependencyBackend = ((String) dependenciesEnumeration.nextElement());
						AbstractBackend dependencyBackendObject = s_webtopProperties.getBackendByClassName(dependencyBackend);
						if (dependencyBackendObject != null)
						{
							if (dependencyBackendObject.mustBeHiddenInFrontEnd(request))
							{
								additionalSystemsForBackend += "&hiddenSystem=" + dependencyBackendObject.getIdentifier();
							}
							else
							{
								additionalSystemsForBackend += "&system=" + dependencyBackendObject.getIdentifier();
								if (dependencyBackendObject.dependsOnBackendMustBeHiddenInFrontEnd(request))
								{
									parentBackendMustBeHidden = true;
								}
								else
								{
									onlyWithOtherBackendsThatMustBeVisible = true;
								}

							}
						}
					}
					// The parent is hidden when it must be hidden itself, or when a visible
					// dependent asks for it to be hidden and no visible dependent asks for it to
					// be visible.
					if (backend.mustBeHiddenInFrontEnd(request)
							|| (parentBackendMustBeHidden && !onlyWithOtherBackendsThatMustBeVisible))
					{
						targetParams += "&hiddenSystem=" + backendName;
					}
					else
					{
						targetParams += "&system=" + backendName;
					}
					targetParams += additionalSystemsForBackend;

				}

			}

			if (startupbackend != null)
			{
				startParams = "&startupbackend=" + startupbackend;
			}

			if (startupform != null)
			{
				startParams += "&startupform=" + startupform;
			}

			for (Enumeration enumeration = request.getParameterNames(); enumeration.hasMoreElements();)
			{
				String key = (String) enumeration.nextElement();
				// Any other startup* parameter is passed on as given, without URL encoding.
				if (key.startsWith("startup") && !key.equalsIgnoreCase("startupform")
						&& !key.equalsIgnoreCase("startupbackend"))
				{
					String value = request.getParameter(key);
					redirectParams += "&" + key + "=" + value;
				}
			}

		}
		catch (UserContextException e)
		{
			throw WebTopException.createWebtopFatalException(null, "Cannot get settings from usercontext", e, false);
		}

		String webtopURLWithoutVirtDir = "webtop.htm?" + params + targetParams + lcParams + langfilterParams
				+ startParams + redirectParams;
		// A posted webtop.virtual.dir takes precedence over the computed one.
		String webtopVirtDir = request.getParameter("webtop.virtual.dir");
		if (webtopVirtDir == null)
		{
			webtopVirtDir = getVirtualDirectory(request);
		}
		String webtopURL = webtopVirtDir + "/" + webtopURLWithoutVirtDir;
		return webtopURL;
	}

	/**
	 * Returns all available wucs for the indicated user and makes sure that
	 * templates get to the user context of the indicated user.
	 * 
	 * @param username
	 *            webtop username
	 * @return the available wucs
	 */
	private Vector listAvailableWUCs(String username, String baanAuthenticationEnvironment, boolean debugConnection)
			throws WebTopException
	{

		UserContext newUserContext = null;
		Vector activeList = new Vector();
		try
		{
			String[] templateNames = UserContext.listWUCNames("templates");
			
			if (templateNames != null)
			{
				for (int i = 0; i < templateNames.length; i++)
				{
					// A template is copied to the user whenever the user lacks that name, so
					// removed or renamed template copies come back on the next listing.
					if (!UserContext.existsWUCName(username, templateNames[i]))
					{
						newUserContext = new UserContext("templates",templateNames[i]);
						newUserContext.copyTo(username);
					}
				}
			}
	
			String[] wucNames = UserContext.listWUCNames(username);
			if (wucNames != null)
			{
				for (int i = 0; i < wucNames.length; i++)
				{
					if (!needsWucToBeFiltered(username, wucNames[i], baanAuthenticationEnvironment, debugConnection))
					{
						activeList.addElement(wucNames[i]);
					}
				}
			}
		}catch (UserContextException e)
		{
			throw WebTopException.createWebtopFatalException(null,"Could not get list of UserContexts",e,false);
		}
		return activeList;

	}

	private boolean needsWucToBeFiltered(String username, String wucName, String baanAuthenticationEnvironment,
			boolean debugConnection) throws UserContextException, WebTopException
	{
		// Without a login environment, no webtop is ever filtered.
		if (baanAuthenticationEnvironment == null) { return false; }
		
		boolean filter = false;
		
		if (debugConnection) 
		{
			filter = true;
		}
		else 
		{
			if (s_webtopProperties.useBaanAuthentication() && (s_webtopProperties.hasMultipleBaanServersWithMultiplePasswords() || s_webtopProperties.hasSingleBaanServer()))
			{
				filter = true;
			}
		}
		
		if (filter)
		{
			// the WUC is filtered if it is for another environment than the current login environment
			filter = !baanAuthenticationEnvironment.equals((new UserContext(
					username, wucName)).getWUCValue("erp", "settings", "environment", "baan.environment"));
		}

		return filter;
	}

	private Enumeration getAvailableSkins()
	{
		return s_webtopProperties.getSkins();
	}

	private Enumeration getAvailableLanguages()
	{
		return s_webtopProperties.getLanguages();
	}

	private Collection getAvailableBackends()
	{
		return s_webtopProperties.getAvailableBackends(false);
	}

	private int getAvailableBackendsCount()
	{
		return getAvailableBackends().size();
	}

	private AbstractBackend getBackend(String systemName)
	{
		return s_webtopProperties.getBackend(systemName);
	}

	private IConfigurator getConfigurator(String systemName)
	{
		return s_webtopProperties.getBackend(systemName).getConfigurator();
	}

	private String getSkinFromWUC(UserContext userContext)
	{
		String skinInWUC = "ssa";
		if (userContext != null)
		{
			try
			{
				String result = userContext.getWUCValue("webtop", "framework", "look", "NameValue");
				// "skin=blue" gives "blue". A missing value fails and is caught, keeping "ssa".
				skinInWUC = result.substring(result.indexOf("=") + 1);
			}
			catch (Exception e)
			{
				LOG.warn("Could not obtain skin from WUC, selecting default skin", e);
			}
		}
		return skinInWUC;
	}

	private String getFontFromWUC(UserContext userContext)
	{
		String fontInWUC = "Default";
		if (userContext != null)
		{
			try
			{
				String result = userContext.getWUCValue("webtop", "framework", "font", "NameValue");
				fontInWUC = result;
			}
			catch (Exception e)
			{
				LOG.warn("Could not obtain font from WUC, selecting default font", e);
			}
		}
		return fontInWUC;
	}

	private String getFixedFontFromWUC(UserContext userContext)
	{
		String fontInWUC = "Default";
		if (userContext != null)
		{
			try
			{
				String result = userContext.getWUCValue("webtop", "framework", "fixedfont", "NameValue");
				fontInWUC = result;
			}
			catch (Exception e)
			{
				LOG.warn("Could not obtain fixed font from WUC, selecting default font", e);
			}
		}
		return fontInWUC;
	}

	private int getFontSizeFromWUC(UserContext userContext)
	{
		int fontSizeInWUC = 10;
		if (userContext != null)
		{
			try
			{
				String result = userContext.getWUCValue("webtop", "framework", "fontsize", "NameValue");
				fontSizeInWUC = Integer.parseInt(result);
			}
			catch (Exception e)
			{
				LOG.warn("Could not obtain fontsize from WUC, selecting default fontsize", e);
			}
		}
		return fontSizeInWUC;
	}

	private String getLanguageFromWUC(UserContext userContext, String language)
	{
		String languageInWuc = null;
		if (userContext != null)
		{
			try
			{
				String result = userContext.getWUCValue("webtop", "framework", "i18n", "NameValue");
				// Same "key=value" form. When nothing is found, language must not be null.
				languageInWuc = result.substring(result.indexOf("=") + 1);
			}
			catch (Exception e)
			{
			}
		}
		return languageInWuc != null ? languageInWuc : language.toLowerCase();
	}
	

	private String getSystemMessageModeFromWUC(UserContext userContext)
	{
		String mode = "loginandnewmessage";
		if (userContext != null)
		{
			try
			{
				String result = userContext.getWUCValue("erp", "BaanERP", "systemMessage", "mode");
				if (result == null || result.equals("")) { return mode; }
				mode = result;
			}
			catch (Exception e)
			{
				LOG.warn("Could not obtain language from WUC, selecting default language", e);
			}
		}
		
		return mode;
	}

	private boolean isBackendEnabled(UserContext userContext, String systemName)
	{
		if (userContext != null)
		{
			try
			{
				// A backend counts as enabled when its fragment exists. A null context or a read
				// error counts as enabled.
				boolean result = userContext.existsWUCFragment(systemName);

				return result;
			}
			catch (UserContextException e)
			{
				LOG
						.warn("Could not obtain backend info from wuc, reverting to default",
								e);
			}
		}
		return true;
	}

	private boolean isBackendConfigurable(String backendName, HttpServletRequest request)
	{
		if (s_webtopProperties.getBackend(backendName).getConfigurator() == null)
		{
			return false;
		}
		IConfigurator configurator = getConfigurator(backendName);
		if (configurator.hasDialog(0, request))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private String i18n(String language, String keyword)
	{
		return ResourceManager.getMessage(language, keyword);
	}

	private HttpSession getHttpSession(final HttpServletRequest request)
	{
		// Never creates a session; callers dereference the result.
		return request.getSession(false);
	}
	private String getWebtopUsername(HttpSession session)
	{
		return (String)session.getAttribute("webtop.user");
	}

	private String getCurrentWucName(HttpSession session)
	{
		return (String)session.getAttribute("webtop.user.context");
	}

	private void setCurrentWucName(String wucName, HttpSession session)
	{
		session.setAttribute("webtop.user.context", wucName);
	}

	private UserContext getCurrentWucObject(HttpSession session)
	{
		return (UserContext)session.getAttribute("webtop.user.context.object");
	}


	private void setCurrentWucObject( UserContext userContext, HttpSession session) {
		session.setAttribute( "webtop.user.context.object", userContext);
	}

	private UserContext getCurrentWucObjectFromRequest(HttpServletRequest request) {
		HttpSession session = getHttpSession(request);
		if (session == null) return null;
		else return getCurrentWucObject(session);
	}

	private String getBaanAuthenticationEnvironment(HttpSession session) {
		// LoginServlet.proceedDebugLogin sets this attribute for debug logins.
		return (String)session.getAttribute("baan.environment");
	}
	
	private Hashtable getDisabledBackends(HttpSession session) {
		return (Hashtable)session.getAttribute("disabled.backends.due.connectionfailure");
	}
	private void setDisabledBackends(Hashtable disabledBackends, HttpSession session) {
		session.setAttribute("disabled.backends.due.connectionfailure",disabledBackends);
	}
}
