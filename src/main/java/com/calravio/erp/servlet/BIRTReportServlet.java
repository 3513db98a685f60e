package com.calravio.erp.servlet;

import Acme.Crypto.SE;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.cas.CasSSOUtil;
import com.branerix.webui.server.util.StringUtils;
import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.Backend;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionID;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.JcaConnection;
import com.calravio.erp.server.qbr.IReportDesign;
import com.calravio.erp.server.qbr.ReportDesign;
import com.calravio.erp.server.qbr.ReportDesignWithLibraries;
import com.calravio.erp.server.qbr.ReportStatusException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This servlet provides the capabilities for BIRT reports.
 * 
 */
public class BIRTReportServlet extends WebTopServlet {
    /**
     * Required for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(BIRTReportServlet.class);

    /**
     * Service a POST method request from the client.
     * 
     * @param a_request
     *            servlet request
     * @param a_response
     *            servlet response
     * @throws ServletException
     *             if an error occurs
     * @throws IOException
     *             if an error occurs during an I/O operation
     */
    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws ServletException, IOException {
        // The method comes from a request attribute, not a parameter. An unknown method sends no
        // response at all.
        String method = (String) a_request.getAttribute("method");

        if ("get.report.url".equals(method)) {
            Object uriString = a_request.getAttribute("backend.uriString");
            // With no backend URI, the report is resolved through the ERP connection and viewed on
            // this webserver. Otherwise the URI is handed to a separate viewer.
            if ((uriString == null) || ("".equals(uriString))) {
                getReportURLOnSameWebserver(a_request, a_response);
            } else {
                getReportURL(a_request, a_response);
            }
        } else if ("start.jca.daemon".equals(method)) {
            startJCADaemon(a_request, a_response);
        } else if ("get.conn.params".equals(method)) {
            getConnectionParameters(a_request, a_response);
        }
    }

    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException, ServletException {
        handleDoPost(a_request, a_response);
    }

    /**
     * Returns the URL for running the specified BIRT report.
     * 
     * @param a_request
     *            servlet request
     * @param a_response
     *            servlet response
     * @throws IOException
     *             if an error occurs during an I/O operation
     */
    private void getReportURL(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
        a_response.setContentType("text/plain");

        String reportName = (String) a_request.getAttribute("report.name") + ".rptdesign";
        String datafileName = (String) a_request.getAttribute("report.datafile");
        String frameset = (String) a_request.getAttribute("report.frameset");
        String uriString = (String) a_request.getAttribute("backend.uriString");
        String locale = "";

        Connection connection = ConnectionManager.getOpenConnection(a_request.getSession());
        ConnectionData data = connection.getConnectionData();
        String bse = data.getBSE();
        String packComb = data.getString("package.combination");
        // A one-element array serves as an out parameter, so getReportServerURL can hand back the
        // HTTPS port as well as the URL.
        String[] httpsPort = new String[1];
        String serverURL = getReportServerURL(a_request,httpsPort);
        String reportURL;
        
        // A locale lookup failure is only printed. The locale stays empty and report.locale is
        // then left out of the reply.
        try {
        	locale = getISOLocale(connection);
        } catch (ReportStatusException e) {
        	e.printStackTrace();
        }
        // The two branches differ only in the __frame flag.
        if("true".equalsIgnoreCase(frameset)) {
            reportURL = serverURL + "/erpln?__reportURI=" + uriString + "&__frame=true" + "&__reportName=" + reportName + "&__dataFileName=" + datafileName + "&__bse=" + bse
            + "&__packComb=" + packComb;
        }
        else {
            reportURL = serverURL + "/erpln?__reportURI=" + uriString + "&__frame=false" + "&__reportName=" + reportName + "&__dataFileName=" + datafileName + "&__bse=" + bse
			+ "&__packComb=" + packComb;
        }
        	        
        // In SSO mode the URL must already contain '?' here, because the CAS service name is cut
        // at the first '?'.
        reportURL = addConnectionParameters(a_request, reportURL);

        // The HTTPS port is always appended, even when the viewer is reached over plain HTTP.
        reportURL += ("&https_port=" + httpsPort[0]);
        
        WebTopResponse response = new WebTopResponse();
        response.setArg("report.status", Integer.toString(ReportStatusException.STATUS_OK));
        response.setArg("report.url", reportURL);
        if (StringUtil.notEmpty(locale)) {
        	response.setArg("report.locale", locale);
        }
        response.send(a_response);
    }

