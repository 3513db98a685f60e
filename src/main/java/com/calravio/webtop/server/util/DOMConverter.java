package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A simple utility class for converting between elements of an XML DOM tree
 * and easier to use Strings.
 */
public class DOMConverter {
    
    /**
     * Initialize logging for this class.
     */
    private static Logger LOG = Logger.getLogger(DOMConverter.class);
    
    /**
     * This class contains only static methods, and therefore this constructor
     * is private.  It should never be called.
     */
    private DOMConverter() {
        // Do nothing.
    }
    
    /**
     * Converts a given Node to a String.
     *
     * @param a_node the <code>Node</code> to convert
     * @return a String representing the given Node
     */
    public static String convertNodeToString(Node a_node) {
        StringWriter stringWriter = new StringWriter();
        DOMWriter domWriter = new DOMWriter(stringWriter);
        // Printed unformatted so that no whitespace is added; the text holds only what the node
        // holds.
        domWriter.setUnformatted(true);
        domWriter.print(a_node, 1);
        String result = stringWriter.toString();
        return result;
    }
    
    /**
     * Converts a given String to a Node.
     *
     * @param a_string the <code>String</code> to convert
     * @return a Node representing the given String, or null if parsing failed
     */
    public static Node convertStringToNode(String a_string) {
        DOMParser parser = new DOMParser();
        try {
            // do not resolve external entities or load external DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(new InputSource(new StringReader(a_string)));
        } catch (SAXException ex) {
            LOG.error("conversion String->Node failed with SAXException", ex);
            return null;
        } catch (IOException ex) {
            LOG.error("conversion String->Node failed with IOException", ex);
            return null;
        }
        // Only the root element is returned; the surrounding Document is reachable via
        // getOwnerDocument.
        Node result = parser.getDocument().getDocumentElement();
        return result;
    }
    
    /**
     * Removes character data children consisting only of whitespace,
     * unless such a child is the only child of its element.
     * The subtree of this Node is walked recursively.
     * @param a_node the Node whose whitespace character data children
     *   should be removed.
     * @return boolean indicating whether any node in the subtree was altered
     */
    public static boolean removeEmptyCData(Node a_node) {
        boolean altered = false;
        if (a_node instanceof Element) {
            Node child = a_node.getFirstChild();
            while (child != null) {
                // The next sibling is saved first because removing the current child clears its
                // sibling links.
                Node nextChild = child.getNextSibling();
                // Comments are CharacterData too, so a whitespace-only comment is removed like
                // whitespace text.
                if (child instanceof CharacterData
                        && child.getNodeValue().trim().equals("")) {
                    // A whitespace child with no siblings is kept, so an element like <a> </a>
                    // keeps its content.
                    if (child.getPreviousSibling() != null ||
                        nextChild != null) {
                        // a single empty node is kept
                        LOG.info("Removing empty CData from Node " + a_node.getNodeName());
                        a_node.removeChild(child);
                        altered = true;
                    }
                } else {
                    // Whitespace-only children are not descended into; every other child is
                    // walked, and only elements change.
                    altered |= removeEmptyCData(child);
                }
                child = nextChild;
            }
        }
        return altered;
    }
}
