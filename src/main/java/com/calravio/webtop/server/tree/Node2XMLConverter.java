/*
 * Turns an enumeration of INode objects into the nested XML text the client reads, all written
 * into one StringBuffer. convertNodesEnumToXML creates the buffer. appendNodes writes one nodes
 * block per level and calls itself for the children while levels remain. appendElement writes each
 * field as its own element, escaping the text. A null field becomes an empty element, so every
 * node always carries the same nine fixed elements, in the same order.
 */
package com.calravio.webtop.server.tree;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes navigation nodes as the XML the client reads:
 * <code>&lt;nodes&gt;&lt;node&gt;&lt;id&gt;..&lt;/id&gt;&lt;label&gt;..&lt;/label&gt;...&lt;nodes&gt;children&lt;/nodes&gt;&lt;/node&gt;&lt;/nodes&gt;</code>.
 */
public class Node2XMLConverter
{
    /**
     * @param a_nodes the nodes (INode)
     * @param a_levels the number of levels to write; 1 writes the nodes without their children
     */
    public String convertNodesEnumToXML(Enumeration a_nodes, int a_levels)
    {
        // One buffer is shared by the whole recursion, so child blocks land inside their parent's
        // node element.
        StringBuffer xml = new StringBuffer();
        appendNodes(xml, a_nodes, a_levels);
        return xml.toString();
    }

    private void appendNodes(StringBuffer a_xml, Enumeration a_nodes, int a_levels)
    {
        a_xml.append("<nodes>");
        while (a_nodes.hasMoreElements())
        {
            INode node = (INode)a_nodes.nextElement();
            a_xml.append("<node>");
            appendElement(a_xml, "id", node.getID());
            appendElement(a_xml, "label", node.getLabel());
            appendElement(a_xml, "description", node.getDescription());
            appendElement(a_xml, "type", node.getType());
            // Written as the text "true" or "false", taken from hasChildren even when the children
            // are not written.
            appendElement(a_xml, "isFolder", String.valueOf(node.hasChildren()));
            appendElement(a_xml, "actionBackend", node.getApplication());
            appendElement(a_xml, "action", node.getAction());
            appendElement(a_xml, "argument", node.getArguments());
            appendElement(a_xml, "icon", node.getIcon());
            Hashtable properties = node.getAdditionalProperties();
            if (properties != null)
            {
                // Extra properties follow the fixed fields, each as an element named after its
                // key, in the Hashtable's own order rather than the order they were put in.
                for (Enumeration keys = properties.keys(); keys.hasMoreElements();)
                {
                    Object key = keys.nextElement();
                    appendElement(a_xml, String.valueOf(key), String.valueOf(properties.get(key)));
                }
            }
            // The level count drops by one per depth. With 3, the top nodes load their children
            // with getChildren(true), because 3 > 2. Those children load theirs with
            // getChildren(false) and are written with 1, so no deeper level follows. A value of 1
            // or less writes no children.
            if (a_levels > 1 && node.hasChildren())
            {
                Enumeration children = node.getChildren(a_levels > 2);
                // A null enumeration writes no nodes element at all, while an empty one writes an
                // empty nodes element.
                if (children != null)
                    appendNodes(a_xml, children, a_levels - 1);
            }
            a_xml.append("</node>");
        }
        a_xml.append("</nodes>");
    }

    private static void appendElement(StringBuffer a_xml, String a_name, String a_value)
    {
        a_xml.append('<').append(a_name).append('>');
        // A null value leaves the element empty, for example <action></action>.
        if (a_value != null)
        {
            for (int i = 0; i < a_value.length(); i++)
            {
                char c = a_value.charAt(i);
                // Only <, > and & are replaced, so the text cannot open or close an element.
                if (c == '<')
                    a_xml.append("&lt;");
                else if (c == '>')
                    a_xml.append("&gt;");
                else if (c == '&')
                    a_xml.append("&amp;");
                else
                    a_xml.append(c);
            }
        }
        a_xml.append("</").append(a_name).append('>');
    }
}
