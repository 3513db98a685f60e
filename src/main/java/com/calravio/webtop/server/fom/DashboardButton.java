/*
 * Models a command button that carries a kind (chart, document or report) and an optional data
 * source, and dispatches to both control-or-group and button visitors. One constructor passes true
 * to the base command, the other a position; both then apply the label set. toXML extends the base
 * element with a TYPE child and, when set, the data source's XML.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.util.EnumeratedType;

/**
 * A command button bound to an optional data source. Its type defaults to DOCUMENT.
 */
public class DashboardButton extends BaseCommand implements IDataSourceRef
{
    public static class Type extends EnumeratedType
    {
        /**
         * These constants are package-private, while the public constructor lets any code create
         * further Type values.
         */
        final static Type CHART = new Type( "chart" );
        final static Type DOCUMENT = new Type( "document" );
        final static Type REPORT = new Type( "report" );

        public static final Info info = new Info( Type.class );

        public Type( String a_contantName )
        {
            super( a_contantName );
        }
    }

    private DataSource m_dataSource;
    private Type m_type = Type.DOCUMENT;

    public DashboardButton( String[] a_labelSet, String a_actionID )
    {
        super( a_actionID, true );
        setLabels( a_labelSet );
    }

    public DashboardButton( String[] a_labelSet, String a_actionID, Position a_position )
    {
        super( a_actionID, a_position );
        setLabels( a_labelSet );
    }

    /**
     * Both overrides keep the child-field-behind flag permanently false; the setter ignores every
     * call.
     */
    @Override
    public void setChildFieldBehind() {}
    @Override
    public boolean getChildFieldBehind() { return false; }

    @Override
    public void accept( IControlOrGroupVisitor a_formVisitor )
    { a_formVisitor.visitDashboardButton( this ); }

    @Override
    public void accept( IButtonVisitor a_formVisitor )
    { a_formVisitor.visitDashboardButton( this ); }

    @Override
    public DataSource getDataSource() { return( m_dataSource ); }

    @Override
    public void setDataSource( DataSource a_dataSource )
    {
        m_dataSource = a_dataSource;
    }

    public boolean hasDataSource() { return( m_dataSource != null ); }
    public Type getType() { return( m_type ); }
    public void setType( Type a_type ) { m_type = a_type; }

  @Override
  public String toString()
  {
    // Without a data source the text in parentheses reads null.
    return( "DashboardButton \"" + getActionID() + "\" (" + ( m_dataSource != null ? m_dataSource.getId() : null ) + ")" );
  }

    @Override
    org.jdom.Element toXML()
    {
        org.jdom.Element element = super.toXML();

        // TYPE follows the base command's content and precedes the data source element, so the
        // output order matches these calls.
        element.addContent( new org.jdom.Element( "TYPE" ).setText( getType().toString() ) );

        if ( m_dataSource != null )
            element.addContent( m_dataSource.toXML() );

        return element;
    }
}
