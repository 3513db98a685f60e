/*
 * Root kind of data source: getTopDataSource returns the storage itself, ending the climb that
 * views make through their sources, and toXML adds nothing to the base output.
 */
package com.calravio.webtop.server.fom;

public abstract class DataSourceStorage extends DataSource
{
  public DataSourceStorage getTopDataSource() { return this; }

  org.jdom.Element toXML()
  {
    org.jdom.Element element = super.toXML();
    return( element );
  }
}
