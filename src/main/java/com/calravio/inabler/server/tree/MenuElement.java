/*
 * A menu tree node built from a DOM element: the j attribute gives the ID and d gives the label,
 * and an empty ID falls back to the label's text before "::". Sub-entries are built recursively
 * from children that have attributes, and each one registers with the same owning Menu. The other
 * constructors build leaf entries with no children.
 */
package com.calravio.inabler.server.tree;

import com.calravio.webtop.server.tree.INode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Icon, action, type and application are fixed values, so entries differ only in ID, label,
 * argument and children.
 */
public class MenuElement implements INode{
	
	private String   m_id        = "";
	private String   m_label     = "";
	private String   m_argument  = "";
       
	private boolean  m_hasChildren = false;
	/**
	 * Stays null for entries built from an ID and label, and for nodes without children.
	 */
	private Vector    m_children     = null;
        
    /**
     * Returns the trimmed value, or an empty string when the map is null or the attribute is
     * missing, because both cases throw inside the try.
     */
    public String getAttrValueOf(NamedNodeMap a_node, String an_attribute){
        
        try{
        	return a_node.getNamedItem(an_attribute).getNodeValue().trim();	
		}
        catch(Exception ex){
        	return "";
        }

    }

	/**
	 *
	 * @param a_node Node
	 * @param a_parent Menu
	 */
	public MenuElement(Node a_node, Menu a_parent) {
		
        //create attributes table
        NamedNodeMap attrs;                
    	attrs = a_node.getAttributes();            	    	
    	m_id    = getAttrValueOf(attrs, "j");      	
    	m_label = getAttrValueOf(attrs, "d");
		
    	// A label of FIN::Finance gives the ID FIN. A label of ::X has "::" at position 0, so the
    	// whole label becomes the ID.
    	if("".equals(m_id)) {
			int pos = m_label.indexOf("::");
			if (pos > 0) {
				m_id = m_label.substring(0, pos);
			}
			else {
				m_id = m_label;
			}
    	}

		// Add this MenuElement to the collection
		a_parent.addMenuElement(this);
				
		// Whitespace text alone counts as child nodes, so hasChildren can be true while m_children
		// ends up empty.
		if (a_node.hasChildNodes()){
            //Has children-submenu
			m_hasChildren = true;
		    NodeList nodeList = a_node.getChildNodes();
		    Node menuNode   = null;
		    MenuElement element      = null;

			m_children = new Vector();

		    for(int i = 0; i < nodeList.getLength(); i++) {
		    	
		        menuNode = nodeList.item(i);
		        if(menuNode.hasAttributes())
		        {
		        	// Passes the owning Menu, not this entry, so every level is indexed in one
		        	// table.
		        	element = new MenuElement(menuNode, a_parent);

		        	if (!element.getID().equals("")) {
		        		m_children.add(element);
		        	}
		        }
		     	
		    }
		} 

	}

	public MenuElement(String a_id, String a_label) {
		this(a_id, a_label, "");
	}
	
	public MenuElement(String a_id, String a_label, String a_argument) {
        
		m_id    = a_id;		
		m_label = a_label;
		if (null==a_argument) {
			m_argument = "";
		}
		else {
			m_argument = a_argument;
		}

	}
	
	//*******************************************************************
	//** Implementation of INode
	//*******************************************************************
	
	public String getID() {
		return m_id;
	}
	
	public String getLabel() {
		return m_label;
	}

	public String getDescription() {
		return getLabel();
	}
		
	public String getIcon() {
		return "";
	}		
	
	public String getType() {
		
        //Session Type do not have action
		return "session";
	}
		
	public boolean hasChildren(){
		return m_hasChildren;
	}

	public Enumeration getChildren(boolean moreLevelsRequested){ 
		// The level flag is ignored. Returns null when no child Vector was created.
		if (m_children == null) return null;
		return m_children.elements();
	}
	
	public String getAction(){
		return "";
	}
	
	public String getApplication(){
		return "inabler";
	}
	
	public String getArguments() {
		return m_argument;
	}		
	
	public Hashtable getAdditionalProperties(){
		return null;
	}

}
