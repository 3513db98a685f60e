/*
 * Holds one group node of a form layout: its grid size, label, id, box and width flags, alignment
 * and an optional checkbox field. Its child widgets live in a WidgetContainer owned by this group,
 * and every add, remove, list and count call is forwarded to it. Only a tab's root group stores
 * its tab, which Tab.setRootGroup sets through the package-private setTab; nested groups find that
 * tab by walking up through their parent containers.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.List;

/**
 * The GroupWidget class represents a group of fields in the GUI. A group can
 * also be a dashboard, a tabbed group, or a collection of tab groups. All
 * groups are structured in a hierarchy of other groups.
 */
public class GroupWidget extends Widget implements IContainer {

    /**
     * Rows and columns both start at 1 and are replaced together by setSize; neither value is
     * range-checked.
     */
    private int m_numberOfRows = 1;
    private int m_numberOfColumns = 1;
    private String m_label;
    private boolean m_showBox;
    private String m_checkboxField;
    private boolean m_dashboardGroup;
    /**
     * Starts as true, so a group made with the no-argument constructor asks for full width until
     * setMakeMaxWidth(false) is called.
     */
    private boolean m_makeMaxWidth = true;
    private GroupAlignment m_groupAlignment;
    private String m_id;
    private TabSetWidget.Tab m_tab;

    /**
     * Created per instance with this group passed in, so each group owns a separate child list.
     */
    private WidgetContainer m_widgetContainer = new WidgetContainer(this);

    public GroupWidget() {

    }

    public GroupWidget(String a_label, int a_rows, int a_columns, boolean a_showBox, boolean a_makeWaxWidth) {
        setLabel(a_label);
        setSize(a_rows, a_columns);
        setShowBox(a_showBox);
        setMakeMaxWidth(a_makeWaxWidth);
    }

    /**
     * Add a widget to this group
     * @param a_widget
     */
    public void addWidget(Widget a_widget) {
        m_widgetContainer.addWidget(a_widget);
    }

    /**
     * Remove a widget from this group.
     * @param a_widget
     */
    public void removeWidget(Widget a_widget) {
        m_widgetContainer.removeWidget(a_widget);
    }

    /**
     * Return the widgets contained by this group
     * @return
     */
    public List<Widget> getWidgets() {
        return m_widgetContainer.getWidgets();
    }

    public List<Widget> getSortedWidgets() {
        return m_widgetContainer.getSortedWidgets();
    }

    /**
     * Adds the group itself before its children, so a set filled from a root group gets each
     * parent ahead of its contents.
     */
    public void addAllWidgetsTo(WidgetSet a_widgetSet) {
        a_widgetSet.add(this);
        m_widgetContainer.addAllWidgetsTo(a_widgetSet);
    }
    public int getNumberOfWidgets() {
        return m_widgetContainer.getNumberOfWidgets();
    }

    public IContainer getParentContainer() {
        return getContainer();
    }

    public void setLabel(String a_label) {
        m_label = a_label;
    }

    public String getLabel() {
        return m_label;
    }

    /**
     * Only null counts as no label, so an empty string still counts as a label; hasId follows the
     * same rule.
     */
    public boolean hasLabel() {
        return m_label != null;
    }

    public void setId(String a_id) {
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

    public void setShowBox(boolean a_showBox) {
        m_showBox = a_showBox;
    }

    public void setCheckboxField(String a_sourceId) {
        m_checkboxField = a_sourceId;
    }

    public String getCheckboxField() {
        return m_checkboxField;
    }

    public boolean getMakeMaxWidth() {
        return m_makeMaxWidth;
    }
    
    public void setGroupAlignment(GroupAlignment groupAlignment) {
        m_groupAlignment = groupAlignment;
    }
    
    public GroupAlignment getGroupAlignment() {
        return m_groupAlignment;
    }

    public void setMakeMaxWidth(boolean a_makeMaxWidth) {
        m_makeMaxWidth = a_makeMaxWidth;
    }

    public void setSize(int a_rows, int a_columns) {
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

    public void setDashboardGroup(boolean a_dashboardGroup) {
        m_dashboardGroup = a_dashboardGroup;
    }

    /**
     * Returns the nearest tab found by walking up: first this group's own tab, then the parent's
     * answer if the parent is a GroupWidget, otherwise null. For example, a group nested two
     * levels below a tab's root group gets that root group's tab after two recursive calls. A
     * chain that reaches a non-group container, or a group with no parent, yields null.
     */
    public TabSetWidget.Tab getTab() {
        if (m_tab != null) {
            return m_tab;
        }

        IContainer container = getParentContainer();
        if (container != null && container instanceof GroupWidget) {
            return ((GroupWidget) container).getTab();
        }

        return null;
    }
    
    public String toString() {
    	return "ID: "+m_id+" Label: "+m_label+" HC: "+this.hashCode();
    }

    /**
     * Package-private and final; Tab.setRootGroup calls it so that getTab on the root group, and
     * on every group below it, resolves to that tab.
     */
    final void setTab(TabSetWidget.Tab a_tab) {
        m_tab = a_tab;
    }
}
