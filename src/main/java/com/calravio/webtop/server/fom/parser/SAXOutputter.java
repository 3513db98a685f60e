/*
 * Replays a DOM node as SAX events into one content handler by an identity transform.
 */
package com.calravio.webtop.server.fom.parser;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Feeds a DOM tree to a SAX content handler as SAX events.
 */
class SAXOutputter
{
    private final ContentHandler m_handler;

    SAXOutputter(ContentHandler a_handler)
    {
        m_handler = a_handler;
    }

    void process(Node a_node) throws SAXException
    {
        try
        {
            // A new factory and transformer per call; with no stylesheet the transformer copies
            // the node unchanged into the handler.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(a_node), new SAXResult(m_handler));
        }
        catch (TransformerException e)
        {
            // A SAXException thrown by the handler arrives nested in the TransformerException; it
            // is unwrapped and rethrown as is, and anything else is wrapped in a new SAXException.
            Throwable cause = e.getException() != null ? e.getException() : e;
            if (cause instanceof SAXException)
                throw (SAXException)cause;
            throw new SAXException(cause instanceof Exception ? (Exception)cause : e);
        }
    }
}
