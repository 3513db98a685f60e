/*
 * Serves an HTTP endpoint that opens and closes backend ERP connections, lists environment and
 * package data, exports a user profile's homepages into backend storage, and imports stored
 * homepage archives back into user profiles. Each request is routed by its action parameter, and
 * actions not handled directly are routed by the webtop.method parameter into an export group or
 * an import group. Connections are kept in a shared map keyed by "account@environment": connect
 * adds an entry, and the package, export, archive and import actions look it up with the same two
 * parameters, so connect must come first. Disconnect and terminate remove the entry. Each response
 * starts as status ok with type info, is overwritten on failure, and is sent at the end unless the
 * action was terminate.
 */
package com.calravio.erp.servlet;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.Util;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.fd.pipeline.cache.ConnectionByEnvironment;
import com.calravio.erp.server.homepage.HomepageException;
import com.calravio.erp.server.homepage.HomepageExport;
import com.calravio.erp.server.homepage.HomepageImport;
import com.calravio.erp.server.homepage.HomepageInfo;
import com.calravio.erp.server.homepage.HomepageProfile;
import com.calravio.erp.server.homepage.HomepageStorage;
import com.calravio.erp.server.homepage.IHomepageInfo;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.usercontext.UserContextPool;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A servlet container normally serves all requests through one instance, so the connection map and
 * the cached XML outputter below are shared by concurrent requests.
 */
public class HomepageServlet extends WebTopServlet
{

    //"action" values
    private static final String ACTION_USER_DATA = "user.data";
    /**
     * Of these action values, environment.data, connect, disconnect, terminate, packcomb.data and
     * package.module.data are handled whatever webtop.method says; user.data, export, import and
     * homepage.archives are handled only under a matching method value.
     */
    private static final String ACTION_ENVIRONMENT_DATA = "environment.data";
    private static final String ACTION_CONNECT = "connect";
    private static final String ACTION_DISCONNECT = "disconnect";
    private static final String ACTION_PACKCOMB_DATA = "packcomb.data";
    private static final String ACTION_PACKAGE_MODULE_DATA = "package.module.data";

    private static final String ACTION_EXPORT = "export";
    private static final String ACTION_IMPORT = "import";
    private static final String ACTION_TERMINATE = "terminate";
    private static final String ACTION_HOMEPAGE_ARCHIVES = "homepage.archives";

    //reqest args
    private static final String ARG_ACTION = "action";
    /**
     * Read only when the action matched none of the directly handled values; it picks the export
     * or import group.
     */
    private static final String ARG_METHOD = "webtop.method";

    //response args
    private static final String ARG_DATA = "data";
    /**
     * Keys set on the WebTopResponse; the client reads status and status.type to decide how to
     * show message and detail.
     */
    private static final String ARG_STATUS_TYPE = "status.type";
    private static final String ARG_STATUS = "status";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_DETAIL = "detail";

    //request args
    private static final String ARG_ENVIRONMENT = "environment";
    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_PASSWORD = "password";
    private static final String ARG_IPADDRESS = "ipaddress";
    private static final String ARG_HOSTNAME = "hostname";
    private static final String ARG_PACKCOMB = "packcomb";
    private static final String ARG_USER = "user";
    private static final String ARG_PROFILE = "profile";
    private static final String ARG_CUSTOMER = "customer";
    private static final String ARG_HOMEPAGE = "homepage";
    private static final String ARG_TITLE = "title";
    private static final String ARG_PACKAGE = "package";
    private static final String ARG_MODULE = "module";
    private static final String ARG_OVERWRITE = "overwrite";
    private static final String ARG_ARCHIVES = "archives";
    private static final String ARG_PROFILES = "profiles";

    //webtop.method values
    private static final String METHOD_EXPORT_HOMEPAGES = "export.homepages";
    /**
     * Compared with equals, so case must match exactly, unlike the user.data action, which is
     * compared ignoring case.
     */
    private static final String METHOD_IMPORT_HOMEPAGE = "import.homepages";

    //WUC option names
    private static final String OPTION_ROLE = "ROLE";
    /**
     * Option keys read through UserContext.getOption: ROLE filters profiles for the export
     * listing, and NAME supplies the profile name in the import listing.
     */
    private static final String OPTION_NAME = "NAME";

    //responsestatuses
    private static final String STATUS_OK = "ok";
    /**
     * status starts as ok and status.type as info; failing branches replace them with one of the
     * values below.
     */
    private static final String STATUS_TYPE_INFO = "type.info";
    private static final String STATUS_TYPE_WARNING = "type.warning";
    private static final String STATUS_TYPE_ERROR = "type.error";
    private static final String STATUS_EXPORT_FAILED = "export.failed";
    private static final String STATUS_DATA_FAILURE = "data.failure";
    private static final String STATUS_EXISTS = "exists";
    private static final String STATUS_CONNECTION_FAILED = "connection.failed";
    private static final String STATUS_UNSUPPORTED = "unsupported";

    //tag names
    private static final String TAG_USER_SET = "userset";
    /**
     * These tag names are used both for XML sent to the client and for XML parsed from the request
     * (profile, user, name, archive, package, module, title), so renaming one changes both
     * directions.
     */
    private static final String TAG_USER = "user";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_HOMEPAGE = "homepage";
    private static final String TAG_NAME = "name";
    private static final String TAG_ARCHIVE = "archive";
    private static final String TAG_ARCHIVESET = "archives";
    private static final String TAG_PACKMOD = "packmod";
    private static final String TAG_PACKAGE = "package";
    private static final String TAG_MODULE = "module";
    private static final String TAG_TITLE = "title";
    private static final String TAG_FILESET = "fileset";
    private static final String TAG_FILE = "file";
    private static final String TAG_ENVIRONMENT = "environment";

