package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.type.WFAlignment;
import com.calravio.webtop.server.webtopform.WFGrid;
import com.calravio.webtop.server.webtopform.WFGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * IndexFieldBuilder builds the given index
 */
class IndexFieldBuilder
{

  /**
   * Static state shared by every instance: the field lists below are rebuilt only when the index
   * or the field-info collection differs from the one seen last, so consecutive builders for the
   * same index reuse them.
   */
  private static Index m_currentIndex;
	private static Collection m_listOfFieldInfos;
	
	/**
	 * Map of list of fieldinfo with the field name as the key
	 */
	private static Map m_mapOfFieldInfos = new HashMap();

	/**
	 * Map of Sets of FieldInfo with fieldcategory as the key
	 */
	private static Map m_fieldsBuilt = new HashMap();

	/**
	 * List of fieldinfo for View fields
	 */
	private static List m_viewFields;

	/**
	 * List of fieldinfo for Grid field (including its dependents)
	 */
	private static List m_gridFields;

	/**
	 * Map that takes the fieldinfo as the key and the List of Dependents as the value
	 */
	private static Map m_indexFieldDependents;
	
	/**
	 * Per instance, unlike the static caches: tracks the chain of WFGroups created while building
	 * grid fields, from outermost to innermost.
	 */
	private IdWFGroupPairCollection m_pairCollection = new IdWFGroupPairCollection();
	
	/**
	 * Constructor
	 * @param listOfFieldInfos All possible fieldInfos
	 * @param currentindex The current index
	 */
	IndexFieldBuilder(Index currentindex, Collection listOfFieldInfos)
	{
		// Contract.require is given a message only when checking is on and the argument is null; a
		// null message means the requirement holds.
		Contract.require( 
			!Contract.isOff() && currentindex == null
				? "Null value not allowed for index in constructor of IndexBuilder" : null);
		
		Contract.require( 
			!Contract.isOff() && listOfFieldInfos == null
				? "Null value not allowed for listOfFieldInfos in constructor of IndexBuilder" : null);
		
		// The built-field sets are cleared only when the index changes, so building the same index
		// again keeps what earlier builders recorded; nameInBuiltIndexList relies on that across
		// the grid and view passes.
		if (!currentindex.equals(m_currentIndex)){
				// Once a form done, reset all lists
				m_fieldsBuilt.clear();
		}

		//Check for the current session, and rebuild if necessary
    if ( !currentindex.equals(m_currentIndex) || 
    		 m_listOfFieldInfos == null  || 
    		 !listOfFieldInfos.equals(m_listOfFieldInfos) )
		{
			//rebuild
			m_currentIndex = currentindex;
			m_listOfFieldInfos = listOfFieldInfos;

			// Order matters: the name map feeds every index lookup, the dependents map must exist
			// before the view list, and the grid list is derived from the view fields and their
			// dependents.
			createMapOfFieldInfos();
			createIndexFieldInfosDependents();
			createViewIndexFieldInfos();
			createGridIndexFieldInfos();
		}
	}

	
	/**
	 * Create a map of Lists of FieldInfo
	 */
	private void createMapOfFieldInfos()
	{
		// Several FieldInfos may share a name, so each key holds a list; for example, two infos
		// named "a" give a -> [info1, info2].
		m_mapOfFieldInfos.clear();
		for (Iterator iter = m_listOfFieldInfos.iterator(); iter.hasNext();)
		{
			FieldInfo fieldInfo = (FieldInfo)iter.next();
			String name = fieldInfo.getName();
			if (!m_mapOfFieldInfos.containsKey(name))
			{
				m_mapOfFieldInfos.put(name, new ArrayList());
			}
			((List)m_mapOfFieldInfos.get(name)).add(fieldInfo);
		}
	}

	
	/**
	 * Return a collection of View fields and dependents
	 * @return	a Collection that represents the View Fields and its dependents
	 */
	private Collection getViewFieldsAndDependents()
	{
		return getFieldsAndDependents(m_viewFields);
	}



