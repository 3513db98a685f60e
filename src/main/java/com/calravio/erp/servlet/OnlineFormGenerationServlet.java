/*
 * Drives an online wizard that builds a form cache from an ERP application server. Each request
 * names an "action", and handleSpecificRequestAndResponse dispatches on it. "connect" opens a
 * ConnectionByEnvironment and keeps it in the session, "getinterface" probes the backend to choose
 * an interface type, and "getlangs", "getpackcombs" and "getpacksmods" return lists read through
 * DLL calls. "fill" writes the language map and runs OnlineFormCacheGenerator, and "close"
 * releases the connection. Actions share state through the session attributes "connection",
 * "packcomblist", "languages" and "conversioninfo", so "connect" must come before any action that
 * reads the connection, and "getlangs" must come before "fill" if the language map is to be
 * written.
 */
package com.calravio.erp.servlet;

import com.calravio.eboks.server.LogUtil;
import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.Util;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.cache.ConnectionByEnvironment;
import com.calravio.erp.server.fd.pipeline.cache.OnlineFormCacheGenerator;
import com.calravio.erp.server.fd.pipeline.cache.XFECacheInfo;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The special servlet that allows the user to create a structure of
 * directories containing XFE form definitions and position descriptions
 * retrieved from a LN ERP application server.
 */
public class OnlineFormGenerationServlet extends FormGenerationServlet {
    /**
     * Session key for the language array that "getlangs" stores and "fill" reads and then removes.
     */
    private static final String LANGUAGES         = "languages";

    // Back-end versions as returned by ottdllreadmenu/getbackendversion(),
    // listed from the oldest to the most recent.

    private static final String BAAN_IV = "baaniv";

    private static final String CORELLI = "corelli";

    private static final String REGER = "reger";

    private static final String GEMINI = "gemini";

    /**
     * The list order is the version rank: isGeminiOrLater compares positions from indexOf, so a
     * version missing from this list gets -1 and ranks below all of them.
     */
    private static final List BACKENDVERSIONS = Arrays.asList(new String[] {
        BAAN_IV, CORELLI, REGER, GEMINI});

    /**
     * Texts placed in the "getinterface" response when the package-combination probe fails for a
     * reason other than an unknown function.
     */
    private static final String EXECUTION_FAILURE_MESSAGE = "Failed to execute some function on the ERP Application Server";

    private static final String APPLICATION_SERVER_ERROR  = "Application Server Error";

    /**
     * Attribute names read from the XML nodes returned by the package/module and language DLL
     * calls.
     */
    private static final String SESSIONCOUNT_ATTRIBUTE    = "SESSIONCOUNT";

    private static final String DESCRIPTION_ATTRIBUTE     = "DESCRIPTION";

    private static final String NAME_ATTRIBUTE            = "NAME";

    /**
     * Session key under which "connect" stores the open connection that later actions read back.
     */
    private static final String CONNECTION                = "connection";

    /**
     * Returned by getPrefix.
     */
    private static final String PREFIX                    = "online.";

    /**
     * Texts returned by checkUser, one pair for an empty password and one for an empty user name.
     */
    private static final String PASSWORD_ERROR_MESSAGE    = "Invalid Password.";

    private static final String PASSWORD_DETAIL_MESSAGE   = "Please enter the password for the user you just specified.<br>It cannot remain empty.";

    private static final String USER_ERROR_MESSAGE        = "Invalid User Name.";

    private static final String USER_DETAIL_MESSAGE       = "Please enter the user name valid for the Infor LN system from which<br>you want to retrieve XFE form dumps.";

    /**
     * Returned by getKeys; each row starts with a request key, and the two directory rows carry
     * the JVM temp directory as a second entry.
     */
    private static final String[][] LRU_KEYS              = new String[][] {
        {"baanenv"}                      , 
        {"username"},
        {"xferootdir", System.getProperty("java.io.tmpdir")},
        {"logdir", System.getProperty("java.io.tmpdir")},
        {"interface"}
    };

