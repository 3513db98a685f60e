package com.calravio.webtop.server.usercontext;

import com.calravio.webtop.server.util.DOMWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Wraps one named WUC document for a user and tenant, held as a DOM tree shaped USERCONTEXT,
 * APPLICATION, CATEGORY, COMPONENT, PROPERTY, with every level identified by its NAME attribute.
 * Loading, saving and deleting go through UserContextPool. The document is null only in an
 * instance built by the private constructor and not filled in.
 */
public class UserContext
{
    private Document m_WUCDocument = null;
    private UserContextPool m_userContextPool = null;
    private String m_tenant, m_userName = null, m_WUCName = null;
    private HttpSession m_session;
    private boolean m_editable;

    private static final String ATTR_NAME = "NAME";
    private static final String ATTR_USER = "USER";
    private static final String ATTR_VERSION = "VERSION";
    private static final String ATTR_REVISION = "REVISION";
    private static final String ATTR_TEMPORARY = "TEMPORARY";
    /**
    * Note: this private default constructor is used internaly and cannot be accesed from other classes.
    **/
    private UserContext()
    {
        // Every instance uses the shared pool singleton. copy relies on this constructor to build
        // an empty instance and then fills its fields directly.
        m_userContextPool = UserContextPool.getInstance();
    }
    
    /**
     * Re-reads the document from the pool with the stored tenant, user, WUC name, session and
     * editable flag, and never imports home pages. On failure the exception is printed and
     * swallowed, and the current document stays in use.
     */
    private void refreshDocument(){
        try {
            m_WUCDocument = m_userContextPool.openWUC( m_tenant,m_userName, m_WUCName, m_session, m_editable, false);
        } catch (UserContextException e) {
            e.printStackTrace();
        }
    }
    

    /**
    * Creates a UserContext from a named WUC tied to a certain user
    * This constructor differs from the second one because it does not automatically enables this UserContext 
    * for editing and it does not tie this UserContext with an open session 
    *
    * @param a_customer     Customer name
    * @param a_userName     Name of the user
    * @param a_WUCName      Name of the WUC
    *
    * @throws UserContextException when a null user name or WUC name is passed, or the WUC cannot be opened
    **/
    public UserContext(String a_customer, String a_userName, String a_WUCName) throws UserContextException
    {
        // Opens without editing and without a session.
        this(a_customer, a_userName, a_WUCName, null, false, false);
    }
  
    /**
    * Creates a UserContext from a named WUC tied to a certain user
    * When the UserContext is created it stores the name of the WUC 
    * and enables this UserContext for editing if requested
    * This UserContext is also tied with an open session 
    *
    * @param a_tenant       Tenant name
    * @param a_userName     Name of the user
    * @param a_WUCName      Name of the WUC
    * @param a_onLoadSession    Current open session 
    * @param a_editable     Whether the WUC is opened for editing
    *
    * @throws UserContextException when a null user name or WUC name is passed, or the WUC cannot be opened
    **/
    public UserContext(String a_tenant, String a_userName, String a_WUCName, HttpSession a_onLoadSession, boolean a_editable) throws UserContextException
    {
        this(a_tenant, a_userName, a_WUCName, a_onLoadSession, a_editable, false);
    }
    
    public UserContext(String a_tenant, String a_userName, String a_WUCName, HttpSession a_onLoadSession, boolean a_editable, boolean a_importHomePages) throws UserContextException
    {
        this();
        // Tenant and session may be null, but a null user or WUC name is rejected before the pool
        // is asked for anything.
        if (a_userName != null && a_WUCName != null)
        {
            m_tenant = a_tenant;
            m_userName = a_userName;
            m_WUCName = a_WUCName;
            m_session = a_onLoadSession;
            m_editable = a_editable;
            // Pool failures propagate as UserContextException, so no half-initialised instance
            // escapes the constructor.
            m_WUCDocument = m_userContextPool.openWUC( a_tenant, a_userName, a_WUCName, a_onLoadSession, a_editable, a_importHomePages);
        }
        else
        {
            throw new UserContextException("A null-value parameter was passed at the instantiation of an UserContext object ");
        }
    }

    /**
    * Creates a UserContext from a named WUC tied to a certain user and an open session
    * This UserContext is enabled for editing
    *
    * @param a_customer     Customer name
    * @param a_userName     Name of the user
    * @param a_WUCName      Name of the WUC
    * @param a_onLoadSession    Current open session 
    *
    * @throws UserContextException when a null user name or WUC name is passed, or the WUC cannot be opened
    **/
    public UserContext(String a_customer, String a_userName, String a_WUCName,HttpSession a_onLoadSession) throws UserContextException
    {
        // Unlike the three-argument form, this one always opens the WUC for editing.
        this(a_customer, a_userName, a_WUCName, a_onLoadSession, true, false);
    }

    /**
    * Returns the WUC name
    *
    * @return   WUC name
    *
    **/
    public String getWUCName()
    {
        return m_WUCName;
    }