	/**
	 * Return a collection which is the combination of the FieldInfo list and its
	 * dependents
	 * @param fields	List of FieldInfo
	 * @return			A Collection of the fields supplied and its dependents
	 */
	private Collection getFieldsAndDependents(Collection fields)
	{
		Collection result = new ArrayList();
		for(Iterator iter = fields.iterator(); iter.hasNext();)
		{
			// Duplicates are skipped, so a dependent shared by two view fields appears once, at
			// the position where it was first reached.
			Object field = iter.next();
			if (!result.contains(field))
			{
				result.add(field);
			}
			addDependentsOf(field, result);
		}
		return result;
	}

	/**
	 * Adds the dependents of the supplied Object to the given collection
	 * @param field	FieldInfo	The object to be added.
	 * @param col	Collection	A collection to be added to
	 */
	private void addDependentsOf(Object field, Collection col)
	{
		// Only fields that have dependents are keys; a field without a child is absent rather than
		// mapped to an empty list.
		if ((m_indexFieldDependents != null) && m_indexFieldDependents.containsKey(field))
		{
			for(Iterator iter = ((Collection) m_indexFieldDependents.get(field)).iterator(); iter.hasNext();)
			{
				Object dependent = iter.next();
				if (!col.contains(dependent))
				{
					col.add(dependent);
				}
			}
		}
	}
	/**
	 * Create a map of index FieldInfo and its dependents
	 */
	private void createIndexFieldInfosDependents()
	{
		m_indexFieldDependents = new HashMap();
		for (Iterator iter =
			getIndexFieldInfos().iterator();
			iter.hasNext();
			)
		{
			// Every entry in the index fields is cast to DynFieldInfo; a plain FieldInfo in the
			// collection would raise ClassCastException here.
			DynFieldInfo fieldInfo = (DynFieldInfo) iter.next();
			List dependents = getDependantsOf(fieldInfo);
			if (dependents != null)
			{
				m_indexFieldDependents.put(fieldInfo, dependents);
			}
		}
	}
	
	/**
	 * Return the fields which are dependent on the supplied DynFieldInfo
	 * @param	fieldInfo 	DynFieldInfo	The dynfieldInfo whose dependents are to be gathered
	 * @return 				A list of fieldinfo
	 */
	private List getDependantsOf(DynFieldInfo fieldInfo)
	{
		// Returns null, not an empty list, when the field has no child, and callers test for null.
		// Otherwise the result holds the whole chain below the field, depth first, keeping only
		// children that match the representation, though the walk still goes through children that
		// don't.
		List dynFieldInfos = null;
		if (fieldInfo.hasChildField())
		{
			dynFieldInfos = new ArrayList();
			DynFieldInfo childFieldInfo = fieldInfo.getChildFieldInfo();
			if (childFieldInfo.matchesRepresentation())
			{
				dynFieldInfos.add(childFieldInfo);
			}
			List childfieldInfos = getDependantsOf(childFieldInfo);
			if (childfieldInfos != null)
			{
				dynFieldInfos.addAll(childfieldInfos);
			}
		}
		return dynFieldInfos;
	}

	/**
	 * Create Index field info for view mode
	 */
	private void createViewIndexFieldInfos()
	{
		m_viewFields = createIndexFieldInfos(getFieldInfosFromIndex(m_currentIndex.getIndexViewFields()));
	}

	/**
	 * Create Index field info for grid mode
	 */
	private void createGridIndexFieldInfos()
	{
		//Put index view fields and dependents to grid mode as hidden fields
		m_gridFields = new ArrayList();

		// Clones are used so that marking the grid copies hidden does not change the shared
		// view-field objects kept in m_viewFields.
		for (Iterator iter =
			getViewFieldsAndDependents().iterator();
			iter.hasNext();
			)
		{
			DynFieldInfo fieldInfo = (DynFieldInfo) iter.next();
			DynFieldInfo hiddenFieldInfo = (DynFieldInfo) fieldInfo.clone();
			hiddenFieldInfo.setHidden();
			m_gridFields.add(hiddenFieldInfo);
		}
		List indexViewFields = createIndexFieldInfos(getFieldInfosFromIndex(m_currentIndex.getIndexGridFields()));
		m_gridFields.addAll(indexViewFields);
	}

