/*
 * Models one node of a lazily loaded Swing tree. Children are fetched only when the model first
 * asks for them through children, getChildAt, getChildCount or getIndex. Fetching first tries a
 * saved XML file, when the tree is on its first load and the backend allows caching, and otherwise
 * falls back to the tree's node provider. Retrieval runs on the response handling thread when
 * called from the event dispatch thread, and inline on any other thread. setChildren attaches
 * parents, registers descendants in the tree's store and can reload the model. The node also
 * starts backend actions with its parameter map, builds its popup menu in three steps, and can
 * split space-aligned sibling labels into columns.
 */
package com.calravio.webtop.client;

import com.jidesoft.docking.DockingManager;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.XmlUtil;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shares its simple name with the Swing interface it implements, so the interface is always
 * written fully qualified in this file, as in getParent's return type.
 */
public class TreeNode implements javax.swing.tree.TreeNode {
    private Tree m_tree;
    private TreeNode m_parent;
    private boolean m_isLeaf = false;
    private boolean m_isVirtualRoot = false;
    private String m_label = "";
    private String m_description = "";
    private String m_type = "";
    private String m_argument = "";
    private String m_nodeId = "";
    private String m_icon = null;
    private boolean m_isClickable = true;
    private String m_action = "";
    private String m_backend = "";
    private boolean m_displayBold = false;
    private Color m_color = Color.BLACK;
    /**
     * Null means children were never retrieved, and createChildren uses that to trigger loading.
     * After createFromNodeProvider the array is at least empty, and setChildren turns an empty
     * array of a non-root node into a single placeholder.
     */
    protected TreeNode[] m_children;
    /**
     * Set on the event dispatch thread before a retrieval is queued and cleared in the runnable's
     * finally block; it stops a second retrieval from being queued, and find polls it.
     */
    private boolean m_retrievingNodes = false;
    protected boolean m_visible = true;
    /**
     * Created on the first addParam and handed as a whole to startApplication by onAction.
     */
    protected Hashtable m_params;
    /**
     * Column texts of a multi-column node; a non-null value is what hasColumns reports.
     */
    private String[] m_labels;
    /**
     * The label as it was before convertLabelToColumns split it or check trimmed it; setLabels
     * compares new labels against it.
     */
    private String m_oldLabel;
    /**
     * Column layout data for this node's children; init resets it together with the conversion
     * flag.
     */
    protected int[] m_childrenLabelWidths;
    protected boolean m_childrenUseFixedFont = false;
    protected int m_childrenIconWith = -1;
    private boolean m_isHeaderNode = false;
    /**
     * Kept on the parent: true once convertLabelToColumns has run for its children. setChildren
     * and init reset it, so a fresh child array is examined again.
     */
    private boolean m_conversionDoneOrNotNeeded = false;
    private boolean m_isIconFromClient = false;
    /**
     * Bit flags OR-ed into the single-element state array used by getColumnIndices and isSpace.
     * Zero means no non-space character has been seen since the last reset.
     */
    private static int ONLY_SPACES = 0;
    private static int HEADER_HAS_NON_SPACES = 2;
    private static int LINES_HAVE_NON_SPACES = 4;
    /**
     * Selects whether getNavigationPath collects node ids or labels.
     */
    public final static int PATHTYPE_ID = 1;
    public final static int PATHTYPE_LABEL = 2;

    /**
     * Delegates with the node clickable.
     */
    public TreeNode(Tree a_tree, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon, String a_action, String a_backend) {
        this(a_tree, a_nodeId, a_label, a_description, a_leaf, a_icon, a_action, a_backend, true);
    }

    public TreeNode(Tree a_tree, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon, String a_action, String a_backend, boolean a_isClickable) {
        m_tree = a_tree;
        m_nodeId = a_nodeId;
        m_label = a_label;
        m_description = a_description;
        m_isLeaf = a_leaf;
        m_action = a_action;
        m_backend = a_backend;
        // Only an empty icon name is filtered out. A null icon also leaves m_icon null, so getIcon
        // returns null for both.
        if (!"".equals(a_icon)) {
            m_icon = a_icon;
        }

        m_isClickable = a_isClickable;

        // This description marks the invisible top node. It is excluded from navigation paths,
        // receives root nodes from the provider and never gets the "no children" placeholder.
        if (a_description != null && a_description.equals("#virtual_root_node#")) {
            m_isVirtualRoot = true;
        }

    }

    /**
     * The label starts out null and setLabels fills either the single label or the column labels.
     * The supplied clickable flag is not forwarded here; true is passed instead.
     */
    public TreeNode(Tree a_tree, String a_nodeId, String[] a_labels, String[] a_descriptions, boolean a_leaf, String a_icon, String a_action, String a_backend, boolean a_isClickable) {
        this(a_tree, a_nodeId, (String) null, "", a_leaf, a_icon, a_action, a_backend, true);
        setLabels(a_labels);
    }

