package com.calravio.inabler.server.formgen;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is a container class for the format definitions found in the XMLFormsFile.
 * As with its embedded classes and its associated process file it uses a Java DOM
 * class to access the XML file. A DOM document is the root of a tree like structure.
 * A DOM implementation could be considered a single file database. Each node in the
 * tree is represented by a DomNode and it contains an XML Attributes value. This is
 * very much like a parallel file. The attributes can be accessed by a convenient hash
 *  structure.
 * 
 */
public class FormDefinition extends FormDefinitionDocument
{
    //~ Instance fields ----------------------------------------------------------------------------
    private Node m_formOptions;
    private Node m_functionKeys;
    
    /**
     * Contains the various Format groups contained within the .xfe file
     */
    private Vector m_formatGroups;

    //~ Constructors -------------------------------------------------------------------------------

    
    public FormDefinition(Node a_formNode)
    {
    	super(a_formNode,null);
    }
    
    public FormDefinition(Node a_formNode, Node a_functionKeys, Node a_formOptions)
    {
    	super(a_formNode,null);
    	this.m_functionKeys = a_functionKeys;
    	this.m_formOptions = a_formOptions;
    }
    
    public FormDefinition(String a_fileName) throws IOException, SAXException
    {
    	super(a_fileName,null);
    }
    
    public FormDefinition(File a_file) throws IOException, SAXException
    {
    	super(a_file, null);
    }
    
    public FormDefinition(Reader a_reader) throws IOException, SAXException
    {
    	super(a_reader,null);
    }
    
    
    
    public Node getFormOptions() {
		return m_formOptions;
	}
    
    public Node getFunctionKeys() {
		return m_functionKeys;
	}

	//~ Methods ------------------------------------------------------------------------------------

    /**
     * Collects the format groups and grids from the document's formats.
     */
    @Override
    protected void init()
    {
        // Groups are stored in document order. A grid's headers are always taken from the group
        // directly before it.
        m_formatGroups = new Vector();

        FormatGroup lastFormatGroup = null;

        try
        {
            // Selects every "f" element in the document, at any depth.
            NodeList formatsNodeList = XPathAPI.selectNodeList( getRootNode(), "//f" );

            if (formatsNodeList != null && formatsNodeList.getLength() > 0)
            {
                for (int i = 0; i < formatsNodeList.getLength() && getRootNode() != null; ++i)
                {
                    FormatGroup group;

                    Node formatNode = formatsNodeList.item( i );

                    // Throws when a format has no "rt" attribute. The catch below then stops the
                    // whole scan, so later formats are skipped.
                    String formatType = formatNode.getAttributes().getNamedItem( "rt" ).getNodeValue();

                    if (formatType.equals( "C" ))
                    {
                        // Command Node

                        group = new FormatGroup( formatNode );
                        m_formatGroups.add( group );

                        lastFormatGroup = group;
                    }
                    else if (formatType.equals( "N" ))
                    {
                        // Information Node

                        group = new FormatGroup( formatNode );
                        m_formatGroups.add( group );

                        lastFormatGroup = group;
                    }
                    else if (formatType.equals( "S" ))
                    {
                        // Subfile Node
                    	NamedNodeMap subfileNodeAttrs = formatNode.getAttributes();
                        //Only subfile formats with an "nr" attribute are stored separately as grids
                        if (formatNode.hasAttributes())
                        {
                            // A subfile format without "nr" is dropped and does not become
                            // lastFormatGroup, so the next grid takes its headers from the group
                            // before it.
                            if (subfileNodeAttrs.getNamedItem("nr") != null )
                            {
                                Grid grid = new Grid( formatNode );
                                m_formatGroups.add( grid );

                                lookupGridHeaders( grid, lastFormatGroup );

                                // A grid becomes the previous group, so a following grid can take
                                // its headers from this grid's fields.
                                lastFormatGroup = grid;
                            }
                        }
                    }

                    // If none of the three formatTypes above then ignore.
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println( e );
        }
    }


    
    /**
     * Assigns highlighted labels of the preceding format group as column headers
     * of the grid's fields and removes them from that group.
     * This is not publicly available as this class is not designed to be used outside of itself.
     * @param a_grid the grid whose fields receive headers
     * @param a_formatGroup the format group preceding the grid
     */
    private void lookupGridHeaders( Grid a_grid, FormatGroup a_formatGroup )
    {
        if (a_grid == null || a_formatGroup == null)
        {
            return;
        }

        Enumeration gridEnum = a_grid.getFields().elements();

        while (gridEnum.hasMoreElements())
        {
            Field gridField = (Field) gridEnum.nextElement();

            int row = gridField.getRow();
            int column = gridField.getColumn();
            int size = gridField.getSize();

            Enumeration formatEnum = a_formatGroup.getFields().elements();

            while (formatEnum.hasMoreElements())
            {
                Field formatField = (Field) formatEnum.nextElement();

                if (formatField.isHighlighted() == true)
                {
                    int rowformatfield = formatField.getRow();

                    // A header must lie on the row just above the grid field. For example, a
                    // header on row 5 can only match grid fields on row 6.
                    if (rowformatfield + 1 == row)
                    {
                        // A highlighted field with an empty label on the header row is removed,
                        // even though it is never assigned as a header.
                        if (formatField.getLabel().equals( "" ))
                        {
                            // there must be a text field as well at this
                            // location; need to remove this header
                            a_formatGroup.getFields().remove( formatField );
                            formatEnum = a_formatGroup.getFields().elements();
                        }
                        else if ((formatField.getColumn() < column &&
                                formatField.getColumn() + formatField.getLabel().length() < column) ||
                                formatField.getColumn() >= column + size)
                        {
                            // the label does not span the column of the subfile
                            // field
                        }
                        else
                        {
                            // Assign the header here!
                            gridField.setLabel( formatField.getLabel() );

                            // Remove this field from FormGroup
                            a_formatGroup.getFields().remove( formatField );

                            // Removing from the Vector during enumeration would upset the
                            // iteration, so the loop stops right after each removal that assigns a
                            // header. A removal in the empty-label branch above restarts the
                            // enumeration instead.
                            break;
                        }
                    }
                }
            }
        }

        a_formatGroup.getFields();
    }

	@Override
	public String getSessionId() {
		// This class keeps no session id. setSessionId stores nothing, so this always returns
		// null.
		return null;
	}

	@Override
	public void setSessionId(String sessionId) {
		
	}

	/**
	 * @return Returns the m_formatGroups.
	 */
	protected Vector getFormatGroups() {
		return m_formatGroups;
	}


	protected void setSessionProperties() {
		
	}
	

	/**
	 * Builds the form definition from a fixed file and writes the generated Java source to a fixed
	 * destination as UTF-8.
	 */
	public static void main(String[] args)
	{
		String a_fileName = "C:\\Download\\test3.xml";
		String a_destFileName = "C:\\temp\\javaformsource\\test3.java";
		File xfeFile = new File(a_fileName);
		File destFile = new File(a_destFileName);
		PrintWriter printWriter;
		try 
		{
			printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(destFile),"UTF8"),true);
			FormDefinition m_formDefinition = new FormDefinition(xfeFile);
			m_formDefinition.setSessionId("Test3");
			FormWriter javaWriter = new FormWriter();
			javaWriter.setPrintWriter(printWriter);
			javaWriter.writeForm(m_formDefinition);
		}
		catch (Exception e) 
		{
			System.out.println(e);
		}
	}
    


}