    /**
    * Returns the Revision number as defined in the Document
    *
    * @return   Revision number
    *
    **/
    public long getRevision()
    {
        // Any failure, whether a missing attribute, a non-numeric value or a missing root, yields
        // 0, as does a null document.
        long revision = 0;
        try {
            if (m_WUCDocument != null) {
                String strRevision = m_WUCDocument.getDocumentElement().getAttributeNode(ATTR_REVISION).getNodeValue();
                revision = Long.valueOf(strRevision).longValue();
            }
        } catch (Exception e) {
        }
        return revision;
    }
    
    /**
     * Marks the user context as being temporary or not. A temporary
     * user context will be removed when it is closed.
     * @param a_temporary true to mark this UserContext as temporary
     */
    public void setTemporary(boolean a_temporary) {
        // This requires a loaded document. The flag is stored as "true" or "false" on the root.
        m_WUCDocument.getDocumentElement().setAttribute(ATTR_TEMPORARY, String.valueOf(a_temporary));
    }
    
    /**
     * @return True if this UserContext is temporary.
     */
    public boolean isTemporary() {
        boolean temporary = false;
        if (m_WUCDocument != null) {
            String tempStr = m_WUCDocument.getDocumentElement().getAttribute(ATTR_TEMPORARY);
            // A missing attribute reads as an empty string, which Boolean.valueOf treats as false.
            // Case is ignored, so "TRUE" counts.
            temporary = Boolean.valueOf(tempStr).booleanValue();
        }
        return temporary;
    }
    
    /**
    * Returns an array of all WUC names for a given user
    *
    * @param a_session      Current session
    * @param a_customer     Customer name
    * @param a_userName     Name of the user
    *
    * @return   String[] array of WUC names
    *
    **/
    public static String[] listWUCNames(HttpSession a_session, String a_customer, String a_userName){
        UserContextPool ucp = UserContextPool.getInstance();
        // The pool's listWUCNames takes the user name before the customer, so the arguments are
        // swapped here.
        return ucp.listWUCNames(a_session, a_userName, a_customer);
    }
    

    /**
    * Returns true if a WUC name exists for a given user
    *
    * @param a_session      Current session
    * @param a_customer     Customer name
    * @param a_userName     Name of the user
    * @param a_WUCName      Name of the WUC
    *
    * @return   boolean indicating if the WUC exists
    *
    **/
    public static boolean existsWUCName(HttpSession a_session, String a_customer, String a_userName, String a_WUCName)
    {
        UserContextPool ucp = UserContextPool.getInstance();
        return ucp.existsWUCName(a_session, a_customer, a_userName, a_WUCName);
    }

     /**
     * Sets the value of a datafragment
     *
     * @param a_property  Property element the value of the datafragment should be set to
     * @param a_value     String value of the datafragment
     *
     * @throws UserContextException when no WUC document is available
     *
     * @return A reference to the new datafragment instance
     **/
    public CDATASection setWUCValue(Element a_property, String a_value) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("setWUCValue: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Remove all CDATA children of the Property element, so only one (new) datafragment will be left.
        //Iterate backwards, as the node list is live.
        NodeList nodelist = a_property.getChildNodes();
        // Only CDATA sections are removed. Text and element children of the property stay in
        // place, and the new section is appended after them.
        for (int i=nodelist.getLength()-1; i>=0; i--)
        {
            if (nodelist.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
            {
                a_property.removeChild(nodelist.item(i));
            }
        }
        //Create the new Datafragment, and append it to the specified Property element
        CDATASection cdata = (CDATASection)(a_property.appendChild( m_WUCDocument.createCDATASection(a_value)));
        return cdata;
    }


    /**
     * Sets a element as the value of an element of a datafragment
     *
     * @param a_property Property element the value of the datafragment should be set to
     * @param a_dataElement  Element value
     *
     * @throws UserContextException when no WUC document is available
     *
     * @return A reference to the new datafragment instance
     **/
    public Element setWUCValue(Element a_property, Element a_dataElement) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("setWUCValue: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Remove all element children of the Property element, so only one (new) datafragment will be left.
        //Iterate backwards, as the node list is live.
        NodeList nodelist = a_property.getChildNodes();
        // Only element children are removed, so any CDATA value of the property stays next to the
        // new element.
        for (int i=nodelist.getLength()-1; i>=0; i--)
        {
            if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                a_property.removeChild(nodelist.item(i));
            }
        }
        // Per DOM rules, the element must belong to this context's document. If it already sits
        // elsewhere in the tree, appendChild moves it here instead of copying it.
        a_property.appendChild(a_dataElement);
        return a_dataElement;
    }


