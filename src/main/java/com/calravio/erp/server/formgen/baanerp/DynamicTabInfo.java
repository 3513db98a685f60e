/*
 * Models one tab page of a dynamic session form, driven by a tab GroupInfo and the form's input
 * DOM. initialize must run first: it stores the session definition, the tab group and the DOM. It
 * gathers the tab group and its subgroups, builds the group tree, and then reads the form
 * commands, keeping those bound to the gathered groups. build then picks a layout by mode:
 * overview and zoom build view fields plus a WFGrid, satellite builds a grid over every area, and
 * any other mode builds group boxes. Representation and checkbox queries go to the tab group.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFGrid;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DynamicTabInfo extends TabInfo {
	
	
	/**
	 * This comparator is used to order the subgroups in a dynamic 
	 * session by id.
	 */
	private static class GroupComparator implements Comparator<GroupInfo> {
		
		@Override
		public int compare (GroupInfo a_firstGroupInfo, GroupInfo a_secondGroupInfo) {
			// Orders groups by ascending id; for example, ids 3 and 7 give -4, so the group with
			// id 3 sorts first.
			return a_firstGroupInfo.getId() - a_secondGroupInfo.getId();
		}
	}
	
	private static final String ROOT_TAG = "ROOT";
	private static final String FORMS_TAG = "FORMS";
	private static final String FORM_TAG = "FORM";
	private static final String CHILDREN_TAG = "CHILDREN";
	private static final String FORM_COMMANDS_TAG = "FORM_COMMANDS";
    
    /**
     * Element path from the document root to the form-commands node; readGroupCommands hands it to
     * Util.matchPath.
     */
    private static final String[] ROOT_FORMS_FORM_CHILDREN_FORM_COMMANDS_PATH   =
    	{ROOT_TAG, FORMS_TAG, FORM_TAG, CHILDREN_TAG, FORM_COMMANDS_TAG};
    
    private static final String FIELDS_TAG = "FIELDS";
    
    private static final Comparator<GroupInfo> s_groupComparator = new GroupComparator();

    //- LOG
    private static Logger LOG = Logger.getLogger(DynamicTabInfo.class);


    ////
    //// data members
    ////
    
	private GroupInfo     m_tabGroupInfo;
	
	/**
	 * Built lazily by getGroupInfoTree and then reused. The root is the tab group, with no left
	 * subtree and the compiled child-group tree on the right.
	 */
	private BinaryTree    m_groupInfoTree;
	
    /**
     * Input DOM kept from initialize for readGroupCommands.
     */
    private Node          m_inDoc;

	/**
	 * Stays null until initialize reaches readGroupCommands. After that it is a collection, which
	 * is empty when the document has no commands node.
	 */
	private CommandCollection m_tabCommandCollection;
	
	/**
	 * Checkbox field cached on the first call to getCheckBoxWFDataSource or getCheckBoxLabel, and
	 * shared by both.
	 */
	private DynFieldInfo  m_checkBoxOnTab;


    ////
    //// initialization
    ////
	  
    final void initialize(SessionDefinition a_sessDef, Node a_inDoc, GroupInfo a_groupInfo)
    	 throws FormParseException {
    	
    	// Set first, because every later step reaches the session definition through
    	// getSessDefReference.
    	setSessDefReference(a_sessDef);
    	
   	 	// Contract.require is given null when contracts are off or the group is not repeating, and
   	 	// a message otherwise. So a repeating tab group fails only while contracts are enabled.
   	 	Contract.require((Contract.isOff() || ! a_groupInfo.isRepeating()) ? null :
				"A repeating group cannot be a tab");
			
    	setTabGroupInfo(a_groupInfo);

    	m_inDoc = a_inDoc;
		
    	// The false flag leaves out the tab group and any subgroups if they are repeating.
    	List<GroupInfo> commandGroups = readThisAndAllSubGroups(a_groupInfo, false);
		if (hasRepeatingGroup()) {
			GroupInfo previousGroup = getTabGroupInfo().getPreviousGroupInfo();
			// When the tab follows the root group or a repeating group, the repeating group's
			// subtree is added, including its repeating members. Each part is sorted by id, but
			// the joined list is not sorted again.
			if (previousGroup != null && (previousGroup.isRootGroup() || previousGroup.isRepeating())) {
				List<GroupInfo> repeatingGroups = readThisAndAllSubGroups(getRepeatingGroupInfo(), true);
				commandGroups.addAll(repeatingGroups);
			}
		}
		
		//need to read in and build the group info tree first as this relies on
		//all the child/next group stuff to be set up
		getGroupInfoTree();
		
		//this needs to be called after the childGroupInfo/nextGroup stuf is set up
		readGroupCommands(commandGroups);
    }
    
    final BinaryTree getGroupInfoTree() {
        if (m_groupInfoTree == null) {
            BinaryTree rightTree = null;
            if (m_tabGroupInfo.hasChildGroup()) {
                GroupInfoTreeCompiler groupTreeCompiler = new GroupInfoTreeCompiler(
                        getSessDefReference().getGroupCollection().getGroupInfo());
                // rightTree stays null when the tab group has no child.
                rightTree = groupTreeCompiler.getTree(m_tabGroupInfo.getChildGroupInfo());
            }
            m_groupInfoTree = new BinaryTree(m_tabGroupInfo, null, rightTree);
        }
        return m_groupInfoTree;
    }
    
    
    private void readGroupCommands(Collection<GroupInfo> a_subGroupSet) throws FormParseException {
    	// Replaced on every call, so commands from an earlier read are dropped.
    	m_tabCommandCollection = new CommandCollection(getSessDefReference());
		
    	Node groupCommandsNode = Util.matchPath(getInDoc(), 
    		ROOT_FORMS_FORM_CHILDREN_FORM_COMMANDS_PATH);

    	if (groupCommandsNode == null) {
    		return;
    	}
    	// getElementsByTagName matches FIELDS elements at any depth below the commands node, in
    	// document order.
    	NodeList nodeList = ((Element)groupCommandsNode).getElementsByTagName(FIELDS_TAG);
    		
    	int length = nodeList.getLength();
    	for (int i = 0; i < length; i++) {
    		// A CommandInfo is created for every FIELDS element, but it is only added when its
    		// bind object equals a group id. Because the loop does not stop at the first match, it
    		// is added once for each group in the list with that id.
    		CommandInfo commandInfo = m_tabCommandCollection.newCommandInfo(nodeList.item(i));
    			
    		for (GroupInfo groupInfo : a_subGroupSet) {
	    		if (commandInfo.getBindObject() == groupInfo.getId()) {
	    			m_tabCommandCollection.addCommandInfo(commandInfo);
	    		}
    		}
    	}
    }

    /**
	 * Gets all the subgroups of a_groupInfo - it's subgroups, and its subsubgroups. etc.
	 * also sorts the subgroups by id.
	 * @param a_groupInfo
	 * @return result
	 */
    private List<GroupInfo> readThisAndAllSubGroups(GroupInfo a_groupInfo, boolean a_includeRepeating) {
    	List<GroupInfo> result = new ArrayList<GroupInfo>();
    	// The starting group is kept only if it is not repeating or repeating groups are
    	// requested. readSubGroup adds whatever group it is given, so the first child is added
    	// either way.
    	if (!a_groupInfo.isRepeating() || a_includeRepeating) {
    		result.add(a_groupInfo);
    	}
    	
    	GroupInfo childGroup = a_groupInfo.getChildGroupInfo();
    	if (childGroup != null) {
    		readSubGroup(result, childGroup, a_includeRepeating);
    	}

    	// The result is ordered by id, not by its position in the tree.
    	Collections.sort(result, s_groupComparator);
    	return result;
    	
    }
    
   /**
	* @param a_result, the list so far, to which a_groupInfo - this subgroup - and all
	* its subgroups will be added.
	* @param a_groupInfo , this subgroup and its subgroups will be added to the 
	* subgroup list
	*
	*/
    private void readSubGroup(List<GroupInfo> a_result, GroupInfo a_groupInfo, boolean a_includeRepeating) {
		//add this subgroup
		a_result.add(a_groupInfo);
    	
		//read in next group
		GroupInfo groupInfo = a_groupInfo.getNextGroupInfo();
		// Depth-first walk that follows the next-group chain before the child. When
		// a_includeRepeating is false, a repeating group is skipped together with everything
		// beneath it.
		if (groupInfo != null && (!groupInfo.isRepeating() || a_includeRepeating)) {
			readSubGroup(a_result, groupInfo, a_includeRepeating);
		}

		//read in child group
		groupInfo = a_groupInfo.getChildGroupInfo();
		if (groupInfo != null && (!groupInfo.isRepeating() || a_includeRepeating)) {
			readSubGroup(a_result, groupInfo, a_includeRepeating);
		}

	}
    
    
    ////
	//// IBuildable
	////

	/**
	 * Build this tab page.
	 */
	@Override
	final void build(IWFContainerFactory a_wfContainerFactory) throws FormParseException {
		// Build all fields controlled by this Groupbox, that is fields for
		// which container.equals(this).
		// If a field is in the tab collection, we only have to build it on the
		// first tab of that collection.
				
		DynamicTabCollection tabCollection = getTabCollection();
		
		// Overview and zoom share the grid-based layout.
		if (inOverview() || inZoom()) {
			// A multi-tab form builds view fields per tab. A single-tab form builds them all
			// through buildViewFields.
			if (tabCollection.hasMultipleTabs()) {
				buildMultipleTabsTabViewFields(a_wfContainerFactory);
			} else {
				buildViewFields(a_wfContainerFactory);
			}
			
			//just build a WFGrid over the indexfields/regular fields
			WFGrid wfGrid = createWFGrid(a_wfContainerFactory);
			// With dynamic index switching and no rich view, the current index's builder puts the
			// index fields into the INDEXGRID area. The area set passed to the group traversal
			// then holds only REGULAR, so those fields are not built twice.
			if (hasDynamicIndexSwitching() && ! hasRichView()) {
				// Stays an empty immutable list unless the form has a repeating group and several
				// tabs.
				Collection<DynFieldInfo> tabFields = Collections.emptyList();
				
				if (hasRepeatingGroup() && getTabCollection().hasMultipleTabs()) {
					tabFields = new ArrayList<DynFieldInfo>(getAllRepeatingGroupFieldInfos());
				}
				
				List<DynFieldInfo> filteredTabFields = filterFieldsWithCurrentRepresenation(tabFields);
				
				// Only the first tab adds the tab tree's index fields. A field must match the
				// representation, its group must match recursively, it must not already be among
				// the repeating fields, and its name must be new. For example, two index fields
				// both named item in different subgroups yield only the first.
				if (equals(getTabCollection().getFirstTab())) {
					List<DynFieldInfo> allFields = getAllGroupFieldInfos(getTabGroupInfo());
					List<String> addedNames = new ArrayList<String>();
					if (allFields != null) {
					    for (DynFieldInfo fieldInfo : allFields) {
					    	if (fieldInfo.isIndexField()) {
					    		if (fieldInfo.matchesRepresentation()) {
					    			if (fieldInfo.getGroupInfo().matchesRepresentationRecursive()) {
					    				if (!tabFields.contains(fieldInfo)) {
					    					String fieldName = fieldInfo.getName().intern();
					    					if (!addedNames.contains(fieldName)) {
					    						filteredTabFields.add(fieldInfo);
					    						addedNames.add(fieldName);
					    					}
					    				}
					    			}
					    		}
					    	}
					    }
					}
				}
				Index currentIndex = getSessDefReference().getCurrentIndex();
				// Without a current index, no index fields reach the grid.
				if (currentIndex != null) {
					currentIndex.getIndexFieldBuilder().
						build(wfGrid, BuildArea.INDEXGRID, filteredTabFields);
				}
				
				BuildAreaSet regularAreaSet = new BuildAreaSet(BuildArea.REGULAR);
				
				// The repeating group is built into the grid before the tab's own fields.
				tabCollection.buildOverviewRepeatingGroup(wfGrid, regularAreaSet);
				buildOverviewFields(wfGrid, regularAreaSet);
			} else {
				BuildAreaSet regularAndGridAreaSet = new BuildAreaSet(BuildArea.REGULAR, BuildArea.INDEXGRID);
				tabCollection.buildOverviewRepeatingGroup(wfGrid, regularAndGridAreaSet);
				buildOverviewFields(wfGrid, regularAndGridAreaSet);
			}
		} else if (inSatellite()) {
			//just build a WFGrid over the indexfields/regular fields

			WFGrid wfGrid = createWFGrid(a_wfContainerFactory);

			// Satellite mode puts regular, view and both index areas into one grid.
			BuildAreaSet allAreaSet = new BuildAreaSet(
					BuildArea.REGULAR, BuildArea.INDEXGRID,
					BuildArea.VIEW, BuildArea.INDEXVIEW);
			tabCollection.buildOverviewRepeatingGroup(wfGrid, allAreaSet);
			buildOverviewFields(wfGrid, allAreaSet);
		} else {
			// regular
			BuildAreaSet regularAreaSet = new BuildAreaSet(BuildArea.REGULAR);
			
			GroupInfo tabGroupInfo = getTabGroupInfo();
			// With several tabs, the tab group's own fields are built, then its first child and
			// that child's siblings. A single tab builds the repeating-group details first and
			// then the whole tab group. The cast requires the factory to implement
			// IWFControlFactory, or a ClassCastException is thrown.
			if (tabCollection.hasMultipleTabs()) {
				// build first group box
				tabGroupInfo.buildFields((IWFControlFactory)a_wfContainerFactory, regularAreaSet);
				
				// build child boxes
				GroupInfo firstGroup = tabGroupInfo.getChildGroupInfo();
				if (firstGroup != null) {
					BuildPath buildPath = new BuildPath(
						new BuildPath.BuildType[]
					   		{BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.SIBLING});
					firstGroup.buildGroup(a_wfContainerFactory, regularAreaSet, buildPath);
				}
			} else {
				tabCollection.buildDetailsRepeatingGroup(a_wfContainerFactory);
				tabGroupInfo.buildGroup(a_wfContainerFactory, regularAreaSet, new BuildPath(BuildPath.BuildType.FIRSTCHILD));
			}
		}
	}
	
    /**
     * The action id comes from the first form's default action for this tab. The grid is made
     * vertical only when that form asks for a vertical grid.
     */
    private WFGrid createWFGrid(IWFContainerFactory a_wfContainerFactory) {
		WFGrid wfGrid = a_wfContainerFactory.creaddWFGrid();
		String actionId = getSessDefReference().getFirstFormInfo().getDefaultAction(this);
		wfGrid.setActionId(actionId);
		if (getSessDefReference().getFirstFormInfo().isVerticalGrid()) {
			wfGrid.setOrientation(WFGrid.Orientation.VERTICAL);
		}
		return wfGrid;
	}
	
	/**
	 * Collects the repeating group's own fields plus everything under its child, including the
	 * child's next chain. The repeating group's own next groups are not included. The result is
	 * the shared empty list when nothing is found.
	 */
	private List<DynFieldInfo> getAllRepeatingGroupFieldInfos() throws FormParseException {
		List<DynFieldInfo> allFieldsInGroup = Collections.emptyList();
		
		// get the repeating group's fields and the fields in its subgroups
		if (hasRepeatingGroup()) {
			allFieldsInGroup = addList(allFieldsInGroup, getRepeatingGroupInfo().getAllFieldsInGroup());
			if (getRepeatingGroupInfo().hasChildGroup()) {
				allFieldsInGroup = addList(allFieldsInGroup, getAllGroupFieldInfos(getRepeatingGroupInfo().getChildGroupInfo()));
			}
		}
		return allFieldsInGroup;
	}
	
	/**
	 * Gathers the group's own fields, then its child subtree, then its next chain, recursively.
	 */
	private List<DynFieldInfo> getAllGroupFieldInfos(GroupInfo a_groupInfo) {
		List<DynFieldInfo> allFieldsInGroup = Collections.emptyList();
		
		// get the fields of this group, its child groups and its next groups
		allFieldsInGroup = addList(allFieldsInGroup, a_groupInfo.getAllFieldsInGroup());
		if (a_groupInfo.hasChildGroup()) {
			allFieldsInGroup = addList(allFieldsInGroup, getAllGroupFieldInfos(a_groupInfo.getChildGroupInfo()));
		}
		if (a_groupInfo.hasNextGroup()) {
			allFieldsInGroup = addList(allFieldsInGroup, getAllGroupFieldInfos(a_groupInfo.getNextGroupInfo()));
		}
		return allFieldsInGroup;
	}
	
	/**
	 * Nothing is added to the grid unless the tab group has the OVERVIEW or ZOOM representation.
	 */
	private void buildOverviewFields(WFGrid a_wfGrid, BuildAreaSet a_buildAreaSet) throws FormParseException {
		if (getTabGroupInfo().hasRepresentation(Representation.OVERVIEW) ||
			getTabGroupInfo().hasRepresentation(Representation.ZOOM)) {
			getTabGroupInfo().buildGroup(a_wfGrid, a_buildAreaSet,
				new BuildPath(BuildPath.BuildType.FIRSTCHILD));
		}
	}
	
	private void buildViewFields(IWFContainerFactory a_wfContainerFactory) throws FormParseException {
		// Contract.check is given null when the form has a single tab, or contracts are off.
		Contract.check((Contract.isOff() || getTabCollection().hasSingleTab()) ? null :
			"method 'buildAllOverviewViewFields' may only be called for single-tab forms");
		// With dynamic index switching and no rich view, the first form's index fields are
		// filtered by the current representation and built as INDEXVIEW by the index builder.
		// Otherwise INDEXVIEW is built by the group traversal together with VIEW. In both branches
		// the repeating group is built before the tab group.
		if (hasDynamicIndexSwitching() && ! hasRichView()) {
			Index currentIndex = getSessDefReference().getCurrentIndex();
			if (currentIndex != null) {
				currentIndex.getIndexFieldBuilder().
					build((IWFControlFactory)a_wfContainerFactory, BuildArea.INDEXVIEW,
						filterFieldsWithCurrentRepresenation(getSessDefReference().getFieldInfoOnFirstForm()));
			}
			BuildAreaSet viewAreaSet = new BuildAreaSet(BuildArea.VIEW);
			if (hasRepeatingGroup()) {
				BuildPath buildPath = new BuildPath(
					new BuildPath.BuildType[]
					   {BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.REPEATING});
				getRepeatingGroupInfo().buildGroup(a_wfContainerFactory, viewAreaSet, buildPath);
			}
			getTabGroupInfo().buildGroup(a_wfContainerFactory, viewAreaSet, new BuildPath(BuildPath.BuildType.FIRSTCHILD));
		} else {
			BuildAreaSet viewAreaSet = new BuildAreaSet(BuildArea.INDEXVIEW, BuildArea.VIEW);
			if (hasRepeatingGroup()) {
				GroupInfo repeatingGroup = getSessDefReference().asDynamic().getRepeatingGroupInfo();
				BuildPath buildPath = new BuildPath(
					new BuildPath.BuildType[]
					   {BuildPath.BuildType.FIRSTCHILD, BuildPath.BuildType.REPEATING});
						repeatingGroup.buildGroup(a_wfContainerFactory, viewAreaSet, buildPath);
			}
			getTabGroupInfo().buildGroup(a_wfContainerFactory, viewAreaSet, new BuildPath(BuildPath.BuildType.FIRSTCHILD));
		}
	}
	
	
	/**
	 * Build the view fields of this tab of a multi-tab form. Nothing is
	 * built for the first tab if its view fields are repeated on each tab.
	 */
	private void buildMultipleTabsTabViewFields(IWFContainerFactory a_wfContainerFactory)
		throws FormParseException {
		Contract.require((Contract.isOff() || getTabCollection().hasMultipleTabs()) ? null :
			"This method may only be called for multi-tab forms");
		// Check whether the first group contains fields which must be on each tab.
		if (equals(getTabCollection().getFirstTab())) {
			if (repeatViewFieldsOfFirstTab()) {
				return;
			}
		}
		BuildAreaSet buildAreaSet = new BuildAreaSet(BuildArea.VIEW);
		// INDEXVIEW is added only when the session has no repeating group and no dynamic index
		// switching.
		if (! getSessDefReference().hasRepeatingGroup() && ! hasDynamicIndexSwitching()) {
			buildAreaSet.addFieldArea(BuildArea.INDEXVIEW);
		}
		getTabGroupInfo().buildGroup(a_wfContainerFactory, buildAreaSet, new BuildPath(BuildPath.BuildType.FIRSTCHILD));
	}
	 
	@Override
	final CommandCollection getTabCommandCollection() {
		return m_tabCommandCollection;
	}
	    
    @Override
    final String getLabel() {
    	// A null header and an empty header both give a null label.
    	String result = getTabGroupInfo().getTabHeader();
        if (StringUtil.isEmpty(result)) {
        	return null;
        } else {
        	return result;        	
        }
    }
    
	
	
    ////
    //// access
    ////
    
    private Node getInDoc() { return m_inDoc; }
    
    //- casts
    
	private DynamicTabCollection getTabCollection() {
		// Relies on the session's tab collection being a DynamicTabCollection; any other type
		// makes this cast fail.
		return (DynamicTabCollection) getSessDefReference().getTabCollection();
	}

	@Override
	public final boolean hasRepresentation(Representation a_representation) {
		// Representations are those of the tab group. The add and remove overrides below leave
		// them unchanged.
		return getTabGroupInfo().hasRepresentation(a_representation);
	}
	
	@Override
	public final void addRepresentation(Representation a_representation) {
		//do nothing, cannot override representations
	}
	
	@Override
	public final void removeRepresentation(Representation a_representation) {
		//do nothing, cannot override representations
	}
	
	
    //- setters 
    
    // called in initialize
	private void setTabGroupInfo(GroupInfo a_tabGroupInfo) {
	    m_tabGroupInfo = a_tabGroupInfo;
	}


    //- getters 
    
	GroupInfo getTabGroupInfo() { return m_tabGroupInfo; }
	
	
    //- derived getters 
	
	
	@Override
	boolean hasGroupBox() { return m_tabGroupInfo.hasBox(); }
	
	private GroupInfo getRepeatingGroupInfo() throws FormParseException {
		// Can throw FormParseException from the session definition lookup.
		return getSessDefReference().asDynamic().getRepeatingGroupInfo();
	}
	
	
	@Override
	final int getSubGroupsNextToEachOther() { return getTabGroupInfo().getSubGroupsPerTab(); }

	
	@Override
	final boolean hasCheckBox() {
		return getTabGroupInfo().hasCheckboxOnGroupbox();
	}
	
	@Override
	final WFDataSource getCheckBoxWFDataSource() {
		WFDataSource result = null;
		if (hasCheckBox()) {
			// Fetched once from the tab group and cached. The method returns null when the tab has
			// no checkbox.
			if (m_checkBoxOnTab == null) {
				m_checkBoxOnTab = getTabGroupInfo().getCheckboxOnGroupbox();
			}
			Contract.require((Contract.isOff() || (m_checkBoxOnTab != null)) ? null :
			"Should not be null");
			result = m_checkBoxOnTab.getWFDataSource();
		}
		return result;
	}
	
	@Override
	final String getCheckBoxLabel() {
		String result = null;
		if (hasCheckBox()) {
			// Shares the cached checkbox field with getCheckBoxWFDataSource and returns its detail
			// label.
			if (m_checkBoxOnTab == null) {
				m_checkBoxOnTab = getTabGroupInfo().getCheckboxOnGroupbox();
			}
			Contract.require((Contract.isOff() || (m_checkBoxOnTab != null)) ? null :
			"Should not be null");
			result = m_checkBoxOnTab.getDetailLabel();
		}
		return result;
	}
	
	/**
	 * Appends to a_listToAddTo only when it is non-empty, and otherwise copies a_listToBeAdded
	 * into a new ArrayList. So the shared empty list and the lists returned by getAllFieldsInGroup
	 * are never modified. For example, empty plus [a] gives a new list [a], and [a] plus [b] gives
	 * that same list holding [a, b].
	 */
	private List<DynFieldInfo> addList(List<DynFieldInfo> a_listToAddTo, List<DynFieldInfo> a_listToBeAdded) {
		if (a_listToBeAdded != null && !a_listToBeAdded.isEmpty()) {
			if (a_listToAddTo != null && !a_listToAddTo.isEmpty()) {
				a_listToAddTo.addAll(a_listToBeAdded);
			} else {
				a_listToAddTo = new ArrayList<DynFieldInfo>(a_listToBeAdded);
			}
		}
		return a_listToAddTo;
	}
	
	

}
