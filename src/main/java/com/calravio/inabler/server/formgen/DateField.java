package com.calravio.inabler.server.formgen;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

//------------
//Sub elements
//------------

/**
 * This is not a leaf node. It contains the following information. "df" = Date Format 
 */
public class DateField
{
    //~ Instance fields ----------------------------------------------------------------------------

    private String m_dateformat;

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * @return Returns the m_dateformat.
     */
    protected String getDateformat()
    {
        return m_dateformat;
    }

    /**
     * The date format is stored as read, with no default for an empty attribute, unlike
     * CheckboxField.
     */
    public void readFieldInfo( org.w3c.dom.Node decNode )
    {
        NamedNodeMap decAttr = decNode.getAttributes();
        m_dateformat = Util.getAttrValueOf(decAttr, "df");
    }
}
