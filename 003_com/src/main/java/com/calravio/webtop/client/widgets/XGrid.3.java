package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * XGrid shows the rows of the underlying data source in a table like layout,
 * with a frozen part, a slidable part and column headers.
 *
 * For each column one of the addColumn methods has to be called.
 */
public class XGrid
extends JPanel
implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent  {

	public class XGridGridBagLayout extends GridBagLayout
	{
		private XGridGridBagLayout m_sameColumnsGridLayout;
		private Container m_sameColumnsPanel;
		
		public void setSameColumnsGridLayout(Container a_parent, XGridGridBagLayout a_layout )
		{
			m_sameColumnsPanel = a_parent;
			m_sameColumnsGridLayout = a_layout;
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension d = super.preferredLayoutSize(parent);
			// YGrid keeps its own preferred width.
			if (XGrid.this instanceof YGrid)
			{
				return d;
			}
			
			// In bidi mode both layouts must report the same width so the frozen and slidable
			// columns stay aligned.
			if (m_sameColumnsGridLayout != null && m_framework.isInBidiMode())
			{
				// the width must equal the one of the layout with the same columns
				Dimension d2 = m_sameColumnsGridLayout.preferredLayoutSize(m_sameColumnsPanel);
				d.width = d2.width;
			}
			
			return d;
		}
	}
	

	///the maximum number of rows which are supported per grid
	protected int MAX_ROWS;

 	///the maximum number of columns which are supported per grid
	protected int MAX_COLS = 100;
	protected GridScrollPane m_scrollPane;
	protected JPanel m_frozenColumnHeaderPart;
	protected JPanel m_frozenPart;
	protected JPanel m_slidableColumnHeaderPart;
	protected JPanel m_slidablePart;
	protected AbstractFixedColumn m_rightFixedColumn;
	///the height of the tallest component in a row
	protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
	///the height of the tallest component in a column header
	private int m_tallestWidgetInColumnHeader = 18;
	private IGridListener m_gridListener;
	private boolean m_useRowCommand = false;
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>(); //indexparallel to rows
    private AbstractFormWidget m_form;
	protected Vector<Column> m_columns = new Vector<Column>();				//indexparallel to columns
	protected AbstractDatasource m_dataSource;
	private Vector<Integer> m_selectedRows = null;
	private Vector<Integer> m_previousSelectedRows = null;
	private boolean m_ncrsMode = false;
	private boolean m_selectable;
	private ArrayableVector<JPanel> m_fillColumnPanels = new ArrayableVector<JPanel>();
	private ArrayableVector<JPanel> m_fillColumnFixedRightPanels = new ArrayableVector<JPanel>();
	private Vector<IDataSourceListener> m_currentDataSourceListeners = new Vector<IDataSourceListener>();
	protected Framework m_framework;
	private ComponentSet m_gridComponentSet = new ComponentSet();
    protected GridHeaderFactory headerFactory;

    private JButton m_dummyScrollOnePageDownButton;
    private boolean m_pendingFocusChange = false;
    private String m_pendingValueOfFirstField = null;
    
	public void setUseRowCommandIfPresent()
	{
		m_useRowCommand = true;
	}

