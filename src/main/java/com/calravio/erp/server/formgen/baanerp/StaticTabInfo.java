package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFGrid;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;

/**
 * Tab built from one static form: labels, group boxes, single-occurrence fields, commands and an
 * optional grid.
 */
public class StaticTabInfo extends TabInfo
{

	private final FormInfo m_formInfo;

	StaticTabInfo(FormInfo a_formInfo)
	{
		m_formInfo = a_formInfo;
	}

	final void build(IWFContainerFactory a_wfCanvasOrGroup) throws FormParseException
	{
		boolean buildMGrid = false;

		int firstRow = getFirstGridRow();
		int lastRow = getLastGridRow();
		((StaticFormInfo) m_formInfo).setFirstGridRow(firstRow);

		WFGroup wfGroup = a_wfCanvasOrGroup.creaddWFGroup();
		// The size is given as row count first, then column count.
		wfGroup.setSize(new WFSize(m_formInfo.getRowCount(), m_formInfo.getColumnCount()));
		int formOffset = m_formInfo.getFormOffset();
		// Labels, group boxes, detail fields and commands are built before the grid, so the grid
		// lands after them in the group.
		buildStaticLabels(wfGroup, formOffset);
		buildGroupBoxes(wfGroup, formOffset);
		buildSingleOccFields(wfGroup);
		buildFieldCommands(wfGroup, formOffset);

		if (m_formInfo.hasOverviewFields())
		{
			WFGrid wfGrid = null;
			boolean oldStaticXFEDefinition = false;
			if (m_formInfo.isStatic() && getSessDefReference().isCorelli())
			{
				if (((StaticFormInfo) m_formInfo).getLastGridHeaderRow() == 0)
				{
					// Static Corelli form without grid header rows:
					// the grid is created directly on the parent container.
					oldStaticXFEDefinition = true;
				}
			}

			if (m_formInfo.isDynamic())
			{
				// Dynamic forms: the grid is created inside the group.
				wfGrid = wfGroup.creaddWFGrid();
			}
			else if (oldStaticXFEDefinition)
			{
				// Here the grid goes on the parent canvas or group, not inside the new group, and
				// its position is not set below.
				wfGrid = a_wfCanvasOrGroup.creaddWFGrid();
			}
			else
			{
				StaticFormInfo statFormInfo = (StaticFormInfo) m_formInfo;
				// A horizontal BAAN IV grid that uses several lines per occurrence
				// is split into a grid header group and a grid content group.

				if (m_formInfo.isHorizontalGrid() && m_formInfo.getGridStepSize() > 1
						&& m_formInfo.getNumberOfOccurrences() > 1 && m_formInfo.isBaanIV())
				{
					//the same lines are used more than 1 time.
					buildMGrid = true;
					// The header rows become a label group using the form offset. The rows right
					// after the last header, one step long, become the content group, with no
					// offset; for example header rows 3 to 4 with step 2 give content rows 5 to 6.
					WFGroup labelGroup = wfGroup.splitWFGroup(statFormInfo.getFirstGridHeaderRow(), statFormInfo.getLastGridHeaderRow(),
							statFormInfo.getFormOffset(), 0);
					labelGroup.setGridLabel(true);
					WFGroup wfGridGroup = wfGroup.splitWFGroup(statFormInfo.getLastGridHeaderRow() + 1, statFormInfo.getLastGridHeaderRow()
							+ m_formInfo.getGridStepSize(), 0, 0);
					wfGridGroup.setGridContent(true);
					// In the multi-line case the grid fields are built once, as detail fields in
					// the content group, not in the grid.
					buildGridFields(wfGridGroup);
				}

				wfGrid = wfGroup
						.creaddWFGrid(statFormInfo.getFirstGridHeaderRow(), lastRow, formOffset, m_formInfo.getNumberOfOccurrences(),
								m_formInfo.getGridStepSize());

			}
			String actionId = getSessDefReference().getFirstFormInfo().getDefaultAction(this);

			wfGrid.setActionId(actionId);
			if (m_formInfo.isVerticalGrid())
			{
				wfGrid.setOrientation(WFGrid.Orientation.VERTICAL);
				// Vertical grids build their fields here, and the static-form position below is
				// never set for them.
				buildGridFields(wfGrid);
			}
			else if (buildMGrid)
			{
				wfGrid.setOrientation(WFGrid.Orientation.MULTILINE);
				wfGrid.setStepSize(((StaticFormInfo) m_formInfo).getGridStepSize());
			}
			else
			{
				buildGridFields(wfGrid);
			}
			if (!oldStaticXFEDefinition && m_formInfo.isStatic() && !m_formInfo.isVerticalGrid())
			{
				// Columns are made relative: for example a first grid column value of 15 with
				// offset 2 gives column 12. The row is always 1.
				wfGrid.setPosition(new WFPosition(1, getFirstGridColumn() - 1 - formOffset));
			}

		}
	}

