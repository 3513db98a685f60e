package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.type.WFAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An Index object represents a BaanError index message of a baan form. It basically
 * consists of a name, a label and a List of IndexField objects that are part of the
 * index.
 */
class Index {
	/**
	 * Information on one field that is part of the index.
	 */
	 static class IndexFieldInfo {
		 private static final String SEGMENT_TAG = "SEGMENT";
		 private static final String DOMAIN_SEGMENTS_TAG = "DOMAIN_SEGMENTS";
		
		 /**
		  * Field name
		  */
		private String m_fieldName;
		/**
		 * All SegDomainInfo objects belonging to this IndexFieldInfo. null=missing segdomain
		 */
		private List<SegDomainInfo> m_segDomains = null;

		private boolean m_inView = false;

		/**
		 * An instance of IndexFieldInfo is completely built and initialized at time
		 * of construction.
		 */
		IndexFieldInfo(Node a_indexFieldNode) {
			// Dereferences the node and its first child before the null check below, so a null
			// node or an empty FIELD element throws here first.
			m_fieldName = a_indexFieldNode.getFirstChild().getNodeValue()
					.trim();
			// With contracts off, the message is null and the check passes.
			Contract.require(!Contract.isOff() && a_indexFieldNode == null
					? "a_indexFieldNode should never be null" : null);
			setSegDomains((Element) a_indexFieldNode);
		}

		public String getName() {
			return m_fieldName;
		}

		private void setSegDomains(Element a_indexFieldElement) {
			Element segDomainsElement = (Element) Util.getChildNode(
					a_indexFieldElement, DOMAIN_SEGMENTS_TAG);
			if (segDomainsElement != null) {
				NodeList segments = segDomainsElement
						.getElementsByTagName(SEGMENT_TAG);
				int segmentsSize = segments.getLength();
				for (int i = 0; i < segmentsSize; i++) {
					// The list is created lazily, so a DOMAIN_SEGMENTS element with no SEGMENT
					// children still leaves m_segDomains null, the same as a missing element.
					if (m_segDomains == null) {
						m_segDomains = new ArrayList<SegDomainInfo>(segmentsSize);
					}
					m_segDomains.add(new SegDomainInfo(segments.item(i)));
				}
			}
		}

		void setInView() {
			m_inView = true;
		}

		final boolean isInView() {
			return m_inView;
		}
	}

	 /**
	  * A builder of the IndexField side of WebtopForm.
	  */
	 private class IndexFieldBuilder implements IIndexFieldBuilder {
		/**
		 * An inner class who aggregates the WFGroup and its
		 * ID together for better readability.
		 *
		 */
		private class IdWFGroupPair {
			private final int m_groupId;
			private final WFGroup m_wfGroup;
			private IdWFGroupPair(int a_groupId, WFGroup a_wfGroup) {
				super();
				m_groupId = a_groupId;
				m_wfGroup = a_wfGroup;
			}
			private int getId() {
				return m_groupId;
			}
			private WFGroup getWFGroup() {
				return m_wfGroup;
			}

		}
		/**
		 * This inner class gathers IdWFGroupPair instances.
		 * The reason is to give an easy way of getting WFGroup belonging to a
		 * certain groupInfo and to figure out which WFGroup to attach the next
		 * WFGroup to. When looking for the first, a query about whether a GroupInfo's
		 * position is earlier than some position of another WFgroup is more difficult to do.
		 *
		 */
		private class IdWFGroupPairCollection {

			/**
			 * Holds ids and their WFGroups.
			 */
			private Stack<IdWFGroupPair> m_wfGroupStack;
			/**
			 * Returns true if the collection is empty
			 * @return true if the collection is empty
			 */
			private boolean isEmpty() {
				return m_wfGroupStack == null || m_wfGroupStack.isEmpty();
			}

