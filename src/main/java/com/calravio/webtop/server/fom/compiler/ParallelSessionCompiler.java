/*
 * Reads an XML menu description with a SAX parser and prints, through the given writer, script
 * lines that build a tree control and its nodes. exec first prints a fixed header that defines the
 * handler, data source and tree `c0`, and pushes a sentinel entry. It then lets the parser drive
 * startElement and endElement, and finally prints the title line. The first CONTROLS element makes
 * the root node, LABEL elements become nodes that later elements hang under, and COMMAND elements
 * become leaves. The callbacks share `_depth`, `_nodeStack`, `_currentNode` and `_node`, and
 * nothing resets them, so an instance serves one parse.
 */
package com.calravio.webtop.server.fom.compiler;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ParallelSessionCompiler extends DefaultHandler
{
    /**
     * Set by the first CONTROLS; LABEL and COMMAND elements before it print nothing.
     */
    private boolean _rootGenerated = false;
    
    /**
     * Holds Node entries that each save a parent variable and the depth below which it is
     * restored. The bottom entry is exec's sentinel at depth -1, which is never popped because
     * `_depth` never falls below -1.
     */
    private Stack _nodeStack = new Stack();
    
    private String _currentNode = null;
    
    /**
     * Starts at -1 so the document element sits at depth 0 and gets no indent.
     */
    private int _depth = -1;
    /**
     * Suffix for the generated names n0, n1, …; it rises on each LABEL and COMMAND, so names stay
     * unique.
     */
    private int _node = 0;
    
    private XMLReader m_parser = null;
    private PrintWriter m_writer = null;
    
    private String m_sessionCode = null;
    private String m_sessionTitle = null;
    
    private static final String SPACES = " ";
    
    class Node
    {
        String varName = null;
        int depth = 0;
    }
    
    public ParallelSessionCompiler(String sessCode, PrintWriter pw)
    {
        m_sessionCode = sessCode;
        m_writer = pw;
        
        try 
        {
            // Asks for the Xerces SAX parser by class name. Namespace handling is off, so `qName`
            // carries the raw element names that startElement compares.
            m_parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            m_parser.setFeature("http://xml.org/sax/features/namespaces", false);
            m_parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            m_parser.setContentHandler(this);    
            // do not resolve external entities
            m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException ex)
        {
            
        }   
    }
    
    public void exec(InputSource src) throws IOException, SAXException
    {
   		// The header must come first so that `c0` and `handler` exist before any tree lines use
   		// them.
   		writeStartSection();

    	//create the root node
    	Node node = new Node();
    	node.depth = -1;
    	_nodeStack.push(node);

    	try
    	{
    		m_parser.parse(src);
    		// The title line is reached only when the parse succeeds. Failures are printed and
    		// rethrown, and any other exception is wrapped in a SAXException.
    		writeEndSection();
    	}
    	catch (IOException ioex)
    	{
    		ioex.printStackTrace();
    		throw ioex;
    	}
    	catch (SAXException ex)
    	{
    		ex.printStackTrace();
    		throw ex;
    	}
    	catch (Exception ex)
    	{
    		throw new SAXException(ex);
    	}
    }
    
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
    	 _depth++;
    	 
    	 String space = getIndent();
    	 
        if (qName.equals("CONTROLS"))
        {
            // Only the first CONTROLS with a TITLE sets the session title, and only the first
            // CONTROLS makes the root.
            if (m_sessionTitle == null)
                m_sessionTitle = attributes.getValue("TITLE");
            
            if (!_rootGenerated)
            {
                String title = attributes.getValue("TITLE");
                
                m_writer.println(space + "var root=c0.createTreeNode('" + escape(title) + "');");
                m_writer.println(space + "c0.addTreeNode(null,root);");
                _rootGenerated = true;
                _currentNode = "root";
            }
        }
        else if (qName.equals("LABEL"))
        {
            if (_rootGenerated)
            {
                String title = attributes.getValue("TEXT");
                // A label still open under the same parent ends here, so this label is its sibling.
                if (((Node) _nodeStack.peek()).depth == _depth - 1)
                    _currentNode = ((Node) _nodeStack.pop()).varName;
                
                m_writer.println(space + "var n" + _node + "=c0.createTreeNode('" + escape(title) + "');");
                m_writer.println(space + "c0.addTreeNode (" + _currentNode + ",n" + _node + ");");
                       
                //push new node
                Node node = new Node();
                // The parent variable and the depth of this label's parent are saved, so the
                // elements after the label in its parent go under the label; endElement restores
                // the parent once the depth drops below the saved value, at the parent's end tag.
                node.varName = _currentNode;
                // For example, CONTROLS (depth 0) > LABEL (depth 1) pushes {root, 0} and makes n0
                // current. A COMMAND that follows as the label's sibling lands under n0, because
                // the label's end tag brings `_depth` to 0, which is not below 0. At CONTROLS'
                // end, `_depth` becomes -1, so the entry is popped and root is current again.
                node.depth = _depth - 1;
                _nodeStack.push(node);
                _currentNode = "n" + _node;
                _node++;
            }            
        }
        else if (qName.equals("COMMAND"))
        {
            if (_rootGenerated)
            {
                String title = attributes.getValue("LABEL");
                String id = attributes.getValue("ACTIONID");
                String actionid = id;
                // ACTIONID must be present, since indexOf is called on it directly. "m:open"
                // becomes "open", while a colon at index 0 leaves the value whole.
                if (actionid.indexOf(":") > 0)
                	actionid = actionid.substring(actionid.indexOf(":")+1);

                // Passes the label, the label followed by the stripped id in parentheses, and the
                // full id. For example, LABEL="Open" with ACTIONID="m:open" gives
                // 'Open','Open(open)','m:open'.
                m_writer.println(space + "var n" + _node + "=c0.createTreeNode ('" + escape(title) + "','" + escape(title) + "(" + escape(actionid) + ")','" + escape(id) + "');");
                m_writer.println(space + "c0.addTreeNode (" + _currentNode + ",n" + _node + ");");
                _node++;
            }
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {
        _depth--;
        
        Node node = (Node) _nodeStack.peek();
        // At most one entry is popped per end tag; nested labels save distinct depths, so each is
        // undone at its own parent's end.
        if (node != null && _depth < node.depth)
        {
            node = (Node) _nodeStack.pop();
            _currentNode = node.varName;
        }
    }    
    
    /**
     * Compiles the file named by the first argument, which is also used as
     * the session code, and writes the script to standard output.
     * @param args
     * @throws IOException
     * @throws SAXException
     */
    public static void main (String [] args) throws IOException, SAXException
    {          
        // `args[0]` serves as both the session code and the file path.
        ParallelSessionCompiler compiler = 
            new ParallelSessionCompiler(args[0], new PrintWriter(System.out, true));
        
        InputSource in = 
            new InputSource(new FileReader(args[0]));
        
        compiler.exec(in);
    }  
    
    private void writeStartSection()
    {
        m_writer.println("var handler = new ERPHandler ( 'parallel', application );");
        m_writer.println("application.setHandler ( 'handler',handler );");
        m_writer.println("var closeCmd = application.getERPCommands('0').CMD_FILE_CLOSE;");
        m_writer.println("closeCmd.enable();");
        m_writer.println("form.addCommand('SESSIONBUTTONBAR', closeCmd);");
        // The session code from the constructor is placed directly into the DataSource string.
        m_writer.println("var d0 = new DataSource('BaanERP','" + m_sessionCode + "',null,'overview');");
    	m_writer.println("handler.setDataSource ( d0 );");    	
    	m_writer.println("var c0 = form.createTree();");
    }
    
    private void writeEndSection()
    {
    	// If no CONTROLS carried a TITLE, escape returns null and string concatenation prints
    	// "null".
    	m_writer.println("application.setTitle ( '" + escape(m_sessionTitle) + "');");    	
    }
    
    // escapes a value for use inside a single-quoted script string
    private static String escape(String s)
    {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again: it's becomes it\'s.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    private String getIndent()
    {
        // At depth 0 the loop does not run and the indent is empty.
        StringBuffer outBuf = new StringBuffer(SPACES.length() * _depth);
        
        for (int i = 0; i < _depth; i++)
        {
            outBuf.append(SPACES);
        }
        return outBuf.toString();
    }

}
