/*
 * Finds element nodes by name among a node's direct children or its later siblings, skipping text
 * and other non-element nodes and returning null when nothing matches.
 */
package ilog.views.gantt.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class IlvGanttDomUtil {
    private IlvGanttDomUtil() {
    }

    static Element findChild(Node parent, String nameFilter) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(nameFilter)) {
                return (Element) n;
            }
        }

        return null;
    }

    /**
     * Scanning starts after node itself, so a null result means node is the last element with that
     * name.
     */
    static Element findNextSibling(Node node, String nameFilter) {
        for (Node sibling = node.getNextSibling(); sibling != null; sibling = sibling
                .getNextSibling()) {
            if (sibling instanceof Element
                    && sibling.getNodeName().equals(nameFilter))
                return (Element) sibling;
        }
        return null;
    }
}
