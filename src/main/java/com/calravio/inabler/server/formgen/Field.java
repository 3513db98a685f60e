/*
 * Turns one field element of a form format into a Field: readFieldInfo reads position, label, id
 * and required/highlight flags from the element and its parent format node, then scans the
 * element's child elements for decorations. Each decoration child either adds a CheckboxField,
 * RadioButtonGroup, ListBox, DateField or OptionsField to the decoration vector, or only sets a
 * flag, and each recognised child also sets the integer type code. The getters expose these
 * results after the read, and FormDefinition uses row, column, size, label and highlight to match
 * grid headers. A constant "+" marks the previous field as browsable instead of forming a field.
 */
package com.calravio.inabler.server.formgen;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a container for a field node. The field information is read
 * from the DOM structure.
 */
public class Field
{
    //~ Static fields/initializers -----------------------------------------------------------------

    public static String ALPHA_NUMERIC_FIELD = "A";
    public static String DATE_FIELD = "D";
    public static String NUMERIC_FIELD = "N";
    /**
     * Integer codes stored in m_fieldType by readFieldInfo according to the decoration child's
     * name; a field with no recognised child keeps the default 0.
     */
    protected static final int RADIOBUTTONS = 1;
    protected static final int CHECKBOX = 2;
    protected static final int LISTBOX = 3;
    protected static final int DATE = 4;
    protected static final int EMAIL = 5;
    protected static final int TEXTAREA = 6;
    protected static final int OPTIONS = 7;

    //~ Instance fields ----------------------------------------------------------------------------

    private String m_color;
    private String m_format;
    /**
     * Set only when an "ihd" child element is present.
     */
    private boolean m_hidden = false; //supports hidden fields.

    /**
     * Set when either the "h" or the "r" attribute is non-empty.
     */
    private boolean m_highlight = false; //supports field highlighting.
    /**
     * Stays null for constant ("C") fields, since only the other branch builds it.
     */
    private String m_id;
    private String m_indicatorString;
    private int m_column;
    /**
     * When several recognised children exist, the last one in document order decides the code.
     */
    private int m_fieldType;
    private int m_row;
    private String m_inputoutput;
    private String m_output; //the "O" attribute
    private String m_label = "";
    /**
     * Format name, extended with "_SUBFILE_" and the record number for subfile formats.
     */
    private String m_refFormat; //reference to the owning format

    /**
     * Kept as the raw attribute text; getLength parses it on every call, so a non-numeric or empty
     * value throws NumberFormatException there.
     */
    private String m_length;

    private String m_size;
    /**
     * Null until readFieldInfo runs, then holds the decoration objects in child order.
     */
    private Vector m_fieldDecorations = null; //supports extended field types.
    private String m_formatType;
    private String m_optionsName = null;
    private String m_uiType = "";
    private boolean m_required = false;
    private boolean m_reverse = false;
    /**
     * True only for required fields that also carry a non-empty "h" attribute.
     */
    private boolean m_showRequired = false;
    private boolean m_browse = false; //true if the field has a popup browse function assigned

    //~ Methods ------------------------------------------------------------------------------------

    public int getFieldType()
    {
        return m_fieldType;
    }

    public boolean isHidden()
    {
        return m_hidden;
    }

    public boolean isHighlighted()
    {
        return m_highlight;
    }

    public void setLabel( String label )
    {
        this.m_label = label;
    }

    protected String getLabel()
    {
        return m_label;
    }

    protected int getColumn()
    {
        return m_column;
    }

    protected String getFormat()
    {
        return m_format;
    }

    protected String getFormatType()
    {
        return m_formatType;
    }

    protected String getId()
    {
        return m_id;
    }

    protected int getLength()
    {
        return Integer.parseInt( m_length );
    }

    protected String getUiType()
    {
        return m_uiType;
    }

    protected int getRow()
    {
        return m_row;
    }

    protected int getSize()
    {
        return Integer.parseInt( m_size );
    }

    protected String getIndicatorString()
    {
        return m_indicatorString;
    }

    protected boolean isBrowse()
    {
        return m_browse;
    }