			/**
			 * Returns true if the collection is not empty and the last WFGroup's id
			 * associated with the WFGroup equals the given id.
			 * @param an_id
			 * @return true if the conditions above are true
			 */
			private boolean lastPairGroupIdEquals(int an_id) {
				if (!isEmpty()) {
					IdWFGroupPair wfGroupId = m_wfGroupStack.peek();
					return wfGroupId.getId() == an_id;
				}
				return false;
			}
            /**
             *
             * @param an_id
             * @return the associated IdWFGroupPair or null if not found
             */
			private IdWFGroupPair getPairWithGroupId(int an_id) {
				if (!isEmpty()) {
					for (IdWFGroupPair idWFGroupPair : m_wfGroupStack) {
						if (idWFGroupPair.getId() == an_id) {
							return idWFGroupPair;
						}
					}
				}
				return null;
			}
			/**
			 * Returns true if there exists an IdWFGroupPair with the given id
			 * that is contained within this collection.
			 * @param an_id
			 * @return true if there is an assosiated WFGroup
			 */
			private boolean hasPairWithGroupId(int an_id) {
				return getPairWithGroupId(an_id) != null;
			}

			/**
			 * Add the IdWFGroupPair
			 * @param a_wfGroupWithId
			 */
			private void addIdWFGroupPair(IdWFGroupPair a_wfGroupWithId) {
				if (m_wfGroupStack == null) {
					m_wfGroupStack = new Stack<IdWFGroupPair>();
				}
				m_wfGroupStack.push(a_wfGroupWithId);
			}

			/**
			 * Returns the last IdWFGroupPair that is in this collection or null.
			 * The pair stays in the collection.
			 * @return null | IdWFGroupPair
			 */
			private IdWFGroupPair readLastIdWFGroupPair() {
				if (isEmpty()) {
					return null;
				}
				return m_wfGroupStack.peek();
			}

			/**
			 * Removes all IdWFGroupPair that lie after the IdWFGroupPair that is keyed with
			 * the given id.
			 * @param an_id
			 * @return true if the IdWFGroupPair is found and the removal of child-groups succeded
			 */
			private boolean removeChildPairsOf(int an_id) {
				IdWFGroupPair pair = getPairWithGroupId(an_id);
				if (pair != null) {
					int pairIndex = m_wfGroupStack.indexOf(pair);
					// Walks from the top down to just above the found pair; removing by element
					// rather than by index relies on each pair being on the stack only once.
					for (int i = m_wfGroupStack.size() - 1; i > pairIndex; i--) {
						m_wfGroupStack.remove(m_wfGroupStack.elementAt(i));
					}
					return true;
				}
				return false;
			}

			/**
			 * Removes all pairs from this collection.
			 */
			private void reset() {
				if (m_wfGroupStack != null) {
					m_wfGroupStack.removeAllElements();
				}
			}
		}

		/**
		 * A small register over which fieldsinfoobjects that belongs to which category
		 */
		private class Register {
			private Map<BuildArea, Set<DynFieldInfo>> m_fieldInfoObjects = new HashMap<BuildArea, Set<DynFieldInfo>>();
			private Map<BuildArea, Set<String>> m_fieldInfoNames = new HashMap<BuildArea, Set<String>>();

			private void add(DynFieldInfo a_fieldInfo,
					BuildArea a_fieldCategory) {
				if (!m_fieldInfoObjects.containsKey(a_fieldCategory)) {
					m_fieldInfoObjects.put(a_fieldCategory,
							new HashSet<DynFieldInfo>());
				}
				m_fieldInfoObjects.get(a_fieldCategory).add(a_fieldInfo);
				if (!m_fieldInfoNames.containsKey(a_fieldCategory)) {
					m_fieldInfoNames.put(a_fieldCategory, new HashSet<String>());
				}
				m_fieldInfoNames.get(a_fieldCategory).add(a_fieldInfo.getName());
			}

