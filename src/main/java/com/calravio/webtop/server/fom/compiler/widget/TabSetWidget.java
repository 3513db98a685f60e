package com.calravio.webtop.server.fom.compiler.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the control to select between a set of tabs. A tab can have
 * buttons etc, as well as grids. Thus we cannot use GroupWidget here, since
 * tabs can contain groups while groups cannot contain tabs (they can, but they
 * shouldn't..) The tabs set can thus no be a widget Container.
 */
public class TabSetWidget extends BaseWidget {

    private final List<Tab> m_tabs = new ArrayList<Tab>();

    public TabSetWidget() {

    }

    /**
     * The Tab class represents a tab among others which the user can switch
     * between. A tab can have application provided commands, standard commands,
     * buttons etc
     */
    public static class Tab extends Page {
        private GroupWidget m_rootGroup;
        private String m_label;
        private int m_tabIndex;

        /**
         * Private so that tabs are created only through createTab.
         */
        private Tab() {

        }

        private Tab(String a_label) {
            setLabel(a_label);
        }

        /**
         * Also points the group back at this tab, so a group nested below it can find its tab
         * through getTab. A null group throws.
         */
        public void setRootGroup(GroupWidget a_rootGroup) {
            m_rootGroup = a_rootGroup;
            a_rootGroup.setTab(this);
        }

        public GroupWidget getRootGroup() {
            return m_rootGroup;
        }

        public void setLabel(String a_label) {
            m_label = a_label;
        }

        public String getLabel() {
            return m_label;
        }

        public int getTabIndex() {
            return m_tabIndex;
        }

        void setTabIndex(int a_tabIndex) {
            m_tabIndex = a_tabIndex;
        }
    }

    public static Tab createTab() {
        return new Tab();
    }

    public static Tab createTab(String a_label) {
        return new Tab(a_label);
    }

    /**
     * A tab set has no label of its own; the labels belong to the tabs.
     */
    public String getLabel() {
        return null;
    }

    /**
     * Add this and all other widgets of all tabs to a_widgetSet. A tab can
     * contain buttons as well and they must also be added so that a command
     * group will be able to use them.
     */
    public void addAllWidgetsTo(WidgetSet a_widgetSet) {
        a_widgetSet.add(this);
        for (Tab tab : getTabs()) {
            tab.getRootGroup().addAllWidgetsTo(a_widgetSet);
        }
    }

    /**
     * Tab indexes start at 1: the first tab added gets 1, the second gets 2. Adding the same tab
     * twice gives it the later index.
     */
    public void addTab(TabSetWidget.Tab a_tab) {
        m_tabs.add(a_tab);
        a_tab.setTabIndex(m_tabs.size());
    }

    public List<Tab> getTabs() {
        return m_tabs;
    }
}