    //other string values
    private static final String VALUE_HOMEPAGECREATOR = "homepagecreator";
    /**
     * Path segments passed to getWUCChildList and getWUCValue to read a profile's homepage names
     * and titles.
     */
    private static final String VALUE_HOMEPAGES = "homepages";
    private static final String VALUE_TITLES = "titles";
    private static final String VALUE_WEBTOP = "webtop";

    private static Logger LOG = Logger.getLogger(HomepageServlet.class);

    /**
     * Keyed "account@environment", e.g. account "acct" and environment "ENV1" give "acct@ENV1"; a
     * missing parameter becomes the text "null" in the key. A second connect under the same key
     * replaces the stored entry. The synchronized wrapper guards single get, put and remove calls
     * made by concurrent requests.
     */
    private Map<String, Connection> m_connectionMap = Collections.synchronizedMap(new HashMap<String, Connection>());

    /**
     * Created on first use by getXMLOutPutter and reused after that.
     */
    private XMLOutputter m_outputter;

    /**
     * GET is routed to the POST handler, so both verbs accept the same parameters.
     */
    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException
    {
        handleDoPost(a_request, a_response);
    }

    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws ServletException, IOException
    {
        // The body is declared plain text even though XML payloads are carried inside it as CDATA
        // sections.
        a_response.setContentType("text/plain");

        WebTopResponse response = new WebTopResponse();
        // Defaults for the success case; branches that fail overwrite these keys on the same
        // response object.
        response.setArg(ARG_STATUS, STATUS_OK);
        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_INFO);

        String action = a_request.getParameter(ARG_ACTION);

        // A missing action becomes "" so every equals test below fails harmlessly; such a request
        // falls through to the method checks, matches nothing, and gets an ok/info response
        // without an action key.
        if (action == null)
        {
            action = "";
        } else
        {
            // The action is echoed back so the client can match the response to its request.
            response.setArg(ARG_ACTION, action);
        }


            //action is to list BaanERP environment names
        if (ACTION_ENVIRONMENT_DATA.equals(action))
        {
            // Returns the configured environment names as a CSV string; needs no connection.
            response.setArg(ARG_DATA, Util.toCSV(WebtopProperties.getInstance().getBaanEnvironments()));
        }


        //action is to establish connection with an environment
        else if (ACTION_CONNECT.equals(action))
        {
            // Credentials and client host details are passed straight into the new connection.
            String environment = a_request.getParameter(ARG_ENVIRONMENT);
            String account = a_request.getParameter(ARG_ACCOUNT);
            String password = a_request.getParameter(ARG_PASSWORD);
            String hostName = a_request.getParameter(ARG_HOSTNAME);
            String ipAddress = a_request.getParameter(ARG_IPADDRESS);

            // A new connection object is built on every connect request; it is stored only after
            // connect() succeeds.
            Connection connection = new ConnectionByEnvironment(environment, account, password, hostName, ipAddress);
            try
            {
                connection.connect();
                // The key must be formed exactly as in the lookups below, or later actions will
                // report that no open connection was found.
                m_connectionMap.put(account + "@" + environment, connection);
            } catch (BaanConnectionException e)
            {
                // On failure nothing is stored, and the message carries HTML line breaks for the
                // client to display.
                String msg = "Invalid login or password.";
                String msgReason = "Reason:<BR>" + e.getMessage();
                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                response.setArg(ARG_STATUS, STATUS_CONNECTION_FAILED);
                response.setArg(ARG_MESSAGE, msg + "<BR><BR>" + msgReason);
                LOG.error(msg, e);
            }
        }


