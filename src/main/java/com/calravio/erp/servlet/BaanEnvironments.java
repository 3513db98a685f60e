/*
 * Handles administrator requests, dispatching on the "method" parameter to manage backend
 * environments, report viewer settings, logical-id mappings and a synchronizer. Every branch keeps
 * its state in the shared WebtopProperties singleton: it writes the changes there, then reads the
 * values back to build the reply, so clients see what was stored. Most replies are comma and '#'
 * separated text inside a CDATA argument of a WebTopResponse. The SSL configuration step is
 * different: it streams plain text straight to the servlet output. The synchronizer is reached
 * only through reflection on class names, so its classes are resolved only when that branch runs.
 */
package com.calravio.erp.servlet;

import com.branerix.erp.server.BackendSslSecurityBuilder;
import com.branerix.webui.server.backend.ErpEnvironment;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.URLDecoder;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.resource.ResourceException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet entry point; its handlers keep no per-instance state, only the static logger.
 */
public class BaanEnvironments extends WebTopServlet
{

    private static final Logger LOGGER = Logger.getLogger(BaanEnvironments.class);

    /**
     * POST is handed to the GET handler, so both verbs share the same parameters and the
     * administrator check.
     */
    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        handleDoGet(a_request, a_response);
    }

    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        WebtopProperties properties = WebtopProperties.getInstance();
        HttpSession session = a_request.getSession(true);
        // Only the exact session attribute string "true" passes; a missing or different value
        // throws before any request parameter is read.
        boolean isAdministrator = "true".equals(WebTopServlet.getAttribute(session, "isAdministrator"));
        if (!isAdministrator)
        {
            throw new RuntimeException("Sorry, you are not authenticated as an Administrator");
        }

        String method = a_request.getParameter("method");
        String action = a_request.getParameter("action");

        // A missing method becomes empty, which matches no branch below, so nothing is written to
        // the response.
        if (method == null)
            method = "";
        if (method.equals("environments"))
        {
            String environmentName = a_request.getParameter("env");

            // Save and Generate both apply the parameters and persist them; each comma-separated
            // piece of "params" becomes one element of the array passed to update.
            if (action.equals("Save") || action.equals("Generate"))
            {
                String params = a_request.getParameter("params");
                String[] ps = params.split(",");
                ErpEnvironment environment = properties.getBaanEnvironment(environmentName);
                environment.update(ps);
                environment.save();
                // Generate replies with the three stored credential fields, each followed by a
                // comma (for example "u,p,d,"), and returns without sending the environment
                // listing.
                if (action.equals("Generate"))
                {
                    StringBuilder data = new StringBuilder();
                    data.append(environment.get("USERNAME")).append(',');
                    data.append(environment.get("PASSWORD")).append(',');
                    data.append(environment.get("DIRECTORY")).append(',');

                    WebTopResponse response = new WebTopResponse();
                    response.setArg("dialog_data", "<![CDATA[" + data + "]]>");
                    response.send(a_response);
                    return;
                }
            }
            else if (action.equals("Remove"))
            {
                // After removal, control falls through to the listing below, as it does after
                // Save, so the client gets the updated set.
                WebtopProperties.getInstance().removeBaanEnvironment(environmentName);
            }
            else if (action.equals("doGeneration"))
            {
                String dataString = a_request.getParameter("data");
                // the client posts the data URL-encoded (a '+' of its Base64 password comes as %2B)
                dataString = URLDecoder.URLdecode(dataString);
                // At least two pieces are needed, for user and password; a third piece is optional
                // and the directory defaults to empty.
                String[] data = dataString.split(",");
                ErpEnvironment environment = properties.getBaanEnvironment(environmentName);
                environment.set("USERNAME", data[0]);
                environment.set("PASSWORD", data[1]);
                environment.set("DIRECTORY", data.length > 2 ? data[2] : "");
                // The credentials are saved before configuration starts, so they stay stored even
                // if configure throws.
                environment.save();
                a_response.setContentType("text/plain");
                a_response.setHeader("Pragma", "no-cache");
                a_response.setHeader("Cache-Control", "no-cache");
                a_response.setDateHeader("Expires", 0);
                // Autoflush is on and the charset is UTF-8, so each line the builder prints
                // reaches the client as it is written; the no-cache headers above keep every run's
                // output fresh.
                PrintStream printStream = new PrintStream(a_response.getOutputStream(), true, "UTF8");
                BackendSslSecurityBuilder builder = new BackendSslSecurityBuilder(environment, printStream);
                builder.configure();
                printStream.flush();
                printStream.close();
                return;
            }

            // Each environment becomes one record: its name, then eleven parameter values, each
            // followed by a comma, then '#'. A parameter missing from the table is appended as the
            // text "null" by StringBuffer.append.
            StringBuffer data = new StringBuffer();
            Iterator i = WebtopProperties.getInstance().getBaanEnvironments().iterator();
            while (i.hasNext())
            {
                String env = (String) i.next();
                data.append(env);
                data.append(',');
                Hashtable params = WebtopProperties.getInstance().getBaanEnvironmentParams(env);
                data.append(params.get("HOST"));
                data.append(',');
                data.append(params.get("BSE"));
                data.append(',');
                data.append(params.get("PROTOCOL"));
                data.append(',');
                data.append(params.get("PORT"));
                data.append(',');
                data.append(params.get("BSHELL"));
                data.append(',');
                data.append(params.get("COMMAND"));
                data.append(',');
                data.append(params.get("BAANVERSION"));
                data.append(',');
                data.append(params.get("SYSTEMMESSAGEALLOWED"));
                data.append(',');
                data.append(params.get("SYSTEMMESSAGEPOLL"));
                data.append(',');
                data.append(params.get("DEFAULTFONTNAME"));
                data.append(',');
                data.append(params.get("DEFAULTFONTSIZE"));
                data.append(',');
                data.append('#');
            }
            WebTopResponse response = new WebTopResponse();
            response.setArg("environments", "<![CDATA[" + data + "]]>");
            response.send(a_response);
        }
        else if (method.equals("reportviewer"))
        {
            WebTopResponse response = new WebTopResponse();
            // Only get.local.viewer and set.local.viewer fill the response; any other action sends
            // it with no arguments.
            if (action.equals("get.local.viewer"))
            {
                String hostDefault = a_request.getParameter("server.hostdefault");
                String portDefault = a_request.getParameter("server.portdefault");
                String httpsPortDefault = a_request.getParameter("server.httpsportdefault");

                // The "default" request parameters are passed to the getters, which decide the
                // returned value from them and the stored setting.
                String hostName = WebtopProperties.getInstance().getReportviewerHost(hostDefault);
                String portNumber = WebtopProperties.getInstance().getReportviewerPort(portDefault);
                String httpsPortNumber = WebtopProperties.getInstance().getReportviewerHttpsPort(httpsPortDefault);
                String secure = WebtopProperties.getInstance().getReportviewerSecure();
                String localReportviewer = WebtopProperties.getInstance().getLocalReportviewer();
                response.setArg("server.host", hostName);
                response.setArg("server.port", portNumber);
                response.setArg("server.https.port", httpsPortNumber);
                response.setArg("server.secure", secure);
                response.setArg("local.viewer", localReportviewer);
            }
            else if (action.equals("set.local.viewer"))
            {
                String hostName = a_request.getParameter("server.host");
                String hostDefault = a_request.getParameter("server.hostdefault");
                String portDefault = a_request.getParameter("server.portdefault");
                String httpsPortDefault = a_request.getParameter("server.httpsportdefault");

                String portNumber = a_request.getParameter("server.port");
                String httpsPortNumber = a_request.getParameter("server.https.port");
                String secure = a_request.getParameter("server.secure");
                String localReportviewer = a_request.getParameter("local.viewer");

                // Each setting is written first and then read back through its getter, so the
                // reply shows the stored value rather than the raw request value.
                WebtopProperties.getInstance().setReportviewerHost(hostName);
                hostName = WebtopProperties.getInstance().getReportviewerHost(hostDefault);
                response.setArg("server.host", hostName);

                WebtopProperties.getInstance().setReportviewerPort(portNumber);
                portNumber = WebtopProperties.getInstance().getReportviewerPort(portDefault);
                response.setArg("server.port", portNumber);

                WebtopProperties.getInstance().setReportviewerHttpsPort(httpsPortNumber);
                httpsPortNumber = WebtopProperties.getInstance().getReportviewerHttpsPort(httpsPortDefault);
                response.setArg("server.https.port", httpsPortNumber);

                WebtopProperties.getInstance().setReportviewerSecure(secure);
                secure = WebtopProperties.getInstance().getReportviewerSecure();
                response.setArg("server.secure", secure);

                WebtopProperties.getInstance().setLocalReportviewer(localReportviewer);
                localReportviewer = WebtopProperties.getInstance().getLocalReportviewer();
                response.setArg("local.viewer", localReportviewer);
            }

            response.send(a_response);
        }
        else if (method.equals("logicalIdMappings"))
        {
            // Save and Remove change one mapping, and every action then falls through to the
            // listing, whose records have the form "logicalId,environment#".
            if (action.equals("Save"))
            {
                String logicalId = a_request.getParameter("logicalId");
                String environment = a_request.getParameter("environment");
                WebtopProperties.getInstance().addLogicalIdMapping(logicalId, environment);
            }
            else if (action.equals("Remove"))
            {
                String logicalId = a_request.getParameter("logicalId");
                WebtopProperties.getInstance().removeLogicalIdMapping(logicalId);
            }
            StringBuffer data = new StringBuffer();
            Iterator i = WebtopProperties.getInstance().getLogicalIdMappings().iterator();
            while (i.hasNext())
            {
                String logicalId = (String) i.next();
                data.append(logicalId);
                data.append(',');
                // A logical id without a stored environment is appended as "null".
                data.append(WebtopProperties.getInstance().getLogicalIdMapping(logicalId));
                data.append('#');
            }
            WebTopResponse response = new WebTopResponse();
            response.setArg("logicalIdMappings", "<![CDATA[" + data + "]]>");
            response.send(a_response);
        }
        else if (method.equals("synchronizerRequest"))
        {
            // The response is sent only when the handler returns normally; a thrown exception
            // propagates past this send.
            WebTopResponse response = new WebTopResponse();
            handleSynchronizerRequest(action, a_request, response);
            response.send(a_response);
        }
    }

    /**
     * Drives the synchronizer container through reflection. Stop and start change its state, and
     * getStatus also adds the environment names. Any action, including an unknown one, then
     * reports the running flag and the status text.
     */
    private void handleSynchronizerRequest(String a_action, HttpServletRequest a_request, WebTopResponse a_response)
    {
        try
        {
            // The container is reached through its static getInstance, which is why it is invoked
            // with a null receiver.
            Class synchronizerContainerClass = Class.forName("com.branerix.pim.synchronizer.configportal.SynchronizerContainer");
            Method getInstanceMethod = synchronizerContainerClass.getMethod("getInstance");
            Object container = getInstanceMethod.invoke(null);

            if (a_action.equals("stop"))
            {
                Method stopMethod = synchronizerContainerClass.getMethod("stop");
                stopMethod.invoke(container);
            }
            else if (a_action.equals("start"))
            {
                String environment = a_request.getParameter("environment");
                String company = a_request.getParameter("company");
                String username = a_request.getParameter("username");
                String password = a_request.getParameter("password");
                // The parameters are stored before start is attempted, so they are kept, and
                // echoed back by the finally block, even if the start fails.
                WebtopProperties.getInstance().setSynchronizerParams(environment, company, username, password);
                Properties properties = createProperties(environment, username, password);
                // The retriever is built from the connection properties and the company, then
                // installed on the container; start is called only after it is set.
                Class erpLnConfigurationRetrieverClass = Class.forName("com.branerix.pim.synchronizer.configportal.ErpLnConfigurationRetriever");
                Constructor erpLnConfigurationRetrieverConstructor = erpLnConfigurationRetrieverClass.getConstructor(Properties.class, String.class);
                Object erpLnConfigurationRetriever = erpLnConfigurationRetrieverConstructor.newInstance(properties, company);
                Class iConfigurationRetrieverClass = Class.forName("com.branerix.pim.synchronizer.config.IConfigurationRetriever");
                // getMethod matches declared parameter types exactly, so the interface class must
                // be passed here, not the retriever's own class.
                Method setConfigurationRetrieverMethod = synchronizerContainerClass.getMethod("setConfigurationRetriever", iConfigurationRetrieverClass);
                setConfigurationRetrieverMethod.invoke(container, erpLnConfigurationRetriever);
                Method startMethod = synchronizerContainerClass.getMethod("start");
                startMethod.invoke(container);
            }
            else if (a_action.equals("getStatus"))
            {
                a_response.setArg("environments", getEnvironmentsString());
            }
            // These two calls run after every action, so the reply always carries the current
            // state.
            Method isRunningMethod = synchronizerContainerClass.getMethod("isRunning");
            Boolean isRunningObject = (Boolean) isRunningMethod.invoke(container);
            boolean isRunning = isRunningObject.booleanValue();
            Method getStatusMethod = synchronizerContainerClass.getMethod("getStatus");
            Object status = getStatusMethod.invoke(container);
            // The Boolean is sent as "true" or "false" through String.valueOf.
            a_response.setArg("running", String.valueOf(isRunning));
            a_response.setArg("status", status.toString());
        }
        catch (Exception e)
        {
            LOGGER.error("Starting synchronizer failed.", e);
            throw WebTopException.createGeneralException("Starting synchronizer failed.", e.getMessage(), e, false);
        }
        catch (UnsupportedClassVersionError e)
        {
            LOGGER.error("Exchage synchronizer only works with java 1.6 or higher on the server.", e);
            throw WebTopException.createGeneralException("Exchange synchronizer only works with java 1.6 or higher on the server.", e.getMessage(), e, false);
        }
        finally
        {
            // Runs on both success and failure, so the saved synchronizer values are added to the
            // response even while an exception is propagating.
            addSavedValues(a_response);
        }
    }

    /**
     * The values come from the stored synchronizer parameters; a key that is absent yields null
     * for that argument.
     */
    private void addSavedValues(WebTopResponse a_response)
    {
        Hashtable params = WebtopProperties.getInstance().getSynchronizerParams();
        a_response.setArg("environment", (String) params.get("environment"));
        a_response.setArg("company", (String) params.get("company"));
        a_response.setArg("username", (String) params.get("username"));
        a_response.setArg("password", (String) params.get("password"));
    }

    /**
     * Maps six stored environment parameters and the supplied credentials to JCA_ keys,
     * lowercasing the protocol (for example "ABC" becomes "abc"). Properties is a Hashtable, so a
     * null value here throws NullPointerException, which the caller turns into a general
     * exception.
     */
    private Properties createProperties(String environmentName, String user, String password) throws ResourceException
    {
        WebtopProperties envProperties = WebtopProperties.getInstance();
        String bse = envProperties.getBaanEnvironmentParam(environmentName, "BSE");
        String bshell = envProperties.getBaanEnvironmentParam(environmentName, "BSHELL");
        String cmd = envProperties.getBaanEnvironmentParam(environmentName, "COMMAND");
        String host = envProperties.getBaanEnvironmentParam(environmentName, "HOST");
        String port = envProperties.getBaanEnvironmentParam(environmentName, "PORT");
        String protocol = envProperties.getBaanEnvironmentParam(environmentName, "PROTOCOL").toLowerCase();

        Properties properties = new Properties();
        properties.setProperty("JCA_BSE", bse);
        properties.setProperty("JCA_BSHELL", bshell);
        properties.setProperty("JCA_COMMAND", cmd);
        properties.setProperty("JCA_HOSTNAME", host);
        properties.setProperty("JCA_PASSWORD", password);
        properties.setProperty("JCA_PORT", port);
        properties.setProperty("JCA_PROTOCOL", protocol);
        properties.setProperty("JCA_USERNAME", user);
        return properties;
    }

    /**
     * Joins the environment names with commas: environments a and b give "a,b", and no
     * environments give an empty string.
     */
    private String getEnvironmentsString()
    {
        StringBuffer bufEnvs = new StringBuffer();
        Iterator i = WebtopProperties.getInstance().getBaanEnvironments().iterator();
        while (i.hasNext())
        {
            bufEnvs.append((String) i.next());
            bufEnvs.append(",");
        }
        // Strip the trailing separator, if any
        return bufEnvs.length() > 0 ? bufEnvs.substring(0, bufEnvs.length() - 1) : "";
    }

}
