/*
 * Holds the five values decoded from one index entry for the INode interface and asks its
 * NavigationDataSource for children on each call, so type, icon and child checks each query the
 * index.
 */
package com.calravio.eboks.server.tree;

import com.calravio.webtop.server.tree.INode;

import java.util.Enumeration;
import java.util.Hashtable;

public class NavigationNode implements INode {

	private String m_application = null;
	private String m_label = null;
	private String m_id = null;
	private String m_action = null;
	private String m_parentLabel = null;
	private NavigationDataSource m_dataSource = null;

	protected NavigationNode(NavigationDataSource a_source, String a_label, String a_id, String a_action, String a_application, String a_parentLabel) {
		m_label = a_label;
		m_id = a_id;
		m_action = a_action;
		m_dataSource = a_source;
		m_application = a_application;
		m_parentLabel = a_parentLabel;
	}

	public String getID() {
		return m_id;
	}

	/**
	 * A node with children is a folder even if it is an internet link.
	 */
	public String getType() {
		if (hasChildren())
			return "folder";
		else if (m_application.equals("internet"))
			return "url";
		return "help";
	}

	public String getIcon() {
		if (hasChildren())
			return "folder";
		else if (m_application.equals("internet"))
			return "url";
		else
			return "help";
	}

	public String getLabel() {
		return m_label;
	}

	public String getDescription() {
		return m_label;
	}

	/**
	 * An unknown id or a failed lookup gives an empty enumeration, so such a node counts as a
	 * leaf.
	 */
	public boolean hasChildren() {
		return m_dataSource.getChildNodes(m_id).hasMoreElements();
	}

	/**
	 * Returns null, not an empty enumeration, when more levels are not requested or the node has
	 * none; the children are looked up twice.
	 */
	public Enumeration getChildren(boolean a_moreLevelsRequested) {
		if ((a_moreLevelsRequested) && (hasChildren()))
			return m_dataSource.getChildNodes(m_id);
		else
			return null;
	}

	public String getAction() {
		return m_action;
	}

	public String getApplication() {
		return m_application;
	}

	public String getParentLabel() {
		return m_parentLabel;
	}
	
	/**
	 * @see com.calravio.webtop.server.tree.INode#getArguments()
	 */
	public String getArguments() {
		return "";
	}


    public boolean getShowProcessChanged(){
        return false;
    }

    public long getLastModifiedDate(){
        return 0;
    }

    public int getCentralModelingCompany(){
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
    
	/**
	 * Returns null rather than an empty table.
	 */
	public Hashtable getAdditionalProperties(){
		return null;
	}
}
