/*
 * Base for groups that keep their children in an owned container and forward add, remove, replace,
 * listing and orientation calls to it. Adding a child first checks that its positioning matches
 * the group's positioning mode. A children-per-row count is stored, and setting it also adjusts
 * the container's orientation.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.lang.Contract;

import java.util.Collection;
import java.util.List;

public abstract class BaseGroup extends ControlOrGroup implements IControlOrGroupContainer
{
    private final ControlOrGroupContainer m_controlOrGroupContainer = new ControlOrGroupContainer(this);
    private int m_childrenPerRow;

    BaseGroup()
    {
    }

    public void add(ControlOrGroup a_controlOrGroup)
    {
        // The message is produced when the child's having a position differs from (group
        // positioned and child layouted): a positioned group with an unpositioned layouted child
        // fails, and so does a non-positioned group with a positioned child.
        Contract.require(!Contract.isOff() && a_controlOrGroup.hasPosition() != (hasTypePositioned() && a_controlOrGroup.isLayouted()) ? "within a positioned Group every layouted control must be positioned" : null);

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

    final ControlOrGroupContainer getControlOrGroupContainer()
    {
        return m_controlOrGroupContainer;
    }

    public List<ControlOrGroup> getControlOrGroups()
    {
        return m_controlOrGroupContainer.getControlOrGroups();
    }

    public boolean isEmpty()
    {
        return m_controlOrGroupContainer == null || m_controlOrGroupContainer.isEmpty();
    }

    public int getChildCount()
    {
        return m_controlOrGroupContainer.size();
    }

    public boolean hasGroup()
    {
        return m_controlOrGroupContainer != null && m_controlOrGroupContainer.hasGroup();
    }

    public Collection getGroups()
    {
        return m_controlOrGroupContainer == null ?
                null : m_controlOrGroupContainer.getGroups();
    }

    public void setOrientation(ContainerOrientation a_orientation)
    {
        m_controlOrGroupContainer.setOrientation(a_orientation);
    }

    public ContainerOrientation getOrientation()
    {
        return m_controlOrGroupContainer.getOrientation();
    }

    public abstract void accept(IControlOrGroupVisitor a_visitor);

    public abstract boolean isArea();

    public abstract boolean isPhysicalGroup();

    public List getAreas()
    {
        return m_controlOrGroupContainer.getAreas();
    }

    public void setChildrenPerRow(int a_childrenPerRow)
    {
        m_childrenPerRow = a_childrenPerRow;

        // The count is stored first and then mapped to an orientation, so the stored value and the
        // orientation are set together.
        setContainerOrientation(a_childrenPerRow);
    }

    void setContainerOrientation(int a_childrenPerRow)
    {
        // -1 means one row; any count above 1 means a grid; 0 and 1 leave the current orientation
        // unchanged.
        if (a_childrenPerRow == -1)
        {
            setOrientation(ContainerOrientation.SINGLE_ROW);
        }
        else
        if (a_childrenPerRow > 1)
        {
            setOrientation(ContainerOrientation.MULTI_ROW_AND_COLUMN);
        }
    }

    public int getActualChildrenPerRow()
    {
        // Resolves the -1 "single row" marker to the real child count, e.g. 5 children with -1
        // gives 5, while a stored 3 gives 3.
        return m_childrenPerRow == -1 ? getChildCount() : m_childrenPerRow;
    }

    public int getChildrenPerRow()
    {
        return m_childrenPerRow;
    }
}
