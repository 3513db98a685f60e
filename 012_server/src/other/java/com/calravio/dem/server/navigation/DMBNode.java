/*
 * Holds one navigation tree node, with a parent link and a Vector of child nodes, and stores it in
 * CacheManager under its id. A "process" node gets a synthetic "processflow" leaf at construction,
 * and that leaf takes over the node's action and argument. When a node is removed from the cache,
 * its children are removed recursively and its child list is emptied, except for a leading
 * processflow leaf.
 */
package com.calravio.dem.server.navigation;

import com.calravio.webtop.server.tree.INode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

public class DMBNode implements INode, ICachable, Serializable {
	
	private static transient Category LOG = Category.getInstance( DMBNode.class );

	private String  m_application;
	private String	m_id;
	private String	m_label; 
	private String  m_type;
	private String  m_action;
    private String  m_argument;
	private boolean m_hasChildren;
	private boolean m_showProcessChanged;
	private long 	m_lastModified;
	/* navigation properties, only set for nodes of type "user" */
	public  int		m_centralModelingCompany = -1;
	public  String	m_modelId = "";
	public  String  m_versionId = "";
	public  String  m_phaseId = "";
	
	private Vector		m_children;			//Vector of type 'DMBNode'
	private DMBNode		m_parent;			//Parent of a node
	private DMBNode 	m_additionalFirstChild = null;
	/**
	 * addChild sets this to true.
	 */
	private boolean 	m_childrenDownloaded = false;	//true once children were added

	public DMBNode(String id, String label, String type, String action, String argument, 
			boolean hasChildren, boolean showProcessChanged, long lastModified, 
			int i_centralModelingCompany, String i_versionId, String i_modelId, String i_phaseId) {
		
		m_id = id;
		m_label = label;
		m_type = type;
		// The type must not be null; a "demhelp" node belongs to "eboks" and any other type to
		// "dem".
		m_application = m_type.equals("demhelp") ? "eboks" : "dem";
		m_action = action;
		m_argument = argument;
		m_hasChildren = hasChildren;
		m_showProcessChanged = showProcessChanged;
		m_lastModified = lastModified;
		if (m_type.equals("user")) { 	/* only set these if type is "user" */
		    m_centralModelingCompany = i_centralModelingCompany;
		    m_versionId = i_versionId;
		    m_modelId = i_modelId;
		    m_phaseId = i_phaseId; 
		}
		
		// This check ignores case, unlike the "user" check. The leaf gets id "0000" and copies
		// this node's label, action, argument and modification time.
		if(m_type.equalsIgnoreCase("process")) {//add a processflow leaf that takes over the action
			
			addChild(new DMBNode("0000", m_label, "processflow", m_action, m_argument	, false, false, m_lastModified, -1, "", "", ""));
			// Reset because addChild set it to true; the synthetic leaf alone does not count as
			// downloaded children.
			m_childrenDownloaded = false;
			// Cleared so that only the processflow leaf carries the action.
			m_action = "";
			m_argument = "";
	   }
	}

	public String getID() {

		return m_id;
	}
	
	public String getLabel() {
		
		return m_label;
	}
	
	public String getDescription() {
		
		// For example, label "Sales" with action "sls" gives "Sales (sls)"; other types give only
		// the label.
		if (getType().equals("application") || getType().equals("subapplication") || getType().equals("app_by_support_app")) {
			
			return getLabel() + " (" + getAction() + ")";
		}
		return getLabel();
	}
	
	public String getIcon() {
		
		return getType();
	}
	
	public String getType() {
		
		return this.m_type;
	}
	
	public boolean hasChildren() {
		
		return m_hasChildren;
	}
	
	public String getAction() {
		
		return m_action;
	}
	
	public String getApplication() {
		
		return m_application;
	}
	
	public String getArguments() {
		
		return m_argument;
	}
	
	public Hashtable getAdditionalProperties() {
		
		Hashtable additionalProperties = new Hashtable();
		String value = "false";
		if (getShowProcessChanged()) value = "true";
		
		additionalProperties.put("showProcessChanged", value);
		additionalProperties.put("lastModifiedDate", Long.toString(getLastModifiedDate()));
		// The int is widened to long, so the default gives "-1".
		additionalProperties.put("cm.company", Long.toString(getCentralModelingCompany()));
		additionalProperties.put("modelid", getModelId());
		additionalProperties.put("versionid", getVersionId());
		additionalProperties.put("phaseid", getPhaseId());
		
		return additionalProperties;
	}
	
	public long getLastModifiedDate() {
		return m_lastModified;
	}
	
	public boolean getShowProcessChanged() {
		return m_showProcessChanged;
	}
	
	public int getCentralModelingCompany() {
		
		return m_centralModelingCompany;
	}
	
	public String getModelId() {
		
		return m_modelId;
	}
	
	public String getVersionId() {
		
		return m_versionId;
	}
	
	public String getPhaseId() {
		
		return m_phaseId;
	}
	
	public void addChild(DMBNode node) {
		
		if (m_children == null) {
			
			m_children = new Vector();
		
		}
		// The parent link is set before the node is added; getRoot climbs these links.
		node.setParent(this);
		m_children.addElement(node);
		m_childrenDownloaded = true;
	}

	public DMBNode getParent() {
		
		return m_parent;
	}
	
	private void setParent(DMBNode node) {
		
		m_parent = node;
	}
	
	public DMBNode getRoot() {
		
		// Recurses up the parent links until it reaches a node with no parent.
		return m_parent == null ? this : m_parent.getRoot();
	}
	
	public Enumeration getChildren() {
		
		if(m_children == null) {
		
			// Returns an empty enumeration rather than null when no child was ever added.
			return new Vector().elements();
		
		} 
		else {
			
			return m_children.elements();
		}
	}
	
	public Enumeration getChildren(boolean showHidden) {
		
		return null;
	}

	public boolean childrenDownloadedAlready() {
		
		return m_childrenDownloaded;
	}

	public boolean isHelpNode() {

		return m_type.equals("demhelp");
	}	
	
	public String toString(){
		
		return m_label + " (" + m_id + ")";
	}
	
	/**
	 * The id is the cache key, so a second node with the same id replaces the first one in the
	 * Hashtable.
	 */
	public Object getKey() {
		
		return m_id;
	}
	
	public void onDeleteFromCache(CacheManager cacheManager) {
		
		// when the 'first' node(Processflow) in the Children is 'Processflow', this one should still be included									
		Enumeration children = getChildren();
		LOG.debug( "Removing children of:" + this);
		if (children != null) {
			while (children.hasMoreElements()) {
				// Removing a child with bOnlyChildren false calls the child's own
				// onDeleteFromCache, so the whole subtree leaves the cache; a child that is not
				// cached is skipped.
				cacheManager.remove(((DMBNode)children.nextElement()).getKey(), false);
			}			
		}
		if (m_children != null && !m_children.isEmpty()) {
			DMBNode first = (DMBNode)m_children.elementAt(0);
			m_children.clear();
			// The leaf is kept only when it is the first child, so a process node still has its
			// processflow leaf after removal.
			if (first!= null && first.getType().equalsIgnoreCase("processflow")) m_children.add(first);
		}
	}
}