    /**
     * A single element becomes the plain label only while the node has no column labels; otherwise
     * a change is only reported on the console. Two or more elements become column labels and
     * leave m_label untouched. For example, ["Orders"] on a fresh node sets m_label to "Orders",
     * and check then tidies it if the node is its parent's only child.
     */
    public void setLabels(String[] a_labels) {
        if (a_labels.length == 1) {
            if (m_labels == null) {
                m_label = a_labels[0];
                check();
            } else if (m_oldLabel != null && !m_oldLabel.equals(a_labels[0])) {
                System.out.println("Changing labels of grid-like-tree-nodes in GBF is not supported yet.");
            }
        } else {
            m_labels = a_labels;
        }
        // Requires a non-null tree. nodeChanged makes the renderer repaint this row with the new
        // text.
        DefaultTreeModel model = (DefaultTreeModel) m_tree.getModel();
        model.nodeChanged(this);
    }

    public TreeNode(Tree a_tree, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon, String a_action, String a_backend,
                    String a_type, String a_argument) {
        this(a_tree, a_nodeId, a_label, a_description, a_leaf, a_icon, a_action, a_backend, true);
        m_type = a_type;
        m_argument = a_argument;
    }

    public TreeNode(Tree a_tree, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon, String a_action, String a_backend,
                    boolean a_isClickable, String a_type, String a_argument) {
        this(a_tree, a_nodeId, a_label, a_description, a_leaf, a_icon, a_action, a_backend, a_isClickable);
        m_type = a_type;
        m_argument = a_argument;
    }

    public TreeNode(Tree a_tree, String a_nodeId, String a_label,
                    String a_description, boolean a_leaf, String a_icon,
                    String a_action, String a_backend, boolean a_isClickable,
                    String a_type, String a_argument, boolean a_displayBold) {
        this(a_tree, a_nodeId, a_label, a_description, a_leaf, a_icon, a_action, a_backend, a_isClickable, a_type, a_argument);
        m_displayBold = a_displayBold;
    }

    /**
     * The tooltip is passed into the action position of the delegated constructor, so it ends up
     * in m_action, which is what getToolTip returns.
     */
    public TreeNode(Tree a_tree, String a_nodeId,
                    String[] a_labels, String[] a_labels2, boolean a_leaf,
                    String a_icon, boolean a_isIconFromClient, String a_tooltip,
                    String a_backend, boolean a_isClickable) {

        this(a_tree, a_nodeId, a_labels, a_labels2, a_leaf, a_icon, a_tooltip, a_backend, a_isClickable);
        setIsIconFromClient(a_isIconFromClient);

    }

    public void setInfo(String a_action, String a_backend) {
        m_action = a_action;
        m_backend = a_backend;
    }

    public String getIcon() {
        return m_icon;
    }

    public String getAction() {
        return m_action;
    }

    public String getBackend() {
        return m_backend;
    }

    public boolean isClickable() {
        return m_isClickable;
    }

    public void setType(String a_type) {
        m_type = a_type;
    }

    public String getType() {
        return m_type;
    }

    public void setArgument(String a_argument) {
        m_argument = a_argument;
    }

    public String getArgument() {
        return m_argument;
    }

    /**
     * Selection state is held by the tree, not by the node.
     */
    public boolean isSelected() {
        return m_tree.isSelectedTreeNode(this);
    }

    @Override
    public String toString() {
        return getNodeId();
    }

    public String getDescription() {
        return m_description;
    }

    public boolean isVirtualRoot() {
        return m_isVirtualRoot;
    }

    @Override
    public boolean isLeaf() {
        return m_isLeaf;
    }

    public boolean isBold() {
        return m_displayBold;
    }

    // --- Add/Remove Tree ---
    public void setTree(Tree a_tree) {
        m_tree = a_tree;
    }

    public Tree getTree() {
        return m_tree;
    }

    // --- Parent ---
    protected void setParent(TreeNode a_treeNode) {
        m_parent = a_treeNode;
    }

    @Override
    public javax.swing.tree.TreeNode getParent() {
        return m_parent;
    }

    public TreeNode getParentNode() {
        return m_parent;
    }

    //--- Id for navigation ---
    public String getNodeId() {
        return m_nodeId;
    }

    public String getAlternativeNodeId() {
        return m_nodeId;
    }

    //--- Label ---
    public String getLabel() {
        return m_label;
    }

    /**
     * find matches against this value when searching by code; here it is the node id.
     */
    public String getSearchId() {
        return m_nodeId;
    }

    /**
     * The model is notified right away, so the tree must be set.
     */
    public void setLabel(String a_label) {
        m_label = a_label;
        DefaultTreeModel model = (DefaultTreeModel) m_tree.getModel();
        model.nodeChanged(this);
    }

    /**
     * Replaces the whole child array instead of appending to it. Because m_children is assigned
     * first, setChildren's identity check sees the same array and skips cleanCache.
     */
    public void addChild(TreeNode[] a_children) {
        m_children = a_children;
        setChildren(m_children, false, true);
    }

    //--- Actions ---
    public boolean hasAction() {
        // An action can only be started when both the backend name and the action name are
        // non-null and non-empty.
        return m_backend != null && !m_backend.equals("") && m_action != null && !m_action.equals("");
    }

