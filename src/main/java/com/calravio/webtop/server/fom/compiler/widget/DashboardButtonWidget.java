package com.calravio.webtop.server.fom.compiler.widget;

/** Specialization of a <code>ButtonWidget</code>, such that it can be filled from data. */
public class DashboardButtonWidget extends ButtonWidget implements IDataSourceRef
{
	/** Defines the data source that fills this button. */
	private WidgetDataSource m_dataSource;
	
	/** Defines the column that represents the button label. */
	private String m_columnName;
	
	/** Defines the flag set when the button may only be filled if the parent dataset fetched a row. */
	private int m_parentDependency;
	
	/** Type of the button. */ 
	private int m_type;
	
	/**
	 * Constructor using a label and ActionId.
	 * 
	 * @param a_labelSet <code>String</code> array containing the components of the dashlet bar button label
	 * @param a_actionID ActionID of the <code>Command</code>
	 */
	public DashboardButtonWidget(String[] a_labelSet, String a_actionID)
	{
		super(a_labelSet, a_actionID);
	}
	
	/**
	 * Set the data source for this button.
	 * 
	 * @param a_dataSource <code>WidgetDataSource</code> object to be set
	 */
	public void setDataSource(WidgetDataSource a_dataSource)
	{
		m_dataSource = a_dataSource;
	}
	
	
	/** @return the assigned data source for this button */
	public WidgetDataSource getDataSource()
	{
		return m_dataSource;
	}
	
	
	/** @return <code>true</code> if the button has a data source */
	public boolean hasDataSource()
	{
		return (m_dataSource != null);
	}
	
	
	/**
	 * Set the name of the database column that represents the button labels.
	 * 
	 * @param a_columnName name of the database column
	 */
	public void setDataSourceColumnName(String a_columnName)
	{
		m_columnName = a_columnName;
	}
	
	
	/** @return the name of the column that represents the button labels */
	public String getDataSourceColumnName()
	{
		return m_columnName;
	}
	
	
	/**
	 * Instructs this dataset that it can only be filled if its
	 * parent has fetched.
	 * 
	 * @return the parent dependency flag
	 */
	public int getParentDependency()
	{
		// The value is stored and returned as an int with no range check; zero is the default.
		return m_parentDependency;
	}


	/**
	 * Setting this field allows the parent to force its
	 * current dataelement onto this dataset.
	 * 
	 * @param a_dependentOnParent is dependent on parent. 
	 */
	public void setParentDependency(int a_dependentOnParent)
	{
		m_parentDependency = a_dependentOnParent;
	}

    public int getType()
    {
        return m_type;
    }

    /**
     * The type is a plain int that is not checked here and defaults to zero.
     */
    public void setType(int a_type)
    {
        m_type = a_type;
    }

}
