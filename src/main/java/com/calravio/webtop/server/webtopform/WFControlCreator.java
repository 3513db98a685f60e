/*
 * Creates controls (edits, labels, lines, buttons and dashboard buttons) in the delegator
 * element's container and marks each one with the columns it should span. Every creadd method
 * first computes the columns through getColumns and then builds the control against
 * m_delegator.getContainer(). It then applies the settings passed in and exposes the columns on
 * the control's FOM object. The only state is the delegator, fixed at construction, and the column
 * choice depends on where the delegator sits in its container at the moment of each call.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * Helper class to add new Controls to a container. This takes care of creating
 * the 'columns'.
 */
class WFControlCreator
{
    /**
     * The element whose container receives every new control and whose layout decides the columns;
     * it is never reassigned.
     */
    private final WFBasicFormElement  m_delegator;
    WFControlCreator( WFBasicFormElement a_delegator ) { m_delegator = a_delegator; }

    /**
     * WFEdit factory method
     */
    WFEdit creaddWFEdit( WFEdit.Type a_editType, WFSize a_size, int a_maxCharsDisplayed,
                         WFDataSource a_dataSource )
    {
        // Passing a null position makes newWFEdit choose the WFEdit constructor that takes no
        // position.
        return creaddWFEdit( a_editType, null, a_size, a_maxCharsDisplayed, a_dataSource );
    }

        /**
     * WFEdit factory method
     */
    WFEdit creaddWFEdit( WFEdit.Type a_editType, WFPosition a_position, WFSize a_size,
                         int a_maxCharsDisplayed, WFDataSource a_dataSource )
    {
        // Columns are computed before the edit is constructed against the delegator's container,
        // so the check reads the container as it was before this call built anything.
        ControlOrGroup.Columns columns = getColumns();

        WFEdit edit = newWFEdit( a_editType, a_position, a_size, a_maxCharsDisplayed, a_dataSource );
        edit.getControlOrGroup().exposeColumns( columns );

        return edit;
    }

    /**
     * Creates a new WFEdit
     */
        private WFEdit newWFEdit( WFEdit.Type a_editType, WFPosition a_position, WFSize a_size,
                         int a_maxCharsDisplayed, WFDataSource a_dataSource )
    {
        // A null position selects the constructor without one; otherwise the given position is
        // passed through unchanged.
        if ( a_position == null )
            return new WFEdit( m_delegator.getContainer(), a_editType,
                               a_size, a_maxCharsDisplayed, a_dataSource );
        else
            return new WFEdit( m_delegator.getContainer(), a_editType, a_position,
                               a_size, a_maxCharsDisplayed, a_dataSource );
    }

    /**
     * WFLabel factory method
     */
    WFLabel creaddWFLabel( String a_label )
    {
        // Sizes the label to its text length with no position; for example "Name" gives new
        // WFSize(4). A null label throws NullPointerException here.
        return creaddWFLabel( a_label, new WFSize( a_label.length() ), null );
    }

    /**
     * WFLabel factory method
     */
    WFLabel creaddWFLabel( String a_label, WFSize a_size, WFPosition a_position )
    {
        ControlOrGroup.Columns columns = getColumns();

        // Text and size are set after construction, since newWFLabel only takes the container and
        // the optional position.
        WFLabel label = newWFLabel( a_position );
        label.setLabel( a_label );
        label.setSize( a_size );

        label.getControlOrGroup().exposeColumns( columns );

        return label;
    }

    /**
     * Creates a new WFLabel
     */
    private WFLabel newWFLabel( WFPosition a_position )
    {
        // Same null-position choice as in newWFEdit, picking between the two WFLabel constructors.
        if ( a_position != null )
            return new WFLabel( m_delegator.getContainer(), a_position );
        else
            return new WFLabel( m_delegator.getContainer() );
    }

    /**
     * WFLine factory method
     */
    WFLine creaddWFLine( String a_label, WFSize a_size, WFPosition a_position, boolean a_vertical )
    {
        ControlOrGroup.Columns columns = getColumns();

        WFLine line = newWFLine( a_position );
        line.setLabel( a_label );
        line.setSize( a_size );

        line.getControlOrGroup().exposeColumns( columns );
        // The vertical flag is applied last, after the columns have been exposed.
        line.setVertical( a_vertical );

        return line;
    }

    /**
     * Creates a new WFLine
     */
    private WFLine newWFLine( WFPosition a_position )
    {
        if ( a_position != null )
            return new WFLine( m_delegator.getContainer(), a_position );
        else
            return new WFLine( m_delegator.getContainer() );
    }

    /**
     * WFButton factory method
     */
    WFButton creaddWFButton( String[] a_queryNames, String a_resource )
    {
        WFDataSource dataSource = null;

        IControlOrGroupContainer container = m_delegator.getContainer();
        // The button is bound by the delegator's data source ID rather than by a WFDataSource
        // object, unlike creaddWFDashBoardButton, which takes one explicitly.
        String id = m_delegator.getDataSourceID();
        ControlOrGroup.Columns columns = getColumns();

        WFButton button = new WFButton( container, a_queryNames, a_resource );
        button.setBindObject( id );
        button.getControlOrGroup().exposeColumns( columns );

        return button;
    }

    /**
     * WFDashboardButton factory method
     */
    WFDashboardButton creaddWFDashBoardButton( String[] a_queryNames, String a_resource, WFDataSource a_dataSource )
    {
        WFDataSource dataSource = null;
  
        IControlOrGroupContainer container = m_delegator.getContainer();
        ControlOrGroup.Columns columns = getColumns();

        // A null data source is passed on as it is; the constructor then leaves the button without
        // one.
        WFDashboardButton dashBoardbutton = new WFDashboardButton( container, a_queryNames, a_resource, a_dataSource );
        dashBoardbutton.getControlOrGroup().exposeColumns( columns );
  
        return dashBoardbutton;
    }


    /**
     * Returns the columns for a new child. All columns are used, unless the
     * delegator is a visible control with a child field behind it and it has
     * no next element in its container; then the child starts at the second
     * column.
     */
    private ControlOrGroup.Columns getColumns()
    {
        // Default: the new control spans every column.
        ControlOrGroup.Columns returnValue = ControlOrGroup.Columns.ALL;

        // All three conditions must hold for CFB; short-circuit && makes sure the cast runs only
        // after the instanceof test succeeds.
        if ( m_delegator instanceof WFVisibleControl &&
             ((WFVisibleControl)m_delegator).childFieldBehind() &&
             !m_delegator.getControlOrGroup().hasNextInContainer())
            returnValue = ControlOrGroup.Columns.CFB;

        return returnValue;
    }
}