			private void add(Collection<DynFieldInfo> a_fieldInfos,
					BuildArea a_fieldCategory) {
				if (a_fieldInfos != null) {
					for (DynFieldInfo dynFieldInfo : a_fieldInfos) {
						add(dynFieldInfo, a_fieldCategory);
					}
				}
			}

			private boolean contains(DynFieldInfo a_fieldInfo,
					BuildArea a_fieldCategory) {
				Set<DynFieldInfo> fieldInfoObjects = m_fieldInfoObjects
						.get(a_fieldCategory);
				if (fieldInfoObjects != null) {
					return fieldInfoObjects.contains(a_fieldInfo);
				}
				return false;
			}

			private boolean containsName(String a_fieldInfoName,
					BuildArea a_fieldCategory) {
				Set<String> fieldInfoNames = m_fieldInfoNames
						.get(a_fieldCategory);
				if (fieldInfoNames != null) {
					return fieldInfoNames.contains(a_fieldInfoName);
				}
				return false;
			}

			private Set<DynFieldInfo> getFieldInfos(
					BuildArea a_fieldCategory) {
				return m_fieldInfoObjects.get(a_fieldCategory);
			}
		}

		private final Register m_register = new Register();

		private final IdWFGroupPairCollection m_pairCollection = new IdWFGroupPairCollection();

		/**
		 * A Set of FieldInfos for the Fields that has
		 * already been built.
		 */
		private Set<DynFieldInfo> m_fieldsBuilt = new HashSet<DynFieldInfo>();

		private IndexFieldBuilder() {
		};

		/**
		 * Returns a Map where the Key is the FieldInfo's name and the Value
		 * is a list of FieldInfo. The list is strictly needed cause a Field may be
		 * represented several times in a form. The Fields are sorted wrt to their sequencemode.
		 * Below table shows the correspondence between various a_fieldInfoList and the generated outputs:
		 *
		 *       a_fieldInfoList           Generated Map
		 *       ------------------------------------------------
		 *       LA,LB,LC,LC	             ->   LA->(LA),LB->(LB),LC->(LC,LC)
		 *       LA,LA,LB,LC,LC	         ->	  LA->(LA,LA),LB->(LB),LC->(LC,LC)
		 *       LA,LB,LA,LC,LB            -> LA->(LA,LA),LB->(LB,LB),LC->(LC)
		 *
		 * @param a_fieldInfoList
		 * @return Map as decribed above
		 */
		private Map<String, List<DynFieldInfo>> createMapOfFieldInfos(
				List<DynFieldInfo> a_fieldInfoList) {
			Map<String, List<DynFieldInfo>> nameToFieldInfo = new HashMap<String, List<DynFieldInfo>>();
			for (DynFieldInfo fieldInfo : a_fieldInfoList) {
				String fieldName = fieldInfo.getName();
				if (!nameToFieldInfo.containsKey(fieldName)) {
					nameToFieldInfo.put(fieldName,
							new ArrayList<DynFieldInfo>());
				}
				List<DynFieldInfo> fieldInfos = nameToFieldInfo.get(fieldName);
				fieldInfos.add(fieldInfo);
			}

			// Now sort the fieldInfos-list where needed
			for (List<DynFieldInfo> fieldInfoList : nameToFieldInfo.values()) {
				if (fieldInfoList != null && fieldInfoList.size() > 1) {
					Collections.sort(fieldInfoList,
							new Comparator<FieldInfo>() {
								public int compare(FieldInfo a_fieldInfoA,
										FieldInfo a_fieldInfoB) {
									// Subtraction orders by ascending sequence mode; with a sort
									// that keeps equal elements in place, entries with the same
									// mode stay in document order.
									return (a_fieldInfoA.getSequenceMode() - a_fieldInfoB
											.getSequenceMode());
								}
							});
				}
			}
			return nameToFieldInfo;
		}

