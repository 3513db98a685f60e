package ilog.views.gantt.xml;

import org.w3c.dom.Node;

/**
 * An exception that can be thrown by the components that read scheduling data
 * from an XML file.
 */
public class IlvGanttReaderException extends Exception {
    private Node node;

    /**
     * Constructs a new exception with the specified DOM node and detail
     * message.
     * 
     * @param node
     *            the DOM node.
     * @param message
     *            the detail message.
     */
    public IlvGanttReaderException(Node node, String message) {
        super(message);
        this.node = node;
    }

    /**
     * Constructs a new exception with the specified DOM node, detail message
     * and cause.
     * 
     * @param node
     *            the DOM node.
     * @param message
     *            the detail message.
     * @param cause
     *            the cause.
     */
    public IlvGanttReaderException(Node node, String message, Throwable cause) {
        super(message, cause);
        this.node = node;
    }

    /**
     * Returns the message followed by the path of the DOM node.
     * 
     * @return the message associated with the object.
     */
    @Override
    public String getMessage() {
        // Appends the dotted path from the top of the tree down to the node. For example,
        // "<activity> element expected." becomes "... at #document.schedule.activities".
        StringBuffer sb = new StringBuffer(super.getMessage());
        sb.append(" at ");
        StringBuffer nl = new StringBuffer(node.getNodeName());
        for (Node p = node.getParentNode(); p != null; p = p.getParentNode()) {
            // Each ancestor is inserted at the front, so the path reads from root to node.
            nl.insert(0, ".");
            nl.insert(0, p.getNodeName());
        }
        sb.append(nl);
        return sb.toString();
    }
}
