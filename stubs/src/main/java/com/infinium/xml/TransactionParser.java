// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): reads the root bean (InfRequest or Transactions) of the server's XML.
package com.infinium.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.infinium.base.Context;
import com.infinium.beans.Bean;
import com.infinium.beans.InfRequest;
import com.infinium.beans.Transactions;

public class TransactionParser extends InfParser
{
    private Bean m_root;

    public TransactionParser(XMLReader a_parent, Context a_context)
    {
        super(a_parent, a_context);
    }

    public void startElement(String a_uri, String a_localName, String a_qName, Attributes a_attributes) throws SAXException
    {
        if (m_root == null)
        {
            m_root = "Transactions".equals(a_qName) ? new Transactions() : "InfRequest".equals(a_qName) ? new InfRequest() : new Bean();
            for (int i = 0; i < a_attributes.getLength(); i++)
            {
                if (m_root instanceof InfRequest)
                {
                    ((InfRequest) m_root).setAttribute(a_attributes.getQName(i), a_attributes.getValue(i));
                }
            }
        }
        super.startElement(a_uri, a_localName, a_qName, a_attributes);
    }

    public Object getDocumentRoot()
    {
        return m_root;
    }
}
