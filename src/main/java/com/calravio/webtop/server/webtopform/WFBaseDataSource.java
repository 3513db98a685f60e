package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DataSource;

/**
 * Holds the fom data source behind a WF data source.
 */
public abstract class WFBaseDataSource
{
    /**
     * The field is null until package code calls setDataSource.
     */
    private DataSource m_dataSource;

    WFBaseDataSource()
    {
    }

    final void setDataSource(DataSource a_dataSource)
    {
        m_dataSource = a_dataSource;
    }

    final DataSource getDataSource()
    {
        return m_dataSource;
    }
}