	/**
	 * Returns the column position of the first grid field.
	 * 
	 * @return the column
	 */
	final int getFirstGridColumn()
	{
		if (m_formInfo.hasFieldCollection())
		{
			Iterator i = (m_formInfo.getFieldCollection().getFieldInfo()).iterator();
			while (i.hasNext())
			{
				FieldInfo fieldInfo = (FieldInfo) i.next();
				if (fieldInfo.isOverviewField())
				{
					final int firstGridColumn = ((StatFieldInfo) fieldInfo).getPositionColumn();
					return firstGridColumn;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the row position of the first grid field.
	 * 
	 * @return the row position
	 */
	final int getFirstGridRow()
	{
		int firstGridRow = 0;
		if (m_formInfo.hasFieldCollection())
		{
			Iterator i = (m_formInfo.getFieldCollection().getFieldInfo()).iterator();
			while (i.hasNext())
			{
				FieldInfo fieldInfo = (FieldInfo) i.next();
				if (fieldInfo.isOverviewField())
				{
					// Zero means nothing found yet, so a field at row 0 is not kept as the
					// minimum.
					if (firstGridRow == 0 || firstGridRow > ((StatFieldInfo) fieldInfo).getPositionRow())
					{
						firstGridRow = ((StatFieldInfo) fieldInfo).getPositionRow();
					}
				}
			}
		}
		return firstGridRow;
	}

	/**
	 * Returns the row position of the last grid field.
	 * 
	 * @return the row position
	 */
	final int getLastGridRow()
	{
		int lastGridRow = 0;
		if (m_formInfo.hasFieldCollection())
		{
			Iterator i = (m_formInfo.getFieldCollection().getFieldInfo()).iterator();
			while (i.hasNext())
			{
				FieldInfo fieldInfo = (FieldInfo) i.next();
				if (fieldInfo.isOverviewField())
				{
					if (lastGridRow < ((StatFieldInfo) fieldInfo).getPositionRow())
					{
						lastGridRow = ((StatFieldInfo) fieldInfo).getPositionRow();
					}
				}
			}
		}
		return lastGridRow;
	}

	/**
	 * Builds the overview or zoom representation of all grid fields into the
	 * grid.
	 * 
	 * @param wfGrid
	 * @throws FormParseException
	 */
	private void buildGridFields(WFGrid wfGrid) throws FormParseException
	{
		if (m_formInfo.hasFieldCollection())
		{
			FieldCollection fieldCollection = m_formInfo.getFieldCollection();
			Iterator i = fieldCollection.getFieldInfo().iterator();
			while (i.hasNext())
			{
				FieldInfo fieldInfo = (FieldInfo) i.next();

				if (fieldInfo.isOverviewField())
				{
					// BAAN IV forms always use the overview layout, whatever representation the
					// session has.
					if (isBaanIV())
					{
						fieldInfo.buildOneOverviewField(wfGrid);
					}
					else if (inOverview())
					{
						fieldInfo.buildOneOverviewField(wfGrid);
					}
					else if (inZoom())
					{
						fieldInfo.buildOneZoomField(wfGrid);
					}
				}
			}
		}
	}
	
	private void buildGridFields(WFGroup wfGroup) throws FormParseException
	{
		if (m_formInfo.hasFieldCollection())
		{
			FieldCollection fieldCollection = m_formInfo.getFieldCollection();
			Iterator i = fieldCollection.getFieldInfo().iterator();
			while (i.hasNext())
			{
				FieldInfo fieldInfo = (FieldInfo) i.next();
				if (fieldInfo.isOverviewField())
				{
					fieldInfo.buildOneDetailField(wfGroup);
				}
			}
		}
	}

	/**
	 * This method build the Detail Fields
	 * 
	 * @param a_wfGroup
	 * @throws FormParseException
	 */
	private void buildSingleOccFields(IWFControlFactory a_wfGroup) throws FormParseException
	{
		FieldCollection fieldCollection = m_formInfo.getFieldCollection();
		// This call needs a field collection; it is used here without the existence check the grid
		// methods make.
		if (fieldCollection.getFieldInfo().size() > 0)
		{
			// Alignment is fixed first because field building reads the right-aligned flag.
			rightAlignStaticFields(fieldCollection);
			Iterator i = fieldCollection.getFieldInfo().iterator();
			while (i.hasNext())
			{
				FieldInfo fieldInfo = (FieldInfo) i.next();

				// When the form has one occurrence, every field, grid fields included, is built as
				// a single field.
				if (fieldInfo.hasRepresentation(Representation.DETAIL) || m_formInfo.getNumberOfOccurrences() == 1)
				{

					if (isBaanIV())
					{
						fieldInfo.buildOneDetailField(a_wfGroup);
					}
					else if (inZoom())
					{
						fieldInfo.buildOneDetailInZoomField(a_wfGroup);
					}
					else
					{
						fieldInfo.buildOneDetailField(a_wfGroup);
					}
				}
			}
		}
	}

	/**
	 * Sets FieldAligment to right for all fields that will be displayed in a
	 * vertical sorted column with equal right position. Input fields should
	 * have aligment in the real presented direction but since this field will
	 * stretch to the first blank it looks better if we give all fields the
	 * flexility to "get equal" with the rest of the column.
	 * 
	 * @param fieldCollection
	 *            List of all fields in the session
	 */
	void rightAlignStaticFields(FieldCollection fieldCollection)
	{
		StatFieldInfo lastFieldInfo = null;
		StatFieldInfo currentFieldInfo = null;

		Collection sortedCollection = fieldCollection.getVerticalSortedFieldCollection();
		Iterator i = sortedCollection.iterator();
		while (i.hasNext())
		{

			currentFieldInfo = (StatFieldInfo) i.next();

			// Only read-write or date fields count, and only they become the previous field for
			// the next check.
			if ((WFEdit.InputMode.READ_WRITE.equals(currentFieldInfo.getWFInputMode()) || currentFieldInfo.isDate()))
			{
				// Two fields directly above each other with the same right edge turn their whole
				// column right-aligned when the upper one is right-aligned or they start in
				// different columns; for example columns 10 to 20 above 14 to 20.
				if (lastFieldInfo != null
						&& currentFieldInfo.getPositionRightColumn() == lastFieldInfo.getPositionRightColumn()
						&& currentFieldInfo.getPositionRow() - 1 == lastFieldInfo.getPositionRow()
						&& (lastFieldInfo.isRightAligned()
								|| currentFieldInfo.getPositionColumn() != lastFieldInfo.getPositionColumn())
						&& !(currentFieldInfo.isRightAligned()))
				{
					setFieldsRightAligned(fieldCollection, currentFieldInfo.getPositionRightColumn());
				}
				lastFieldInfo = currentFieldInfo;
			}

		}
	}

	/**
	 * Right-aligns all input and date fields whose right column equals the
	 * given position.
	 * 
	 * @param fieldCollection
	 * @param RightColumnPosition
	 */
	void setFieldsRightAligned(FieldCollection fieldCollection, int RightColumnPosition)
	{
		Iterator i = fieldCollection.getFieldInfo().iterator();
		while (i.hasNext())
		{
			StatFieldInfo fieldInfo = (StatFieldInfo) i.next();
			// Matches all fields in the collection, not only neighbours, so fields in other rows
			// with the same right edge are aligned too.
			if (fieldInfo.getPositionRightColumn() == RightColumnPosition
					&& (WFEdit.InputMode.READ_WRITE.equals(fieldInfo.getWFInputMode()) || fieldInfo.isDate()))
			{
				fieldInfo.setRightAligned(true);
			}
		}
	}

	private void buildFieldCommands(WFGroup a_wfGroup, int a_formOffset)
	{

		CommandCollection commandCollection = m_formInfo.getFormCommandCollection();
		if (commandCollection.getCommandInfo().size() == 0)
		{
			return;
		}

		Iterator iter = commandCollection.getCommandInfo().iterator();
		while (iter.hasNext())
		{

			CommandInfo commandInfo = (CommandInfo) iter.next();
			// Commands are placed under the group with no parent command.
			commandInfo.buildFieldCommandUnder(a_wfGroup, a_formOffset, null);

		}
	}

	/**
	 * Adds a group box to the parent factory
	 * 
	 * @param a_wfGroup
	 *            parent factory
	 * @param a_formOffset
	 *            the current form offset
	 */
	private void buildGroupBoxes(IWFContainerFactory a_wfGroup, int a_formOffset)
	{
		GroupBoxCollection groupBoxCollection = m_formInfo.getGroupBoxCollection();
		if (groupBoxCollection == null || groupBoxCollection.getGroupBox().size() == 0)
		{
			return;
		}

		Iterator iter = groupBoxCollection.getGroupBox().iterator();
		while (iter.hasNext())
		{

			GroupBox groupBox = (GroupBox) iter.next();
			groupBox.buildOneGroupBox(a_wfGroup, a_formOffset);
		}

	}

	/**
	 * Adds static labels to the group factory
	 * 
	 * @param a_wfGroup
	 * @param a_formOffset
	 */
	private void buildStaticLabels(IWFControlFactory a_wfGroup, int a_formOffset)
	{

		LabelCollection labelCollection = m_formInfo.getLabelCollection();
		if (labelCollection == null || labelCollection.getStaticLabel().size() == 0)
		{
			return;
		}

		Iterator iter = labelCollection.getStaticLabel().iterator();
		while (iter.hasNext())
		{

			StaticLabelInfo staticLabel = (StaticLabelInfo) iter.next();
			staticLabel.buildOneStaticLabel(a_wfGroup, a_formOffset);

		}

	}

	final String getLabel()
	{
		String result = m_formInfo.getShortDescription();
		if (StringUtil.isEmpty(result))
		{
			// An empty short description gives null, so the tab collection uses a numbered default
			// label.
			return null;
		}
		else
		{
			return result;
		}
	}

	final CommandCollection getTabCommandCollection()
	{
		return m_formInfo.getFormCommandCollection();
	}

	public final boolean hasRepresentation(Representation a_representation)
	{
		//a staticTabInfo has no list of representations but it's own
		//representation is always determinded by the session in which it is created.

		boolean result = false;
		// The answer comes from the session type, not from a stored set, and the first matching
		// session type wins.
		if (getSessDefReference().isDetailSession() && a_representation == Representation.DETAIL)
		{
			result = true;
		}
		else if (getSessDefReference().isOverviewSession() && a_representation == Representation.OVERVIEW)
		{
			result = true;
		}
		else if (getSessDefReference().isZoomSession() && a_representation == Representation.ZOOM)
		{
			result = true;
		}
		return result;
	}

	final int getSubGroupsNextToEachOther()
	{
		// A static tab always lays out a single subgroup per row.
		return 0x01;
	}

	final boolean hasGroupBox()
	{
		return false;
	}

	final boolean hasCheckBox()
	{
		return false;
	}

	final WFDataSource getCheckBoxWFDataSource()
	{
		return null;
	}

	final String getCheckBoxLabel()
	{
		return null;
	}

	//Adding representations to a static tab info is not necessary 
	//a static tab is linked to the session instance through the sessionDef reference
	public void addRepresentation(Representation a_representation)
	{}

	public void removeRepresentation(Representation a_representation)
	{}
}
