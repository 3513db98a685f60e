// Stand-in for the workflow server's client library (com.calravio.workflow.wfcontroller, not in this
// tree) and for the workflow server it talks to. It keeps the server's users, groups, templates and
// work items (activities with their process) in a small XML data file: the file named by the system
// property "wfcontroller.data", else the resource wfserver.xml beside this class (read only). It
// answers the calls of WorkflowController(Wrapper) and the workflow servlets on that data.
package com.calravio.workflow.wfcontroller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFController
{
    public static final String DATA_PROPERTY = "wfcontroller.data";

    private static final String STATE_ACCEPTED = "22";
    private static final String STATE_COMPLETED = "23";

    private final Document m_data;
    private final File m_file;
    private final WFControllerWorkListListener m_listener;
    private String m_user = null;
    private int m_page = 1;
    private int m_pageSize = 20;
    private final Map<String, String> m_filters = new LinkedHashMap<String, String>();
    private String[] m_udaFilter = null;
    private String m_order = null;
    private boolean m_ascending = true;

    /** The parameters of the connection: the location of the data file (or null for the resource). */
    public static String[] getParms()
    {
        return new String[] { System.getProperty(DATA_PROPERTY) };
    }

    public WFController(String[] a_params, WFControllerWorkListListener a_listener) throws Exception
    {
        m_listener = a_listener;
        m_file = (a_params.length > 0 && a_params[0] != null) ? new File(a_params[0]) : null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        if (m_file != null)
        {
            m_data = dbf.newDocumentBuilder().parse(m_file);
        }
        else
        {
            try (InputStream in = WFController.class.getResourceAsStream("wfserver.xml"))
            {
                m_data = dbf.newDocumentBuilder().parse(in);
            }
        }
    }

    public void logIn(String a_server, String a_user, String a_password) throws WFControllerException
    {
        if (!a_server.equalsIgnoreCase(m_data.getDocumentElement().getAttribute("NAME")))
        {
            throw new WFControllerException(28, "Workflow server not reached: " + a_server);
        }
        Element user = find("USER", "NAME", a_user);
        if (user == null || !user.getAttribute("PASSWORD").equals(a_password))
        {
            throw new WFControllerException(6, "Unknown user or wrong password: " + a_user);
        }
        m_user = a_user;
    }

    public void logOut() throws WFControllerException
    {
        checkLoggedIn();
        m_user = null;
    }

    public String getWFServerProperty(String a_name) throws WFControllerException
    {
        Element property = find("PROPERTY", "NAME", a_name);
        if (property == null)
        {
            throw new WFControllerException(1, "Unknown server property: " + a_name);
        }
        return property.getAttribute("VALUE");
    }

    // ---- work list -------------------------------------------------------------------------

    public byte[] refreshWorklist() throws WFControllerException
    {
        List<Element> items = getWorkItems();
        int pages = Math.max(1, (items.size() + m_pageSize - 1) / m_pageSize);
        m_page = Math.min(Math.max(1, m_page), pages);
        Document doc = newDocument("WORKLIST");
        Element root = doc.getDocumentElement();
        root.setAttribute("PAGE", String.valueOf(m_page));
        root.setAttribute("PAGES", String.valueOf(pages));
        for (Element item : items.subList((m_page - 1) * m_pageSize, Math.min(items.size(), m_page * m_pageSize)))
        {
            root.appendChild(named((Element) doc.importNode(item, true)));
        }
        return toBytes(doc);
    }

    /** A copy of a work item as the client reads it: its state and type by name, not by code. */
    private static Element named(Element a_item)
    {
        String state = a_item.getAttribute("STATE");
        a_item.setAttribute("STATE", "21".equals(state) ? "ACTIVE" : STATE_ACCEPTED.equals(state) ? "ACCEPTED"
                : STATE_COMPLETED.equals(state) ? "COMPLETED" : state);
        if ("1".equals(a_item.getAttribute("TYPE")))
        {
            a_item.setAttribute("TYPE", "FORM_ACTIVITY");
        }
        return a_item;
    }

    private List<Element> getWorkItems() throws WFControllerException
    {
        checkLoggedIn();
        List<Element> items = new ArrayList<Element>();
        for (Element activity : elements(m_data.getDocumentElement(), "ACTIVITY"))
        {
            // a voting activity leaves the work list of a user who voted
            boolean keep = (" " + activity.getAttribute("PERFORMER") + " ").contains(" " + m_user + " ") && vote(activity, m_user) == null;
            for (Map.Entry<String, String> filter : m_filters.entrySet())
            {
                keep = keep && filter.getValue().equals(getField(activity, filter.getKey()));
            }
            if (keep && m_udaFilter != null)
            {
                keep = ofTemplate(activity, m_udaFilter[0]) && inRange(getAttribute(activity, m_udaFilter[1]), m_udaFilter[2], m_udaFilter[3]);
            }
            if (keep)
            {
                items.add(activity);
            }
        }
        if (m_order != null)
        {
            final String order = m_order;
            Comparator<Element> comparator = new Comparator<Element>()
            {
                public int compare(Element a_one, Element a_two)
                {
                    return compareValues(getField(a_one, order), getField(a_two, order));
                }
            };
            items.sort(m_ascending ? comparator : comparator.reversed());
        }
        return items;
    }

    private boolean ofTemplate(Element a_activity, String a_templateId)
    {
        Element template = find("TEMPLATE", "ID", a_templateId);
        return template != null && template.getAttribute("NAME").equals(a_activity.getAttribute("TEMPLATENAME"));
    }

    /** The value of a list field ("LISTFIELD_WORKITEM_x", "LISTFIELD_PROCESSINSTANCE_x", "LISTFIELD_PLAN_NAME"). */
    private static String getField(Element a_activity, String a_field)
    {
        String field = a_field.replaceFirst("^LISTFIELD_", "");
        if (field.equals("PLAN_NAME"))
        {
            return a_activity.getAttribute("TEMPLATENAME");
        }
        Element target = a_activity;
        if (field.startsWith("PROCESSINSTANCE_"))
        {
            target = process(a_activity);
            field = field.substring("PROCESSINSTANCE_".length());
        }
        else
        {
            field = field.replaceFirst("^WORKITEM_", "");
        }
        return target.getAttribute(field.equals("CREATEDTIME") ? "CREATIONDATE" : field);
    }

    private static boolean inRange(String a_value, String a_from, String a_to)
    {
        return a_value != null && (a_from.trim().length() == 0 || compareValues(a_value, a_from) >= 0)
            && (a_to.trim().length() == 0 || compareValues(a_value, a_to) <= 0);
    }

    private static int compareValues(String a_one, String a_two)
    {
        try
        {
            return Double.compare(Double.parseDouble(a_one), Double.parseDouble(a_two));
        }
        catch (NumberFormatException e)
        {
            return a_one.compareToIgnoreCase(a_two.trim());
        }
    }

    public void setPageSize(int a_size) throws WFControllerException
    {
        m_pageSize = Math.max(1, a_size);
    }

    public void goToPage(int a_page) throws WFControllerException
    {
        m_page = a_page;
        int pages = Math.max(1, (getWorkItems().size() + m_pageSize - 1) / m_pageSize);
        m_page = Math.min(Math.max(1, a_page), pages);
    }

    public void nextPage() throws WFControllerException
    {
        goToPage(m_page + 1);
    }

    public void prevPage() throws WFControllerException
    {
        goToPage(m_page - 1);
    }

    public void setFilter(String a_field, String a_value) throws WFControllerException
    {
        m_filters.put(a_field, a_value);
    }

    /** Clears a list-field filter, or with a_uda the filter on a user-defined attribute. */
    public void clearFilter(String a_field, boolean a_uda) throws WFControllerException
    {
        if (a_uda)
        {
            m_udaFilter = null;
        }
        else
        {
            m_filters.remove(a_field);
        }
    }

    /** Keeps the work items of a template whose attribute a_field lies between a_from and a_to. */
    public void setUDAFilter(int a_templateId, String a_field, String a_from, String a_to, String a_type) throws WFControllerException
    {
        m_udaFilter = new String[] { String.valueOf(a_templateId), a_field, a_from, a_to };
    }

    public void setOrder(String a_field, boolean a_ascending) throws WFControllerException
    {
        m_order = a_field;
        m_ascending = a_ascending;
    }

    // ---- templates, groups, users ---------------------------------------------------------

    public byte[] getAllWFTemplateListXML() throws WFControllerException
    {
        return list("TEMPLATES", "TEMPLATE", null);
    }

    public byte[] getMyWFTemplateListXML(boolean a_refresh) throws WFControllerException
    {
        checkLoggedIn();
        return list("TEMPLATES", "TEMPLATE", m_user);
    }

    public boolean getMyWFTemplateListIsPresent() throws WFControllerException
    {
        checkLoggedIn();
        for (Element template : elements(m_data.getDocumentElement(), "TEMPLATE"))
        {
            if ((" " + template.getAttribute("STARTERS") + " ").contains(" " + m_user + " "))
            {
                return true;
            }
        }
        return false;
    }

    public byte[] getUDAFields(int a_templateId) throws WFControllerException
    {
        Element template = find("TEMPLATE", "ID", String.valueOf(a_templateId));
        if (template == null)
        {
            throw new WFControllerException(2, "Unknown template: " + a_templateId);
        }
        Document doc = newDocument("UDAFIELDS");
        for (Element field : elements(template, "UDAFIELD"))
        {
            doc.getDocumentElement().appendChild(doc.importNode(field, true));
        }
        return toBytes(doc);
    }

    public byte[] getUserGroupListXML(boolean a_refresh) throws WFControllerException
    {
        return list("GROUPS", "GROUP", null);
    }

    public byte[] getGroupUserListXML(String a_group, boolean a_refresh) throws WFControllerException
    {
        Element group = find("GROUP", "NAME", a_group);
        if (group == null)
        {
            throw new WFControllerException(3, "Unknown group: " + a_group);
        }
        Document doc = newDocument("USERS");
        for (Element member : elements(group, "MEMBER"))
        {
            ((Element) doc.getDocumentElement().appendChild(doc.createElement("USER"))).setAttribute("NAME", member.getAttribute("NAME"));
        }
        return toBytes(doc);
    }

    private byte[] list(String a_root, String a_tag, String a_starter)
    {
        Document doc = newDocument(a_root);
        for (Element element : elements(m_data.getDocumentElement(), a_tag))
        {
            if (a_starter == null || (" " + element.getAttribute("STARTERS") + " ").contains(" " + a_starter + " "))
            {
                Element copy = (Element) doc.importNode(element, true);
                copy.removeAttribute("STARTERS");
                doc.getDocumentElement().appendChild(copy);
            }
        }
        return toBytes(doc);
    }

    // ---- activities -----------------------------------------------------------------------

    public byte[] getWFActivityXML(long a_id, boolean a_refresh) throws WFControllerException
    {
        Document doc = newDocument("ACTIVITIES");
        Element activity = activity(a_id);
        doc.getDocumentElement().appendChild(named((Element) doc.importNode(activity, true)));
        // beside it its name, description (one line an element) and choices, the process description and its attachments
        Element root = doc.getDocumentElement();
        root.setAttribute("NAME", activity.getAttribute("NAME"));
        root.appendChild(doc.createElement("DESCRIPTION")).appendChild(doc.createElement("LINE")).setTextContent(activity.getAttribute("NAME"));
        Element choices = (Element) root.appendChild(doc.createElement("CHOICES"));
        for (String choice : activity.getAttribute("CHOICES").split(" "))
        {
            ((Element) choices.appendChild(doc.createElement("CHOICE"))).setAttribute("NAME", choice);
        }
        Element description = (Element) root.appendChild(doc.createElement("PROCESSDESCRIPTION"));
        for (String line : process(activity).getAttribute("DESCRIPTION").split("\n"))
        {
            description.appendChild(doc.createElement("LINE")).setTextContent(line);
        }
        Element attachments = (Element) root.appendChild(doc.createElement("ATTACHMENTS"));
        for (Element attachment : elements(process(activity), "ATTACHMENT"))
        {
            Element listed = (Element) attachments.appendChild(doc.createElement("ATTACHMENT"));
            listed.setAttribute("NAME", attachment.getAttribute("NAME"));
            listed.setAttribute("PATH", attachment.getAttribute("FILENAME"));
        }
        return toBytes(doc);
    }

    public byte[] getWFActivityFormXML(long a_id, boolean a_refresh) throws WFControllerException
    {
        return child(activity(a_id), "FORM");
    }

    /** The element in the activity's CUSTOM data (its local program, its session's WORKFLOW call), else an empty CUSTOM. */
    public byte[] getWFActivityCustomContentsXML(long a_id) throws WFControllerException
    {
        Element custom = first(activity(a_id), "CUSTOM");
        List<Element> contents = custom == null ? new ArrayList<Element>() : elements(custom, null);
        return contents.isEmpty() ? child(activity(a_id), "CUSTOM") : child(custom, contents.get(0).getNodeName());
    }

    public void createWFProcess(long a_templateId, String a_name, int a_priority, String a_description) throws WFControllerException
    {
        checkLoggedIn();
        Element template = find("TEMPLATE", "ID", String.valueOf(a_templateId));
        if (template == null)
        {
            throw new WFControllerException(2, "Unknown template: " + a_templateId);
        }
        Element root = m_data.getDocumentElement();
        String now = String.valueOf(System.currentTimeMillis());
        Element activity = (Element) root.appendChild(m_data.createElement("ACTIVITY"));
        activity.setAttribute("ID", nextId());
        activity.setAttribute("NAME", template.getAttribute("NAME"));
        activity.setAttribute("STATE", "21");
        activity.setAttribute("TYPE", "1");
        activity.setAttribute("CREATIONDATE", now);
        activity.setAttribute("TEMPLATENAME", template.getAttribute("NAME"));
        activity.setAttribute("PERFORMER", m_user);
        activity.setAttribute("HASFORM", "false");
        activity.setAttribute("CHOICES", "done");
        Element process = (Element) activity.appendChild(m_data.createElement("PROCESS"));
        process.setAttribute("ID", nextId());
        process.setAttribute("CREATIONDATE", now);
        process.setAttribute("INITIATOR", m_user);
        process.setAttribute("NAME", a_name);
        process.setAttribute("PRIORITY", String.valueOf(a_priority));
        process.setAttribute("DESCRIPTION", a_description == null ? "" : a_description);
        process.setAttribute("HASATTACHMENTS", "false");
        changed();
    }

    public void acceptWFActivity(long a_id) throws WFControllerException
    {
        activity(a_id).setAttribute("STATE", STATE_ACCEPTED);
        changed();
    }

    /** A declined activity goes back to the ready state. */
    public void declineWFActivity(long a_id) throws WFControllerException
    {
        activity(a_id).setAttribute("STATE", "21");
        changed();
    }

    public void reassignWFActivity(long a_id, String[] a_users) throws WFControllerException
    {
        Element activity = activity(a_id);
        StringBuilder performers = new StringBuilder();
        for (String user : a_users)
        {
            if (find("USER", "NAME", user) == null)
            {
                throw new WFControllerException(6, "Unknown user: " + user);
            }
            performers.append(performers.length() == 0 ? "" : " ").append(user);
        }
        activity.setAttribute("PERFORMER", performers.toString());
        activity.setAttribute("STATE", "21");
        changed();
    }

    public void setWFAttributeList(long a_id, Properties a_attributes) throws WFControllerException
    {
        Element process = process(activity(a_id));
        Element attributes = first(process, "ATTRIBUTES");
        if (attributes == null)
        {
            attributes = (Element) process.appendChild(m_data.createElement("ATTRIBUTES"));
        }
        for (String name : a_attributes.stringPropertyNames())
        {
            Element attribute = null;
            for (Element candidate : elements(attributes, "ATTRIBUTE"))
            {
                attribute = candidate.getAttribute("NAME").equals(name) ? candidate : attribute;
            }
            if (attribute == null)
            {
                attribute = (Element) attributes.appendChild(m_data.createElement("ATTRIBUTE"));
                attribute.setAttribute("NAME", name);
                attribute.setAttribute("TYPE", "STRING");
            }
            attribute.setAttribute("VALUE", a_attributes.getProperty(name));
        }
        changed();
    }

    public void makeWFActivityChoice(long a_id, String a_choice) throws WFControllerException
    {
        Element activity = activity(a_id);
        if (!(" " + activity.getAttribute("CHOICES") + " ").contains(" " + a_choice + " "))
        {
            throw new WFControllerException(4, "Choice " + a_choice + " not offered by activity " + a_id);
        }
        if ("VOTING_ACTIVITY".equals(activity.getAttribute("TYPE")))
        {
            // the user's vote is kept; the last of its performers to vote completes it
            Element vote = (Element) activity.appendChild(m_data.createElement("VOTE"));
            vote.setAttribute("USER", m_user);
            vote.setAttribute("CHOICE", a_choice);
            activity.setAttribute("STATE", elements(activity, "VOTE").size() < activity.getAttribute("PERFORMER").split(" ").length
                ? activity.getAttribute("STATE") : STATE_COMPLETED);
            changed();
            return;
        }
        activity.setAttribute("CHOICE", a_choice);
        activity.setAttribute("STATE", STATE_COMPLETED);
        changed();
    }

    private static Element vote(Element a_activity, String a_user)
    {
        for (Element vote : elements(a_activity, "VOTE"))
        {
            if (vote.getAttribute("USER").equals(a_user))
            {
                return vote;
            }
        }
        return null;
    }

    // ---- attachments (kept base64 encoded in the process) -----------------------------------

    public byte[] checkOutWFAttachmentToContents(long a_id, String a_name, boolean a_lock) throws WFControllerException
    {
        Element attachment = attachment(a_id, a_name, false);
        if (a_lock)
        {
            attachment.setAttribute("LOCKEDBY", m_user);
            changed();
        }
        return Base64.getDecoder().decode(attachment.getTextContent().trim());
    }

    public void checkInWFAttachmentFromContents(long a_id, String a_name, byte[] a_contents) throws WFControllerException
    {
        Element attachment = attachment(a_id, a_name, false);
        attachment.removeAttribute("LOCKEDBY");
        attachment.setTextContent(Base64.getEncoder().encodeToString(a_contents));
        changed();
    }

    public void addWFAttachmentFromContents(long a_id, String a_name, String a_fileName, byte[] a_contents, boolean a_overwrite) throws WFControllerException
    {
        Element process = process(activity(a_id));
        Element attachment = attachment(a_id, a_name, true);
        if (attachment != null && !a_overwrite)
        {
            throw new WFControllerException(5, "Attachment exists: " + a_name);
        }
        if (attachment == null)
        {
            attachment = (Element) process.appendChild(m_data.createElement("ATTACHMENT"));
            attachment.setAttribute("NAME", a_name);
        }
        attachment.setAttribute("FILENAME", a_fileName);
        attachment.setTextContent(Base64.getEncoder().encodeToString(a_contents));
        process.setAttribute("HASATTACHMENTS", "true");
        changed();
    }

    public void deleteWFAttachment(long a_id, String a_name) throws WFControllerException
    {
        Element process = process(activity(a_id));
        process.removeChild(attachment(a_id, a_name, false));
        process.setAttribute("HASATTACHMENTS", String.valueOf(first(process, "ATTACHMENT") != null));
        changed();
    }

    private Element attachment(long a_id, String a_name, boolean a_mayMiss) throws WFControllerException
    {
        for (Element attachment : elements(process(activity(a_id)), "ATTACHMENT"))
        {
            if (attachment.getAttribute("NAME").equals(a_name))
            {
                return attachment;
            }
        }
        if (a_mayMiss)
        {
            return null;
        }
        throw new WFControllerException(5, "No attachment " + a_name + " at activity " + a_id);
    }

    // ---- data file ------------------------------------------------------------------------

    private void checkLoggedIn() throws WFControllerException
    {
        if (m_user == null)
        {
            throw new WFControllerException(6, "Not logged in");
        }
    }

    private Element activity(long a_id) throws WFControllerException
    {
        checkLoggedIn();
        Element activity = find("ACTIVITY", "ID", String.valueOf(a_id));
        if (activity == null)
        {
            throw new WFControllerException(7, "Unknown activity: " + a_id);
        }
        return activity;
    }

    private static Element process(Element a_activity)
    {
        return first(a_activity, "PROCESS");
    }

    private String nextId()
    {
        Element root = m_data.getDocumentElement();
        int id = Integer.parseInt(root.getAttribute("NEXTID"));
        root.setAttribute("NEXTID", String.valueOf(id + 1));
        return String.valueOf(id);
    }

    /** Stores the data (when it came from a file) and tells the listener that the work list changed. */
    private void changed() throws WFControllerException
    {
        if (m_file != null)
        {
            try
            {
                transformer().transform(new DOMSource(m_data), new StreamResult(m_file));
            }
            catch (Exception e)
            {
                throw new WFControllerException(28, "Could not store the workflow data: " + e);
            }
        }
        if (m_listener != null)
        {
            m_listener.invokeWFWorkListChangeNotification();
        }
    }

    private Element find(String a_tag, String a_attribute, String a_value)
    {
        for (Element element : elements(m_data.getDocumentElement(), a_tag))
        {
            if (element.getAttribute(a_attribute).equals(a_value))
            {
                return element;
            }
        }
        return null;
    }

    private static String getAttribute(Element a_activity, String a_name)
    {
        Element attributes = first(process(a_activity), "ATTRIBUTES");
        for (Element attribute : attributes == null ? new ArrayList<Element>() : elements(attributes, "ATTRIBUTE"))
        {
            if (attribute.getAttribute("NAME").equals(a_name))
            {
                return attribute.getAttribute("VALUE");
            }
        }
        return null;
    }

    private static List<Element> elements(Element a_parent, String a_tag)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList children = a_parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child instanceof Element && (a_tag == null || child.getNodeName().equals(a_tag)))
            {
                result.add((Element) child);
            }
        }
        return result;
    }

    private static Element first(Element a_parent, String a_tag)
    {
        List<Element> elements = elements(a_parent, a_tag);
        return elements.isEmpty() ? null : elements.get(0);
    }

    private byte[] child(Element a_activity, String a_tag)
    {
        Document doc = newDocument(a_tag);
        Element child = first(a_activity, a_tag);
        if (child != null)
        {
            doc.replaceChild(doc.importNode(child, true), doc.getDocumentElement());
        }
        return toBytes(doc);
    }

    private static Document newDocument(String a_root)
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(a_root));
            return doc;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Transformer transformer() throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        return transformer;
    }

    private static byte[] toBytes(Document a_doc)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Transformer transformer = transformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(a_doc), new StreamResult(out));
            return out.toByteArray();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
