package com.calravio.webtop.server.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Properties grouped in categories, held as XML:
 * <code>&lt;PROPERTIES&gt;&lt;CATEGORY NAME=".."&gt;&lt;PROPERTY NAME=".."&gt;value&lt;/PROPERTY&gt;</code>.
 * A property that the document does not hold is looked up in the defaults, which are kept in
 * memory only. Values are read without surrounding white space.
 */
public class XMLProperties
{
    static final String ATTR_NAME = "NAME";

    /** The properties read from (and written to) the file. */
    protected Document m_document;

    /** The defaults added in code. */
    protected Document m_defaults;

    public XMLProperties()
    {
        m_defaults = new DocumentImpl();
        // The defaults always get a PROPERTIES root, and addPropertyDefault relies on it being the
        // first child.
        m_defaults.appendChild(m_defaults.createElement("PROPERTIES"));
    }

    /**
     * Adds a default; a later default for the same property replaces the earlier one.
     */
    public void addPropertyDefault(String a_category, String a_property, String a_value)
    {
        // getFirstChild is the root only because the constructor appends nothing but that element.
        Element category = createChildElement((Element)m_defaults.getFirstChild(), "CATEGORY", a_category);
        Element property = createChildElement(category, "PROPERTY", a_property);
        // The old text is removed first, so a later default replaces the value instead of adding
        // to it.
        while (property.getFirstChild() != null)
            property.removeChild(property.getFirstChild());
        property.appendChild(m_defaults.createTextNode(a_value));
    }

    /**
     * @return the value of the property, from the document or else from the defaults; null if
     *         neither holds it
     */
    public String getProperty(String a_category, String a_property)
    {
        // m_document may be null. findCategory then returns null and only the defaults are
        // searched.
        Element property = findProperty(m_document, a_category, a_property);
        if (property == null)
            property = findProperty(m_defaults, a_category, a_property);
        // The value is trimmed, and a property with no text gives "" rather than null.
        return property == null ? null : getText(property);
    }

    public String getProperty(String a_category, String a_property, String a_default)
    {
        String value = getProperty(a_category, a_property);
        // Only a missing property falls back to a_default. An empty value comes back as "".
        return value == null ? a_default : value;
    }

    /**
     * @return the names of all properties of the category, those of the document first
     */
    public Collection<String> getPropertyNames(String a_category)
    {
        // LinkedHashSet puts the document's names first and drops a default whose name the
        // document already has.
        Collection<String> names = new LinkedHashSet<String>();
        addPropertyNames(m_document, a_category, names);
        addPropertyNames(m_defaults, a_category, names);
        return names;
    }

    /**
     * @return the names of the properties of the category that start with the prefix
     */
    public List<String> getPropertiesStartingWith(String a_category, String a_prefix)
    {
        List<String> result = new ArrayList<String>();
        for (String name : getPropertyNames(a_category))
        {
            // The prefix test is case-sensitive, and an empty prefix returns every name.
            if (name.startsWith(a_prefix))
                result.add(name);
        }
        return result;
    }

    /**
     * @return the child of the parent with the tag and NAME attribute, created if missing
     */
    protected Element createChildElement(Element a_parent, String a_tag, String a_name)
    {
        Element child = findChildElement(a_parent, a_tag, a_name);
        if (child == null)
        {
            child = a_parent.getOwnerDocument().createElement(a_tag);
            // The tag is created exactly as given. Lookups ignore the case of the tag but match
            // NAME exactly.
            child.setAttribute(ATTR_NAME, a_name);
            a_parent.appendChild(child);
        }
        return child;
    }

    /**
     * @return the child of the parent with the tag and NAME attribute, or null
     */
    protected Element findChildElement(Element a_parent, String a_tag, String a_name)
    {
        for (Node node = a_parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            // The first matching child wins, so a later duplicate is never read. A null a_name
            // throws here.
            if (node instanceof Element && node.getNodeName().equalsIgnoreCase(a_tag)
                    && a_name.equals(((Element)node).getAttribute(ATTR_NAME)))
                return (Element)node;
        }
        return null;
    }

    private Element findProperty(Document a_document, String a_category, String a_property)
    {
        Element category = findCategory(a_document, a_category);
        return category == null ? null : findChildElement(category, "PROPERTY", a_property);
    }

    private Element findCategory(Document a_document, String a_category)
    {
        // A missing document, or one without a root element, has no categories.
        if (a_document == null || !(a_document.getDocumentElement() instanceof Element))
            return null;
        return findChildElement(a_document.getDocumentElement(), "CATEGORY", a_category);
    }

    private void addPropertyNames(Document a_document, String a_category, Collection<String> a_names)
    {
        Element category = findCategory(a_document, a_category);
        if (category == null)
            return;
        for (Node node = category.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && node.getNodeName().equalsIgnoreCase("PROPERTY"))
                a_names.add(((Element)node).getAttribute(ATTR_NAME));
        }
    }

    private static String getText(Element a_element)
    {
        StringBuffer text = new StringBuffer();
        for (Node node = a_element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            // Only direct text and CDATA children count, and text inside nested elements is
            // skipped. " a <![CDATA[b]]> " gives "a b".
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(node.getNodeValue());
        }
        return text.toString().trim();
    }
}
