/*
 * Container widget that holds child widgets through a DHTMLContainer built around itself. It also
 * keeps a row count, a column count and two grid flags. The widget list methods delegate to that
 * container, and accept dispatches to visitCharacterGroup.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import java.util.List;

/** 
 * A DHTMLCharacterGroup is a Widget.
 */
public class DHTMLCharacterGroup extends DHTMLWidget implements IDHTMLContainer
{
	private int m_numberOfRows;
	private int m_numberOfColumns;
	private boolean m_gridContent;
	private boolean m_gridLabel;
	
	/**
	 * All child management goes through this container; the group itself keeps no widget list.
	 */
	private DHTMLContainer m_container = new DHTMLContainer(this);

	public DHTMLCharacterGroup()
	{
	}

	/**
	 * Rows come first, then columns, in the same order as setSize.
	 */
	public DHTMLCharacterGroup(int a_rows, int a_columns)
	{
		setSize(a_rows, a_columns);
	}
	
	public void addWidget(DHTMLWidget a_widget)
	{
		m_container.addWidget(a_widget);
	}

	public void removeWidget(DHTMLWidget a_widget)
	{
		m_container.removeWidget(a_widget);
	}

	public List<DHTMLWidget> getWidgets()
	{
		return m_container.getWidgets();
	}

	public List<DHTMLWidget> getSortedWidgets()
	{
		return m_container.getSortedWidgets();
	}

	public void addAllWidgetsTo(DHTMLWidgetSet a_widgetSet)
	{
		// The group adds itself before asking the container to add its children.
		a_widgetSet.add(this);
		m_container.addAllWidgetsTo(a_widgetSet);
	}

	public int getNumberOfWidgets()
	{
		return m_container.getNumberOfWidgets();
	}

	public IDHTMLContainer getParentContainer()
	{
		// Returns the container that this group itself sits in, not m_container, which holds its
		// children.
		return getContainer();
	}

	public void setSize(int a_rows, int a_columns)
	{
		m_numberOfRows = a_rows;
		m_numberOfColumns = a_columns;
	}

	public int getNumberOfRows()
	{
		return m_numberOfRows;
	}

	public int getNumberOfColumns()
	{
		return m_numberOfColumns;
	}

	public String[] getLabels()
	{
		// Character groups have no labels, so this is always null.
		return null;
	}

	public boolean isGridContent()
	{
		return m_gridContent;
	}

	public void setGridContent(boolean gridContent)
	{
		m_gridContent = gridContent;
	}

	public boolean isGridLabel()
	{
		return m_gridLabel;
	}

	public void setGridLabel(boolean gridLabel)
	{
		m_gridLabel = gridLabel;
	}

	public void accept(IDHTMLWidgetVisitor a_visitor) throws DHTMLException {
		a_visitor.visitCharacterGroup(this);
	}
}