            //action is to retrieve PACC information
        else if (ACTION_PACKCOMB_DATA.equals(action))
        {
            String environment = a_request.getParameter(ARG_ENVIRONMENT);
            String account = a_request.getParameter(ARG_ACCOUNT);

            // Requires an earlier successful connect with the same account and environment values.
            Connection connection = m_connectionMap.get(account + "@" + environment);
            if (connection != null)
            {
                try
                {
                    // The backend's package combinations are flattened to a CSV string for the
                    // client.
                    String packageCombList = Util.toCSV(BaanDLLCallUtil.getPackageCombinations(connection));
                    response.setArg(ARG_DATA, packageCombList);
                } catch (BaanDLLCallException e)
                {
                    // Util.isNotSupportedError separates an environment that lacks the feature
                    // (status unsupported, logged at info) from any other call failure (status
                    // data.failure, logged as an error).
                    if (Util.isNotSupportedError(e))
                    {
                        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                        response.setArg(ARG_STATUS, STATUS_UNSUPPORTED);
                        response.setArg(ARG_MESSAGE, "Enviroment \"" + environment + "\" does not support Homepage Export");
                        LOG.info("Enviroment \"" + environment + "\" does not support Homepage Export", e);
                    } else
                    {
                        // The message includes the environment name from the request, so it is
                        // HTML-encoded before it goes into the response.
                        String error = StringUtils.encodeHtmlContent("Failed to retrieve package combination information for enviroment " + environment);
                        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                        response.setArg(ARG_STATUS, STATUS_DATA_FAILURE);
                        response.setArg(ARG_MESSAGE, error);
                        LOG.error(error, e);

                    }
                }
            } else
            {
                // Reached when connect was never called, failed, or was undone by disconnect or
                // terminate for this key.
                String error = StringUtils.encodeHtmlContent("No open connection found for " + account + "@" + environment);
                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                response.setArg(ARG_STATUS, STATUS_CONNECTION_FAILED);
                response.setArg(ARG_MESSAGE, error);
                LOG.error(error);
            }
        } else if (ACTION_PACKAGE_MODULE_DATA.equals(action))
        {
            String environment = a_request.getParameter(ARG_ENVIRONMENT);
            String account = a_request.getParameter(ARG_ACCOUNT);
            String pacc = a_request.getParameter(ARG_PACKCOMB);

            Connection connection = m_connectionMap.get(account + "@" + environment);
            if (connection != null)
            {
                // Fetches the package and module data for the given package combination as an XML
                // string.
                String packagesModulesXML = BaanDLLCallUtil.getPackageModuleAsXML(connection, pacc);
                // The raw XML is wrapped in a CDATA section by string concatenation, so the client
                // gets it as one text block, like the outputter-built payloads elsewhere.
                packagesModulesXML = "<![CDATA[" + packagesModulesXML + "]]>";
                response.setArg(ARG_DATA, packagesModulesXML);
            } else
            {
                String error = StringUtils.encodeHtmlContent("No open connection found for " + account + "@" + environment);
                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                response.setArg(ARG_STATUS, STATUS_CONNECTION_FAILED);
                response.setArg(ARG_MESSAGE, error);
                LOG.error(error);
            }
        } else if (ACTION_DISCONNECT.equals(action))
        {
            // The result only decides whether to log; the response stays ok/info even when there
            // was nothing to close.
            if (!disconnectFromBackend(a_request))
            {
                // Both parameters come from the request, so the log line is passed through
                // logSanitize.
                LOG.error(StringUtils.logSanitize("No open connection found for \"" + a_request.getParameter(ARG_ACCOUNT) + "@" + a_request.getParameter(ARG_ENVIRONMENT) + "\""));
            }
        } else if (ACTION_TERMINATE.equals(action))
        {
            // Closes the connection the same way as disconnect, but the outcome is ignored.
            disconnectFromBackend(a_request);
            // With response set to null, the check at the end skips send, so only the headers go
            // out.
            response = null;
            //don't send the response (apart from HTTP HEADERS)
        } else
        {
            // Any other action is interpreted within the export or import group named by this
            // parameter; with no method, nothing more is done and ok is returned.
            String method = a_request.getParameter(ARG_METHOD);
            //options for homepage export
            if (METHOD_EXPORT_HOMEPAGES.equals(method))
            {
                //action is to list username/profile/homepage elements
                //from user contexts with role=homepagecreator
                if (ACTION_USER_DATA.equalsIgnoreCase(action))
                {
                    //send the user/profile/homepage xml
                    //to the client with the response
                    response.setArg(ARG_DATA, getUserContexts());
                }

                    //action is to export homepage and store it in
                    //the environment identified by passed
                    //environment,account,packcomb
                else if (ACTION_EXPORT.equals(action))
                {
                    // The user, profile and homepage identify what to export; package, module and
                    // package combination identify where it is stored.
                    String user = a_request.getParameter(ARG_USER);
                    String profile = a_request.getParameter(ARG_PROFILE);
                    String customer = a_request.getParameter(ARG_CUSTOMER);
                    String homepageId = a_request.getParameter(ARG_HOMEPAGE);
                    String title = a_request.getParameter(ARG_TITLE);
                    // An empty or missing title falls back to the homepage id, e.g. homepage
                    // "Home" with no title is stored with title "Home".
                    if (StringUtil.isEmpty(title))
                    {
                        title = homepageId;
                    }
                    String pack = a_request.getParameter(ARG_PACKAGE);
                    String module = a_request.getParameter(ARG_MODULE);
                    String environment = a_request.getParameter(ARG_ENVIRONMENT);
                    String account = a_request.getParameter(ARG_ACCOUNT);
                    String pacc = a_request.getParameter(ARG_PACKCOMB);

                    // Each of these values passes through WebtopUtils.checkFilePath before storage
                    // or the exporter sees it.
                    WebtopUtils.checkFilePath(homepageId);
                    WebtopUtils.checkFilePath(pack);
                    WebtopUtils.checkFilePath(module);
                    WebtopUtils.checkFilePath(pacc);

                    // Boolean.valueOf yields true only for "true" in any case; a missing or other
                    // value means no overwrite.
                    boolean override = Boolean.valueOf(a_request.getParameter(ARG_OVERWRITE)).booleanValue();
                    Connection connection = m_connectionMap.get(account + "@" + environment);
                    if (connection != null)
                    {
                        // The request values are echoed back so the client can tell which export
                        // this response belongs to, whatever the outcome.
                        response.setArg(ARG_USER, user);
                        response.setArg(ARG_PROFILE, profile);
                        response.setArg(ARG_CUSTOMER, customer);
                        response.setArg(ARG_HOMEPAGE, homepageId);
                        response.setArg(ARG_TITLE, title);
                        response.setArg(ARG_PACKAGE, pack);
                        response.setArg(ARG_MODULE, module);
                        response.setArg(ARG_ENVIRONMENT, environment);
                        // The storage is bound to this connection and package combination; the
                        // listing, export, import and archive calls all go through it.
                        HomepageStorage storage = new HomepageStorage(connection, pacc);
                        try
                        {
                            // It stays null when overwrite is requested, because the
                            // existing-archive check is skipped then.
                            IHomepageInfo[] existingArchiveElements = null;
                            if (!override)
                            {
                                // Without overwrite, existing archive elements for this homepage,
                                // package and module are listed before exporting.
                                existingArchiveElements = storage.listArhiveElements(homepageId, pack, module);
                                if (existingArchiveElements.length != 0)
                                {
                                    //report the existing archive files as a warning
                                    response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_WARNING);
                                    response.setArg(ARG_STATUS, STATUS_EXISTS);
                                    // Existing names are returned as a fileset of file elements
                                    // with a warning, so the client can ask the user and resend
                                    // with overwrite.
                                    Element fileSetElement = new Element(TAG_FILESET);
                                    for (int i = 0; i < existingArchiveElements.length; i++)
                                    {
                                        IHomepageInfo info = existingArchiveElements[i];
                                        Element fileElement = new Element(TAG_FILE).setText(info.getName());
                                        fileSetElement.addContent(fileElement);
                                    }
                                    XMLOutputter outputter = getXMLOutPutter();
                                    // The document is serialized, wrapped in a CDATA node, and
                                    // serialized again, so the XML goes out as one escaped-free
                                    // CDATA string.
                                    CDATA cdataSection = new CDATA(outputter.outputString(new Document(fileSetElement)));
                                    response.setArg(ARG_DATA, outputter.outputString(cdataSection));
                                }

                            }
                            //try to export the homepage if
                            //archive files do not exist or override flag is true
                            if (override || existingArchiveElements == null || existingArchiveElements.length == 0)
                            {
                                // getTempDir may return null when java.io.tmpdir is empty; the
                                // exporter receives that value as is.
                                HomepageExport exporter = new HomepageExport(storage, getTempDir());
                                // The overwrite flag is passed on, so the exporter also decides
                                // whether existing elements may be replaced.
                                exporter.exportHomepage(user, profile, homepageId, pack, module, override);
                            }
                        } catch (UserContextException e)
                        {
                            String error = StringUtils.encodeHtmlContent("Failed to export homepage " + homepageId + " of user " + user);
                            response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                            response.setArg(ARG_STATUS, STATUS_EXPORT_FAILED);
                            response.setArg(ARG_MESSAGE, error);
                            response.setArg(ARG_DETAIL, e.getMessage());
                            LOG.error(error, e);
                        } catch (HomepageException e)
                        {
                            // The exception's numeric status decides the reply: -21 is reported
                            // the same as the pre-check conflict, -102 as unsupported, and
                            // anything else as a failed export.
                            int status = e.getStatus();
                            //DocumentExists error
                            if (status == -21)
                            {
                                // Giving the same warning and status as the pre-check lets the
                                // client handle both conflict paths in one way.
                                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_WARNING);
                                response.setArg(ARG_STATUS, STATUS_EXISTS);
                                LOG.debug("Homepage \"" + homepageId + "\" of user \"" + user + "\" already exists");
                            } else if(status == -102){
                                // Status -102 is reported as the environment not supporting the
                                // feature and logged only at info level.
                                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                                response.setArg(ARG_STATUS, STATUS_UNSUPPORTED);
                                response.setArg(ARG_MESSAGE, "Enviroment " + environment + " does not support Homepage Export");
                                response.setArg(ARG_DETAIL, e.getMessage());
                                LOG.info("Enviroment \"" + environment + "\" does not support Homepage Export", e);
                            }else
                            {
                                // Every other status is an export failure; the message is
                                // HTML-encoded because it embeds request values.
                                String error = StringUtils.encodeHtmlContent("Failed to store homepage " + homepageId + " of user " + user + " in environment " + environment);
                                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                                response.setArg(ARG_STATUS, STATUS_EXPORT_FAILED);
                                response.setArg(ARG_MESSAGE, error);
                                response.setArg(ARG_DETAIL, e.getMessage());
                                LOG.error(error, e);
                            }
                        }
                    } else
                    {
                        // Export needs a connection stored under account@environment by an earlier
                        // connect.
                        String error = StringUtils.encodeHtmlContent("No open connection found for " + account + "@" + environment);
                        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                        response.setArg(ARG_STATUS, STATUS_CONNECTION_FAILED);
                        response.setArg(ARG_MESSAGE, error);
                        LOG.error(error);
                    }
                }
            }
            //options for homepage import
            else if (METHOD_IMPORT_HOMEPAGE.equals(method))
            {
                //action is to list HPA archives from environment
                if (ACTION_HOMEPAGE_ARCHIVES.equals(action))
                {
                    // Lists the homepage archives held in the environment for one package
                    // combination, grouped by package and module.
                    String environment = a_request.getParameter(ARG_ENVIRONMENT);
                    String account = a_request.getParameter(ARG_ACCOUNT);
                    String pacc = a_request.getParameter(ARG_PACKCOMB);
                    // The package combination goes into the storage path, so it is checked before
                    // the storage is built.
                    WebtopUtils.checkFilePath(pacc);

                    Connection connection = m_connectionMap.get(account + "@" + environment);
                    if (connection != null)
                    {
                        HomepageStorage storage = new HomepageStorage(connection, pacc);
                        try
                        {
                            // Keys are package plus module, values are the archives stored under
                            // that pair.
                            Map<String, List<IHomepageInfo>> homepageArchives = getHomepageArchiveMap(storage);

                            // Builds an archives root with one packmod element per key, each
                            // holding a name and one homepage element per archive; packmod order
                            // follows HashMap iteration and is not defined.
                            Element archiveSetElement = new Element(TAG_ARCHIVESET);

                            for (Iterator<Entry<String, List<IHomepageInfo>>> entryIterator = homepageArchives.entrySet().iterator(); entryIterator.hasNext();)
                            {
                                Entry<String, List<IHomepageInfo>> entry = entryIterator.next();
                                String packMod = entry.getKey();
                                Element packmodElement = new Element(TAG_PACKMOD).addContent(new Element(TAG_NAME).setText(packMod));
                                archiveSetElement.addContent(packmodElement);
                                List<IHomepageInfo> archives = entry.getValue();
                                for (Iterator<IHomepageInfo> iterator = archives.iterator(); iterator.hasNext();)
                                {
                                    IHomepageInfo info = iterator.next();
                                    // The name, package and module sent here are what the client
                                    // sends back in the archives parameter of an import request.
                                    Element archiveElement = new Element(TAG_HOMEPAGE);
                                    archiveElement.addContent(new Element(TAG_NAME).setText(info.getName()));
                                    archiveElement.addContent(new Element(TAG_TITLE).setText(info.getTitle()));
                                    archiveElement.addContent(new Element(TAG_PACKAGE).setText(info.getPackage()));
                                    archiveElement.addContent(new Element(TAG_MODULE).setText(info.getModule()));
                                    packmodElement.addContent(archiveElement);
                                }
                            }
                            // Serialized and wrapped in CDATA the same way as the other XML
                            // payloads.
                            XMLOutputter outputter = getXMLOutPutter();
                            CDATA cdataSection = new CDATA(outputter.outputString(new Document(archiveSetElement)));
                            response.setArg(ARG_DATA, outputter.outputString(cdataSection));

                        }  catch (HomepageException e)
                        {
                            int status = e.getStatus();

                            // As in export, -102 is reported as unsupported.
                            if(status == -102){
                                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                                response.setArg(ARG_STATUS, STATUS_UNSUPPORTED);
                                response.setArg(ARG_MESSAGE, "Enviroment " + environment + " does not support Homepage Export");
                                response.setArg(ARG_DETAIL, e.getMessage());
                                LOG.info("Enviroment \"" + environment + "\" does not support Homepage Export", e);
                            } else
                            {
	                            // Other failures are reported as data.failure, with the
	                            // environment and package combination in the message.
	                            response.setArg(ARG_STATUS, STATUS_DATA_FAILURE);
	                            response.setArg(ARG_MESSAGE, "Failed to list homepage archives from environment \"" + environment + "\" for package combination \"" + pacc + "\"");
	                            response.setArg(ARG_DETAIL, e.getMessage());
                            }
                        }
                    } else
                    {
                        // Listing archives needs an open connection under account@environment.
                        String error = StringUtils.encodeHtmlContent("No open connection found for " + account + "@" + environment);
                        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                        response.setArg(ARG_STATUS, STATUS_CONNECTION_FAILED);
                        response.setArg(ARG_MESSAGE, error);
                        LOG.error(error);
                    }
                }

                //action is to get list of BaanERP environments and relevant user contexts
                if (ACTION_USER_DATA.equalsIgnoreCase(action))
                {
                    try
                    {
                        // A separate if from the archive check above, but the action values
                        // differ, so at most one of them runs. It builds the environment, user and
                        // profile tree that the client picks import targets from.
                        response.setArg(ARG_DATA, getEnvironmentsWithUsers());
                    } catch (UserContextException e)
                    {
                        // UserContextException from opening a user context is reported as
                        // data.failure for the whole listing.
                        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                        response.setArg(ARG_STATUS, STATUS_DATA_FAILURE);
                        response.setArg(ARG_MESSAGE, "Failed to list available environments, users and homepages");
                        response.setArg(ARG_DETAIL, e.getMessage());
                        LOG.error("Failed to list available environments, users and homepages", e);
                    }
                }

                    //action is to import selected homepage archives to selected
                    //user contexts
                else if (ACTION_IMPORT.equals(action))
                {
                    String environment = a_request.getParameter(ARG_ENVIRONMENT);
                    String account = a_request.getParameter(ARG_ACCOUNT);
                    String pacc = a_request.getParameter(ARG_PACKCOMB);
                    // Checked before the storage is built, as in the listing action.
                    WebtopUtils.checkFilePath(pacc);
                    Connection connection = m_connectionMap.get(account + "@" + environment);
                    if (connection != null)
                    {
                        HomepageStorage storage = new HomepageStorage(connection, pacc);

                        // Parses the profiles XML and resolves each profile name to either the
                        // user's top-level context or an environment-prefixed one.
                        List<HomepageProfile> profileList = getProfileList(environment, a_request.getParameter(ARG_PROFILES));
                        // Parses the archives XML into HomepageInfo entries; malformed XML in
                        // either parameter throws a WebTopException out of the handler.
                        List<HomepageInfo> archives = getArchiveList(a_request.getParameter(ARG_ARCHIVES));


                        try
                        {
                            // One importer imports each selected archive into every listed
                            // profile, archive by archive in list order; the first
                            // HomepageException ends the loop.
                            HomepageImport importer = new HomepageImport(storage, getTempDir());
                            for (HomepageInfo selectedHomepageInfo : archives)
                            {

                                importer.importHomepage(selectedHomepageInfo, profileList);
                            }
                        } catch (HomepageException e)
                        {
                            int status = e.getStatus();

                            if(status == -102){
                                // An unsupported environment is reported with type info rather
                                // than error, unlike the same status in export and listing.
                                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_INFO);
                                response.setArg(ARG_STATUS, STATUS_UNSUPPORTED);
                                response.setArg(ARG_MESSAGE, "Enviroment " + environment + " does not support Homepage Import");
                                response.setArg(ARG_DETAIL, e.getMessage());
                                LOG.info("Enviroment \"" + environment + "\" does not support Homepage Export", e);
                            } else
                            {
                                // Any other status becomes data.failure naming the environment and
                                // package combination.
                                String error = StringUtils.encodeHtmlContent("Failed to import homepage archives from environment " + environment + " for package combination " + pacc);
                                response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                                response.setArg(ARG_STATUS, STATUS_DATA_FAILURE);
                                response.setArg(ARG_MESSAGE, error);
                                response.setArg(ARG_DETAIL, e.getMessage());
                                LOG.error(error, e);
                            }
                        }
                    } else
                    {
                        // Importing needs a connection opened by an earlier connect with the same
                        // account and environment.
                        String error = StringUtils.encodeHtmlContent("No open connection found for " + account + "@" + environment);
                        response.setArg(ARG_STATUS_TYPE, STATUS_TYPE_ERROR);
                        response.setArg(ARG_STATUS, STATUS_CONNECTION_FAILED);
                        response.setArg(ARG_MESSAGE, error);
                        LOG.error(error);
                    }
                }
            }
        }

        //don't send the response for ACTION_TERMINATE
        if (response != null)
        {
            // Writes the collected arguments to the servlet response; skipped only for terminate.
            response.send(a_response);
        }
    }


    /**
     * Removes the connection stored under the request's account@environment and closes it; returns
     * true if one was found, false if there was no entry.
     */
    private boolean disconnectFromBackend(HttpServletRequest a_request)
    {
        String environment = a_request.getParameter(ARG_ENVIRONMENT);
        String account = a_request.getParameter(ARG_ACCOUNT);
        // Removing before closing means later lookups under this key find nothing even while close
        // runs.
        Connection connection = m_connectionMap.remove(account + "@" + environment);
        if (connection != null)
        {
            connection.close();
            return true;
        }
        return false;
    }


    /**
     * Expects a root element with profile children, each with name and user children; the root's
     * own name is not checked. Parse or read errors become a WebTopException with the message
     * "Failed to get usercontext(s)".
     */
    private List<HomepageProfile> getProfileList(String a_environment, String a_xmlString)
    {
        SAXBuilder builder = new SAXBuilder();
        //do not resolve external entities in the client supplied xml
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        List<HomepageProfile> profileList = Collections.emptyList();
        try
        {
            Document document = builder.build(new StringReader(a_xmlString));
            // Only direct children named profile are read; any other children are ignored.
            List<Element> profileElementList = document.getRootElement().getChildren(TAG_PROFILE);
            profileList = new ArrayList<HomepageProfile>();
            for (Element profileElement : profileElementList)
            {
                // JDOM's getChildText returns null when the child is missing; the value is passed
                // to checkFilePath and the path built below as is.
                String name = profileElement.getChildText(TAG_NAME);
                String user = profileElement.getChildText(TAG_USER);
                WebtopUtils.checkFilePath(name);
                WebtopUtils.checkFilePath(user);


                //check if there is a user context at this path [USERID]/[WUCNAME].wuc,
                //otherwise use the environment specific path
                File check = new File(WebtopProperties.getInstance().getUserContextDirectory() + File.separator + user + File.separator + name + ".wuc");
                // For example, user "u1" with profile "Sales" first looks for u1/Sales.wuc under
                // the user context directory; if that file is missing, the name becomes the
                // environment, converted by stringToIdentifier, plus a separator plus "Sales".
                if(!check.exists()){
                    name = StringUtil.stringToIdentifier(a_environment, false) + File.separator + name;
                }

                // The possibly prefixed name is what HomepageImport receives to locate the target
                // context.
                profileList.add(new HomepageProfile(name, user));
            }
            return profileList;
        } catch (JDOMException e)
        {
            throw WebTopException.createInfoException("Failed to get usercontext(s)", null, e, false);
        } catch (IOException e)
        {
            throw WebTopException.createInfoException("Failed to get usercontext(s)", null, e, false);
        }
    }

    /**
     * Expects a root with archive children holding name, package, module and title; same parser
     * settings and error handling as getProfileList.
     */
    private List<HomepageInfo> getArchiveList(String a_xmlString)
    {
        SAXBuilder builder = new SAXBuilder();
        //do not resolve external entities in the client supplied xml
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        List<HomepageInfo> archiveList = Collections.emptyList();
        try
        {
            Document document = builder.build(new StringReader(a_xmlString));
            List<Element> archiveElementList = document.getRootElement().getChildren(TAG_ARCHIVE);
            archiveList = new ArrayList<HomepageInfo>();
            for (Element archiveElement : archiveElementList)
            {
                String name = archiveElement.getChildText(TAG_NAME);
                String pakage = archiveElement.getChildText(TAG_PACKAGE);
                String module = archiveElement.getChildText(TAG_MODULE);
                String title = archiveElement.getChildText(TAG_TITLE);
                // Name, package and module are path-checked; the title is carried into
                // HomepageInfo unchanged.
                WebtopUtils.checkFilePath(name);
                WebtopUtils.checkFilePath(pakage);
                WebtopUtils.checkFilePath(module);

                archiveList.add(new HomepageInfo(name, title, pakage, module));
            }
            return archiveList;
        } catch (JDOMException e)
        {
            throw WebTopException.createInfoException("Failed to get usercontext(s)", null, e, false);
        } catch (IOException e)
        {
            throw WebTopException.createInfoException("Failed to get usercontext(s)", null, e, false);
        }
    }

    /**
     * Lists every storage element of type "HPA" and groups them by package and module joined with
     * no separator, e.g. package "tc" and module "ibd" give key "tcibd".
     */
    private Map<String, List<IHomepageInfo>> getHomepageArchiveMap(HomepageStorage a_storage) throws HomepageException
    {
        Map<String, List<IHomepageInfo>> homepageArchiveMap = new HashMap<String, List<IHomepageInfo>>();
        IHomepageInfo[] infos = a_storage.listByType("HPA");
        for (int i = 0; i < infos.length; i++)
        {
            IHomepageInfo info = infos[i];
            String packMod = info.getPackage();
            packMod += info.getModule();
            // A list is created the first time a key is seen, so each key maps to a list with at
            // least one element.
            if (!homepageArchiveMap.containsKey(packMod))
            {
                homepageArchiveMap.put(packMod, new ArrayList<IHomepageInfo>());
            }
            List<IHomepageInfo> archiveList = homepageArchiveMap.get(packMod);
            archiveList.add(info);
        }
        return homepageArchiveMap;
    }

    /**
     * Walks every user directory in the pool and every context name under it, keeps contexts whose
     * environment setting is a configured environment with the required version parameter, and
     * groups them as environment, then user, then contexts. Any UserContextException from opening
     * or reading a context stops the whole walk.
     */
    private Map<String, Map<String, List<UserContext>>> getUserContextsByEnvironment() throws UserContextException
    {
        Map<String, Map<String, List<UserContext>>> userContextsByEnvironment = new HashMap<String, Map<String,List<UserContext>>>();
        Collection<String> baanEnvironments = WebtopProperties.getInstance().getBaanEnvironments();
        UserContextPool userContextPool = UserContextPool.getInstance();
        String[] users = userContextPool.getFirstLevelDirectories();
        //get User Contexts by environment
        for (int i = 0; i < users.length; i++)
        {
            // Null arguments are passed for the parts not narrowed here, as in addProfiles.
            String[] wucNames = userContextPool.listWUCNames(null, users[i], null);
            for (int j = 0; j < wucNames.length; j++)
            {
                UserContext userContext = new UserContext(null, users[i], wucNames[j]);
                // An empty setting or an environment missing from the configured list excludes the
                // context.
                String erpEnvironment = userContext.getWUCValue("erp", "settings", "environment", "baan.environment");
                if (StringUtil.notEmpty(erpEnvironment) && baanEnvironments.contains(erpEnvironment))
                {
                    //GET Version
                    String version = WebtopProperties.getInstance().getBaanEnvironmentParam(erpEnvironment, "BAANVERSION");

                    // Only environments whose BAANVERSION parameter equals this exact literal are
                    // kept; other versions are skipped silently.
                    if ("BaanERP".equals(version))
                    {

                        // Maps are filled lazily, so an environment or user appears only if at
                        // least one context qualified.
                        if (!userContextsByEnvironment.containsKey(erpEnvironment))
                        {
                            userContextsByEnvironment.put(erpEnvironment, new HashMap<String, List<UserContext>>());
                        }
                        Map<String, List<UserContext>> userMap = userContextsByEnvironment.get(erpEnvironment);
                        if (!userMap.containsKey(users[i]))
                        {
                            userMap.put(users[i], new ArrayList<UserContext>());
                        }
                        List<UserContext> userContextList = userMap.get(users[i]);
                        userContextList.add(userContext);
                    }
                }
            }
        }
        return userContextsByEnvironment;
    }

    /**
     * Iterates over user contexts that are grouped by environment
     * and creates an xml document that looks like:
     * <code>
     &lt;![CDATA[
     &lt;userset&gt;
     &lt;environment&gt;
     &lt;name&gt;TQR&lt;/name&gt;
     &lt;user&gt;
     &lt;name&gt;TQRUSER&lt;/name&gt;
     &lt;profile&gt;
     &lt;name&gt;AT_BAAN&lt;/name&gt;
     &lt;/profile&gt;
     &lt;profile&gt;
     &lt;name&gt;BAANC_ONLY&lt;/name&gt;
     &lt;/profile&gt;
     &lt;/user&gt;
     &lt;user&gt;
     &lt;name&gt;Administrator&lt;/name&gt;
     &lt;profile&gt;
     &lt;name&gt;QMS&lt;/name&gt;
     &lt;/profile&gt;
     &lt;profile&gt;
     &lt;name&gt;QMS_EMPTY&lt;/name&gt;
     &lt;/profile&gt;
     &lt;/user&gt;
     &lt;/environment&gt;
     &lt;environment&gt;
     &lt;name&gt;TestSys&lt;/name&gt;
     &lt;user&gt;
     &lt;name&gt;admin&lt;/name&gt;
     &lt;profile&gt;
     &lt;name&gt;Chart&lt;/name&gt;
     &lt;/profile&gt;
     &lt;profile&gt;
     &lt;name&gt;Field_Service&lt;/name&gt;
     &lt;/profile&gt;
     &lt;profile&gt;
     &lt;name&gt;New Profile&lt;/name&gt;
     &lt;/profile&gt;
     &lt;profile&gt;
     &lt;name&gt;Profile&lt;/name&gt;
     &lt;/profile&gt;
     &lt;/user&gt;
     &lt;user&gt;
     &lt;name&gt;Administrator&lt;/name&gt;
     &lt;profile&gt;
     &lt;name&gt;ATTest&lt;/name&gt;
     &lt;/profile&gt;
     &lt;/user&gt;
     &lt;/environment&gt;
     &lt;/userset&gt;]]&gt;
     </code>
     */
    private String getEnvironmentsWithUsers()throws UserContextException{
        // Each environment element gets its name first, then one user element per user, each
        // holding that user's profile names.
        Element userSetElement = new Element(TAG_USER_SET);

        // Can throw UserContextException, which the import user.data branch reports as
        // data.failure.
        Map<String, Map<String, List<UserContext>>> userContextsByEnvironment = getUserContextsByEnvironment();

        //iterate the map and fill out the document
        for(Iterator<Entry<String, Map<String, List<UserContext>>>> envIterator = userContextsByEnvironment.entrySet().iterator(); envIterator.hasNext();){
            Entry<String, Map<String, List<UserContext>>> envEntry = envIterator.next();
            Element environmentElement = new Element(TAG_ENVIRONMENT).addContent(new Element(TAG_NAME).setText(envEntry.getKey()));
            Map<String, List<UserContext>> userMap = envEntry.getValue();
            for(Iterator<Entry<String, List<UserContext>>> userIterator = userMap.entrySet().iterator(); userIterator.hasNext();){
                Entry<String, List<UserContext>> userEntry = userIterator.next();
                String userName = userEntry.getKey();
                Element userElement = new Element(TAG_USER).addContent(new Element(TAG_NAME).setText(userName));
                List<UserContext> contextList = userEntry.getValue();
                for (Iterator<UserContext> contextIterator = contextList.iterator(); contextIterator.hasNext();)
                {
                    UserContext userContext = contextIterator.next();
                    // The NAME option supplies the profile name shown to the client.
                    String wucName = userContext.getOption(OPTION_NAME);
                    Element profileElement = new Element(TAG_PROFILE).addContent(new Element(TAG_NAME).setText(wucName));
                    userElement.addContent(profileElement);
                }
                if(userElement.getContentSize() > 0){
                    environmentElement.addContent(userElement);
                }
            }
            if(environmentElement.getContentSize() > 0){
                userSetElement.addContent(environmentElement);
            }
        }

        //return the xml string wrapped in a CDATA section
        XMLOutputter outputter = getXMLOutPutter();
        // The tree is serialized and wrapped in a CDATA node, then serialized again as the final
        // string.
        CDATA cdataSection = new CDATA(outputter.outputString(new Document(userSetElement)));
        return outputter.outputString(cdataSection);
    }

    /**
     * Iterates over user contexts and creates an xml document
     * that looks like:
     * <code>
     &lt;![CDATA[
     &lt;userset&gt;
     &lt;user&gt;
     &lt;profile&gt;
     &lt;homepage&gt;
     &lt;name&gt;Home&lt;/name&gt;
     &lt;title&gt;Home&lt;/title&gt;
     &lt;/homepage&gt;
     &lt;name&gt;AT_BAAN&lt;/name&gt;
     &lt;environment&gt;TQR&lt;/environment&gt;
     &lt;/profile&gt;
     &lt;name&gt;TQRUSER&lt;/name&gt;
     &lt;/user&gt;
     &lt;user&gt;
     &lt;profile&gt;
     &lt;homepage&gt;
     &lt;name&gt;Service&lt;/name&gt;
     &lt;title&gt;Service&lt;/title&gt;
     &lt;/homepage&gt;
     &lt;name&gt;Field_Service&lt;/name&gt;
     &lt;environment&gt;TestSys&lt;/environment&gt;
     &lt;/profile&gt;
     &lt;name&gt;admin&lt;/name&gt;
     &lt;/user&gt;
     &lt;/userset&gt;]]&gt;
     </code>
     */
    private String getUserContexts()
    {
        //create document structure using JDOM Element and Text objects
        Element userSetElement = new Element(TAG_USER_SET);
        // Users are put in a TreeSet, so they come out in sorted order.
        UserContextPool userContextPool = UserContextPool.getInstance();
        Set<String> userSet = new TreeSet<String>(Arrays.asList(userContextPool.getFirstLevelDirectories()));
        for (Iterator<String> iterator = userSet.iterator(); iterator.hasNext();)
        {
            String userName = iterator.next();
            Element userElement = new Element(TAG_USER);

            // addProfiles adds only qualifying profiles, so an empty user element means the user
            // has none.
            addProfiles(userName, userElement);

            // The name is added after the emptiness check, so users with no qualifying profile are
            // left out, and the name follows the profiles, as in the javadoc sample.
            if(userElement.getContentSize() > 0){
                userElement.addContent(new Element(TAG_NAME).addContent(userName));
                userSetElement.addContent(userElement);
            }
        }

        //return the xml string wrapped in a CDATA section
        XMLOutputter outputter = getXMLOutPutter();
        CDATA cdataSection = new CDATA(outputter.outputString(new Document(userSetElement)));
        return outputter.outputString(cdataSection);
    }

    /**
     * Visits the user's context names in sorted order and adds a profile element for each context
     * with role homepagecreator that has at least one homepage.
     */
    private void addProfiles(String userName, Element userElement)
    {
        UserContextPool userContextPool = UserContextPool.getInstance();
        Set<String> wucNames = new TreeSet<String>(Arrays.asList(userContextPool.listWUCNames(null, userName, null)));
        for (Iterator<String> iterator = wucNames.iterator(); iterator.hasNext();)
        {
            String wucName = iterator.next();
            UserContext userContext = null;
            String erpEnvironment = null;
            String role = null;
            try
            {
                userContext = new UserContext(null, userName, wucName);
                role = userContext.getOption(OPTION_ROLE);
                erpEnvironment = userContext.getWUCValue("erp", "settings", "environment", "baan.environment");
            } catch (UserContextException e)
            {
                // A single context that fails to open stops the whole listing with an info-level
                // WebTopException.
                throw WebTopException.createInfoException("Failed to create UserContext \"" + wucName + "\" for user \"" + userName + "\"", null, e, false);
            }

            //look for profiles that have homepages
            //and are of role "homepagecreator"
            if (VALUE_HOMEPAGECREATOR.equals(role))
            {
                // The element starts empty so its content size afterwards tells whether
                // addHomepages found any homepage.
                Element profileElement = new Element(TAG_PROFILE);
                addHomepages(profileElement, userContext);

                //only add profiles that have non-zero number of homepages
                if (profileElement.getContentSize() > 0)
                {
                    // Name and environment are added only after the check; a missing environment
                    // setting becomes empty text.
                    profileElement.addContent(new Element(TAG_NAME).addContent(wucName));
                    profileElement.addContent(new Element(TAG_ENVIRONMENT).addContent((erpEnvironment != null) ? erpEnvironment:""));
                    userElement.addContent(profileElement);
                }
            }
        }
    }

    /**
     * Adds one homepage element with name and title for each entry under webtop/homepages/titles.
     * If reading fails, the stack trace is printed and elements added so far stay.
     */
    private void addHomepages(Element a_profileElement, UserContext a_userContext)
    {
        try
        {
            List<String> homepageList = a_userContext.getWUCChildList(VALUE_WEBTOP, VALUE_HOMEPAGES, VALUE_TITLES);
            for (Iterator<String> iterator = homepageList.iterator(); iterator.hasNext();)
            {
                String homepageName = iterator.next();
                Element homepageElement = new Element(TAG_HOMEPAGE);
                homepageElement.addContent(new Element(TAG_NAME).addContent(homepageName));
                // The title is read from the same titles node, keyed by the homepage name.
                String title = a_userContext.getWUCValue(VALUE_WEBTOP, VALUE_HOMEPAGES, VALUE_TITLES, homepageName);
                homepageElement.addContent(new Element(TAG_TITLE).addContent(title));
                a_profileElement.addContent(homepageElement);
            }
        } catch (UserContextException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Returns the JVM temp directory from java.io.tmpdir, or null when that property is missing or
     * empty.
     */
    private File getTempDir()
    {
        String temp = System.getProperty("java.io.tmpdir");
        return StringUtil.notEmpty(temp) ? new File(temp) : null;
    }

    /**
     * Creates one compact-format outputter on first call and returns the same one after that.
     */
    private XMLOutputter getXMLOutPutter()
    {
        if (m_outputter == null)
        {
            m_outputter = new XMLOutputter(Format.getCompactFormat());
        }
        return m_outputter;
    }

}
