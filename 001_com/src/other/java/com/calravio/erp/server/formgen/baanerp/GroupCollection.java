package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFGroupStructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Groups are keyed by the decimal string of their id, so lookups by int go through String.valueOf,
 * for example 3 becomes "3".
 */
class GroupCollection extends InfoObject implements IWFGroupStructure
{
    // tag names
    private static final String FIELDS_TAG = "FIELDS";
    private static final String ROOT_TAG = "ROOT";
    private static final String FORMS_TAG = "FORMS";
    private static final String FORM_TAG = "FORM";
    private static final String CHILDREN_TAG = "CHILDREN";
    private static final String FORM_GROUPS_TAG = "FORM_GROUPS";
    
    // Xpath navigation paths
    private static final String [] ROOT_FORMS_FORM_CHILDREN_FORM_GROUPS_PATH = new String [] { ROOT_TAG, FORMS_TAG, FORM_TAG, CHILDREN_TAG, FORM_GROUPS_TAG };

    final private Map<String, GroupInfo> m_groupInfos = new HashMap<String, GroupInfo>();
    private Map<String, List<String>> m_structureMap;
    private boolean m_subGroupsOnNewTabDetail = false;
    private boolean m_subGroupsOnNewTabOverview = false;

    /**
     * Initialize GroupCollection from session definition.
     * It should only be done once per object
     * @param sessDef
     * @param inDoc DOM of form definition
     * @throws FormParseException
     */
    final void initialize(SessionDefinition sessDef, Node inDoc) throws FormParseException
    {
        setSessDefReference(sessDef);
        // Groups, tab flags and view-field propagation are read only for dynamic session
        // definitions; otherwise the collection stays empty and both flags stay false.
        if (sessDef.isDynamic())
        {
            readAllGroupInfo(inDoc);
            setSubGroupsOnNewTab();
            // Runs after the groups are read because it starts from each group's first field.
            processDependentOnParent();
        }
    }

    /**
     * Populates the GroupInfo objects for the form.
     * @param inDoc DOM of form definition
     * @throws FormParseException on XML parsing errors
     */
    private void readAllGroupInfo(Node inDoc) throws FormParseException
    {
        // parse the set of XML elements under the /ROOT/FORMS/FORM/CHILDREN/FORM_GROUPS subtree
        Element groupsElement = (Element) Util.matchPath(inDoc, ROOT_FORMS_FORM_CHILDREN_FORM_GROUPS_PATH);
        // The message is non-null only when contracts are enabled and the element is missing; with
        // contracts off a missing FORM_GROUPS element reaches the next line as null and fails
        // there.
        Contract.require(!Contract.isOff() && groupsElement == null ? "FORM_GROUPS tag may occur only once" : null);

        // Get all FIELDS elements below the groupsElement
        NodeList groupnList = groupsElement.getElementsByTagName(FIELDS_TAG);

        // create an array of GroupInfo
        for (int i = 0; i < groupnList.getLength(); i++)
        {
        	GroupInfo groupInfo = newGroupInfo(groupnList.item(i));
        	// A later FIELDS element with the same id replaces the earlier one.
        	m_groupInfos.put(String.valueOf(groupInfo.getId()), groupInfo);
        }
        // With no groups the structure map stays null, and getStructure then returns an empty
        // map.
        if(!m_groupInfos.isEmpty())
        	initializeGroupStructureMap();
    }
    
    private void initializeGroupStructureMap()
    {
    	Map<String, List<String>> structureMap = new HashMap<String, List<String>>();
    	// Group 1 is taken as the root; groups not reachable from it through child and next links
    	// get no entry in the structure map.
    	fillStructure(1, structureMap);
        
        // All lists in the map need to be non-modifiable. If a list is null
        // there is just no group with that name
        for (Map.Entry<String, List<String>> entry: structureMap.entrySet()) {
            List<String> list = entry.getValue();
            if (list != null) {
                // Replacing the value of an existing key is not a structural change, so the entry
                // set can be walked while this runs.
                structureMap.put(entry.getKey(), Collections.unmodifiableList(list));
            }
        }
        
        m_structureMap = Collections.unmodifiableMap(structureMap);
    	
    }

