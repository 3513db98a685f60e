package com.calravio.webtop.servlet;

import com.calravio.webtop.server.tree.INode;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebTopResponse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * Navigation servlet that offers the systems found in the user context
 * as root nodes.
 */
public class WebTopNavigationServlet extends AbstractNavigationServlet {
    private static final Category LOG = Category.getInstance(WebTopNavigationServlet.class);

    /**
     * Initialization.
     */
    public synchronized void init() throws ServletException {
        LOG.info("Initializing Webtop Navigation servlet");
        super.init();
    }

    /**
     * Returns the enumeration of available systems.
     *
     * @param session the http session
     * @param request the http servlet request
     * @param response the webtop response
     * @return the enumeration of available systems, or null
     */
    public Enumeration getRootNodes(HttpSession session, HttpServletRequest request, WebTopResponse response) {
        Vector nodes = new Vector();

        // retrieve usercontext, check it
        UserContext uc = getUserContext(session);
        if (uc == null) {
            LOG.info(new StringBuffer().append(getClass().getName()).append(": UserContext unavailable!").toString());
            // Null means no user context, unlike an empty enumeration, which means every child was
            // filtered out or none existed.
            return null;
        }

        // query the systems list
        int index             = 0;
        String indexString    = null;
        Enumeration e         = null;
        try {
            e = java.util.Collections.enumeration(uc.getWUCChildList());
        } catch (UserContextException uce) {
            // Rethrown unchecked because getRootNodes declares no checked exceptions; only the
            // exception's text is carried over.
            throw new RuntimeException(uce.toString());
        }
        while (e.hasMoreElements()) {
            // Every entry of the child list must be a String, or this cast throws
            // ClassCastException.
            String it = (String) e.nextElement();
            // The "webtop" and "eboks" entries are never offered as systems. The index only
            // advances for kept entries, so IDs stay gapless: children [a, webtop, b] give
            // a=SYSTEM0 and b=SYSTEM1.
            if (!it.equals("webtop") && !it.equals("eboks")) {
                // retrieve the system's label from the resource bundles
                String label = ResourceManager.getMessage(getLanguage(request), it);

                // create a system node and add it to the list
                indexString = new StringBuffer().append("SYSTEM").append(index).toString();
                nodes.addElement(new Node(it, label, indexString));
                index++;
            }
        }
        LOG.info(new StringBuffer().append("Node count=").append(nodes.size()).toString());
        return nodes.elements();
    }

    /*
     * Returns the children for the given node; none are offered.
     *
     * @param parentId the parent node's ID
     * @param depth
     * @param session the http session
     * @param request
     * @param response the webtop response
     * @return null
     */
    public Enumeration getChildNodes(String parentId, int depth, HttpSession session, HttpServletRequest request, WebTopResponse response) {
            // No children are returned, whatever parentId or depth is given.
            return null;
    }
    /**
     * Web top navigation node.
     */
    class Node implements INode {
        private String _app   = null;
        private String _label = null;
        private String _id    = null;

        /**
         * The app is the raw child name used as the resource key. The id is the positional SYSTEMn
         * string, so it depends on list order.
         */
        Node(String app, String label, String id) {
            _app   = app;
            _label = label;
            _id    = id;
        }

        public String getID() {
            return _id;
        }

        public String getType() {
            return "webtop";
        }

        public String getIcon() {
            return "";
        }

        public String getLabel() {
            return _label;
        }

        /**
         * The description reuses the localized label.
         */
        public String getDescription() {
            return _label;
        }

        public boolean hasChildren() {
            return true;
        }

        public java.util.Enumeration getChildren(boolean recurse) {
            return null;
        }

        public String getAction() {
            return "";
        }

        public String getApplication() {
            return _app;
        }

        public String getArguments() {
            return "";
        }

        public java.util.Hashtable getAdditionalProperties() {
            return null;
        }

        public boolean getShowProcessChanged() {
            return false;
        }

        public long getLastModifiedDate() {
            return 0;
        }

        public int getCentralModelingCompany() {
            return -1;
        }

        public String getVersionId() {
            return "";
        }

        public String getModelId() {
            return "";
        }

        public String getPhaseId() {
            return "";
        }
    }

}