    //--- Additional parameters ---
    public void addParam(Object a_name, Object a_value) {
        if (m_params == null) {
            m_params = new Hashtable();
        }
        m_params.put(a_name, a_value);
    }

    public Object getParam(Object a_name) {
        if (m_params == null) {
            return null;
        }
        return m_params.get(a_name);
    }

    /**
     * The action type and the comma-separated id path are written into m_params before the start
     * and remain there afterwards. Any other parameters set on the node, such as the docking
     * manager, travel along with them.
     */
    public void onAction() {
        if (hasAction()) {
            addParam("actiontype", getType());
            addParam("treepath", getNavigationPath());

            m_tree.getFramework().startApplication(m_backend, m_action, m_params);
        }
    }

    /**
     * The floating flag is set only around this one onAction call and removed right after it, so
     * later plain starts do not carry it.
     */
    public void onActionNewWindow() {
        if (hasAction()) {
        	addParam("floating", "true");
            onAction();
            removeParam("floating");
        }
    }

    public void removeParam(String param) {
        if (m_params != null) {
            m_params.remove(param);
        }
    }

    /**
     * Stored as an ordinary parameter, so it reaches startApplication through m_params.
     */
    public void setDockingManager(DockingManager a_dockingManager) {
        addParam("dockingManager", a_dockingManager);
    }

