/*
 * Top-level holder of shared controls and groups, which forwards container operations to an owned
 * container and serialises all its children. It ignores orientation and alignment settings:
 * setters do nothing and alignment is reported as NONE. It is never an area.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class CommonControls implements IControlOrGroupContainer
{
    /**
     * The container is built with this holder as its owner.
     */
    private final ControlOrGroupContainer m_controlOrGroupContainer = new ControlOrGroupContainer(this);

    public void add(ControlOrGroup a_controlOrGroup)
    {
        m_controlOrGroupContainer.add(a_controlOrGroup);
    }

    public void remove(ControlOrGroup a_controlOrGroup)
    {
        m_controlOrGroupContainer.remove(a_controlOrGroup);
    }

    public void replace(ControlOrGroup a_this, ControlOrGroup a_withThat)
    {
        m_controlOrGroupContainer.replace(a_this, a_withThat);
    }

    public List<ControlOrGroup> getControlOrGroups()
    {
        return m_controlOrGroupContainer.getControlOrGroups();
    }

    public int getChildCount()
    {
        return m_controlOrGroupContainer.size();
    }

    public boolean isEmpty()
    {
        return m_controlOrGroupContainer == null || m_controlOrGroupContainer.isEmpty();
    }

    public boolean isArea()
    {
        return false;
    }

    public List getAreas()
    {
        return m_controlOrGroupContainer.getAreas();
    }

    /**
     * Deliberately empty, so the orientation reported by getOrientation is whatever the container
     * holds on its own.
     */
    public void setOrientation(ContainerOrientation a_orientation)
    {
    }

    public ContainerOrientation getOrientation()
    {
        return m_controlOrGroupContainer.getOrientation();
    }

    public boolean hasGroup()
    {
        return m_controlOrGroupContainer != null && m_controlOrGroupContainer.hasGroup();
    }

    public Collection<BaseGroup> getGroups()
    {
        return m_controlOrGroupContainer == null ? null : m_controlOrGroupContainer.getGroups();
    }

    Element toXML()
    {
        // The element is named after the short class name and carries the child count in SIZE,
        // followed by each child's XML in container order.
        Element element = new Element(Util.getShortClassname(getClass()));

        element.setAttribute("SIZE", new Integer(getChildCount()).toString());

        List<ControlOrGroup> controlOrGroups = getControlOrGroups();
        for (ControlOrGroup controlOrGroup : controlOrGroups)
        {
            element.addContent(controlOrGroup.toXML());
        }

        return element;
    }

    public GroupAlignment getGroupAlignment()
    {
        // Fixed at NONE because setGroupAlignment discards its argument.
        return GroupAlignment.NONE;
    }

    public void setGroupAlignment(GroupAlignment a_alignment)
    {
        // common controls have no alignment support
    }
}