    /**
     * Sets the value of a datafragment
     *
     * @param a_application App element the datafragment resides in
     * @param a_category    Category element the datafragment resides in
     * @param a_component   Component element the datafragment resides in
     * @param a_property    Property element the datafragment resides in
     * @param a_value       String value of the datafragment
     *
     * @throws UserContextException when no WUC document is available
     *
     * @return A reference to the new datafragment instance, or null if the property does not exist
     **/
    public CDATASection setWUCValue(String a_application, String a_category, String a_component, String a_property, String a_value) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("setWUCValue: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Create a list with the names of the API, Category, Component and Property.
        List<String> tree = new ArrayList<String>(4);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        tree.add(a_property);
        //Get the property element if exists, otherwise this returns null
        CDATASection cdata = null;
        // A missing application, category, component or property makes this return null without
        // creating anything. Use addWUCFragment first when the path may not exist.
        Element element = getFragment(tree);
        if (element != null)
        {
            cdata = setWUCValue(element, a_value);
        }
        return cdata;
    }


    /**
     * Sets an element as the value of an element of a datafragment
     *
     * @param a_application App element the datafragment resides in
     * @param a_category    Category element the datafragment resides in
     * @param a_component   Component element the datafragment resides in
     * @param a_property    Property element the datafragment resides in
     * @param a_dataElement Element value
     *
     * @throws UserContextException when no WUC document is available
     *
     * @return A reference to the new datafragment instance, or null if the property does not exist
     **/
    public Element setWUCValue(String a_application, String a_category, String a_component, String a_property, Element a_dataElement) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("setWUCValue: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Create a list with the names of the API, Category, Component and Property.
        List<String> tree = new ArrayList<String>(4);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        tree.add(a_property);
        //Get the property element if exists, otherwise this returns null
        Element returnElement = null;
        Element element = getFragment(tree);
        if (element != null)
        {
            returnElement = setWUCValue(element, a_dataElement);
        }
        return returnElement;
    }