	/**
	 * Create a list of IndexFields information that is to be generated for build
	 * @param indexFieldInfos	List of fieldInfo 
	 * @return 					List of indexInfo
	 */
	private List createIndexFieldInfos(List indexFieldInfos)
	{
		// Changes and returns the list passed in. Fields that have a parent are dropped because
		// they are reached as dependents of their parent. A non-index next field whose previous
		// field is an index field is inserted after the current one, and its dependents are
		// registered for the build.
		for (ListIterator iter = indexFieldInfos.listIterator(); iter.hasNext();)
		{
			DynFieldInfo fieldInfo = (DynFieldInfo) iter.next();
			if (fieldInfo.hasParentField())
			{
				iter.remove();
			}
			else
				if (fieldInfo.hasNextField())
				{
					DynFieldInfo nextftinfo = fieldInfo.getNextFieldInfo();
					if (nextftinfo.hasIndexFieldAsPrevious())
					{
						if ((!nextftinfo.isIndexField()) && (!indexFieldInfos.contains(nextftinfo)))
						{
							// ListIterator.add puts the element before the cursor, so the inserted
							// field is not visited by this loop and is not checked for a parent or
							// a next field of its own.
							iter.add(nextftinfo);
							List dependents = getDependantsOf(nextftinfo);
							if (dependents != null)
							{
								m_indexFieldDependents.put(nextftinfo, dependents);
							}
						}
					}
				}
		}
		return indexFieldInfos;
	}

	/**
	 * Determine the fields on the index
	 * @return A list of index fieldinfo
	 */
	private Collection getIndexFieldInfos()
	{ 
	  return getFieldInfosFromIndex(m_currentIndex.getFields());
	}
	
	/**
	 * Get the list of fields
	 * @param indexFields	A Collection of Index.IndexFieldInfo 
	 * @return				A List of FieldInfo
	 */
	private List getFieldInfosFromIndex(Collection indexFields)
	{
		// Index field names with no matching FieldInfo are skipped silently; null input yields an
		// empty list.
		List fieldInfos = new Vector();
		if (indexFields != null)
		{
			for (Iterator iter = indexFields.iterator(); iter.hasNext();)
			{
				Index.IndexFieldInfo indexFieldInfo = (Index.IndexFieldInfo) iter.next();
				if (m_mapOfFieldInfos.containsKey(indexFieldInfo.getName()))
				{
					fieldInfos.addAll((List)m_mapOfFieldInfos.get(indexFieldInfo.getName()));
				}
			}
		}
		return fieldInfos;
	}

	/**
	 * Adds the field to the built list
	 * @param fieldsCategory category of the field
	 * @param field field to be added to the built list
	 */
	private void addToBuiltList(BuildArea fieldsCategory, DynFieldInfo field){
		Set set = (Set)m_fieldsBuilt.get(fieldsCategory);
		if (set == null){
			set = new HashSet();
			m_fieldsBuilt.put(fieldsCategory, set);
		}
		set.add(field);
	}

	/**
	 * Provide FieldInfo collection for special proposal
	 * @param fieldsCategory	Category of fields
	 * @return 					the Set of fieldinfo of a given category
	 */
	final static Set getFieldInfosBuiltFor(BuildArea fieldsCategory){
		// Returns null when nothing of that category has been built since the index last changed.
		return (Set)m_fieldsBuilt.get(fieldsCategory);
	}

