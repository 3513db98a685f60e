/*
 * Holds a group widget's label, id, grid size, box and width flags, alignment, checkbox field and
 * tab, and keeps its child widgets in a DHTMLContainer owned by this group. The add, remove, list
 * and count methods all forward to that one container. A visitor reaches the group through accept,
 * which calls visitGroup. The tab is resolved on request by climbing through enclosing groups.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.List;

public class DHTMLGroup extends DHTMLWidget implements IDHTMLContainer {
	private String m_label;
	private String m_id;

	/**
	 * The grid is one row by one column until setSize or the five-argument constructor changes it.
	 */
	private int m_numberOfRows = 1;
	private int m_numberOfColumns = 1;
	private boolean m_showBox;
	private String m_checkboxField;
	private boolean m_dashboardGroup;
	/**
	 * Defaults to true, so a group made with the no-argument constructor keeps maximum width
	 * unless setMakeMaxWidth(false) is called.
	 */
	private boolean m_makeMaxWidth = true;
	private GroupAlignment m_groupAlignment;
	private DHTMLTabs.Tab m_tab;

	/**
	 * The container is given this group as its owner; every widget list and count method below
	 * reads from this single instance.
	 */
	private DHTMLContainer m_widgetContainer = new DHTMLContainer(this);

	public DHTMLGroup() {
		super();
	}

	public DHTMLGroup(final String a_label, final int a_rows, final int a_columns, final boolean a_showBox, final boolean a_makeWaxWidth) {
		super();
		setLabel(a_label);
		setSize(a_rows, a_columns);
		setShowBox(a_showBox);
		setMakeMaxWidth(a_makeWaxWidth);
	}

	public void addWidget(final DHTMLWidget a_widget) {
		m_widgetContainer.addWidget(a_widget);
	}

	public void removeWidget(final DHTMLWidget a_widget) {
		m_widgetContainer.removeWidget(a_widget);
	}

	public List<DHTMLWidget> getWidgets() {
		return m_widgetContainer.getWidgets();
	}

	public List<DHTMLWidget> getSortedWidgets() {
		return m_widgetContainer.getSortedWidgets();
	}

	/**
	 * The group adds itself before the container adds the widgets it holds, so in the set this
	 * group comes ahead of its children.
	 */
	public void addAllWidgetsTo(final DHTMLWidgetSet a_widgetSet) {
		a_widgetSet.add(this);
		m_widgetContainer.addAllWidgetsTo(a_widgetSet);
	}

	public int getNumberOfWidgets() {
		return m_widgetContainer.getNumberOfWidgets();
	}

	public IDHTMLContainer getParentContainer() {
		return getContainer();
	}

	public void setLabel(final String a_label) {
		m_label = a_label;
	}

	public String getLabel() {
		return m_label;
	}

	/**
	 * Only null counts as no label; an empty string still counts as a label.
	 */
	public boolean hasLabel() {
		return m_label != null;
	}

	public void setId(final String a_id) {
		m_id = a_id;
	}

	public String getId() {
		return m_id;
	}

	public boolean hasId() {
		return m_id != null;
	}

	public boolean getShowBox() {
		return m_showBox;
	}

	public void setShowBox(final boolean a_showBox) {
		m_showBox = a_showBox;
	}

	public void setCheckboxField(final String a_sourceId) {
		m_checkboxField = a_sourceId;
	}

	public String getCheckboxField() {
		return m_checkboxField;
	}

	public boolean getMakeMaxWidth() {
		return m_makeMaxWidth;
	}

	public void setGroupAlignment(final GroupAlignment groupAlignment) {
		m_groupAlignment = groupAlignment;
	}

	public GroupAlignment getGroupAlignment() {
		return m_groupAlignment;
	}

	public void setMakeMaxWidth(final boolean a_makeMaxWidth) {
		m_makeMaxWidth = a_makeMaxWidth;
	}

	public void setSize(final int a_rows, final int a_columns) {
		m_numberOfRows = a_rows;
		m_numberOfColumns = a_columns;
	}

	public int getNumberOfRows() {
		return m_numberOfRows;
	}

	public int getNumberOfColumns() {
		return m_numberOfColumns;
	}

	public boolean isDashboardGroup() {
		return m_dashboardGroup;
	}

	public void setDashboardGroup(final boolean a_dashboardGroup) {
		m_dashboardGroup = a_dashboardGroup;
	}

	/**
	 * A tab set on this group wins. Otherwise the lookup climbs parent containers while they are
	 * DHTMLGroups. For example, a group two levels under a group whose tab was set returns that
	 * tab. The first parent that is not a group, or no parent at all, gives null.
	 */
	public DHTMLTabs.Tab getTab() {
		if (m_tab != null) {
			return m_tab;
		} else {
			final IDHTMLContainer container = getParentContainer();
			if (container != null && container instanceof DHTMLGroup) {
				return ((DHTMLGroup) container).getTab();
			} else {
				return null;
			}
		}
	}

	public void setTab(final DHTMLTabs.Tab a_tab) {
		m_tab = a_tab;
	}

	public String toString() {
		return "ID: " + m_id + " Label: " + m_label + " HC: " + hashCode();
	}

	public void accept(IDHTMLWidgetVisitor a_visitor) throws DHTMLException {
		a_visitor.visitGroup(this);
	}
}
