package com.calravio.inabler.server.formgen;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this base class will read in the field and hold the properties of the field
 * and record 
 *
 */
public class FormatGroup {
	
	private Vector m_fields;
	protected Vector getFields() { return m_fields; }
	
	private Hashtable m_optionNodes;
	
	private Node m_mainNode;
	protected Node getMainNode() { return m_mainNode; }
	protected Node getOptionsNode( String a_optionId ) { return (Node) m_optionNodes.get( a_optionId );}
	
	private int m_lastRow;
	protected int getLastRow() { return m_lastRow; }
	
	/**
	 * 
	 * Store traversable w3 xml node obj.
	 * parse xml field specific 
	 */
	public FormatGroup(Node mainNode)
	{
		m_mainNode = mainNode;
		loadFields();
	}
	
	/**
	 * 
	 * parse xml field specific 
	 */
	
	private void loadFields()
	{
		// Fields, option nodes and last row are reset, so they reflect only this group's main
		// node.
		m_fields = new Vector();
		m_optionNodes = new Hashtable();
		m_lastRow = 0;
		// walk the main node to find fields and populate 
		Field lastField = null;
		NodeList nodeList = m_mainNode.getChildNodes();
		for(int i = 0; i<nodeList.getLength() && m_mainNode != null; i++)
		{
			Node fieldNode = nodeList.item(i);
			// Child nodes without attributes, such as whitespace text, are ignored.
			if(fieldNode.hasAttributes()){
				if(fieldNode.getNodeName().equals("iop")) //store the options node under its name
				{
					NamedNodeMap optionsAttr = fieldNode.getAttributes();
					String optionsName = Util.getAttrValueOf(optionsAttr, "n");
					// iop nodes are kept by their n attribute so fields can look them up through
					// getOptionsNode.
					m_optionNodes.put(optionsName, fieldNode);
				}
				else{
					Field newfield = new Field();
					// Fields are kept only when readFieldInfo returns true; the previous accepted
					// field is passed along, so the order of the nodes matters.
					if(newfield.readFieldInfo(fieldNode, lastField, this))
					{
						m_fields.add(newfield);
						lastField = newfield;
						// The highest row among the accepted fields, which Grid uses to work out
						// its row height.
						if ( lastField.getRow() > m_lastRow )
							m_lastRow = lastField.getRow();
					}
				}
			}
			
		}
	}	
}
