package com.branerix.webui.server.security;

import com.branerix.webui.server.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serializes informations to Tomcat's config-file server.xml
 */
public class TomcatHttpsConfig {
    /**
     * Both stay null until getFilenameAndPassword runs, and are empty strings when server.xml has
     * no values.
     */
    private String keystoreFilename;
    private String keystorePassword;
    private File serverXml;

    private static final Logger LOG = Logger.getLogger(Store.class);

    /**
     * Constructs Tomcat secure HTTPS configuration.
     * @param printStream - used for sending messages to a PrintStream
     */
    public TomcatHttpsConfig(PrintStream printStream) {
        try {
            // If catalina.home is unset, tomcatDir returns null and the path below starts with the
            // text "null". The existence check then decides.
            final String tomcatBaseDir = tomcatDir();

            if (printStream != null) {
                printStream.println("\n   Check Tomcat base directory");
            }

            serverXml = new File(tomcatBaseDir + "conf" + File.separator + "server.xml");

            if (!serverXml.exists()) {
                if (printStream != null) {
                    printStream.println("   Tomcat server.xml does not exist: " + serverXml);
                }
                // This only routes to the catch below. Every failure becomes a RuntimeException,
                // so an instance always refers to an existing server.xml.
                throw new IOException(); // Server.xml file does not exist
            }

            if (printStream != null) {
                printStream.println("   Ok\n");
            }

        } catch (IOException e) {

            LOG.error("tomcatHttpsConfig(): Failed to get server.xml file. " + "(" + "Exception : " + e.getMessage() + ")");
            throw new RuntimeException("   Is not possible to parse the server.xml file"); // Server.xml file does not exist
        }
    }

    /**
     * Searches for keystore filename and password and keep them available
     * in the object. If not found, both are left empty.
     */
    public void getFilenameAndPassword() {
        String keystoreFile  = "";
        String keystorePass = "";
        // search for keystorePass and keystoreFile in server.xml
        try {
            DOMParser parser = new DOMParser();
            parser.parse(serverXml.getAbsolutePath());

            Document doc = parser.getDocument();

            final XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            // Only the first secure connector in document order is read. Further ones are ignored
            // here and in setHttpsConfiguration.
            String expression = "//Connector[@secure=\"true\"]";
            Node node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
            if (node != null) {
                Node keystoreFileNode = node.getAttributes().getNamedItem("keystoreFile");
                if (keystoreFileNode != null) {
                    keystoreFile = keystoreFileNode.getNodeValue();
                }
                Node keystorePassNode = node.getAttributes().getNamedItem("keystorePass");
                if (keystorePassNode != null) {
                    keystorePass = keystorePassNode.getNodeValue();
                }

                if (keystorePass == null) {
                    keystorePass = "changeit";
                }
            }
        } catch(Exception e){

            // A parse failure is only logged. Both fields are then set to empty strings, which
            // callers treat as "not configured".
            LOG.error("getFilenameAndPassword(): Failed to parse server.xml file. " + "(" + "Exception : " + e.getMessage() + ")");
        }

        keystoreFilename = keystoreFile;
        keystorePassword = keystorePass;

    }

    /**
     * @param String filename.
     */
    public void setKeystoreFilename(String filename) {
        keystoreFilename = filename;
    }

    /**
     * @return String keystore filename
     */
    public String getKeystoreFilename() {
        return keystoreFilename;
    }

    /**
     * @param String password.
     */
    public void setKeystorePassword(String password) {
        keystorePassword = password;
    }

    /**
     * @return String keystore password
     */
    public String getKeystorePassword() {
        return keystorePassword;
    }


    /*
     * Get the Tomcat base directory
     */
    private static String tomcatDir(){

        String tomcatBaseDir = System.getProperty("catalina.home");

        // The separator is added only when missing, so either slash style works, e.g.
        // "/opt/tomcat" becomes "/opt/tomcat/".
        if (tomcatBaseDir != null && !tomcatBaseDir.endsWith("\\") && !tomcatBaseDir.endsWith("/"))
            tomcatBaseDir = tomcatBaseDir + File.separator;

        return tomcatBaseDir;
    }

    /*
     * Writes a secure connector with the given port and the keystore data into server.xml.
     * tomcatPort is the port typed by the user.
     */
    public boolean setHttpsConfiguration(PrintStream printStream, String tomcatPort) {
        // Failures are reported and turned into false rather than thrown. printStream is used
        // without a null check, so it must be non-null.
        boolean ok = false;
        try {
            DOMParser parser = new DOMParser();
            parser.parse(serverXml.getAbsolutePath());

            Document doc = parser.getDocument();

            // search of https port
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();

            String expression = "//Connector[@secure=\"true\"]";
            Node node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);

            // Order of attempts: an existing secure connector, then a commented one inside the
            // first Service, then a newly created one.
            if (node == null) {
                // We didn't find a 'secured' connector. We want to create one. This can be easy, as
                // there may be a commented connector in the <Service>. Let's uncomment this
                // and we have a connector.

                // search for the commented connector
                xpath = xpf.newXPath();
                expression = "//Service";
                node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);

                if (node == null) {
                    // <base>\conf\server.xml doesn't have the < Service...> section
                    throw new RuntimeException("   Cannot find a Service-node in server.xml");
                }

                // Only the direct children of the first Service are searched, not deeper nodes.
                if (findCommentedNodeAndUncommentIt(doc, node.getChildNodes(), "secure=\"true\"")) {
                    // We have uncommented a secure connector. We have to
                    // recreate the xpath.
                    xpf = XPathFactory.newInstance();
                    xpath = xpf.newXPath();
                    expression = "//Connector[@secure=\"true\"]";
                    // Query again, because the uncommented connector is a new imported node, not
                    // the comment node held before.
                    node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
                }
            }