		/**
		 * Retrieve all Children of the given FieldInfo
		 * @param a_fieldInfo
		 * @return null or a List of children
		 */
		private List<DynFieldInfo> getChildrenOf(DynFieldInfo a_fieldInfo) {
			List<DynFieldInfo> result = null;
			if (a_fieldInfo.hasChildField()) {
				// Recurses down the single child chain. Each child is added only when it matches
				// the representation, but its descendants are searched either way.
				result = new ArrayList<DynFieldInfo>(30);
				DynFieldInfo childFieldInfo = a_fieldInfo.getChildFieldInfo();
				if (childFieldInfo.matchesRepresentation()) {
					result.add(childFieldInfo);
				}
				List<DynFieldInfo> childList = getChildrenOf(childFieldInfo);
				if (childList != null) {
					result.addAll(childList);
				}
			}
			return result;
		}

		/**
		 * Returns a Summary of the intersection between a_listOfIndexFieldInfos and
		 * a_nameToFieldInfoMap's set of values.
		 * @param a_listOfIndexFieldInfos
		 * @param a_nameToFieldInfoMap
		 * @return intersection Collection<FieldInfo/>
		 */
		private List<DynFieldInfo> getFieldInfosForIndex(
				Collection<IndexFieldInfo> a_listOfIndexFieldInfos,
				Map<String, List<DynFieldInfo>> a_nameToFieldInfoMap) {
			List<DynFieldInfo> fieldInfosInIndex = new ArrayList<DynFieldInfo>(
					a_listOfIndexFieldInfos.size());
			for (IndexFieldInfo indexField : a_listOfIndexFieldInfos) {
				if (a_nameToFieldInfoMap.containsKey(indexField.getName())) {
					fieldInfosInIndex.addAll(a_nameToFieldInfoMap.get(indexField.getName()));
				}
			}
			return fieldInfosInIndex;
		}

		/**
		 * Returns FieldsInfos that were built for a given fieldCategory.
		 * A FieldInfo Object can be found many times (and consequently created many
		 * times), once for each BuildArea.
		 * @param a_fieldCategory
		 * @return FieldInfos built
		 */
		public final Set<DynFieldInfo> getFieldInfosBuiltFor(
				BuildArea a_fieldCategory) {
			Set<DynFieldInfo> fieldInfos = m_register
					.getFieldInfos(a_fieldCategory);
			if (fieldInfos != null) {
				return Collections.unmodifiableSet(fieldInfos);
			}
			return Collections.emptySet();
		}

