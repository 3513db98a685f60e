/*
 * Holds nine settings of a text (four keywords, group, window, column and row counts, editor type)
 * and converts them to and from a TextProperties XML element. asNode builds the element that
 * TextFieldManager sends as an in parameter, and the Node constructor reads the element that it
 * receives as an out value. Both directions use the same child tag names, and reading tolerates
 * missing or malformed children by falling back to empty strings and zero.
 */
package com.calravio.erp.server.boi.text;

import com.calravio.webtop.server.util.DOMConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TextProperties
{
	private int		m_editorType;
	private String	m_keyword1;
	private String	m_keyword2;
	private String	m_keyword3;
	private String	m_keyword4;
	private int		m_numberOfColumns;
	private int		m_numberOfRows;
	private String	m_textGroup;
	private String	m_textWindow;

	/**
	 * Leaves the strings null and the numbers 0 until the setters are called.
	 */
	public TextProperties()
	{
	}

	public TextProperties(Node a_node)
	{
		initFromNode(a_node);
	}

	public int getEditorType()
	{
		return(m_editorType);
	}

	public String getKeyword1()
	{
		return(m_keyword1);
	}

	public String getKeyword2()
	{
		return(m_keyword2);
	}

	public String getKeyword3()
	{
		return(m_keyword3);
	}

	public String getKeyword4()
	{
		return(m_keyword4);
	}

	public int getNumberOfColumns()
	{
		return(m_numberOfColumns);
	}

	public int getNumberOfRows()
	{
		return(m_numberOfRows);
	}

	public String getTextGroup()
	{
		return(m_textGroup);
	}

	public String getTextWindow()
	{
		return(m_textWindow);
	}

	public void setEditorType(int a_editorType)
	{
		m_editorType = a_editorType;
	}

	public void setKeyword1(String a_keyword1)
	{
		m_keyword1 = a_keyword1;
	}

	public void setKeyword2(String a_keyword2)
	{
		m_keyword2 = a_keyword2;
	}

	public void setKeyword3(String a_keyword3)
	{
		m_keyword3 = a_keyword3;
	}

	public void setKeyword4(String a_keyword4)
	{
		m_keyword4 = a_keyword4;
	}

	public void setNumberOfColumns(int a_numberOfColumns)
	{
		m_numberOfColumns = a_numberOfColumns;
	}

	public void setNumberOfRows(int a_numberOfRows)
	{
		m_numberOfRows = a_numberOfRows;
	}

	public void setTextGroup(String a_textGroup)
	{
		m_textGroup = a_textGroup;
	}

	public void setTextWindow(String a_textWindow)
	{
		m_textWindow = a_textWindow;
	}

	/**
	 * Builds a new element on each call from a parsed empty TextProperties string and appends one
	 * child per field, strings first and numbers last. Numbers become decimal text, e.g. 80
	 * columns gives a NumberOfColumns child containing 80.
	 */
	public Node asNode()
	{
		Node		props;

		props = DOMConverter.convertStringToNode("<TextProperties/>");
		appendTextNode(props, "Keyword1", m_keyword1);
		appendTextNode(props, "Keyword2", m_keyword2);
		appendTextNode(props, "Keyword3", m_keyword3);
		appendTextNode(props, "Keyword4", m_keyword4);
		appendTextNode(props, "TextGroup", m_textGroup);
		appendTextNode(props, "TextWindow", m_textWindow);
		appendTextNode(props, "NumberOfColumns", m_numberOfColumns);
		appendTextNode(props, "NumberOfRows", m_numberOfRows);
		appendTextNode(props, "EditorType", m_editorType);
		return(props);
	}

	/**
	 * The child and its text are created by the parent's owner document so that they can be
	 * appended to the parent.
	 */
	private void appendTextNode(Node a_parent, String a_nodeName, String a_text)
	{
		Document	doc;
		Element		newElement;
		Text		newText;

		doc = a_parent.getOwnerDocument();
		newElement = doc.createElement(a_nodeName);
		newText = doc.createTextNode(a_text);
		newElement.appendChild(newText);
		a_parent.appendChild(newElement);
	}

	private void appendTextNode(Node a_parent, String a_nodeName, int a_number)
	{
		appendTextNode(a_parent, a_nodeName, String.valueOf(a_number));
	}

	/**
	 * Only an Element named exactly TextProperties is read; any other node, including null, leaves
	 * every field at its default. A matching element that lacks a child tag gives "" or 0 for that
	 * field instead.
	 */
	private void initFromNode(Node a_node)
	{
		if ((a_node instanceof Element) == true)
		{
			if (a_node.getNodeName().equals("TextProperties") == true)
			{
				m_keyword1 = getStringValue(a_node, "Keyword1");
				m_keyword2 = getStringValue(a_node, "Keyword2");
				m_keyword3 = getStringValue(a_node, "Keyword3");
				m_keyword4 = getStringValue(a_node, "Keyword4");
				m_textGroup = getStringValue(a_node, "TextGroup");
				m_textWindow = getStringValue(a_node, "TextWindow");
				m_numberOfColumns = getIntValue(a_node, "NumberOfColumns");
				m_numberOfRows = getIntValue(a_node, "NumberOfRows");
				m_editorType = getIntValue(a_node, "EditorType");
			}
		}
	}

	private String getStringValue(Node a_node, String a_tagName)
	{
		String		result = "";
		Node		node;
		Node		textNode;
		NodeList	nodes;

		// The empty catch turns any failure during the lookup into the default "" rather than
		// failing the constructor.
		try
		{
			// getElementsByTagName searches all descendants, not just direct children, and the
			// first match in document order is used.
			nodes = ((Element)a_node).getElementsByTagName(a_tagName);
			node = nodes.item(0);
			if (node != null)
			{
				textNode = node.getFirstChild();
				if (textNode != null)
				{
					// If the first child is not a text node, getNodeValue can return null, so the
					// field becomes null rather than "".
					result = textNode.getNodeValue();
				}
			}
		}
		catch (Exception e)
		{
		}
		return(result);
	}

	private int getIntValue(Node a_node, String a_tagName)
	{
		int			result = 0;
		Node		node;
		Node		intNode;
		NodeList	nodes;

		try
		{
			nodes = ((Element)a_node).getElementsByTagName(a_tagName);
			node = nodes.item(0);
			if (node != null)
			{
				intNode = node.getFirstChild();
				if (intNode != null)
				{
					// Text that is not a plain decimal integer, e.g. "abc" or " 80", makes
					// parseInt throw, and the empty catch then leaves 0.
					result = Integer.parseInt(intNode.getNodeValue());
				}
			}
		}
		catch (Exception e)
		{
		}
		return(result);
	}
}
