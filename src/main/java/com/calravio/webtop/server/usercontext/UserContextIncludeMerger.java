package com.calravio.webtop.server.usercontext;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Document;

/**
 * Merges include documents (for example imported homepages) into a WUC document. An element of
 * the include that has the same name and NAME attribute as an element of the WUC is merged into
 * it; any other element is added to the WUC.
 */
class UserContextIncludeMerger
{
    private static final String ATTR_NAME = "NAME";

    private final org.jdom.Document m_wucDocument;

    UserContextIncludeMerger(Document a_wucDocument)
    {
        // The WUC DOM is turned into a JDOM tree once. Every mergeDocument call changes this one
        // tree, and getWucDocument turns it back into DOM.
        m_wucDocument = new DOMBuilder().build(a_wucDocument);
    }

    void mergeDocument(Document a_includeDocument)
    {
        org.jdom.Document include = new DOMBuilder().build(a_includeDocument);
        merge(m_wucDocument.getRootElement(), include.getRootElement());
    }

    Document getWucDocument() throws JDOMException
    {
        return new DOMOutputter().output(m_wucDocument);
    }

    private void merge(Element a_target, Element a_source)
    {
        List children = new ArrayList(a_source.getChildren());
        for (int i = 0; i < children.size(); i++)
        {
            Element child = (Element)children.get(i);
            Element match = findChild(a_target, child);
            // Recursion happens only when a match exists and the include element has children of
            // its own. A leaf of the include, or an element with no match, replaces or joins the
            // target, so the include's leaf values win.
            if (match != null && !child.getChildren().isEmpty())
                merge(match, child);
            else
            {
                // The matched element is removed and its replacement appended at the end, so a
                // replaced element moves behind its siblings.
                if (match != null)
                    a_target.removeContent(match);
                // The element is cloned because a JDOM element may have only one parent, and the
                // original still belongs to the include document.
                a_target.addContent((Element)child.clone());
            }
        }
    }

    private Element findChild(Element a_parent, Element a_child)
    {
        String name = a_child.getAttributeValue(ATTR_NAME);
        List children = a_parent.getChildren(a_child.getName(), a_child.getNamespace());
        for (int i = 0; i < children.size(); i++)
        {
            Element candidate = (Element)children.get(i);
            String candidateName = candidate.getAttributeValue(ATTR_NAME);
            // Elements match on tag, namespace and NAME attribute. Two elements without NAME count
            // as the same, and only the first match in the target is used.
            if (name == null ? candidateName == null : name.equals(candidateName))
                return candidate;
        }
        return null;
    }
}
