/*
 * Builds the session definition for a dynamic form from an XML node and supplies the dynamic
 * variants of the objects the base class asks for through its factory methods. The constructor
 * reads the base information, then derives the overview tab collection, then collects satellite
 * sessions into an index-ordered map, and finally sets up a relatively positioned WFForm.
 * getTabCollection later picks the detail or overview tabs depending on whether the session is in
 * detail. The repeating group is found lazily by a depth-first walk of the group tree and cached
 * in m_repeatingGroupId and m_repeatingGroupInfo, so repeated queries do not search again.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DynSessionDefinition extends SessionDefinition
{
        private static final String GENERAL_CONTEXT       = "general";
        private static final String DESCRIPTION_CONTEXT   = "description";
        private static final String CONTEXT_ATTR          = "CONTEXT";
        private static final String ID_ATTR               = "ID";
        private static final String DESCRIPTION_TAG       = "DESCRIPTION";
        private static final String EMPTY_STRING          = "";
        /**
         * The SAT_ and INDEX_NUMBER tags are compared with equalsIgnoreCase in readOneSatellite,
         * so their case does not matter there, whereas DESCRIPTION, ID and CONTEXT go through
         * case-sensitive DOM lookups.
         */
        private static final String SAT_SESSION_TAG       = "SAT_SESSION";
        private static final String SAT_MODULE_TAG        = "SAT_MODULE";
        private static final String SAT_PACKAGE_TAG       = "SAT_PACKAGE";
        private static final String INDEX_NUMBER_TAG      = "INDEX_NUMBER";

        /**
         * Assigned only by createFormCollection and returned as is by getFormCollection, so it is
         * null until that factory has run.
         */
        private FormCollection       m_formCollection  = null;
        private DynamicTabCollection m_tabCollection   = null;
        /**
         * Used by getTabCollection outside detail; it can be the very same object as
         * m_tabCollection when detail and overview share one tab setting.
         */
        private DynamicTabCollection m_overviewTabCollection = null;
        /**
         * Stays null when the search finds no repeating group.
         */
        private GroupInfo            m_repeatingGroupInfo;
        /**
         * Keyed by satellite index, so values() yields satellites in ascending index order; each
         * value holds the index as text, the session id, the short and the long description.
         */
        private SortedMap<Integer, String[]>  m_satellites;

        /**
         * -1 means the search has not run yet, 0 means it ran and found nothing, any other value
         * is the id of the repeating group found.
         */
        private int                  m_repeatingGroupId= -1; 

        /**
         * The overview tabs are built after readAllInfo because createOverviewTabCollection reads
         * the group collection and m_tabCollection, and it builds its own collection whenever
         * m_tabCollection is still null.
         */
        DynSessionDefinition(Node a_node) throws FormParseException
        {
                setSessionIsDynamic();
                readAllInfo(a_node);

                // Build overviewTabCollection as well
                //
        setOverviewTabCollection(createOverviewTabCollection(a_node));

        // Build Satellite collection, if any
        String sessionName = getSessionInfo().getShortName();
        // The session name is read before the satellites; readSatellites only fills m_satellites
        // and leaves the session info untouched.
        readSatellites(a_node);

                // Just make sure this is executed, and thus set-up
                // correctly.
                //
                WFBackend backend = new WFBackend(sessionName, getSessionInfo().getFocusEventsNeeded()); 

                // The form returned here is not kept in any field.
                WFForm.getInstance(WFForm.Positioning.RELATIVE, backend);
        }


        /*
         * The following create<...> functions are factory methods called
         * from the base-class SessionDefinition.
         */

    @Override
    final WFForm createWFForm()
    {
        // Each call makes a fresh backend through createWFBackend, with the same relative
        // positioning the constructor uses.
        return WFForm.getInstance(WFForm.Positioning.RELATIVE, createWFBackend());
    }
        
        @Override
        final FormCollection createFormCollection(Node a_inDoc)
        throws FormParseException
        {
                FormCollection formCollection = new DynFormCollection(this);
                // The field is set before initialize runs, so getFormCollection already returns
                // this collection while it is initialized, and it stays set even if initialize
                // throws.
                m_formCollection = formCollection;

                formCollection.initialize(a_inDoc);
                return formCollection;
        }

        @Override
        final GroupCollection createGroupCollection(Node a_inDoc)
        throws FormParseException
        {
                GroupCollection groupCollection = new GroupCollection();
                groupCollection.initialize(this, a_inDoc);
                return groupCollection;
        }
    
        @Override
        final GroupInfo createGroupInfo(Node a_node)
        {
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.initialize(this, a_node);
                return groupInfo;
        }
    
    @Override
    final FieldInfo createFieldInfo(FieldCollection a_fieldCollection,
                                                                        Node            a_fieldNode,
                                                                        Node            a_fieldDynamicNode)
    throws FormParseException
    {
        // All four field factories follow the same construct-with-this then initialize pattern;
        // only the concrete class differs (plain, segmented, date, option set).
        FieldInfo fieldInfo = new DynFieldInfo(this);
        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);
        return fieldInfo;
    }

    @Override
    final FieldInfo createSegFieldInfo(FieldCollection a_fieldCollection,
                                                                        Node            a_fieldNode,
                                                                        Node            a_fieldDynamicNode)
    throws FormParseException
    {
        FieldInfo fieldInfo = new DynSegFieldInfo(this);
        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);
        return fieldInfo;
    }

    @Override
    final FieldInfo createDateFieldInfo(FieldCollection a_fieldCollection,
                                                                        Node            a_fieldNode,
                                                                        Node            a_fieldDynamicNode)
    throws FormParseException
    {
        FieldInfo fieldInfo = new DynDateFieldInfo(this);
        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);
        return fieldInfo;
    }

    @Override
    final FieldInfo createOptionSetFieldInfo(FieldCollection a_fieldCollection,
                                                                        Node            a_fieldNode,
                                                                        Node            a_fieldDynamicNode)
    throws FormParseException
    {
        FieldInfo fieldInfo = new OptionSetFieldInfo(this);
        fieldInfo.initialize(a_fieldCollection, a_fieldNode, a_fieldDynamicNode);
        return fieldInfo;
    }
    
    @Override
    final CommandInfo createCommandInfo(Node a_node)
    {
        CommandInfo commandInfo = new DynCommandInfo(this);
        commandInfo.initialize(a_node);
        return commandInfo;
    }

    @Override
    final TabCollection createTabCollection(Node a_inDoc)
    throws FormParseException
    {
        // The detail tabs follow the detail setting of the group collection;
        // createOverviewTabCollection uses the overview setting instead.
        return createTabCollection(a_inDoc,
                                   getSessDefReference().getGroupCollection().subGroupsOnNewTabDetail());
    }
        
        @Override
        final GroupBoxCollection createGroupBoxCollection(Node a_Node)
        {
            // Not relevant for dynamic forms
            //
            return null;
        }
        
        @Override
        final LabelCollection createLabelCollection(Node a_Node)
        {
            // Not relevant for dynamic forms
            //
            return null;
        }
              
    @Override
    final void addSatellites(Form a_form)
    {
        // getSatellites gives null when no satellite was read, and that null is handed to the form
        // unchanged.
        a_form.setSatellites(getSatellites());
    }
    
    @Override
    final boolean isOverviewSession()
    {
        // Without a root group all three representation checks answer false; otherwise only the
        // root group's own representation decides.
        GroupInfo rootGroup;
        if ((rootGroup = getRootGroupInfo()) == null)
        {
            return false;
        }

        return rootGroup.hasRepresentation(Representation.OVERVIEW);
    }

    @Override
    final boolean isZoomSession()
    {
        GroupInfo rootGroup;
        if ((rootGroup = getRootGroupInfo()) == null)
        {
            return false;
        }

        return rootGroup.hasRepresentation(Representation.ZOOM);
        }
    
    @Override
    final boolean isDetailSession()
    {
        GroupInfo rootGroup;
        if ((rootGroup = getRootGroupInfo()) == null)
        {
            return false;
        }

        return rootGroup.hasRepresentation(Representation.DETAIL);
            }

    @Override
    final StatSessionDefinition asStatic()
        throws FormParseException
        {
                // Always throws, so callers must only use it on a static definition; the dynamic
                // side is reached through asDynamic.
                throw new FormParseException("This is not a STATIC object");
        }

    @Override
    final DynSessionDefinition asDynamic()
        {
                return this;
        }

    @Override
    final FormCollection getFormCollection()
    {
        return m_formCollection;
    }

    public Collection<String[]> getSatellites()
    {
        if (this.hasSatellites())
        {
            return m_satellites.values();
        }
        else
        {
            return null;
        }
    }

    public boolean hasSatellites()
    {
        return ((m_satellites != null) &&
                (m_satellites.size() > 0));
    }

        // Returns:
        // - true if the dynamic session has a repeating group
        //
        @Override
        final boolean hasRepeatingGroup()
        {
                // Any positive id counts as a repeating group; 0 (none found) gives false, so for
                // example id 5 gives true.
                return (getRepeatingGroup() > 0);
        }
    
    @Override
    final void setTabCollection(TabCollection a_tabCollection)
    {
        // A collection that is not a DynamicTabCollection makes this cast throw
        // ClassCastException.
        m_tabCollection = (DynamicTabCollection)a_tabCollection;
    }
    
    @Override
    final TabCollection getTabCollection()
    {
        // Starts from the detail tabs, so if inDetail throws, the detail collection is what comes
        // back.
        TabCollection result = m_tabCollection;

        try
        {
            if (! inDetail())
            {
                result = m_overviewTabCollection;
            }
        }

        catch (Throwable th)
        {
            // Continue with default
        }
        
        return result;
    }

    final TabCollection createOverviewTabCollection(Node a_inDoc)
    throws FormParseException
    {
        GroupCollection groupCollection = getSessDefReference().getGroupCollection();
                boolean tabsDetail = groupCollection.subGroupsOnNewTabDetail();
                boolean tabsOverview = groupCollection.subGroupsOnNewTabOverview();

        // A separate overview collection is only built when the two settings differ or no detail
        // collection exists yet; for example with both settings true and detail tabs present, the
        // detail collection itself is returned and shared.
        if ((tabsDetail != tabsOverview) ||
            (m_tabCollection == null))
        {
            return createTabCollection(a_inDoc,
                                       getSessDefReference().getGroupCollection().subGroupsOnNewTabOverview());
        }
        else
        {
            return m_tabCollection;
                }
        }

        // Creates a dynamic tab collection
        //
        // Parameters:
        // - a_inDoc           : The unparsed XML form
        // - a_subGroupsOnNewTab : TRUE if sub-groups have their own tab
        //
    private TabCollection createTabCollection(Node a_inDoc, boolean a_subGroupsOnNewTab)
    throws FormParseException
    {
        TabCollection result = new DynamicTabCollection();
        // Initialized before the root check, so a form without a root group still yields an empty
        // collection rather than null.
        result.initialize(this);
        GroupInfo rootGroup = getGroupCollection().getRootGroupInfo();

        if (rootGroup == null)
        {
            return result;
        }
        
        // A root with one child or none gets a single tab even when sub-groups should go on their
        // own tab; for example a true setting with one child gives a count of 1 and thus one tab
        // for the root group.
        if ((a_subGroupsOnNewTab == false) ||
            (rootGroupChildCount() <= 1))
        {
            // Normal behavior is to create one tab for the entire form.
            // However, if there are no intermediate sub-groups, we might
            // as well keep it one tab, also if the group configuration
            // says otherwise.
            //
            DynamicTabInfo dynamicTabInfo = new DynamicTabInfo();
            dynamicTabInfo.initialize(this, a_inDoc, rootGroup);
            result.addTab(dynamicTabInfo);
        }
        else
        {
            // Only the direct children of the root are walked through their sibling links, and
            // repeating children get no tab of their own.
            for (GroupInfo subGroup = rootGroup.getChildGroupInfo();
                 subGroup != null;
                 subGroup = subGroup.getNextGroupInfo())
            {
                if (subGroup.isRepeating() == false)
                {
                    DynamicTabInfo dynamicTabInfo = new DynamicTabInfo();
                    dynamicTabInfo.initialize(this, a_inDoc, subGroup);
                    result.addTab(dynamicTabInfo);
                }
            }
        }
        
        return result;
    }
    
    private void setOverviewTabCollection(TabCollection a_tabCollection)
    {
        m_overviewTabCollection = (DynamicTabCollection)a_tabCollection;
    }
        
    // Returns the id of the repeating group, or 0 if there is none
    //
    private int getRepeatingGroup()
    {
                // The message is built only when contracts are on and the session is not dynamic;
                // otherwise null is passed.
                Contract.require((!Contract.isOff()) && (!isDynamic())
                ? "only dynamic form can have a repeating group" : null);

        if (m_repeatingGroupId == -1)
        {
            // Called only for its side effect of setting m_repeatingGroupId to 0 or to the id it
            // finds.
            getRepeatingGroupInfo();
        }
        
        return m_repeatingGroupId;
    }

        GroupInfo getRepeatingGroupInfo()
    {
        if (m_repeatingGroupId == -1)
        {
            // Default: there is NO repeating group
            //
            m_repeatingGroupId = 0;
            GroupInfo rootGroup = getRootGroupInfo();
            
            if (rootGroup == null)
            {
                // m_repeatingGroupInfo is left untouched here, so it is still null.
                return null;
            }
            
            if (rootGroup.hasChildGroup())
            {
                // This is a group with at least one group below it
                //
                GroupInfo firstChildOfRoot = rootGroup.getChildGroupInfo();
                findRepeatingGroupInfo(firstChildOfRoot);
            }
        }
        
        // Later calls skip the search and return the cached group, which may be null.
        return m_repeatingGroupInfo;
    }

    /**
     * Depth-first search that stops at the first repeating group it visits. It follows the child
     * of the given group and then the given group's next sibling.
     */
    private void findRepeatingGroupInfo(GroupInfo a_groupInfo)
    {
        if (a_groupInfo.isRepeating())
        {
            // Info and id are set together, and the non-null info is what stops the sibling walk
            // in every pending call.
            m_repeatingGroupInfo  = a_groupInfo;
            m_repeatingGroupId = a_groupInfo.getId();
            return;
        }
        
        GroupInfo childGroupInfo = a_groupInfo.getChildGroupInfo();
        if (childGroupInfo != null)
        {
            findRepeatingGroupInfo(childGroupInfo);
        }
            
        GroupInfo nextGroupInfo = a_groupInfo.getNextGroupInfo();
        // Siblings are only searched while nothing has been found, including in the child subtree
        // just searched; recursion depth grows with both tree depth and the number of siblings.
        if ((m_repeatingGroupInfo == null) && (nextGroupInfo != null))
        {
            findRepeatingGroupInfo(nextGroupInfo);
        }
    }
    
    private int rootGroupChildCount()
    {
        int result = 0;
        GroupInfo rootGroup = getGroupCollection().getRootGroupInfo();

        if (rootGroup == null)
        {
            return 0;
        }
        
        if (rootGroup.hasChildGroup())
        {
            // The first child is counted up front, then one more for each child that has a next
            // sibling; for children A, B, C the loop adds at A and B and stops at C, giving 3.
            result = 1;
            for (GroupInfo rootChild = rootGroup.getChildGroupInfo();
                 rootChild.hasNextGroup();
                 rootChild = rootChild.getNextGroupInfo())
            {
                result++;
            }
        }

        return result;
    }
    
    @Override
    final boolean formHasElementsWithRepresentation()
    {
        GroupInfo         firstChildGroup;
        GroupInfo         nextGroup;
        GroupInfo         rootGroup  = getRootGroupInfo();

        // Any field of the root group itself that survives the filter for the current
        // representation makes the form count as having elements.
        if (filterFieldsWithCurrentRepresenation(rootGroup.getAllFieldsInGroup()).size() > 0)
        {
            return true;
        }
        
        firstChildGroup = rootGroup.getChildGroupInfo();
        if (firstChildGroup != null)
        {
            if (firstChildGroup.matchesRepresentation())
            {
                return true;
            }
            else
            {
                nextGroup = firstChildGroup;
                
                // Only the root's direct children are checked here, starting again with the first
                // child; whether deeper groups count is left to matchesRepresentation.
                while(nextGroup != null)
                {
                    if (nextGroup.matchesRepresentation())
                    {
                        return true;
                    }
                    nextGroup = nextGroup.getNextGroupInfo();
                }
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Reads the the information of the dependent subcomponents (subsessions) in the form
     * 
     * @param rootNode the root node of the document structure containg the information on the form
     */
    private void readSatellites(Node rootNode)
    {
        // Each getFirstElementCalled call returns null when its parent is null, so a missing level
        // anywhere in FORMS, FORM, CHILDREN, SATELLITE_SESSIONS leaves m_satellites null;
        // getElementsByTagName searches all descendants, not only direct children.
        Element rootElement = (Element) rootNode;
        Element element = getFirstElementCalled(rootElement, "FORMS");
        element = getFirstElementCalled(element, "FORM");
        element = getFirstElementCalled(element, "CHILDREN");
        element = getFirstElementCalled(element, "SATELLITE_SESSIONS");
        if (element != null)
        {
                // Every FIELDS element below SATELLITE_SESSIONS, at any depth, describes one
                // satellite, handled in document order.
                NodeList nodeList = element.getElementsByTagName("FIELDS");
                for (int i = 0; i < nodeList.getLength(); i++)
                {
                   Node fieldNode = nodeList.item(i);
                   NodeList fieldChildren = fieldNode.getChildNodes();
                   readOneSatellite(fieldChildren);
                }
        }

    }

    /**
     * reads the information regarding one satellite component (dependent subcomponent, subsession)
     * 
     * @param a_listOfChildren the child nodes containing the information on the satellite
     */
    private void readOneSatellite(NodeList a_listOfChildren)
    {
        // The guards on these locals mean only the first occurrence of each tag is used; later
        // duplicates are skipped.
        int index = -1;
        String pack = null;
        String mod = null;
        String session = null;
        String shortDescription = "";
        String longDescription = "";

        int length = a_listOfChildren.getLength();
        
        for (int i = 0; i < length; i++)
        {
            Node fieldChild = a_listOfChildren.item(i);
            
            if (fieldChild.getNodeType() != Node.ELEMENT_NODE)
            {
                    continue;
            }

            else if ((index < 0) && (fieldChild.getNodeName().equalsIgnoreCase(INDEX_NUMBER_TAG)))
            {
                // The index is one-based in the document and stored zero-based, so a text of " 3 "
                // becomes 2; non-numeric text throws NumberFormatException.
                index = Integer.parseInt(fieldChild.getFirstChild().getNodeValue().trim()) - 1;
            }
            else if ((pack == null) && (fieldChild.getNodeName().equalsIgnoreCase(SAT_PACKAGE_TAG)))
            {
                pack = fieldChild.getFirstChild().getNodeValue().trim();
            }

            else if ((mod == null) && (fieldChild.getNodeName().equalsIgnoreCase(SAT_MODULE_TAG)))
            {
                mod = fieldChild.getFirstChild().getNodeValue().trim();

            }

            else if ((session == null) && (fieldChild.getNodeName().equalsIgnoreCase(SAT_SESSION_TAG)))
            {
                session = fieldChild.getFirstChild().getNodeValue().trim();
                // Descriptions are only looked up under the session element, so a satellite
                // without one keeps empty descriptions.
                String[] descriptions = getTitlesForSatellite((Element) fieldChild);
                shortDescription = descriptions[0];
                longDescription = descriptions[1];
            }
        }
        // The session id is package, module and session name joined with no separator.
        String sessionId = pack + mod + session;
        // The short description falls back first to the long description and then to the session
        // id; for example both empty gives the session id.
        if (StringUtil.isEmpty(shortDescription))
        {
            if (StringUtil.isEmpty(longDescription))
            {
                shortDescription = sessionId;
            }
            else
            {
                shortDescription = longDescription;
            }
        }
        // Without an INDEX_NUMBER the index stays -1, and two satellites with the same index keep
        // only the one added last.
        addSatellite(index, sessionId, shortDescription, longDescription);
    }
    /**
     * Returns the short and long descriptions to the satellite based on the fields of the element.
     * 
     * @param  a_labelElem The Element describing the satellite
     * @return String[0] contains the short description and String[1] contains the long description
     */
    private String[] getTitlesForSatellite(Element a_labelElem)
    {
            String desc1 = EMPTY_STRING;
            String desc2 = EMPTY_STRING;
        if (a_labelElem != null)
        {
                // All DESCRIPTION descendants are scanned, so a later element with the same
                // context overwrites an earlier one; the text comes from the ID attribute, not
                // from element content.
                NodeList list = a_labelElem.getElementsByTagName(DESCRIPTION_TAG);
                int length = list.getLength();
                for (int i = 0; i < length; i++)
                {
                    Element descElem_i = (Element) list.item(i);
                    String text = descElem_i.getAttribute(ID_ATTR);
                    // DOM getAttribute returns an empty string for a missing attribute, so an
                    // element without CONTEXT matches neither context and is ignored.
                    String context = descElem_i.getAttribute(CONTEXT_ATTR);
                if (context.equalsIgnoreCase(DESCRIPTION_CONTEXT))
                {
                    desc2 = text;
                }
                else if (context.equalsIgnoreCase(GENERAL_CONTEXT))
                {
                    desc1 = text;
                }
                }
        }
            
            // Both values start empty and are only replaced by getAttribute results, so these
            // checks keep the result free of nulls.
            if (desc1 == null)
            {
                desc1 = EMPTY_STRING;
            }
            
            if (desc2 == null)
            {
                desc2 = EMPTY_STRING;
            }

            return new String[] {
            desc1,
            desc2};
    }
    
    /**
     * Retrieves the first sub-element with the given a_tagName from the a_parentElement. If none exists,
     * null is returned
     * 
     * @param  a_parentElement
     * @param  a_tagName
     * @return the first Element with the given a_tagName under the given a_parentElement
     */
    private Element getFirstElementCalled(Element a_parentElement, String a_tagName)
    {
        if (a_parentElement != null && StringUtil.notEmpty(a_tagName))
        {
                NodeList nodeList = a_parentElement.getElementsByTagName(a_tagName);
                // item(0) on an empty list returns null, which is how a missing tag turns into a
                // null result; the match may sit at any depth below the parent.
                return (Element) nodeList.item(0);
        }
        return null;
    }

    /**
     * Add a satellite. a_satellite may not be null.
     * 
     * @param an_index position of the satellite
     * @param a_satellite name of a dependent session
     * @param a_shortDesc
     * @param a_longDesc
     */
    public void addSatellite(int an_index, String a_satellite, String a_shortDesc, String a_longDesc)
    {
        // Because && binds tighter than ?:, the message is only built when contracts are on and
        // a_satellite is null.
        Contract.require(!Contract.isOff() && a_satellite == null ? "Null argument not allowed" : null);
        if (m_satellites == null)
        {
                m_satellites  = new TreeMap<Integer, String[]>();
        }
        String[] satelliteInfo = new String[] {
            Integer.toString(an_index), a_satellite, a_shortDesc, a_longDesc};
        // TreeMap.put replaces any earlier satellite at the same index; the first array slot
        // repeats the key as text so values() carry their own index.
        m_satellites.put(an_index, satelliteInfo);
    }
}
