package com.calravio.erp.server.boi.text;

import com.calravio.webtop.server.util.DOMConverter;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * TextBufferRtf.java
 * Simple Holder class containing a vector.
 */

public class TextBufferRtf {	
	/** 
	 * Holds value of property m_strings.
	 */
	private Vector m_strings = new Vector();
	
	/** 
	 * Default constructor.
	 */
	public TextBufferRtf() {
	}
	
	/** 
	 * Constructor which will initialize from specified node.
	 * @param a_node A DOM node exposing a TextBufferRtf.
	 */
	public TextBufferRtf( Node a_node ) {
		// A node that is not a TextBufferRtf element leaves the buffer empty and throws no error.
		initFromNode( a_node );
	}
	
	/** 
	 * Add element to the end of vector.
	 * @param a_string The new element.
	 */
	public void addString(String a_string){
		m_strings.addElement(a_string);
	}
	
	/** 
	 * Get an element from vector.
	 * @param a_position Index of vector's element.
	 * @return String Element of vector.
	 */
	public String getStringAt(int a_position) throws IndexOutOfBoundsException {
		// Positions run from 0 to sizeString()-1. Anything outside that range throws.
		return (String)m_strings.elementAt(a_position);
	}
	
	/** 
	 * Insert an element into vector.
	 * @param a_position Index for new element.
	 * @param a_string An element.
	 */
	public void insertStringAt(String a_string, int a_position) throws IndexOutOfBoundsException {
		// The position may equal sizeString(), which appends at the end.
		m_strings.insertElementAt(a_string, a_position);
	}
	
	/** 
	 * Empty vector.
	 */
	public void removeAllString() {
		m_strings.removeAllElements();
	}
	
	/** 
	 * Remove an element from vector.
	 * @param a_position Index of vector's element.
	 */
	public void removeStringAt(int a_position) throws IndexOutOfBoundsException {
		m_strings.removeElementAt(a_position);
	}
	
	/** 
	 * Set an element of vector.
	 * @param a_position Index of vector's element.
	 * @param a_string The new element.
	 */
	public void setStringAt(String a_string, int a_position) throws IndexOutOfBoundsException {
		m_strings.setElementAt(a_string, a_position);
	}
	
	/** 
	 * Get number of vector's elements.
	 * @return int Elements count.
	 */
	public int sizeString() {
		return m_strings.size();
	}
	
	/**
	 * Expose this textBufferRtf to a DOM node.
	 * @return The new node.
	 */
	public Node asNode() {
		// Each stored string becomes its own String child element, in order. A null element would
		// be rejected when the text node is created.
		Node buffer = DOMConverter.convertStringToNode("<TextBufferRtf/>");
		
		Document doc = buffer.getOwnerDocument();
		for( int i = 0; i < m_strings.size(); i++ ) {
			Element newElement = doc.createElement("String");
			Text newText = doc.createTextNode((String) m_strings.elementAt(i));
			newElement.appendChild(newText);
			buffer.appendChild(newElement);
		}
		return buffer;
	}
	
	/**
	 * This function will take specified DOM node in and decompose it within member fields.
	 * @param a_node A DOM node exposing a TextBufferRtf.
	 */
	private void initFromNode( Node a_node ) {
		// Only an element with exactly this name is read. Any other node is ignored.
		if( a_node instanceof Element && a_node.getNodeName().equals("TextBufferRtf") ) {
			Node child = a_node.getFirstChild();
			
			while( child != null ) {			
				// Children with other names, and whitespace text between elements, are skipped.
				if( child.getNodeName().equals("String") ) {
					Node textNode = child.getFirstChild();
					
					// An empty String element has no text child and is dropped, not kept as "". So
					// a round trip through asNode loses empty strings.
					if( textNode != null ) {
						// Only the first child is read, so text split into several nodes, such as
						// text with CDATA, is cut short.
						m_strings.addElement(textNode.getNodeValue());
					}
				}
					
				child = child.getNextSibling();
			}
		}
	}
	
}
