/*
 * Answers GET and POST with a generated JNLP document that launches the intermediate start-session
 * application. The environment is taken from the session or else a request parameter. That
 * environment's PROTOCOL setting decides whether the launch is silent SSO. A login query string is
 * built from the request and session, and the code base is derived from the request's scheme,
 * host, port and context path. writeJNLP then assembles these values into a DOM and serializes it
 * as the response body.
 */
package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JNLPBuilderServlet extends WebTopServlet {

    private static final Logger LOG = Logger.getLogger(JNLPBuilderServlet.class);

    /**
     * Session attribute consulted first for the environment name.
     */
    private static final String RBHP_BAAN_ENVIRONMENT_KEY = "rbhp.baan.environment";
    /**
     * Request parameter used only when the session attribute is absent.
     */
    private static final String BAAN_ENVIRONMENT_KEY = "baan.environment";
    /**
     * PROTOCOL value that marks an environment as SSO. It is compared exactly, so case matters.
     */
    private static final String SSO_PROTOCOL = "jca.baanlogin.ssl";

    @Override
    public void handleDoGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException,
            ServletException {
        handleDoGetAndPost(request, response);
    }

    @Override
    public void handleDoPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        handleDoGetAndPost(request, response);
    }

    public void handleDoGetAndPost(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {
        final String environment = getEnvironment(request);
        final String webtopURL = getWebtopURL(request, environment);
        final boolean isSSO = getIsSSO(environment);
        // Order matters only in that the environment must be resolved first, because both the
        // login URL and the SSO flag depend on it.
        writeJNLP(request, response, getCodeBase(request), webtopURL, isSSO, WebtopProperties.getInstance().getHeapSpaceSize(), environment);
    }

    private String getEnvironment(final HttpServletRequest request) {
        // If neither the session nor the request supplies a value, this returns null. writeJNLP
        // then passes "none", and getIsSSO returns false.
        String environment = (String) getAttribute(request.getSession(), RBHP_BAAN_ENVIRONMENT_KEY);
        if (environment == null) {
            environment = request.getParameter(BAAN_ENVIRONMENT_KEY);
        }
        return environment;
    }

    private boolean getIsSSO(final String environment) {
        boolean isSSO = false;
        final WebtopProperties webtopProperties = WebtopProperties.getInstance();
        if (environment != null) {
            // Looks up the environment's PROTOCOL entry in WebtopProperties. A missing entry
            // returns null and leaves isSSO false.
            final String protocol = webtopProperties.getBaanEnvironmentParam(environment, "PROTOCOL");
            if (protocol != null && protocol.equals(SSO_PROTOCOL)) {
                isSSO = true;
            }
        }
        return isSSO;
    }

    private String getCodeBase(HttpServletRequest request) {
        StringBuffer codeBase = new StringBuffer();
        codeBase.append(!request.isSecure() ? "http://" : "https://");
        codeBase.append(request.getServerName());
        codeBase.append(':');
        codeBase.append(request.getServerPort());
        String contextPath = request.getContextPath();
        if (contextPath != null) {
            // Inserts a slash when the context path lacks a leading one, so host and path never
            // run together.
            if (!contextPath.startsWith("/")) {
                codeBase.append("/");
            }
            codeBase.append(contextPath);
        }
        // The trailing slash lets writeJNLP append "servlet/login?" directly.
        codeBase.append("/");
        return codeBase.toString();
    }

    // builds the query string passed to the login servlet, adding SSO parameters when a session ticket exists
    private String getWebtopURL(final HttpServletRequest request, final String environment) {
        final HttpSession session = request.getSession();
        final String user = (String) getAttribute(session, "webtop.user");
        String queryString = request.getQueryString();
        if (queryString == null) {
            queryString = "";
        }
        // Only the presence of the "pgt" attribute matters; its value is not read.
        final boolean sso = getAttribute(session, "pgt") != null;
        if (sso) {
            final SE se = SE.getInstance();
            // Always prefixes "&". For an original query "a=1" this yields
            // "a=1&sso_id=…&sso_user=" followed by the webtop.user attribute. An empty original
            // query yields a string starting with "&".
            queryString = queryString + "&sso_id=" + se.es(session.getId()) + "&sso_user=" + user;
            if (environment != null) {
                queryString += "&skipenv=true";
            }
        }
        // replaceAll treats the first argument as a regex, where '.' matches any character. It
        // rewrites every occurrence, so "webtop.method=silent.login&x=1" becomes
        // "silent.login=handled&x=1". trim then drops surrounding whitespace.
        queryString = queryString.replaceAll("webtop.method=silent.login", "silent.login=handled").trim();
        return queryString;
    }

    /**
     * Creates the content of the JNLP file and writes it to the output stream of
     * 'response'.
     *
     * @throws IOException
     */
    public static void writeJNLP(final HttpServletRequest request, final HttpServletResponse response, final String codeBase,
                                 final String webtopURL, final boolean isSSO, final String heapSpaceSize, final String environment)
            throws IOException {
        // The JNLP MIME type tells the browser to hand the file to a JNLP client. Last-Modified is
        // set to the current time on every response.
        response.setContentType("application/x-java-jnlp-file;charset=UTF-8");
        response.setDateHeader("Last-Modified", new Date().getTime());

        final ServletOutputStream out = response.getOutputStream();

        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // If the parser cannot be configured, the exception is only logged and printed. Headers
        // have been set, but no XML is written to the body.
        try {
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            final Document document = documentBuilder.newDocument();
            // Append jnlp node for main 'jnlp' element
            final Element jnlp = document.createElement("jnlp");
            jnlp.setAttribute("spec", "1.0+");
            jnlp.setAttribute("codebase", codeBase);
            jnlp.appendChild(getInformationXML(document));

            // Append security node
            final Element security = document.createElement("security");
            // all-permissions asks the JNLP client to run the application without sandbox
            // restrictions.
            security.appendChild(document.createElement("all-permissions"));
            jnlp.appendChild(security);

            final Element update = document.createElement("update");
            // check="always" makes the client check the jar for updates before each launch.
            update.setAttribute("check", "always");
            jnlp.appendChild(update);

            // Append resources node. All resources are appended to this resources
            // node
            final Element resources = document.createElement("resources");
            // Append the jar element for the application jar
            final Element jar = document.createElement("jar");
            jar.setAttribute("href", "applets/interapp.jar");
            resources.appendChild(jar);
            jnlp.appendChild(resources);

            final Element appDesc = document.createElement("application-desc");
            appDesc.setAttribute("main-class", "com.branerix.interstartsession.Main");
            // add arguments
            addArgument(document, appDesc, codeBase + "servlet/login?" + webtopURL);
            // whether to silently authenticate or not
            addArgument(document, appDesc, Boolean.toString(isSSO));
            // add the codeBase (used to open the .properties files)
            addArgument(document, appDesc, codeBase);
            // add the environment, or "none" if there is none
            addArgument(document, appDesc, environment == null ? "none" : environment);
            // Append application-desc node
            jnlp.appendChild(appDesc);
            // The jnlp element becomes the document root only after all children are attached.
            // Serialization then writes the whole tree to the response stream.
            document.appendChild(jnlp);
            final OutputFormat format = new OutputFormat(document);
            format.setIndenting(true);
            final XMLSerializer serializer = new XMLSerializer(out, format);
            serializer.serialize(document);

        } catch (final ParserConfigurationException pce) {
            LOG.error("Parse Exception occured attempting to construct Intermediate Start Session application from JNLPBuilderServlet");
            pce.printStackTrace();
        }
    }

    /* Adds an argument element containing 'text' to the node 'parent' */
    private static void addArgument(final Document document, final Element parent, final String text) {
        // createTextNode holds raw text, and the serializer escapes characters such as '&' in the
        // query string when writing.
        final Element arg = document.createElement("argument");
        arg.appendChild(document.createTextNode(text));
        parent.appendChild(arg);
    }

    /* Returns the information element as an XML element. */
    private static Element getInformationXML(final Document document) {
        final Element information = document.createElement("information");

        final Element title = document.createElement("title");
        title.appendChild(document.createTextNode("Intermediate Application starting Infor Web UI"));
        information.appendChild(title);

        final Element vendor = document.createElement("vendor");
        vendor.appendChild(document.createTextNode("Example Software Vendor"));
        information.appendChild(vendor);

        final Element homepage = document.createElement("homepage");
        homepage.setAttribute("href", "http://www.vendor.example");
        information.appendChild(homepage);

        final Element description = document.createElement("description");
        description
                .appendChild(document
                        .createTextNode("Intermediate application to open session in Infor Web UI, Web-based Rich Client User Inferface"));
        information.appendChild(description);

        // A second description element, marked kind="short", sits alongside the default long
        // description.
        final Element short_description = document.createElement("description");
        short_description.setAttribute("kind", "short");
        short_description.appendChild(document.createTextNode("Infor Web UI"));
        information.appendChild(short_description);

        final Element icon = document.createElement("icon");
        icon.setAttribute("href", "webtop.gif");
        information.appendChild(icon);

        return information;
    }

    @SuppressWarnings("unused")
    private static void printToSystemOut(final Document doc) {
        try {
            // The serializer writes an xml document to the specified location
            final OutputFormat format = new OutputFormat(doc);
            format.setIndenting(true);
            final XMLSerializer serializer = new XMLSerializer(System.out, format);
            serializer.serialize(doc);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
