/*
 * Builds a radio button list from a declaration node: each child named "r" becomes a RadioButton
 * carrying its rw row number, v value and t text, in document order.
 */
package com.calravio.inabler.server.formgen;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioButtonGroup {
		
	public class RadioButton {
		private int m_row;
		private String m_text;
		private String m_value;
		protected int getRow()	{
			return m_row;
		}
		protected String getText(){
			return m_text;
		}
		protected String getValue(){
			return m_value;
		}
		public void readFieldInfo(Node radioButtonNode) {
			NamedNodeMap decAttrs = radioButtonNode.getAttributes();
			// rw must parse as an int, or NumberFormatException is thrown; a missing attribute
			// throws NullPointerException.
			m_row = Integer.parseInt(decAttrs.getNamedItem("rw").getNodeValue());
			m_value = decAttrs.getNamedItem("v").getNodeValue();
			m_text = decAttrs.getNamedItem("t").getNodeValue();	
		}
	}
	private Vector m_RadioButtons;
	protected Vector getRadioButtons() {
		return m_RadioButtons;
	}
	public void readFieldInfo(Node decNode) {
		// Reset on each call; a null declaration node yields an empty list instead of an error.
		m_RadioButtons = new Vector();
		if(decNode!=null)	{
			NodeList radioButtonNodes = decNode.getChildNodes();
			
			for(int i = 0; i<radioButtonNodes.getLength(); i++)	{
				Node radioButtonNode = radioButtonNodes.item(i);
				if(radioButtonNode.getNodeName().trim().equals("r"))	{
					RadioButton button = new RadioButton();
					button.readFieldInfo(radioButtonNode);
					m_RadioButtons.add(button);
				}
			}
		}
	}

}