    private void fillStructure(final int id, final Map<String, List<String>> structureMap)
    {
        // Only the first visit creates the list, so a group reached twice keeps one list and a
        // second walk appends its children again.
        if (!structureMap.containsKey(String.valueOf(id))) {
            structureMap.put(String.valueOf(id), new ArrayList<String>());
        }
        
    	GroupInfo groupInfo = getGroupInfo(id);
    	if(groupInfo != null)
        {
	   		int firstChild = groupInfo.getChildGroup();
	   		if(firstChild > 0)
	   		{
	   			   List<String> childList = structureMap.get(String.valueOf(id));
	   			   
        	       // build the list of child groups
	   		       childList.add(String.valueOf(firstChild));
	   		       // A child id with no matching FIELDS element has no next group.
	   		       GroupInfo firstChildGroupInfo = getGroupInfo(firstChild);
	   		       //child group list contains all the child tabs of firstChild
				   fillStructure(firstChild, structureMap);

				   
	   		       //Next is the next tab in the form group
				   int nextGroup = firstChildGroupInfo != null ? firstChildGroupInfo.getNextGroup() : 0;
				   // Siblings form a chain through getNextGroup ending at 0 or a missing id; a
				   // chain that loops back never ends.
				   while(nextGroup > 0)
				   {
					   childList.add(String.valueOf(nextGroup));
					   // Recursion depth follows the nesting depth of the groups, and every
					   // sibling is expanded before the next link is followed.
					   fillStructure(nextGroup, structureMap);
					   GroupInfo nextGroupInfo =  getGroupInfo(nextGroup);
					   if(nextGroupInfo != null)
						   	nextGroup = nextGroupInfo.getNextGroup();
					   else
						    nextGroup = 0;
				   }
	   		
	   		  }
        }
    	
    }
    /**
     * @param node XML subtree node
     * @return concrete realization of GroupInfo for ERP
     * @throws FormParseException
     */
    final GroupInfo newGroupInfo(final Node node) throws FormParseException
    {
    	return getSessDefReference().asDynamic().createGroupInfo(node);
    }

    /**
     * @return the set of objects that contain group information; the set could be empty, but not be null
     */
    final Collection<GroupInfo> getGroupInfo()
    {
        return m_groupInfos.values();
    }
    
    /**
     * @return the group info of the top-level group
     */
    final GroupInfo getRootGroupInfo()
    {
        return getGroupInfo(1);
    }

    /**
     * @param id
     * @return the group info with the given id, or null if there is none
     */
    final GroupInfo getGroupInfo(final int id)
    {
        return m_groupInfos.get(String.valueOf(id));
    }
    
    final boolean subGroupsOnNewTab() {
    	boolean result = false;
    	// Picks the detail or overview flag from the current view mode.
    	if (inDetail()) {
    		result = m_subGroupsOnNewTabDetail;
    	} else {
    		result = m_subGroupsOnNewTabOverview;
    	}
    	return result;
    }
    
    final boolean subGroupsOnNewTabDetail() {
    	return m_subGroupsOnNewTabDetail;
    }
    
    final boolean subGroupsOnNewTabOverview() {
    	return m_subGroupsOnNewTabOverview;
    }
    
    /**
     * Determine the m_subGroupsOnNewTabDetail and m_subGroupsOnNewTabOverview fields based on root group information.
     */
    private void setSubGroupsOnNewTab() {
    	GroupInfo groupInfo = getRootGroupInfo();
    	if(groupInfo != null) {
            m_subGroupsOnNewTabDetail = groupInfo.subGroupsOnNewTabDetail();
            m_subGroupsOnNewTabOverview = groupInfo.subGroupsOnNewTabOverview();
    	}
    }
    