	/**
	 * Build a WFGroup with attached Control factory
	 * @param controlFactory	IWFControlFactory	the current control factory
	 * @param fieldInfo			DynFieldInfo		the fieldInfo
	 * @return 					A IWFControlFactory
	 */
	private IWFControlFactory insertGroup(IWFControlFactory controlFactory, DynFieldInfo fieldInfo)
	{
		GroupInfo groupInfo = fieldInfo.getGroupInfo();
		IWFControlFactory parentGroupFactory;
		// The incoming factory has an id only if it is a group created earlier; it is recorded as
		// a pair unless it is already the top of the stack.
		if (controlFactory.getId() != null){
			int parentGroupId = Integer.parseInt(controlFactory.getId());
			if (!m_pairCollection.lastPairGroupIdEquals(parentGroupId)){
				m_pairCollection.addIdWFGroupPair(new IdWFGroupPair(parentGroupId, (WFGroup) controlFactory));
			}
		}
		parentGroupFactory = controlFactory;
		// If the previous field ended in the same group, reuse that group instead of creating it
		// again.
		if (m_pairCollection.lastPairGroupIdEquals(groupInfo.getId())){
			parentGroupFactory = m_pairCollection.readLastIdWFGroupPair().getWFGroup();
		}
		else
		{
			// Check ancestors if they are created already
			Stack toCreateStack = new Stack();
			GroupInfo aGroupInfo = groupInfo.getParentGroupInfo();
			int parentId = -1;
			if (aGroupInfo != null){
				parentId = aGroupInfo.getId();
			}
			// Walk up the ancestors, collecting the ones not yet created, until one is found in
			// the pair stack or the root is passed.
			while (aGroupInfo != null && !m_pairCollection.hasPairWithGroupId(parentId))
			{		
				toCreateStack.push(aGroupInfo);
				aGroupInfo = aGroupInfo.getParentGroupInfo();
				if (aGroupInfo != null){
					parentId = aGroupInfo.getId();
				}
			}
			// No ancestor exists yet, so the whole chain starts again from the given factory.
			// Otherwise, groups nested deeper than the found ancestor belong to an earlier branch
			// and are discarded, and building continues under that ancestor.
			if (aGroupInfo == null){
				m_pairCollection.reset();
			}
			else
			{
				m_pairCollection.removeChildPairsOf(parentId);
				parentGroupFactory = m_pairCollection.readLastIdWFGroupPair().getWFGroup();
			}

			// Build from top of the stack
			while (!toCreateStack.isEmpty())
			{
				aGroupInfo = (GroupInfo) toCreateStack.pop();
				// The root group has no WFGroup of its own; its children attach directly to the
				// current factory.
				if (!aGroupInfo.isRootGroup())
				{
					parentGroupFactory = createWFGroup(aGroupInfo, parentGroupFactory);
				}
			}

			parentGroupFactory = createWFGroup(groupInfo, parentGroupFactory);			
		}
		return parentGroupFactory;
	}

	/**
	 * Create a WFGroup
	 * @param groupInfo		GroupInfo			The groupInfo
	 * @param controlFactory IWFControlFactory	The current IWFControlFactory
	 * @return				The WFGroup generated
	 */
	private IWFControlFactory createWFGroup(GroupInfo groupInfo, IWFControlFactory controlFactory){
		IWFControlFactory parentGroupFactory = controlFactory;
		// If the factory cannot hold containers, nothing is created or recorded and the same
		// factory is returned, so fields go into it directly.
		if (controlFactory instanceof IWFContainerFactory)
		{
			WFGroup groupFactory =
				((IWFContainerFactory) controlFactory).creaddWFGroup(
					WFAlignment.FIRST_ALIGNED,
					1,
					WFGroup.Layout.NOT_NEXT_TO_OTHER,
					String.valueOf(groupInfo.getId()));
			if (groupInfo.isRepeating())
			{
				groupFactory.setParentId(String.valueOf(groupInfo.getParentGroup()));	
			}
			parentGroupFactory = groupFactory;
			m_pairCollection.addIdWFGroupPair(new IdWFGroupPair(groupInfo.getId(), groupFactory));
		}
		return parentGroupFactory;
	}
	
