/*
 * Base for data sources that form a tree: each source keeps a list of dependent views, and each
 * view points back to its source, so getTopDataSource climbs to the storage at the root. Data
 * typing is delegated to a Typable helper. Identity is by id: equals and hashCode compare ids,
 * falling back to identity for sources without one. toXML writes the id, browse session, data
 * type, location and then each dependent recursively, and yields null for a source without an id.
 */
package com.calravio.webtop.server.fom;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Text;

abstract public class DataSource implements ITypable, IDataSourceAcceptor
{
  /*
   * Implementation of ITypable interface.
   * =====================================
   */
  private Typable m_typable = new Typable( this );

  public void setDataType( DataType a_dataType )
  { m_typable.setDataType( a_dataType ); }
  public DataType getDataType() { return m_typable.getDataType(); }


  /**
   * Duplicates by equals, that is by id, are replaced rather than added twice; see addDependent.
   */
  private final List<DataSourceView> m_dependents = new ArrayList<DataSourceView>();
  private Location m_location;
  private String m_ID;

  private boolean m_readOnly;
  private boolean m_browsable;

  private String m_browseSessionCode;

  {
    m_readOnly = false;
    m_browsable = false;
  }

  abstract public void accept( IDataSourceVisitor a_visitor );
  abstract public DataSourceStorage getTopDataSource();

  /**
   * A dependent equal to one already listed takes that entry's place, so the position is kept but
   * the newer instance wins. Either way, the dependent's source is set to this source, which
   * getTopDataSource on the view then follows.
   */
  public void addDependent( DataSourceView a_dependent )
  {
    if ( !m_dependents.contains( a_dependent ) )
      m_dependents.add( a_dependent );
    else
      m_dependents.set( m_dependents.indexOf( a_dependent ), a_dependent );

    a_dependent.setSource( this );
  }

  /**
   * Membership uses equals, so any DataSource with the same id counts, even one that is not a
   * view.
   */
  public boolean hasDependent( DataSource a_dataSource ) { return( m_dependents.contains( a_dataSource ) ); }
  public List<DataSourceView> getDependents() { return m_dependents; }

  public void setId( String a_ID ) { m_ID = a_ID; }
  public void setID( String a_ID ) { setId( a_ID ); }
  public String getId() { return m_ID; }
  final public void setLocation( Location a_location ) { m_location = a_location; }
  final public Location getLocation() { return m_location; }
  final boolean hasLocation() { return getLocation() != null; }

  public void setReadOnly( boolean a_bool ) { m_readOnly = a_bool; }
  public boolean getReadOnly() { return m_readOnly; }
  public void setBrowsable( boolean a_flag ) { m_browsable = a_flag; }
  public boolean isBrowsable() { return m_browsable; }
  public void setBrowseSession( String a_browseSessionCode) { m_browseSessionCode = a_browseSessionCode; }
  public String getBrowseSession() { return m_browseSessionCode; }

  /**
   * Two id-less sources are equal only when their hash codes match, which with the identity
   * fallback normally means the same object. A source without an id never equals one that has an
   * id.
   */
  @Override
  public boolean equals( Object a_object )
  {
    boolean result = false;

    if ( a_object instanceof DataSource )
    {
      String thisID = getId();
      String thatID = ((DataSource)a_object).getId();

      if ( thisID == null && thatID == null )
        result = ( hashCode() == a_object.hashCode() );
      else if ( thisID != null && thatID != null )
        result = thisID.equals( thatID );
    }

    return( result );
  }

  // Sources without an id fall back to the identity hash
  @Override
  public int hashCode() { return( getId() != null ? getId().hashCode() : super.hashCode() ); }

  /**
   * Returns null when no id is set. The id element is always the first child, which DataSourceView
   * relies on when it inserts its source element at index 1. Dependents come last, each serialized
   * through its own toXML.
   */
  org.jdom.Element toXML()
  {
    org.jdom.Element element = null;

    if ( getId() != null )
    {
      element = new org.jdom.Element( Util.getShortClassname( getClass() ) );

      element.addContent( new org.jdom.Element( "id" ).addContent( new Text( getId() ) ) );

      if ( isBrowsable() )
      {
        element.addContent(
                new org.jdom.Element( "browse" ).addContent( new Text( getBrowseSession() ) ) );
      }

      DataType dataType = getDataType();
      
      if ( dataType != null )
        element.addContent( dataType.toXML() );

      if ( hasLocation() )
        element.addContent( getLocation().toXML() );

      for ( int i = 0, dependentsSize = m_dependents.size(); i < dependentsSize; ++i )
        element.addContent( m_dependents.get( i ).toXML() );
    }

    return( element );
  }

  @Override
  public String toString()
  {
    return( getClass().getName() + ":id=" + getId() );
  }
}
