/*
 * A repeating grid container for a character UI. Its child widgets live in a WidgetContainer that
 * every container call is delegated to, and the group itself records its row and column counts
 * plus two grid flags.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import java.util.List;

/**
 * A <em>container</em> in a Character (TUI) UI. Not like a boxed
 * or labeled thing. Just a container for other widgets.
 *
 * A character group is a <em>repeating</em> "thing", i.e. it's
 * not at all like a Group Box thing.
 */
public class CharacterGroupWidget extends Widget implements IContainer
{
    private int m_numberOfRows;
    private int m_numberOfColumns;
    private boolean m_gridContent;
    private boolean m_gridLabel;
    /**
     * Holds the children and is created with this group as its owner.
     */
    private WidgetContainer m_container = new WidgetContainer(this);

    public CharacterGroupWidget()
    {
    }

    public CharacterGroupWidget(int rows, int colunms)
    {
        setSize(rows, colunms);
    }

    public void addWidget(Widget widget)
    {
        m_container.addWidget(widget);
    }

    public void removeWidget(Widget widget)
    {
        m_container.removeWidget(widget);
    }

    public List<Widget> getWidgets()
    {
        return m_container.getWidgets();
    }

    public List<Widget> getSortedWidgets()
    {
        return m_container.getSortedWidgets();
    }

    /**
     * Adds this group before its children, so the set ends up with the group and its whole
     * subtree.
     */
    public void addAllWidgetsTo(WidgetSet result)
    {
        result.add(this);
        m_container.addAllWidgetsTo(result);
    }

    public int getNumberOfWidgets()
    {
        return m_container.getNumberOfWidgets();
    }

    public IContainer getParentContainer()
    {
        return getContainer();
    }

    /**
     * Stores counts of grid rows and columns, not a size in characters; the values are not
     * range-checked.
     */
    public void setSize(int rows, int colunms)
    {
        m_numberOfRows = rows;
        m_numberOfColumns = colunms;
    }

    public int getNumberOfRows()
    {
        return m_numberOfRows;
    }
    public int getNumberOfColumns()
    {
        return m_numberOfColumns;
    }

    /**
     * Always returns null, because this container supplies no labels.
     */
    public String[] getLabels()
    {
        return null;
    }

    public boolean isGridContent()
    {
        return m_gridContent;
    }

    public void setGridContent(boolean gridContentSize)
    {
        m_gridContent = gridContentSize;
    }

    public boolean isGridLabel()
    {
        return m_gridLabel;
    }

    public void setGridLabel(boolean gridLabelSize)
    {
        m_gridLabel = gridLabelSize;
    }
}
