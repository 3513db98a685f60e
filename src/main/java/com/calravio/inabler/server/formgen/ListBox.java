/*
 * Reads the entries of a list from an XML decoration node. Each child element named "l" becomes a
 * ListItem holding its "v" attribute as the value and its "t" attribute as the text. readFieldInfo
 * replaces the list on each call, so a null node yields an empty list, and getListItems returns
 * null until it has run.
 */
package com.calravio.inabler.server.formgen;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListBox {

	public class ListItem
	{
		private String m_text;
		protected String getText() { return m_text; }
		
		private String m_value;
		protected String getValue() { return m_value; }
		public void readFieldInfo(Node listItemNode) 
		{
			NamedNodeMap decAttrs = listItemNode.getAttributes();
			
			// Both attributes are required; a missing one throws NullPointerException.
			m_value = decAttrs.getNamedItem("v").getNodeValue(); 
			m_text = decAttrs.getNamedItem("t").getNodeValue(); 
				
		}
		
	}
	
	private Vector m_ListItems;
	protected Vector getListItems() { return m_ListItems; }
	/**
	 * parse decoration field properties for type
	 */
	public void readFieldInfo(Node decNode)
	{
		m_ListItems = new Vector();

		if(decNode != null)
		{
			NodeList listItems = decNode.getChildNodes();
			for(int i=0; i<listItems.getLength(); i++)
			{
				Node listItem = listItems.item(i);
				// The name is trimmed before comparing, and other children, including text nodes,
				// are skipped.
				if(listItem.getNodeName().trim().equals("l"))
				{
					ListItem item = new ListItem();
					item.readFieldInfo(listItem);
					m_ListItems.add(item);	
				}
			}
		}
		
	}

	
}
