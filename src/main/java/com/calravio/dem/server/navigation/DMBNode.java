package com.calravio.dem.server.navigation;

import com.calravio.webtop.server.tree.INode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Node of the navigation tree served through INode. The hierarchy is built only through addChild,
 * which also sets the parent link; the root is the node without a parent.
 */
public class DMBNode implements INode, Serializable
{

	private static transient Logger LOG = Logger
			.getLogger(DMBNode.class);
	
	private String m_application;

	/**
	 * This is the unique id for this node. For top level nodes (processes,...)
	 * this is only unique in combination with the erp username. For child nodes
	 * this is a unique id generated but the erp dll
	 */
	private String m_id;

	/**
	 * This is the label, the text for display purposes, that is shown to the
	 * user for this node
	 */
	private String m_label;

	/**
	 * This specifies the view type of this node. "app", "dir" are some
	 * examples. Tgintwebtop provides this number and it is used among others to
	 * specify the icon to show.
	 */
	private String m_type;

	/**
	 * if node type is "dir" it needs to specify an action to tail it. It can be
	 * Requisition Approval or a window nr like 644 or something like that.
	 * Action defines what the microsoft client should execute when the user
	 * clicks or double clicks on the element.
	 */
	private String m_action;

	private String m_argument;

	/**
	 * Tells if a node (should) have children or not. If the node has no
	 * children, it is a leaf. This can also mean: leafs can not have children
	 * even not by accident.
	 */
	private boolean m_hasChildren;

	/**
	 * Whether or not this node belongs to the state "process has been changed"
	 */
	private boolean m_showProcessChanged;

	/**
	 * last modified date of this node, 0 for no date
	 */
	private long m_lastModified;

	public String m_company = "";

	public String m_centralModelingCompany = "";

	public String m_modelId = "";

	public String m_versionId = "";

	public String m_phaseId = "";

	private Vector m_children;

	/**
	 * parent of this node it is null only if this is the root node
	 */
	private DMBNode m_parent;

	/**
	 * Initialized to false in the constructor and set to true in addChild
	 */
	private boolean m_childrenDownloaded = false;

