// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): reads InfRequest XML.
package com.infinium.xml;

import org.xml.sax.XMLReader;

import com.infinium.base.Context;

public class InfRequestParser extends InfParser
{
    public InfRequestParser(XMLReader a_parent, Context a_context)
    {
        super(a_parent, a_context);
    }
}
