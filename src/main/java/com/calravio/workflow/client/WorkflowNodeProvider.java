/*
 * Builds the workflow branch of a navigation tree: a single root node that expands into an
 * optional template list and a work list, with the template list expanding to one leaf per row of
 * the backend's template data source. getRootNodes must run first, because it caches the tree and
 * looks up the "workflow" backend that getChildNodes and the node handlers use. Each node is a
 * WorkflowTreeNode whose type string decides what a click does and which popup items appear, and
 * the handlers pass the node id on to backend calls. Refresh notifications from the data source
 * call the tree's reloadAndRestoreState.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkflowNodeProvider implements INodeProvider, IWorkflowDatasourceListener
{
    /**
     * These node ids are matched with equalsIgnoreCase in getChildNodes, so their case does not
     * matter for lookups.
     */
    public static String WORKFLOW_ROOT_ID = "wfroot";
    public static String TEMPLATELIST_ID = "wftemplatelist";    
    public static String WORKLIST_ID = "wfworklist";
    
    /**
     * Used both as the icon and as the type of template leaves, and checked by onAction, the popup
     * menu, getShortcutDescription and onProperties to recognise them.
     */
    private static String TEMPLATE_TYPE = "template";
    
    /**
     * Set by getRootNodes, getChildNodes and setTree, and also read by the inner node class for
     * resources and the framework.
     */
    private Tree m_tree = null;
    private TreeNode m_workListNode = null;
    private TreeNode m_templateListNode = null;
    /**
     * Assigned only in getRootNodes; getChildNodes and the node handlers dereference it, so the
     * root nodes must be built before any child is expanded or any node action runs.
     */
    private Backend m_backend = null;

	/**
	 * This one key is used both to look up the Backend from the framework and as the
	 * action-backend value stored on every node created here.
	 */
	protected String getBackend() {
		return "workflow";
	}
	
	/**
	 * A null tree falls back to the cached m_tree. The backend node id is passed twice: once as
	 * the node id and once as the backend id kept by WorkflowTreeNode, so the two are always equal
	 * for nodes built here. a_info1 and a_info2 become the node's action and action backend.
	 */
	public TreeNode createTreeNode(Tree a_tree, 
										  String a_backendNodeId, 
										  String a_label, 
										  String a_description, 
										  boolean a_isLeaf, 
										  String a_icon, 
										  String a_info1, 
										  String a_info2,
										  String a_type, 
										  String a_argument) {
		Tree tree = (a_tree == null) ? getTree() : a_tree;
		return new WorkflowTreeNode(tree,
									  a_backendNodeId, 
									  a_label,
									  a_description,
									  a_isLeaf,
									  a_icon,
									  a_info1,
									  a_info2,
									  a_type,
									  a_argument,
									  a_backendNodeId);
	}
    
    /**
     * Passes a null tree, so the node is bound to whatever m_tree holds at call time.
     */
    public TreeNode createTreeNode(String a_backendNodeId,
    									String a_label, 
    									String a_description, 
    									boolean a_isLeaf, 
    									String a_icon, 
    									String a_info1, 
    									String a_info2, 
    									String a_type, 
    									String a_argument) {
    	return createTreeNode(null,
					    		   a_backendNodeId, 
					    		   a_label, 
					    		   a_description,
					    		   a_isLeaf, 
					    		   a_icon, 
					    		   a_info1, 
					    		   a_info2, 
					    		   a_type, 
					    		   a_argument);
    }

    /**
     * Always returns exactly one node: the non-leaf root with id WORKFLOW_ROOT_ID, type "user" and
     * a null action, labelled from the WORKFLOW_TREE_ROOT resources.
     */
    public TreeNode[] getRootNodes(Tree a_tree)
    {
        m_tree = a_tree;
        // The cast assumes the framework registers a Backend under the "workflow" key.
        m_backend = (Backend) m_tree.getFramework().getBackend(getBackend());
        Vector children = new Vector();

        // create root node of tree
        String desc = m_tree.getFramework().getResource("WORKFLOW_TREE_ROOT");
        String tooltip = m_tree.getFramework().getResource("WORKFLOW_TREE_ROOT.tooltip");
        TreeNode root = createTreeNode(WORKFLOW_ROOT_ID,
        											desc, 
        											tooltip,
													false,
													"user",
													null,
													getBackend(),
													"user",
													"");
        children.addElement(root);

        TreeNode[] nodes = new TreeNode[children.size()];
        children.copyInto(nodes);
        return nodes;
    }

    // Creates the child nodes of the given parent node
    public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree)
    {
        m_tree = a_tree;
        String id = a_parentNode.getNodeId();
        Vector children = new Vector();

        // Only the root and the template list have children; any other id, including the work list
        // and template leaves, yields an empty array.
        if (id.equalsIgnoreCase(WORKFLOW_ROOT_ID))
        {
			// The template list is added only when the backend allows it, while the work list is
			// always added, and as a leaf, so it never reaches this method for expansion.
			if (m_backend.allowTemplateList()) {
				String desc = m_tree.getFramework().getResource("WORKFLOW_TREE_TEMPLATES");
				String tooltip = m_tree.getFramework().getResource("WORKFLOW_TREE_TEMPLATES.tooltip");
				m_templateListNode = createTreeNode(TEMPLATELIST_ID, 
														  desc, 
														  tooltip, 
														  false, 
														  "templatelist", 
														  "root",
														  getBackend(),
														  "templatelist",
														  "do action");
				children.addElement(m_templateListNode);
			} 
		
			String desc = m_tree.getFramework().getResource("WORKFLOW_TREE_WORKLIST");
			String tooltip = m_tree.getFramework().getResource("WORKFLOW_TREE_WORKLIST.tooltip");
			m_workListNode = createTreeNode(WORKLIST_ID, 
													 desc, 
													 tooltip,
													 true, 
													 "worklist", 
													 "root",
													 getBackend(),
													 "worklist",
													 "do action");
			children.addElement(m_workListNode);
        }
        else if (id.equalsIgnoreCase(TEMPLATELIST_ID))
        {
        	// When not logged in, the template list expands to nothing rather than reading the
        	// data source.
        	if (m_backend.getLoggedIn()) {
				// get template list from data source
				TemplateListDataSource templatelistDataSource;
				int nrRows;
		
				templatelistDataSource = m_backend.getTemplateListDataSource();
				nrRows = templatelistDataSource.getRowCount();
				for (int i = 0; i < nrRows; i++)
				{
					AbstractDatasource.FieldRow fr = templatelistDataSource.getFieldRow(i);
					// Example: a row with ID "T1" and NAME "Order" gives a leaf with node id "T1",
					// label "Order" and description "T1<br>Order", which getToolTip later wraps in
					// html tags.
					String templateId = fr.getField("ID").getValue();
					String templateName = fr.getField("NAME").getValue();
					StringBuffer templateTooltip = new StringBuffer();
					templateTooltip.append(templateId + "<br>" + templateName);
					children.addElement(createTreeNode(templateId, 
															 templateName, 
															 templateTooltip.toString(),
															 true, 
															 TEMPLATE_TYPE, 
															 "root",
															 getBackend(),
															 TEMPLATE_TYPE,
															 ""));
				}//end for
        	}//end if getLoggedIn()
        }

        TreeNode[] nodes = new TreeNode[children.size()];
        children.copyInto(nodes);
        return nodes;
    }

    /**
     * An empty string is returned as the menu description.
     */
    public String getMenuDescription()
    {
        return "";
    }

    public Tree getTree()
    {
        return m_tree;
    }

    public void setTree(Tree a_tree)
    {
        m_tree = a_tree;
    }

	/**
	 * Both refresh methods make the same call, so a "user" notification reloads the tree twice.
	 */
	public void refreshTemplateList() {
		m_tree.reloadAndRestoreState();
	}
	
	public void refreshWorkList() {
		m_tree.reloadAndRestoreState();
	}
	
	/**
	 * Row selection changes are ignored by this provider.
	 */
	public void changeRowSelection(Vector rows2select, Vector rows2deselect) {
	}
	
	/**
	 * List types are matched exactly and case-sensitively; "user" refreshes both lists, and any
	 * unknown type is ignored.
	 */
	public void notifyRefresh(String a_listType) {
		if ("user".equals(a_listType)) {
			refreshTemplateList();
			refreshWorkList();
		}
		else if ("templatelist".equals(a_listType)) {
			refreshTemplateList();
		}
		else if ("worklist".equals(a_listType)) {
			refreshWorkList();
		}			
	}
    
    /**
     * Attributes are not recorded by this provider.
     */
    public void addAttribute(String a_attr) {
    }

    /**
     * A non-static inner class, so its handlers read the provider's m_tree and m_backend fields.
     */
    public class WorkflowTreeNode extends TreeNode
    {
    	private String m_backendId;
    	
        public WorkflowTreeNode(Tree a_tree, 
        								String a_nodeId, 
        								String a_label, 
        								String a_description,
        								boolean a_leaf, 
        								String a_icon, 
        								String a_action,
        								String a_actionBackend,
        								String a_type, 
        								String a_argument,
        								String a_backendNodeId)
        {
           super(a_tree, 
        	     a_nodeId, 
        	     a_label,
        	     a_description,
        	     a_leaf, 
        	     a_icon, 
        	     a_action,
        	     a_actionBackend,
        	     true,
        	     a_type, 
        	     a_argument);
           // Kept separately from the node id and returned by getBackendId.
           m_backendId = a_backendNodeId;
        }

		/**
		 * The local variable shadows the provider's m_backend and is fetched fresh from the
		 * framework. The type is compared case-insensitively: the list nodes open their list view,
		 * the six activity types execute, template leaves start a process, and any other type,
		 * including the root, does nothing.
		 */
		public void onAction() {
			Backend m_backend = (Backend) m_tree.getFramework().getBackend(getBackend());
			
            if ("templatelist".equalsIgnoreCase(getType())) {
            	m_backend.showTemplateList();
            } else if ("worklist".equalsIgnoreCase(getType())) {
               	m_backend.showWorkList();
            } else if ("BAANIV_ACTIVITY".equalsIgnoreCase(getType()) || 
            		"BAANV_ACTIVITY".equalsIgnoreCase(getType()) || 
            		"SSA_ERP_LN_ACTIVITY".equalsIgnoreCase(getType()) || 
            		"FORM_ACTIVITY".equalsIgnoreCase(getType()) || 
            		"LOCAL_APPLICATION".equalsIgnoreCase(getType()) || 
            		"VOTING_ACTIVITY".equalsIgnoreCase(getType())) {
            	onExecute();
            } else if (TEMPLATE_TYPE.equalsIgnoreCase(getType())) {
            	onCreateProcess();
            }
        }
		
		/**
		 * Template leaves get Instantiate and Properties; the six activity types get Accept,
		 * Decline, Execute, Reassign, Attachments and Properties. Every type except template and
		 * the first three activity types also gets Refresh, so FORM_ACTIVITY, LOCAL_APPLICATION
		 * and VOTING_ACTIVITY show it too. A separator is always appended last.
		 */
		public void createSpecificPartOfPopupMenuBeforeDefault(JPopupMenu a_menu) {
			Backend m_backend = (Backend) m_tree.getFramework().getBackend(getBackend());
			if (getType().equalsIgnoreCase(TEMPLATE_TYPE)) {
				JMenuItem item;
		
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_INSTANTIATE.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_INSTANTIATE.description"));
				// Each Command names its handler method on this node by string.
				item.addActionListener(new Command(this, "onCreateProcess"));
				a_menu.add(item);
		
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_PROPERTIES.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_PROPERTIES.description"));
				item.addActionListener(new Command(this, "onProperties"));
				a_menu.add(item);
			}
				
			if (getType().equalsIgnoreCase("BAANIV_ACTIVITY") || 
				getType().equalsIgnoreCase("BAANV_ACTIVITY") ||
				getType().equalsIgnoreCase("SSA_ERP_LN_ACTIVITY") ||
				getType().equalsIgnoreCase("FORM_ACTIVITY") ||
				getType().equalsIgnoreCase("LOCAL_APPLICATION") ||
				getType().equalsIgnoreCase("VOTING_ACTIVITY")) {
				JMenuItem item;
				
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_ACCEPT.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_ACCEPT.description"));
				item.addActionListener(new Command(this, "onAccept"));
				a_menu.add(item);
		
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_DECLINE.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_DECLINE.description"));
				item.addActionListener(new Command(this, "onDecline"));
				a_menu.add(item);
		
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_EXECUTE.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_EXECUTE.description"));
				item.addActionListener(new Command(this, "onExecute"));
				a_menu.add(item);
		
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_REASSIGN.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_REASSIGN.description"));
				item.addActionListener(new Command(this, "onReassign"));
				// Reassign is still shown but greyed out when the backend reports no authorisation
				// for it.
				item.setEnabled(m_backend.authorizedForReassign());
				a_menu.add(item);
		
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_ATTACHMENTS.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_ATTACHMENTS.description"));
				item.addActionListener(new Command(this, "onAttachments"));
				a_menu.add(item);
				
				item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_PROPERTIES.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_PROPERTIES.description"));
				item.addActionListener(new Command(this, "onProperties"));
				a_menu.add(item);
			}
			if ((!getType().equalsIgnoreCase(TEMPLATE_TYPE)) && 
					(!getType().equalsIgnoreCase("BAANIV_ACTIVITY")) &&
					(!getType().equalsIgnoreCase("BAANV_ACTIVITY")) &&
					(!getType().equalsIgnoreCase("SSA_ERP_LN_ACTIVITY"))) {
				JMenuItem item = new JMenuItem();
				item.setText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_REFRESH.text"));
				item.setToolTipText(m_tree.getFramework().getResource("WORKFLOW_NPPOP_REFRESH.description"));
				item.addActionListener(new Command(this, "onRefresh"));
				a_menu.add(item);
			}

			a_menu.addSeparator();
		}
        
        public String getBackendId() {
            return m_backendId;
        }
        
        /**
         * The shortcut records the label, the "workflow" backend key, the navigation path, the
         * action and the type.
         */
        public void onAddShortCut()
        {
            m_tree.getFramework().addShortcut(new ShortcutItem(m_tree.getFramework(), getLabel(), 
            		"workflow", getNavigationPath(), getAction(), getType()));
        }
        /**
         * Only templates and the two list nodes produce a shortcut description; every other type
         * returns null.
         */
        public String getShortcutDescription() {
			if (getType().equalsIgnoreCase(TEMPLATE_TYPE) || 
				"templatelist".equalsIgnoreCase(getType()) || 
				"worklist".equalsIgnoreCase(getType())) {
				return ShortcutItem.createShortcutDescription(getLabel(), "workflow", getNavigationPath(), getAction(), getType());
			}
			return null;
        }
        
        /**
         * The node id was taken from the ID column in getChildNodes, so looking it up in that
         * column finds the row that built this leaf, from which ID, NAME and DESCRIPTION are read.
         */
        public void onCreateProcess() {
            TemplateListDataSource ds = m_backend.getTemplateListDataSource();
            int row = ds.getFieldRow(getNodeId(), "ID");
            String templateId = ds.getField(row, "ID").getValue();
            String templateName = ds.getField(row, "NAME").getValue();
            String templateDescription = ds.getField(row, "DESCRIPTION").getValue();
            m_backend.createProcess(templateId, templateName, templateDescription);
        }
            
        public void onExecute() {
            // The node type is passed along so the backend receives the activity kind with the id.
            m_backend.executeActivity(getNodeId(), getType());
		}
        
        public void onAccept() {
            m_backend.acceptActivity(getNodeId(), true, null);
		}
        
        public void onDecline() {
            m_backend.declineActivity(getNodeId());
        }

        public void onReassign() {
            m_backend.reassignActivity(getNodeId());
        }

		public void onProperties() {
			int row;
	    		    
			// Unlike the case-insensitive checks elsewhere, this is an exact match, and any other
			// type is looked up in the work list data source by its ID column.
			if (TEMPLATE_TYPE.equals(getType()))
			{
				row = m_backend.getTemplateListDataSource().getFieldRow(getNodeId(), "ID");
				m_backend.showProperties(m_backend.getTemplateListDataSource(), row);
			}
			else
			{
				row = m_backend.getWorkListDataSource().getFieldRow(getNodeId(), "ID");
				m_backend.showProperties(m_backend.getWorkListDataSource(), row);
			}
		}

		public void onAttachments() {
			m_backend.showAttachments(getNodeId());
		}

		public void onRefresh() {
			// The refresh is queued on the communication library's response-handle thread instead
			// of running on the calling thread, and the data source is chosen by this node's type.
			Runnable r = new Runnable()
			{
				public void run()
				{
					m_backend.getWorkflowDataSource(getType()).refreshContent(true, false, null);
				}
			};
			m_tree.getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		}

		/**
		 * Wrapping the description in html tags lets the Swing tooltip show the "<br>" in template
		 * descriptions as a line break.
		 */
		public String getToolTip() {
			return ("<html><body>" + getDescription() + "</body></html>");
		}
    }

	/**
	 * Always returns null, so this provider builds no node from XML.
	 */
	public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement element, XMLElement header) {
		return null;
	}

	/**
	 * Writes nothing for any node.
	 */
	public void writeToXmlFile(TreeNode treeNode, Writer write)
			throws IOException {
	}
	
}
