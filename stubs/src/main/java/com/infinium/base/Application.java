// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): an application the server runs requests for.
package com.infinium.base;

import org.xml.sax.XMLReader;

public interface Application
{
    Context getContext();

    User getUser(boolean a_isLogin) throws ProcessingException;

    XMLReader getXMLReader(XMLReader a_source, Context a_context) throws ProcessingException;
}