    /**
    * Adds a Property element to a given Component element in the UserContext, identified by the API, category, component name and the property name
    * This method does not add a Datafragment fragment; this should be done afterwards with one of the setWUCValue() methods.
    * Missing API, category or component elements are added first.
    *
    * @param a_application    API name of the Property element to be added
    * @param a_category       Category name of the Property element to be added
    * @param a_component      Component name of the Property element to be added
    * @param a_property       Name of the Property to be added
    *
    * @return reference to the new Property element
    *
    * @throws UserContextException when no WUC document is available
    **/
    public Element addWUCFragment(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("addWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element;
        //Create a list with the names of the API, Category and Component.
        List<String> tree = new ArrayList<String>(3);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        //Get the component element if exists, otherwise this returns null,
        //so the component has to be added to the UserContext first.
        Node leafNode = getFragment(tree);
        if(leafNode == null)
        {
            // The Property is still appended when the component already exists, even if a Property
            // with this name is already there, so an existing property is never reused here.
            leafNode = addWUCFragment(a_application, a_category, a_component);
        }
        //Add the Property element
        element = addWUCElement((Element)leafNode, a_property);
        return element;
    }


    /**
    * Adds a Component element to a given Category element in the UserContext, identified by the API, category and component name
    *
    * @param a_application    API name of the Component element to be added
    * @param a_category       Category name of the Component element to be added
    * @param a_component      Component name of the Component element to be added
    *
    * @return reference to the new Component element
    *
    * @throws UserContextException when no WUC document is available
    **/
    public Element addWUCFragment(String a_application, String a_category, String a_component) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("addWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element;
        //Create a list with the names of the API and Category.
        List<String> tree = new ArrayList<String>(2);
        tree.add(a_application);
        tree.add(a_category);
        //Get the category element if exists, otherwise this returns null,
        //so the category has to be added to the UserContext first.
        Node leafNode = getFragment(tree);
        if(leafNode == null)
        {
            leafNode = addWUCFragment(a_application, a_category);
        }
        //Add the Component element
        element = addWUCElement((Element)leafNode, a_component);
        return element;
    }


    /**
    * Adds a Category element to a given API element in the UserContext, identified by the API and category name
    *
    * @param a_application    API name of the Category element to be added
    * @param a_category       Category name of the Category element to be added
    *
    * @return reference to the new Category element
    *
    * @throws UserContextException when no WUC document is available
    **/
    public Element addWUCFragment(String a_application, String a_category) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("addWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element;
        //Create a list with the names of the API.
        List<String> tree = new ArrayList<String>(1);
        tree.add(a_application);
        //Get the API element if exists, otherwise this returns null,
        //so the API has to be added to the UserContext first.
        Node leafNode = getFragment(tree);
        if(leafNode == null)
        {
            leafNode = addWUCFragment(a_application);
        }
        //Add the category element
        element = addWUCElement((Element)leafNode, a_category);
        return element;
    }


    /**
    * Adds an API element to the UserContext, identified by the API name
    *
    * @param a_application    API name of the element to be added
    *
    * @return reference to the new API element
    *
    * @throws UserContextException when no WUC document is available
    **/
    public Element addWUCFragment(String a_application) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("addWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Add the API element
        Element element = addWUCElement(m_WUCDocument.getDocumentElement(), a_application);
        return element;
    }


    //Helper method that adds a child element to the given parent element, with a name that is set as the attribute
    private Element addWUCElement(Element a_Parent, String a_NameAttr) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("addWUCElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        if (a_Parent != null)
        {
            // The tag of the new child follows from the parent's tag, matched case-insensitively.
            // A CATEGORY parent gets a COMPONENT child, and a USERCONTEXT root gets an APPLICATION
            // child. PROPERTY is last in the chain, so a PROPERTY parent or any unlisted tag
            // matches nothing and the method returns null.
            String[] structure = {"USERCONTEXT", "APPLICATION", "CATEGORY", "COMPONENT", "PROPERTY"};
            try {
                for(int i=0; i<structure.length-1; i++)
                {
                    if(a_Parent.getNodeName().equalsIgnoreCase(structure[i]))
                    {
                        Element element = m_WUCDocument.createElement(structure[i+1]);
                        // No check is made for an existing sibling with the same NAME, so calling
                        // this twice adds two siblings. Lookups then see only the first of them.
                        element.setAttribute("NAME",  a_NameAttr);
                        a_Parent.appendChild(element);
                        return element;
                    }
                }
            } catch (DOMException e) {
                // DOM failures are rethrown as UserContextException, so callers only have to
                // handle one checked exception type.
                throw new UserContextException("addWUCElement\nDOMException occurred: "+ e.getMessage());
            }
        }
        return null;
    }


    /**
    * Returns the String value of a Property element in the UserContext.
    *
    * @param a_application    Name of the APPLICATION element for the Property of this name
    * @param a_category       Name of the CATEGORY element for the Property of this name
    * @param a_component      Name of the COMPONENT element for the Property of this name
    * @param a_property       Name of the PROPERTY element to get
    *
    * @throws UserContextException when no WUC document is available
    * 
    * @return String value of the Datafragment specified in the UserContext (parameter 3 + 4), or null if the property does not exist
    **/
    public String getWUCValue(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCValue: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Create a list with the names of the API, Category, Component and Property.
        List<String> tree = new ArrayList<String>(4);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        tree.add(a_property);
        //Get the property element if exists, otherwise this returns null
        Node leafNode = getFragment(tree);
        if (leafNode == null)
        {
            return null;
        }
        else
        {
            //Get the first CDATA node of this property.
            Node childNode = null;
            NodeList childNodes = leafNode.getChildNodes();
            // Children are scanned in order and the loop stops at the first CDATA section, so a
            // property with several sections reports only the first one.
            for(int i=0; i<childNodes.getLength(); i++)
            {
                childNode = childNodes.item(i);
                if(childNode.getNodeType() == Node.CDATA_SECTION_NODE)
                {
                    break;
                }
            }
        
            if(childNode == null)
            {
                return null;
            }
            else
            {
                return childNode.getNodeValue();
            }
        }
    }


    /**
    * Returns the String values of all Property elements of the given name in the UserContext.
    *
    * @param a_application    Name of the APPLICATION element for the Property of this name
    * @param a_category       Name of the CATEGORY element for the Property of this name
    * @param a_component      Name of the COMPONENT element for the Property of this name
    * @param a_property       Name of the PROPERTY elements to get
    *
    * @throws UserContextException when no WUC document is available
    * 
    * @return Iterator over the values of the matching properties, or null if the component does not exist
    **/
    public Iterator<String> getWUCValues(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCValues: this UserContext object has been created without a UserName/WUCName pair");
        }
        //Create a list with the names of the API, Category and Component.
        List<String> tree = new ArrayList<String>(3);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        //Get the appropriate component element, if exists, otherwise this returns null,
        Node leafNode = getFragment(tree);
        // This returns null when the component is missing, but an empty iterator when the
        // component exists and has no matching property.
        if (leafNode == null)
        {
            return null;
        }
        else
        {
            //Get a Nodelist of this property.
            NodeList propertyList = leafNode.getChildNodes();
            if(propertyList == null)
                return null;
            List<String> values = new ArrayList<String>();
            for(int i=0; i<propertyList.getLength(); i++)
            {
               // Unlike path lookups, property names are compared here ignoring case. Each match
               // contributes the value of its first child node.
               if(propertyList.item(i).getNodeType() == Node.ELEMENT_NODE
                  && ((Element)propertyList.item(i)).getAttribute("NAME").equalsIgnoreCase(a_property)
                  && propertyList.item(i).getFirstChild() != null)
                  values.add(propertyList.item(i).getFirstChild().getNodeValue());
            }
            return values.iterator();
        }
    }


    /**
    * Returns the Element of the given fragment in the UserContext
    *
    * @param a_application    Name of the APPLICATION element to get
    * @param a_category       Name of the CATEGORY element to get
    * @param a_component      Name of the COMPONENT element either to get
    * @param a_property       Name of the PROPERTY element either to get
    *
    * @throws UserContextException when no WUC document is available
    * 
    * @return Element of the fragment specified in the UserContext, or null if it does not exist
    **/
    public Element getWUCFragmentAsElement(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(4);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        tree.add(a_property);
        Node result = getFragment(tree);
        return (Element) result;
    }

