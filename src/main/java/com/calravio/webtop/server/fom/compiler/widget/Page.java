package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Page contains a set of layed out components together with their actions
 * such as Menu actions. A page may contains widgets grouped within other
 * widgets etc
 */
public abstract class Page {

    private final List<CommandSet> m_areas = new ArrayList<CommandSet>();
    private final Collection<Page> m_nestedPages = new ArrayList<Page>();

    /**
     * Set the root group of this page For simple pages just set an ordinary
     * collection group as the root group For tabbed pages a group containing
     * tabs to be used as root
     * @param a_rootGroup
     */
    public abstract void setRootGroup(GroupWidget a_rootGroup);

    /**
     * Return the root group of this page
     * @return
     */
    public abstract GroupWidget getRootGroup();

    /**
     * Add a new area with commands to this page
     * @param a_commandGroup
     */
    public void addArea(CommandSet a_commandGroup) {
        // Area labels must be unique within a page, because getArea and containsArea match on the
        // first equal label.
        Contract.require(!Contract.isOff() && containsArea(a_commandGroup.getLabel()) ? "an area called "
                + a_commandGroup.getLabel() + " should not be present" : null);
        m_areas.add(a_commandGroup);
    }

    /**
     * Get the area of this page named a_name
     * @param a_name
     * @return the area, or null if none is found
     */
    public CommandSet getArea(String a_name) {
        // Asking for a missing area breaks the contract while contracts are on; with contracts off
        // it returns null instead.
        Contract.require(!Contract.isOff() && !containsArea(a_name) ? "an area called " + a_name + " should be present"
                : null);
        for (int i = 0, l = m_areas.size(); i < l; i++) { //for each area
            CommandSet area = m_areas.get(i);
            if (a_name.equals(area.getLabel()))
                return area;
        }
        return null;
    }

    /**
     * Does the page have an area named a_name
     * @param a_name
     * @return true if found, else false
     */
    public boolean containsArea(String a_name) {
        for (int i = 0, l = m_areas.size(); i < l; i++) { //for each area
            CommandSet area = m_areas.get(i);
            // A null name throws a NullPointerException here, and an area whose label is null
            // never matches.
            if (a_name.equals(area.getLabel())) {
                return true;
            }
        }
        return false;
    }

    public void addNestedPage(Page a_page) {
        m_nestedPages.add(a_page);
    }

}