    protected void setBrowse( boolean browse )
    {
        m_browse = browse;
    }

    /**
     * Returns the field's own vector, so changes by the caller affect this Field.
     */
    public Vector getFieldDecorations()
    {
        return m_fieldDecorations;
    }

    /**
     * Gets the Java type name used for this field's value.
     * 
     * @return "Date" for date fields, otherwise "String"
     */
    protected String getTypeAsString()
    {
        String typeAsString = "String";

        // For example a field with an "idt" child has type DATE (4) and yields "Date"; TEXTAREA
        // and every other code fall back to "String".
        switch (this.m_fieldType)
        {
            case DATE:
                typeAsString = "Date";
                break;
            case TEXTAREA:
                typeAsString = "String";
                break;
            default: // everything else (will be strings)
        }

        return typeAsString;
    }

    /**
     * Reads the field's position, attributes and decorations from the DOM.
     * 
     * @param elementNode the field element
     * @param lastField the previously read field, or null
     * @param a_formatGroup the format group used to look up options nodes
     * 
     * @return false if the element only marks a browse on the previous field,
     * otherwise true
     */
    public boolean readFieldInfo( Node elementNode, Field lastField, FormatGroup a_formatGroup )
    {
        // A fresh vector on each call keeps decorations from a repeated read from piling up.
        m_fieldDecorations = new Vector();

        try
        {
            // The parent is the format element whose "cf", "rt" and "n" attributes feed the format
            // and id below.
            Node formatNode = elementNode.getParentNode();

            NamedNodeMap formatAttrs = formatNode.getAttributes();
            NamedNodeMap attrs = elementNode.getAttributes();
            
            // A non-numeric "rw" or "c" jumps to the catch block, skipping every later attribute.
            m_row = Integer.parseInt( Util.getAttrValueOf(attrs, "rw") );
            m_column = Integer.parseInt( Util.getAttrValueOf(attrs, "c") );

            m_uiType = Util.getAttrValueOf(attrs, "u");
            m_indicatorString = Util.getAttrValueOf(attrs, "i");
            
            // Constant text: its "v" value becomes the label, and no id, format or required flag
            // is read.
            if( m_uiType.equals( "C" ))
            {
            	m_label = Util.getAttrValueOf(attrs, "v");
            	// The inner if has no else, so a "+" without a preceding "F" field stays an
            	// ordinary label field.
            	if( m_label.equals( "+" ))
            		if( lastField != null && lastField.getUiType().equals("F"))
            		{
            			lastField.setBrowse( true );
            			return false; //the "+" only marks a browse on the previous field
            		}
            }
            else
            {
	            m_format = Util.getAttrValueOf(formatAttrs, "cf");
	            m_formatType = Util.getAttrValueOf(formatAttrs, "rt");
	
	            // Example: format "n"="SFL", element "rrn"="3" and "n"="CUST" give id
	            // "SFL_SUBFILE_3_CUST" and reference "SFL_SUBFILE_3".
	            if (m_formatType.equals( "S" ))
	            {
	            	//in the case of subfiles the row is part of the id to keep it unique
	            	m_id = Util.getAttrValueOf(formatAttrs, "n") + 
	                			 "_SUBFILE_" + Util.getAttrValueOf(attrs, "rrn") + "_" + Util.getAttrValueOf(attrs, "n");
	            	
	            	m_refFormat = Util.getAttrValueOf(formatAttrs, "n") + 
							 "_SUBFILE_" + Util.getAttrValueOf(attrs, "rrn");
	            }
	            else	
	            {
	            	// Example: format "FMT" and element "NAME" give id "FMT_NAME".
	            	m_id = Util.getAttrValueOf(formatAttrs, "n") + "_" + Util.getAttrValueOf(attrs, "n");
	            	m_refFormat = Util.getAttrValueOf(formatAttrs, "n");
	            }
	            
	            m_inputoutput = Util.getAttrValueOf(attrs, "io");
	            m_output = Util.getAttrValueOf(attrs, "O");            
	            
	            // Required when "io" is non-empty and differs from "O" ignoring case; e.g.
	            // "io"="I" with "O"="O" is required, while "io"="o" with "O"="O" is not.
	            if (!(m_inputoutput.equals( "" ) || m_inputoutput.equalsIgnoreCase( m_output )))
	            {
	                m_required = true; // An input field that is not output-only is required.
	                
	                if (!(Util.getAttrValueOf(attrs, "h").equals( "" ))) // Highlighted required fields are shown as required.
	                {
	                    m_showRequired = true;
	                }
	            }
            }

            m_size = Util.getAttrValueOf(attrs, "s");
            m_length = Util.getAttrValueOf(attrs, "l");
            m_color = Util.getAttrValueOf(attrs, "cl");

            // Highlighting is read for every UI type, including constants, which is what lets
            // FormDefinition treat highlighted labels as grid headers.
            if (!(Util.getAttrValueOf(attrs, "h").equals( "" )))
            {
                m_highlight = true;
            }
            if (!(Util.getAttrValueOf(attrs, "r").equals( "" )))
            {
                m_highlight = true;
            }

            // Decorations are skipped when the format node has no parent.
            if( formatNode.getParentNode() != null )
            {
	            NodeList decNodes = elementNode.getChildNodes();
	
	            if ((decNodes != null) && (decNodes.getLength() > 0))
	            {
	                for (int i = 0; i < decNodes.getLength(); ++i)
	                {
	                    org.w3c.dom.Node decNode;
	                    decNode = decNodes.item( i );
	                    String nodeName;
	
	                    if (decNode != null)
	                    {
	                        // Text and whitespace children are ignored; only element children can
	                        // be decorations.
	                        if ((decNode.getNodeType() == Node.ELEMENT_NODE))
	                        {
	                            nodeName = decNode.getNodeName().trim();
	
	                            // Names are trimmed and compared ignoring case.
	                            if (nodeName.equalsIgnoreCase( "irb" ))
	                            {
	                                // Radio buttons
	                                RadioButtonGroup radioGroup = new RadioButtonGroup();
	                                radioGroup.readFieldInfo( decNode );
	                                m_fieldDecorations.add( radioGroup );
	                                m_fieldType = RADIOBUTTONS;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "icb" ))
	                            {
	                                // Checkbox
	                                CheckboxField checkbox = new CheckboxField();
	                                checkbox.readFieldInfo( decNode );
	                                m_fieldDecorations.add( checkbox );
	                                m_fieldType = CHECKBOX;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "ils" ))
	                            {
	                                // List box (drop down in HTML)
	                                ListBox listbox = new ListBox();
	                                listbox.readFieldInfo( decNode );
	                                m_fieldDecorations.add( listbox );
	                                m_fieldType = LISTBOX;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "idt" ))
	                            {
	                                // Date field
	                                DateField dateField = new DateField();
	                                dateField.readFieldInfo( decNode );
	                                m_fieldDecorations.add( dateField );
	                                m_fieldType = DATE;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "iem" ))
	                            {
	                                // EMail
	                                m_fieldType = EMAIL;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "itb" ))
	                            {
	                                // TextArea (memo field in HTML)
	                                m_fieldType = TEXTAREA;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "iop" ))
	                            {
	                                // Dropdown Field (options field in XFE)
	                                OptionsField optionsField = new OptionsField();
	                                // The options node is looked up in the group by the child's
	                                // "n" attribute; a missing attribute or null group throws and
	                                // is caught below, ending the scan early.
	                                optionsField.readFieldInfo( decNode, a_formatGroup.getOptionsNode(
	                                        (decNode.getAttributes().getNamedItem( "n" )).getNodeValue() ) );
	                                m_fieldDecorations.add( optionsField );
	                                m_fieldType = OPTIONS;
	                            }
	                            else if (nodeName.equalsIgnoreCase( "ihd" ))
	                            {
	                                // Hidden field
	                                m_hidden = true;
	                            }
	                        }
	                    }
	                }
	            }
            }
        }

        catch (Exception e)
        {
            // The exception is only printed, so the caller still gets true with a partly filled
            // field.
            System.out.println( e );
        }

        // True means the element stands as a field of its own and should be kept by the caller.
        return true;
    }
}
