/*
 * Gives a typed, titled set of controls and groups a top-level container by forwarding add,
 * remove, replace, orientation and child queries to one ControlOrGroupContainer built with this
 * object as its delegator, so each child reports this Controls as its container. toXML walks the
 * children in list order and nests each child's own XML under one element. The group-structure map
 * is only stored and returned by the code shown here.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A top-level container identified by type and title; it is not a ControlOrGroup itself, so it has
 * no position, size or alignment.
 */
public class Controls implements IControlOrGroupContainer
{
    /**
     * Passing this during field initialisation makes the helper register this Controls, not the
     * helper, as each child's container; the helper holds the only child list, so every child
     * operation goes through it.
     */
    private final ControlOrGroupContainer m_controlOrGroupContainer =
        new ControlOrGroupContainer( this );
    private final String m_type;
    private final String m_title;
    private Map<String, List<String>> m_groupStructure;

    public Controls( String a_type, String a_title )
    {
        m_type = a_type;
        m_title = a_title;
    }

    public void accept( IControlsVisitor a_visitor )
    {
        a_visitor.visitControls( this );
    }

    /**
     * The new child goes right after the last inserted or moved position, which is not always the
     * end of the list.
     */
    public void add( ControlOrGroup a_controlOrGroup )
    {
        m_controlOrGroupContainer.add( a_controlOrGroup );
    }

    public void remove( ControlOrGroup a_controlOrGroup )
    {
        m_controlOrGroupContainer.remove( a_controlOrGroup );
    }

    /**
     * If a_this is not in the list, the contract check or the list's index check throws and
     * nothing is changed.
     */
    public void replace( ControlOrGroup a_this, ControlOrGroup a_withThat )
    {
        m_controlOrGroupContainer.replace( a_this, a_withThat );
    }

    /**
     * This is the helper's own list, not a copy, so callers see and share every later change.
     */
    public List<ControlOrGroup> getControlOrGroups() { return m_controlOrGroupContainer.getControlOrGroups(); }
    public int getChildCount() { return m_controlOrGroupContainer.size(); }
    /**
     * The field is final and initialised, so these null checks never trigger.
     */
    public boolean isEmpty() { return ( m_controlOrGroupContainer == null || m_controlOrGroupContainer.isEmpty() ); }

    public void setOrientation( ContainerOrientation a_orientation )
    {
      m_controlOrGroupContainer.setOrientation( a_orientation );
    }

    public ContainerOrientation getOrientation()
    {
      return( m_controlOrGroupContainer.getOrientation() );
    }

    public boolean isArea() { return( false ); }
    public String getType() { return m_type; }
    public String getTitle() { return m_title; }
    /**
     * Always a new list, possibly empty, holding only the children that are containers and report
     * isArea.
     */
    public List<Group> getAreas() { return m_controlOrGroupContainer.getAreas(); }
    public boolean hasGroup() { return( m_controlOrGroupContainer != null && m_controlOrGroupContainer.hasGroup() ); }
    /**
     * Yields null rather than an empty collection when no child is a BaseGroup.
     */
    public Collection<BaseGroup> getGroups() { return( m_controlOrGroupContainer == null ? null : m_controlOrGroupContainer.getGroups() ); }
    public final Map<String, List<String>> getGroupStructure() { return m_groupStructure; }
    public final boolean hasGroupStructure() { return m_groupStructure != null; }
    public final void setGroupStructure( Map<String, List<String>> a_groupStructure ) { m_groupStructure = a_groupStructure; }

    /**
     * Group alignment does not apply at this level: it always reads NONE and setting it does
     * nothing.
     */
    public GroupAlignment getGroupAlignment() { return GroupAlignment.NONE; }
    public void setGroupAlignment( GroupAlignment a_alignment ) { }

    /**
     * Each child is serialised through its own toXML and appended in list order, after the type
     * and title attributes.
     */
    public org.jdom.Element toXML()
    {
        org.jdom.Element element =
            new org.jdom.Element( Util.getShortClassname( getClass() ) );

        if ( m_type != null )
            element.setAttribute( "type", m_type );
        // A null type or title leaves the attribute out.
        if ( m_title != null )
            element.setAttribute( "title", m_title );

        List<ControlOrGroup> controlOrGroups = getControlOrGroups();
        for ( ControlOrGroup controlOrGroup : controlOrGroups )
            element.addContent( controlOrGroup.toXML() );

        return element;
    }
}