	/**
	 * Creates an instance of DMBNode
	 * 
	 * @param a_id
	 * @param a_label
	 * @param a_type
	 *            in this implementation also as a String not as a number
	 * @param a_action
	 * @param a_hasChildren
	 * @param a_showProcessChanged
	 * @param a_lastModified
	 */
	public DMBNode(final String a_id, final String a_label,
			final String a_type, final String a_action,
			final String a_argument, final boolean a_hasChildren,
			final boolean a_showProcessChanged, final long a_lastModified,
			final String a_company, final String a_cmCompany,
			final String a_versionId, final String a_modelId,
			final String a_phaseId)
	{
		m_id = a_id;
		m_label = a_label;
		// a_type must not be null: equals is called on it right below and in several getters.
		m_type = a_type;
		// help nodes belong to the eboks application, all others to dem
		if(!(m_type.equals("demhelp")))
		{	
			m_application = "dem";
		}
		else
		{
			m_application = "eboks";
		}
		m_action = a_action;
		m_argument = a_argument;
		m_hasChildren = a_hasChildren;
		m_showProcessChanged = a_showProcessChanged;
		m_lastModified = a_lastModified;

		// Company, model, version and phase ids are kept only for "user" nodes; every other type
		// keeps the empty defaults.
		if (m_type.equals("user"))
		{
			m_company = a_company;
			m_centralModelingCompany = a_cmCompany;
			
			// Get the version id 
			m_versionId = a_versionId;
			// Get model id
			m_modelId = a_modelId;
			// Get phase id
			m_phaseId =	a_phaseId;
		}
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getID
	 * @return
	 */
	public String getID()
	{
		return m_id;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getLabel
	 * @return
	 */
	public String getLabel()
	{
		return m_label;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getDescription
	 * @return
	 */
	public String getDescription()
	{
		// These three types show the action after the label, so label "Orders" with action "644"
		// gives "Orders (644)".
		if (getType().equals("application")
				|| getType().equals("subapplication")
				|| getType().equals("app_by_support_app"))
		{
			return getLabel() + " (" + getAction() + ")";
		}
		else
		{
			return getLabel();
		}
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getIcon
	 * @return
	 */
	public String getIcon()
	{
		// The type string doubles as the icon name.
		return getType();
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getType
	 * @return
	 */
	public String getType()
	{
		return m_type;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#hasChildren
	 * @return
	 */
	public boolean hasChildren()
	{
		return m_hasChildren;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getAction
	 * @return
	 */
	public String getAction()
	{
		return m_action;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getApplication
	 * @return
	 */
	public String getApplication()
	{
		return m_application;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getArguments
	 * @return
	 */
	public String getArguments()
	{
		return m_argument;
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getAdditionalProperties
	 * @return
	 */
	public Hashtable getAdditionalProperties()
	{
		// Hashtable rejects null values, so for "user" nodes the company, model, version and phase
		// arguments must be non-null or this method throws NullPointerException.
		Hashtable addProperties = new Hashtable();
		String showProcessChanged = "false";
		if (getShowProcessChanged()==true)
		{
			showProcessChanged = "true";
		}
		addProperties.put("showProcessChanged", showProcessChanged);
		// Written as a decimal string; "0" means no date.
		addProperties.put("lastModifiedDate", Long.toString(getLastModifiedDate()));
		addProperties.put("company", getCompany());
		addProperties.put("cm.company", getCentralModelingCompany());
		addProperties.put("modelid", getModelId());
		addProperties.put("versionid", getVersionId());
		addProperties.put("phaseid", getPhaseId());
		return addProperties;
	}

	/**
	 * @return the last modified date of this node, or zero for no date
	 */
	public long getLastModifiedDate()
	{
		return m_lastModified;
	}

	/**
	 * @return whether or not this node belongs to the state
	 *         "process has been changed"
	 */
	public boolean getShowProcessChanged()
	{
		return m_showProcessChanged;
	}

	public String getCompany()
	{
		return m_company;
	}

	public String getCentralModelingCompany()
	{
		return m_centralModelingCompany;
	}

	public String getModelId()
	{
		return m_modelId;
	}

	public String getVersionId()
	{
		return m_versionId;
	}

	public String getPhaseId()
	{
		return m_phaseId;
	}

	/**
	 * Adds a child to this node. This can not be done by the constructor
	 * because the hierarchy of the nodes is defined by using this method.
	 * 
	 * @param a_childNode
	 */
	public void addChild(final DMBNode a_childNode)
	{
		if (m_children == null)
		{
			m_children = new Vector();
		}

		// The parent link is set before the child is listed. There is no duplicate check: adding a
		// node twice lists it twice, and adding it under a second parent repoints its parent while
		// it stays listed under the first.
		a_childNode.setParent(this);
		m_children.addElement(a_childNode);

		// Set only by adding a child, so a node that never received one keeps reporting false.
		m_childrenDownloaded = true;
	}

	/**
	 * Returns the parent of this node It returns null if this is the root node
	 * of the tree.
	 * 
	 * @return
	 */
	public DMBNode getParent()
	{
		return m_parent;
	}

	/**
	 * @param a_parent
	 */
	private void setParent(final DMBNode a_parent)
	{
		m_parent = a_parent;
	}

	/**
	 * Returns the root node of the tree.
	 * 
	 * @return
	 */
	public DMBNode getRoot()
	{
		// Recurses once per ancestor, up to the node with no parent.
		if (m_parent == null)
		{
			return this;
		}
		else
		{
			return m_parent.getRoot();
		}
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getChildren()
	 */
	public Enumeration getChildren()
	{
		if (m_children == null)
		{
			// Returns an empty enumeration rather than null, so callers can iterate without a
			// check.
			return new Vector().elements(); // return an empty enumeration
		}

		return m_children.elements();
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getChildren(boolean)
	 * @param moreLevelsRequested
	 * @return
	 */
	public Enumeration getChildren(final boolean moreLevelsRequested)
	{
		// unused method
		return null;
	}

	/**
	 * @return true if all the (immediate) children were already downloaded from
	 *         the ERP(otgintwebtop dll)
	 */
	public boolean childrenDownloadedAlready()
	{
		return m_childrenDownloaded;
	}

	/**
	 * @return true if this is a help node
	 */
	public boolean isHelpNode()
	{
		// Same test that assigns the "eboks" application in the constructor.
		return m_type.equals("demhelp");
	}

	/**
	 * used for debugging
	 * 
	 * @see java.lang.Object#toString()
	 * @return
	 */
	public String toString()
	{
		return m_label + " (" + m_id + ")";
	}

	/**
	 * @see com.calravio.webtop.server.tree.INode#getKey()
	 */
	public Object getKey()
	{
		return m_id;
	}

}
