package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.lang.Contract;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Iterates through a tree of ControlOrGroups, converting each to a Table.
 */
public class LayoutEngine
{
	/** Category */
	private static final Category log = Category.getInstance(LayoutEngine.class);

	private final ILeafLayouter m_leafLayouter;
	private Table m_currentTable;

/**
 *	Creates a new instance of LayoutEngine.
 *	@param ILeafLayouter leafLayouter
 */
	public LayoutEngine(ILeafLayouter leafLayouter) {
		m_leafLayouter = leafLayouter;
	}

	/**
	 * Tabbed, positioned and multi groups are laid out as single leaves. The Group cast assumes
	 * every other container is a Group.
	 */
	private static boolean visualizeAsGroup(ControlOrGroup controlOrGroup) {
		return controlOrGroup.isContainer()
				&& !(controlOrGroup instanceof MultiGroup)
				&& !((Group) controlOrGroup).getShowAsTabs()
				&& !controlOrGroup.hasTypePositioned(); //positioned groups are treated as one unit
	}

	/**
	 *	Converts the Form to a Rectangle(Table) of hierarchical Rectanges(Tables).
	 *	@param Form form
	 *	@param String mode
	 *	@return Table
	 */
	public Table layout(Form form, String mode) {
		// The message is non-null, and so fails, only when contracts are on and the form lacks
		// controls of this mode.
		Contract.require(!Contract.isOff() && !form.hasControlsOfType(mode) ? "form " + form
				+ " does not contain a Controls of mode " + mode : null);

		Vector tableVector = new Vector();
		convertControlsAndAppendTables(form.getCommonControls(), tableVector);

		convertControlsAndAppendTables(form.getControlsOfType(mode), tableVector);

		// The common controls come first, then the mode's controls, stacked one per row.
		Table table = Table.rectangle(tableVector, 1);
		table.computeWidths(); //compute widths of user defined tables (and the whole Table too)
		log.debug("Layout result: " + table);
		return table;
	}

	/**  
	 * Layouts a group ignoring boxes and labels
	 *
	 */
	public Table layoutIgnoringBoxAndLabel(ControlOrGroup group) {
		Table table = layout(group, true);
		table.computeWidths();
		return table;
	}

	/**
	 * Returns the shared field, so the result is only valid until the next layout call.
	 */
	private Table layout(ControlOrGroup controlOrGroup, boolean ignoreBoxAndLabel) {
		handleControlOrGroup(controlOrGroup, ignoreBoxAndLabel);
		return m_currentTable;
	}

	private Table layout(ControlOrGroup controlOrGroup) {
		return layout(controlOrGroup, false);
	}

	private void handleLeaf(ControlOrGroup field) {
		m_currentTable = m_leafLayouter.layoutLeaf(field);
	}

	private void handleVAlign(ControlOrGroup controlOrGroup) {
		int numberOfColumnsPerLeaf = m_leafLayouter.getColumnsPerLeaf();

		//iterate over each field or group
		for (int i = 0; i < m_currentTable.getNumberOfColumns() / numberOfColumnsPerLeaf; i++) {
			if (controlOrGroup.isColumnHidden(i)) {
				for (int j = 1; j < numberOfColumnsPerLeaf; j++)
					m_currentTable.hideColumnSeparator((i * numberOfColumnsPerLeaf) + j);
			}
		}
		//iterate over each separator
		for (int i = 0; i <= m_currentTable.getNumberOfColumns() / numberOfColumnsPerLeaf; i++) {
			if (controlOrGroup.isColumnSeparatorHidden(i)) {
				m_currentTable.hideColumnSeparator(i * numberOfColumnsPerLeaf);
			}
		}

	}

	private void handleGroup(Group group, boolean ignoreBoxAndLabel) {
		Vector tableVector = new Vector();
		// Children are converted recursively first, which overwrites m_currentTable; the group's
		// table is assigned afterwards.
		convertControlsAndAppendTables(group, tableVector);

		m_currentTable = Table.rectangle(tableVector, group.getChildrenPerRow());
		m_currentTable.setDashboardGroup((group).isDashboardGroup());
		m_currentTable.setDerivedFrom(group);
		m_currentTable.setGroupAlignment(group.getGroupAlignment());
		if (!ignoreBoxAndLabel) {
			if (group.isBoxed()) {
				m_currentTable.setBoxed(true);
				m_currentTable.setCheckboxField(group.getCheckboxField());
			}
			if (group.hasLabel())
				m_currentTable.setLabel(group.getLabel());
			if(group.getId() != null) 
				m_currentTable.setId(group.getId());
		}
	}

	/**
	 *	Lays out each layouted ControlOrGroup of the container and appends the resulting Tables to the Vector.
	 */
	private void convertControlsAndAppendTables(IControlOrGroupContainer controlOrGroupContainer, Vector vectorOfTables) {
		Iterator iter = controlOrGroupContainer.getControlOrGroups().iterator();

		while (iter.hasNext()) {
			ControlOrGroup controlOrGroup = (ControlOrGroup) iter.next();
			// Children that are not laid out are skipped here, which satisfies the precondition in
			// handleControlOrGroup.
			if (controlOrGroup.isLayouted())
				vectorOfTables.addElement(layout(controlOrGroup));
		}
	}

	private void handleControlOrGroup(ControlOrGroup controlOrGroup, boolean ignoreBoxAndLabel) {


		Contract.require(!Contract.isOff() && !controlOrGroup.isLayouted() ? "unlayouted parts should be ignored earlier" : null);
		if (visualizeAsGroup(controlOrGroup))
			handleGroup((Group) controlOrGroup, ignoreBoxAndLabel);
		else
			handleLeaf(controlOrGroup);
		// Runs on whichever table was just produced, either the group's or the leaf's.
		handleVAlign(controlOrGroup);
	}

}