    // A leaf's action is started in the response handling thread; a folder with an action is started and expanded,
    // a folder without an action is expanded or collapsed.
    public void doActionInOtherThread() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                onAction();
            }
        };

        // A leaf is never started on the caller's thread; its onAction is queued on the response
        // handling thread.
        if (isLeaf()) {
            m_tree.getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
        } else { // this is not a leaf. if it has got an Action, we execute. if not, we expand/collapse
            if (hasAction()) {
            	m_tree.getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
                // A folder with an action is started and also opened, but it is never collapsed
                // here.
                if (!isExpanded()) {
                    expand();
                }

            } else {
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }

        }
    }

    //--- Navigation-Path ---
    public TreePath getTreePath() {
        // Walks up the parents and prepends each one, so for root > A > B the result is [root, A,
        // B]. The virtual root is included here, unlike in getNavigationPath.
        TreeNode current = this;
        Vector elems = new Vector();
        elems.insertElementAt(current, 0);
        while (current.getParentNode() != null) {
            current = current.getParentNode();
            elems.insertElementAt(current, 0);
        }
        TreeNode[] path = new TreeNode[elems.size()];
        elems.copyInto(path);
        return new TreePath(path);
    }

    /**
     * Generates string with NodeID's describing the path
     *
     * @return String: nodeid1,nodeid2,nodeid3
     */
    public String getNavigationPath() {
        return getNavigationPath(",", TreeNode.PATHTYPE_ID);
    }

    /**
     * Returns slash-separated string containing labels of all nodes added, e.g. node1/node2/node3
     *
     * @return String : node1/node2/node3
     */
    public String getNavigationPathLabels() {
        return getNavigationPath("/", TreeNode.PATHTYPE_LABEL);
    }


    /**
     * Generates string with char-separated data depending on pathDataType - id or label
     *
     * @return String: nodeid1/nodeid2/nodeid3 when separator = / and pathDataType=ID
     */
    public String getNavigationPath(String separator, int pathDataType) {
        // Walks upward from this node and stops at the first null parent or at the virtual root.
        // Each step prepends the value and the separator, and the trailing separator is cut off at
        // the end. For virtual root > "a" > "b" with "," and ids, the steps give "b," and then
        // "a,b,", which becomes "a,b".
        String path = "";
        TreeNode node = this;
        while ((node != null) && (!node.isVirtualRoot())) {
            if (pathDataType == TreeNode.PATHTYPE_ID)
                path = node.getNodeId() + separator + path;
            else if (pathDataType == TreeNode.PATHTYPE_LABEL)
                path = node.getLabel() + separator + path;
            node = node.getParentNode();
        }
        path = path.substring(0, path.length() - separator.length());
        return path;
    }

    //--- Expand / Collapse ---
    public void expand() {
        // expandPath goes through the model, which may trigger lazy loading of children.
        m_tree.expandPath(getTreePath());
    }

    public void collapse() {
        m_tree.collapsePath(getTreePath());
    }

    public boolean isExpanded() {
        return m_tree.isExpanded(getTreePath());
    }

    //--- Visibility ---
    public void setVisible(boolean a_visible) {
        // The flag controls only this node's own getChildCount and getAllowsChildren; children()
        // does not filter out hidden children. The parent's structure is refreshed only when both
        // the parent and the tree are set.
        m_visible = a_visible;
        if (m_parent == null) {
        } else
        if (m_tree == null) {
        } else {
            DefaultTreeModel model = (DefaultTreeModel) m_tree.getModel();
            model.nodeStructureChanged(m_parent);
        }
    }

    public boolean getVisible() {
        return m_visible;
    }

    //--- Children ---
    private void createChildren() {
        // Loads only when nothing has been retrieved yet, the tree allows downloading, and no XML
        // restore is in progress, so nodes built during a restore do not start provider calls of
        // their own.
        if (m_children == null && m_tree.isNodeDownloadingAllowed() && !m_tree.isLoadingFromXml()) {
            create();
        }
    }

    /**
     * The order is: read the saved file, use it only on the first load of a caching backend,
     * otherwise ask the node provider, and finally give the saved XML to the tree once.
     */
    protected void create() {
        XMLElement xml = null;
        boolean nodeLoadedFromXml = false;
//		First: try to read the saved tree from the cookie file.
        if (this.m_tree.getIdentfication() != null && !m_tree.getIdentfication().equals("")) {
            try {
                // The file name is the tree's identification plus ".xml" inside the navigation
                // save directory.
                String path = SystemUtil.getNavigationNodesSaveDirectory() + m_tree.getIdentfication() + ".xml";

                // A missing or unreadable file leaves xml null without a message, and loading
                // falls through to the node provider.
                xml = XmlUtil.parseFileToXml(path);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (Exception e) { // these exceptions might mean that the cookie was broken. run will continue by another loading scenario
            	System.err.println("Unable to load menu from cookie. Next try from nodeprovider.");
                e.printStackTrace();
            }
        }
        // The saved file is used for children only once per tree, on its first load.
        if (xml != null && m_tree.isFirstLoad()) {
            try {
//            	A cookie is only loaded if the backend allows it.
                boolean fromCache = false;
                if (this.getBackend() != null) {
                    AbstractBackend backend = this.getTree().getFramework().getBackend(this.getBackend());
                    // Only backends of the saving-state kind with caching enabled allow the cache;
                    // any other backend, or an unknown one, forces the provider.
                    if (backend != null && backend instanceof AbstractBackendSavingState) {
                        fromCache = ((AbstractBackendSavingState) backend).isCachingEnabled();
                    }
                }
                if (fromCache) {
                    // Clears the first-load flag before building, so the restore condition below
                    // depends on nodeLoadedFromXml.
                    m_tree.firstLoadDone();
                    nodeLoadedFromXml = createFromXML(xml);
                }
            } catch (Exception e) { // these exceptions might mean that the cookie was broken. run will continue by another loading scenario
                System.err.println("Unable to load menu from cookie. Next try from nodeprovider.");
                e.printStackTrace();
            }
        }
        if (!nodeLoadedFromXml) { //node were not load from cookie
            createFromNodeProvider();
        }
        // Runs when children came from the file, or when the file exists but the provider was used
        // on the first load. In both cases firstLoadDone comes before restoreTreeFromXml, so a
        // later create does not repeat the restore.
        if ((nodeLoadedFromXml || m_tree.isFirstLoad()) && xml != null) {
            m_tree.firstLoadDone();
            m_tree.restoreTreeFromXml(xml);
        }

    }

    /**
     * The tree's loading flag blocks createChildren during the build and is cleared in finally
     * even when loading fails. A DeprecatedTreeException returns false silently; other exceptions
     * are printed and also return false.
     */
    private boolean createFromXML(XMLElement xml) {
        boolean createdFromXML = false;
        try {
            m_tree.loadingFromXml();
            // Passes the saved <node> and <header> elements on to the node provider.
            this.loadFromXml(m_tree, xml.getElement("node"), xml.getElement("header"));
            createdFromXML = true;
        } catch (AbstractNodeProvider.DeprecatedTreeException de) {
            createdFromXML = false;
        } catch (Exception e) {
            createdFromXML = false; //in case of parse exceptions use the standard node provider version...
            e.printStackTrace();
        } finally {
            m_tree.loadingFromXmlDone();
        }
        return createdFromXML;
    }

    private void createFromNodeProvider() {
        createFromNodeProvider(null);
    }

    /**
     * If children already exist, the callback runs at once. On the event dispatch thread the fetch
     * is queued once and this method returns with an empty placeholder array, so the model sees no
     * children until childrenRetrieved. On any other thread the fetch runs inline and the children
     * are in place on return.
     */
    public void createFromNodeProvider(final ICallbackNotifyExecutor callbackExecutor) {
        if (m_children != null) {
            if (null != callbackExecutor) {
                callbackExecutor.executeCallback();
            }
            return;
        }

        INodeProvider nodeProvider = m_tree.getNodeProvider();
        if (nodeProvider != null) {
            // Taken on the calling thread: the tree needs a later notification only when the
            // request came from the event dispatch thread, because in that case the model already
            // saw the empty placeholder.
            final boolean notifyTree = SwingUtilities.isEventDispatchThread();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    TreeNode[] children = null;
                    try {
                        // The virtual root asks for root nodes; every other node asks for the
                        // children of itself.
                        if (TreeNode.this.m_isVirtualRoot) {
                            children = TreeNode.this.m_tree.getNodeProvider().getRootNodes(TreeNode.this.m_tree);
                        } else {
                            children = TreeNode.this.m_tree.getNodeProvider().getChildNodes(TreeNode.this, TreeNode.this.m_tree);
                        }
                        // catch the IgnoreMsgException
                    } catch (CommLib.IgnoreMsgException e) { // we won't treat the response.
                           // The response is ignored: children stay null and the runnable returns
                           // early, so neither the tree nor callbackExecutor is notified.
                           e.printStackTrace();
                    } finally {
                        // Cleared in finally, so an exception from the provider does not leave
                        // find polling forever.
                        TreeNode.this.m_retrievingNodes = false;
                    }

                    if (children == null || children.length < 0) {
                        return;
                    }
                    TreeNode.this.m_children = children;

                    // The model is not reloaded here, because this may run off the event dispatch
                    // thread; the tree is told through childrenRetrieved instead.
                    TreeNode.this.setChildren(TreeNode.this.m_children, false, true);
                    if (notifyTree || null != callbackExecutor) {
                        if (notifyTree) {
                            // The model change event must run on the EDT, as Tree.reload queues it.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    TreeNode.this.m_tree.childrenRetrieved(TreeNode.this);
                                }
                            });
                        }
                        if (null != callbackExecutor) {
                            callbackExecutor.executeCallback();
                        }
                    }
                }
            };
            //check if we are in the event dispatch thread
            if (SwingUtilities.isEventDispatchThread()) {
                // A second request while a fetch is in flight is dropped.
                if (!m_retrievingNodes) {
                    m_retrievingNodes = true;
                    m_tree.getFramework().getCommLib().getResponseHandleThread().addRunnable(r);

                }
            } else {
                // Off the event dispatch thread the fetch runs synchronously, so find and other
                // worker-thread callers get the children directly.
                r.run();
            }

        }

        // Leaves a non-null array even when no provider exists or the fetch is still pending, so
        // createChildren does not trigger another load.
        if (m_children == null) {
            m_children = new TreeNode[0];
        }
    }

    /**
     * Resets the parent's column conversion flag, turns null into an empty array and drops the old
     * children's cache when the array is new. It then replaces empty with a placeholder for
     * non-root nodes, sets parents, registers every descendant and optionally reloads this subtree
     * in the model.
     */
    public void setChildren(TreeNode[] a_children, boolean a_notify, boolean a_cleanCache) {
        m_conversionDoneOrNotNeeded = false;

        if (a_children == null) {
            a_children = new TreeNode[0];
        }

        // Compared by identity: passing the current array again keeps the store entries and column
        // data.
        if (m_children != a_children && a_cleanCache) {
            cleanCache();
        }

        if (a_children.length == 0 && !isVirtualRoot()) {
            // The placeholder is a non-clickable leaf with the id "emptynode", a localized label
            // and no action, so a non-root folder always shows one row.
            a_children = new TreeNode[]{new TreeNode(m_tree, "emptynode", m_tree.getFramework().getResource("TREE.NoChildren"), "", true, "", "", "", false)};
        }
        m_children = a_children;

        if (m_children != null) {
            for (TreeNode node : m_children) {
                node.setParent(this);
            }
        }
        // Registers the new children and all of their already-loaded descendants with the tree.
        createCache();

        if (a_notify) {
            DefaultTreeModel model = (DefaultTreeModel) m_tree.getModel();
            model.reload(this);
        }
    }

    /**
     * Resets column data, then depth-first unregisters every loaded descendant from the tree's
     * store. Setting m_children to null makes the next query load the children again.
     */
    public void cleanCache() {
        init();
        if (m_children != null) {
            for (TreeNode node : m_children) {
                node.cleanCache();
                m_tree.removeTreeNodeFromStore(node);
            }
        }
        m_children = null;
    }

    /**
     * Depth-first: descendants are stored before the node itself. Only children already loaded are
     * visited; nothing is fetched.
     */
    public void createCache() {
        if (m_children != null) {
            for (TreeNode node : m_children) {
                node.createCache();
                m_tree.storeTreeNode(node);
            }
        }
    }

    @Override
    public Enumeration<TreeNode> children() {
        createChildren();

        Vector<TreeNode> v = new Vector<TreeNode>();
        if (m_children != null) {
            for (TreeNode node : m_children) {
                v.addElement(node);
            }
        }

        return v.elements();
    }

    @Override
    public boolean getAllowsChildren() {
        // A hidden folder reports that it takes no children, just like a leaf.
        return !m_isLeaf && m_visible;
    }

    @Override
    public javax.swing.tree.TreeNode getChildAt(int childIndex) {
        // An index past the end returns null instead of throwing.
        createChildren();

        if (m_children != null) {
            if (m_children.length > childIndex) {
                return m_children[childIndex];
            }
        }
        return null;
    }

    @Override
    public int getChildCount() {
        // Leaves answer without triggering a load.
        if (m_isLeaf) {
            return 0;
        }
        if (m_visible) {
            createChildren();
            if (m_children != null) {
                return m_children.length;
            }
        }
        return 0;
    }

    /**
     * Also true while only the empty placeholder set during a pending asynchronous fetch is
     * present.
     */
    public boolean areChildrenDownloaded() {
        return m_children != null;
    }

    @Override
    public int getIndex(javax.swing.tree.TreeNode node) {
        // Linear search by identity; returns -1 when the node is not a child.
        createChildren();
        for (int i = 0; i < m_children.length; i++) {
            if (m_children[i] == node) {
                return i;
            }
        }
        return -1;
    }