	/**
	 * Build the fields
	 * @param controlFactory IWFControlFactory	Current root IWFControlFactory
	 * @param fieldCategory		BuildArea	Fieldcategory whether for Grid or View mode
	 */
	final void build(IWFControlFactory controlFactory, BuildArea fieldCategory)
	{
	// Only INDEXGRID and INDEXVIEW are accepted.
	Contract.require( 
		!Contract.isOff() && !fieldCategory.equals(BuildArea.INDEXGRID) && !fieldCategory.equals(BuildArea.INDEXVIEW)
			? "Invalid BuildArea. Can build indexfields only." : null);

	List listOfFields = null;
	if (fieldCategory.equals(BuildArea.INDEXVIEW))
	{
		listOfFields = m_viewFields;
	}
	else
	{
		listOfFields = m_gridFields;
	}

	for (Iterator iter = listOfFields.iterator(); iter.hasNext();)
	{
		DynFieldInfo fieldInfo = (DynFieldInfo) iter.next();
		IWFControlFactory factory = buildField(controlFactory, fieldInfo, fieldCategory);
		if (m_indexFieldDependents != null)
		{
			// A field with no dependents gives null from the map, which buildChildFields ignores.
			buildChildFields(factory, (List)m_indexFieldDependents.get(fieldInfo), fieldCategory);
		}
	}
	}

	/**
	 * Build Dependent fields
	 * @param controlFactory	IWFControlFactory	Current Control factory
	 * @param list				List				List of fields or null
	 * @param fieldCategory		BuildArea		Fieldcategory whether for Grid or View mode
	 */
	private void buildChildFields(IWFControlFactory controlFactory, List list, BuildArea fieldCategory)
	{
		if (list != null)
		{
			IWFControlFactory factory = controlFactory;
			for (Iterator iter = list.iterator(); iter.hasNext();)
			{
				DynFieldInfo fieldInfo = (DynFieldInfo) iter.next();
				// Each dependent is built on the factory returned for the one before it, so the
				// chain nests in order.
				factory = buildField(factory, fieldInfo, fieldCategory);
			}
		}
	}

	/**
	 * Build the individual field
	 * @param controlFactory	IWFControlFactory	Current Control factory
	 * @param fieldInfo			DynFieldInfo		the fieldinfo to be built for
	 * @param fieldCategory		BuildArea		Fieldcategory whether for Grid or View mode
	 * @return					The newly created control factory
	 */
	private IWFControlFactory buildField(IWFControlFactory controlFactory, DynFieldInfo fieldInfo, BuildArea fieldCategory)
	{
		IWFControlFactory factory = controlFactory;
		// In view mode, a field whose name was already built for the grid is skipped, except when
		// the target is a grid.
		if (fieldCategory.equals(BuildArea.INDEXVIEW) && nameInBuiltIndexList(fieldInfo) && !(controlFactory instanceof WFGrid))
		{
			return factory;
		}
		IWFControlFactory startFactory = controlFactory;
		if (fieldCategory.equals(BuildArea.INDEXGRID))
		{
			startFactory = insertGroup(controlFactory, fieldInfo);
		}
		factory = fieldInfo.buildOneField(startFactory, new BuildAreaSet(fieldCategory));

		// Building nothing returns the same factory, so a field is recorded as built only when a
		// new control came back.
		if (!factory.equals(startFactory))
		{// if a field was built add it to list
			addToBuiltList(fieldCategory, fieldInfo);
		}
		return factory;
	}

	/**
	 * Checks if the supplied fieldInfo exists in the Grid built list
	 * @param  aField DynFieldInfo field to be checked whether its in the list
	 * @return true if exists, else false
	 */
	private boolean nameInBuiltIndexList(DynFieldInfo aField){
		boolean result=false;
		Set indexGridFieldInfos =
					(Set) m_fieldsBuilt.get(BuildArea.INDEXGRID);
				if (indexGridFieldInfos != null)
				{
					for (Iterator iter = indexGridFieldInfos.iterator(); iter.hasNext();)
					{
						FieldInfo fieldInfo = (FieldInfo) iter.next();
						if (aField.getName().equals(fieldInfo.getName()))
						{
							result = true;
							break;
						}
					}
				}
		return result;
	}

