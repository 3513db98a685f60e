package com.calravio.dem.server.navigation;

import com.calravio.webtop.server.tree.INode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Node element that represents the hierarchy structure of DEM navigation.
 */
public class DMBNode implements INode, ICachable, Serializable
{
	private static transient Logger LOG = Logger.getLogger(DMBNode.class);

	private String m_application;

	private String m_id = "";

	private String m_label = "";

	private String m_type = "";

	private String m_action = "";

	private String m_argument = "";

	private boolean m_hasChildren = false;

	private boolean m_showProcessChanged = false;

	private long m_lastModified = 0;

	public String m_company = "";

	public String m_centralModelingCompany = "";

	public String m_modelId = "";

	public String m_versionId = "";

	public String m_phaseId = "";

	private Vector m_children;

	private DMBNode m_parent;

	private boolean m_childrenDownloaded = false;

	/*
	 * Constructor
	 */
	public DMBNode(String id, String label, String type, String action, String argument, boolean hasChildren,
			boolean showProcessChanged, long lastModifiedDate, String company, String centralModelingCompany,
			String versionId, String modelId, String phaseId)
	{
		m_id = id;
		m_label = label;
		m_type = type;
		// Only "demhelp" nodes belong to "eboks", all others to "dem". A null type throws
		// NullPointerException.
		m_application = (!m_type.equals("demhelp"))? "dem" : "eboks"; 
		m_action = action;
		m_argument = argument;
		m_hasChildren = hasChildren;
		m_showProcessChanged = showProcessChanged;
		m_lastModified = lastModifiedDate;

		// only user nodes carry a company, centralModeling company,
		// versionId, modelId and phaseId
		if(m_type.equals("user"))
		{
			m_company = company;
			m_centralModelingCompany = centralModelingCompany;
			m_versionId = versionId;
			m_modelId = modelId;
			m_phaseId = phaseId;
		}
	}

	/**
	 * Returns the node ID.
	 */
	public String getID()
	{
		return m_id;
	}

	/**
	 * Returns the node label.
	 */
	public String getLabel()
	{
		return m_label;
	}

	/**
	 * Returns a description used as title tag in the frontend-html.
	 */
	public String getDescription()
	{
		// Application-type nodes show the action as well, as "Label (action)".
		if (getType().equals("application")
				|| getType().equals("subapplication")
				|| getType().equals(
						"app_by_support_app"))
		{
			return getLabel() + " (" + getAction() + ")";
		}
		else
			return getLabel();
	}

	/**
	 * Returns an Icon used for the frontend rendering.
	 */
	public String getIcon()
	{
		return getType();
	}

	public String getType()
	{
		return m_type;
	}

	public boolean hasChildren()
	{
		return m_hasChildren;
	}

	public String getAction()
	{
		return m_action;
	}

	/**
	 * Returns an application for the frontend rendering.
	 */
	public String getApplication()
	{	
		return m_application;
	}

	public String getArguments()
	{
		return m_argument;
	}

	/**
	 * Returns a hashtable which might contain additional information about a node.
	 */
	public Hashtable getAdditionalProperties()
	{
		Hashtable ht = new Hashtable();
		String showProcessChanged = "false";
		if (getShowProcessChanged())
		{
			showProcessChanged = "true";
		}
		// Hashtable rejects null values, so a user node built with a null company or id field
		// throws NullPointerException here.
		ht.put("showProcessChanged", showProcessChanged);
		ht.put("lastModifiedDate", Long.toString(getLastModifiedDate()));
		ht.put("company", this.getCompany());
		ht.put("cm.company", this.getCentralModelingCompany());
		ht.put("modelid", this.getModelId());
		ht.put("versionid", this.getVersionId());
		ht.put("phaseid", this.getPhaseId());
		return ht;
	}

	public long getLastModifiedDate()
	{
		return m_lastModified;

	}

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
	 * Always returns null, whatever the flag. Use getChildren() for the actual children.
	 */
	public Enumeration getChildren(boolean param)
	{
		return null;
	}

	public void addChild(DMBNode element)
	{
		if (m_children == null)
			m_children = new Vector();
		element.setParent(this);
		m_children.addElement(element);
		// Set on the first added child and never reset, even after onDeleteFromCache empties the
		// list.
		m_childrenDownloaded = true;
	}

	public DMBNode getParent()
	{
		return m_parent;
	}

	/*
	 * * binds the children and its parent together
	 */
	private void setParent(DMBNode parent)
	{
		m_parent = parent;
	}

	/**
	 * Returns the root of the tree this node belongs to.
	 */
	public DMBNode getRoot()
	{
		// Walks the parent chain recursively up to the node without a parent.
		if (m_parent == null)
			return this; // I am the root!
		else
			return m_parent.getRoot();
	}

	public Enumeration getChildren()
	{
		if (m_children == null)
			return (new Vector()).elements();
		else
			return m_children.elements();
	}

	public boolean childrenDownloadedAlready()
	{
		return m_childrenDownloaded;
	}

	public boolean isHelpNode()
	{
		return (m_type.equals("demhelp"));
	}

	public String toString()
	{
		return m_label + " (" + m_id + ")";
	}

	/* ----for cacheManager -------------------------------------- */

	public Object getKey()
	{
		return m_id;
	}

	/**
	 * Removes every descendant from the cache, since each child's removal triggers its own
	 * onDeleteFromCache. This node itself stays cached.
	 */
	public void onDeleteFromCache(CacheManager manager)
	{
		Enumeration children = getChildren();
		LOG.debug("Removing children of:" + this);

		// remove all children
		if (children != null)
		{
			while (children.hasMoreElements())
			{
				DMBNode child = (DMBNode) (children.nextElement());
				//childrenOnly == false, therefore remove node from cache 
				manager.remove(child.getKey(),false);
			}
		}
		
		//Remove children from vector and readd the process flow node if needed
		if (m_children!=null)
		{
			// Only a first child of type "processflow" survives in the list. It is still removed
			// from the cache above, so it stays reachable only through this node.
			DMBNode firstChild = m_children.isEmpty() ? null : (DMBNode) (m_children.elementAt(0));
			m_children.clear();
			if (firstChild != null)
			{			
				if (firstChild.getType().equalsIgnoreCase("processflow"))
					m_children.add(firstChild);
			}
		}
	}
}
