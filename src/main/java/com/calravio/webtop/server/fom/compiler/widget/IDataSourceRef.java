package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Implemented by widgets that read from or write to a column of a widget data source.
 */
public interface IDataSourceRef {

    /**
     * Set the data source to which this widget is bound
     * @param a_dataSource
     */
    void setDataSource(WidgetDataSource a_dataSource);

    /**
     * Return the datasource to which this widget is bound
     * @return
     */
    WidgetDataSource getDataSource();

    /**
     * Set the column name within this field is bound to the dataSource.
     * @param a_columnName
     */
    void setDataSourceColumnName(String a_columnName);

    /**
     * Return the column name within this field is bound to the dataSource.
     * @return
     */
    String getDataSourceColumnName();
}
