// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the parser of the So application.
package com.infinium.so;

import org.xml.sax.XMLReader;

import com.infinium.base.Context;
import com.infinium.xml.InfParser;

public class SoParser extends InfParser
{
    public SoParser(XMLReader a_parent, Context a_context)
    {
        super(a_parent, a_context);
    }
}
