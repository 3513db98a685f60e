/*
 * Reads an XFE file with a SAX parser and gathers one label per qualifying DESCRIPTION element
 * into an ordered set. While elements open and close, the handler keeps the colon-joined path of
 * open elements and the name of the innermost enclosing element. startElement records a label with
 * that path and parent before pushing its own element, and endElement pops it again.
 * getXFELabelInfoSet resets this state, runs the parse with this object as the handler and returns
 * the set.
 */
package com.calravio.erp.server.fd.pipeline.document;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the labels of an XFE document: every DESCRIPTION element with its text (ID), context,
 * length and height. The label code is the CODE attribute of the description, else the name of
 * the element holding it.
 */
public class XFELabelInfoReader extends DefaultHandler
{
    private static final String SEPARATOR = ":";
    private static final String DESCRIPTION_ELMNT = "DESCRIPTION";
    private static final String CODE_ATTR = "CODE";
    private static final String ID_ATTR = "ID";
    private static final String CONTEXT_ATTR = "CONTEXT";
    private static final String LENGTH_ATTR = "LENGTH";
    private static final String HEIGHT_ATTR = "HEIGHT";

    /**
     * These three fields hold the state of the parse in progress; getXFELabelInfoSet resets all of
     * them before each parse.
     */
    private Set<XFELabelInfo> m_labels;
    /**
     * Path of the open elements, each prefixed by ":", e.g. ":FORM:FIELD"; it is "" outside the
     * root element.
     */
    private String m_currentPath;
    private String m_parentElement;

    public XFELabelInfoReader()
    {
    }

    /**
     * @return the distinct labels of the file, in document order.
     */
    public Set<XFELabelInfo> getXFELabelInfoSet(File a_file) throws SAXException, IOException
    {
        // A LinkedHashSet keeps document order and drops a label equal, by XFELabelInfo.equals, to
        // one already found.
        m_labels = new LinkedHashSet<XFELabelInfo>();
        m_currentPath = "";
        m_parentElement = "";
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // External general and parameter entities are not loaded, so only the file's own
            // content is parsed.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.newSAXParser().parse(a_file, this);
        }
        catch (ParserConfigurationException e)
        {
            // Parser setup failures reach the caller as a SAXException, the same type as parse
            // errors.
            throw new SAXException(e);
        }
        return m_labels;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // A DESCRIPTION without ID or CONTEXT gives no label, but it is still pushed onto the path
        // below.
        if (DESCRIPTION_ELMNT.equals(qName) && attributes.getValue(ID_ATTR) != null
            && attributes.getValue(CONTEXT_ATTR) != null)
        {
            String code = attributes.getValue(CODE_ATTR);
            // Example: with no CODE, <FORM><FIELD><DESCRIPTION ID="a" CONTEXT="b"/> gives code
            // "FIELD" and path ":FORM:FIELD".
            XFELabelInfo info = new XFELabelInfo(code != null ? code : m_parentElement,
                                                 valueOf(attributes, LENGTH_ATTR),
                                                 valueOf(attributes, HEIGHT_ATTR),
                                                 attributes.getValue(CONTEXT_ATTR).trim(),
                                                 attributes.getValue(ID_ATTR).trim());
            info.setPath(m_currentPath);
            m_labels.add(info);
        }
        m_parentElement = qName;
        m_currentPath += SEPARATOR + qName;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Drops the last ":name". At the root this leaves "", lastIndexOf then gives -1, and the
        // parent becomes "". Restoring the parent from the path means a DESCRIPTION after a closed
        // sibling still sees its enclosing element.
        m_currentPath = m_currentPath.substring(0, m_currentPath.lastIndexOf(SEPARATOR));
        int index = m_currentPath.lastIndexOf(SEPARATOR);
        m_parentElement = m_currentPath.substring(index + 1);
    }

    private static String valueOf(Attributes a_attributes, String a_name)
    {
        String value = a_attributes.getValue(a_name);
        // An absent LENGTH or HEIGHT becomes "" rather than null.
        return value != null ? value.trim() : "";
    }
}
