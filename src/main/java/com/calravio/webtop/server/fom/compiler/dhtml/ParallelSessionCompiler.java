/*
 * Reads a session's menu XML with SAX and prints JavaScript that builds a tree control on a form.
 * exec writes a fixed preamble, then parses, which drives startElement and endElement, then writes
 * a title line. The first CONTROLS element creates the root node, each LABEL creates a node that
 * later elements nest under, and each COMMAND creates a leaf under the current node. Elements
 * before the first CONTROLS are ignored. _depth, _currentNode, _nodeStack and the _node counter
 * are shared across callbacks, so one instance handles one parse.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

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
    private boolean _rootGenerated = false;
    /**
     * Holds one entry per open label: the variable name of that label's parent node and the
     * parent's depth.
     */
    private Stack _nodeStack = new Stack();
    private String _currentNode = null;
    /**
     * Element nesting level: -1 outside the document element and 0 inside it.
     */
    private int _depth = -1;
    /**
     * Numbers the generated variables n0, n1 and so on; each LABEL or COMMAND uses the next one.
     */
    private int _node = 0;
    private XMLReader m_parser = null;
    private PrintWriter m_writer = null;
    private String m_sessionCode = null;
    private String m_sessionTitle = null;

    class Node 
    {
        String varName = null;
        int depth = 0;
    } // class Node

    public ParallelSessionCompiler(String sessionCode,PrintWriter writer) 
    {
        super();

        m_sessionCode = sessionCode;
        m_writer = writer;

        try 
        {
            m_parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // With namespace processing off, elements are matched in startElement by their raw
            // qualified names.
            m_parser.setFeature("http://xml.org/sax/features/namespaces", false);
            m_parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

            m_parser.setContentHandler(this); 

            // do not resolve external entities
            m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch ( SAXException e ) {}
    } // ParallelSessionCompiler()

	/**
	 * The end section is written only if parsing completes; on an exception, output stops after
	 * whatever the handlers have already printed.
	 */
	public void exec ( InputSource source ) throws IOException,SAXException 
	{
        writeStartSection();

        // This sentinel at depth -1 keeps the stack from emptying, because endElement pops only
        // entries deeper than _depth and _depth never goes below -1.
        Node node = new Node();
        node.depth = -1;
        _nodeStack.push ( node );
		try 
		{
            m_parser.parse ( source );
            writeEndSection();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
		catch (SAXException saxe) {
			saxe.printStackTrace();
			throw saxe;
		}
        catch( Exception e ) 
        {
            // Any other exception is wrapped, so callers see only IOException or SAXException.
            throw new SAXException(e);
        }
	} // exec()

	public void startElement(String url, String localName, String rawName, Attributes attrs) throws SAXException 
	{
        // Incremented before the checks so it counts this element; the document element is depth 0
        // and its children are depth 1.
        _depth++;

        String indent = getIndent();

        if( rawName.equals("CONTROLS") )
        {
            // The title comes from the first CONTROLS element that has a TITLE, and the root node
            // is created only once, at the first CONTROLS.
            if( m_sessionTitle == null )
                m_sessionTitle = attrs.getValue("TITLE");

            if( !_rootGenerated )
            {
                String nodeTitle = attrs.getValue("TITLE");
                
                m_writer.println(indent + "var root=c0.createTreeNode('" + escapeJs(nodeTitle) + "');");
                m_writer.println(indent + "c0.addTreeNode(null,root);");

                _rootGenerated = true;
                _currentNode = "root";
            }
        }
        else if( rawName.equals("LABEL") && _rootGenerated )
        {
            String nodeTitle = attrs.getValue("TEXT");
            // A label still open under the same parent ends here, so this label is its sibling.
            if( ((Node)_nodeStack.peek()).depth == _depth-1 )
                _currentNode = ((Node)_nodeStack.pop()).varName;

            m_writer.println(indent + "var n" + _node + "=c0.createTreeNode('" + escapeJs(nodeTitle) + "');");
            m_writer.println(indent + "c0.addTreeNode (" + _currentNode + "," + "n" + _node + ");");

            // Saves the parent node to restore when the enclosing element ends; endElement
            // compares the saved depth, one level above this label, against _depth.
            Node node = new Node();
            node.varName = _currentNode;
            node.depth = _depth-1;
            _nodeStack.push ( node );
                
            _currentNode = "n" + _node;
            _node++;
        }
        else if( rawName.equals("COMMAND") && _rootGenerated )
        {
            String nodeTitle = attrs.getValue("LABEL");
            String nodeCommandName = attrs.getValue("ACTIONID");
            String command = nodeCommandName;

            // Only the display text drops the part up to the first colon: ACTIONID "x:save" shows
            // "save", while the full id is the third argument. A colon at index 0 is kept.
            if ( nodeCommandName.indexOf(":") > 0 )
            {
                command = command.substring ( command.indexOf(":")+1);
            }
            
            m_writer.println(indent + "var n" + _node + "=c0.createTreeNode ('" + escapeJs(nodeTitle) + "','" + escapeJs(nodeTitle) + "(" + escapeJs(command) + ")" + "','" + escapeJs(nodeCommandName) + "');");
            m_writer.println(indent + "c0.addTreeNode (" + _currentNode + "," + "n" + _node + ");");

            // Commands are leaves: they neither change _currentNode nor push a stack entry.
            _node++;
        } // if
        
	} // startElement()

    public void endElement(String url,String localName,String rawName) throws SAXException 
    {
        // Pops one entry at most per end tag, and only when _depth falls below the saved parent
        // depth; for example, a saved depth of 1 is popped when the depth-1 element closes and
        // _depth becomes 0.
        _depth--;
        
        Node node = (Node)_nodeStack.peek();
        if( node != null && _depth < node.depth )
        {   
            node = (Node)_nodeStack.pop();
            _currentNode = node.varName;
        }
    } // endElement()

	public static void main(String[] args) throws IOException, SAXException 
	{
        // The first argument serves as both the session code and the path of the XML file.
        ParallelSessionCompiler compiler = new ParallelSessionCompiler ( args[0],new PrintWriter(System.out, true) );
        compiler.exec ( new InputSource ( new FileReader (args[0]) ) );
	} // main()

    /**
     * Declares handler, d0 and c0; the tree statements printed during parsing refer to c0, so this
     * must run first.
     */
    private void writeStartSection()
    {
        m_writer.println("var handler = new ERPHandler ( 'parallel', application );");
        m_writer.println("application.setHandler ( 'handler',handler );");
        m_writer.println("var closeCmd = application.getERPCommands('0').CMD_FILE_CLOSE;");
        m_writer.println("closeCmd.enable();");
        m_writer.println("form.addCommand('SESSIONBUTTONBAR', closeCmd);");
        m_writer.println("var d0 = new DataSource('BaanERP','" + escapeJs(m_sessionCode) + "',null,'overview');");
        m_writer.println("handler.setDataSource ( d0 );");
        m_writer.println("var c0 = form.createTree();");
    } // writeStartSection()

	/**
	 * Runs after parsing, once the title from the CONTROLS element is known.
	 */
	private void writeEndSection()
	{
        m_writer.println("application.setTitle ( '" + escapeJs(m_sessionTitle) + "');");
	} // writeEndSection()

    private static String escapeJs(String value)
    {
        if( value == null )
            return null;
        StringBuffer sb = new StringBuffer(value.length());
        for( int i=0;i<value.length();i++ )
        {
            char c = value.charAt(i);
            switch( c )
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if( c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029' )
                    {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for( int j=hex.length();j<4;j++ )
                            sb.append('0');
                        sb.append(hex);
                    }
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    } // escapeJs()

    private String getIndent()
    {
        // One space per depth level, so the document element (depth 0) gets no indent.
        StringBuffer indent = new StringBuffer();
        for( int i=0;i<_depth;i++ )
            indent.append(" ");
        return indent.toString();
    } // getIndent()

} // class ParallelSessionCompiler
