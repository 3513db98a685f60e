package com.calravio.eboks.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

// Reverses right to left the cells of the HTML tables (<TABLE>, <TR>, <TD>/<TH>)
// and of the FieldHelp/CommandHelp headers of help pages, for right to left languages.

public class BidiConvert extends DefaultHandler 
{
	// Specifies that each table, Vector1, hangs some 
	// table rows, Vector2s, each of which holds some table cells:
	private Vector m_tables;

	// holds the names of the elements that are currently open:
	private Stack m_parentStack;
	
	// a buffer of xml with each of the table rows switched 
	// right to left:
	private StringBuffer m_xml;
	
	/**
	 * Constructor which sets up our member variables and
	 * fires up our sax parser on the xml string passed in.
	 *
	 * @param	input stream to read from
	 *
	 * @throws	Exception
	 */
	public BidiConvert(InputStream a_xmlStream) throws Exception
	{
		// m_tables is a stack of open tables. Each table is a Vector of rows, and each row is a
		// Vector of StringBuffer cells.
		m_tables = new Vector();
		m_parentStack = new Stack();
		
        // Asks for the Xerces parser by class name, so Xerces has to be on the classpath.
        XMLReader saxParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        saxParser.setContentHandler(this);
		m_xml = new StringBuffer();

		InputSource source = new InputSource(a_xmlStream);

		// With namespaces off, the qualified name arrives in the name parameter, which is the one
		// every tag comparison below uses.
		saxParser.setFeature("http://xml.org/sax/features/namespaces", false);
		saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);	
		// do not resolve external entities
		saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// The whole conversion runs inside the constructor, and getXml only returns the finished
		// buffer.
		saxParser.parse(source);
	}
	
	/**
	 * Over-ride the org.xml.sax.helpers.DefaultHandler.startElement(String, String, String, Attributes).
	 * Will give any <TD> or <TH> tag an align="right" attribute.
	 *
	 * @param	uri		name space uri
	 * @param	localName	tag name without namespace prefix.
	 * @param	name		tag name 
	 *
	 * @throws	SAXException
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		// A TD or TH starts a new cell buffer in the current row, so it has to sit inside a TR
		// inside a TABLE, or elementAt throws. Any align attribute is dropped and align="right"
		// takes its place.
		if (name.equalsIgnoreCase("TD") || name.equalsIgnoreCase("TH"))
		{
			Vector lastTable = (Vector)m_tables.elementAt(m_tables.size()-1);
			Vector lastRow = (Vector)lastTable.elementAt(lastTable.size()-1);
			lastRow.addElement(new StringBuffer());
			// switch the align attribute to align="right" for all flow tables:
			write("<" + name +  " align=\"right\"" + getAttributesString(attributes, true) + ">");			
		}
		else if (name.equalsIgnoreCase("TR"))
		{
			// The TR start tag is not written here. swapCells writes it when the row closes.
			Vector lastTable = (Vector)m_tables.elementAt(m_tables.size()-1);			
			lastTable.addElement(new Vector());
		}
		else if (name.equalsIgnoreCase("TABLE"))
		{
			m_tables.addElement(new Vector());
			// The new table is already on top of the stack, so writeTR sends its start tag to the
			// enclosing table's cell or to m_xml.
			writeTR("<TABLE" + getAttributesString(attributes) + ">");
		}
		else if (name.equalsIgnoreCase("Header"))
		{
			// A Header under FieldHelp or CommandHelp opens a table with one row and one cell.
			// Closing the Header adds a second cell, so the Header and the content after it swap
			// places when the parent closes.
			if (getParentName().equals("FieldHelp") || getParentName().equals("CommandHelp"))
			{
				m_tables.addElement(new Vector());
				
				Vector lastTable = (Vector)m_tables.elementAt(m_tables.size()-1);			
				lastTable.addElement(new Vector());
				Vector lastRow = (Vector)lastTable.elementAt(lastTable.size()-1);
				lastRow.addElement(new StringBuffer());
			}
			write("<Header>");
		}
		else
		{	
			write("<" + name + getAttributesString(attributes) + ">");
		}
		// The name is pushed last, so getParentName above still returns the enclosing element.
		m_parentStack.push(name);		
	}
	
	/**
	 * Writes the cells of the current row in reverse order, wrapped
	 * in the given tag, and removes the row from the current table.
	 *
	 * @param a_tagName The name of the tag that wraps the cells
	 * @param a_writeStartTag whether to write the start tag too
	 */
	private void swapCells(String a_tagName, boolean a_writeStartTag)
	{
		Vector lastTable = (Vector)m_tables.elementAt(m_tables.size()-1);
		Vector lastRow = (Vector)lastTable.elementAt(lastTable.size()-1);

		if (a_writeStartTag)
		{
			writeTR("<"+a_tagName+">");
		}

		// Cells are written last to first, so cells a, b, c come out as c, b, a.
		for (int i = lastRow.size()-1; i >= 0; i--)
		{
			StringBuffer cell = (StringBuffer)lastRow.elementAt(i);
			writeTR(cell.toString());
		}
		
		writeTR("</"+a_tagName+">");
		// Drops the finished row, so the next TR starts a fresh one.
		lastTable.removeElementAt(lastTable.size()-1);		
	}
	
	/**
	 * Over-ride the org.xml.sax.helpers.DefaultHandler.endElement(String, String, String)
	 * This method will call swapCells for the <TR>, <FieldHelp> and <CommandHelp> tags.
	 *
	 * @param	uri		name space uri
	 * @param	localName	tag name
	 * @param	name		tag name
	 *
	 * @throws	SAXException
	 * 
	 */
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		// The pop comes first, so in the Header branch getParentName returns the element that
		// encloses the Header.
		m_parentStack.pop();
		if (name.equalsIgnoreCase("TR"))
		{
			swapCells("TR", true);
		}
		else if (name.equalsIgnoreCase("TABLE"))
		{
			writeTR("</TABLE>");
			m_tables.removeElementAt(m_tables.size()-1);
		}
		else if (name.equalsIgnoreCase("FieldHelp"))
		{
			swapCells("FieldHelp", false);
			// Removes the table that the Header opened.
			m_tables.removeElementAt(m_tables.size()-1);
		}
		else if (name.equalsIgnoreCase("CommandHelp"))
		{
			swapCells("CommandHelp", false);
			m_tables.removeElementAt(m_tables.size()-1);
		}
		else if (name.equalsIgnoreCase("Header"))
		{
			write("</Header>");
			if (getParentName().equals("FieldHelp") || getParentName().equals("CommandHelp"))
			{
				Vector lastTable = (Vector)m_tables.elementAt(m_tables.size()-1);			
				Vector lastRow = (Vector)lastTable.elementAt(lastTable.size()-1);
				lastRow.addElement(new StringBuffer());
				// add another table cell
			}
		}
		else
		{
			write("</" + name + ">");
		}
		
			
	}
	
	/**
	 * Returns the name of the top item on the m_parentStack.
	 *
	 * @return	String name of the parent element of the element
	 * 			we are currently processing.
	 */
	private String getParentName()
	{
		return (String)m_parentStack.peek();
	}
	
	/**
	 * Write a block of character data found within an element.  Will
	 * escape unvalid characters:
		& &amp;
		< &lt;
		> &gt;
		" &quot;
		' &apos;
	 * @param	ch	character array of chars to write.
	 * @param	start	offset into ch to begin writing from.
	 * @param	length 	number of character to write to the xml string.
	 */
	public void characters(char[] ch,int start,int length)
	{
		String text = new String(ch, start, length);
		// Escaping applies only when the parser delivers a chunk of exactly one character. Longer
		// chunks are written as received.
		if (text.length() == 1)
		{
			switch (text.charAt(0))
			{
				case '<':
					text = "&lt;";
					break;
					
				case '>':
					text = "&gt;";
					break;
					
				case '&':
					text = "&amp;";
					break;
				case '"':
					text = "&quot;";
					break;
				case '\'':
					text = "&apos;";
					break;
				default:
					break;					
			}		
		}
		write(text);
	}

	
	/**
	 * Appends a and a '\n' (new line) to our result buffer.
	 *
	 * @param	The string xml to add
	 */
	private void writeln(String a_xml)
	{
		write(a_xml + "\n");
	}
	
	/**
	 * Appends the a_xml string to the last cell of the enclosing table,
	 * or to m_xml if there is no enclosing table.
	 * Unlike write(String) this method appends the xml outside of
	 * the <TABLE> currently processed.
	 *
	 * @param	a_xml The string xml to add
	 */
	private void writeTR(String a_xml)
	{
		// The table on top is the one being built, so its own tags go into the current cell of the
		// table beneath it. With one or no table open, they go straight to m_xml.
		if (m_tables.size() > 1)
		{
			Vector forLastTable = (Vector)m_tables.elementAt(m_tables.size()-2);
			Vector lastRow = (Vector)forLastTable.elementAt(forLastTable.size()-1);
			StringBuffer lastCell = (StringBuffer)lastRow.elementAt(lastRow.size()-1);
			lastCell.append(a_xml);
		}
		else
		{
			m_xml.append(a_xml);
		}
	}
	
	/**
	 * Appends the a_xml string to the current table cell's xml if we
	 * are currently processing a table, or append to m_xml if we are not 
	 * currently processing a table.
	 *
	 * @param	a_xml The string xml to add
	 */
	private void write(String a_xml)
	{
		if (m_tables.size() > 0)
		{
			Vector lastTable = (Vector)m_tables.elementAt(m_tables.size()-1);
			// Between a TABLE start and its first TR, or a TR start and its first cell, there is
			// no cell yet, so the text goes through writeTR instead.
			if (lastTable.size() > 0 && ((Vector)lastTable.elementAt(lastTable.size()-1)).size() > 0)
			{
				Vector lastRow = (Vector)lastTable.elementAt(lastTable.size()-1);
				StringBuffer lastCell= (StringBuffer)lastRow.elementAt(lastRow.size()-1);
				lastCell.append(a_xml);				
			}
			else
			{
				writeTR(a_xml);
			}
		}
		else
		{
			m_xml.append(a_xml);
		}
	}
	
	/**
	 * Returns the attributes in the a parameter as a string.
	 * Optionaly it will ignore an alignment attribute.
	 *
	 * @param	a	list of the attributes for a sax handler
	 * @param	a_ignoreAlign	if true then 
	 * 							ignore any align attribute
	 */
	private String getAttributesString(Attributes a, boolean a_ignoreAlign)
	{
		String value;
		StringBuffer attributeText = new StringBuffer();
		for (int i = 0; i < a.getLength(); i++)
		{
			String name = a.getQName(i);
			// An align attribute is skipped only when a_ignoreAlign is true. All other attributes
			// keep their order.
			if (!a_ignoreAlign || !"align".equalsIgnoreCase(name))
			{
				value = a.getValue(i);
				attributeText.append(" " + name + "=\"" + value + "\"");
			}
		}
		return attributeText.toString();
	}
	
	/**
	 * Returns the attributes in the attributes parameter as a string.
	 *
	 * @param	attributes	list of the attributes for a sax handler
	 */
	private String getAttributesString(Attributes attributes)
	{		
		return getAttributesString(attributes, false);
	}
	
	public String getXml()
	{
		System.out.println(m_xml.toString());
		return m_xml.toString();
	}
	
	static public void main(String[] args)
	{
		try
		{
			FileInputStream fis = new FileInputStream("C:\\development\\config\\help\\webtop\\4.0\\en\\webtop\\keyboard_support.xml");
			
			BidiConvert conv = new BidiConvert(fis);
			
			String xml = conv.getXml();
			System.out.println(xml);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