    /**
     * Returns the URL for running the specified BIRT report on the same webserver.
     * 
     * @param a_request
     *            servlet request
     * @param a_response
     *            servlet response
     * @throws IOException
     *             if an error occurs during an I/O operation
     */
    private void getReportURLOnSameWebserver(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
        a_response.setContentType("text/plain");

        String reportName = (String) a_request.getAttribute("report.name") + ".rptdesign";
        String datafileName = (String) a_request.getAttribute("report.datafile");
        String frameset = (String) a_request.getAttribute("report.frameset");

        Connection connection = ConnectionManager.getOpenConnection(a_request.getSession());

        WebTopResponse response = new WebTopResponse();
        // report.url is preset to empty, so an error reply still carries the key next to the
        // failure status.
        response.setArg("report.status", Integer.toString(ReportStatusException.STATUS_OK));
        response.setArg("report.url", "");

        String locale = "";

        try {
        	locale = getISOLocale(connection);

            // This may also add report.datafile to the response. It throws when the design is not
            // found, which skips the URL arguments below.
            String reportPath = getPathOfReport(reportName, locale, connection, datafileName, response);
            String serverURL = getReportServerURLOnSameWebserver(a_request);

            String reportURL;
            // A frameset report goes to the /frameset path, any other to /erpln.
            if("true".equalsIgnoreCase(frameset)){
                reportURL = serverURL + "/frameset?__report=" + reportPath;
            }
            else {
                reportURL = serverURL + "/erpln?__report=" + reportPath;
            }
            
            reportURL = addConnectionParameters(a_request, reportURL);
            
            response.setArg("report.url", reportURL);
            if (StringUtil.notEmpty(locale)) {
            	response.setArg("report.locale", locale);
            }
        } catch (ReportStatusException r) {
            response.setArg("report.status", Integer.toString(r.getStatus()));
            response.setArg("report.status.message", r.getMessage());
        }

        response.send(a_response);
    }

    /**
     * Returns the path of the specified report.
     * 
     * @param a_reportName
     *            report name
     * @param a_locale
     *            locale code
     * @param a_connection
     *            connection object
     * @param a_datafileName
     *            datafile name (may be <code>null</code>)
     * @param a_response
     *            WebTop response
     * @return the path of the specified report
     * @throws ReportStatusException
     *             if the report was not found
     */
    private String getPathOfReport(String a_reportName, String a_locale, Connection a_connection, String a_datafileName, WebTopResponse a_response) throws ReportStatusException {
        String path = null;
        IReportDesign reportDesign = new ReportDesignWithLibraries(a_reportName, a_locale, a_connection);

        // At most one retry. The fallback happens only while the design is still a
        // ReportDesignWithLibraries, and the fallback ReportDesign takes no locale. Any other
        // failure is rethrown.
        boolean retry = false;
        do {
            retry = false;
            try {
                path = reportDesign.getReportDesignPath();
                // The path is escaped so it can sit as a query value in the report URL.
                path = path != null ? encode(path) : null;
                LOG.info("Report design \"" + a_reportName + "\" successfully found - path = " + path);
            } catch (ReportStatusException r) {
                if ((r.getStatus() == ReportStatusException.STATUS_NOT_SUPPORTED) && (reportDesign instanceof ReportDesignWithLibraries)) {
                    LOG.info("Switched to old-style ReportDesign class");
                    retry = true;
                    reportDesign = new ReportDesign(a_reportName, a_connection);
                } else {
                    LOG.error("Report design \"" + StringUtils.logSanitize(a_reportName) + "\" not found - status = " + r.getStatus());
                    throw r;
                }
            }
        } while (retry);

        // The datafile is fetched only when a name was given. Its escaped path goes back through
        // the response, not the return value.
        if (a_datafileName != null) {
            LOG.info("Getting datafile \"" + a_datafileName + "\"");
            String dataPath = reportDesign.getDataFile(a_datafileName);
            a_response.setArg("report.datafile", encode(dataPath));
            LOG.info("Datafile\"" + a_datafileName + "\" copied");
        }

        return path;
    }

