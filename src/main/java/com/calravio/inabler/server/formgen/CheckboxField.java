package com.calravio.inabler.server.formgen;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

//------------
//Sub elements
//------------

/**
 * This is not a leaf node. They contain the following information. "tv" = True Value
 * "fv" = False Value "t" = Text 
 */
public class CheckboxField
{
    //~ Instance fields ----------------------------------------------------------------------------

    private String m_falseValue;
    private String m_text;
    private String m_trueValue;

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * @return Returns the m_falseValue.
     */
    protected String getFalseValue()
    {
        return m_falseValue;
    }

    /**
     * @return Returns the m_text.
     */
    protected String getText()
    {
        return m_text;
    }

    /**
     * @return Returns the m_trueValue.
     */
    protected String getTrueValue()
    {
        return m_trueValue;
    }

    /**
     * Reads the "tv", "fv" and "t" attributes of the decoration node. An empty true value becomes
     * "Y" and an empty false value becomes "N", so both are never empty after this call; the text
     * is kept as read.
     */
    public void readFieldInfo( org.w3c.dom.Node decNode )
    {
        NamedNodeMap decAttr = decNode.getAttributes();
        m_trueValue = Util.getAttrValueOf(decAttr, "tv");
        m_falseValue = Util.getAttrValueOf(decAttr, "fv");
        m_text = Util.getAttrValueOf(decAttr, "t");

        // The call to equals throws if the attribute value came back null, so this relies on Util
        // returning a string for a missing attribute.
        if (m_trueValue.equals( "" ))
        {
            m_trueValue = "Y";
        }

        if (m_falseValue.equals( "" ))
        {
            m_falseValue = "N";
        }
    }
}
