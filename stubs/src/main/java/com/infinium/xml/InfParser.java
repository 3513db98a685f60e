// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the SAX filter chain that reads the server's XML.
package com.infinium.xml;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import com.infinium.base.Context;

public class InfParser extends XMLFilterImpl
{
    private final Context m_context;

    public InfParser(XMLReader a_parent, Context a_context)
    {
        super(a_parent);
        m_context = a_context;
    }

    public Context getContext()
    {
        return m_context;
    }
}