            if (node == null) {
                // We still don't have a secure connector. We have to create one!
                xpath = xpf.newXPath();
                expression = "//Service";
                // Service exists here: a missing Service already threw above.
                node = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);

                Element connectorElement = doc.createElement("Connector");
                connectorElement.setAttribute("port", tomcatPort);
                connectorElement.setAttribute("protocol", "org.apache.coyote.http11.Http11Protocol");
                connectorElement.setAttribute("SSLEnabled", "true");
                connectorElement.setAttribute("maxThreads", "1500");
                connectorElement.setAttribute("scheme", "https");
                connectorElement.setAttribute("secure", "true");
                connectorElement.setAttribute("clientAuth", "false");
                connectorElement.setAttribute("sslProtocol", "TLS");
                connectorElement.setAttribute("keystoreFile", keystoreFilename);
                connectorElement.setAttribute("keystorePass", keystorePassword);
                // A new connector gets these fixed defaults. An existing or uncommented one keeps
                // its other attributes.
                connectorElement.setAttribute("sslEnabledProtocols", "TLSv1.2,TLSv1.1,TLSv1");

                node.appendChild(connectorElement);

            } else {
                // We have to update the connector with the new port and keystore data.
                Element connectorElement = (Element) node;
                // Only port, keystore file, password, protocol and enabled protocols are
                // overwritten. Everything else on the connector stays as it was.
                connectorElement.setAttribute("port", tomcatPort);
                connectorElement.setAttribute("keystoreFile", keystoreFilename);
                connectorElement.setAttribute("keystorePass", keystorePassword);
                connectorElement.setAttribute("protocol", "org.apache.coyote.http11.Http11Protocol");
                connectorElement.setAttribute("sslEnabledProtocols", "TLSv1.2,TLSv1.1,TLSv1");
            }

            // we've found the node, backup the file
            FileUtils.createBackup(serverXml, printStream);

            XMLSerializer serializer = new XMLSerializer();

            OutputFormat format = new OutputFormat(doc);
            format.setLineWidth(150);
            format.setIndenting(true);
            format.setIndent(3);
            serializer.setOutputFormat(format);

            // The whole document is written back over server.xml with the format set above.
            FileWriter fw = new FileWriter(serverXml.getAbsoluteFile());
            serializer.setOutputCharStream(fw);
            serializer.serialize(doc);

            ok = true;

            printStream.println("   Tomcat web server configuration updated successfully (" + serverXml.getAbsolutePath() + ")");

            LOG.info("setHttpsConfiguration(): Updated file " + serverXml.getAbsoluteFile());

        } catch (Exception ex) {
            printStream.println("\n   Error updating Tomcat web server configuration (" + serverXml.getAbsolutePath() + "):");
            printStream.println("\n     " + ex.getMessage() + "\n");

            LOG.error("setHttpsConfiguration(): Error updating server.xml file", ex);
        }

        return ok;
    }

    /**
     * This method looks for a commented node
     * @param doc The doc
     * @param nodeList The currently traversed nodes. This function should be invoked with the children of the parent of the wanted node
     * @param partOfComment This is the (small) part of the comment we're looking for.
     * @return whether or not we have found the commented code part.
     * @throws IOException if unable to read files
     * @throws SAXException if unable to parse a file
     */
    public static boolean findCommentedNodeAndUncommentIt(Document doc, NodeList nodeList, String partOfComment) throws IOException, SAXException {
        // Scans only the given nodes, not their descendants, and stops at the first matching
        // comment.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            String nodeValue = node.getNodeValue();

            if ((nodeName != null) && (nodeName.equals("#comment"))) {
                if (nodeValue != null && nodeValue.contains(partOfComment)) {

                    // now parse the commented code to get a node.
                    DOMParser parser = new DOMParser();
                    // The comment text must be well-formed XML with a single root element.
                    // Otherwise parsing throws and the caller reports the failure.
                    InputSource source = new InputSource(new StringReader(node.getNodeValue()));
                    parser.parse(source);

                    // then uncomment the code by replacing the commented one with the parsed one
                    Node newNode = parser.getDocument().getFirstChild();
                    // The node belongs to another Document. DOM requires importing it before
                    // replaceChild can put it into doc.
                    Node importedNode = doc.importNode(newNode, true);
                    node.getParentNode().replaceChild(importedNode, node);

                    return true;
                }
            }
        }

        return false;
    }
}
