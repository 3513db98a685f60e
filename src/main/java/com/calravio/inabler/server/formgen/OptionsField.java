/*
 * Reads a choice field: the declaration node's rf attribute decides the group flag, and each child
 * named "o" of the options node becomes an OptionItem holding its v value and t text, kept in
 * document order.
 */
package com.calravio.inabler.server.formgen;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OptionsField {
	public class OptionItem {
		private String m_text;
		private String m_value;

		protected String getText() {
			return m_text;
		}
		protected String getValue() {
			return m_value;
		}
		public void readFieldInfo(Node optionNode) {
			NamedNodeMap decAttrs = optionNode.getAttributes();
			// A missing v or t attribute makes getNamedItem return null, which throws
			// NullPointerException here.
			m_value = decAttrs.getNamedItem("v").getNodeValue();
			m_text = decAttrs.getNamedItem("t").getNodeValue();
		}
	}
	private boolean m_typeGroup = false;
	private Vector m_OptionItems;
	protected Vector getOptionItems() {
		return m_OptionItems;
	}

	protected boolean isTypeGroup() {
		return m_typeGroup;
	}
	public void readFieldInfo(Node decNode, Node optionsNode) {
		// The list is replaced on each call, so items never pile up across calls, and a null
		// options node leaves it empty.
		m_OptionItems = new Vector();
		// The group flag is set only when rf is present and blank after trimming; a missing rf
		// leaves it unchanged.
		if (decNode.getAttributes().getNamedItem("rf") != null && (decNode.getAttributes().getNamedItem("rf").getNodeValue().trim().equals("")))
				m_typeGroup = true;
		if(optionsNode!=null)	{
			NodeList optionItems = optionsNode.getChildNodes();
			
			for(int i=0; i<optionItems.getLength(); i++)	{
				Node listItem = optionItems.item(i);
				// Matching the trimmed name "o" skips text and whitespace nodes between option
				// elements.
				if(listItem.getNodeName().trim().equals("o"))	{
					OptionItem option = new OptionItem();
					option.readFieldInfo(listItem);
					m_OptionItems.add(option);
				}
			}
		}
	}
}
