/*
 * A command button tied to a column of a data source. It also stores a parent-dependency number
 * and a type number exactly as given. Construction passes the labels and action ID on to
 * DHTMLButton.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public class DHTMLDashboardButton extends DHTMLButton implements IDHTMLDataSourceRef
{
    private DHTMLDataSource m_dataSource;

    private String m_columnName;

    private int m_parentDependency;
    private int m_type;

    /**
     * Package-private, so only classes in this package can create these buttons.
     */
    DHTMLDashboardButton(String[] a_labelSet, String a_actionID)
    {
        super(a_labelSet, a_actionID);
    }  

    public void setDataSource(DHTMLDataSource a_dataSource)
    {
        m_dataSource = a_dataSource;
    }
    
    public DHTMLDataSource getDataSource()
    {
        return m_dataSource;
    }
    
    public boolean hasDataSource()
    {
        // The data source is null until setDataSource is called with a non-null value.
        return m_dataSource != null;
    }
    
    /**
     * The name is stored as given and is not checked against the data source's columns.
     */
    public void setDataSourceColumnName(String a_columnName)
    {
        m_columnName = a_columnName;
    }
    
    public String getDataSourceColumnName()
    {
        return m_columnName;
    }

    public int getParentDependency()
    {
        return m_parentDependency;
    }

    public void setParentDependency(int a_dependentOnParent)
    {
        m_parentDependency = a_dependentOnParent;
    }
    
    public int getType()
    {
        return m_type;
    }

    public void setType(int a_type)
    {
        m_type = a_type;
    }    
}