	/**
	 * This simple collection ensures that the pairs are only added in the 
	 * correct sequence, and removed from a given position onwards - the same 
	 * position at which a found pair starts
	 */
	private class IdWFGroupPairCollection
	{
	/**
	 * Created lazily on the first push; isEmpty treats null and empty alike.
	 */
	private Stack m_wfGroupStack;
	
	/**
	 * @return true if the internal store is null or empty, false otherwise
	 */
	private boolean isEmpty(){
		return m_wfGroupStack == null || m_wfGroupStack.isEmpty();
	}
	
	/**
	 * Function to determine whether the WFGroup ID of the last pair added to the collection
	 * equals the id passed in
	 * @param id The id to compare to the last added WFGroup
	 * @return true if this is the case. false if not
	 */
	private boolean lastPairGroupIdEquals(int id){
		if (!isEmpty()){
			return ((IdWFGroupPair)m_wfGroupStack.peek()).getId() == id;
		}		
		return false;
	}
	
	private IdWFGroupPair getPairWithGroupId(int id){
		IdWFGroupPair idWFGroupPair = null;
		if (!isEmpty()){
			for (int i = 0; i < m_wfGroupStack.size(); i++) {
				IdWFGroupPair aPair = (IdWFGroupPair)m_wfGroupStack.elementAt(i);
				if (aPair.getId() == id){
					idWFGroupPair = aPair;
					break;
				}
			}
		}
		return idWFGroupPair;	
	}
	
	private boolean hasPairWithGroupId(int id){
		return getPairWithGroupId(id) != null;
	}
	
	/**
	 * Puts a new pair onto the collection
	 * @param idWFGroupPair The pair to add
	 */
	private void addIdWFGroupPair(IdWFGroupPair idWFGroupPair){
		if (m_wfGroupStack == null){
			m_wfGroupStack = new Stack();
		}
		m_wfGroupStack.push(idWFGroupPair);
	}
	
	/**
	 * Function to return the last added pair, without removing it from the internal
	 * stored collection
	 * @return the last added pair or null if the collection is empty
	 */
	private IdWFGroupPair readLastIdWFGroupPair(){
		if (isEmpty()){
			return null;
		}
		return (IdWFGroupPair)m_wfGroupStack.peek();		
	}
	
	/**
	 * Returns false and leaves the stack unchanged when the parent id is not present.
	 */
	private boolean removeChildPairsOf(int parentGroupId){
		IdWFGroupPair aPair = getPairWithGroupId(parentGroupId);
		if (aPair != null){
			int pos = m_wfGroupStack.indexOf(aPair);
			// Remove backwards from the top down to the Parent pair - ie will not remove the parent pair.
			for (int j = m_wfGroupStack.size()-1; j > pos; j--) {
				m_wfGroupStack.remove(m_wfGroupStack.elementAt(j));
			}
			return true;
		}		
		return false;
	}
	
	/**
	 * Removes all pairs from the collection
	 */
	private void reset(){
		if (m_wfGroupStack != null){
			m_wfGroupStack.removeAllElements();
		}
	}
	}

	/**
	 * Links a GroupInfo id to the WFGroup created for it.
	 */
	private class IdWFGroupPair
	{
		private final int m_groupId;
		private final WFGroup m_wfGroup;
	
		private IdWFGroupPair(int groupId, WFGroup wfGroup){
			m_groupId = groupId;
			m_wfGroup = wfGroup;
		}
	
		private int getId(){
			return m_groupId;
		}
	
	
		private WFGroup getWFGroup(){
			return m_wfGroup;
		}
	}
	
}
