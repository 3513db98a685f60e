// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a bean read from or written to the server's XML.
package com.infinium.beans;

import java.util.Vector;

public class Bean
{
    private final Vector<Object> m_attributes = new Vector<Object>();

    public Object[] getAttributes()
    {
        return m_attributes.toArray();
    }

    public void addAttribute(Object a_attribute)
    {
        m_attributes.add(a_attribute);
    }

    public int size()
    {
        return m_attributes.size();
    }

    public Object getAttribute(int a_index)
    {
        return m_attributes.get(a_index);
    }
}