//--- Popup-Menu ---

    public void fillPopupMenu(JPopupMenu a_menu) {
        // Create specific popup menu part BEFORE default:
        this.createSpecificPartOfPopupMenuBeforeDefault(a_menu);

        // Create default Popup-Menu
        this.createDefaultPopUpMenu(a_menu);

        // Create specific popup menu part AFTER default:
        this.createSpecificPartOfPopupMenuAfterDefault(a_menu);
    }

    /**
     * The Open item is disabled when there is no action name, but it is always added. The shortcut
     * item is added only when a description can be built, which needs a backend that the framework
     * knows.
     */
    public void createSpecificPartOfPopupMenuBeforeDefault(JPopupMenu a_menu) {
        JMenuItem item = new JMenuItem();
        item.setText(m_tree.getFramework().getResource("WT_NPPOP_OPEN.text"));
        item.setToolTipText(m_tree.getFramework().getResource("WT_NPPOP_OPEN.description"));
        item.addActionListener(new Command(this, "onAction"));
        a_menu.add(item);
        if (m_action == null || m_action.equals("")) {
            item.setEnabled(false);
        }
        if (getShortcutDescription() != null && !getShortcutDescription().equals("")) {
            item = new JMenuItem();
            item.setText(m_tree.getFramework().getResource("WT_NPPOP_CREATE.text"));
            item.setToolTipText(m_tree.getFramework().getResource("WT_NPPOP_CREATE.description"));
            item.addActionListener(new Command(this, "onAddShortcut"));
            a_menu.add(item);
        }
        // Separates the node-specific items from the default expand, collapse and search items.
        a_menu.addSeparator();
    }

    /**
     * Expand is disabled for leaves and expanded nodes, collapse for nodes that are not expanded.
     * Search is disabled for leaves and whenever the tree already has a search form.
     */
    public void createDefaultPopUpMenu(JPopupMenu a_menu) {
        // EXPAND
        JMenuItem item = new JMenuItem();
        item.setText(m_tree.getFramework().getResource("WT_NPPOP_EXPAND.text"));
        item.setToolTipText(m_tree.getFramework().getResource("WT_NPPOP_EXPAND.description"));
        item.addActionListener(new Command(this, "expand"));
        if (isExpanded() || isLeaf()) {
            item.setEnabled(false);
        }
        a_menu.add(item);
        // COLLAPSE
        item = new JMenuItem();
        item.setText(m_tree.getFramework().getResource("WT_NPPOP_COLLAPSE.text"));
        item.setToolTipText(m_tree.getFramework().getResource("WT_NPPOP_COLLAPSE.description"));
        item.addActionListener(new Command(this, "collapse"));
        if (!isExpanded()) {
            item.setEnabled(false);
        }
        a_menu.add(item);


        a_menu.addSeparator();

        //FIND
        item = new JMenuItem();
        item.setText(m_tree.getFramework().getResource("WT_NPPOP_SEARCH.text"));
        item.setToolTipText(m_tree.getFramework().getResource("WT_NPPOP_SEARCH.description"));
        item.addActionListener(new Command(this, "showSearchDialog"));
        if (isLeaf()) {
            item.setEnabled(false);
        }
        // Disable context menu "search" when a search form exists
        if (m_tree.hasSearchForm()) {
            item.setEnabled(false);
        }

        a_menu.add(item);

    }

    /**
     * Empty hook that subclasses can use to append items after the default section.
     */
    public void createSpecificPartOfPopupMenuAfterDefault(JPopupMenu a_menu) {

    }

    public void onAddShortcut() {
        // The shortcut is built from the same description that decided whether the create item is
        // shown.
        m_tree.getFramework().addShortcut(ShortcutItem.createShortcutItemFromShortDescription(m_tree.getFramework(), getShortcutDescription()));
    }

    /**
     * Registering the form on the tree disables the search item in later popup menus.
     */
    public void showSearchDialog() {
        SearchForm form = new SearchForm(m_tree, this);
        m_tree.setSearchForm(form);
        m_tree.getFramework().getWorkbook().showForm(form);
    }

    // a_code: if true, search in code otherwise search in description
    public void find(String a_text, boolean a_code, SearchForm.SearchResultsWidget a_results) {
        String txt = a_code ? getSearchId() : getLabel();
        if (!isVirtualRoot() && txt.toLowerCase().indexOf(a_text.toLowerCase()) != -1) {
            a_results.add(this);
        }
        if (!m_isLeaf && m_visible && m_tree.m_continueSearch) {
            createChildren();
            // When createChildren queued an asynchronous fetch, this polls every 10 ms until the
            // runnable's finally clears the flag. Interrupts are swallowed and polling goes on.
            while (m_retrievingNodes) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                }
            }
            Enumeration<TreeNode> e = children();
            while (e.hasMoreElements()) {
                TreeNode child = e.nextElement();
                if (m_tree.m_continueSearch) {
                    child.find(a_text, a_code, a_results);
                }
            }
        }
    }

