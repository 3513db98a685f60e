/*
 * Holds form or grid data as rows of named fields, pushes each change to the listeners bound to
 * those fields and passes user actions to one action listener. Listeners bind through
 * addDataSourceListener, which creates the row (normal, totals at -1, filter at -2) and the field
 * on demand; the Field then replays its value, state, labels and format to them. Row listeners,
 * keyed by id, mirror row events: rows added or removed, selection, enabling and the row command
 * icon. Cached widget edits wait in a shared dirty list, flushed as field changes before commands,
 * smart links, browse and calendar actions go out.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.IHideable;
import com.calravio.webtop.client.widgets.XComboBox;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XTime;
import com.calravio.webtop.client.widgets.XVirtualGroup;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Subclasses override the hooks that default to doing nothing or answering false here: navigation
 * buttons, row and scroll commands, sorting and filtering permissions, and setNumberOfRecords.
 */
public abstract class AbstractDatasource implements IGridListener
{

	/**
	 * Datasource Runtime Field State
	 * @see setState in Field class
	 */
	public static final int ENABLED  = 1;
	public static final int DISABLED = 2;
	public static final int READONLY = 3;
	public static final int HIDDEN 	 = 4;
	public static final int CURRENT  = 5;
	/**
	 * These values serve as Field states; setBrowseState only reacts to ENABLED and DISABLED, and
	 * DUMMY turns on the listener's dummy state, which every other state switches off again.
	 */
	public final static int DUMMY	 = 6;
	
	/*
	 * Datasource Columns
	 */


    protected Map<String, DataColumn>	m_columns	= new HashMap<String, DataColumn>();
    /**
     * Indexed by row number starting at 0. The totals and filter rows are kept in the next two
     * fields and never appear here, so getRowCount and the selection scans ignore them.
     */
    protected ArrayableVector<FieldRow> m_fieldRows = new ArrayableVector<FieldRow>();
    /**
     * Created by createTotalRow; its fields carry row number -1.
     */
    protected FieldRow					m_totalsRow = null;
    /**
     * Created by createFilterRow with row number -2; getFieldRow(-2) returns it and applyFilter
     * reads its dirty fields, so it has to exist before applyFilter runs with an action listener
     * set.
     */
    protected FieldRow                  m_filterRow = null;
    /**
     * Given to every new Field by its constructors; changing it later leaves existing fields as
     * they are.
     */
    private   int						m_defaultFieldState = AbstractDatasource.READONLY;
	/**
	 * Single receiver for commands, field changes, browse, filter and selection events; when it is
	 * null those calls are dropped, and invokeCommand then does not flush dirty fields either.
	 */
	protected IDataSourceActionListener	m_actionListener;
    /**
     * Keyed by a caller-chosen id. A listener gets row events only once initialized, except
     * selection changes, default-command icons and setRowSelectionBack, which go to every
     * registered listener.
     */
    protected Hashtable<String, IDataSourceRowListener> 
				m_rowListeners = new Hashtable<String, IDataSourceRowListener>();
	protected Vector<IDataSourceFilterListener> m_filterListeners = new Vector<IDataSourceFilterListener>();
	/**
	 * Default command for rows; setDefaultCommand also pushes its icon and tooltip to the row
	 * listeners.
	 */
	protected Command					m_rowCommand = null;
	protected Command					m_rowAttachmentCommand = null;

	protected Commands					m_commands = new Commands();
	protected boolean					m_warningIcon = false;
	
	/**
	 * Fields edited with cacheChange set wait here until sendFieldChangeForDirtyFields reports
	 * them. Membership in this vector is what isDirty tests, and it is shared by every field of
	 * this datasource.
	 */
	private   Vector<Field>				m_dirtyFields = new Vector<Field>();

	private ComponentListener m_gridsResizeListener;

	/**
	 * Factory hook for every field this class creates, including the ones FieldRow builds per
	 * column, so a subclass can supply its own Field subtype.
	 */
	protected Field createField(int a_rowNumber,String a_columnName)
	{
		return new Field(a_rowNumber,a_columnName);
	}

	/**
	 * Row number -1 selects the totals row, -2 the filter row and any other value a normal row
	 * index. Row and field are created when missing, so a listener can bind before data arrives,
	 * and addListener on the returned field at once pushes its current state.
	 */
	public Field addDataSourceListener(IDataSourceListener a_listener,int a_rowNumber,String a_columnName)
	{
        FieldRow fieldRow = null;
		
        // Work out what type of row we want to listen to a field on
		if(a_rowNumber == -1)
		{
			fieldRow = getTotalsRow();
			if(fieldRow == null) fieldRow = createTotalRow();
		}
        else if(a_rowNumber == -2)
		{
			fieldRow = getFilterRow();
			if(fieldRow == null) fieldRow = createFilterRow();
		}
		else	
		{
			fieldRow = getFieldRow(a_rowNumber);
		    // addFieldRow also tells initialized row listeners that the row was added.
		    if(fieldRow == null) fieldRow = addFieldRow(a_rowNumber);
		}
		
		// now find the field listener back for that row
		Field field = fieldRow.getField(a_columnName);
		// A column not registered through addColumn gets its field here, because FieldRow only
		// prebuilds fields for known columns.
		if(field == null)
		{
			field = createField(a_rowNumber,a_columnName);
			fieldRow.addField(field);
		}

		field.addListener(a_listener);
		return field;
	}
	
