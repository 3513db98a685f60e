package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * A widget bound to a column of a data source.
 */
public interface IDHTMLDataSourceRef
{
    void setDataSource(DHTMLDataSource a_dataSource);

    DHTMLDataSource getDataSource();

    /**
     * The column is named within the data source given to setDataSource.
     */
    void setDataSourceColumnName(String a_columnName);

    String getDataSourceColumnName();
}
