/*
 * Implemented by elements, such as Edit, that hold one settable data source.
 */
package com.calravio.webtop.server.fom;

public interface IDataSourceRef {	
	public void setDataSource(DataSource a_dataSource);
	public DataSource getDataSource();
}