    /**
     * Returns the URL of the report server.
     * 
     * @param a_request
     *            servlet request
     * @return the URL of the report server
     */
    private String getReportServerURL(HttpServletRequest a_request, String[] a_httpsPort) {
        String viewerApp = WebtopProperties.getInstance().getLocalReportviewer();
        
        // default value for hostName, portNumber and secure
        String baseUrl = (String)a_request.getAttribute("webtop.baseurl");
        
        // Defaults come from webtop.baseurl. The reportviewer properties override them when set.
        String defaultHost = getHostDefault(baseUrl);
        String defaultPort = getPortDefault(baseUrl);
        String defaultHttpsPort = getHttpsPortDefault(baseUrl);
        
        
        String hostName = WebtopProperties.getInstance().getReportviewerHost(defaultHost);
        String portNumber = WebtopProperties.getInstance().getReportviewerPort(defaultPort);
        String httpsPortNumber = WebtopProperties.getInstance().getReportviewerHttpsPort(defaultHttpsPort);
        String secure = WebtopProperties.getInstance().getReportviewerSecure();
        a_httpsPort[0] = httpsPortNumber;
        
        StringBuffer serverURL = new StringBuffer();

        if("true".equalsIgnoreCase(secure)) {
            serverURL.append("https://");
        }
        else {
            serverURL.append("http://");
        }
        
        serverURL.append(hostName);

        if ("true".equalsIgnoreCase(secure)) {
            if ((httpsPortNumber != null) && (!"".equals(httpsPortNumber))) {
                serverURL.append(":").append(httpsPortNumber);
            }
        } else {
            if ((portNumber != null) && (!"".equals(portNumber))) {
                serverURL.append(":").append(portNumber);
            }
        }

        serverURL.append("/").append(viewerApp);

        return serverURL.toString();
    }

    /**
     * Returns the URL of the report server.
     * 
     * @param a_request
     *            servletrequest
     * @return the URL of the report server
     */
    private String getReportServerURLOnSameWebserver(HttpServletRequest a_request) {
        String viewerApp = WebtopProperties.getInstance().getLocalReportviewer();

        String webtopURL = (String) a_request.getAttribute("webtop.baseurl");

        int index = webtopURL.lastIndexOf('/', webtopURL.length() - 2);
        StringBuffer serverURL = new StringBuffer(webtopURL.substring(0, index + 1));

        serverURL.append(viewerApp);

        return serverURL.toString();
    }

    /**
     * Returns the encoded version of the specified string.
     * All reserved characters are encoded.
     * 
     * @param a_string
     *            string to encode
     * @return the encoded version of the specified string
     */
    private String encode(String a_string) {
        // Only space, '%', '&', '=' and '?' are escaped, so a value cannot start or split a query
        // parameter. '%' is escaped too, so existing escapes survive. Other characters pass
        // unchanged. Example: "a b&c" gives "a%20b%26c".
        if (a_string == null)
            return null;

        StringBuffer encoded = new StringBuffer();
        char[] characters = a_string.toCharArray();

        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];

