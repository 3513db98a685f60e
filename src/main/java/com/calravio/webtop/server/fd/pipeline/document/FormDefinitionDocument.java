package com.calravio.webtop.server.fd.pipeline.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class represents a parsed form definition document.
 *  
 * 
 */
public class FormDefinitionDocument {

    private Node m_rootNode;

    private String m_sessionId;

    private long m_definitionLastModified;

    private DOMParser m_parser;

    public FormDefinitionDocument() {
        // The cast picks the Node constructor; a plain null would match several constructors.
        this((Node) null, null);
    }

    public FormDefinitionDocument(
        Node a_rootNode,
        DOMParser a_parser) {

        m_parser = a_parser;
        // This calls the overridable init, so a subclass init runs before the subclass's own field
        // initialisers and constructor body.
        localInitialize(a_rootNode);

    }

    public FormDefinitionDocument(
        String a_fileName,
        DOMParser a_parser)
        throws IOException, SAXException {

        m_parser = a_parser;
        // Files are decoded as UTF-8 whatever encoding the XML declaration names.
        localInitialize(readXMLFile(getInputSource(a_fileName)));

    }

    public FormDefinitionDocument(
        File a_file,
        DOMParser a_parser)
        throws IOException, SAXException {

        m_parser = a_parser;
        localInitialize(readXMLFile(getInputSource(a_file)));

    }

    /**
     * 
     * @param a_reader Stream Reader 
     * @param a_parser Document parser
     * @throws IOException
     * @throws SAXException
     */
    public FormDefinitionDocument(
        Reader a_reader,
        DOMParser a_parser)
        throws IOException, SAXException {

        m_parser = a_parser;
        localInitialize(readXMLFile(getInputSource(a_reader)));

    }
    /**
     * 
     * @param a_rootNode root node of document
     */
    private void localInitialize(Node a_rootNode) {
        m_rootNode = a_rootNode;

        //Let the derived class handle it from here
        init();
    }
    /**
     * 
     * @param a_fileName 
     * @return InputSource
     * @throws IOException
     */
    private static InputSource getInputSource(String a_fileName)
        throws IOException {
        return getInputSource(new File(a_fileName));
    }
    /**
     * 
     * @param a_file
     * @return input source
     * @throws IOException
     */
    private static InputSource getInputSource(File a_file)
        throws IOException {

        return getInputSource(
            new InputStreamReader(
                new FileInputStream(a_file),
                "UTF8"));
    }
    
    /**
     * 
     * @param a_reader
     * @return input source
     */
    private static InputSource getInputSource(Reader a_reader) {

        return new InputSource(a_reader);

    }



    /**
     * Override this in subclass document to do subclass specific initialization
     */
    protected void init() {
        // override to do stuff here
    }

    /**
     * 
     * @return Whether the root node of the document is present or not
     */
    public boolean hasRootNode() {
        return m_rootNode != null;
    }

    public Node getRootNode() {
        return m_rootNode;
    }

    protected void setSessionId(String a_sessionId) {
        m_sessionId = a_sessionId;
    }

    private Node readXMLFile(InputSource a_inputSource)
        throws IOException, SAXException {
        if (m_parser == null) {
            m_parser = new DOMParser();
        } else {
            // A parser passed in is reset and reused, so the same parser must not be shared
            // between threads parsing at once.
            m_parser.reset();
        }
        // do not resolve external entities
        m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        //try to parse the reader
        m_parser.parse(a_inputSource);
        // The reader is closed only after a successful parse; if parse throws, the stream stays
        // open.
        Reader reader = a_inputSource.getCharacterStream();
        if (reader != null) {
            reader.close();
        } else {
            InputStream inputStream = a_inputSource.getByteStream();
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return m_parser.getDocument().getDocumentElement();

    }

    /**
     * 
     * @param a_node
     * @return Node Data Value as a trimed string
     */
    protected static final String getNodeDataValue(Node a_node) {
        Node childNode = a_node.getFirstChild();

        String result = null;
        // Only a first child that is text counts, so an element starting with a comment or child
        // element gives null.
        if (childNode != null
                && childNode.getNodeType() == Node.TEXT_NODE) {
            result = childNode.getNodeValue().trim();
        }

        return result;
    }
    

    /**
     * 
     * @param a_startElement Element from which to start search 
     * @param a_path String Array containing the path
     * @return Element matching the path, or null
     */
    protected static final Element matchPath(
        Element a_startElement,
        String[] a_path) {
        Element result = null;
        // The first path entry must match the start element itself, and each later entry is
        // searched below the previous match.
        if (a_startElement != null
                && a_path.length > 0
                && a_startElement.getTagName().equals(a_path[0])) {
            result = a_startElement;

            // Once a step finds nothing, the result stays null for the rest of the path.
            for (int i = 1; i < a_path.length; i++) {
                if (result != null) {
                    result =
                        getFirstElementCalled(result, a_path[i]);
                }
            }
        }

        return result;
    }
    
    /**
     * 
     * @param a_parentElement The element to search below
     * @param a_tagName The tag name to look for
     * @return The first element with the given tag name below the parent element
     */
    protected static final Element getFirstElementCalled(
            Element a_parentElement,
            String a_tagName) {
        if (a_parentElement!= null
                && (a_tagName != null && !a_tagName.equals(""))) {
            NodeList nodeList =
                a_parentElement.getElementsByTagName(a_tagName);
            // getElementsByTagName searches all descendants, not just direct children, in document
            // order; with no match, item(0) returns null.
            return (Element)nodeList.item(0);

        } else {
            return null;
        }
   }
    
    /**
     * 
     * @return The Session ID with which this Object was initialized
     */
    public String getSessionId() {
        return m_sessionId;
    }

    /**
     * @return last modified time of the form definition (dump file or backend form date), 0 if unknown
     */
    public long getDefinitionLastModified() {
        return m_definitionLastModified;
    }

    public void setDefinitionLastModified(long a_lastModified) {
        m_definitionLastModified = a_lastModified;
    }

}