		/**
		 * Insert Group for this Field if any and returns the container
		 * which the Field should be attached to.
		 * Insert group if
		 * case 1 : Field does not have a parent i.e.a_fieldInfo.getParent() == null.
		 *          Hence a group needs to be found that this Field should be put inside.
		 * case 2 : the parent has another groupId.
		 *          Hence the group exist but must be updated
		 * @param a_wfContainer where group should be put
		 * @param a_fieldInfo
		 * @return IWFControlFactory
		 */
		private IWFControlFactory insertGroup(IWFControlFactory a_wfContainer,
				DynFieldInfo a_fieldInfo) {
			GroupInfo groupInfo = a_fieldInfo.getGroupInfo();
			// If the wfContainer has an Id, then store it if
			// the last Group on the Stack does not have that Id.
			if (a_wfContainer.getId() != null) {
				// The container id is assumed to be a decimal int; a non-numeric id throws
				// NumberFormatException. A container with an id is assumed to be a WFGroup,
				// otherwise the cast fails.
				int containerId = Integer.parseInt(a_wfContainer.getId());
				// Skips the push when the top of the stack already holds this id, so repeated
				// calls with the same container don't stack duplicates.
				if (!m_pairCollection.lastPairGroupIdEquals(containerId)) {
					m_pairCollection.addIdWFGroupPair(new IdWFGroupPair(containerId,(WFGroup) a_wfContainer));
				}
			}
			IWFControlFactory wfContainer = a_wfContainer;
			// A sibling in the same group was built just before, so the field goes into that group
			// without creating a new one.
			if (m_pairCollection.lastPairGroupIdEquals(groupInfo.getId())) {
				wfContainer = m_pairCollection.readLastIdWFGroupPair().getWFGroup();
			} else {
				// Nothing has been built for previous sibling.
				// Figure out where to attach the Group.
				// Create and enter as much groups as necessary.
				// Cache parentGroupInfos in a parentgroup stack and read parents of parent.
				Stack<GroupInfo> savedParentGroupInfos = new Stack<GroupInfo>();
				GroupInfo parentGroupInfo = groupInfo.getParentGroupInfo();
				int parentGroupInfoId = -1;
				if (parentGroupInfo != null) {
					parentGroupInfoId = parentGroupInfo.getId();
				}
				// Walks up the GroupInfo parents until one is found that already has a WFGroup in
				// the collection, pushing each skipped parent so they can be created top-down
				// afterwards.
				while (parentGroupInfo != null && !m_pairCollection.hasPairWithGroupId(parentGroupInfoId)) {
					savedParentGroupInfos.push(parentGroupInfo);
					parentGroupInfo = parentGroupInfo.getParentGroupInfo();
					parentGroupInfoId = parentGroupInfo != null ? parentGroupInfo.getId() : -1;
				}
				// No ancestor has a WFGroup yet, so the whole stack is discarded and new groups
				// are created under the container passed in.
				if (parentGroupInfo == null) { // we reached the top level
					m_pairCollection.reset();
				} else {
					//leave all nested groups -- the groups have nested so many other elements that a parent is the highest parent...
					m_pairCollection.removeChildPairsOf(parentGroupInfoId);
					// removeChildPairsOf leaves the ancestor itself on top, so peek returns its
					// WFGroup as the attach point.
					wfContainer = m_pairCollection.readLastIdWFGroupPair().getWFGroup();
				}
				// Pops in reverse push order, so the outermost missing parent is created first and
				// each inner group nests inside the one before it. Root groups get no WFGroup of
				// their own.
				while (!savedParentGroupInfos.isEmpty()) {
					GroupInfo savedGroupInfo = savedParentGroupInfos.pop();
					if (!savedGroupInfo.isRootGroup()) {
						wfContainer = createWFGroup(savedGroupInfo, wfContainer);
					}
				}
				// The field's own group is always created last, innermost, under whatever
				// container the parent walk produced.
				wfContainer = createWFGroup(groupInfo, wfContainer);
			}
			return wfContainer;
		}

		/**
		 * Creates a new WFGroup or returns the given container if it
		 * cannot hold groups.
		 *
		 * @param a_groupInfo
		 * @param a_wfContainer
		 * @return IWFControlFactory
		 */
		private IWFControlFactory createWFGroup(GroupInfo a_groupInfo,
				IWFControlFactory a_wfContainer) {
			IWFControlFactory wfContainer = a_wfContainer;
			// Containers that cannot hold groups are returned as they are, and no pair is
			// recorded, so later lookups will not find this group id.
			if (a_wfContainer instanceof IWFContainerFactory) {
				WFGroup wfGroup = ((IWFContainerFactory) a_wfContainer).creaddWFGroup(
								WFAlignment.FIRST_ALIGNED,
				1, WFGroup.Layout.NOT_NEXT_TO_OTHER,
								String.valueOf(a_groupInfo.getId()));
				if (a_groupInfo.isRepeating()) {
					wfGroup.setParentId(String
							.valueOf(a_groupInfo.getParentGroup()));
				}
				wfContainer = wfGroup;
				// Recording the new group makes it the top of the stack, so the next field with
				// the same group id reuses it.
				m_pairCollection.addIdWFGroupPair(new IdWFGroupPair(a_groupInfo
						.getId(), wfGroup));
			}
			return wfContainer;
		}