    /**
     * Only the first listener per id is kept; a null id or an id already in use leaves the map
     * unchanged. When a default row command exists, its icon and tooltip are pushed again to every
     * registered listener, not only to the new one.
     */
    public void addDataSourceRowListener(IDataSourceRowListener a_listener,String a_id)
	{
		if(a_id == null || m_rowListeners.get(a_id) != null) 
			return;

		m_rowListeners.put(a_id,a_listener);
		
		if (m_rowCommand != null)
			for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
				rowListener.setRowCommandIconAndTooltip(m_rowCommand.getImage(),
						m_rowCommand.getRollOverImage(),
						m_rowCommand.getTooltip(), m_rowCommand.getId(),
						m_rowCommand.isUseCommandIcon());
			}
	}
	
    /**
     * Replays the current data to a listener that registered after rows were loaded: one rowAdded
     * per row, row colours, the totals row, the selection and the disabled rows. It runs once per
     * listener, because an initialized listener returns early, and does nothing for an unknown id.
     */
    public void initializeDataSourceRowListener(String a_id)
	{
		IDataSourceRowListener rowListener = m_rowListeners.get(a_id);
		
		if(rowListener == null || rowListener.isInitialized()) 
			return;
		
		rowListener.initialize();

		int size = m_fieldRows.getSize();
		for(int j=0;j<size;j++)
		{
			// notify new row
			rowListener.rowAdded(j);
            // Is there anything we need to notify on the row
            FieldRow row = m_fieldRows.getElementAt(j);
            // A null entry, or a row without an explicit colour, gets no background call.
            if (row != null && row.getRowColor() != null)
                rowListener.setRowBackground(j, row.getRowColor());
		}
		
		// wake up total row
        FieldRow totalRow = getTotalsRow();
		if(totalRow != null)
			rowListener.totalRowAdded();
		
		// make sure that the list knows about the selected row and allow it to repeat itself even if the previous selection held some selected rows
		rowListener.changeRowSelection(getSelectedRows(),null,true);

		// make sure that the list knows about the disabled rows
		rowListener.changeRowEnabling(getDisabledRows());
	}
	
	public IDataSourceRowListener getDataSourceRowListener(String a_id)
	{
		return m_rowListeners.get(a_id);
	}

	public void removeDataSourceRowListener(String a_id)
	{
		m_rowListeners.remove(a_id);
	}

	public void addDataSourceFilterListener(IDataSourceFilterListener a_listener)
	{
		m_filterListeners.addElement(a_listener);
	}

	public void setDataSourceActionListener(IDataSourceActionListener a_listener)
	{
		m_actionListener = a_listener;
	}

	/**
	 * Adding a column under an existing name replaces its DataColumn. Rows created earlier gain a
	 * field for the new column only when one is asked for through addDataSourceListener or
	 * retrieveField.
	 */
	public void addColumn(String a_columnName,String a_type,boolean a_browsable, boolean a_mandatory, String a_case, String a_referenceCode)
	{
		m_columns.put(a_columnName,new DataColumn(a_columnName,m_columns.size()-1,a_type,a_case,a_browsable, a_mandatory, a_referenceCode));
	}

	protected FieldRow addFieldRow(int a_rowNumber)
	{
		return addFieldRow(a_rowNumber, null);
	}
	
	/**
	 * An existing row is reused, in which case a_rowCommand is ignored, yet initialized row
	 * listeners hear rowAdded either way.
	 */
	protected FieldRow addFieldRow(int a_rowNumber,Command a_rowCommand)
	{
		FieldRow fieldRow = getFieldRow(a_rowNumber);
		if(fieldRow == null) 
		{
			fieldRow = new FieldRow(a_rowNumber, a_rowCommand);
			m_fieldRows.setElementAt(fieldRow,a_rowNumber);
		}

		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			if (rowListener.isInitialized())
				rowListener.rowAdded(a_rowNumber);
		}
		
		return fieldRow;
	}

	/**
	 * Deselecting every selected row first notifies row listeners and the action listener with an
	 * empty selection, so none keeps indices of rows about to vanish. Row listeners get no
	 * rowRemoved calls here.
	 */
	public void deleteFieldRows()
	{
		changeRowSelection(new Vector<Integer>(0),getSelectedRows(),false,false);
		m_fieldRows.removeAllElements();
	}

	/**
	 * All selected rows are deselected, not only this one, since removing the row moves every
	 * later row down one index. Initialized row listeners are then told which index was removed.
	 */
	public void deleteFieldRow(int a_rowNumber)
	{
		changeRowSelection(new Vector<Integer>(0),getSelectedRows(),false,false);
		m_fieldRows.removeElementAt(a_rowNumber);
		
		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			if (rowListener.isInitialized()) {
				rowListener.rowRemoved(a_rowNumber);
			}
		}
	}
	
	/**
	 * An unknown column id leaves the rows as they are.
	 */
	public void sortColumn(String a_columnId, boolean a_ascending)
	{
		DataColumn sortOnColumn = getColumn(a_columnId);
		if(sortOnColumn != null)
		{
		   sort(sortOnColumn,a_ascending);
		}
	}
	/**
	 * Sorts the rows in place by the text of one column, with compareBoth as the swap test; a row
	 * without a field for the column sorts as an empty string. The rows are copied to an array
	 * first so that a RuntimeException while comparing or refreshing brings back the old order.
	 */
	private void sort(DataColumn a_column, boolean a_ascending)
	{
        int size = m_fieldRows.getSize();
        FieldRow[] temp = new FieldRow[size];
        for (int i = 0; i < size; i++)
            temp[i] = m_fieldRows.getElementAt(i);
            
        try
        {
            // bubble sort on the values of the given column; the original order is restored on failure
            boolean bubble = true;
            // Passes repeat until one makes no swap. For a, c, b ascending, the first pass swaps c
            // and b at j=1, the second finds nothing to swap and ends.
            while (bubble == true)
            {
              bubble = false;
              for (int j = 0; j < m_fieldRows.getSize() - 1; j++)
              {
                                    
                FieldRow row_current = m_fieldRows.getElementAt(j);
                Field cell_current = row_current.getField(a_column.m_columnName); 
                String string_current = cell_current != null ? cell_current.getValue() : "";

                FieldRow row_next = m_fieldRows.getElementAt(j+1);
                Field cell_next = row_next.getField(a_column.m_columnName);
                String string_next = cell_next != null ?  cell_next.getValue() : "";

                if (compareBoth(a_column.m_columnName, string_current, string_next, a_ascending))
                {
                  m_fieldRows.setElementAt(row_next,j);
                  m_fieldRows.setElementAt(row_current,j+1);
                  bubble = true;
                }

              } //for
              
            } //while
            
            // The rows now sit at new indices, so each field re-sends its value to its listeners.
            refreshFieldRows();
        }
        catch (RuntimeException e)
        {
            // Restores the snapshot taken before sorting; the refresh is skipped in this case.
            m_fieldRows.removeAllElements();
            for (int i = 0; i < temp.length; i++)
                m_fieldRows.addElement(temp[i]);
        }
	}

    /**
     * Removes all the rows after the index specified.
     * @param a_number number of records to leave at the start.
     */
    public void reduceFieldRows(int a_number)
    {
        // Nothing happens when a_number is at least the row count.
        int size = m_fieldRows.getSize();
        if (a_number >= size)
            return;
        FieldRow[] temp = new FieldRow[a_number];
        for (int i = 0; i < a_number; i++)
            temp[i] = m_fieldRows.getElementAt(i);
        
        // Each removal moves the following rows up, so the same index a_number is reported once
        // per dropped row: with 10 rows and a_number 4, each initialized listener gets six
        // rowRemoved(4) calls, then one rowChangeCompleted.
        for (int i = a_number; i < size; i++)
            for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
                if (rowListener.isInitialized())
                    rowListener.rowRemoved(a_number);
            }
        for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
            if (rowListener.isInitialized())
                rowListener.rowChangeCompleted();
        }
        // The vector is rebuilt from the saved leading rows after the listeners were told, instead
        // of removing the tail.
        m_fieldRows.removeAllElements();
        for (int i = 0; i < temp.length; i++)
            m_fieldRows.addElement(temp[i]);
    }

	 
	/**
	 * Returns true when the current value must move after the next one. Values compare as text, so
	 * ascending swaps "b" after "a" but keeps "10" ahead of "9"; a subclass can override this to
	 * compare by column.
	 */
	protected boolean compareBoth(String a_columnId, String a_current, String a_next, boolean a_ascending)
	{
		if (a_ascending)
		{
			return (a_current.compareTo(a_next) > 0);
		}
		else
		{
			return (a_current.compareTo(a_next) < 0);
		}
	}

	private void refreshFieldRows()
	{
		Enumeration<FieldRow> e = m_fieldRows.elements();
		while (e.hasMoreElements()) {
			FieldRow row = e.nextElement();
			row.refreshFields();
		}
	}
	

	/**
	 * The base datasource keeps every row locally and always answers true; a subclass may override
	 * this.
	 */
	public boolean holdsCompleteDataSet()
	{
		return true;
	}
	
	public int getRowCount()
	{
		return m_fieldRows.getSize();
	}
	
	/**
	 * Row -2 yields the filter row; an index at or past the row count yields null.
	 */
	public FieldRow getFieldRow(int a_rowNumber)
	{
        if (a_rowNumber == -2)
            return m_filterRow;
		if(a_rowNumber < m_fieldRows.getSize())
		{
			FieldRow row = m_fieldRows.getElementAt(a_rowNumber);
			return row;
		}
		return null;
	}

	/**
	 * Unlike getFieldRow, there is no special case for the filter row.
	 */
	public Command getFieldRowCommand(int a_rowNumber)
	{
		if(a_rowNumber < m_fieldRows.getSize())
		{
			FieldRow row = m_fieldRows.getElementAt(a_rowNumber);
			return row.m_fieldRowCommand;
		}
		return null;
	}
	
	public DataColumn getColumn(String a_columnName)
	{
		return m_columns.get(a_columnName);
	}
	
	public Field getField(int a_rowNumber,String a_columnName)
	{
        FieldRow row = getFieldRow(a_rowNumber);
		if(row != null)
		{
            Field field = row.getField(a_columnName);
			return field;
		}
		return null;
	}

    /**
     * Like getField, but creates and attaches the field when the row exists without it; the row
     * itself is not created, so a_rowNumber has to name an existing row.
     */
    public Field retrieveField(int a_rowNumber,String a_columnName)
    {
        Field field = getField(a_rowNumber, a_columnName);
        if (field == null)
        {
            FieldRow row = getFieldRow(a_rowNumber);
            field = createField(a_rowNumber,a_columnName);
            row.addField(field);
        }
        return field;
    }
	
	/**
	 * Replaces any existing totals row with an empty one and tells initialized row listeners about
	 * it.
	 */
	protected FieldRow createTotalRow()
	{
		m_totalsRow = new FieldRow(-1);

		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			if (rowListener.isInitialized())
				rowListener.totalRowAdded();
		}
		
		return m_totalsRow;
	}
	
	/**
	 * Replaces any existing filter row; no listener is notified.
	 */
	public FieldRow createFilterRow()
	{
		m_filterRow = new FieldRow(-2);
		
		return m_filterRow;
	}
	
	public FieldRow getTotalsRow() {
		return m_totalsRow;
	}

	public boolean hasTotalsRow() {
		return m_totalsRow != null;
	}
	
	public FieldRow getFilterRow() {
		return m_filterRow;
	}
	
	/**
	 * Collects the indices of selected rows in ascending order, skipping null entries.
	 */
	public Vector<Integer> getSelectedRows()
	{
		Vector<Integer> selectedRows = new Vector<Integer>();
		int tableRowLength = m_fieldRows.getSize();
		for(int i=0 ; i<tableRowLength ; i++)
		{
			FieldRow record = m_fieldRows.getElementAt(i);
			if(record != null && record.m_selected)
			{
				selectedRows.addElement(new Integer(i));
			}
		}

		return selectedRows;
	}
	
	/**
	 * Same scan as getSelectedRows for the disabled flag; used when listeners are initialized or
	 * refreshed.
	 */
	private Vector<Integer> getDisabledRows()
	{
		Vector<Integer> disabledRows = new Vector<Integer>();
		int tableRowLength = m_fieldRows.getSize();
		for(int i=0 ; i<tableRowLength ; i++)
		{
			FieldRow record = m_fieldRows.getElementAt(i);
			if(record != null && record.m_disabled)
			{
				disabledRows.addElement(new Integer(i));
			}
		}

		return disabledRows;
	}
	
	/**
	 * A row that doesn't exist counts as enabled.
	 */
	public boolean isRowEnabled(int a_rowNumber)
	{
		boolean enabled = true;
		FieldRow row = getFieldRow(a_rowNumber);
		if(row != null)
		{
			enabled = !row.m_disabled;
		}
		return enabled;
	}

	/**
	 * A row that doesn't exist counts as having no attachments.
	 */
	public boolean hasRowAttachments(int a_rowNumber)
	{
		boolean enabled = false;
		FieldRow row = getFieldRow(a_rowNumber);
		if(row != null)
		{
			enabled = row.hasAttachment();
		}
		return enabled;
	}
	
	public boolean hasRowWarning(int a_rowNumber)
	{
		FieldRow row = getFieldRow(a_rowNumber);
		return (row != null) && row.hasWarning();
	}
	
	/**
	 * Setting flags on a FieldRow reaches no listener by itself; this re-sends the full selection,
	 * enabling and attachment state to every initialized row listener.
	 */
	protected void notifyRowListeners()
	{
		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			if (rowListener.isInitialized()) {
				rowListener.changeRowSelection(getSelectedRows(),null,true);
				rowListener.changeRowEnabling(getDisabledRows());
                rowListener.refreshRowAttachments();
			}
		}
	}
	
	public int getDefaultFieldState()
	{
		return m_defaultFieldState;
	}
  
	public void setDefaultFieldState(int a_defaultFieldState)
	{
    	m_defaultFieldState = a_defaultFieldState;
	}

	/*
	 * Commands
	 */

	public Command newCommand(String a_commandID,String [] a_textSet,String a_accessKey, String a_shortcut)
	{
		return createCommand(a_commandID,a_textSet, "", true, a_accessKey, a_shortcut);
	}

	/**
	 * The default command has a single empty text and no image, and is executable.
	 */
	protected Command createDefaultCommand(String a_defaultCommand)
	{
		Command command = createCommand(a_defaultCommand, new String[] {""},null, true, "", "");
		return command;
	}

	public Enumeration getCommands()
	{
		return m_commands.getCommands();
	}

	public Command getCommand(String a_commandID)
	{
		return m_commands.getCommand(a_commandID);
	}

	/**
	 * Takes the id first and no tooltip, and delegates to the text-set-first overload with an
	 * empty tooltip; the two overloads differ only in argument order.
	 */
	public Command createCommand(final String a_commandID,final String [] a_textSet,String a_image,final boolean a_setExecutable, String a_accessKey, String a_shortcut)
	{
		return createCommand(a_textSet, a_commandID, "", a_image, a_setExecutable, a_accessKey, a_shortcut);
	}
	/**
	 * Returns the command registered under a_commandID, creating it when absent or updating it in
	 * place when present. A new command's own id has its first "toolbar:" replaced by "form:"
	 * ("toolbar:save" becomes "form:save"), but it is registered under the unchanged id, so
	 * lookups use the id as given.
	 */
	public Command createCommand(final String [] a_textSet,final String a_commandID, final String a_tooltip,String a_image,final boolean a_setExecutable, String a_accessKey, String a_shortcut)
	{
		Command command = getCommand(a_commandID);
		if(command == null)
		{
			command = new Command(a_commandID.replaceFirst("toolbar:","form:"),a_textSet, a_image, a_tooltip, "", "");
		    // The executable captures the id as given, so running the command calls invokeCommand
		    // with it, not with the rewritten id.
		    if(a_setExecutable) 
		        command.setExecutable(new IExecutable()
		        {
		            public void execute(Object a_widget)
		            {
		                invokeCommand(a_commandID);
		            }
		        });
			// An empty access key or shortcut is simply not set on a new command.
			if(!"".equals(a_accessKey)) {
				command.setAccesskey(a_accessKey);
			}
			if(!"".equals(a_shortcut)) {
				command.setShortcut(a_shortcut);
			}
			if(a_commandID != null) m_commands.addCommand(a_commandID,command);
		} else {
			// On update an empty image sets the image to null, so a caller passing "" (as
			// newCommand does) removes an image set earlier.
			command.setImage("".equals(a_image)? null : a_image);
			if(StringUtil.isNotEmptyArray(a_textSet)) {
				String [] textSet = a_textSet;
				String [] existingTextSet = command.getTextSet();
				// Both text sets are merged and ordered by length, shortest first, with duplicates
				// kept; the sort is stable, so texts of equal length stay new before existing. New
				// {"Save"} with existing {"S", "Save as"} gives {"S", "Save", "Save as"}.
				if (StringUtil.isNotEmptyArray(existingTextSet)) {
					List<String> sortedTexts = new ArrayList<String> (Arrays.asList(a_textSet));
					sortedTexts.addAll(Arrays.asList(existingTextSet));
					Collections.sort(sortedTexts, new Comparator<String>() {
						@Override
						public int compare(String a_string1, String a_string2) {
							return a_string1.length() - a_string2.length();
						}
					});
					textSet = sortedTexts.toArray(new String[sortedTexts.size()]);
				}
				command.setTextSet(textSet);
			}
			// An update overwrites shortcut and tooltip only when they are given, and never
			// touches the access key.
			if(StringUtil.notEmpty(a_shortcut)) {
				command.setShortcut(a_shortcut);
			}
			if(StringUtil.notEmpty(a_tooltip)) {
				command.setTooltip(a_tooltip);
			}
		}

		return command;
	}

	public Command createCommand(String a_commandID,String [] a_textSet)
	{
		return createCommand(a_commandID,a_textSet,"",true, "", "");
	}

    /**
     * Dirty fields are reported first so the listener sees pending edits before the command, which
     * is sent with -1 as the row.
     */
    public void invokeCommand(String commandID)
    {
        if(m_actionListener != null) 
        {
            sendFieldChangeForDirtyFields();
            m_actionListener.onCommand(commandID,new Integer(-1),null);
        }
    }
    
    public void invokeSmartLink(String columnName)
    {
        if(m_actionListener != null) 
        {
            sendFieldChangeForDirtyFields();
            m_actionListener.onSmartLink(getColumn(columnName));
        }
    }

	public void actionSpecialkey(KeyEvent e) {
		if(m_actionListener != null)  {
			m_actionListener.onSpecialkeyCommand( e);
		}
	}

    /**
     * Reports each dirty field to the action listener, then empties the list whether or not a
     * listener exists. If a listener call changes the dirty list during the loop, the
     * ConcurrentModificationException ends the loop and the clear still runs.
     */
    public void sendFieldChangeForDirtyFields()
    {
        try {
        for (Field dirtyField : m_dirtyFields) {
            if(m_actionListener != null)  {
                m_actionListener.onFieldChange(dirtyField,null);
            }
        }
        }
        catch(ConcurrentModificationException e)
        {
            // already removed
        }
        m_dirtyFields.removeAllElements();
    }
    
    /**
     * Null is ignored. When the icon has to be supplied, the roll-over image becomes the same icon
     * and listeners receive the id "open.detail" instead of the command's own id. Every registered
     * row listener is updated, initialized or not.
     */
    public void setDefaultCommand(Command a_command)
	{
		if(a_command == null) return;

		m_rowCommand = a_command;
		
		// a command without an image gets the default program details icon
		
		ImageIcon image = m_rowCommand.getImage();
		ImageIcon rollOverImage = m_rowCommand.getRollOverImage();
		String id = m_rowCommand.getId();

		if (image == null) {
			m_rowCommand.setImage(getDefaultImageName());
			m_rowCommand.setUseCommandIcon(true);
			
			image = m_rowCommand.getImage();
			rollOverImage = image;
			id = "open.detail";
		}
		
		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			rowListener.setRowCommandIconAndTooltip(image,
					rollOverImage,
					m_rowCommand.getTooltip(),
					id,
					m_rowCommand.isUseCommandIcon());
		}
	}
	
	protected String getDefaultImageName() {
		return "webtop/client/icons/program_details.gif";
	}

	/**
	 * Creates or updates the command under this id through createDefaultCommand and installs it as
	 * row command.
	 */
	public void setDefaultCommand(String aDefaultCommand)
	{
		setDefaultCommand(createDefaultCommand(aDefaultCommand));
	}

	public boolean hasDefaultCommand()
	{
		return m_rowCommand != null;
	}

	public void setAttachmentCommand(Command a_command)
	{
		// Null is ignored, so this cannot clear an attachment command once set.
		if(a_command == null) return;

		m_rowAttachmentCommand = a_command;
	}

	public boolean hasAttachmentCommand()
	{
		return m_rowAttachmentCommand != null;
	}

	public void setHasWarningIcon(boolean warningIcon) {
		this.m_warningIcon = warningIcon;
	}
	
	public boolean hasWarningIcon() {
		return this.m_warningIcon;
	}
	
	public Command getAttachmentCommand()
	{
		return m_rowAttachmentCommand;
	}

	/**
	 * Is the shown data filtered?
	 */
	public boolean isDataFiltered()
	{
		return false;
	}
	
	/**
	 * Is it allowed to filter this table at all?
	 */
	public boolean isEasyFilterAllowed()
	{
		return false;
	}

	/**
	 * Is it allowed to filter this field at all?
	 */
	public boolean isEasyFilterAllowed(String fieldName)
	{
		return false;
	}

	/**
	 * The base datasource allows no sorting and no descending default; subclasses override the
	 * per-field answers.
	 */
	public boolean isSortingAllowed(String fieldName)
	{
		return false;
	}
	
	public boolean isSortDirectionDesc(String fieldName)
	{
		return false;
	}
	
	/**
	 * Only filter-row fields marked dirty are sent, and their marks are cleared before the
	 * listener is called, so a second applyFilter without new edits sends an empty list. Nothing
	 * happens without an action listener.
	 */
	public void applyFilter()
	{
		if(m_actionListener != null)
		{
            Vector<Field> dirtyFilterFields = new Vector<Field>();
            Enumeration<Field> fields = m_filterRow.fields();
            while(fields.hasMoreElements())
            {
                Field field = fields.nextElement();
                if(field.isDirty())
                {
                    dirtyFilterFields.add(field);
                    field.markAsNotDirty();
                }
            }
			m_actionListener.onApplyFilter(dirtyFilterFields);
		}
	}
	public void personalize()
	{
		if(m_actionListener != null) 
			m_actionListener.onPersonalize();
	}

	/**
	 * Paging, row and scroll hooks do nothing here; subclasses that support them override these.
	 */
	public void attachFirstSet(JButton a_component){}
	public void attachPreviousSet(JButton a_component){}
	public void attachPreviousItem(JButton a_component){}
	public void attachNextItem(JButton a_component){}
	public void attachNextSet(JButton a_component){}
	public void attachLastSet(JButton a_component){}
	public void executeRowCommand(int a_row){}
	public void executeRowAttachmentCommand(int a_row){}
	public void executeScrollCommand(int a_value){}
	public void executeScrollTimesCommand(int a_times){}

	/**
	 * Neither vector may be null. Indices outside the row range skip the row flags but still go to
	 * the listeners. Row listeners get false as the last argument, where initialization and
	 * notifyRowListeners pass true, and the action listener hears only the rows to select plus the
	 * modifier keys.
	 */
	public void changeRowSelection(Vector rows2select,Vector rows2deselect,boolean a_shiftKey, boolean a_ctrlKey)
	{
		Enumeration select = rows2select.elements();
		while(select.hasMoreElements())
		{
            FieldRow row = getFieldRow( ((Integer)select.nextElement()).intValue() );
            if (row != null)
                row.setSelected(true);
		}

		Enumeration deselect = rows2deselect.elements();
		while(deselect.hasMoreElements())
		{
            FieldRow row = getFieldRow( ((Integer)deselect.nextElement()).intValue() );
            if (row != null)
                row.setSelected(false);
		}
		
		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			rowListener.changeRowSelection(rows2select,rows2deselect,false);
		}
		if(m_actionListener != null) m_actionListener.onRowSelect(rows2select,a_shiftKey,a_ctrlKey);
	}
	
	/**
	 * Forwarded to every registered row listener, initialized or not.
	 */
	public void setRowSelectionBack()
	{
		for (IDataSourceRowListener rowListener : m_rowListeners.values()) {
			rowListener.setRowSelectionBack();
		}
	}
	
	/**
	 * This function should be used by the listener to tell the data source about
	 * the number of rows that we should be expecting. 
	 * @param a_numberOfRecords Number of records in the data source
	 */
	public void setNumberOfRecords(int a_numberOfRecords)
	{
		// The base version always throws, so callers need a subclass that overrides it.
		throw new RuntimeException("Not implemented exception. Subclass should implement this method.");
	}
	
	/**
	 * This class holds the field items per column
	 */
	public class Field implements IWidgetListener
	{
		/**
		 * Listeners bound to this field; every value, state, label and format change fans out to
		 * all of them.
		 */
		protected Vector<IDataSourceListener>	m_listeners = new Vector<IDataSourceListener>();
		/**
		 * Row index, or -1 for the totals row and -2 for the filter row.
		 */
		protected int							m_row ;
		protected String						m_name;
		/**
		 * Value held before the first pending edit; reset restores it and setValue clears it.
		 */
		protected String						m_initialValue;
		protected String						m_value;
		/**
		 * Value for the backend kept apart from the shown value; only valueChanged sets it.
		 */
		protected String						m_value2send2backend;
		protected String						m_date;
		private int								m_state; // enabled, disabled, read-only or hidden
		/**
		 * Stays 0 until setBrowseState runs, and 0 makes notifyBrowseStateListener send nothing.
		 */
		private int 							m_browsestate; // browsable or not
		
		
		/**
		 * A list box bound to this column in any row takes the options of the row 0 field when it
		 * is added.
		 */
		protected List<String>						m_optionValues = null; // for dropdown's only
		/**
		 * -1 means no appearance is set; addListener then sends none, and FieldRow.clear sets it
		 * back to -1.
		 */
		protected short 						m_appearance = -1;
		protected boolean 						m_isFilterAllowed = true;
		private String							m_runtimeLabel = null;
		private String							m_runtimeLabel2 = null;
        private String                          m_runtimeLabel3 = null;
		protected boolean						m_isSortingAllowed = false;
		private boolean							m_isSortDefaultDesc = false;
		private Color 							m_backgroundColor;
		private Color							m_foregroundColor;
		private List<String>						m_fieldFormatDescription = new Vector<String>();
		private List<String>						m_formatDescription = new ArrayList<String>();
		/**
		 * Created on the first addFilterButton; all buttons in it are kept on the operator of the
		 * first one.
		 */
		private List<FilterSplitButton> filterButtons;
		private boolean isCheckbox = false;		
		/**
		 * Nameless field on row 0 that still takes the datasource's default state.
		 */
		public Field()
		{
			this.setState(getDefaultFieldState());
		}
		public Field(int a_rowNumber,String a_columnName)
		{
			m_row = a_rowNumber;
			m_name = a_columnName;
			this.setState(getDefaultFieldState());
		}

		/**
		 * A button added after the first is switched to the first button's operator before
		 * joining, so all buttons of a field show one operator.
		 */
		public void addFilterButton(FilterSplitButton button) {
			if(this.filterButtons == null) {
				this.filterButtons = new ArrayList<FilterSplitButton>();
			}

			if(this.filterButtons.size() > 0) {
				String operand = this.filterButtons.get(0).getIconFilterButton().getActualOperator();
				button.getIconFilterButton().changeIconAndOperator(operand);
			}
			
			this.filterButtons.add(button);
		}
		/**
		 * Falls back to "=" when there is no button or the first has no icon button.
		 */
		public String getActualOperator() {
			String operator = "=";
			if(this.filterButtons != null && this.filterButtons.size() > 0 && this.filterButtons.get(0).getIconFilterButton() != null) {
				operator = this.filterButtons.get(0).getIconFilterButton().getActualOperator();
			}
			return operator;
		}
		/**
		 * A null operand leaves every button as it is.
		 */
		public void changeIconAndOperatorFilterButtons(String operand) {
			if(this.filterButtons != null) {
				for (FilterSplitButton button : this.filterButtons) {
					if(operand != null) {
						button.getIconFilterButton().changeIconAndOperator(operand);
					}
				}
			}
		}
		
		public void setIsCheckbox(boolean a_isCheckbox)
		{
			isCheckbox = a_isCheckbox;
		}
		
		public boolean isCheckbox()
		{
			return isCheckbox;
		}
		public AbstractDatasource getDataSource()
		{
			return AbstractDatasource.this;
		}
        public FieldRow getFieldRow()
        {
            return AbstractDatasource.this.getFieldRow(m_row);
        }
		public Vector<IDataSourceListener> getListeners()
		{
			return m_listeners;
		}
		public void removeListenerers()
		{
			m_listeners.removeAllElements();
		}
		/**
		 * Scans listeners in the order they were added and returns the first XWidget that can take
		 * focus and is displayable, or null.
		 */
		public XWidget getFirstFocusableListenerOfTypeXWidget()
		{
			for (IDataSourceListener listener : m_listeners) {
				if (listener instanceof XWidget) {
					JComponent comp = (JComponent)listener;
					if (comp.isFocusable() && comp.isDisplayable())
						return (XWidget)comp;
				}
			}
			return null;
		}

		/**
		 * Adding the same listener twice does nothing. A new listener gets the current browse
		 * state, state, value (only when one is set), runtime labels, format and appearance, so it
		 * matches listeners bound earlier.
		 */
		public void addListener(IDataSourceListener a_listener)
		{
			if(!m_listeners.contains(a_listener))
			{
				m_listeners.addElement(a_listener);

				// check if new listener is supposed to handle a list box value 
				if (a_listener instanceof com.calravio.webtop.client.widgets.XListBox)
				{
					Field field = getField(0, m_name);
					if (field != null && field.m_optionValues != null)
					{
						setOptionValues(field.m_optionValues);
						
						notifyValueChanged(a_listener);
						notifyStateListener(a_listener);
					}
				}
				
				notifyBrowseStateListener(a_listener);
				// set up new objects
				notifyStateListener(a_listener);
				if(m_value != null)
				{
					notifyValueChanged(a_listener);
				}
				if(m_runtimeLabel != null) a_listener.datasourceLabelChanged(m_runtimeLabel);
				if(m_runtimeLabel2 != null) a_listener.datasourceLabel2Changed(m_runtimeLabel2);
				if(m_runtimeLabel3 != null) a_listener.datasourceLabel3Changed(m_runtimeLabel3);
				// The format is sent when any part exists; the description list starts non-null,
				// so this runs unless it was reset to null and both colours are null.
				if(m_backgroundColor != null || m_foregroundColor != null || m_formatDescription != null) a_listener.datasourceFieldFormatChanged(new FieldFormat(m_foregroundColor, m_backgroundColor, m_formatDescription));
				if(m_appearance != -1) a_listener.setAppearance(m_appearance);

			}
		}

		public void removeListener(IDataSourceListener a_listener)
		{
			m_listeners.removeElement(a_listener);
		}

		public String getName()
		{
			return m_name;
		}

        public int getRow()
        {
            return m_row;
        }

		public String getValue()
		{
			return m_value;
		}

		public String getValue2Send2Backend()
		{
			return m_value2send2backend;
		}
		
    /**
     * Gets the value to be used for a Copy function
     * @return the string representation of the value for a Copy function
     */
    public String getValueForCopy()
    {
      IDataSourceListener l;
      for (Iterator i = m_listeners.iterator(); i.hasNext(); )
      {
          l = (IDataSourceListener)i.next();
          if (l instanceof XListBox)
          {
              return ((XListBox)l).getTextValue();
          }
          if (l instanceof XEdit)
          {
              return ((XEdit)l).getText();
          }
          if (l instanceof XTime)
          {
              return ((XTime)l).getText();
          }
      }
      return m_value;
    }

  	public List<String> getFormatDescription()
	{
		return m_formatDescription;
	}

		public void setDate(String a_date)
		{
			m_date = a_date;
		}

		public boolean isDate()
		{
			// Base fields are never dates; a subclass field answering true makes actionBrowse send
			// a null value.
			return false;
		}

		public boolean isVisible()
		{
			return m_state != AbstractDatasource.HIDDEN;
		}

		/**
		 * Read-only, disabled, dummy and hidden all count as not enabled.
		 */
		public boolean isEnabled()
		{
			return m_state == AbstractDatasource.ENABLED;
		}

		/**
		 * Restores the value held before pending edits, drops the dirty mark and tells the
		 * listeners; with no pending edit it does nothing.
		 */
		public void reset()
		{
		    if (m_initialValue != null)
		    {
	            Tracer.getInstance().trace("Resetting field " + m_name + " to " + m_initialValue);
	            markAsNotDirty();
		        m_value = m_initialValue;
		        m_initialValue = null;
		        notifyValueListeners();
		    }
		}
		
		/**
		 * Value set from the data side: null and whitespace-only input both store "", while " a "
		 * is kept with its spaces. Any pending edit and its dirty mark are discarded, and
		 * listeners are told even when the value did not change.
		 */
		public void setValue(String a_value)
		{
		    if(a_value == null)a_value = "";
		    
		    if (m_value == null || !m_value.equals(a_value))
		    {
		    	if (a_value.trim().equals(""))
		    		m_value = "";
		    	else
		    		m_value = a_value;
		    }

		    m_initialValue = null;
		    markAsNotDirty();
		    notifyValueListeners();
		}
		
		/**
		 * Walks listeners by index from last to first, so a listener that removes itself in its
		 * callback does not make the loop skip one still to be told.
		 */
		public void notifyValueListeners()
		{
			for(int i=m_listeners.size()-1;i>= 0;i--)
			{
				IDataSourceListener listener = m_listeners.elementAt(i);
				notifyValueChanged(listener);
			}
		}
		
		/**
		 * Only a real change notifies listeners; setting the same state again does nothing.
		 */
		public void setState(int a_state)
		{
			if(m_state != a_state)
			{
				m_state = a_state;
				for(int i=m_listeners.size()-1;i>= 0;i--)
				{
					IDataSourceListener datasourceListener = m_listeners.elementAt(i);
                    notifyStateListener(datasourceListener);
				}
			}
		}

		public int getState() 
		{
			return m_state;
		}
		
		public void setBrowseState(int a_state)
		{
			if(m_browsestate != a_state)
			{
				m_browsestate = a_state;
				for(int i=m_listeners.size()-1;i>= 0;i--)
				{
					IDataSourceListener datasourceListener = m_listeners.elementAt(i);
                    notifyBrowseStateListener(datasourceListener);
				}
			}
		}

		/**
		 * The label is stored so listeners bound later receive it in addListener; the same holds
		 * for setLabel2 and setLabel3.
		 */
		public void setLabel(String a_newLabel)
		{
			m_runtimeLabel = a_newLabel;
			for(int i=m_listeners.size()-1;i>= 0;i--)
			{
				m_listeners.elementAt(i).datasourceLabelChanged(a_newLabel);
			}
		}

		public void setLabel2(String a_newLabel2)
		{
			m_runtimeLabel2 = a_newLabel2;
			for(int i=m_listeners.size()-1;i>= 0;i--)
			{
				m_listeners.elementAt(i).datasourceLabel2Changed(a_newLabel2);
			}
		}

        public void setLabel3(String a_newLabel3)
        {
            m_runtimeLabel3 = a_newLabel3;
            for(int i=m_listeners.size()-1;i>= 0;i--)
            {
                m_listeners.elementAt(i).datasourceLabel3Changed(a_newLabel3);
            }
        }

		/**
		 * The label style is not stored, so listeners bound afterwards don't get it; only XWidget
		 * listeners are updated.
		 */
		public void setLabelStyle(String a_newLabelStyle)
		{
			for(int i=m_listeners.size()-1;i>= 0;i--)
			{
				IDataSourceListener listener = m_listeners.elementAt(i);
                if (listener instanceof XWidget)
                {
                    XWidget widget = (XWidget)listener;
                    widget.setLabelStyle(a_newLabelStyle);
                }
			}
		}

		/**
		 * For any state but HIDDEN a hideable listener is first made visible, unless its virtual
		 * group is itself hidden, and the dummy state is cleared; the switch then applies the one
		 * current state.
		 */
		private void notifyStateListener(IDataSourceListener a_listener)
        {
            if (m_state!=AbstractDatasource.HIDDEN && a_listener instanceof IHideable)
            {
                XVirtualGroup virtualGroup = ((XWidget)a_listener).getVirtualGroup();
                if (virtualGroup != null)
                {
                    if (virtualGroup.isVisible())
                        a_listener.setVisible(true);
                }
                else
                    a_listener.setVisible(true);
            }
            a_listener.setDummyState(false);
			switch (m_state) {
				case AbstractDatasource.ENABLED:
					a_listener.setEnabled(true);
					break;
				case AbstractDatasource.DISABLED:
					a_listener.setEnabled(false);
					break;
				case AbstractDatasource.READONLY:
					a_listener.setReadOnly(true);
					break;
				case AbstractDatasource.HIDDEN:
					a_listener.setVisible(false);
					break;
				case AbstractDatasource.DUMMY:
				    a_listener.setDummyState(true);
					break;
				default:
					break;
			}
		}
		
		/**
		 * Only ENABLED and DISABLED reach the listener; any other browse state, including the
		 * initial 0, sends nothing.
		 */
		private void notifyBrowseStateListener(IDataSourceListener a_listener)
		{
			switch(m_browsestate)
			{
				case AbstractDatasource.ENABLED:
					a_listener.setBrowseEnabled(true);
					break;
				case AbstractDatasource.DISABLED:
					a_listener.setBrowseEnabled(false);
					break;
			}
		}

		/**
		 * Listeners never receive null; an unset value arrives as "".
		 */
		protected void notifyValueChanged(IDataSourceListener a_listener)
		{
			a_listener.datasourceValueChanged(m_value == null ? "":m_value); 
		}

		protected void notifyFormatChanged(IDataSourceListener a_listener)
		{
			Color backgroundColor = m_backgroundColor;
			
			a_listener.datasourceFieldFormatChanged(new FieldFormat(m_foregroundColor, backgroundColor, m_formatDescription));
		}
		
		/**
		 * Builds one list item per option, with the same text as key and label, and hands the list
		 * to every list-box listener; a combo box that is not mandatory gets an empty first entry
		 * as well.
		 */
		public void setOptionValues(List<String> options)
		{
			m_optionValues = options;
			ArrayableVector<XListItem> listItems = new ArrayableVector<XListItem>();
			for (String description : options)
			{
				listItems.addElement(new XListItem(description, description));
			}
			
			for(int i = m_listeners.size() - 1; i >= 0; i--)
			{
				IDataSourceListener listener = m_listeners.elementAt(i);
				if (listener instanceof XListBox)
				{
					 if (listener instanceof XComboBox && !((XComboBox)listener).getMandatory()){
						 listItems.insertElementAt(new XListItem("", ""), 0); 
					 }
					((XListBox)listener).setListItems(listItems);
				}
			}
		}

		/**
		 * The same appearance again is ignored; otherwise every listener gets it.
		 */
		public void setAppearance(short a_appearance)
		{
			if (a_appearance == m_appearance)
				return;
			
			m_appearance = a_appearance;
				
			for(int i = m_listeners.size()-1;i >=0;i--)
			{
				m_listeners.elementAt(i).setAppearance(m_appearance);
			}
		}

		public short getAppearance()
		{
			return m_appearance;
		}

		/**
		 * Turning filtering off also hides the field; turning it back on leaves the state as it
		 * is.
		 */
		public void setIsFilterAllowed(boolean a_isFilterAllowed)
		{
			if(m_isFilterAllowed != a_isFilterAllowed)
			{
				if(!a_isFilterAllowed) setState(HIDDEN);
				m_isFilterAllowed = a_isFilterAllowed;
			}
		}

		public boolean isFilterAllowed()
		{
			return m_isFilterAllowed;
		}
		
		public void setSortingAllowed(boolean a_isSortingAllowed)
		{
			m_isSortingAllowed = a_isSortingAllowed;
		}
		
		public boolean isSortingAllowed()
		{
			return m_isSortingAllowed;
		}

		public void setSortDirectionDesc(boolean a_descending)
		{
			m_isSortDefaultDesc = a_descending;
		}
		
		public boolean isSortDefaultDescending()
		{
			return m_isSortDefaultDesc;
		}
		
		/* 
		 * IWdget Listener 
		 */
		public void actionBrowse()
		{
			// Row numbers go out one-based: row 0 is sent as 1 and the filter row -2 as -1. This
			// field's own mark is dropped before the flush, so its pending edit is not sent as a
			// field change, while other dirty fields are.
			if(AbstractDatasource.this.m_actionListener != null) 
			{
				markAsNotDirty();
				sendFieldChangeForDirtyFields();
				AbstractDatasource.this.m_actionListener.onBrowse(m_name,this.isDate() ? null : m_value, m_row + 1);
			}
		}
		public void actionBeforeCalendar()
		{
			if(AbstractDatasource.this.m_actionListener != null) 
			{
				sendFieldChangeForDirtyFields();
				AbstractDatasource.this.m_actionListener.onBeforeCalendar(m_name, m_row + 1);
			}
		}
		public void actionSpecialkey(KeyEvent e) {
			if(AbstractDatasource.this.m_actionListener != null)  {
				AbstractDatasource.this.m_actionListener.onSpecialkeyCommand( e);
			}
		}
		public void actionAutoComplete(String value, CommLib.InvokeLater r)
		{
			
		}
		/**
		 * Widget edit. With cacheChange the first pending edit saves the old value and later ones
		 * keep it, and the field is only marked dirty for the next flush; without it the old value
		 * is saved and the change goes to the action listener at once. From A, cached edits to B
		 * then C keep A, so reset returns A.
		 */
		public synchronized void valueChanged(String a_fieldValue,String a_value2Send2Backend,boolean cacheChange,Component a_gotFocus)
		{
			if(cacheChange) {
				if(m_initialValue == null)	m_initialValue = m_value; 
			} else {
				m_initialValue = m_value;
			}
			m_value = a_fieldValue;
			m_value2send2backend = a_value2Send2Backend;
			
			if(cacheChange) 
			{
				markAsDirty();
			}
			else if(AbstractDatasource.this.m_actionListener != null) 
			{
				AbstractDatasource.this.m_actionListener.onFieldChange(this,null);
			}
		}
		
		/**
		 * Membership in the shared dirty list is the flag; the contains checks here and in
		 * markAsDirty keep each field in it at most once.
		 */
		public void markAsNotDirty()
		{
		    if(m_dirtyFields.contains(this))
		        m_dirtyFields.removeElement(this);
		}
		
	    public void markAsDirty()
	    {
	        if(!m_dirtyFields.contains(this))
	            m_dirtyFields.add(this);
	    }
	    
	    public boolean isDirty()
	    {
	        return m_dirtyFields.contains(this);
	    }
	    
		public boolean isFilterField()
		{
			return m_row == -2;
		}
		
		/**
		 * Pending edits are flushed even without an action listener, which empties the dirty list.
		 */
		public void actionSmartLink(String refFields)
		{
            sendFieldChangeForDirtyFields();
			if(m_actionListener != null) 
				m_actionListener.onSmartLink(this,refFields);
		}
		
		public IDataSourceActionListener getActionListener() {
			return m_actionListener;
		}
		
		/**
		 * Re-sends the value to every listener without changing it; used after rows were
		 * reordered.
		 */
		public void refreshValue()
		{
			for (IDataSourceListener listener : m_listeners)
			{
				 notifyValueChanged(listener);
			}
		}
		
		public final Color getBackgroundColor()
		{
			return m_backgroundColor;
		}

        /**
         * Null is ignored, so resetBackgroundColor is the only way to clear the colour; with
         * notify false the listeners keep the old format until the next format notification.
         */
        public final void setBackgroundColor(final boolean notify, final Color a_backgroundColor)
		{
            // TODO: check for actually having changed.
            if (a_backgroundColor == null)
                return;
			m_backgroundColor = a_backgroundColor;
			
			if (notify)
				for (IDataSourceListener listener : m_listeners)
					notifyFormatChanged(listener);
		}
        
        /**
         * The row colour may be null, which leaves the field without a background colour.
         */
        public final void resetBackgroundColor(final boolean notify)
        {
            // when we reset the background, we go back to the row color.
            m_backgroundColor = getFieldRow().getRowColor();
            
            if (notify)
                for (IDataSourceListener listener : m_listeners)
                    notifyFormatChanged(listener);
        }

		public final void setForegroundColor(final boolean notify, final Color a_foregroundColor)
		{
            if (a_foregroundColor == null)
                return;
			m_foregroundColor = a_foregroundColor;
			if (notify)
				for (IDataSourceListener listener : m_listeners)
					notifyFormatChanged(listener);
		}

        public final void resetForegroundColor(final boolean notify)
        {
            m_foregroundColor = null;
            if (notify)
                for (IDataSourceListener listener : m_listeners)
                    notifyFormatChanged(listener);
        }
        
		/**
		 * Only stored; unlike setFormatDescription, no listener is told.
		 */
		public final void setFieldFormatDescription(List<String> a_formatDescription)
		{
            if (a_formatDescription == null)
                return;
            m_fieldFormatDescription = a_formatDescription;
		}
		
        public final void resetFieldFormatDescription()
        {
            m_fieldFormatDescription = null;
        }
		
        public List<String> getFieldFormatDescription()
		{
			return m_fieldFormatDescription;
		}

		
		/**
		 * Takes the field list, adds each row entry it lacks, then sorts when there are two or
		 * more: field ["b"] with row ["a", "b"] gives ["a", "b"]. A null field list leaves
		 * everything unchanged, even when row entries are given; otherwise listeners are always
		 * notified.
		 */
		public final void setFormatDescription(List<String> a_formatDescription, List<String> a_rowFormatDescription)
		{
			if (a_formatDescription == null)
				return;
			
			m_formatDescription = a_formatDescription;
			
			if(a_rowFormatDescription != null) {
				for(String formatDescription : a_rowFormatDescription) {
					if(!m_formatDescription.contains(formatDescription))
						m_formatDescription.add(formatDescription);	
				}
			}
			
			if(m_formatDescription.size() > 1)
				Collections.sort(m_formatDescription);
			
			// TODO: check for actually having changed.
			for (IDataSourceListener listener : m_listeners)
				notifyFormatChanged(listener);
		}
				
        /**
         * Stores the list as given, null included, with no merging or sorting, and notifies every
         * listener.
         */
        public final void resetFormatDescription(List<String> a_formatDescription)
		{
			// TODO: check for actually having changed.
			m_formatDescription = a_formatDescription;
			for (IDataSourceListener listener : m_listeners)
				notifyFormatChanged(listener);
		}
		
		public final boolean hasBackgroundColor()
		{
			return m_backgroundColor != null;
		}

		public final boolean hasForegroundColor()
		{
			return m_foregroundColor != null;
		}

		/**
		 * An empty list counts as no description.
		 */
		public final boolean hasFormatDescription()
		{
			return m_formatDescription != null && m_formatDescription.size() > 0;
		}
	}
	
	/**
	 * Colours and format descriptions handed to listeners through datasourceFieldFormatChanged;
	 * the private constructors mean only code in AbstractDatasource creates it.
	 */
	public class FieldFormat
	{
		private final Color m_foregroundColor;
		private final Color m_backgroundColor;
		private List<String> m_formatDescription;
		
        private FieldFormat(Color a_foregroundColor, Color a_backgroundColor)
        {
            m_foregroundColor = a_foregroundColor;
            m_backgroundColor = a_backgroundColor;
        }
        private FieldFormat(Color a_foregroundColor, Color a_backgroundColor, List<String> a_formatDescription)
        {
            m_foregroundColor = a_foregroundColor;
            m_backgroundColor = a_backgroundColor;
            m_formatDescription = a_formatDescription;
        }
        
		public final Color getBackgroundColor()
		{
			return m_backgroundColor;
		}
		
		public final Color getForegroundColor()
		{
			return m_foregroundColor;
		}
		public final List<String> getFormatDescription()
		{
			return m_formatDescription;
		}
	}
	
	/**
	 * Holds the fields of one row of the datasource.
	 */
	public class FieldRow
    {
        private boolean m_selected = false;
        private boolean m_disabled = false;
        private boolean m_hasAttachment = false;
		private boolean m_hasWarning = false;
        private boolean m_rowCommandEnabled = true;
        /**
         * One field per column name; adding a second field with the same name replaces the first.
         */
        private Hashtable<String, Field> m_fields = new Hashtable<String, Field>();
        /**
         * Row-specific command given at creation and read by getFieldRowCommand.
         */
        private Command m_fieldRowCommand = null;
        private Color m_rowColor;
        private List<String> m_rowFormatDescription = new ArrayList<String>();

        public FieldRow(int a_rowNumber)
        {
            this(a_rowNumber, null);
        }
        
        /**
         * Prebuilds a field for every column registered so far, using createField so subclass
         * field types apply; columns added later are not included.
         */
        public FieldRow(int a_rowNumber, Command a_fieldRowCommand)
        {
            super();
            m_fieldRowCommand = a_fieldRowCommand;
            
            for (DataColumn column : m_columns.values())
            {
                Field field = getField(column.getName());
                if (field == null)
                    field = createField(a_rowNumber, column.getName());
                addField(field);
            }
        }

        public void setSelected(boolean a_select)
        {
            m_selected = a_select;
        }
        public boolean isSelected()
        {
            return m_selected;
        }
        /**
         * Null leaves the flag unchanged, and any other text than TRUE, such as "yes", clears it.
         */
        public void setHasAttachment(String a_hasAttachment)
        {
            if(a_hasAttachment != null )
            {
                // only "TRUE" (any case) marks an attachment
                m_hasAttachment = "TRUE".equalsIgnoreCase(a_hasAttachment);
            }
        }
		
		public void setHasWarning(boolean a_hasWarning) {
			this.m_hasWarning = a_hasWarning;			
		}
        
        public boolean hasAttachment()
        {
            return m_hasAttachment;
        }
		
		public boolean hasWarning()
		{
			return m_hasWarning;
		}
        
        public boolean isDisabled()
        {
            return m_disabled;
        }
        
        public boolean isRowCommandEnabled()
        {
            return m_rowCommandEnabled;
        }
        public void addField(Field a_field)
        {
            m_fields.put(a_field.getName(), a_field);
        }
        public Field getField(String a_columnName)
        {
            return m_fields.get(a_columnName);
        }
        public Enumeration<Field> fields()
        {
            return m_fields.elements();
        }
        /**
         * Stored inverted; row listeners learn of it only through notifyRowListeners or
         * initialization.
         */
        public void setEnabled(boolean a_enabled)
        {
            m_disabled = !a_enabled;
        }
        public void setRowCommandEnabled(boolean a_enabled)
        {
            m_rowCommandEnabled = a_enabled;
        }
        /**
         * Blanks each field through setValue, switches it to DUMMY, removes its appearance and
         * drops the attachment flag; selection, disabling, colour and warning stay as they were.
         */
        public void clear()
        {
            Field field;
            for (Enumeration<Field> enumeration = m_fields.elements();enumeration.hasMoreElements();) {
                field = enumeration.nextElement();
                field.setValue("");
                field.setState(AbstractDatasource.DUMMY);
                field.setAppearance(((short)-1));
            }
            m_hasAttachment = false;
        }
        
        /**
         * Pushes each field's stored value to its listeners again; sort calls this for every row.
         */
        public void refreshFields()
        {
            Field field;
            for (Enumeration<Field> enumeration = m_fields.elements();enumeration.hasMoreElements();) {
                field = enumeration.nextElement();
                field.refreshValue();
            }
        }
        
		/**
		 * Only the stored colour changes; listeners see it through initializeDataSourceRowListener
		 * or when a field resets its background.
		 */
		public void setRowColor(final Color a_color)
		{
			m_rowColor = a_color;
		}

        public void resetRowColor()
        {
            m_rowColor = null;
        }
        
		public final Color getRowColor()
		{
			return m_rowColor;
		}

		/**
		 * Only stored; no field or listener is notified.
		 */
		public void setRowFormatDescription(List<String> a_formatDescription)
		{
			m_rowFormatDescription = a_formatDescription;
		}

        public void resetRowFormatDescription()
        {
            m_rowFormatDescription = null;
        }
		
		public final List<String> getRowFormatDescription()
		{
			return m_rowFormatDescription;
		}
		
		public final boolean hasRowFormatDescription()
		{
			return m_rowFormatDescription != null && m_rowFormatDescription.size() > 0;
		}
    }
	
    /**
     * Column metadata fixed when addColumn builds it; there are no setters.
     */
    public class DataColumn
    {
        private String m_type;
        private String m_columnName;
        private int m_index;
        private String m_case;
        private boolean m_browsable;
		private boolean m_mandatory;
		private String m_referenceCode;

        public DataColumn(String a_columnName,int a_index,String a_type, String a_case, boolean a_browsable, boolean a_mandatory, String a_referenceCode)
        {
            m_index = a_index;
            m_type = a_type; // holds type of the field.
            m_columnName = a_columnName;
            m_case = a_case;
            m_browsable = a_browsable;
			m_mandatory = a_mandatory;
			m_referenceCode = a_referenceCode;
        }
	
        public String getName()
	    {
	        return m_columnName;
	    }
	    public String getType()
	    {
	        return m_type;
	    }
	
	    public int getIndex()
	    {
	        return m_index;
	    }
	
	    public String getCase()
	    {
	        return m_case;
	    }
	
	    public boolean isBrowsable()
	    {
	        return m_browsable;
		}

		public boolean isMandatory()
		{
			return m_mandatory;
		}
		
		public String getReferenceCode()
		{
			return m_referenceCode;
		}
    }
    
    /**
     * Accepts an optional leading minus followed only by digits: "-42" and "007" pass, while
     * "4.2", "+1" and "1e3" fail, as do null and empty input through StringUtil.isEmpty.
     * Character.isDigit also accepts digits of other scripts.
     */
    public final boolean isNumeric(String a_string)
    {
        if (StringUtil.isEmpty(a_string))
            return false;
        
        char character;
        int length = a_string.length();
        for (int i=0;i<length;i++)
        {
            character = a_string.charAt(i);
            if (i == 0)
            {
                if (character != '-' && !Character.isDigit(character))
                    return false;
            }
            else
            {
                if (!Character.isDigit(character))
                    return false;
            }
        }
        return true;
    }
    
	/**
	 * Key view of the column map, so it reflects columns added later.
	 */
	public final Set<String> getColumnNames()
	{
		return m_columns.keySet();
	}

	/**
	 * Only stored for callers; nothing in this class reads it.
	 */
	public ComponentListener getGridsResizeListener() {
		return m_gridsResizeListener;
	}

	public void setGridsResizeListener(ComponentListener a_gridsResizeListener) {
		m_gridsResizeListener = a_gridsResizeListener;
	}

	/**
	 * Text-set-first form with a tooltip and an empty image, so updating an existing command
	 * through it clears that command's image.
	 */
	public Command newCommand(String[] a_textSet,String a_commandID,String a_tooltip, String a_accessKey, String a_shortcut)
	{
		return createCommand(a_textSet,a_commandID,a_tooltip,"",true, a_accessKey, a_shortcut);
	}
}
