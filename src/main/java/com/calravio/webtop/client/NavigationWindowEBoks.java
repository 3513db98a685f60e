/*
 * Builds a four-tab navigation panel for the eboks backend: a contents tree, an index tab, a
 * full-text search tab and a glossary tab. The index, search and glossary tabs share
 * EBoksNavWindow, which lays out a label, a text field, a button, a result count and a scrollable
 * result tree. Each of these trees is built with its window as node provider. Entering a term
 * stores the query in the window and reloads the tree, which asks getRootNodes, and for index
 * words getChildNodes, for nodes fetched from IndexAndSearchServlet. The static split and getLinks
 * helpers parse the servlet's delimited replies into lists and link triples.
 */
package com.calravio.webtop.client;

import com.calravio.eboks.client.Backend;
import com.calravio.eboks.client.EboksNodeProvider;
import com.calravio.eboks.client.EboksNodeProvider.EboksTreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.ScrollPane;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NavigationWindowEBoks extends JPanel implements ChangeListener, KeyListener, FrameworkReferent {
    /**
     * Caps how many result nodes are built for one query, while the total hit count is still
     * reported: 350 hits show as 350 in the info label, but only 200 nodes appear.
     */
    public static final int MAX_NUMBER_OF_VISIBLE_LINKS = 200;
    /**
     * Read by the inner windows and by configure for content ids and descriptions; the constructor
     * assigns it before any inner window is created.
     */
    Backend m_eboksBackend;

    /**
     * Shared base of the index, search and glossary tabs. Subclasses create m_label, m_edit,
     * m_button, m_info and m_tree in the two create hooks, and addWidgets adds them right after,
     * so all five must be non-null by then. m_string and m_content hold the last query and its
     * content scope; m_string stays null until the first search, and the root-node callbacks
     * return an empty array while it is null.
     */
    public abstract class EBoksNavWindow extends JPanel {
        protected JLabel m_label;
        protected JButton m_button;
        protected JTextField m_edit;
        protected JLabel m_info;
        protected Tree m_tree;
        /**
         * Total number of links in the last getTreeNodes reply, counted before the
         * MAX_NUMBER_OF_VISIBLE_LINKS cap.
         */
        protected int m_treeNodeCount;
        protected String m_string;
        protected String m_content;

        /**
         * The hooks run inside this superclass constructor, before any subclass field initializer
         * or constructor body, so a subclass field read inside a hook still holds its default
         * value at that point.
         */
        public EBoksNavWindow() {
            setBorder(new EmptyBorder(3, 3, 3, 3));
            createWidgetsInConstructor();
            createWidgetsInBuild();
            addWidgets();
        }

        protected abstract void createWidgetsInConstructor();

        protected abstract void createWidgetsInBuild();

        /**
         * Hook for extra widgets placed between the text field and the button; the default adds
         * nothing.
         */
        protected void addSpecificWidgets(JPanel a_border) {
        }

        /**
         * The order of the add calls fixes the row order: label, field, any subclass widgets,
         * button, result count, then the tree, whose scroll pane is told to take all leftover
         * space.
         */
        private void addWidgets() {
            RowLayout layout = new RowLayout();
            setLayout(layout);
            add(m_label);
            add(m_edit);
            addSpecificWidgets(this);
            add(m_button);
            add(m_info);
            ScrollPane scrollableTree = new ScrollPane(m_tree);
            add(scrollableTree);
            layout.setComponentFillingTheRemainder(scrollableTree);
        }

        /**
         * Asks the server for links matching a_word and turns up to MAX_NUMBER_OF_VISIBLE_LINKS of
         * them into eboks tree nodes. Each row from getLinks supplies the node id (the key), the
         * label (the description, passed twice) and the reply's query as the last argument. The
         * full link count goes into m_treeNodeCount before the cap, so a caller can report 350
         * results while 200 nodes are built.
         */
        public TreeNode[] getTreeNodes(String a_word, boolean a_fullText, String a_content, String a_type, String a_name) {
            String[][] links = getLinks(m_framework, a_word, a_fullText, a_content, a_type, a_name);
            m_treeNodeCount = links.length;
            int n = Math.min(links.length, MAX_NUMBER_OF_VISIBLE_LINKS);
            AbstractBackend eboks = m_framework.getBackend("eboks");
            EboksTreeNode[] nodes = new EboksTreeNode[n];
            for (int i = 0; i < n; i++) {
                String link = links[i][0];
                EboksNodeProvider nodeProvider = (EboksNodeProvider) eboks.getNodeProvider();
                nodes[i] = (EboksTreeNode) nodeProvider.createTreeNode(m_tree, links[i][0], links[i][1], links[i][1],
                        true, "help", link, "eboks", "help", links[i][2]);
                nodes[i].noBooklets();
            }
            return nodes;
        }
    }

    /**
     * Index tab, or glossary tab when a_glossaryTab is true. The root level lists the index words
     * returned by getIndexList, and getChildNodes resolves a word into its links through
     * getTreeNodes with type "index".
     */
    public class IndexWindow extends EBoksNavWindow implements INodeProvider {
        /**
         * Makes the servlet requests use the glossary index ("glossary") instead of the body index
         * ("body").
         */
        boolean m_glossaryTab;

        public IndexWindow(boolean a_glossaryTab) {
            super();
            m_glossaryTab = a_glossaryTab;
        }

        protected void createWidgetsInConstructor() {
            m_edit = JTextComponentCreator.createTextField();
        }

        protected void createWidgetsInBuild() {
            m_label = new JLabel
                (m_framework.getResource(m_glossaryTab ? "WT_NAVP.glossarylabel": "WT_NAVP.indexlabel"));
            m_button = new JButton(m_framework.getResource("WT_NAVP.indexbutton"));
            m_info = new JLabel("");
            m_tree = new Tree(m_framework, null, this);
            Command search = new Command(m_framework, "index");
            search.setExecutable(this, "index");
            m_button.addActionListener(search);
            m_edit.addActionListener(search);
        }

        /**
         * An empty field does nothing; otherwise the term is looked up across every shown content,
         * passed as the backend's comma-separated id list.
         */
        public void index() {
            if (!m_edit.getText().equals("")) {
                index(m_edit.getText(), m_eboksBackend.getShownEboksBackendsCommaSeparated());
            }
        }

        /**
         * The query is stored before the reload because the reload reads m_string and m_content
         * back through getRootNodes.
         */
        private void index(String a_index, String a_content) {
            m_string = a_index;
            m_content = a_content;
            m_tree.reload(null);
        }

        /**
         * Returns no nodes until a first query is stored, and also when the request yields a null
         * response. The reply's indexList is split on "|", so "alpha|beta|" gives two words. The
         * info label shows the full word count, while at most MAX_NUMBER_OF_VISIBLE_LINKS folder
         * nodes are built, each with the word as id and labels and an empty link.
         */
        public TreeNode[] getRootNodes(Tree a_tree) {
            if (m_string == null) {
                return new TreeNode[0];
            }
            Request req = new Request(m_framework, "IndexAndSearchServlet", "eboks");
            req.setArg("method", "getIndexList");
            req.setArg("indexCode", m_string);
            req.setArg("content", m_content);
            req.setArg("name", m_glossaryTab ? "glossary" : "body");
            Response resp = req.send(false, false, false);
            if (resp == null) // in error handling
            {
                return new TreeNode[0];
            }
            String strSearchList = resp.getArg("indexList");
            Vector words = NavigationWindowEBoks.split(strSearchList, "|");
            m_info.setText(m_framework.getResource("WT_NAVP.results") + words.size());
            int n = Math.min(words.size(), MAX_NUMBER_OF_VISIBLE_LINKS);
            AbstractBackend eboks = m_framework.getBackend("eboks");
            EboksTreeNode[] nodes = new EboksTreeNode[n];
            for (int i = 0; i < n; i++) {
                String word = (String) words.elementAt(i);
                EboksNodeProvider nodeProvider = (EboksNodeProvider) eboks.getNodeProvider();
                nodes[i] = (EboksTreeNode) nodeProvider.createTreeNode
                    (m_tree, word, word, word, false, "folder", "", "eboks", "index", null);
                nodes[i].noBooklets();
            }
            return nodes;
        }

        /**
         * An index node's id is the word itself, so it is sent as the search term, scoped to the
         * content list stored by the last index call.
         */
        public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree) {
            String word = a_parentNode.getNodeId();
            return getTreeNodes(word, false, m_content, "index", m_glossaryTab ? "glossary" : "body");
        }

        public Tree getTree() {
            return m_tree;
        }

        public void setTree(Tree a_tree) {
            m_tree = a_tree;
        }

        public String getMenuDescription() {
            return null;
        }
        
        public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement selectedNode, XMLElement selectedTab) {
            return null;
        }

        public void writeToXmlFile(TreeNode a_node, Writer a_writer) throws IOException {            
        }        
    }

    /**
     * Free-text search tab. Besides the shared widgets it adds a full-text checkbox, selected by
     * default, and a combo whose first item means all contents and whose later items map
     * one-to-one to backend contents. Results form a flat list, since getChildNodes returns null.
     */
    public class SearchWindow extends EBoksNavWindow implements INodeProvider {
        /**
         * These two fields must stay without initializers: addSpecificWidgets assigns them during
         * the superclass constructor, and an initializer runs afterwards and would overwrite them.
         */
        private JCheckBox m_fullTextSearch;
        private JComboBox m_backendsAndVersions;

        public SearchWindow() {
            super();
        }

        protected void createWidgetsInConstructor() {
            m_edit = JTextComponentCreator.createTextField();
        }

        protected void createWidgetsInBuild() {
            m_label = new JLabel(m_framework.getResource("WT_NAVP.searchlabel"));
            m_button = new JButton(m_framework.getResource("WT_NAVP.searchbutton"));
            m_info = new JLabel("");
            m_tree = new Tree(m_framework, null, this);
            Command search = new Command(m_framework, "search");
            search.setExecutable(this, "search");
            m_button.addActionListener(search);
            m_edit.addActionListener(search);
        }

        protected void addSpecificWidgets(JPanel a_panel) {
            m_fullTextSearch = new JCheckBox();
            m_fullTextSearch.setSelected(true);
            m_fullTextSearch.setText(m_framework.getResource("WT_NAVP.fulltextsearchlabel"));
            a_panel.add(m_fullTextSearch);
            JLabel label2 = new JLabel(m_framework.getResource("WT_NAVP.contentsearchlabel"));
            a_panel.add(label2);
            m_backendsAndVersions = new JComboBox();
            m_backendsAndVersions.addItem(m_framework.getResource("WT_NAVP.allbackendslabel"));
            Backend backend = (Backend) m_framework.getBackend("eboks");
            // Combo item i+1 stands for content i; search undoes the shift by subtracting one.
            for (int i = 0; i < backend.getNumberOfContents(); i++) {
                m_backendsAndVersions.addItem(backend.getContentDescription(i));
            }
            a_panel.add(m_backendsAndVersions);
        }

        /**
         * Combo index 0 is the all-contents entry and searches every shown content. Any other
         * index picks one content, e.g. item 3 sends getContentId(2).
         */
        public void search() {
            if (!m_edit.getText().equals("")) {
                String backendAndVersion = "";
                int index = m_backendsAndVersions.getSelectedIndex();
                if (index > 0) {
                    backendAndVersion = m_eboksBackend.getContentId(index - 1);
                } else {
                    backendAndVersion = m_eboksBackend.getShownEboksBackendsCommaSeparated();
                }
                search(m_edit.getText(), m_fullTextSearch.getModel().isSelected(), backendAndVersion);
            }
        }

        /**
         * Same store-then-reload order as IndexWindow.index, so getRootNodes sees the new query.
         */
        private void search(String a_words, boolean a_fullText, String a_content) {
            m_string = a_words;
            m_fullText = a_fullText;
            m_content = a_content;
            m_tree.reload(null);
        }

        private boolean m_fullText;

        /**
         * Reports m_treeNodeCount, the uncapped link count set by getTreeNodes, so the label can
         * show more results than the tree lists.
         */
        public TreeNode[] getRootNodes(Tree a_tree) {
            if (m_string == null) {
                return new TreeNode[0];
            }
            TreeNode[] nodes = getTreeNodes(m_string, m_fullText, m_content, "search", "body");
            m_info.setText(m_framework.getResource("WT_NAVP.results") + m_treeNodeCount);
            return nodes;
        }

        public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree) {
            return null;
        }

        public Tree getTree() {
            return m_tree;
        }

        public void setTree(Tree a_tree) {
            m_tree = a_tree;
        }

        public String getMenuDescription() {
            return null;
        }
                
        public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement selectedNode, XMLElement selectedTab) {
            return null;
        }

        public void writeToXmlFile(TreeNode a_node, Writer a_writer) throws IOException {            
        }        
    }

    private JTabbedPane m_tabber;
    /**
     * Contents tree, fed by the eboks backend's own node provider rather than by a tab window.
     */
    Tree m_navigationWindow;
    private JScrollPane m_navigationPane;

    private IndexWindow m_indexWindow;
    private SearchWindow m_searchWindow;
    private IndexWindow m_glossaryWindow;

    private final Framework m_framework;

    /**
     * m_framework and m_eboksBackend are set first because the inner windows built next read both
     * through the outer instance while creating their widgets. The tab order, with contents first,
     * is set in activate.
     */
    public NavigationWindowEBoks(Framework a_fw) {
        m_framework = a_fw;
        m_eboksBackend = (Backend) m_framework.getBackend("eboks");
        m_tabber = new JTabbedPane();
        setLayout(new BorderLayout());
        m_navigationWindow = new Tree(m_framework, null, m_eboksBackend.getNodeProvider());
        m_indexWindow = new IndexWindow(false);
        m_searchWindow = new SearchWindow();
        m_glossaryWindow = new IndexWindow(true);
        add(m_tabber, BorderLayout.CENTER);
        activate();
    }

    public void onSelectGroup() {
    }

    /**
     * Wraps the contents tree in a scroll pane whose horizontal bar reports right-to-left
     * orientation whenever the framework is in bidi mode, then adds the four tabs and registers
     * this panel for change and key events. Each call adds four more tabs and listener
     * registrations; the constructor calls it once.
     */
    public void activate() {
    	
    	final NavigationWindowEBoks selfRef = this;
    	m_navigationPane = new ScrollPane (m_navigationWindow){
			public JScrollBar createHorizontalScrollBar() {
				return new ScrollBar(SwingConstants.HORIZONTAL){
					public ComponentOrientation getComponentOrientation() {
						if(m_framework.isInBidiMode()) {
							return ComponentOrientation.RIGHT_TO_LEFT;
						}
						return super.getComponentOrientation();
					}						
				};								
			}    		
		};        

        m_tabber.addTab(m_framework.getResource("WT_NAVP.contents"), m_navigationPane);
        m_tabber.addTab(m_framework.getResource("WT_NAVP.index"), m_indexWindow);
        m_tabber.addTab(m_framework.getResource("WT_NAVP.search"), m_searchWindow);
        m_tabber.addTab(m_framework.getResource("WT_NAVP.glossary"), m_glossaryWindow);
        m_tabber.addChangeListener(this);
        m_tabber.addKeyListener(this);
		m_tabber.setSelectedIndex(0);
    }

    public void setStateTab(int a_tab, boolean a_enable) {

    }

    public void stateChanged(ChangeEvent e) {

    }

    public boolean isTreeVisible() {
        return true;
    }

    /**
     * Switches to the contents tab (index 0) before applying the path, so the node it resolves is
     * on the visible tab.
     */
    public TreeNode showNavigationPath(String a_navPath, boolean a_checkExistenceOnly, NavigationPathCallback a_listener) {
        m_tabber.setSelectedIndex(0);       
        return m_navigationWindow.applyNavigationPath(a_navPath, a_checkExistenceOnly, a_listener);
    }

    public Tree getTOCTree() {
        return m_navigationWindow;
    }

    public void accessKeyPressed() {
    }

    /**
     * Splits on every occurrence of a literal separator. Empty pieces between separators are kept,
     * but a trailing empty piece is dropped: split("a||b|", "|") gives ["a", "", "b"], and an
     * empty string gives an empty vector.
     */
    public static Vector split(String a_string, String a_separator) {
        Vector v = new Vector();
        int index = 0;
        while ((index = a_string.indexOf(a_separator)) != -1) {
            v.addElement(a_string.substring(0, index));
            a_string = a_string.substring(index + a_separator.length(), a_string.length());
        }
        if (a_string.length() > 0) {
            v.addElement(a_string);
        }
        return v;
    }

    /**
     * Sends getSearchList to IndexAndSearchServlet and parses the searchList reply, whose entries
     * are separated by "<>" and each hold a description and a key separated by "||". Rows come out
     * as {key, description, query}, with the reply's query repeated in every row. For example
     * "Intro||k1<>Setup||k2" becomes {{"k1","Intro",q},{"k2","Setup",q}}.
     */
    protected static String[][] getLinks(Framework a_fw, String a_words, boolean a_fullText, String a_content,
                                         String a_type, String a_name) {
        Request req = new Request(a_fw, "IndexAndSearchServlet", "eboks");
        req.setArg("method", "getSearchList");
        req.setArg("searchCode", a_words);
        req.setArg("fullText", "" + a_fullText);
        req.setArg("content", a_content);
        req.setArg("type", a_type);
        req.setArg("name", a_name);
        // A null response yields an empty list, as in getRootNodes.
        Response resp = req.send(false, false, false);
        if (resp == null) // in error handling
        {
            return new String[0][3];
        }

        String strSearchList = resp.getArg("searchList");
        String query = resp.getArg("query");
        Vector v1 = split(strSearchList, "<>");
        String[][] result = new String[v1.size()][3];
        for (int i = 0; i < v1.size(); i++) {
            // Each entry is read as description then key; any further "||" fields are ignored.
            Vector v2 = split((String) v1.elementAt(i), "||");
            String description = (String) v2.elementAt(0);
            String key = (String) v2.elementAt(1);
            result[i][0] = key;
            result[i][1] = description;
            result[i][2] = query;
        }
        return result;
    }

    /**
     * Shows a modal dialog with one checkbox per content, ticked unless that content's group is
     * disabled. On OK, beforeOK shows or hides the matching root nodes of the contents tree and
     * passes the ids of all unticked contents to disableEBoksGroups.
     */
    public void configure() {
        final JCheckBox[] cbs = new JCheckBox[m_eboksBackend.getNumberOfContents()];
        JPanel panel = new JPanel();
        panel.setLayout(new RowLayout(5, true));
        for (int i = 0; i < m_eboksBackend.getNumberOfContents(); i++) {
            JCheckBox cb = new JCheckBox();
            cbs[i] = cb;
            cb.setSelected(!m_eboksBackend.isDisabledEBoksGroup(m_eboksBackend.getContentId(i)));
            cb.setText(m_eboksBackend.getContentDescription(i));
            panel.add(cb);
        }
        InternalFrame dialog = new InternalFrame(m_framework) {
            public boolean beforeOK() {
                Vector disable = new Vector();
                for (int i = 0; i < cbs.length; i++) {
                    // Relies on the contents tree's i-th root node belonging to content i, the
                    // same index used for cbs.
                    TreeNode node = m_navigationWindow.getVisibleRootNode(i);
                    node.setVisible(cbs[i].isSelected());
                    if (!cbs[i].isSelected()) {
                        disable.addElement(m_eboksBackend.getContentId(i));
                    }
                }
                m_eboksBackend.disableEBoksGroups(disable.elements(), true);
                return true;
            }
        };
        dialog.setContent(panel);
        dialog.addOKButton();
        dialog.addCancelButton();
        dialog.setTitle(m_framework.getResource("WT_NAVP.configlabel"));
        dialog.setName("dialog_navigationWindowEBoks");
        dialog.showModal();
    }

	/**
	 * Forwards only F5 to the contents tree, and only when the event comes from the tab strip
	 * itself while the contents tab is selected.
	 */
	public void keyPressed(KeyEvent e) {
		if(e.getSource() == m_tabber && e.getKeyCode()== KeyEvent.VK_F5
				&& m_tabber. getSelectedComponent() == m_navigationPane ) {
			m_navigationWindow.keyPressed(e);
		}
	}

	public void keyReleased(KeyEvent e) {
		
	}

	public void keyTyped(KeyEvent e) {
		
	}

	public Framework getFramework() {
		return m_framework;
	}
}
