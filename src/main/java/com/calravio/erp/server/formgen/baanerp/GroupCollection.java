package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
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
 * Class GroupCollection
 *
 * Class which collects all GroupInfos and provides access to them.
 * 
 */
class GroupCollection extends InfoObject implements IWFGroupStructure
{
    private static final String FIELDS_TAG = "FIELDS";
    private static final String ROOT_TAG = "ROOT";
    private static final String FORMS_TAG = "FORMS";
    private static final String FORM_TAG = "FORM";
    private static final String CHILDREN_TAG = "CHILDREN";
    private static final String FORM_GROUPS_TAG = "FORM_GROUPS";

    /**
     * Path from the document root down to the single FORM_GROUPS element that holds one FIELDS
     * element per group.
     */
    private static final String[] ROOT_FORMS_FORM_CHILDREN_FORM_GROUPS_PATH = {
        ROOT_TAG, FORMS_TAG, FORM_TAG, CHILDREN_TAG, FORM_GROUPS_TAG };

    /**
     * Keyed by the group id as a decimal string, so int lookups must go through String.valueOf.
     */
    private final Map<String, GroupInfo> m_groupInfos = new HashMap<String, GroupInfo>();

    private Map<String, List<String>> m_structureMap;
    private boolean m_subGroupsOnNewTabDetail = false;
    private boolean m_subGroupsOnNewTabOverview = false;

    /**
     * Groups are read only for dynamic sessions; otherwise the map stays empty and the structure
     * map stays null.
     */
    final void initialize(SessionDefinition a_sessDef, Node a_inDoc) throws FormParseException
    {
        setSessDefReference(a_sessDef);
        if (a_sessDef.isDynamic())
        {
            // Order matters: groups must be loaded before the root's tab flags are copied and
            // before dependent fields are adjusted.
            readAllGroupInfo(a_inDoc);
            setSubGroupsOnNewTab();
            processDependentOnParent();
        }
    }

    private void readAllGroupInfo(Node a_inDoc) throws FormParseException
    {
        Element groupsElement = (Element) Util.matchPath(a_inDoc, ROOT_FORMS_FORM_CHILDREN_FORM_GROUPS_PATH);
        // Only checked while contracts are on; with contracts off a missing element fails with a
        // NullPointerException on the next line.
        Contract.require(!Contract.isOff() && groupsElement == null ? "FORM_GROUPS tag may occur only once" : null);
        NodeList groupnList = groupsElement.getElementsByTagName(FIELDS_TAG);
        for (int i = 0; i < groupnList.getLength(); i++)
        {
            GroupInfo groupInfo = newGroupInfo(groupnList.item(i));
            // A later FIELDS element with the same id replaces the earlier one.
            m_groupInfos.put(String.valueOf(groupInfo.getId()), groupInfo);
        }
        if (!m_groupInfos.isEmpty())
        {
          // With no groups the structure map is never built, so getStructure returns an empty
          // map.
          initializeGroupStructureMap();
        }
    }

    private void initializeGroupStructureMap()
    {
        Map<String, List<String>> structureMap = new HashMap<String, List<String>>();
        // define root group
        fillStructure(1, structureMap);
        for (Iterator<Map.Entry<String, List<String>>> i = structureMap.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<String, List<String>> entry = i.next();
            List<String> list = entry.getValue();
            if (list != null)
            {
                // Replacing the value of an existing key is not a structural change, so iterating
                // the entry set while doing this is allowed.
                structureMap.put(entry.getKey(), Collections.unmodifiableList(list));
            }
        }
        m_structureMap = Collections.unmodifiableMap(structureMap);
    }

    /**
     * Walks the child/next links depth-first; every visited id gets an entry, with an empty list
     * for leaves. The links must not form a cycle, or the recursion never ends.
     */
    private void fillStructure(int a_id, Map<String, List<String>> a_structureMap)
    {
        if (!a_structureMap.containsKey(String.valueOf(a_id)))
        {
            a_structureMap.put(String.valueOf(a_id), new ArrayList<String>());
        }
        GroupInfo groupInfo = getGroupInfo(a_id);
        if (groupInfo == null)
            return;
        int firstChild = groupInfo.getChildGroup();
        if (firstChild <= 0)
            return;
        List<String> childList = a_structureMap.get(String.valueOf(a_id));
        childList.add(String.valueOf(firstChild));
        // If the first child id has no GroupInfo, the recursive call returns early and no
        // siblings are followed.
        GroupInfo firstChildGroupInfo = getGroupInfo(firstChild);
        fillStructure(firstChild, a_structureMap);
        int nextGroup = firstChildGroupInfo != null ? firstChildGroupInfo.getNextGroup() : 0;

        // Siblings are chained through getNextGroup; an id of zero or less, or an unknown id, ends
        // the chain.
        while (nextGroup > 0)
        {
            childList.add(String.valueOf(nextGroup));
            fillStructure(nextGroup, a_structureMap);
            GroupInfo nextGroupInfo = getGroupInfo(nextGroup);
            if (nextGroupInfo != null)
            {
                nextGroup = nextGroupInfo.getNextGroup();
            }
            else
            {
                nextGroup = 0;
            }
        }
    }

    final GroupInfo newGroupInfo(Node a_node) throws FormParseException
    {
        return getSessDefReference().asDynamic().createGroupInfo(a_node);
    }

    final Collection<GroupInfo> getGroupInfo()
    {
        return m_groupInfos.values();
    }