//--- Shortcuts ---

    protected String getShortcutDescription() {
        // Returns null when the framework does not know the backend. The type is "folder" for
        // non-leaves; for leaves it is getType, or "leaf" when that is null.
        if (m_tree.getFramework().getBackend(getBackend()) != null) {
            return ShortcutItem.createShortcutDescription(getLabel(), getBackend(), getNavigationPath(), getAction(), isLeaf() ? (getType() != null ? getType() : "leaf") : "folder", m_params);
        }
        return null;
    }

    public String getToolTip() {
        // The tooltip text is whatever m_action holds, which for the tooltip constructor is the
        // supplied tooltip.
        return m_action;
    }

    public Color getColor() {
        // While selected, under any look-and-feel other than the two named ones, the renderer's
        // foreground is used so the text stays readable on the selection; otherwise the stored
        // color is returned. The cell renderer must be a DefaultTreeCellRenderer.
        if (isSelected() && !(UIManager.getLookAndFeel() instanceof InforLookAndFeel) && !(UIManager.getLookAndFeel() instanceof SSALookAndFeel)) {
            return ((DefaultTreeCellRenderer) getTree().getCellRenderer()).getForeground();
        } else {
            return m_color;
        }
    }

    public void setColor(Color a_color) {
        m_color = a_color;
    }