	// select is only allowed on the selectable windows
	public void changeRowSelection(final Vector<Integer> rows2select, final Vector<Integer> rows2deselect, final boolean firstdeselectall)
	{
		if (!m_selectable)
		{
			return;
		}
		
		// In this mode the headers are updated later on the event thread, and m_selectedRows is
		// not updated.
		if (m_ncrsMode)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					if (firstdeselectall)
					{
						// Deselect all cleans every row header, not only the ones remembered as
						// selected.
						for (int i = m_rowHeaders.getSize() - 1; i >= 0; i--)
						{
							RowHeader rowHeader = m_rowHeaders.getElementAt(i);
							if (rowHeader != null)
							{
							rowHeader.setSelected(false);
							}
						}
					}
					else
					{
						if (rows2deselect != null)
						{
							Enumeration<Integer> deselect = rows2deselect.elements();
							while (deselect.hasMoreElements())
							{
								RowHeader rowHeader = m_rowHeaders.getElementAt(deselect.nextElement().intValue());
								if (rowHeader != null)
								{
									rowHeader.setSelected(false);
								}
							}
						}
					}
					if (rows2select != null)
					{
						Enumeration<Integer> select = rows2select.elements();
						while (select.hasMoreElements())
						{
							RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
							if (rowHeader != null)
							{
							rowHeader.setSelected(true);
							}
						}
					}
					repaint();
				}
			};
			SwingUtilities.invokeLater(r);
		}
		else
		{
			if (firstdeselectall)
			{
				// Only rows recorded in m_selectedRows are cleared; m_selectedRows must be
				// non-null when firstdeselectall is set.
				Enumeration<Integer> select = m_selectedRows.elements();
				while (select.hasMoreElements())
				{
					RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
					if (rowHeader != null)
					{
					rowHeader.setSelected(false);
					}
				}
			}
			else
			{
				if (rows2deselect != null)
				{
					Enumeration<Integer> deselect = rows2deselect.elements();
					while (deselect.hasMoreElements())
					{
						RowHeader rowHeader = m_rowHeaders.getElementAt(deselect.nextElement().intValue());
						if (rowHeader != null)
						{
						rowHeader.setSelected(false);
						}
					}
				}
			}

			if (rows2select != null)
			{
				// The caller's vector is kept by reference as the new selection; rows2deselect
				// does not change it.
				m_selectedRows = rows2select;
				Enumeration<Integer> select = rows2select.elements();			
				while (select.hasMoreElements())
				{
					RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
					if (rowHeader != null)
					{
					rowHeader.setSelected(true);
					}
				}
			}
			repaint();
		}
	}

	public void refreshRowAttachments()
	{
		for (int i = m_rowHeaders.getSize() - 1; i >= 0 ; i--)
		{
			RowHeader rowHeader = m_rowHeaders.getElementAt(i);
			if (rowHeader != null)
			{
			rowHeader.updateRowAttachmentCommand();
			rowHeader.updateRowWarningIcon();
		}
		}
		
		// a scroll to the next row range is pending: move the focus
		// to the next editable row once the data has arrived
	    if (m_pendingFocusChange)
	    { 
	    	// Clear the flag before the deferred work, since that work may set it again through
	    	// scroll().
	    	m_pendingFocusChange = false;
	    	
        	Runnable r = new Runnable() 
        	{
						public void run() 
						{
							// The totals row, when present, is counted by getRowCount but is not a
							// data row, so it is excluded from the search.
							int lastRow = m_dataSource.getRowCount();
							if (m_dataSource.getTotalsRow() != null)
							{
							    lastRow--;
							}
							
							int index = -1; 
							boolean next = true;
						    // A disabled scroll button means no further range exists; then restart
						    // the search after the last row whose first field still equals the
						    // remembered value.
						    if (!m_dummyScrollOnePageDownButton.isEnabled())
						    {
    						    // if the shift to the next row range wasn't possible
    							// then find the last row for which the data of the first field is the same.
    						    if (m_pendingValueOfFirstField != null)
    							{
    						    	boolean ok = false;
									// Search backwards from the last data row and stop at the
									// first match, so index ends at the last matching row, or
									// stays -1 to start from row 0.
									for (int i = lastRow; !ok && i >= 0; i--)
									{
										AbstractDatasource.Field field = getIndexField(i);
										String value = field.getValue();
										// A null field value throws here, because value.equals is
										// called on it directly.
										if (value.equals(m_pendingValueOfFirstField))
										{
											ok = true;
											index = i;
										}
									}
  								}
						    }

							while(next)
							{
								// Index is pre-incremented, so the search starts one row after the
								// match, or at row 0 when nothing matched.
								if (++index <= lastRow)
								{
									RowHeader row = getRowHeader(index);
									Component c = row.getFirstEditableComponentInRow();
									if (c != null)
									{
										next = false;

										m_form.getFocusManager().dontIgnoreAllFocusEvents();
										m_form.getFocusManager().setCurrentFocusOwner(null, null, false);	// reset it
										m_form.getFocusManager().requestFocus(c);
									}
								}
								else
								{
									next = false;

									m_form.getFocusManager().ignoreAllFocusEvents();
									
						            m_form.setFocusable(true);
						            m_form.requestFocusInWindow();
						            
						            
						            // if a scroll to the next row range could be done, advance the focus afterwards
									if (scroll())
									{
										m_pendingFocusChange = true;
									}
									else
									{
										m_form.getFocusManager().dontIgnoreAllFocusEvents();
									}
								}
							}	// while(next)
						}
        	};
			SwingUtilities.invokeLater(r);		    
	    }
    }

	public void changeRowEnabling(Vector rows2disable)
	{
			for (int i = m_rowHeaders.getSize() - 1; i >= 0 ; i--)
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(i);

				// Every row header is enabled unless its index is listed; rows2disable must not be
				// null.
				if (rows2disable.contains(new Integer(i)))
				{
					rowHeader.setEnabled(false);
				}
				else
				{
					rowHeader.setEnabled(true);
				}
			}		
	}

	/**
	 * Read-only XWidgets can still take focus when they are in accessibility mode; other
	 * components must be enabled and editable or focusable.
	 */
	private boolean accept(Component comp)
	{
		if (comp == null)
		{
			return false;
		}
		if (comp instanceof XWidget)
		{
			return (comp.isEnabled() && !((XWidget) comp).isReadOnly()) ||
				   ((XWidget)comp).isAccessibility();
		}
		else if (comp instanceof JTextComponent)
		{
			return comp.isEnabled() && ((JTextComponent)comp).isEditable();
		}

		return comp.isEnabled() && comp.isFocusable();
	}

	private Component getComponentToGainFocus(int a_row, boolean a_onLastEnabledColumn)
	{
		ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();
		int size = orderedColumns.getSize();

		// Search the columns in display order from the right when entering from the end of the
		// row, otherwise from the left.
		if (a_onLastEnabledColumn)
		{
			for (int j = size - 1; j > -1; j--)
			{
				Integer index = orderedColumns.getElementAt(j);
				if (index != null)
				{
					int columnIndex = index;
					Column column = m_columns.elementAt(columnIndex);
	
					// Rows here are 1-based while m_columnWidgets is 0-based, so row 1 reads
					// element 0.
					Component comp = (Component)column.m_columnWidgets.getElementAt(a_row - 1);
					if (accept(comp))
					{
						if (comp instanceof XWidget)
						{
							return ((XWidget)comp).getMainComponent();
						}
						return comp;
					}
				}
			}
		}
		else
		{
			for (int j = 0; j < size; j++)
			{
				Integer index = orderedColumns.getElementAt(j);
				if (index != null)
				{
					int columnIndex = index;
					Column column = m_columns.elementAt(columnIndex);
	
					Component comp = (Component)column.m_columnWidgets.getElementAt(a_row - 1);
					if (accept(comp))
					{
						if (comp instanceof XWidget)
						{
							return ((XWidget)comp).getMainComponent();
						}
						return comp;
					}
				}
			}
		}
		return null;
		
	}
	
    // if this method gets called we try to scroll to the attached next set
    public boolean scroll() 
    {
		// The dummy button is created lazily on the first scroll and bound to the grid listener
		// only once; a null m_gridListener would fail here.
		if (m_dummyScrollOnePageDownButton == null)
		{
		    m_dummyScrollOnePageDownButton = new JButton();
			m_gridListener.attachNextSet(m_dummyScrollOnePageDownButton);
		}
		if (m_dummyScrollOnePageDownButton.isEnabled())
		{
			// Mark the focus move as pending so that refreshRowAttachments, called after the new
			// rows arrive, moves the focus to the first editable row.
			m_pendingFocusChange = true;
			m_pendingValueOfFirstField = null;
			
			{
				// Remember the first column value of the row that holds the focus, so the same row
				// can be found again if the range cannot shift.
				XWidget current = m_form.getFocusManager().getCurrentXWidget();
				if (current != null && current.isInGrid())
				{
					int row = current.getRowNumber();
					AbstractDatasource.Field field = getIndexField(row);
					m_pendingValueOfFirstField = field.getValue();
				}
			}
			
			// Clicking the hidden button fires whatever action attachNextSet bound to it, which
			// loads the next row range; its enabled state tells whether another range exists.
			m_dummyScrollOnePageDownButton.doClick();
			
			// Ignore focus events while the form holds focus; refreshRowAttachments re-enables
			// them once the next row range has arrived and a row is focused, or when no further
			// scroll is possible.
			m_form.getFocusManager().ignoreAllFocusEvents();

			m_form.setFocusable(true);
            m_form.requestFocusInWindow();				
            
            return true;
		}	
		
		return false;
    }


    private AbstractDatasource.Field getIndexField(int row)
    {
		// The first column added acts as the index field that identifies a row across range
		// shifts; at least one column must exist.
		Column firstColumn = m_columns.get(0);
		String indexName = firstColumn.m_colName;
		AbstractDatasource.Field field = m_dataSource.getFieldRow(row).getField(indexName);
		
		return field;
    }
    
	public Component rowReceivedFocus(int a_row, boolean a_onLastEnabledColumn)
	{
		Component comp = getComponentToGainFocus(a_row, a_onLastEnabledColumn);
		if (comp != null)
		{
			comp.requestFocusInWindow();
		}
		return comp;
	}

	public void setRowBackground(int a_row, Color a_color)
	{
		RowHeader rowHeader = m_rowHeaders.getElementAt(a_row);
		rowHeader.setBackgroundColor(a_color);
		// A null colour means the row returns to the default panel background.
		rowHeader.setBackground((a_color != null) ? a_color : UIManager.getColor("Panel.background"));
		Enumeration<Column> cols = m_columns.elements();
		while (cols.hasMoreElements())
		{
			Column col = cols.nextElement();
			if (!col.isVisible())
			{
				continue;
			}
			JComponent widget = (JComponent)col.m_columnWidgets.getElementAt(a_row);
			if (widget != null)
			{
				// Selected columns keep their highlight colour regardless of the row colour.
				if (col.isSelected())
				{
					if (widget instanceof XWidget)
					{
						AbstractDatasource.Field field = m_dataSource.getField(a_row, col.m_colName);
						field.resetBackgroundColor(true);
						((XWidget)widget).setInverse(true, UIManager.getColor(col.getHighlightColourCode()));
					}
					col.changeWidgetSelected(widget, true);
				}
				else
				{
					if (widget instanceof XWidget)
					{
						AbstractDatasource.Field field = m_dataSource.getField(a_row, col.m_colName);
						if (a_color == null)
						{
							field.resetBackgroundColor(true);
						}
						else
						{
							// The field colour is only set when it differs, to avoid needless
							// updates.
							if (!a_color.equals(field.getBackgroundColor()))
							{
								field.setBackgroundColor(true, a_color);
							}
						}
					}
					else
					{
						widget.setBackground((a_color != null) ? a_color : UIManager.getColor("Panel.background"));
					}
				}
			}
		}
		
		setFillColumnBackground(a_color, a_row);
	}

	public void setFillColumnBackground(Color color, int rowRelativeToCurrentRecords)
	{
		setFillColumnBackground(m_fillColumnPanels, color, rowRelativeToCurrentRecords);
		
		if (isFixedRightPanelActive())
		{
			setFillColumnBackground(m_fillColumnFixedRightPanels, color, rowRelativeToCurrentRecords);
		}
	}
	
	private void setFillColumnBackground(ArrayableVector<JPanel> fillColumns, Color color, int rowRelativeToCurrentRecords)
	{
		// Rows with no fill panel are skipped.
		if (fillColumns.getSize() > rowRelativeToCurrentRecords)
		{
			JPanel fillPanel = fillColumns.getElementAt(rowRelativeToCurrentRecords);
			if (fillPanel != null)
			{
				fillPanel.setBackground(color);
			}
		}
	}

	public void setRowSelectionBack()
	{
		setAllRowSelection(false);
		// Nothing to restore when either selection is unknown or both are equal; all rows have
		// already been deselected.
		if (m_selectedRows == null || m_previousSelectedRows == null
				|| m_selectedRows.equals(m_previousSelectedRows))
		{
			return;
		}
		// The outer loop repeats the same reselection once per previous row; the result equals a
		// single pass.
		for (int i = m_previousSelectedRows.size() - 1; i >= 0; i--)
		{
			Enumeration<Integer> select = m_previousSelectedRows.elements();
			while (select.hasMoreElements())
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(select.nextElement().intValue());
				if (rowHeader != null)
				{
				rowHeader.setSelected(true);
				}
			}
		}
		// A copy is stored so that later changes to the selection do not change the
		// previous-selection vector.
		m_selectedRows = new Vector<Integer>(m_previousSelectedRows);
		repaint();
	}

	public void setRowFormatDescription(final int a_row, final List<String> a_formatDescription) 
	{
		if (a_row >= 0)
		{
			Enumeration<Column> cols = m_columns.elements();
			while (cols.hasMoreElements())
			{
				Column col = cols.nextElement();
				if (!col.isVisible())
				{
					continue;
				}
				JComponent widget = (JComponent)col.m_columnWidgets.getElementAt(a_row);
				if (widget != null)
				{
					if (widget instanceof XWidget)
					{
						if (widget instanceof XWidget)
						{
							AbstractDatasource.Field field = m_dataSource.getField(a_row, col.m_colName);
							if (a_formatDescription != null && a_formatDescription.size() > 0)
							{
								field.setFormatDescription(field.getFieldFormatDescription(), a_formatDescription);
							}
							else
							{
								field.resetFormatDescription(field.getFieldFormatDescription());
							}
						}
					}
				}
			}
		}
	}
	
	protected void addFrozenRowsPartToScrollPane()
	{
		m_scrollPane.setRowHeaderView(m_frozenPart);
	}

	protected void addSlidableColumnHeaderPartToScrollPane()
	{
		m_scrollPane.setColumnHeaderView(m_slidableColumnHeaderPart);
	}

	protected FixedScrollBar createDataScrollBar()
	{
		return new FixedScrollBar(true);
	}


	protected GridScrollPane createGridScrollPane(Component component)
	{
		return new GridScrollPane(component, true);
	}
	
	protected boolean canHaveRealScrollBar()
	{
		return true;
	}

	protected void adjustRowToBiggestWidget(int a_row)
	{
		GridBagLayout frozenLayout = (GridBagLayout)m_frozenPart.getLayout();
		GridBagLayout slidableLayout = (GridBagLayout)m_slidablePart.getLayout();
		// Both parts and the right fixed column get the same height so a row lines up across them;
		// a_row must be below MAX_ROWS.
		frozenLayout.rowHeights[a_row] = m_tallestWidgetInRow;
		slidableLayout.rowHeights[a_row] = m_tallestWidgetInRow;
		m_rightFixedColumn.setRowHeight(a_row, m_tallestWidgetInRow);
	}

	protected void adjustColumnHeaderToBiggestWidget()
	{
		GridBagLayout frozenLayout = (GridBagLayout)m_frozenColumnHeaderPart.getLayout();
		GridBagLayout slidableLayout = (GridBagLayout)m_slidableColumnHeaderPart.getLayout();
		frozenLayout.rowHeights[0] = m_tallestWidgetInColumnHeader;
		slidableLayout.rowHeights[0] = m_tallestWidgetInColumnHeader;
		m_rightFixedColumn.setColumnHeaderHeight(m_tallestWidgetInColumnHeader);
	}
	
	protected void syncColumnHeaderWithColumns()
	{
		Enumeration<XGrid.Column> columns = m_columns.elements();
		while (columns.hasMoreElements())
		{
			Column column = columns.nextElement();
			if (!column.isVisible())
			{
				continue;
			}
			column.syncColumnHeaderWithColumnWidth();
		}
	}

	
	/**
	 * Clears the row selection and resets the row heights and column widths
	 * of the frozen and slidable grid bag layouts.
	 */
	public void resetLayoutInPanes()
	{
		setAllRowSelection(false);
		XGridGridBagLayout frozenLayout = (XGridGridBagLayout)m_frozenPart.getLayout();
		// Fresh arrays drop all stored heights and widths; their length caps the rows and columns
		// the layout can size.
		frozenLayout.rowHeights = new int[MAX_ROWS];
		frozenLayout.columnWidths = new int[MAX_COLS];
		XGridGridBagLayout slidableLayout = (XGridGridBagLayout)m_slidablePart.getLayout();
		slidableLayout.rowHeights = new int[MAX_ROWS];
		slidableLayout.columnWidths = new int[MAX_COLS];
		
		m_rightFixedColumn.setLayoutInRows();
		repaint();
	}

	
	/**
	 * Rebuilds the grid: removes all components and data source listeners, recreates
	 * the header and all rows, lays the grid out again and restores the focus.
	 */
	public void rebuildGrid()
	{
		// Before initialization the panels, data source and header factory used below may not be
		// set up.
		if (!isInitialized())
		{
			return; // until we have been initialized, we shouldn't allow doing a rebuild
		}
		
		boolean containsFocusOwner = containsFocusOwner();
		Component focusedComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (containsFocusOwner)
		{
			// Focus events are ignored while components are removed and recreated, and re-enabled
			// later on the event thread after the rebuild has settled.
			m_form.getFocusManager().ignoreAllFocusEvents();
		}

		
		// Listeners from the old rows are detached before the components are rebuilt; rowAdded
		// registers new ones, which are attached only after layout.
		int size = m_currentDataSourceListeners.size();
		for (int i = 0; i < size; i++)
		{
			IDataSourceListener listener = (IDataSourceListener)m_currentDataSourceListeners.elementAt(i);
			listener.removeListeners();
		}
		m_currentDataSourceListeners.clear();
		
		m_gridComponentSet.clear();
		m_filterComponentSet.clear();
		m_frozenColumnHeaderPart.removeAll();
		m_slidableColumnHeaderPart.removeAll();
		m_frozenPart.removeAll();
		m_slidablePart.removeAll();
		m_rightFixedColumn.rebuild();
		
		initializeVisibleSortedColumns();
		createHeader();
		int numRows = m_dataSource.getRowCount();
		for (int i = 0; i < numRows; i++)
		{
			rowAdded(i);
		}
		
		// With an empty data source one empty row is still shown, so the grid is never blank.
		if (numRows == 0)
		{
			// always show at least one (empty) row
			rowAdded(0);
		}
		
		if (m_dataSource.getTotalsRow() != null)
		{
			totalRowAdded();
		}
		
		layoutGrid();
		
		numRows = m_currentDataSourceListeners.size();
		for (int i = 0; i < numRows; i++)
		{
			IDataSourceListener listener = (IDataSourceListener)m_currentDataSourceListeners.elementAt(i);
			listener.addListeners();
		}

		if (containsFocusOwner)
		{
			Runnable r = new Runnable() {
				public void run() {
					m_form.getFocusManager().dontIgnoreAllFocusEvents();
				}			
			};
			SwingUtilities.invokeLater(r);
						
			boolean ok = false;
			
			if (focusedComp instanceof RowHeader)
			{
				RowHeader rh = (RowHeader)focusedComp;
				int row = rh.m_rowNumber;
				// Focus returns to the same row only if that row still exists after the rebuild.
				if (row < m_dataSource.getRowCount())
				{
					ok = true;
					getRowHeader(rh.m_rowNumber).requestFocusInWindow();
				}
			}
			else
			{
				XWidget w = FocusManager.getXWidget(focusedComp);
				if (w != null)
				{
					int row = w.getRowNumber();
					if (row < m_dataSource.getRowCount())
					{
						ok = true;
						w.requestFocusInWindow();
					}
				}
			}
			
			// Otherwise the focus goes to the default component, if there is one.
			if (!ok && getComponentToGainFocus() != null)
			{
				// focus lost!
				getComponentToGainFocus().requestFocusInWindow();
			}			
		}

		if (m_scrollPane != null && m_scrollPane.getHorizontalScrollBar() != null)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					// reset the horizontal scroll position
					m_scrollPane.getHorizontalScrollBar().setValue(0);
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		if (m_form != null)
		{
			// keep the preferred width within the width of the workbook
			int w = d.width;
			// The width is only clamped when the form is narrower than 440 pixels; it then stays
			// at least 50 pixels less than the workbook width.
			if (m_form.getWidth() - 40 < 400)
			{
			    d.width = w;
			    if (d.width > m_framework.getWorkbook().getWidth() - 50)
			    {
			    	d.width = m_framework.getWorkbook().getWidth() - 50;
			    }
			}
		}
		
		return d;
	}
	
	/**
	 * Creates a column through the header factory and records it among the original columns when
	 * needed; the column is not initially hidden.
	 */
	public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize, boolean a_visible, boolean a_hasSmartLink)
	{
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible, a_hasSmartLink, false);
		
		addToOriginalsIfNeeded(column);
		
		return column;
	}
	
    public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize, boolean a_visible, boolean a_hasSmartLink, boolean a_initialHidden)
	{
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible, a_hasSmartLink, a_initialHidden);
		
		addToOriginalsIfNeeded(column);
		
		return column;
	}

    /**
     * Same as the previous overload, but also marks whether the column is a CDF column.
     */
    public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize, boolean a_visible, boolean a_hasSmartLink, boolean a_initialHidden, boolean a_isCDF)
    {
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible, a_hasSmartLink, a_initialHidden);
		column.setCDF(a_isCDF);
    	
		addToOriginalsIfNeeded(column);
		
		return column;
    }
}
