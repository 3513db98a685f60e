/*
 * Converts user properties of Gantt model objects to and from child property elements of an SDXL
 * element, for the general constraint, reservation and resource readers and writers. On writing,
 * each non-null user property becomes a property element. Its text comes from a property editor,
 * and a javaClass attribute names the value's class when an editor did the conversion. On reading,
 * those elements are collected into a map with their text trimmed, parsed back through an editor
 * when a class name is given, and then set on the holder. The time-property variants follow the
 * same path and add a reserved timeProperties entry for activity holders.
 */
package ilog.views.gantt.xml;

import ilog.views.gantt.beans.IlvGanttBeanUtil;
import ilog.views.gantt.model.IlvPropertyHolderActivity;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.beans.editor.IlvFormattedDatePropertyEditor;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods for {@link IlvGeneralActivity},
 * {@link IlvGeneralResource}, {@link IlvGeneralReservation}.
 */
final class IlvGeneralUtil {

    /**
     * Tag of each child element that holds one user property; the writer and readPropertyMap both
     * use it, so a change here affects both sides together.
     */
    private static final String PROPERTY_ELEMENT = "property";
    private static final String NAME_ATTRIBUTE = "name";
    /**
     * Set only when a property editor produced the text, and read back to choose the class whose
     * editor parses the value again.
     */
    private static final String JAVA_CLASS_ATTRIBUTE = "javaClass";

    static {
        // Runs once when the class is loaded, so this editor initialization comes before every
        // editor lookup made by the methods below.
        IlvGanttBeanUtil.initializePropertyEditors(true);
    }

    /**
     * No instances; every member is static.
     */
    private IlvGeneralUtil() {
    }

    // Write properties of udp as children of element.
    static void writeProperties(Element element,
	    IlvGanttDocumentWriter.Context context,
	    IlvUserPropertyHolder udp) throws Exception {
        Iterator iterator = udp.propertyNameIterator();
	while (iterator.hasNext()) {
	    String name = (String) iterator.next();
	    // Only names that the holder reports as user properties are written, and null values are
	    // dropped, so after a round trip a property that was null is absent rather than set to
	    // null.
	    if (udp.isUserProperty(name)) {
		Object value = udp.getProperty(name);
		if (value != null) {
		    element.appendChild(createPropertyNode(element, context,
						name, value));
		}
	    }
        }
    }

    static void writeTimeProperties(Element element,
                                    IlvGanttDocumentWriter.Context context,
                                    IlvUserPropertyHolder udp)
        throws Exception
    {
        // For activity holders, the time property names are stored as one String[] under the
        // reserved name timeProperties, ahead of the user properties; readTimeProperties removes
        // that entry again on reading.
        if (udp instanceof IlvPropertyHolderActivity) {
            String[] timeProperties =
                ((IlvPropertyHolderActivity)udp).getTimeProperties();
            if (timeProperties != null) {
                element.appendChild(createPropertyNode(element, context,
                                                       "timeProperties",
                                                       timeProperties));
            }
        }
        writeProperties(element, context, udp);
    }

    // Generate the following XML code by using the PropertyEditor
    // corresponding to the class of the given value.
    // <property name="name">value</property>
    private static Node createPropertyNode(Element element,
                                           IlvGanttDocumentWriter.Context
                                           context, String name, Object value)
        throws Exception
    {
	Document document = element.getOwnerDocument();
	Element propertyElement = document.createElement(PROPERTY_ELEMENT);
	// The text is converted only after the element exists, because valueToText may add the
	// javaClass attribute to this same element.
	propertyElement.setAttribute(NAME_ATTRIBUTE, name);
	propertyElement.appendChild(
	    document.createTextNode(
	        valueToText(propertyElement, context, value)));
	return propertyElement;
    }

    /**
     * Converts the supplied value to text. It uses property editors to do
     * the conversion if available.
     */
    private static String valueToText(Element element,
                                      IlvGanttDocumentWriter.Context context,
                                      Object value)
    {
        // The value is never null here, since both writing methods skip null values before calling
        // createPropertyNode.
        Class cl = value.getClass();
        // Strings are written as their own text with no javaClass attribute, so on reading they
        // come back as plain strings.
        if (cl != String.class) {
            // Editors registered in the writer context take precedence over the global manager;
            // only an editor found through the manager receives the context's locale and date
            // format.
            PropertyEditor pe =
                context.getPropertyEditors().get(cl);
            if (pe == null) {
                pe = IlvPropertyEditorManager.findEditor(cl);
                if (pe instanceof IlvFormattedDatePropertyEditor) {
                    ((IlvFormattedDatePropertyEditor)pe).setLocale(context.getLocale());
                    ((IlvFormattedDatePropertyEditor)pe).setFormat(context.getDateFormat());
                }
            }
            if (pe != null) {
                try {
                    pe.setValue(value);
                    String txt = pe.getAsText();
                    // The class name is recorded only after getAsText succeeds; for an Integer 5
                    // the element gets the text 5 and javaClass java.lang.Integer, which
                    // parseValue later uses to rebuild an Integer.
                    element.setAttribute(JAVA_CLASS_ATTRIBUTE,
                                         cl.getName());
                    return txt;
                }
                catch (Exception e) {
                   // do nothing
                }
            }
        }
        // Used when no editor exists or the editor throws: the toString text is written with no
        // class attribute, so the value reads back as a String.
        return value.toString();
    }

