/*
 * Keeps the ordered members of a control container on behalf of a delegator, and registers that
 * delegator as the container of each added or replacing member, so sibling navigation in
 * ControlOrGroup reads this list. m_lastIndex marks where the next add inserts; add, remove and
 * changePositionOfElementAt move it. Group and area lookups filter the list by type.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ControlOrGroupContainer
{
    private final List<ControlOrGroup> m_controlOrGroups = new Vector<ControlOrGroup>();
    /**
     * One less than the insertion point for add; it is -1 for an empty container, so the first add
     * goes to index 0.
     */
    private int m_lastIndex = -1;
    private final IControlOrGroupContainer m_delegator;
    private ContainerOrientation m_orientation =
        ContainerOrientation.SINGLE_COLUMN;

    public ControlOrGroupContainer( IControlOrGroupContainer a_delegator )
    {
        m_delegator = a_delegator;
    }

    /**
     * Inserts right after m_lastIndex. That is the end of the list while only add and remove have
     * run, but after changePositionOfElementAt it can point into the middle.
     */
    public void add( ControlOrGroup a_controlOrGroup )
    {
        m_lastIndex++;
        m_controlOrGroups.add( m_lastIndex, a_controlOrGroup );
        a_controlOrGroup.setContainer( this, m_delegator, m_lastIndex );
    }

    /**
     * Only a successful removal, matched by equals, moves m_lastIndex back.
     */
    public void remove( ControlOrGroup a_controlOrGroup )
    {
        if ( m_controlOrGroups.remove( a_controlOrGroup ) )
            m_lastIndex--;
    }

    /**
     * The replacement keeps the old member's index; with contract checking on, a missing member is
     * reported before set runs.
     */
    public void replace( ControlOrGroup a_this, ControlOrGroup a_withThat )
    {
      int index = m_controlOrGroups.indexOf( a_this );

      Contract.require( !Contract.isOff() && index < 0 ? "Failed to replace object in container" : null );

      m_controlOrGroups.set( index, a_withThat );
      a_withThat.setContainer( this, m_delegator, index );
    }

    /**
     * Removing first shifts later items left, so a target after the source is reduced by one.
     * Example: moving index 1 to 3 in [a, b, c, d] gives [a, c, b, d], and m_lastIndex becomes 2,
     * so the next add lands at index 3.
     */
    protected void changePositionOfElementAt( int index, int newIndex )
    {
        ControlOrGroup controlOrGroup = m_controlOrGroups.get( index );
        m_controlOrGroups.remove( index );
        if ( newIndex > index )
            newIndex--;
        m_controlOrGroups.add( newIndex, controlOrGroup );
        m_lastIndex = newIndex;
    }

    public List<ControlOrGroup> getControlOrGroups() { return m_controlOrGroups; }

    public int size() { return m_controlOrGroups.size(); }
    public boolean isEmpty() { return ( m_controlOrGroups.size() == 0 ); }
    public boolean hasGroup() { return( getGroups() != null ); }

    /**
     * Returns null rather than an empty collection when no member is a BaseGroup; hasGroup tests
     * for that null.
     */
    public Collection<BaseGroup> getGroups()
    {
        Collection<BaseGroup> groups = null;

        for ( ControlOrGroup controlOrGroup : m_controlOrGroups )
        {
            if ( controlOrGroup instanceof BaseGroup )
            {
                if ( groups == null )
                    groups = new ArrayList<BaseGroup>( m_controlOrGroups.size() );
                groups.add( (BaseGroup)controlOrGroup );
            }
        }

        return( groups );
    }

    /**
     * Unlike getGroups, this returns a list even when nothing matches: it is empty when no
     * container member reports isArea. Each match is cast to Group.
     */
    public List<Group> getAreas()
    {
        List<Group> groups = new ArrayList<Group>();

        for ( ControlOrGroup controlOrGroup : getControlOrGroups() )
        {
            if ( controlOrGroup.isContainer() &&
                 ((IControlOrGroupContainer)controlOrGroup).isArea() )
            {
                groups.add( (Group)controlOrGroup );
            }
        }

        return( groups );
    }

    final void setOrientation( ContainerOrientation a_orientation )
    {
      m_orientation = a_orientation;
    }

    public ContainerOrientation getOrientation()  { return( m_orientation ); }
}