    final GroupInfo getRootGroupInfo()
    {
        return getGroupInfo(1);
    }

    final GroupInfo getGroupInfo(int a_id)
    {
        return m_groupInfos.get(String.valueOf(a_id));
    }

    final boolean subGroupsOnNewTab()
    {
        boolean result = false;
        // The view flag picks between the detail and overview settings taken from the root group.
        if (inDetail())
        {
            result = m_subGroupsOnNewTabDetail;
        }
        else
        {
            result = m_subGroupsOnNewTabOverview;
        }
        return result;
    }

    final boolean subGroupsOnNewTabDetail()
    {
        return m_subGroupsOnNewTabDetail;
    }

    final boolean subGroupsOnNewTabOverview()
    {
        return m_subGroupsOnNewTabOverview;
    }

    private void setSubGroupsOnNewTab()
    {
        GroupInfo groupInfo = getRootGroupInfo();
        if (groupInfo != null)
        {
            m_subGroupsOnNewTabDetail = groupInfo.subGroupsOnNewTabDetail();
            m_subGroupsOnNewTabOverview = groupInfo.subGroupsOnNewTabOverview();
        }
    }

    private void processDependentOnParent()
    {
        GroupInfo group;
        DynFieldInfo field;
        for (Iterator<GroupInfo> i = getGroupInfo().iterator(); i.hasNext();)
        {
            group = i.next();
            // Fields are matched by sequence number on the first form only; groups whose first
            // field is not found there are skipped.
            field = (DynFieldInfo) getFieldInfoOnSeqNo(group.getFirstField());
            if (field != null)
                processDependentNextFields(field);
        }
    }

    private void processDependentNextFields(DynFieldInfo a_field)
    {
        if (a_field != null)
        {
            processDependentChildFields(a_field);
            int nextFieldId = 0;
            
            // Recursion depth grows with the length of the next-field chain.
            if ((nextFieldId = a_field.getNextField()) != 0)
                processDependentNextFields((DynFieldInfo) getFieldInfoOnSeqNo(nextFieldId));
        }
    }

    private void processDependentChildFields(DynFieldInfo a_field)
    {
        int childFieldId = 0;
        // Walks the whole child chain below the field, so a dependent child of a view-only parent
        // also marks its own dependent children.
        if ((childFieldId = a_field.getChildField()) != 0)
        {
            // Assumes every nonzero child id resolves to a field; a null here throws on the next
            // call.
            DynFieldInfo childFieldInfo = (DynFieldInfo) getFieldInfoOnSeqNo(childFieldId);
            // if current field is a parent field being only in view mode we
            // have to check whether child field
            // is also in view only. The information whether a field is to be
            // shown in view modus only can be
            // taken from the DynFieldInfo.
            // if the child field depends on its parent or previous field we set
            // its buildarea to VIEW, since the parent is visible only in view modus.
            if (a_field.isViewFieldOrDependsOnOne() && childFieldInfo.isDependentOnParentOrPrevious())
                childFieldInfo.setBuildArea(BuildArea.VIEW);
            processDependentChildFields(childFieldInfo);
        }
    }

    /**
     * Returns the FieldInfo of the first form with the given sequence number,
     * or null if there is none.
     */
    final FieldInfo getFieldInfoOnSeqNo(int a_seqNo)
    {
        FieldInfo result = null;
        FieldInfo fieldInfo;
        for (Iterator<? extends FieldInfo> i = getSessDefReference().getFieldInfoOnFirstForm().iterator(); i.hasNext();)
        {
            fieldInfo = i.next();
            // Linear search; the first match wins if several fields share a sequence number.
            if (fieldInfo.getSequenceMode() == a_seqNo)
            {
                result = fieldInfo;
                break;
            }
        }
        return result;
    }

    /**
     * @return array of id's as String for each group available,
     * if no groups are defined an empty array will be returned never null
     */
    public String[] getIds()
    {
        Set<String> idSet = m_groupInfos.keySet();
        return idSet.toArray(new String[idSet.size()]);
    }

    /**
     * Returns a copy of m_structureMap. The copy is returned in order to make sure
     * the structure of the groups used by webtop is not changed. The lists in
     * the map entries are copied too.
     */
    private Map<String, List<String>> cloneStructureMap()
    {
      // Copying both the map and each list means callers can edit the result without touching the
      // cached structure.
      Map<String, List<String>> clonedMap = m_structureMap == null ? new HashMap<String, List<String>>() : new HashMap<String, List<String>>(m_structureMap);
        for ( Iterator<Map.Entry<String, List<String>>> i = clonedMap.entrySet().iterator();i.hasNext();)
        {
            Map.Entry<String, List<String>> entry = i.next();
            List<String> list = entry.getValue();
            clonedMap.put(entry.getKey(),new ArrayList<String>(list));
        }
        return clonedMap;
    }
    
    /**
     * Method getStructure
     *
     *
     * @return a Map with String keys(group ids) and associated List value. It represents the
     *         structure of the groups or more specific the relationship between group and subgroups
     *         For example: There is a group structure like this:
     *                          ROOTGROUP
     *                               |
     *                       _________________
     *                       |               |
     *                     GROUP2         GROUP3
     *
     *        Then the structure map would have the following entries:
     *        "1"     ->  "2","3"
     *        "1" is the key (id of the group) and "2" and "3" the list
     *        which's each member represents a subgroup.
     */
    public Map<String, List<String>> getStructure()
    {
      return cloneStructureMap();
    }
}