//-----------------------------
   // Features to Show Columns

    protected void init() {
        // Clears the column layout derived for the children and allows convertLabelToColumns to
        // run again.
        m_childrenLabelWidths = null;
        m_childrenUseFixedFont = false;
        m_childrenIconWith = -1;
        m_conversionDoneOrNotNeeded = false;
    }

    public String[] getLabels() {
        return m_labels;
    }

    public boolean hasColumns() {
        return m_labels != null;
    }

    public boolean isHeaderNode() {
        return m_isHeaderNode;
    }

    public void setHeaderNode(boolean a_isHeader) {
        m_isHeaderNode = a_isHeader;
    }

    private static boolean onlyLinesHaveNonSpaces(int a_state) {
        // True when only non-header lines have had characters since the last reset: a state of 4
        // gives true, 6 gives false.
        return (a_state & LINES_HAVE_NON_SPACES) == LINES_HAVE_NON_SPACES && (a_state & HEADER_HAS_NON_SPACES) != HEADER_HAS_NON_SPACES;
    }

    private static boolean onlyHeaderHasNonSpaces(int a_state) {
        // True when only the header has had characters since the last reset: a state of 2 gives
        // true, 6 gives false.
        return (a_state & LINES_HAVE_NON_SPACES) != LINES_HAVE_NON_SPACES && (a_state & HEADER_HAS_NON_SPACES) == HEADER_HAS_NON_SPACES;
    }

    private static Vector<Integer> getColumnIndices(Vector<String> a_lines) {
        boolean space = false;
        boolean otherChar = false;
        Vector<Integer> colIndices = new Vector<Integer>();
        int[] state = new int[]{ONLY_SPACES};
        int rememberCol = -1;
        boolean onlyHeaderHadNonSpaces = false;

        int max = -1;
        for (int i = 0; i < a_lines.size(); i++) {
            max = Math.max(max, a_lines.get(i).length());
        }

        // Blank positions right after a reset, with state still ONLY_SPACES, are not boundaries,
        // so leading blanks and wide gaps yield a single boundary per gap.
        for (int i = 0; i < max; i++) {
            if (isSpace(a_lines, i, state)) {
                if (!space) {
                    space = true;
                    // A gap after text seen only in the header is not taken at once; its position
                    // is remembered and the state reset, so the next gap decides which boundary to
                    // use.
                    if (onlyHeaderHasNonSpaces(state[0])) {
                        onlyHeaderHadNonSpaces = true;
                        space = false;
                        state = new int[]{ONLY_SPACES};
                        rememberCol = i;

                    } else if (state[0] == ONLY_SPACES) {
                        space = false;
                    }
                    else if (onlyHeaderHadNonSpaces) {
                        if (onlyLinesHaveNonSpaces(state[0])) {
                            colIndices.add(i);
                            rememberCol = -1;
                            state = new int[]{ONLY_SPACES};
                        }
                        else {
                            // Text appeared in both header and lines since the remembered gap, so
                            // the last recorded boundary is swapped for the remembered position
                            // and the current gap is added too.
                            if (colIndices.size() > 0) {
                                colIndices.remove(colIndices.size() - 1);
                                colIndices.add(rememberCol);
                                colIndices.add(i);
                                rememberCol = -1;
                                state = new int[]{ONLY_SPACES};
                            }
                        }
                        onlyHeaderHadNonSpaces = false;
                    }
                    else {
                        colIndices.add(i);
                        rememberCol = -1;
                        state = new int[]{ONLY_SPACES};
                    }
                }
            } else {
                if (!otherChar) {
                    otherChar = true;
                    space = false;
                } else {
                    space = false;
                }
            }
        }
        // The final bound lets the caller take the last column as substring(previous, length).
        colIndices.add(max);
        return colIndices;
    }

    /**
     * True only when every line has a blank at this index. Lines are checked from last to first.
     * An index at or past a line's last character counts as non-blank, so the final character of
     * the shortest line always ends a scan.
     */
    private static boolean isSpace(Vector<String> a_lines, int a_index, int[] a_state) {
        String line = null;
        for (int i = a_lines.size() - 1; i >= 0; i--) {
            line = a_lines.get(i);
            if (a_index >= line.length() - 1) {
                return false;
            }
            if (line.charAt(a_index) != ' ') {
                if (i > 0) {
                    a_state[0] |= LINES_HAVE_NON_SPACES;
                } else if (i == 0) {
                    a_state[0] |= HEADER_HAS_NON_SPACES;
                }

                // Because the scan returns at the first non-blank line, the header is checked here
                // as well, so a character shared by body and header marks both bits.
                if (i != 0 && onlyLinesHaveNonSpaces(a_state[0])) {
                    line = a_lines.get(0);
                    if (a_index >= line.length() - 1) {
                        return false;
                    }
                    if (line.charAt(a_index) != ' ') {
                        a_state[0] |= HEADER_HAS_NON_SPACES;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once per parent, on the first child that asks, and only when this label has no column
     * labels and contains three consecutive spaces. All sibling labels, with the first sibling as
     * header row, are split at the boundaries from getColumnIndices.
     */
    protected void convertLabelToColumns() {
        if (this.getParentNode() != null) {
//			Do nothing if the parentNode was already converted.
            if (this.getParentNode().m_conversionDoneOrNotNeeded) {
                return;
            }
            this.getParentNode().m_conversionDoneOrNotNeeded = true;

            if (m_labels == null && m_label.indexOf("   ") != -1) {
                if (this.getParentNode().getChildCount() == 0) {
                    return;
                }
                // A trailing header node means the columns were already provided, so nothing is
                // split.
                if ((this.getParentNode().getChildCount() > 1)) {
                    if (((TreeNode) getParentNode().getChildAt(getParentNode().getChildCount() - 1)).isHeaderNode()) {
                        return;
                    }
                }

                Vector<String> allLabels = new Vector<String>();
                for (int i = 0; i < getParentNode().getChildCount(); i++) {
                    TreeNode child = (TreeNode) getParentNode().getChildAt(i);
                    allLabels.add(child.m_label);
                }
                if (allLabels.size() == 0) {
                    return;
                }

                if (allLabels.size() > 1) {
                    Vector<Integer> cols = getColumnIndices(allLabels);
                    // A single entry is only the final length bound, meaning no gap was found.
                    if (cols.size() == 1) {
                        return;
                    }

                    for (int j = 0; j < getParentNode().getChildCount(); j++) {
                        TreeNode child = (TreeNode) getParentNode().getChildAt(j);

                        // One more slot than there are boundaries, so the last entry stays null.
                        // With boundaries [2, 6], "ab  cd" becomes ["ab", "cd", null].
                        child.m_labels = new String[cols.size() + 1];
                        int prevCol = 0;
                        for (int i = 0; i < cols.size(); i++) {
                            int col = cols.get(i);
                            // Capping at the label's length keeps shorter labels from throwing:
                            // "ab" with [2, 6] gives "ab" and "".
                            col = Math.min(col, child.m_label.length());
                            child.m_labels[i] = child.m_label.substring(prevCol, col).trim();
                            prevCol = col;
                        }
                        // Keeps the original text for setLabels comparisons; the null label marks
                        // the node as column-only.
                        child.m_oldLabel = child.m_label;
                        child.m_label = null;
                    }
                }
                else { // parent has only one child
                    check();
                }


            }
        }
    }

//	Adjust the label: if it is the only child, trim it and reduce runs of blanks between the words to two blanks.

    private void check() {
        // Acts only when this node is its parent's single child: the label is trimmed and runs of
        // two or more blanks become exactly two, so "  A    B " becomes "A  B". Column labels are
        // dropped.
        if (this.getParentNode() != null && this.getParentNode().getChildCount() == 1) {
            m_oldLabel = m_label;

            m_label = m_label.trim().replaceAll(" {2,}", "  ");
            m_labels = null;
        }
    }

    protected TreeNode loadFromXml(Tree tree, XMLElement nodeElt, XMLElement headerElt)
            throws AbstractNodeProvider.DeprecatedTreeException {
        // Building is left to the node provider; a DeprecatedTreeException reaches createFromXML,
        // which then falls back to the provider.
        TreeNode node = tree.getNodeProvider().loadFromXml(this, tree, nodeElt, headerElt);
        return node;
    }

    /**
     * Returns the raw array without triggering a load, so it may be null or the pending
     * placeholder.
     */
    public TreeNode[] getChildren() {
        return m_children;
    }

    /**
     * @return true if this is a child node of roots node
     */
    public boolean isRootsChild() {
    	// Compares with the tree's root node using equals; a node without a parent is never a
    	// root's child.
    	if(getParent() == null)
    		return false;
    	return getParent().equals(m_tree.getRootNode());
    }

    /**
     * Tells if node's icon is set by the client.
     */
	public void setIsIconFromClient(boolean a_isIconFromClient) {
		m_isIconFromClient = a_isIconFromClient;
	}

	public boolean isIconFromClient() {
		return m_isIconFromClient;
	}
}