		/**
		 * Builds he Group-hierarchi and the WFFields that are associated with the Group.
		 * A FieldInfo that is present in several Groups is represented several times and is
		 * built several times.
		 *
		 * @see IIndexFieldBuilder#build(IWFControlFactory, BuildArea, List)
		 */
		public final void build(IWFControlFactory a_wfContainer,
				BuildArea a_fieldCategory,
				List<DynFieldInfo> a_fieldsToBuildFrom) {
			Contract.require(
					!Contract.isOff()
							&& !BuildArea.INDEXGRID.equals(a_fieldCategory)
							&& !BuildArea.INDEXVIEW.equals(a_fieldCategory)
					? "Invalid BuildArea. Can build indexfields only." : null);
			// Create map of all Fields that are present in the a_fieldsToBuildFrom
			Map<String, List<DynFieldInfo>> nameToFieldInfoMap = createMapOfFieldInfos(a_fieldsToBuildFrom);

			List<DynFieldInfo> fieldsToBeBuilt = null;
			Map<DynFieldInfo, List<DynFieldInfo>> fieldsWithChildrenToBuild = new LinkedHashMap<DynFieldInfo, List<DynFieldInfo>>();
			//Be careful the Order of the fieldInfos in the Index is crucial for a well built grid
			fieldsToBeBuilt = getFieldInfosForIndex(getIndexViewFields(), nameToFieldInfoMap);
			if (BuildArea.INDEXGRID.equals(a_fieldCategory)) {
				if (fieldsToBeBuilt != null && !fieldsToBeBuilt.isEmpty()) {
					fieldsToBeBuilt.addAll(getFieldInfosForIndex(getIndexGridFields(), nameToFieldInfoMap));
				} else {
					fieldsToBeBuilt = getFieldInfosForIndex(getIndexGridFields(), nameToFieldInfoMap);
				}
			}

			// Iterate through all fields and store the parent-child relationship
			// of dynamic fields.
			for (DynFieldInfo fieldInfo : fieldsToBeBuilt) {
				// if a parent exists -> insert fields as children of that
				DynFieldInfo superParent = fieldInfo.getSuperDependentOnParent();
				if (superParent != null) {
					// A dependent field is keyed by its top parent, so all fields sharing one
					// parent collapse into a single entry built once together with the whole child
					// chain.
					fieldsWithChildrenToBuild.put(superParent, getChildrenOf(superParent));
				} else {
					fieldsWithChildrenToBuild.put(fieldInfo, getChildrenOf(fieldInfo));
				}
			}
			// Group pairs and the built set are cleared on each build so state from an earlier
			// category or container does not leak into this one.
			m_pairCollection.reset();
			m_fieldsBuilt.clear();
			for (Map.Entry<DynFieldInfo, List<DynFieldInfo>> entry : fieldsWithChildrenToBuild.entrySet()) {
				// A field that was already built as a child of an earlier entry is skipped, so it
				// is not built twice.
				if (!m_fieldsBuilt.contains(entry.getKey())) {
					buildIndexFields(a_wfContainer, a_fieldCategory, entry);
				    m_fieldsBuilt.add(entry.getKey());
					List<DynFieldInfo> children = entry.getValue();
					if (children != null) {
					   m_fieldsBuilt.addAll(children);
					}
				}
			}
			// Accumulates into the register per category, so fields from repeated builds of the
			// same category are added up rather than replaced.
			m_register.add(m_fieldsBuilt, a_fieldCategory);
		}

   /**
    * @param a_wfContainer
    * @param a_fieldCategory
    * @param entry
    */
   private void buildIndexFields(IWFControlFactory a_wfContainer,
         BuildArea a_fieldCategory,
         Map.Entry<DynFieldInfo, List<DynFieldInfo>> entry) {
	   IWFControlFactory wfContainer = buildField(a_wfContainer, entry.getKey(), a_fieldCategory);
	   List<DynFieldInfo> childList = entry.getValue();
	   if (childList != null) {
	      buildChildFields(wfContainer, childList, a_fieldCategory);
	   }
   }

