/*
 * Describes one backend source by its ID and source name, together with the columns to fetch from
 * it. Columns are kept in insertion order. Each Column is an immutable record of data type, name,
 * type name, case, browsable and mandatory flags, and zoom session code. addColumn rejects a name
 * that is already present. getColumn and hasColumnNamed both scan the list for an exact,
 * case-sensitive name match. A separate flag records whether focus events are needed.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DHTMLDataSource
{
    /**
     * All fields are final and set only in the constructor, so a column cannot change after it is
     * added.
     */
    public static class Column
    {
        private final String m_name;
        private final String m_typeName;
        private final DataType m_type;

        private final String m_case;

        private final String m_zoomSessionCode;
        
        private final boolean m_browsable;
        private final boolean m_mandatory;

        /**
         * The constructor takes the data type first, while the Column fields keep their own order.
         * Callers must match the parameter order, not the field order.
         */
        public Column(DataType a_type, String a_name, String a_typeName,
                String a_case, boolean a_browsable, boolean a_mandatory,
                String a_zoomSessionCode)
        {
            m_type = a_type;
            m_name = a_name;
            m_typeName = a_typeName;
            m_case = a_case;
            m_browsable = a_browsable;
            m_mandatory = a_mandatory;
            m_zoomSessionCode = a_zoomSessionCode;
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

        public String getCase()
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
    }

    private String m_backendID;
    private String m_backendSourceName;

    /**
     * A raw list that holds only Column objects, added through addColumn. getColumns returns this
     * live list, and anything added through it skips the duplicate-name check.
     */
    private final List m_columns = new ArrayList();

    private boolean m_focusEventsNeeded;

    public DHTMLDataSource()
    {
        
    }
    
    /**
     * Both values go through the setters. The no-argument constructor leaves them null until they
     * are set.
     */
    public DHTMLDataSource(String a_backendID, String a_backendSourceName)
    {
        setBackendID(a_backendID);
        setBackendSourceName(a_backendSourceName);
    }

    public void setBackendID(String a_backendID)
    {
        m_backendID = a_backendID;
    }

    public String getBackendID()
    {
        return m_backendID;
    }

    public void setBackendSourceName(String a_backendSourceName)
    {
        m_backendSourceName = a_backendSourceName;
    }

    public String getBackendSourceName()
    {
        return m_backendSourceName;
    }

    /**
     * Add a column to be retrieved from the backend; a column name may be
     * added only once.
     */
    public void addColumn(DataType a_type, String a_columnName,
            String a_columnType, String a_columnCase, boolean a_browsable,
            boolean a_mandatory, String a_zoomSessionCode)
    {
        // The message is built only when contracts are on and the name is already present.
        // Matching is case-sensitive, so "Name" and "name" can both be added.
        Contract.require(!Contract.isOff() && hasColumnNamed(a_columnName)
                ? "column name " + a_columnName
                        + " already part of this data source" : null);

        m_columns.add(new Column(a_type, a_columnName, a_columnType,
                a_columnCase, a_browsable, a_mandatory, a_zoomSessionCode));
    }

    public List getColumns()
    {
        return m_columns;
    }
    
    public int getNumberOfColumns()
    {
        return m_columns.size ();
    }

    /**
     * A linear scan that compares with equals on each stored name. It returns at the first match,
     * and an empty list gives false.
     */
    public boolean hasColumnNamed(String a_columnName)
    {
        Iterator iter = getColumns().iterator();
        while (iter.hasNext())
        {
            Column column = (Column)iter.next();
            if (column.getName().equals(a_columnName))
                return true;
        }

        return false;
    }

    /**
     * The same scan as hasColumnNamed, but it returns the first matching column, or null when none
     * matches.
     */
    public Column getColumn(String a_columnName)
    {
        Iterator iter = getColumns().iterator();
        while (iter.hasNext())
        {
            Column column = (Column)iter.next();
            if (column.getName().equals(a_columnName))
                return column;
        }

        return null;
    }

    public void setFocusEventsNeeded(boolean a_focusEventsNeeded)
    {
        m_focusEventsNeeded = a_focusEventsNeeded;
    }

    /**
     * Reports only the flag last given to setFocusEventsNeeded, which starts as false.
     */
    public boolean focusEventsAreNeeded()
    {
        return m_focusEventsNeeded;
    }
}