    /**
     * Gets the user properties children from element and set them on udp.
     * @param element  The parent XML DOM element.
     * @param context  The reader context.
     * @param udp      The user property holder concerned with the read
     *                 user properties.
     */
    static void readProperties(Element element,
                               IlvGanttDocumentReader.Context context,
                               IlvUserPropertyHolder udp) {
        // Entries are applied in HashMap order, which is unspecified, so setProperty calls here
        // must not depend on the order of the properties in the file.
        Map properties = readPropertyMap(element, context);
        for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            udp.setProperty((String) entry.getKey(), entry.getValue());
        }
    }

    static void readTimeProperties(Element element,
                                   IlvGanttDocumentReader.Context context,
                                   IlvUserPropertyHolder udp)
    {
        HashMap properties = readPropertyMap(element, context);
        if (udp instanceof IlvPropertyHolderActivity) {
            // remove keeps the reserved entry out of the user-property loop below; for holders
            // that are not activities it stays in the map and is set as an ordinary user property.
            Object timeProperties = properties.remove("timeProperties");
            if (timeProperties != null) {
                ((IlvPropertyHolderActivity)udp).
                    setTimeProperties((String[])timeProperties);
            }
        }
        // Set user properties
        for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            udp.setProperty((String) entry.getKey(), entry.getValue());
        }
    }

    private static HashMap readPropertyMap(Element element,
                                           IlvGanttDocumentReader.Context
                                           context)
    {
        NodeList children = element.getChildNodes();
        HashMap res = new HashMap();
        String propElt = PROPERTY_ELEMENT;
        // Only direct children are scanned, so property elements nested deeper are ignored.
        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element)child;
                if (el.getTagName().equals(propElt)) {
                    String pname = el.getAttribute(NAME_ATTRIBUTE);
                    if (pname != null) {
                        String cname = el.getAttribute(JAVA_CLASS_ATTRIBUTE);
                        String valueStr = getText(el);
                        // value starts as the raw text and is replaced by a parsed object only
                        // when a class name is present; blank text gives null from getText, and
                        // that property is skipped entirely.
                        Object value = valueStr;
                        if (valueStr != null) {
                            if (cname != null)
                                value = parseValue(element, valueStr, cname);
                            // If two property elements share a name, the later one in document
                            // order replaces the earlier one.
                            res.put(pname, value);
                        }
                    }
                }
            }
        }
        return res;
    }

    private static String getText(Element element) {
        // normalize merges adjacent text nodes, so the loop usually sees one; text nodes still
        // separated, for example by a child element, are joined together below.
        element.normalize();
        String value = null;
        StringBuffer valueSoFar = null;
	NodeList children = element.getChildNodes();
	for (int i = 0; i < children.getLength(); ++i) {
	    Node child = children.item(i);
	    if (child.getNodeType() == Node.TEXT_NODE) {
		String v = child.getNodeValue();
                if (v != null) {
                    if (value == null) {
                        value = v;
                    }
                    else {
                        // Concatenate the following text nodes.
                        if (valueSoFar == null) {
                            // The buffer starts with room for the first two pieces plus some slack
                            // for further ones.
                            valueSoFar = new StringBuffer(value.length() +
                                                          v.length() + 16);
                            valueSoFar.append(value);
                        }
                        valueSoFar.append(v);
                    }
                }
	    }
	}
        if (valueSoFar != null) {
            value = valueSoFar.toString();
        }
        if (value != null) {
            // Whitespace from indented XML is removed, so "  12 " becomes "12"; text that is only
            // whitespace becomes empty and is returned as null.
            value = value.trim();
        }
	return (value != null && value.length() > 0) ? value : null;
    }

    /**
     * Parses a string to return an object with a class specified by cname.
     * An editor is used to do the parsing if defined for the class.
     * Else the string is returned.
     */
    private static Object parseValue(Element element, String value, String cname) {
        Class cl = null;
        try {
            // Any failure to load the class, including linkage errors, is caught as a Throwable
            // and leads to the plain-string fallback.
            cl = Class.forName(cname);
        }
        catch (Throwable th) {
            // do nothing
        }
        if (cl != null) {
            // Only the global editor manager is consulted here, not the reader context.
            PropertyEditor pe = IlvPropertyEditorManager.findEditor(cl);
            if (pe != null) {
                try {
                    pe.setAsText(value);
                    return pe.getValue();
                }
                catch (Exception e) {
                    // do nothing
                }
            }
        }
        // The text is returned unchanged when the class or its editor is unavailable, or when
        // setAsText rejects the text.
        return value;
    }
}