	/**
	 *
	 * @param a_wfContainer tells what ElementFactory that should be used to created new ones
	 * @param a_childFields
	 * @param a_fieldCategory
	 */
	private void buildChildFields(IWFControlFactory a_wfContainer,
			List<DynFieldInfo> a_childFields, BuildArea a_fieldCategory) {
		if (a_childFields != null) {
			IWFControlFactory wfContainer = a_wfContainer;
			// Each child is built into the container returned for the previous child, so children
			// chain one inside another rather than all sharing the same parent.
			for (DynFieldInfo childFieldInfo : a_childFields) {
				wfContainer = buildField(wfContainer, childFieldInfo,
						a_fieldCategory);
			}
		}
	}

	/**
	 * @param a_wfContainer tells what ElementFactory that should be used to created new ones
	 * @param a_fieldInfo is the FieldInfo which is converted into a WebtopField
	 * @param a_fieldCategory
	 * @return the created WebtopField
	 */
	private IWFControlFactory buildField(IWFControlFactory a_wfContainer, DynFieldInfo a_fieldInfo,BuildArea a_fieldCategory) {
		IWFControlFactory lastWFControlFactory = a_wfContainer;
		IWFControlFactory wfContainer = a_wfContainer;
		// Only grid fields are placed in groups; view fields go directly into the given container.
		if (BuildArea.INDEXGRID.equals(a_fieldCategory)) {
			wfContainer = insertGroup(a_wfContainer, a_fieldInfo);
		}
		BuildAreaSet fieldCategorySet = new BuildAreaSet(a_fieldCategory);
		lastWFControlFactory = a_fieldInfo.buildOneField(wfContainer, fieldCategorySet);
		return lastWFControlFactory ;
	}

	 }
	/**
	 * Index-ID
	 *
	 * @var null=missing index
	 */
	private String m_id;
	/**
	 * Index label
	 *
	 * @var null=missing DESCRIPTION_LABEL
	 */
	private String m_label;

	/**
	 * "0" marks that no sort id has been set.
	 */
	private String m_sortId = NOT_PRESENT_SIGN;

	/**
	 * All fields that make upp the index.
	 */
	private final List<IndexFieldInfo> m_fields  = new ArrayList<IndexFieldInfo>(25);

	private IndexFieldBuilder m_indexFieldBuilder;

	private SessionDefinition m_sessionDefinition;

	private RepresentationType m_lastRepresentationType;

	private static final String ID_ATTR = "ID";
	private static final String INDEX_PARTS_TAG = "INDEX_PARTS";
	private static final String NOT_PRESENT_SIGN = "0";
	private static final String INDICES_CONTEXT = "indices";
	private static final String DESCRIPTION_LABEL_TAG = "DESCRIPTION_LABEL";
	private static final String FIELD_TAG = "FIELD";

	/**
	 * A Index is constructed from an index_element.
	 *
	 * @param a_indexNode
	 */
	Index(Node a_indexNode, SessionDefinition a_sessionDefinition) {
		m_sessionDefinition = a_sessionDefinition;
		setId(a_indexNode);
		setLabel(a_indexNode);
		// Checked after setLabel because the label is read from a child element, not from an
		// attribute.
		Contract.require(!Contract.isOff() && m_label == null ? "LABEL attribute not present in Index" : null);
		readIndexParts(Util.getChildNode(a_indexNode, INDEX_PARTS_TAG));
	}

	/**
	 * Sets the id of this index.
	 *
	 * @param a_indexNode
	 */
	private void setId(Node a_indexNode) {
		m_id = ((Element) a_indexNode).getAttribute(ID_ATTR);
	}

	/**
	 * Sets the label attributes for this index using the label scheme of the
	 * BaanERPFormGen. Fetching the label in the indices context.
	 *
	 * @param a_indexNode
	 */
	private void setLabel(Node a_indexNode) {
		m_label = Util.readLabelWithContext(a_indexNode, DESCRIPTION_LABEL_TAG, INDICES_CONTEXT);
	}

