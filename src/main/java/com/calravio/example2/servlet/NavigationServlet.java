/*
 * Supplies a fixed, one-level tree to the navigation framework. getRootNodes builds three TreeNode
 * leaves, each with an id, an icon path and a label. getChildNodes returns null for every id.
 * TreeNode is an INode whose description repeats its label and which reports no children. Its
 * type, action and arguments are empty strings, and its application is "example2".
 */
package com.calravio.example2.servlet;

import com.calravio.webtop.server.tree.INode;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractNavigationServlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * The navigation servlet for an example tree.
 */
public class NavigationServlet extends AbstractNavigationServlet {

    private static final Category LOG = Category.getInstance(NavigationServlet.class);

    /**
     * The fields are set only in the constructor, so a node never changes after it is built.
     */
    public class TreeNode implements INode {

        private String m_id;
        private String m_icon;
        private String m_label;

        public TreeNode(String a_id, String a_icon, String a_label) {

            m_id = a_id;
            m_icon = a_icon;
            m_label = a_label;

        }

        public String getID() {

            return m_id;

        }

        public String getType() {

            return "";

        }

        public String getIcon() {

            return m_icon;

        }

        public String getLabel() {

            return m_label;

        }

        /**
         * The description is the label itself, so both show the same text.
         */
        public String getDescription() {

            return m_label;

        }

        /**
         * Every node reports itself as a leaf, and getChildren returns null to match.
         */
        public boolean hasChildren() {

            return false;

        }

        public Enumeration getChildren(boolean moreLevelsRequested) {

            return null;

        }

        public String getAction() {

            return "";

        }

        public String getApplication() {

            return "example2";

        }

        public String getArguments() {

            return "";

        }

        public Hashtable getAdditionalProperties() {

            return null;

        }

    }

    /**
     * Return the root nodes of the example tree.
     *
     * @return the root nodes for the tree.
     */

    public Enumeration getRootNodes(HttpSession a_session,
                                    HttpServletRequest a_request,
                                    WebTopResponse a_webtopResponse)
    {

        // The first two icons come from example2/client, while the third uses a webtop/client
        // action icon.
        TreeNode node1 = new TreeNode("singleocc", "example2/client/single.gif", "Single occurence");
        TreeNode node2 = new TreeNode("multiocc", "example2/client/multi.gif", "Multi occurence");
        TreeNode node3 = new TreeNode("errorocc", "webtop/client/actions/mark_delete.gif", "Non existing app.");

        Vector nodes = new Vector();
        nodes.addElement(node1);
        nodes.addElement(node2);
        nodes.addElement(node3);

        // A Vector enumerates its elements in insertion order, so the roots appear as singleocc,
        // multiocc, errorocc.
        return nodes.elements();

    }

    /**
     * The nodes of the example tree have no children.
     *
     * @return always null.
     */

    public Enumeration getChildNodes(String a_id, int nlevel,
                                     HttpSession a_session,
                                     HttpServletRequest a_request,
                                     WebTopResponse a_webtopResponse)
    {

        // Returns null whatever a_id and nlevel are, in line with TreeNode.hasChildren being
        // false.
        return null;

    }

}
