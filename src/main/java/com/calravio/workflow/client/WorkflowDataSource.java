/*
 * Abstract base for a workflow list data source. It keeps column metadata and rows in the
 * AbstractDatasource table, fetches list XML from an IContentProvider, and leaves turning that XML
 * into rows to the subclass's parseContentXML. Rows are appended with addRow, which applies the
 * filter fields set through addFilterField. Each column's type string drives cell formatting
 * (getFormattedValue), sort comparison (compareBoth) and grid editors (setColumnType). Registered
 * IWorkflowDatasourceListener objects are told about refreshes, newly seen attributes and
 * selection changes.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XListItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public abstract class WorkflowDataSource extends AbstractDatasource
{
	/**
	 * Source of the list XML for refreshContent; set once in the constructor.
	 */
	private IContentProvider		m_contentProvider = null;
	/**
	 * List type passed to the content provider and to listeners, and upper-cased into the column
	 * label resource keys.
	 */
	private String					m_contentType = null;
	/**
	 * Only set to true, by setInitialContent; nothing here resets it.
	 */
	private boolean					m_initialContent = false;
	private Vector					m_visibleColumns = new Vector();
	/**
	 * Column name to data type string, filled by setDataSourceColumns with a STRING fallback.
	 */
	private Hashtable				m_columnType = new Hashtable();
	/**
	 * Attribute ids in the order first seen, kept free of duplicates by addAttribute.
	 */
	private Vector					m_attributes = new Vector();

	/**
	 * Parallel arrays where index i of each describes the same default column; they stay empty
	 * unless a subclass fills them in initColumnInfo.
	 */
	protected String[]				m_defaultColumns = new String[0];
	protected String[]				m_defaultColumnsType = new String[0];
	protected String[]				m_defaultColumnsWidth = new String[0];

	/**
	 * Listeners are called in registration order by refreshContent, addAttribute and
	 * changeRowSelection.
	 */
	protected Vector				m_datasourceListeners = new Vector(2);

	/**
	 * Field objects whose name is a column and whose value is the filter text; while this is
	 * empty, addRow keeps every row.
	 */
	protected Vector m_filteredFields = new Vector(2);


	public static final String ELT_ACTIVITIES = "ACTIVITIES";
	public static final String ELT_ACTIVITY = "ACTIVITY";
	public static final String ELT_PROCESS = "PROCESS";
	
	public static final String ELT_ATTRIBUTES = "ATTRIBUTES";
	public static final String ELT_ATTRIBUTE = "ATTRIBUTE";
	public static final String ELT_TEMPLATES = "TEMPLATES";
	public static final String ELT_TEMPLATE = "TEMPLATE";
	public static final String ELT_DESCRIPTION = "DESCRIPTION";
	public static final String ELT_LINE = "LINE";
	public static final String ELT_PROCESSDESCRIPTION = "PROCESSDESCRIPTION";

	public static final String ATTR_CREATIONDATE = "CREATIONDATE";
	public static final String ATTR_HASATTACHMENTS = "HASATTACHMENTS";
	public static final String ATTR_HASFORM = "HASFORM";
	public static final String ATTR_ID = "ID";
	public static final String ATTR_NAME = "NAME";
	public static final String ATTR_PRIORITY = "PRIORITY";
	public static final String ATTR_PROCESSNAME = "PROCESSNAME";
	public static final String ATTR_STATE = "STATE";
	public static final String ATTR_TEMPLATENAME = "TEMPLATENAME";
	public static final String ATTR_TYPE = "TYPE";
	public static final String ATTR_INITIATOR = "INITIATOR";
	public static final String ATTR_VALUE = "VALUE";
	public static final String ATTR_VERSION = "VERSION";
	public static final String ATTR_OWNER = "OWNER";
	public static final String ATTR_TITLE = "TITLE";

	public static final String ATTR_CREATIONDATE_PROCESS = "CREATIONDATEPROCESS";
	public static final String ATTR_INITIATOR_PROCESS = "INITIATORPROCESS";
	public static final String ATTR_NAME_PROCESS = "NAMEPROCESS";
	public static final String ATTR_PRIORITY_PROCESS = "PRIORITYPROCESS";
	public static final String ATTR_HASATTACHMENTS_PROCESS = "HASATTACHMENTSPROCESS";

	public static final String ACTIVITY_TYPE_BAANIV_SESSION = "BAANIV_ACTIVITY";
	public static final String ACTIVITY_TYPE_BAANV_SESSION = "BAANV_ACTIVITY";
	public static final String ACTIVITY_TYPE_BAANVI_SESSION = "SSA_ERP_LN_ACTIVITY";
	public static final String ACTIVITY_TYPE_LOCAL_APPLICATION = "LOCAL_APPLICATION";
	public static final String ACTIVITY_TYPE_VOTING = "VOTING_ACTIVITY";
	public static final String ACTIVITY_TYPE_FORM = "FORM_ACTIVITY";

	public static final String CONTROL_TYPE_COMBOBOX = "COMBOBOX";
	public static final String CONTROL_TYPE_INPUT = "INPUT";
	public static final String CONTROL_TYPE_LISTBOX = "LISTBOX";
	public static final String CONTROL_TYPE_PASSWORD = "PASSWORD";
	public static final String CONTROL_TYPE_READONLY = "READONLY";
	public static final String CONTROL_TYPE_TEXTAREA = "TEXTAREA";

	public static final String DATA_TYPE_BIGDECIMAL = "BIGDECIMAL";
	public static final String DATA_TYPE_BOOLEAN = "BOOLEAN";
	public static final String DATA_TYPE_DATE = "DATE";
	public static final String DATA_TYPE_FLOAT = "FLOAT";
	public static final String DATA_TYPE_INTEGER = "INTEGER";
	public static final String DATA_TYPE_LONG = "LONG";
	public static final String DATA_TYPE_STRING = "STRING";
	public static final String DATA_TYPE_PRIORITY = "PRIORITY";
	public static final String DATA_TYPE_STATE = "STATE";
	public static final String DATA_TYPE_ACTIVITY = "ACTIVITY_TYPE";
	public static final String DATA_TYPE_TEMPLATE = "TEMPLATE_TYPE";

	/**
	 * Priorities are numeric strings so compareBoth can parse PRIORITY columns as longs; ascending
	 * order puts "0" (high) before "2" (low).
	 */
	public static final String PRIORITY_LOW = "2";
	public static final String PRIORITY_MEDIUM = "1";
	public static final String PRIORITY_HIGH = "0";

	public static final String STATE_ACCEPTED = "ACCEPTED";
	public static final String STATE_ACTIVE = "ACTIVE";
	public static final String STATE_DECLINED = "DECLINED";
	public static final String STATE_COMPLETED = "COMPLETED";
	public static final String STATE_INACTIVE = "null";
	public static final String STATE_MY_ITEMS = "MY_ITEMS";

	/**
	 * Used as list values in setColumnType and as the suffix of "BOOLEAN." resource keys.
	 */
	public static final String BOOLEAN_TRUE = "true";
	public static final String BOOLEAN_FALSE = "false";

	private Framework m_framework;

	public WorkflowDataSource(Framework a_fw, IContentProvider a_contentProvider, String a_contentType)
	{
		m_framework = a_fw;
		m_contentProvider = a_contentProvider;
		m_contentType = a_contentType;
	  	// initColumnInfo runs inside this constructor, before any subclass field initializers, so
	  	// it should assign the inherited m_default arrays, which the next line then registers.
	  	initColumnInfo();
		setDataSourceColumns(m_defaultColumns, m_defaultColumnsType);
	}

	/*
	 * Returns the Framework instance
	 */
	public Framework getFramework()
	{
		return m_framework;
	}

	/*
	 * Called from the constructor before the default columns are registered;
	 * does nothing here, subclasses override it to set up their column info
	 */
	protected void initColumnInfo()
	{
		//keep this method empty so that subclasses need to implement only what they use
	}

	public IContentProvider getContentProvider()
	{
		return m_contentProvider;
	}

	public void setInitialContent()
	{
		m_initialContent = true;
	}

	public boolean hasInitialContent()
	{
		return m_initialContent;
	}

	public String getListType()
	{
		return m_contentType;
	}

	public String[] getDefaultColumns()
	{
		return m_defaultColumns;
	}

	/*
	 * Returns String[2]:
	 *   String[0] contains the default column names, each followed by ";"
	 *   String[1] contains "name;width;" for each default column
	 */
	public String[] getDefaultVisibleColumnsAndTheirWidths()
	{
		// Example: columns NAME and STATE with widths 100 and 80 give "NAME;STATE;" and
		// "NAME;100;STATE;80;". m_defaultColumnsWidth needs at least as many entries as
		// m_defaultColumns.
		StringBuffer[] columnInfo = new StringBuffer[2];
		columnInfo[0] = new StringBuffer();
		columnInfo[1] = new StringBuffer();

		for (int i = 0; i < m_defaultColumns.length; i++)
		{
			columnInfo[0].append(m_defaultColumns[i] + ";");
			columnInfo[1].append(m_defaultColumns[i] + ";" + m_defaultColumnsWidth[i] + ";");
		}

		return new String[] {columnInfo[0].toString(), columnInfo[1].toString()};
	}

	public void setDataSourceColumns(String[] a_columns, String[] a_columnsType)
	{
		// Each column is added to the table as a "PROPERTY" column, recorded as visible and mapped
		// to its type; a_columnsType needs at least as many entries as a_columns.
		for (int i = 0; i < a_columns.length; i++)
		{
			addColumn(a_columns[i], a_columnsType[i], false, false, "", "PROPERTY");
			m_visibleColumns.addElement(a_columns[i]);
			m_columnType.put(a_columns[i], (a_columnsType != null ?a_columnsType[i]: WorkflowDataSource.DATA_TYPE_STRING));
		}
	}

	public void addAttributeColumn(String a_attrId, String a_attrType)
	{
		// An existing column with this id makes the call do nothing, so repeated calls add no
		// duplicate column and do not notify listeners again.
		if (getColumn(a_attrId) == null)
		{
			addColumn(a_attrId, a_attrType, false, false, "", "ATTRIBUTE");
			addAttribute(a_attrId);
		}
	}

	public String getColumnType(String a_columnId)
	{
		DataColumn c = getColumn(a_columnId);
		// Unknown column ids read as STRING, so formatting, sorting and editors treat them as
		// plain text.
		return c == null ? WorkflowDataSource.DATA_TYPE_STRING : c.getType();
	}

	/*
	 * Fetches the content of the list from the content provider and parses it on the
	 * event dispatch thread. When a_notifyDataListeners is set, the registered
	 * IWorkflowDatasourceListener listeners are informed through "notifyRefresh()".
	 * When called on the event dispatch thread the fetch is handed to the response handle thread.
	 */
	public void refreshContent(boolean a_notifyDataListeners, boolean a_useCache, String a_action)
	{
		// Copied to final locals so the anonymous Runnables below can capture them.
		final boolean notifyDataListeners = a_notifyDataListeners;
		final boolean useCache = a_useCache;
		final String action = a_action;

		Runnable r = new Runnable()
		{
			public void run()
			{
				// The provider call always runs off the event dispatch thread: on the response
				// handle thread when refreshContent was called from the dispatch thread, otherwise
				// on the caller's own thread.
				final String listXML = getContentProvider().getContent(getListType(), action, useCache);
				Runnable r = new Runnable()
				{
					public void run()
					{
						// A reply of "not.changed" leaves the current rows in place and sends no
						// notification.
						if (!"not.changed".equals(listXML))
						{
							// Old rows are removed before parsing so the new XML replaces the list
							// instead of appending to it.
							deleteFieldRows();
							parseContentXML(listXML);

							if (notifyDataListeners)
							{
								Enumeration e = m_datasourceListeners.elements();
								while (e.hasMoreElements())
								{
									IWorkflowDatasourceListener listener = (IWorkflowDatasourceListener)e.nextElement();
									listener.notifyRefresh(getListType());
								}
							}
						}
					}
				};
				// The row deletion, parse and listener calls are handed to the event dispatch
				// thread through the framework helper.
				SwingUtil.invokeOnEventDispatchThreadAndWait(m_framework, r);
			}
		};

		// On the dispatch thread the whole fetch is queued rather than run inline, keeping the
		// provider call off that thread.
		if (SwingUtilities.isEventDispatchThread())
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		else
			r.run();
	}

	public abstract void parseContentXML(String a_xml);

	public void addAttribute(String a_attr)
	{
		// Only attributes not yet recorded reach the listeners; a repeated id is ignored.
		if (!m_attributes.contains(a_attr))
		{
			m_attributes.addElement(a_attr);

			Enumeration e = m_datasourceListeners.elements();
			while (e.hasMoreElements())
			{
				IWorkflowDatasourceListener listener = (IWorkflowDatasourceListener)e.nextElement();
				listener.addAttribute(a_attr);
			}
		}
	}

	public String[] getAttributes()
	{
		// Returns a fresh array, so callers changing it do not change m_attributes.
		String[] attributes = new String[m_attributes.size()];
		m_attributes.copyInto(attributes);
		return attributes;
	}

	/*
	 * This method fetches the value for the cell indicated by the parameters
	 * in a formatted String representation. 
	 */
	public String getFormattedValue(final int a_row, final String a_column)
	{
		// A row at or past the row count gives an empty string, while a field whose value is null
		// gives null.
		if (a_row >= getRowCount())
			return "";

		final String unformattedValue = getField(a_row, a_column).getValue();
		if (unformattedValue == null)
			return null;

		String formattedValue = unformattedValue;
		String dataType = getColumnType(a_column);

		// The type is one string, so at most one of these branches applies; other types such as
		// STRING or INTEGER come back unchanged. Example: a PRIORITY value "0" is looked up as
		// resource "PRIORITY.0".
		if (DATA_TYPE_DATE.equals(dataType))
		{
			formattedValue = SystemUtil.getLocalFormattedDate(getFramework(), unformattedValue);
		}
		if (DATA_TYPE_ACTIVITY.equals(dataType))
		{
			formattedValue = m_framework.getResource("ACTIVITY_TYPE." + unformattedValue);
		}
		if (DATA_TYPE_STATE.equals(dataType))
		{
			formattedValue = m_framework.getResource("STATE." + unformattedValue);
		}
		if (DATA_TYPE_PRIORITY.equals(dataType))
		{
			formattedValue = m_framework.getResource("PRIORITY." + unformattedValue);
		}
		if (DATA_TYPE_BOOLEAN.equals(dataType))
		{
			formattedValue = m_framework.getResource("BOOLEAN." + unformattedValue);
		}
		return formattedValue;
	}

	/*
	 * This method finds the row index of the FieldRow where a given column/value
	 * pair is found
	 */
	public int getFieldRow(final String a_value, final String a_column)
	{
		// The first matching row wins and -1 means no row matched; a_value must not be null
		// because equals is called on it.
		int index = -1;
		int nrRows = getRowCount();

		for(int i = 0; i < nrRows; i++)
		{
			if(a_value.equals(getField(i,a_column).getValue()))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	protected boolean compareBoth(String a_columnId, String a_current, String a_next, boolean a_ascending)
	{
		// Returns true when a_current should come before a_next; equal values give false. INTEGER,
		// LONG, DATE and PRIORITY are parsed as longs and FLOAT and BIGDECIMAL as doubles, so
		// values that don't parse throw NumberFormatException. Example: ascending LONG "9" vs "10"
		// gives true, while as STRING "9".compareTo("10") > 0 gives false.
		boolean toMoveUp = false;
		String type = getColumnType(a_columnId);

		if (DATA_TYPE_INTEGER.equals(type) || DATA_TYPE_LONG.equals(type) || DATA_TYPE_DATE.equals(type) || DATA_TYPE_PRIORITY.equals(type))
		{
			long longCurrent = Long.parseLong(a_current);
			long longNext = Long.parseLong(a_next);
			toMoveUp = a_ascending ? longCurrent < longNext : longCurrent > longNext;
		}
		else if (DATA_TYPE_FLOAT.equals(type) || DATA_TYPE_BIGDECIMAL.equals(type))
		{
			double doubleCurrent = Double.valueOf(a_current).doubleValue();
			double doubleNext = Double.valueOf(a_next).doubleValue();
			toMoveUp = a_ascending ? doubleCurrent < doubleNext : doubleCurrent > doubleNext;
		}
		else
		{
			toMoveUp = a_ascending ? a_current.compareTo(a_next) < 0 : a_current.compareTo(a_next) > 0;
		}

		return toMoveUp;
	}

	public String getColumnLabel(String a_id)
	{
		// Example: list type "worklist" and id NAME give key "COLUMN_WORKLIST_NAME"; an empty
		// resource falls back to the id itself.
		String resourceName = m_framework.getResource("COLUMN_" + m_contentType.toUpperCase() + "_" + a_id);
		return "".equals(resourceName) ? a_id : resourceName;
	}

	public void setColumnTemplateType(XGrid.Column a_column, JComboBox a_templates)
	{
		// Combo item 0 is skipped, so the list has one entry fewer than the box; items from index
		// 1 must be WorkListForm.Template, and each uses the template name as both value and
		// label.
		XListItem[] items = new XListItem[a_templates.getItemCount() - 1];
		for (int i = 1; i < a_templates.getItemCount(); i++)
			items[i-1] = new XListItem(((WorkListForm.Template)a_templates.getItemAt(i)).m_name, ((WorkListForm.Template)a_templates.getItemAt(i)).m_name);
		a_column.setTypeToListBox(2, items);
	}

	public void setColumnType(XGrid.Column a_column)
	{
		// Types other than DATE, PRIORITY, STATE, ACTIVITY_TYPE and BOOLEAN leave the column's
		// editor as it is.
		String type = getColumnType(a_column.m_colName);
		if (DATA_TYPE_DATE.equals(type))
		{
			a_column.setTypeToEdit(8, "");
		}
		else
		if (DATA_TYPE_PRIORITY.equals(type))
		{
			a_column.setTypeToListBox(2,
					new XListItem[]	{new XListItem(PRIORITY_LOW, getTypeLabel(DATA_TYPE_PRIORITY, PRIORITY_LOW)),
									new XListItem(PRIORITY_MEDIUM, getTypeLabel(DATA_TYPE_PRIORITY, PRIORITY_MEDIUM)),
									new XListItem(PRIORITY_HIGH, getTypeLabel(DATA_TYPE_PRIORITY, PRIORITY_HIGH))});
		}
		else
		if (DATA_TYPE_STATE.equals(type))
		{
			// The last entry has the combined value "ACCEPTED+ACTIVE", which filterRow matches
			// against either state.
			a_column.setTypeToListBox(2,
					new XListItem[]	{new XListItem(STATE_ACCEPTED, getTypeLabel(DATA_TYPE_STATE, STATE_ACCEPTED)),
									new XListItem(STATE_ACTIVE, getTypeLabel(DATA_TYPE_STATE, STATE_ACTIVE)),
									new XListItem(STATE_COMPLETED, getTypeLabel(DATA_TYPE_STATE, STATE_COMPLETED)),
									new XListItem(STATE_DECLINED, getTypeLabel(DATA_TYPE_STATE, STATE_DECLINED)),
									new XListItem(STATE_MY_ITEMS, getTypeLabel(DATA_TYPE_STATE, STATE_MY_ITEMS)),
									new XListItem(STATE_INACTIVE, getTypeLabel(DATA_TYPE_STATE, STATE_INACTIVE)),
									new XListItem(STATE_ACCEPTED + "+" + STATE_ACTIVE, getTypeLabel(DATA_TYPE_STATE, STATE_ACCEPTED) + "+" + getTypeLabel(DATA_TYPE_STATE, STATE_ACTIVE))});
		}
		else
		if (DATA_TYPE_ACTIVITY.equals(type))
		{
			a_column.setTypeToListBox(2,
					new XListItem[]	{new XListItem(ACTIVITY_TYPE_BAANIV_SESSION, getTypeLabel(DATA_TYPE_ACTIVITY, ACTIVITY_TYPE_BAANIV_SESSION)),
									new XListItem(ACTIVITY_TYPE_BAANV_SESSION, getTypeLabel(DATA_TYPE_ACTIVITY, ACTIVITY_TYPE_BAANV_SESSION)),
									new XListItem(ACTIVITY_TYPE_BAANVI_SESSION, getTypeLabel(DATA_TYPE_ACTIVITY, ACTIVITY_TYPE_BAANVI_SESSION)),
									new XListItem(ACTIVITY_TYPE_FORM, getTypeLabel(DATA_TYPE_ACTIVITY, ACTIVITY_TYPE_FORM)),
									new XListItem(ACTIVITY_TYPE_LOCAL_APPLICATION, getTypeLabel(DATA_TYPE_ACTIVITY, ACTIVITY_TYPE_LOCAL_APPLICATION)),
									new XListItem(ACTIVITY_TYPE_VOTING, getTypeLabel(DATA_TYPE_ACTIVITY, ACTIVITY_TYPE_VOTING))});
		}
		else
		if (DATA_TYPE_BOOLEAN.equals(type))
		{
			a_column.setTypeToListBox(2,
					new XListItem[]	{new XListItem(BOOLEAN_FALSE, getTypeLabel(DATA_TYPE_BOOLEAN, BOOLEAN_FALSE)),
									new XListItem(BOOLEAN_TRUE, getTypeLabel(DATA_TYPE_BOOLEAN, BOOLEAN_TRUE))});
		}
	}

	private String getTypeLabel(String a_type, String a_value)
	{
		// Builds the same "TYPE.value" key that getFormattedValue uses, e.g. "STATE.ACTIVE", so
		// list labels match displayed cell text.
		return m_framework.getResource(a_type + "." + a_value);
	}

	public void addWorkflowDatasourceListener(IWorkflowDatasourceListener a_listener)
	{
		// No duplicate check, so a listener added twice is notified twice.
		m_datasourceListeners.add(a_listener);
	}

	public void removeWorkflowDatasourceListener(IWorkflowDatasourceListener a_listener)
	{
		m_datasourceListeners.remove(a_listener);
	}

	@Override
	public void changeRowSelection(Vector rows2select, Vector rows2deselect, boolean a_shiftKey, boolean a_ctrlKey)
	{
		// Listeners hear of the change before the superclass applies it.
		Enumeration e = m_datasourceListeners.elements();
		while (e.hasMoreElements())
		{
			IWorkflowDatasourceListener listener = (IWorkflowDatasourceListener)e.nextElement();
			listener.changeRowSelection(rows2select, rows2deselect);
		}

		super.changeRowSelection(rows2select, rows2deselect, a_shiftKey, a_ctrlKey);
	}

	public String getSelectedFieldValue(String a_fieldName)
	{
		// Uses the first entry of getSelectedRows and returns null when nothing is selected.
		String value = null;
		Vector selected = getSelectedRows();
		if (selected.size() > 0)
			value = getField(((Integer)selected.elementAt(0)).intValue(), a_fieldName).getValue();
		return value;
	}

	public void addRow(String[] a_columns, String[] a_values, Command a_command)
	{
		// Without filter fields every row is kept; otherwise filterRow decides. Kept rows are
		// appended after the last row.
		if (m_filteredFields.size() == 0 || filterRow(a_columns, a_values))
		{
			FieldRow row = addFieldRow(getRowCount(), a_command);
			for(int i = 0; i < a_columns.length; i++)
			{
				// Each a_columns entry must name a column of the row, and a_values must be
				// parallel to a_columns.
				Field field = row.getField(a_columns[i]);
				field.setValue(a_values[i]);
			}
		}
	}

	/**
	 * Returns true only if at least one of the row's columns has a filter field and every such
	 * filtered column value starts with the filter's value, or is one of the values it joins with
	 * "+". A row with none of the filtered columns returns false. Example: filter NAME="Ab" keeps
	 * NAME "Abc" and drops "Xab"; STATE="ACCEPTED+ACTIVE" keeps ACCEPTED and ACTIVE.
	 */
	public boolean filterRow(String[] a_columns, String[] a_values)
	{
		boolean filtered = false;
		boolean show = true;
		for(int i = 0; i < a_columns.length; i++)
			for(int f = 0; f < m_filteredFields.size(); f++)
			{
				Field field = (Field)m_filteredFields.elementAt(f);
				if (field.getName().equals(a_columns[i]))
				{
					// Trace for filter STATE="ACCEPTED+ACTIVE" and value "ACTIVE": startsWith
					// fails, but "+ACCEPTED+ACTIVE+" contains "+ACTIVE+", so the row stays. Any
					// one failing filtered column turns show false for good.
					show &= a_values[i].startsWith(field.getValue()) || ("+" + field.getValue() + "+").indexOf("+" + a_values[i] + "+") >= 0;
					filtered = true;
				}
			}
		return filtered && show;
	}

	public boolean isEasyFilterAllowed()
	{
		return true;
	}

	public boolean isEasyFilterAllowed(String fieldName)
	{
		// DATE columns are refused; every other type, unknown ones included, is allowed.
		String type = getColumnType(fieldName);
		if (DATA_TYPE_DATE.equals(type))
			return false;
		if (DATA_TYPE_STRING.equals(type))
			return true;
		
		return true;
	}

	public void addFilterField(Field a_field)
	{
		// Removing first drops an earlier entry equal to a_field, so an empty value clears that
		// filter instead of adding it.
		m_filteredFields.remove(a_field);
		if (!"".equals(a_field.getValue()))
			m_filteredFields.add(a_field);
	}
}