	/**
	 * Takes the XML DOM tree in a_indexNode and creates IndexParts for the that
	 * Index
	 *
	 * @param a_indexNode
	 */
	private void readIndexParts(Node a_indexNode) {
		Contract.require(!Contract.isOff()&&a_indexNode== null ? "Nullpointers aren't accepted here!" : null);
		NodeList fieldNodes = a_indexNode.getChildNodes();
		int length =fieldNodes.getLength();
		for(int i =0;i<length;i++){
			Node fieldNode = fieldNodes.item(i);
			// Node type 1 is Node.ELEMENT_NODE, so text and whitespace nodes between FIELD
			// elements are skipped.
			if(1==fieldNode.getNodeType() && FIELD_TAG.equals(fieldNode.getNodeName()))
			{
				m_fields.add(new IndexFieldInfo(fieldNode));
			}
		}
	}

	String getId() {
		Contract.require(!Contract.isOff() && m_id == null
		? "m_id should not be null" : null);
		return m_id;
	}

	String getLabel() {
		return m_label;
	}

	final void setSortId(String a_sortId) {
		m_sortId = a_sortId;
	}

	String getSortId() {
		return m_sortId;
	}

	List<IndexFieldInfo> getFields() {
		// Callers get a read-only view, so index fields can only be added by the constructor.
		return Collections.unmodifiableList (m_fields);
	}

	final List<IndexFieldInfo> getIndexViewFields() {
		List<IndexFieldInfo> indexFieldInfos = getFields();
		List<IndexFieldInfo> indexViewFields = new ArrayList<IndexFieldInfo>(indexFieldInfos.size());
		for (IndexFieldInfo indexFieldInfo : indexFieldInfos) {
			if(indexFieldInfo.isInView()){
				indexViewFields.add(indexFieldInfo);
			}
		}
		return indexViewFields;
	}


	final boolean isViewField(String a_fieldName) {
		for (IndexFieldInfo indexField : getIndexViewFields()) {
			if(indexField.getName().equals(a_fieldName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the fields except those fields that are defined
	 * as view fields in this index.
	 *
	 * @return List of grid fields
	 */
	List<IndexFieldInfo> getIndexGridFields() {
		List<IndexFieldInfo> indexFieldInfos = getFields();
		List<IndexFieldInfo> indexGridFields = new ArrayList<IndexFieldInfo>(indexFieldInfos.size());
		for (IndexFieldInfo indexFieldInfo : indexFieldInfos) {
			if(!indexFieldInfo.isInView()){
				indexGridFields.add(indexFieldInfo);
			}
		}
		return indexGridFields;
	}

	IndexFieldInfo getFieldByName(String a_fieldName) {
		for (IndexFieldInfo indexField : getFields()) {
			if(a_fieldName.equals(indexField.getName())){
				return indexField;
			}
		}
		return null;
	}

	final boolean hasFieldByName(String a_fieldName) {
		return getFieldByName(a_fieldName) != null;
	}

	final boolean equals(Index a_index) {
		// Equality looks only at id, label and the number of fields, not at the field names. Since
		// getId is called first, a null id fails there before any comparison.
		if (a_index != null && a_index.getId().equals(getId())
				&& a_index.getLabel().equals(getLabel())
				&& a_index.getFields().size() == getFields().size()) {
			return true;
		}
		return false;
	}

	public final IIndexFieldBuilder getIndexFieldBuilder() {
		// The builder keeps per-category state, so it is recreated whenever the session's
		// representation type changes and reused otherwise.
		if (m_indexFieldBuilder == null
				|| !m_sessionDefinition.getRepresentationType().hasRepresentationType(
						m_lastRepresentationType)) {
			m_indexFieldBuilder = new IndexFieldBuilder();
			m_lastRepresentationType = m_sessionDefinition
					.getRepresentationType();
		}
		return m_indexFieldBuilder;
	}

}