            switch (c) {
                case ' ':
                    encoded.append("%20");
                    break;
                case '%':
                    encoded.append("%25");
                    break;
                case '&':
                    encoded.append("%26");
                    break;
                case '=':
                    encoded.append("%3D");
                    break;
                case '?':
                    encoded.append("%3F");
                    break;
                default:
                    encoded.append(c);
                    break;
            }
        }

        return encoded.toString();
    }
    
    /**
     * Retrieves ISO locale code from Erp
     * 
     * @param a_connection
     * 			  ERP connection
     * @return iso locale code  
     * @throws ReportStatusException
     * 			  
     */
    private String getISOLocale(Connection a_connection)throws ReportStatusException{
    	String locale="";
    	try {
			locale = BaanDLLCallUtil.callIsoLanguageCode(a_connection);
		} catch (BaanDLLCallException e) {
			BaanDLLCall dllCall = e.getBaanDLLCall();
			// A missing DLL or function is only logged, and the empty locale is returned. Any
			// other DLL failure becomes STATUS_ERP_FUNCTION_EXECUTION_ERROR.
			if (dllCall.dllIsUnknown() || dllCall.functionIsUnknown()) {
				LOG.error("Function to convert ERP language code into ISO language code unavailable");
            } else {
                ReportStatusException ex = new ReportStatusException(
                        " Function: \"ttdllrpt.com.get.iso.language.code\"",
                        e, ReportStatusException.STATUS_ERP_FUNCTION_EXECUTION_ERROR);
                LOG.error(ex.getMessage(), e);
                throw ex;
            }
		}
		
    	
    	return locale;
    }
    
    /**
     * Starts a JCA daemon and returns the URI of the daemon process.
     * 
     * @param a_request
     *            servlet request
     * @param a_response
     *            servlet response
     */
    private void startJCADaemon(HttpServletRequest a_request, HttpServletResponse a_response) {
        a_response.setContentType("text/plain");

        WebTopResponse response = new WebTopResponse();
        response.setArg("erpln.server.uri", "");

        Connection connection = ConnectionManager.getOpenConnection(a_request.getSession());
        HttpSession session = a_request.getSession();
        boolean secure = false;
        // The daemon is started in secure mode only when the HTTP session has an SSO session.
        if (SSOSessionAccess.hasSSOSession(session)) {
            secure = true;
        }
        String uri = JcaConnection.startJCADeamon(connection, secure, false, false);

        try {
            response.setArg("erpln.server.uri", uri);
            response.send(a_response);
        } catch (IOException exa) {
            // Failing to send the daemon URI ends the session, not just this request.
            throw WebTopException.createSessionFatalException("Got IO exception during start up of JCA daemon", null, exa, false);
        }
    }

    /** 
     * Returns the ERP connection and SSO parameters.
     * The return value will be a string a list like "bse=<bse>|bse_hostname=hostname|...".
     * 
     * @param a_httpSession
     *            HTTP session
     * @param a_ssoLogin
     *            are we in an SSO context?
     * @param a_user logged in user
     * @return connection parameters
     */
    private String getBdbConnectionParameters(HttpSession a_httpSession, boolean a_ssoLogin, String a_user) {
        // The whole list is one query value. Inside it, keys and values are joined by %3D and
        // entries by '|'. Example: "&__connParams=bse_hostname%3Dsrv|bse%3D...".
        StringBuffer params = new StringBuffer("&__connParams=");

        try {
            ConnectionID id = (ConnectionID) getAttribute(a_httpSession, "connection.id");
            ConnectionData data = id.getConnection().getConnectionData();

            params.append("bse_hostname%3D").append(encode(data.getBackend()));
            params.append("|bse%3D").append(encode(data.getBSE()));
            // The protocol is lower-cased but not escaped.
            params.append("|bse_protocol%3D").append(data.getConnectionMethod().toString().toLowerCase());
            // With SSO the placeholder "PGT_TBD" is sent and the OS user is left out. Otherwise
            // the password is passed through SE before it is sent.
            if(a_ssoLogin){
                params.append("|bse_ssocredentials%3D").append("PGT_TBD");
            }
            else{
                params.append("|bse_ospassword%3D").append(SE.getInstance().es(data.getPassword()));
            }
            params.append("|bse_port%3D").append(data.getPort());
            if (!a_ssoLogin) {
                params.append("|bse_osuser%3D").append(encode(data.getUser()));
            }
            params.append("|bse_isBaan4%3D").append(data.isBaanIV());

            String company = data.getString("company.number");
            // COMPNR is added only when a company number is set.
            if (company != null && !company.equals(""))
                params.append("|COMPNR%3D").append(company);
            
            if (a_ssoLogin) {
                params.append("|bse_cas%3D").append(encode(CasSSOUtil.getCasServer()));       
            }

        } catch (Exception ex) {
            // On any failure the parameters are replaced by an errorInGetConnectionParameters
            // entry carrying the exception message.
            params.setLength(0); // clear the current result string
            params.append("errorInGetConnectionParameters=").append(ex.getMessage());
        }

        return params.toString();
    }

    /** 
     * Returns a default host, retrieved from webtop.baseurl.
     * If not set, then "localhost".
     *
     * @param baseUrl webtop.baseurl value
     */
    private String getHostDefault(String baseUrl){
        String result = baseUrl;

        if( result != null && !result.equals("") )
        {
            // Remove protocol (until and including '//')
            if(result.startsWith("http://")){
                result = result.substring(7);
                // Remove the path
                int slashIndex = result.indexOf("/");
                if(slashIndex > -1)
                    result = result.substring(0, slashIndex);
            }
            else if(result.startsWith("https://")){
                result = result.substring(8);
                // Remove the path
                int slashIndex = result.indexOf("/");
                if(slashIndex > -1)
                    result = result.substring(0, slashIndex);
            }

            // Remove port (':' and all after)
            int colonIndex = result.indexOf(":");
            if(colonIndex > -1)
                result = result.substring(0, colonIndex);

            return result;
        }
        else
        {
            return "localhost";
        }
    }

    /**
     * Returns a default port, retrieved from "webtop.baseurl".
     * If not set, or if the protocol is "https", "80" is returned.
     *
     * @param baseUrl webtop.baseurl value
     */
    private String getPortDefault(String baseUrl){
        String result = baseUrl;

        if( result != null && !result.equals("") )
        {
            // Remove protocol (until and including '//')
            if(result.startsWith("http://")){
                result = result.substring(7);

                // Remove the path
                int slashIndex = result.indexOf("/");
                if(slashIndex > -1)
                    result = result.substring(0, slashIndex);
            }
            else if(result.startsWith("https://")){
                return "80";
            }

            // Remove port (':' and all after)
            int colonIndex = result.indexOf(":");
            if(colonIndex > -1)
                return result.substring(colonIndex + 1);

            return "80";
            }
        else
        {
            return "80";
        }
    }


    /**
     * Returns a https default port, retrieved from "webtop.baseurl".
     * If "https" is not the protocol set in webtop.baseurl, return
     * "https" default port, "443".
     * If "https" is the protocol set in webtop.baseurl and the https
     * port is set, return the https port set in webtop.baseurl.
     *
     * @param baseUrl webtop.baseurl value
     */
    private String getHttpsPortDefault(String baseUrl){
       String result = baseUrl;
        if( result != null && !result.equals("") )
        {
            // Remove protocol (until and including '//')
            if(result.startsWith("http://")){
                return "443";
            }
            else if(result.startsWith("https://")){
                result = result.substring(8);

                // Remove the path
                int slashIndex = result.indexOf("/");
                if(slashIndex > -1)
                    result = result.substring(0, slashIndex);
            }

            // Remove port (':' and all after)
            int colonIndex = result.indexOf(":");
            if(colonIndex > -1){
                return result.substring(colonIndex + 1);
            }

            return "443";
        }
        else
        {
            return "443";
        }
    }

    /** 
     * Responds with the ERP connection parameters.
     * 
     * @param a_request
     *            servlet request
     * @param a_response
     *            servlet response
     * @throws IOException
     *             if an error occurs during an I/O operation
     */
    private void getConnectionParameters(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException{
        String connParams = addConnectionParameters(a_request, "");
        // Drops the leading '&' of "&__connParams=...", so the result is sent without it.
        connParams = connParams.substring(1);
        WebTopResponse response = new WebTopResponse();
        response.setArg("result", connParams);
        response.send(a_response);
    }
    
    /** 
     * Append SSO and ConnectionParameters.
     * 
     * @param a_request
     *            servlet request 
     * @param a_url
     * @return a_url appended with SSO and Connectionparameters
     */
    private String addConnectionParameters(HttpServletRequest a_request, String a_url){
    	
        Backend erpBackend = (Backend) WebtopProperties.getInstance().getBackend("erp");
    	
        HttpSession session = a_request.getSession();
        String pgt = (String) getAttribute(session, "pgt");
        String pt = null;
        // The SSO state decides both which credentials go into __connParams and whether the ticket
        // arguments are added.
        boolean sso = SSOSessionAccess.hasSSOSession(session);

        // Append the connection parameters, with SE encoded credentials unless using SSO
        a_url += getBdbConnectionParameters(a_request.getSession(), sso, (String) getAttribute(session, "webtop.user"));

        // Get a SSO PT ticket, used for start a JCA daemon
        if (sso) {
            try {
                String serviceName = a_url.substring(0, a_url.indexOf('?'));
                pt = CasSSOUtil.sendPTRequest(session, serviceName);
            }
            catch (Exception e) {
                // Any failure while getting the ticket aborts the request with a general
                // exception.
                throw WebTopException.createGeneralException("Cannot get the tickets required to sign on.", null, e, false);
            }
            // The ticket, user and CAS server come after __connParams. The user is appended
            // without escaping.
            a_url += "&pt=" + pt + "&ssouser=" + (String) getAttribute(session, "webtop.user");
            a_url += "&cas=" + encode(CasSSOUtil.getCasServer());
        }
        
        return a_url;

    }
}
