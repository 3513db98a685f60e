/*
 * Models a form element that is either a single control or a group, holding its container link,
 * layout type, grid position, size, label, alignment and which columns and column separators it
 * exposes. Sibling navigation (first, last, next, previous) reads the member list of the container
 * set through setContainer, so those calls need a container with at least one member. The nested
 * Columns type describes a column range whose two ends are separately inclusive; containsColumn
 * ignores those flags, which only decide separators. toXML serializes the element with its exposed
 * columns, label, layout type, position, size and debug id.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.Size;

import java.util.List;
import java.util.Vector;

abstract public class ControlOrGroup
{
    /**
     * Immutable column range from m_from up to m_to, where m_to of -1 means open to the right-hand
     * side. Instances come only from the four constants below, since the constructor is private.
     */
    static public class Columns
    {
        final private int m_from;
        final private boolean m_fromInclusive;
        final private int m_to;
        final private boolean m_toInclusive;

        /**
         * Worked cases: ALL covers every column and separator; NONE covers no column but does
         * cover separator 0; FIRST covers column 0 and separator 0 but not separator 1; CFB covers
         * column 1 onward and separator 1 onward.
         */
        final static public Columns ALL = new Columns( 0, true, -1, true );
        final static public Columns NONE = new Columns( 0, true, 0, true );
        final static public Columns FIRST = new Columns( 0, true, 1, false );
        final static public Columns CFB = new Columns( 1, true, -1, true );

        private Columns( int a_from, boolean a_fromInclusive, int a_to, boolean a_toInclusive )
        {
            // Each check builds a message only when contract checking is on and its rule is
            // broken, and passes null otherwise. The rules are: from >= 0; to >= 0 or -1; from <=
            // to for a bounded range; equal flags when both ends coincide; and an open right end
            // must be inclusive.
            Contract.require( !Contract.isOff() && a_from < 0 ?
                    "expected a valid 'from' value, instead of " + a_from : null );
            Contract.require( !Contract.isOff() && a_to < 0 && a_to != -1 ?
                    "expected a valid 'to' value, instead of " + a_to : null );
            Contract.require( !Contract.isOff() && a_to != -1 && a_from > a_to ?
                    "expected 'from' <= 'to', instead of " + a_from + " > " + a_to : null );
            Contract.require( !Contract.isOff() && a_from == a_to && a_fromInclusive != a_toInclusive ?
                    "if just one column separator, then both inclusivenesses should be equal" : null );
            Contract.require( !Contract.isOff() && a_to == -1 && !a_toInclusive ?
                    "if to RHS, then 'to inclusive?' should be true" : null );

            m_from = a_from;
            m_fromInclusive = a_fromInclusive;
            m_to = a_to;
            m_toInclusive = a_toInclusive;
        }

        /**
         * The end flags play no part here. A column is contained when from <= column < to, or from
         * <= column when the range is open, so for FIRST (0..1) only column 0 qualifies.
         */
        public boolean containsColumn( int a_column )
        {
            Contract.require( !Contract.isOff() && a_column < 0 ?
                     "expected a valid value, instead of " + a_column : null );

            return ( m_from <= a_column &&
                     ( m_to == -1 || a_column < m_to ) );
        }

        /**
         * Separators at both ends are counted, so the bound is from <= column <= to, and each end
         * is dropped when its flag is false. For FIRST, separator 1 equals m_to with toInclusive
         * false, so it is excluded, while separator 0 is kept.
         */
        public boolean containsColumnSeparator( int a_column )
        {
            Contract.require( !Contract.isOff() && a_column < 0 ?
                     "expected a valid value, instead of " + a_column : null );

            return ( m_from <= a_column &&
                     ( m_to == -1 || a_column <= m_to ) &&
                     ( a_column != m_from || m_fromInclusive == true ) &&
                     ( a_column != m_to || m_toInclusive  == true ) );
        }

        /**
         * Compares all four fields. It takes a Columns rather than Object, so collections and
         * Object-typed calls still compare by identity, and a null argument throws
         * NullPointerException.
         */
        public boolean equals( Columns a_columns )
        {
            return( a_columns.m_from == m_from
                    && a_columns.m_fromInclusive == m_fromInclusive
                    && a_columns.m_to == m_to
                    && a_columns.m_toInclusive == m_toInclusive );
        }

        public int getFrom() { return m_from; }
        public boolean fromInclusive() { return m_fromInclusive; }
        public int getTo() { return m_to; }
        public boolean toInclusive() { return m_toInclusive; }

        /**
         * The element carries the short class name, an optional aka alias and the four fields as
         * string attributes.
         */
        org.jdom.Element toXML()
        {
            org.jdom.Element element =
                new org.jdom.Element( Util.getShortClassname( getClass() ) );

            String aka = getAka();
            if ( aka != null )
                element.setAttribute( "aka", aka );

            element.setAttribute( "from", Integer.valueOf( m_from ).toString() );
            element.setAttribute( "from_inclusive", Boolean.valueOf( m_fromInclusive ).toString() );
            element.setAttribute( "to", Integer.valueOf( m_to ).toString() );
            element.setAttribute( "to_inclusive", Boolean.valueOf( m_toInclusive ).toString() );

            return element;
        }

        /**
         * Maps field combinations back to the ALL, NONE and FIRST constants by value, so an equal
         * instance gets the same alias. CFB and any other range get null, and toXML then omits the
         * attribute.
         */
        private String getAka()
        {
            if ( m_from == 0 && m_fromInclusive == true )
            {
                if ( m_toInclusive == true )
                {
                    if ( m_to == 0 )
                        return "none_aligned";
                    else if ( m_to == -1 )
                        return "all_aligned";
                }
                else if ( m_to == 1 )
                {
                    return "first_aligned";
                }
            }

            return null;
        }
    }

    /**
     * Taken from the shared Form.debugId counter, which each constructor increments, so instances
     * get increasing ids in creation order.
     */
    private int m_thisDebugId;
    private IControlOrGroupContainer m_container;
    private LayoutType m_layoutType = null;
    private String m_orientation = null;
    private Position m_position = null;
    /**
     * Defaults to -1 by -1 rather than null, so hasSize is true unless null is set through
     * setSize(Size).
     */
    private Size m_size = Size.create( -1, -1 );
    /**
     * Every column and separator is exposed until exposeColumns narrows it.
     */
    private Columns m_exposedColumns = Columns.ALL;
    private String m_label;
    private GroupAlignment m_alignment = GroupAlignment.NONE;

    public ControlOrGroup() { m_thisDebugId = Form.debugId++; }

    public ControlOrGroup( Position a_position )
    {
        m_thisDebugId = Form.debugId++;
        m_position = a_position;
    }

    abstract public void accept( IControlOrGroupVisitor a_visitor );
    abstract public boolean isContainer();

    public boolean isLayouted() { return true; }

    public void setContainer( IControlOrGroupContainer a_container )
    {
        m_container = a_container;
    }

    /**
     * Called by ControlOrGroupContainer. Only the delegator is stored as the container; the
     * container object and the position are not kept in this class.
     */
    void setContainer( ControlOrGroupContainer a_container,
                       IControlOrGroupContainer a_delegator, int positionInContainer )
    {
       setContainer( a_delegator );
    }

    public IControlOrGroupContainer getContainer() { return m_container; }

    public boolean aloneInContainer()
    {
        return ( firstInContainer() && lastInContainer() );
    }

    /**
     * Compares with the container's first member through equals. An empty member list makes get(0)
     * throw IndexOutOfBoundsException, and a missing container gives NullPointerException.
     */
    public boolean firstInContainer()
    {
        List<ControlOrGroup> siblings = m_container.getControlOrGroups();
        if ( equals( siblings.get( 0 ) ) )
            return true;

        return false;
    }

    public boolean lastInContainer()
    {
        List<ControlOrGroup> siblings = m_container.getControlOrGroups();
        if ( equals( siblings.get( siblings.size() - 1 ) ) )
            return true;

        return false;
    }

    /**
     * Finds this element by indexOf, which uses equals, and returns the following sibling. The
     * last member and an element absent from the list both give null; for example, in [a, b, c], b
     * gives c and c gives null.
     */
    public ControlOrGroup getNextInContainer()
    {
        if ( lastInContainer() == false )
        {
            List<ControlOrGroup> siblings = m_container.getControlOrGroups();

            int thisPos = siblings.indexOf( this );

            if ( thisPos >= 0 )
                return siblings.get( thisPos + 1 );
        }

        return null;
    }

    /**
     * Walks forward one sibling at a time, so for b in [a, b, c, d] it returns [c, d]; each step
     * rescans the member list.
     */
    public List<ControlOrGroup> getAllNextInContainer()
    {
        List<ControlOrGroup> result = new Vector<ControlOrGroup>();

        for ( ControlOrGroup controlOrGroup = getNextInContainer();
              controlOrGroup != null;
              controlOrGroup = controlOrGroup.getNextInContainer() )
        {
            result.add( controlOrGroup );
        }

        return result;
    }

    public boolean hasNextInContainer()
    {
        return ( getNextInContainer() != null );
    }

    /**
     * Mirror of getNextInContainer: the first member and an element absent from the list give
     * null.
     */
    public ControlOrGroup getPreviousInContainer()
    {
        if ( firstInContainer() == false )
        {
            List<ControlOrGroup> siblings = m_container.getControlOrGroups();

            int thisPos = siblings.indexOf( this );

            if ( thisPos >= 0 )
                return siblings.get( thisPos - 1 );
        }

        return null;
    }

    public boolean hasPreviousInContainer()
    {
        return ( getPreviousInContainer() != null );
    }

    public LayoutType getLayoutType() { return m_layoutType; }
    public void setLayoutType( LayoutType a_layoutType  ) { m_layoutType = a_layoutType; }

    public String getGridOrientation() { return m_orientation; }
    public void setGridOrientation( String a_orientation  ) { m_orientation = a_orientation; }

    /**
     * A null string leaves the current size unchanged; otherwise Size.createRC parses it.
     */
    public final void setSize( String a_s )
    {
        if ( a_s != null )
            m_size = Size.createRC( a_s );
    }

    public final void setSize( int a_x, int a_y )
    {
        m_size = Size.create( a_x, a_y );
    }

    public void setSize( Size a_size ) { m_size = a_size; }
    public Size getSize() { return m_size; }
    public boolean hasSize() { return ( m_size != null ); }

    public void setPosition( String a_s )
    {
        if ( a_s != null)
            m_position = Position.createRC( a_s );
    }

    public void setPosition( Position a_position ) { m_position = a_position; }

    /**
     * -1 stands for no position in both getters.
     */
    public int getPositionX() { return ( m_position != null ? m_position.getX() : -1 ); }
    public int getPositionY() { return ( m_position != null ? m_position.getY() : -1 ); }
    public Position getPosition() { return m_position; }

    /**
     * Both position and size must be set; each check passes a message only when its value is
     * missing and contract checking is on.
     */
    final public Rectangle getRectangle()
    {
        Contract.require( !Contract.isOff() && m_position == null ? "a position should be present" : null );
        Contract.require( !Contract.isOff() && m_size == null ? "a size should be present" : null );
        return new Rectangle( m_position, m_size );
    }

    public boolean hasPosition() { return ( m_position != null ); }

    public boolean hasTypePositioned()
    {
        return ( m_layoutType == LayoutType.POSITIONED );
    }

    /**
     * Inverts the exposed range, so with FIRST every column but 0 is hidden.
     */
    public boolean isColumnHidden( int a_column )
    {
        return !m_exposedColumns.containsColumn( a_column );
    }

    public boolean isColumnSeparatorHidden( int a_column )
    {
        return !m_exposedColumns.containsColumnSeparator( a_column );
    }

    public void exposeColumns( Columns a_columns ) { m_exposedColumns = a_columns; }

    public Columns getExposedColumns() { return m_exposedColumns; }

    public boolean isPhysicalGroup() { return( false ); }

    /**
     * Searches depth-first through nested containers and stops at the first Control found anywhere
     * below. An element that is not a container, or one holding only empty groups, gives false.
     */
    public boolean hasPhysicalMembers()
    {
        boolean result = false;

        if ( this instanceof IControlOrGroupContainer )
        {
            for ( ControlOrGroup controlOrGroup :
                ((IControlOrGroupContainer)this).getControlOrGroups() )
            {
                if ( ( controlOrGroup instanceof Control ) ||
                     controlOrGroup.hasPhysicalMembers() )
                {
                    result = true;
                    break;
                }
            }
        }

        return( result );
    }

    public void setLabel( String a_label ) { m_label = LineFeed.convert( a_label ); }
    public String getLabel() { return m_label; }
    public boolean hasLabel() { return ( m_label != null ); }
    public int getDebugId() { return m_thisDebugId; }

    /**
     * Children are added in a fixed order: exposed columns, optional layout type in lower case,
     * position, size and debug id, with the label set as an attribute. size.toXML receives the
     * element being built.
     */
    org.jdom.Element toXML()
    {
        org.jdom.Element element =
            new org.jdom.Element( Util.getShortClassname( getClass() ) );

        element.addContent( getExposedColumns().toXML() );

        if ( hasLabel() )
            element.setAttribute( "label", getLabel() );

        if ( getLayoutType() != null )
            element.addContent(
                new org.jdom.Element( "type" ).setText(
                    getLayoutType().toString().toLowerCase() ) );

        if ( m_position != null )
            element.addContent( m_position.toXML() );

        if ( m_size != null )
            element.addContent( m_size.toXML( element ) );

        element.addContent(
                    new org.jdom.Element( "debug_id" ).setText(
                    Integer.toString( getDebugId() ) ) );

        return element;
    }

    final public GroupAlignment getGroupAlignment() { return m_alignment; }
    final public void setGroupAlignment( GroupAlignment a_alignment )
    {
        m_alignment = a_alignment;
    }
}