    public Element getWUCFragmentAsElement(String a_application, String a_category, String a_component) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(3);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        Node result = getFragment(tree);
        return (Element) result;
    }

    public Element getWUCFragmentAsElement(String a_application, String a_category) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(2);
        tree.add(a_application);
        tree.add(a_category);
        Node result = getFragment(tree);
        return (Element) result;
    }

    public Element getWUCFragmentAsElement(String a_application) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(1);
        tree.add(a_application);
        Node result = getFragment(tree);
        return (Element) result;
    }

    public Element getWUCFragmentAsElement() throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element result = m_WUCDocument.getDocumentElement();
        return result;
    }

    public String getWUCFragmentAsString(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element = this.getWUCFragmentAsElement(a_application, a_category, a_component, a_property);
        String result = null;
        if (element != null)
        {
            result = DOMToString(element);
        }
        return result;
    }

    public String getWUCFragmentAsString(String a_application, String a_category, String a_component) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element = this.getWUCFragmentAsElement(a_application, a_category, a_component);
        String result = null;
        if (element != null)
        {
            result = DOMToString(element);
        }
        return result;
    }

    public String getWUCFragmentAsString(String a_application, String a_category) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element = this.getWUCFragmentAsElement(a_application, a_category);
        String result = null;
        if (element != null)
        {
            result = DOMToString(element);
        }
        return result;
    }

    public String getWUCFragmentAsString(String a_application) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element = this.getWUCFragmentAsElement(a_application);
        String result = null;
        if (element != null)
        {
            result = DOMToString(element);
        }
        return result;
    }

    public String getWUCFragmentAsString() throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCFragmentAsElement: this UserContext object has been created without a UserName/WUCName pair");
        }
        Element element = this.getWUCFragmentAsElement();
        String result = null;
        if (element != null)
        {
            result = DOMToString(element);
        }
        return result;
    }


    /**
    * Deletes a fragment in the user context
    *
    * @param a_application    Name of the APPLICATION element to get
    * @param a_category       Name of the CATEGORY element to get
    * @param a_component      Name of the COMPONENT element to get
    * @param a_property       Name of the PROPERTY element to get
    *
    * @throws UserContextException when no WUC document is available
    **/
    public void deleteWUCFragment(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("deleteWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(3);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        Node leafNode = getFragment(tree);
        if(leafNode == null)
        {
            return;
        }
        // Every child with this NAME is removed, not just the first. A missing parent path makes
        // the call a no-op.
        deleteChildrenWithName((Element)leafNode, a_property);
    }

    public void deleteWUCFragment(String a_application, String a_category, String a_component) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("deleteWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(2);
        tree.add(a_application);
        tree.add(a_category);
        Node leafNode = getFragment(tree);
        if(leafNode == null)
        {
            return;
        }
        deleteChildrenWithName((Element)leafNode, a_component);
    }

    public void deleteWUCFragment(String a_application, String a_category) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("deleteWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(1);
        tree.add(a_application);
        Node leafNode = getFragment(tree);
        if(leafNode == null)
        {
            return;
        }
        deleteChildrenWithName((Element)leafNode, a_category);
    }

    public void deleteWUCFragment(String a_application) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("deleteWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        Node leafNode = m_WUCDocument.getDocumentElement();
        if(leafNode == null)
        {
            return;
        }
        deleteChildrenWithName((Element)leafNode, a_application);
    }
    
    public void copyWUCFragment(String a_fromApplication, String a_toApplication) throws UserContextException {
        
        boolean exists = existsWUCFragment(a_fromApplication);
        if (exists) {
            Element fragment = this.getWUCFragmentAsElement(a_fromApplication);
            // The source is cloned before the target is deleted, and the clone is appended under
            // the source's parent.
            Element duplicate = (Element) fragment.cloneNode(true);
            exists = existsWUCFragment(a_toApplication);
            if (exists) {
                // An existing target is deleted first, so only one application carries the target
                // name afterwards.
                deleteWUCFragment(a_toApplication);
            }
            duplicate.setAttribute("NAME", a_toApplication);
            Element parent = (Element) fragment.getParentNode();
            parent.appendChild(duplicate);      
        }    
    }
    
    public void moveWUCFragment(String a_fromApplication, String a_toApplication) throws UserContextException {
        boolean exists = existsWUCFragment(a_fromApplication);
        if (exists) {
            exists = existsWUCFragment(a_toApplication);
            if (exists) {
                // Any existing target is removed before the rename, leaving a single application
                // with that name.
                deleteWUCFragment(a_toApplication);
            }
            Element fromFragment = this.getWUCFragmentAsElement(a_fromApplication);
            // Only the NAME attribute changes; the element keeps its position and children.
            fromFragment.setAttribute("NAME", a_toApplication);
        }
    }


    /**
    * Returns the names of the children of the given node
    *
    * @param a_application, optionally a_category, a_component
    *
    * @return  List with children names
    ***/
    public List<String> getWUCChildList(String a_application, String a_category, String a_component) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCChildList: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(3);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        Node leafNode = getFragment(tree);
        // A missing path gives a null element, which getChildNames turns into an empty list.
        return getChildNames((Element)leafNode);
    }

    public List<String> getWUCChildList(String a_application, String a_category) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCChildList: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(2);
        tree.add(a_application);
        tree.add(a_category);
        Node leafNode = getFragment(tree);
        return getChildNames((Element)leafNode);
    }

    public List<String> getWUCChildList(String a_application) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCChildList: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(1);
        tree.add(a_application);
        Node leafNode = getFragment(tree);
        return getChildNames((Element)leafNode);
    }

    public List<String> getWUCChildList() throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("getWUCChildList: this UserContext object has been created without a UserName/WUCName pair");
        }
        return getChildNames(m_WUCDocument.getDocumentElement());
    }


    /**
    * Check if the given fragment exists in the UserContext
    *
    * @param a_application    Name of the APPLICATION node to check for exitence
    * @param a_category       Name of the CATEGORY node to check for exitence
    * @param a_component      Name of the COMPONENT node to check for exitence
    * @param a_property       Name of the PROPERTY node to check for exitence
    *
    * @return true if this fragment exists, false otherwise
    **/
    public boolean existsWUCFragment(String a_application, String a_category, String a_component, String a_property) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("existsWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(4);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        tree.add(a_property);
        Node leafNode = getFragment(tree);
        boolean result = true;
        if (leafNode == null)
        {
            result = false;
        }
        return result;
    }

    public boolean existsWUCFragment(String a_application, String a_category, String a_component) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("existsWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(3);
        tree.add(a_application);
        tree.add(a_category);
        tree.add(a_component);
        Node leafNode = getFragment(tree);
        boolean result = true;
        if (leafNode == null)
        {
            result = false;
        }
        return result;
    }

    public boolean existsWUCFragment(String a_application, String a_category) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("existsWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(2);
        tree.add(a_application);
        tree.add(a_category);
        Node leafNode = getFragment(tree);
        boolean result = true;
        if (leafNode == null)
        {
            result = false;
        }
        return result;
    }

    public boolean existsWUCFragment(String a_application) throws UserContextException
    {
        if (m_WUCDocument == null)
        {
            throw new UserContextException("existsWUCFragment: this UserContext object has been created without a UserName/WUCName pair");
        }
        List<String> tree = new ArrayList<String>(1);
        tree.add(a_application);
        Node leafNode = getFragment(tree);
        boolean result = true;
        if (leafNode == null)
        {
            result = false;
        }
        return result;
    }


    /**
    * Returns the string representation of the UserContext
    * 
    * @return String represenation of the UserContext
    **/
    public String toString()
    {
        StringWriter out = new StringWriter();
        DOMWriter writer = new DOMWriter(out);
        // Prints the whole document. A context without a document passes null to the writer.
        writer.print(m_WUCDocument, 0);
        return out.toString();
    }


    //HELPER METHODS
    //Returns a specific component of the UserContext, specified by the name attribute
    //Returns null if the item cannot be found.
    private Element getWUCChild(Element a_parentNode, String a_nameAttr)
    {
        // A null parent yields null rather than throwing, which lets a failed lookup one level up
        // fall through to "not found".
        if(a_parentNode != null)
        {
            NodeList nodelist = a_parentNode.getChildNodes();
            for (int i=0; i<nodelist.getLength(); i++)
            {
                // Matching is exact and case-sensitive on NAME, and the first match in document
                // order wins. Non-element children such as whitespace text are skipped.
                if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE
                    && (((Element) nodelist.item(i)).getAttribute("NAME")).equals(a_nameAttr))
                {
                    return (Element) nodelist.item(i);
                }
            }
        }
        return null;
    }

     //Helper method for returning a list withh all children of a certain node
    private List<String> getChildNames(Element a_element)
    {
        if (a_element == null)
        {
            // The empty results come from Collections.emptyList and cannot be modified. A
            // non-empty result is a fresh ArrayList that can be.
            return Collections.emptyList();
        }
        NodeList nodelist = a_element.getChildNodes();
        if (nodelist.getLength() == 0)
        {
            return Collections.emptyList();
        }
        List<String> childNames = new ArrayList<String>(nodelist.getLength());
        for (int i=0; i<nodelist.getLength(); i++)
        {
            if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                // Elements without a NAME attribute contribute an empty string.
                childNames.add( ((Element) nodelist.item(i)).getAttribute("NAME"));
            }
        }

        if (childNames.size() > 0)
        {
            return childNames;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    // Key method for retrieving a fragment as a Node object, recursively
    private Element getFragment(List<String> a_tree)
    {
        // Always starts from the document element, so the first name in a path always addresses an
        // APPLICATION-level child of the root.
        return getFragment(m_WUCDocument.getDocumentElement(), a_tree);
    }

    /**
     * Walks one level per call and consumes the path: the first name is looked up among the
     * element's children by NAME, removed from the list, and the rest is resolved below the match.
     * For ["Sales", "Orders"], the root's child named "Sales" is found, the list becomes
     * ["Orders"], and the recursion looks for "Orders" under it. Every caller must pass a freshly
     * built list, because the list is emptied as the walk goes. A missing level at any depth
     * yields null, and so does an empty or null path.
     */
    private Element getFragment(Element a_element, List<String> a_tree)
    {
       if (a_element == null)
       {
           return null;
       }
       if (a_tree == null || a_tree.size() == 0)
       {
            return null;
      }
        String nodeName = a_tree.get(0);
        Element childElement = getWUCChild(a_element, nodeName);
       // The head is removed only after the lookup, so the recursion sees just the remaining
       // levels; the size check below relies on this.
       a_tree.remove(0);
        Element resultElement = childElement;
       if (a_tree.size() != 0 && resultElement != null)
       {
           resultElement = getFragment(childElement, a_tree);
       }
       return resultElement;

    }


    //Private methods for deletion
    //Iterates backwards, as the node list is live.
    private void deleteChildrenWithName(Node a_parentNode, String a_childName)
    {
        NodeList nodelist = a_parentNode.getChildNodes();
        // Iterates backwards because the child list is live, and removing an item shifts the later
        // indexes.
        for(int i=nodelist.getLength()-1; i>=0; i--)
        {
            if( nodelist.item(i).getNodeType() == Node.ELEMENT_NODE
            && ((Element) nodelist.item(i)).getAttribute("NAME").equals(a_childName))
            {
                a_parentNode.removeChild(nodelist.item(i));
            }
        }
    }

    //DOM to String method
    private String DOMToString(Node a_node)
    {
        StringWriter out = new StringWriter();
        DOMWriter dw = new DOMWriter(out);
        // Fragments are written unformatted, so the string contains no added indentation or line
        // breaks.
        dw.setUnformatted(true);
        dw.print(a_node, 1);
        return out.toString();
    }
    
    public void setUserContext(HttpSession a_session, String a_userContextAsString) throws UserContextException
    {
        // The string must be a complete XML document. Only the children of its root element are
        // used; the root's own tag and attributes are ignored.
        StringReader inputStream = new StringReader(a_userContextAsString);
        InputSource inputSource = new InputSource(inputStream);
        DOMParser parser = new DOMParser();
        try
        {
            // Do not resolve external entities or load external DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(inputSource);
        }
        catch (Exception e)
        {
            // Parse failures leave the current document untouched, because nothing is removed
            // until parsing has succeeded.
            throw new UserContextException("Failed to parse document", e); 
        }

        Element newElement = parser.getDocument().getDocumentElement();
        
        // The existing root element is kept, along with its attributes such as NAME, USER and
        // READONLY. Only its children are replaced.
        NodeList list = newElement.getChildNodes();
        // The old children are removed before the import, so the result holds exactly the parsed
        // children and no merge takes place.
        while (m_WUCDocument.getDocumentElement().hasChildNodes())
        {
            m_WUCDocument.getDocumentElement().removeChild(m_WUCDocument.getDocumentElement().getFirstChild());
        }
        for (int i=0; i<list.getLength(); i++)
        {
            // The nodes belong to the parser's document, so they must be imported into this one
            // before they can be appended.
            Node node = m_WUCDocument.importNode(list.item(i), true);
            m_WUCDocument.getDocumentElement().appendChild(node);
        }
        // flush re-fetches the document from the pool before saving it.
        flush(a_session);       
    }
    
    public void revertToSaved(HttpSession a_session) throws UserContextException
    {
        // Reopens without editing and replaces the in-memory document, so unsaved changes made
        // through this instance are dropped. The close that follows saves by default.
        this.m_WUCDocument = m_userContextPool.openWUC( m_tenant, m_userName, m_WUCName, a_session, false, false);
        close(a_session);
    }
    
    public void flush(HttpSession a_session) throws UserContextException {
        refreshDocument();
        // The document saved is the one just re-fetched by refreshDocument, not necessarily the
        // instance held before the call.
        m_userContextPool.saveWUC(a_session, m_WUCDocument);
    }
    
    public void save(HttpSession a_session) throws UserContextException {
        // Saves the document exactly as currently held, without re-fetching from the pool first.
        m_userContextPool.saveWUC(a_session, m_WUCDocument);
    }
    
    public void rename(String a_newWucName, HttpSession a_session) throws UserContextException {
        refreshDocument();
        // The old stored copy is deleted before the name changes, because later calls use the new
        // name to address storage.
        boolean existsOnDisk = m_userContextPool.existsWUCName(a_session, m_tenant, m_userName, m_WUCName);
        if (existsOnDisk) {
            m_userContextPool.deleteWUC(m_tenant, m_userName, m_WUCName, a_session);
        }
        m_WUCName = a_newWucName;
        Element docElement = m_WUCDocument.getDocumentElement();
        docElement.setAttribute("NAME", a_newWucName);
        // Dropping READONLY makes the renamed context editable, as isReadOnly then reports false.
        if (docElement.hasAttribute("READONLY")) {
            docElement.removeAttribute("READONLY");
        }
        // A context that was never stored stays unsaved under its new name; only one that existed
        // on disk is written back.
        if (existsOnDisk) {
            m_userContextPool.saveWUC(a_session, m_WUCDocument);
        }
    }
    
    public void close(HttpSession a_session) {
        close(a_session, true);
    }
    
    public void close(HttpSession a_session, boolean a_save) {
        refreshDocument();
        // With a_save false the pool receives null instead of the document.
        m_userContextPool.onCloseWUC(a_session, (a_save ? m_WUCDocument : null), m_userName, m_WUCName);
        // isTemporary reads the document just refreshed. The stored copy of a temporary context is
        // deleted only when saving was requested.
        if (isTemporary() && a_save) {
            // If this is a temporary version then remove the
            // saved user context.
            m_userContextPool.deleteWUC(m_tenant, m_userName, m_WUCName, a_session);
        }
    }
    
    public boolean isReadOnly() {
        // Only the exact lower-case string "true" counts, and a missing attribute reads as false.
        // This requires a loaded document.
        return "true".equals(m_WUCDocument.getDocumentElement().getAttribute("READONLY"));
    }
    public UserContext copyTo(HttpSession a_session, String a_userName) throws UserContextException {
        refreshDocument();
        // The copy keeps this context's WUC name and is always stored through saveWUCOverride.
        UserContext newWuc = copy(a_userName, m_WUCName);
        UserContextPool.getInstance().saveWUCOverride(a_session, newWuc.m_WUCDocument);
        return newWuc;
    }
    
    /**
     * The whole Document is deep-cloned, so later edits to either context never affect the other.
     * READONLY is dropped and USER and NAME are overwritten on the copy's root.
     */
    private UserContext copy(String a_userName, String a_newWucName) throws UserContextException   {
        UserContext newWuc = new UserContext();
        // A null user name throws, while a null WUC name is accepted here.
        if (a_userName != null) {
            newWuc.m_tenant = m_tenant;
            newWuc.m_userName = a_userName;
            newWuc.m_WUCName = a_newWucName;
            newWuc.m_editable = true;
            newWuc.m_session = m_session;
            newWuc.m_WUCDocument = (Document) m_WUCDocument.cloneNode(true);
            newWuc.m_WUCDocument.getDocumentElement().removeAttribute("READONLY");
        } else {
            throw new UserContextException("A null-value parameter was passed at the instantiation of an UserContext object ");
        }
        newWuc.m_WUCDocument.getDocumentElement().setAttribute(UserContext.ATTR_USER, a_userName);
        newWuc.m_WUCDocument.getDocumentElement().setAttribute(UserContext.ATTR_NAME, a_newWucName);
        
        return newWuc;
    }
    
    protected Document getDocument()   {
        return m_WUCDocument;
    }
    public UserContext copyTo(HttpSession a_session, String a_userName, String a_newWUCName) throws UserContextException {
        UserContext newWuc = copy(a_userName, a_newWUCName);
        // With a null session, the copy exists only in memory and nothing is stored.
        if (a_session != null) {
            UserContextPool.getInstance().saveWUCOverride(a_session, newWuc.m_WUCDocument);
        }
        return newWuc;
    }
    
    /**
     * These root attributes identify the context, so setOption leaves them alone. Attempts to set
     * them are ignored without an error.
     */
    private static final String[] FIXED_OPTIONS = new String[] {ATTR_NAME, ATTR_USER, ATTR_VERSION};
    
    public void setOption(String a_option, String a_value) {
        if (!isFixedOption(a_option)) {
            // Option names are upper-cased, so "theme" and "THEME" address the same root
            // attribute. getOption applies the same rule when reading.
            m_WUCDocument.getDocumentElement().setAttribute(a_option.toUpperCase(), a_value);
        }
    }
    public String getOption(String a_option) {
        return m_WUCDocument.getDocumentElement().getAttribute(a_option.toUpperCase());
    }
    private boolean isFixedOption(String a_option) {
        for (int i=0; i<FIXED_OPTIONS.length; i++) {
            // Fixed names are compared ignoring case, so "name" is rejected as well as "NAME".
            if (FIXED_OPTIONS[i].equalsIgnoreCase(a_option)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Equality compares session, user name, WUC name and tenant through the pool's key. Document
     * content plays no part.
     */
    public boolean equals(Object a_uc) {
        if (!(a_uc instanceof UserContext)) {
            return false;
        }
        UserContext uc = (UserContext)a_uc;
        UserContextPool.WUCKey key1 = new UserContextPool.WUCKey(m_session, m_userName, m_WUCName, m_tenant);
        UserContextPool.WUCKey key2 = new UserContextPool.WUCKey(uc.m_session, uc.m_userName, uc.m_WUCName, uc.m_tenant);
        return key1.equals(key2);
    }
}
