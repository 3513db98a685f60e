/*
 * Describes a data source for widgets: a backend id, a source name within that backend, an ordered
 * list of named and typed columns, and a flag telling whether focus events are needed. Columns are
 * immutable holders created through addColumn, which runs a duplicate-name contract check first.
 * Lookups by name scan the list in order and match the name exactly.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.List;

public class WidgetDataSource 
{
	/**
	 * Describes one column with its data type, name, type name as text, letter case, browsable and
	 * mandatory flags, and zoom session code.
	 */
	public static class 
	Column
	{
		public enum 
		Case 
		{
			UPPER,
			LOWER,
			NOCASE
		}
		
		private final String    m_name;
		private final String    m_typeName;
		private final DataType  m_type;
		private final Case      m_case;
		private final String    m_zoomSessionCode;
		private final boolean   m_browsable;
		private final boolean   m_mandatory;
		
		/**
		 * The parameter order differs from the field order: the type comes first and the zoom
		 * session code comes last, after the two flags.
		 */
		public Column
		(
			  DataType  a_type
			, String    a_name
			, String    a_typeName
			, final Case      a_case
			, boolean   a_browsable
			, boolean   a_mandatory
			, String    a_zoomSessionCode
		)
		{
			m_type             = a_type;
			m_name             = a_name;
			m_typeName         = a_typeName;
			m_case             = a_case;
			m_browsable        = a_browsable;
			m_mandatory        = a_mandatory;
			m_zoomSessionCode  = a_zoomSessionCode;
		}
		
		public DataType getType()
		{
			return m_type;
		}
	
		public String getName()
		{
			return m_name;
		}
	
		public String getTypeName()
		{
			return m_typeName;
		}
	
		public Case getCase()
		{
			return m_case; 
		}
	
		public String getZoomSessionCode()
		{
			return m_zoomSessionCode;
		}
		
		public boolean isBrowsable()
		{
			return m_browsable;
		}
		
		public boolean isMandatory()
		{
			return m_mandatory;
		}
	} // Column
	
	private String m_backendID;
	private String m_backendSourceName;
	private final List<Column> m_columns = new ArrayList<Column>();
	private boolean m_focusEventsNeeded;
	
	/**
	 * Backend id and source name stay null until the setters are called.
	 */
	public WidgetDataSource() {
	}
	
	public WidgetDataSource(String a_backendID, String a_backendSourceName) {
		setBackendID(a_backendID);
		setBackendSourceName(a_backendSourceName);
	}

	public void setBackendID(String a_backendID) {
		m_backendID = a_backendID;
	}

	public String getBackendID() {
		return m_backendID;
	}

	public void setBackendSourceName(String a_backendSourceName) {
		m_backendSourceName = a_backendSourceName;
	}

	public String getBackendSourceName() {
		return m_backendSourceName;
	}
	
	public void addColumn
	(
	      DataType        a_type
	    , String          a_columnName
	    , String          a_columnType
	    , final Column.Case a_columnCase
        , boolean         a_browsable
	    , boolean         a_mandatory
	    , String          a_zoomSessionCode
	)
	{
		// The duplicate-name scan runs only when contracts are not off, because && short-circuits.
		// In that case the message naming the column goes to Contract.require, and otherwise null
		// is passed.
		Contract.require(! Contract.isOff() && hasColumnNamed(a_columnName)	? "column name " + a_columnName + " already part of this data source" : null);
		m_columns.add(new Column(a_type, a_columnName, a_columnType, a_columnCase, a_browsable, a_mandatory, a_zoomSessionCode));
	}
	
	public List<Column> getColumns() 
	{
		// Returns the backing list itself, not a copy.
		return m_columns;
	}
	
	public int getNumberOfColumns() 
	{
		return m_columns.size();
	}

	public boolean hasColumnNamed(String a_columnName)
	{
		for (final Column column : getColumns()) 
		{
			// Matching is exact and case-sensitive, so "Name" and "name" are different columns.
			if(column.getName().equals(a_columnName))
				return true;
		}
		return false;
	}
	
	public Column getColumn(String a_columnName)
	{
		for (final Column column : getColumns()) 
		{
			if(column.getName().equals(a_columnName))
				return column;
		}
		// Returns null when no column has the name, so callers must check the result before use.
		return null;
	}
	
	public void setFocusEventsNeeded(boolean a_focusEventsNeeded) {
		m_focusEventsNeeded = a_focusEventsNeeded;
	}
	public boolean focusEventsAreNeeded() {
		return m_focusEventsNeeded;
	}
}