    private static final Logger LOG = Logger.getLogger(OnlineFormGenerationServlet.class);

    /**
     * Creates the XFE root directory if it does not exist yet.
     * @see com.calravio.erp.servlet.FormGenerationServlet#prepareXFEDir(javax.servlet.http.HttpServletRequest)
     */
    final void prepareXFEDir(HttpServletRequest a_request) {
        final File xfeDir = new File((String) a_request.getAttribute("xferootdir"));
        // mkdirs also creates any missing parent directories of the XFE root.
        if(!xfeDir.exists()) {
            xfeDir.mkdirs();
        }
    }

    /*
     * Check that a user name and a password have been entered and provide an
     * error message if need be.
     */
    StatusMessage checkAdditionalData(final HttpServletRequest a_request) {
        // Only the user name and password are checked here.
        return checkUser(a_request);
    }

    private StatusMessage checkUser(HttpServletRequest a_request) {
        // The user name is checked first, so when both fields are empty only the user name error
        // is returned.
        if(StringUtil.isEmpty((String) a_request.getAttribute("username"))) {
            return new StatusMessage("alert", "Incorrect Data", USER_ERROR_MESSAGE, USER_DETAIL_MESSAGE);
        }
        if(StringUtil.isEmpty((String) a_request.getAttribute("password"))) {
            return new StatusMessage("alert", "Incorrect Data", PASSWORD_ERROR_MESSAGE, PASSWORD_DETAIL_MESSAGE);
        }
        return new StatusMessage();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.calravio.erp.servlet.FormGenerationServlet#checkXFERootDir(javax.servlet.http.HttpServletRequest)
     */
    final StatusMessage checkXFERootDir(final HttpServletRequest a_request) {
        // Three checks run in order and the first failure returns: an empty name, then a path that
        // does not exist, then a path that is a plain file. For example, an existing file
        // "out.txt" passes the first two and fails the third.
        final String xfeRootDirName = (String) a_request.getAttribute("xferootdir");

        // The form directory needs to have a sane value.
        if(StringUtil.isEmpty(xfeRootDirName)) {
            return new StatusMessage("alert", "Incorrect Data", "You have to enter a valid and existing path for the XFE directory.", null);
        }

        // The form directory needs to exist ...
        final File xfeRootDir = new File(xfeRootDirName);
        if(!xfeRootDir.exists()) {
            return new StatusMessage("alert", "Incorrect Data", "You have entered an incorrect path for the XFE directory.", getXFEDirDoesNotExistMessage(xfeRootDirName));
        }

        // and of course a directory ....
        if(!xfeRootDir.isDirectory()) {
            return new StatusMessage("alert", "Incorrect Data", "You have entered an incorrect path for the XFE directory.", getXFEDirIsNoDirMessage(xfeRootDirName));
        }
        return new StatusMessage();
    }

    /**
     * get the prefix for use in property keys
     */
    @Override
    final String getPrefix() {
        return PREFIX;
    }

    /**
     * @see com.calravio.erp.servlet.FormGenerationServlet#getKeys()
     */
    @Override
    final String[][] getKeys() {
        return LRU_KEYS;
    }

    /**
     * Handle the request and possibly the response to the request to the online
     * form cache dir generator.
     * 
     * @param a_request
     *            HttpServletRequest
     * @param a_response
     *            HttpServletResponse
     */
    public void handleSpecificRequestAndResponse(final HttpServletRequest a_request, final HttpServletResponse a_response) throws IOException {

        // The action comes from a request attribute, while "connect" reads its credentials from
        // request parameters.
        final String action = (String) a_request.getAttribute("action");
        // The stream is obtained for every action but is only used by "fill".
        final PrintStream printStream = getPrintStream(a_response);
        // "getenvs", "connect", "fill" and "close" are matched ignoring case; the other actions
        // must match exactly.
        if ("getenvs".equalsIgnoreCase(action))
        {
            final WebTopResponse response = new FormGeneratorWebTopResponse();
            response.setArg("envlist", Util.toCSV(WebtopProperties.getInstance().getBaanEnvironments()));
            response.send(a_response);
        }
        else if ("connect".equalsIgnoreCase(action))
        {
            // saveData runs before the login attempt, so it runs whether or not the connection
            // succeeds.
            saveData(a_request);
            final WebTopResponse response = new FormGeneratorWebTopResponse();
            final String environment = a_request.getParameter("baanenv");
            final String user = a_request.getParameter("username");
            final String password = a_request.getParameter("password");
            final String hostName = a_request.getParameter("hostname");
            final String ipAddress = a_request.getParameter("ipaddress");
            final ConnectionByEnvironment connection = new ConnectionByEnvironment(environment, user, password, hostName, ipAddress);
            try
            {
                connection.connect();
                // check whether the backend generates the forms itself
                String xmlForm = connection.getConnectionParameter("erp.xmlform");
                // A positive "erp.xmlform" value, such as "1", means the backend builds forms
                // itself: an error is returned, the connection is closed, and nothing is stored in
                // the session. A non-numeric value makes parseInt throw, and the catch below
                // reports it as a login failure.
                if (xmlForm != null && Integer.parseInt(xmlForm) > 0)
                {
                    response.setArg("status", "error");
                    response.setArg("title", "No form cache needed");
                    response.setArg("message", "Forms are generated at runtime by backend.");
                    response.setArg("detail", "This ERP backend will generate the forms at runtime when sessions are started.\nTherefore no form cache is needed for this backend.");
                    connection.close();
                    // This return still runs the finally block, so the error response is sent.
                    return;
                }
                // The connection reaches the session only after connect succeeded and the backend
                // needs a cache.
                WebTopServlet.setAttribute(a_request.getSession(), CONNECTION, connection);
            }
            catch (Exception e)
            {
                // Any exception from connecting or reading the parameter ends up here, and its
                // message is appended to the reply.
                final String msg = "Invalid login or password.";
                final String msgReason = "Reason:<BR>" + e.getMessage();
                connection.close();
                response.setArg("status", "error");
                response.setArg("title", "Login Failure");
                response.setArg("message", msg + "<BR><BR>" + msgReason);
                return;
            }
            finally
            {
                // On the success, no-cache and failure paths alike, the response is sent exactly
                // once from here.
                response.send(a_response);
            }

        }

        else if ("getinterface".equals(action))
        {
            // Kept as "newgemif" when the new package-combination function returns a non-empty
            // list.
            String interfaceType = "newgemif";
            // Read from the session, so "connect" must have succeeded earlier in this session.
            final ConnectionByEnvironment connection = (ConnectionByEnvironment)WebTopServlet.getAttribute(a_request
                    .getSession(), CONNECTION);

            final WebTopResponse response = new FormGeneratorWebTopResponse();
            // This call is outside the try blocks, so a failure while reading the version is not
            // handled here.
            final String backendVersion = getBackendVersion(connection);
            // check if backend is at least GEMinI.
            if (isGeminiOrLater(backendVersion))
            {
                // try if new interface function works
                try
                {
                    // An empty combination list downgrades to "oldgemif"; the list is stored even
                    // when empty so that "getpackcombs" can return it.
                    final String packageCombList = Util.toCSV(BaanDLLCallUtil
                            .getPackageCombinations(connection));
                    if (StringUtil.isEmpty(packageCombList))
                    {
                        interfaceType = "oldgemif";
                    }
                    WebTopServlet.setAttribute(a_request.getSession(), "packcomblist", packageCombList);
                }
                catch (BaanDLLCallException e)
                {
                	// A failure other than an unknown function fills the error fields, but probing
                	// continues and an interface type is still returned.
                	if (!e.getBaanDLLCall().functionIsUnknown())
            		{
                        response.setArg("status", "error");
                        response.setArg("title", APPLICATION_SERVER_ERROR);
                        response.setArg("message", EXECUTION_FAILURE_MESSAGE);
                        response.setArg("detail", e.getBaanDLLCall().getErrorsAsString());
            		}
                    
                    // try if old interface function works
                    try
                    {
                        // Fallback probe of the old function. If the new function was unknown and
                        // this call succeeds, the result is "oldgemif". If this call also reports
                        // an unknown function, the result is "nongemif". Any other failure gives
                        // "oldgemif". If the new function failed for another reason and this call
                        // succeeds, "newgemif" stays.
                        BaanDLLCallUtil.callAvailablePackagesAndModules(connection, null);
                        if (e.getBaanDLLCall().functionIsUnknown())
                        {
                            interfaceType = "oldgemif";
                        }
                    }
                    catch (BaanDLLCallException ex)
                    {
                    	if (ex.getBaanDLLCall().functionIsUnknown())
                    	{
                            interfaceType = "nongemif";
                    	}
                    	else
                    	{
                            interfaceType = "oldgemif";
                    	}
                    }
                }
            }
            else
            {
                interfaceType = "nongemif";
            }
            // The chosen type is set on the connection, returned to the client, and saved under
            // "interface", which is one of the LRU_KEYS rows.
            connection.setInterface(interfaceType);
            response.setArg("interface", interfaceType);
            saveProperty("interface", interfaceType);
            response.send(a_response);
        }
        
        else if ("getpackcombs".equals(action))
        {
            final String packageCombList = (String)WebTopServlet.getAttribute(a_request.getSession(), "packcomblist");
            final WebTopResponse response = new FormGeneratorWebTopResponse();
            // Returns an empty string when "getinterface" has not stored a list in this session.
            response.setArg("packcomblist", packageCombList != null ? packageCombList : "");
            response.send(a_response);
        }
        
        else if ("getlangs".equals(action))
        {
            final ConnectionByEnvironment connection = (ConnectionByEnvironment)WebTopServlet.getAttribute(a_request.getSession(), CONNECTION);
            // Also kept in the session so that a later "fill" can write them to lcmap.properties.
            final String[] languages = getLanguages(connection);
            WebTopServlet.setAttribute(a_request.getSession(), LANGUAGES, languages);
            final String languageList = Util.toCSV(languages);
            final WebTopResponse response = new FormGeneratorWebTopResponse();
            response.setArg("langlist", languageList);
            response.send(a_response);
        }
        else if ("getpacksmods".equals(action))
        {
            final ConnectionByEnvironment connection = (ConnectionByEnvironment)WebTopServlet.getAttribute(a_request.getSession(), CONNECTION);
            // The package combination comes from a request attribute; no response is built by the
            // branch below.
            final String packComb = (String) a_request.getAttribute("packcomb");
            final String packageModuleList = Util.toCSV(getPackageModuleList(connection, packComb));
            final WebTopResponse response = new FormGeneratorWebTopResponse();
            response.setArg("packmodlist", packageModuleList);
            response.send(a_response);
        }
        
        else if ("setcachedir".equals(action))
        {
            changeCacheDir(a_request);
        }
        
        else if ("fill".equalsIgnoreCase(action))
        {
            // Output written during the conversion goes to the response stream; endLogging runs
            // both after success and after a caught exception.
            LogUtil.startLogging(printStream);
            try
            {
                final HttpSession session = a_request.getSession();
                // Conversion info already in the session takes precedence over values from the
                // current request.
                ConversionInfo conversionInfo = (ConversionInfo)WebTopServlet.getAttribute(session, "conversioninfo");
                if (conversionInfo == null) {
                    conversionInfo = getConversionInfo(a_request);
                }

                // Write the list of language names and codes to the target
                // directory.
                saveLanguageList((String[])WebTopServlet.getAttribute(session, LANGUAGES), conversionInfo);
                // Removed after writing, so a second "fill" without a new "getlangs" writes no
                // language file.
                WebTopServlet.removeAttribute(session, LANGUAGES);

                final ConnectionByEnvironment connection = (ConnectionByEnvironment)WebTopServlet.getAttribute(session, CONNECTION);
                (new OnlineFormCacheGenerator(connection, conversionInfo, printStream)).convert();
            } // main try catch
            catch (Exception e)
            {
                // The exception is only logged to the stream and is not rethrown.
                LogUtil.printStackTrace(e);
            }
            LogUtil.endLogging();
        }
        else if ("close".equalsIgnoreCase(action))
        {
            // The null check lets "close" run without a prior "connect"; this branch writes no
            // response.
            final ConnectionByEnvironment connection = (ConnectionByEnvironment)WebTopServlet.getAttribute(a_request.getSession(), CONNECTION);
            if (connection != null) {
                connection.close();
            }
            final HttpSession session = a_request.getSession();
            WebTopServlet.removeAttribute(session, CONNECTION);
            WebTopServlet.removeAttribute(session, "conversioninfo");
        }
        else
        {
            // Any other action goes to the shared handling.
            handleCommonRequestAndResponse(a_request, a_response);
        }
    }
    
    /**
     * Write the list of language names and codes into the target directory as
     * a properties file containing the mapping from language code to the
     * language name.
     * 
     * @param a_languages the language codes and names as pairs, as given
     *  by LN.
     * @param a_conversionInfo the information block for this conversion.
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void saveLanguageList(final String[] a_languages, final ConversionInfo a_conversionInfo) throws FileNotFoundException, IOException
    {
        // The array is null when "getlangs" did not run or its result was already used by an
        // earlier "fill".
        if (a_languages != null)
        {
            // The directory comes from the conversion info and is created, with its parents, when
            // missing.
            final File bseDir = XFECacheInfo.createBseDirFile(a_conversionInfo);
            if(!bseDir.exists()) {
                bseDir.mkdirs();
            }
            final File lcFile = new File(bseDir, "lcmap.properties");
            final Properties languageCodeMap = new Properties();
            // Expects code/name pairs, so the array length must be even; for example {"en",
            // "English"} produces the entry en=English.
            for(int i = 0, length = a_languages.length; i < length; i += 2) {
                languageCodeMap.setProperty(a_languages[i], a_languages[i + 1]);
            }
            final FileOutputStream propsStream = new FileOutputStream(lcFile);
            // The file header names the host and the environment, joined by "|".
            languageCodeMap.store(propsStream, "Maps language code to language name for environment " + a_conversionInfo.getHostname() + "|" + a_conversionInfo.getBse());
            propsStream.close();
        }
    }

    private String[] getPackageModuleList(final ConnectionByEnvironment a_connection, final String a_packComb)
    {
        try
        {
            // The returned node's element children are packages, and their element children are
            // modules.
            final Node node = BaanDLLCallUtil.callPackageModuleAsNode(a_connection, a_packComb);

            if (node != null)
            {
                final List result = new ArrayList();
                final NodeList packages = node.getChildNodes();
                for (int i = 0, length = packages.getLength(); i < length; i++)
                {
                    final Node packageNode = packages.item(i);
                    if (Node.ELEMENT_NODE == packageNode.getNodeType())
                    {
                        final String pack = ((Element)packageNode).getAttribute(NAME_ATTRIBUTE);
                        final NodeList modules = packageNode.getChildNodes();
                        for (int j = 0, mlength = modules.getLength(); j < mlength; j++)
                        {
                            final Node moduleNode = modules.item(j);
                            if (Node.ELEMENT_NODE == moduleNode.getNodeType())
                            {
                                final String sessionCount = ((Element)moduleNode).getAttribute(SESSIONCOUNT_ATTRIBUTE);
                                // add all modules that have a sessioncount > 0 or
                                // that do not have a session count
                                if ((StringUtil.notEmpty(sessionCount) && Integer.parseInt(sessionCount) > 0) || StringUtil.isEmpty(sessionCount))
                                {
                                    final String module = ((Element)moduleNode).getAttribute(NAME_ATTRIBUTE);
                                    // The entry is the package name followed directly by the
                                    // module name, for example "tc" and "mcs" give "tcmcs".
                                    result.add(pack + module);
                                }
                            }
                        }
                    }
                }
                return (String[])result.toArray(new String[result.size()]);
            }
        }
        catch (final BaanDLLCallException e)
        {
            // A function the server does not know yields an empty array after a debug log; any
            // other DLL failure is rethrown as an ExecutionException.
            if (!e.getBaanDLLCall().functionIsUnknown())
	        {
	            throw ExecutionException.createGeneralException(
	            		"Baan DLL call \"" + e.getBaanDLLCall().getFunction() + "\" in \"" + e.getBaanDLLCall().getDLL() + "\" failed: " + e.getBaanDLLCall().getErrorsAsString(),
	                    null, e, false);
	        }
	        LOG.debug(e.getBaanDLLCall().getFunction() + " in " + e.getBaanDLLCall().getDLL() + ": " + e.getBaanDLLCall().getErrorsAsString());
        }
        // Also reached when the call returns no node.
        return new String[0];
    }

    private String[] getLanguages(final ConnectionByEnvironment a_connection)
    {
        try
        {
            final Node node = BaanDLLCallUtil.callLanguagesAsNode(a_connection);
            if (node != null)
            {
                final List result = new ArrayList();
                // Walks the sibling chain and skips non-element nodes such as whitespace text.
                Node language = node.getFirstChild();
                while (language != null)
                {
                    if (!(language instanceof Element))
                    {
                        language = language.getNextSibling();
                        continue;
                    }
                    final String languageName = ((Element)language).getAttribute(NAME_ATTRIBUTE);
                    // DOM getAttribute never returns null, so both values are always added; this
                    // keeps name and description paired as saveLanguageList expects.
                    if (languageName != null)
                    {
                        result.add(languageName);
                    }
                    final String languageDesc = ((Element)language).getAttribute(DESCRIPTION_ATTRIBUTE);
                    if (languageDesc != null)
                    {
                        result.add(languageDesc);
                    }
                    language = language.getNextSibling();
                }
                return (String[])result.toArray(new String[result.size()]);
            }
        }
        catch (final BaanDLLCallException e)
        {
            if (!e.getBaanDLLCall().functionIsUnknown())
	        {
	            throw ExecutionException.createGeneralException(
	            		"Baan DLL call \"" + e.getBaanDLLCall().getFunction() + "\" in \"" + e.getBaanDLLCall().getDLL() + "\" failed: " + e.getBaanDLLCall().getErrorsAsString(),
	                    null, e, false);
	        }
	        LOG.debug(e.getBaanDLLCall().getFunction() + " in " + e.getBaanDLLCall().getDLL() + ": " + e.getBaanDLLCall().getErrorsAsString());
        }
        return new String[0];
    }
    
    private String getBackendVersion(final ConnectionByEnvironment a_connection)
    {
        // A call to "getbackendversion" in "ottdllreadmenu" with no parameters and a string return
        // value.
        final BaanDLLCall call = a_connection.createDLLCall("ottdllreadmenu", "getbackendversion", "string", new Parameter[0]);
        call.execute();
        return call.getReturnStringValue();
    }

    private boolean isGeminiOrLater(String a_version)
    {
        // The version is lowercased before lookup: "Gemini" ranks 3 >= 3 and gives true, "REGER"
        // ranks 2 and gives false, and an unlisted name ranks -1 and gives false.
        return BACKENDVERSIONS.indexOf(a_version.toLowerCase()) >= BACKENDVERSIONS.indexOf(GEMINI);
    }
}