    /**
     * Processing a field may cause the dependencies of other fields to change
     * Since the group collection constructor does not have the insertion field list, we will use the 
     * sequence number and call on the instance of the field as processed in the session definition class
     */
    private void processDependentOnParent()
    {
    	Collection groups = getGroupInfo();
    	Iterator iter  = groups.iterator();
    	while(iter.hasNext())
    	{
    		GroupInfo group = (GroupInfo)iter.next();
    		// The lookup is a linear scan of the first form's fields, so each call costs one pass
    		// over that list.
    		DynFieldInfo field = (DynFieldInfo)getFieldInfoOnSeqNo(group.getFirstField());
    		
    		if(field != null)
    			processDependentNextFields(field);
    	}
    }
    private void processDependentNextFields(DynFieldInfo field)
    {
    	if(field != null)
    	{
    		processDependentChildFields(field);
    		int nextFieldId = 0;
    		// Next fields are walked by recursion, so a long chain of siblings grows the stack by
    		// one frame per field.
    		if((nextFieldId = field.getNextField()) != 0)
    			processDependentNextFields((DynFieldInfo)getFieldInfoOnSeqNo(nextFieldId));
    	}
    	
    }
    private void processDependentChildFields(DynFieldInfo field)
    {
    	int childFieldId = 0;
    	if((childFieldId = field.getChildField()) != 0)
    	{
    		DynFieldInfo childFieldInfo = (DynFieldInfo)getFieldInfoOnSeqNo(childFieldId);
    		
    		// A view field marks a dependent child as a view field, and the check continues down
    		// the child chain so the effect can pass several levels deep.
    		if(field.isViewFieldOrDependsOnOne() && childFieldInfo.isDependentOnParentOrPrevious())
    		    childFieldInfo.setViewField(true);
    		
    		// A child id with no matching field yields null here and fails on the next field
    		// access.
    		processDependentChildFields(childFieldInfo);
    	}
    }
    
    final FieldInfo getFieldInfoOnSeqNo(int seqNo)
    {
    	FieldInfo result = null;
    	Iterator i = getSessDefReference().getFieldInfoOnFirstForm().iterator();
    	
    	while(i.hasNext())
    	{
    		FieldInfo fieldInfo = (FieldInfo)i.next();
    		// The first field whose sequence value matches wins; null means no field on the first
    		// form has it.
    		if(fieldInfo.getSequenceMode() == seqNo)
    		{
    			result = fieldInfo;
    			break;
    		}
    	}
    	return result;
    }

	/**
	 * {@inheritDoc}
	 * 
	 * For ERP, the only ids of interest are the ones defined in the
	 * form_groups element of the xml.
	 */    	
    public String [] getIds ()
    {
    	Set<String> idSet = m_groupInfos.keySet();
    	// Order of ids follows the hash map and is not the form order.
    	return idSet.toArray(new String[idSet.size()]);
    }

	private Map<String, List<String>> cloneStructureMap () {
        // In case some component gets hold on the map and calls one of the
        // modifying methods, we return a deep copy here.
        Map<String, List<String>> clonedMap = m_structureMap == null ? new HashMap<String, List<String>>() : new HashMap<String, List<String>>(m_structureMap);
        for (Map.Entry<String, List<String>> entry: clonedMap.entrySet()) {
            List<String> list = entry.getValue();
            // Each list is copied into a new modifiable list, so callers may change the result
            // without touching the stored unmodifiable lists.
            clonedMap.put(entry.getKey(), new ArrayList<String>(list));
        }
		return clonedMap;
	}
    
	/**
	 * {@inheritDoc}
	 * 
	 * For ERP, the only groups of interest are the ones defined in the
	 * form_groups element of the xml.
	 */    	
    public Map<String, List<String>> getStructure ()
    {
    	return cloneStructureMap();
    }

}
