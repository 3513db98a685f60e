/*
 * Holds the indices of a session's main table, read from the header DOM, and a second collection
 * of those same Index objects that take part in sorting. The two-argument constructor runs three
 * steps in order: readAllIndexes fills m_allIndices, createIndexCollectionForSort copies sortable
 * entries into m_indexCollectionForSort and stamps each with a sort id, and setFieldsInView marks
 * leading fields as in view, which needs the sort collection to exist. Lookups by id use the full
 * list, while the in-view, in-sort and first-sorted queries use the sort collection.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class IndexCollection
{

	private static final String NR_OF_FIELDS_IN_VIEW_TAG = "NR_OF_FIELDS_IN_VIEW";
	static final String ZERO = "0";
	private static final String SORT_TAG = "SORT";
	private static final String HEADER_TAG = "HEADER";
	private static final String FILE_NUMBER_OF_MAIN_TAB_TAG = "FILE_NUMBER_OF_MAIN_TAB";
	private static final String MAIN_TABLE_INDICES_TAG = "MAIN_TABLE_INDICES";
	/**
	 * Nested element names walked from the header node down to the element whose children are the
	 * index definitions.
	 */
	private static final String[] HEADER_FILE_NUMBER_OF_MAIN_TAB_MAIN_TABLE_INDICES_PATH = { HEADER_TAG, FILE_NUMBER_OF_MAIN_TAB_TAG, MAIN_TABLE_INDICES_TAG };
	private final SessionInfo m_sessionInfo;
	/**
	 * Null until readAllIndexes finds child nodes or addIndex runs, so every reader checks for
	 * null before iterating.
	 */
	private List<Index> m_allIndices;
	/**
	 * Built with the one-argument constructor, so it holds only a list and never a sort collection
	 * of its own; its entries are the same Index objects as in m_allIndices.
	 */
	private IndexCollection m_indexCollectionForSort;

	/**
	 * Builds an empty collection; addIndexForSort uses it to create the nested sort collection.
	 */
	IndexCollection(SessionInfo a_sessionInfo)
	{
		m_sessionInfo = a_sessionInfo;
	}

	IndexCollection(SessionInfo a_sessionInfo, Node a_headerNode)
	{
		m_sessionInfo = a_sessionInfo;

		readAllIndexes(a_headerNode);
		createIndexCollectionForSort(a_headerNode);
		if (hasIndicesInSort())
		{
			setFieldsInView(a_headerNode);
		}
	}

	private void readAllIndexes(Node a_headerNode)
	{
		Node indicesNode = Util.matchPath(a_headerNode, HEADER_FILE_NUMBER_OF_MAIN_TAB_MAIN_TABLE_INDICES_PATH);
		if (indicesNode != null)
		{

			NodeList indices = indicesNode.getChildNodes();
			int indicesSize = indices.getLength();
			if (indicesSize > 0)
			{
				m_allIndices = new ArrayList<Index>(indicesSize);
				for (int i = 0; i < indicesSize; i++)
				{
					// Only element children become indices, and whitespace text and other node
					// kinds are skipped, so the list can stay empty even though it was created.
					if (indices.item(i).getNodeType() == Node.ELEMENT_NODE)
						addIndex(new Index(indices.item(i), getSessionInfo().getSessDefReference()));
				}
			}
		}
	}

	private void createIndexCollectionForSort(Node a_headerNode)
	{
		// Put all the indices in the right sequence to make sorting possible
		List<String> sortOrder = StringUtil.split(Util.getDataValueOf((Element)a_headerNode, SORT_TAG), ',');
		// Read the indexes from the whole collection
		List<Index> allIndices = getAllIndices();

		if (allIndices != null)
		{
			// put each index with a sort value into the sorted list of indices

			int size = sortOrder.size();
			// Position i in SORT belongs to index id i+1, and its value is that index's sort id,
			// with 0 meaning not sortable; for SORT "2,0,1" index 1 gets sort id 2, index 2 is
			// skipped and index 3 gets sort id 1.
			for (int i = 0; i < size; i++)
			{
				String sortID = sortOrder.get(i);
				if (!ZERO.equals(sortID))
				{
					String indexID = Integer.toString(i + 1); // added the 1 because index numbers start with 1
					Index sortIndex = getIndexById(indexID);
					if (sortIndex != null)
						addIndexForSort(sortID, sortIndex);
				}
			}

			// When no index got a sort id, every index becomes sortable with its own id as its
			// sort id.
			if (m_indexCollectionForSort == null)
			{
				for (Index index : allIndices)
				{
					addIndexForSort(index.getId(), index);
				}
			}
		}
	}

	private void setFieldsInView(Node a_headerNode)
	{
		// Only dynamic sessions mark fields in view.
		if (getSessionInfo().isDynamic())
		{
			List<String> fieldsInView = StringUtil.split(Util.getDataValueOf((Element)a_headerNode, NR_OF_FIELDS_IN_VIEW_TAG), ',');
			int size = fieldsInView.size();
			// Uses the same positional scheme as SORT: "2,0,3" marks the first two fields of index
			// 1 and the first three of index 3, and a non-numeric entry makes parseInt throw
			// NumberFormatException.
			for (int i = 0; i < size; i++)
			{
				String currentFieldsInView = fieldsInView.get(i);
				if (!ZERO.equals(currentFieldsInView))
				{
					String indexID = Integer.toString(i + 1); // added the 1 because index numbers start with 1
					// The lookup goes through the sort collection, so only sortable indices are
					// touched, but the marks land on the shared Index objects; the constructor
					// calls this only after hasIndicesInSort, so m_indexCollectionForSort is
					// non-null here.
					Index index = getIndexById(m_indexCollectionForSort.getAllIndices(), indexID);
					if (index != null)
						setFieldsInViewForIndex(index, Integer.parseInt(currentFieldsInView));
				}
			}
		}
	}

	private SessionInfo getSessionInfo()
	{
		return m_sessionInfo;
	}

	private List<Index> getAllIndices()
	{
		return m_allIndices;
	}

	private void addIndex(Index a_index)
	{
		if (m_allIndices == null)
			m_allIndices = new ArrayList<Index>();
		m_allIndices.add(a_index);
	}

	public boolean hasIndexById(String a_id)
	{
		return getIndexById(a_id) != null;
	}

	public Index getIndexById(String a_id)
	{
		Contract.require(!Contract.isOff() && (a_id == null) ? "Index ID should not be null" : null);
		Index result = null;
		if (m_allIndices != null)
		{
			result = getIndexById(m_allIndices, a_id);
		}
		return result;
	}

	/**
	 * Linear search that returns the first match, so a second index with the same id is never
	 * found.
	 */
	private Index getIndexById(Collection<Index> a_indexList, String a_id)
	{
		for (Index index : a_indexList)
		{
			if (a_id.equals(index.getId()))
			{
				return index;
			}
		}
		return null;
	}

	private void setFieldsInViewForIndex(Index a_index, int a_fieldCount)
	{
		List<Index.IndexFieldInfo> indexFields = a_index.getFields();
		int size = indexFields.size();
		// A count above the field total is clamped, so a count of 5 on a three-field index marks
		// all three fields.
		for (int i = 0; i < a_fieldCount && i < size; i++)
		{
			Index.IndexFieldInfo indexField = indexFields.get(i);
			indexField.setInView();
		}
	}

	final boolean isFieldInViewForIndex(String a_indexID, String a_fieldName)
	{
		Contract.require(!Contract.isOff() && (a_indexID == null) ? "No Index ID given" : null);
		Contract.require(!Contract.isOff() && (a_fieldName == null) ? "No fieldname given" : null);

		boolean result = false;

		// Looks only in the sort collection, so a field of an index that is not sortable reports
		// false.
		if (hasSortedIndex(a_indexID) && getSortedIndexByIndexID(a_indexID).hasFieldByName(a_fieldName))
		{
			Index.IndexFieldInfo fieldInfo = getSortedIndexByIndexID(a_indexID).getFieldByName(a_fieldName);
			result = fieldInfo.isInView();
		}
		return result;
	}

	final boolean isFieldInIndex(String a_indexID, String a_fieldName)
	{
		// Searches all indices, whether sortable or not.
		if (hasIndexById(a_indexID))
		{
			Index index = getIndexById(a_indexID);
			return index.hasFieldByName(a_fieldName);
		}
		else
			return false;
	}

	private void addIndexForSort(String a_sortId, Index a_sortIndex)
	{
		if (m_indexCollectionForSort == null)
			m_indexCollectionForSort = new IndexCollection(m_sessionInfo);
		// Sets the sort id on the shared Index itself, so the same entry in m_allIndices carries
		// it too.
		a_sortIndex.setSortId(a_sortId);
		m_indexCollectionForSort.addIndex(a_sortIndex);
	}

	final boolean hasIndicesInSort()
	{
		if (m_indexCollectionForSort != null)
		{
			List<Index> allSortedIndices = m_indexCollectionForSort.getAllIndices();
			return allSortedIndices != null && allSortedIndices.size() > 0;
		}
		else
		{
			return false;
		}
	}

	final Collection<Index> getIndicesInSort()
	{
		if (m_indexCollectionForSort != null)
		{
			List<Index> allIndices = m_indexCollectionForSort.getAllIndices();
			if (allIndices != null)
				return allIndices;
		}
		// Returns the live list, or null when nothing is sortable.
		return null;
	}

	private Index getSortedIndexByIndexID(String a_indexID)
	{
		Index result = null;

		if (hasIndicesInSort())
		{
			result = getIndexById(getIndicesInSort(), a_indexID);
		}
		return result;
	}

	private boolean hasSortedIndex(String a_indexID)
	{
		return getSortedIndexByIndexID(a_indexID) != null;
	}

	final Index getFirstSortedIndex()
	{
		Index result = null;

		if (m_indexCollectionForSort != null)
		{
			List<Index> allIndicesInSort = m_indexCollectionForSort.getAllIndices();
			if (allIndicesInSort != null)
			{
				// Orders the indices by numeric sort id; a sort id that is not a number makes the
				// Integer constructor throw, and when two indices share a sort id only the later
				// one is kept.
				SortedMap<Integer, Index> sortedIndices = new TreeMap<Integer, Index>();
				for (Index index : allIndicesInSort)
					sortedIndices.put(new Integer(index.getSortId()), index);

				// The nested list is created only by addIndex, so here it holds at least one index
				// and firstKey has a key; the smallest sort id wins, e.g. sort ids 2 and 1 yield
				// the index with 1.
				result = sortedIndices.get(sortedIndices.firstKey());
			}
		}
		return result;
	}

}
