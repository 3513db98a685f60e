/*
 * Data source derived from another source, which is set by addDependent on that source;
 * getTopDataSource follows the chain of sources up to the storage at its root.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;

public abstract class DataSourceView extends DataSource
{
	private DataSource m_source;
  
	public DataSourceStorage getTopDataSource()
	{
		return( getSource().getTopDataSource() );
	}

	public void setSource( DataSource a_source )
	{
		m_source = a_source;
	}

	/**
	 * With contract checking on, reading an unset source is reported; otherwise null is returned,
	 * and getTopDataSource would then throw NullPointerException.
	 */
	public DataSource getSource()
	{
      Contract.require( !Contract.isOff() && m_source == null ? "DataSource not set" : null );
    	  
		return m_source;
	}
	org.jdom.Element toXML()
	{
	  org.jdom.Element element = super.toXML();
	  // Index 1 puts the source element right after the id element that the base writes first. The
	  // field is read directly, so an unset source writes "undefined" instead of tripping the
	  // contract check. The base returns null without an id, so this needs one.
	  element.addContent( 1, new org.jdom.Element( "source" ).setText( m_source != null ? m_source.getId() : "undefined" ) );
	  return( element );
	}
}
