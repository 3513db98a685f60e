/*
 * Shows the rows of a data source as a Swing grid: a row header per row, per-column widgets split
 * between a frozen part (the scroll pane's row header view) and a scrolling part, plus a right
 * fixed column. Row selection, enabling, background and format changes are pushed to the row
 * headers, column widgets and data source fields by row index. rebuildGrid detaches the data
 * source listeners, empties every pane, recreates header and rows from the data source, lays them
 * out, reattaches listeners and then restores keyboard focus. m_rowHeaders and each column's
 * m_columnWidgets are indexed by the same row number, which the per-row methods rely on.
 */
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
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public class XGrid extends JPanel
    implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{
	/**
	 * While false, newly added columns are not cloned into m_originalColumns and column-header
	 * viewport changes are not mirrored by stateChanged.
	 */
	private boolean m_initialized = false;
	/**
	 * Length of the rowHeights array given to each pane layout in resetLayoutInPanes, so
	 * adjustRowToBiggestWidget can only set heights for rows below it; MAX_COLS sizes columnWidths
	 * the same way.
	 */
	protected int MAX_ROWS;
	protected int MAX_COLS = 100;

	protected GridScrollPane m_scrollPane;
	protected JPanel m_freezedColumnHeaderPart;
	protected JPanel m_freezedPart;
	protected JPanel m_nonfreezedColumnHeaderPart;
	protected JPanel m_nonfreezedPart;
	protected AbstractFixedColumn m_rightFixedColumn;

	/**
	 * Height written by adjustRowToBiggestWidget into the frozen, non-frozen and right fixed
	 * layouts, starting one pixel above a text field's height.
	 */
	protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
	/**
	 * Header row height applied by adjustColumnHeaderToBiggestWidget to both header layouts and
	 * the right fixed column.
	 */
	private int m_tallestWidgetInColumnHeader = 18;

	private IGridListener m_gridListener;
	/**
	 * Indexed by row number; entries may be null, which is why most loops check each header before
	 * using it.
	 */
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();
	private AbstractFormWidget m_form;

	protected Vector<Column> m_columns = new Vector<Column>();
	/**
	 * Clones of the columns in the order they were added, filled by addToOriginalsIfNeeded and
	 * addOriginalColumns.
	 */
	private Vector<Column> m_originalColumns = new Vector<Column>();

	/**
	 * Widgets for grid header fields keyed by field name; adding the same name twice keeps only
	 * the later widget.
	 */
	private Hashtable<String, com.calravio.webtop.client.widgets.XWidget> m_headerFields = new Hashtable<String, com.calravio.webtop.client.widgets.XWidget>();
	protected AbstractDatasource m_dataSource;
	/**
	 * Only written in non-ncrs mode, and there it holds the caller's vector itself, not a copy.
	 */
	private Vector<Integer> m_selectedRows = null;// will keep the selected rows
	private Vector<Integer> m_previousSelectedRows = null;//stands for row re-selections
	/**
	 * When true, changeRowSelection applies changes later on the event dispatch thread and leaves
	 * m_selectedRows unchanged.
	 */
	private boolean m_ncrsMode = false;

	private boolean m_selectable;

	private ArrayableVector<JPanel> m_fillColumnPanels = new ArrayableVector<JPanel>(); // add each col panel to here.
	private ArrayableVector<JPanel> m_fillColumnFixedRightPanels = new ArrayableVector<JPanel>(); // add each col panel here.
	/**
	 * Cleared by rebuildGrid before header and rows are recreated; every listener in it after
	 * layoutGrid gets addListeners.
	 */
	private Vector<IDataSourceListener> m_currentDataSourceListeners = new Vector<IDataSourceListener>();

	protected Framework m_framework;

	private ComponentSet m_gridComponentSet = new ComponentSet();

	protected GridHeaderFactory headerFactory;

	/**
	 * Created lazily by scroll() and handed to the grid listener through attachNextItem; scroll()
	 * clicks it.
	 */
	private JButton m_dummyScrollOneDownButton;

	/**
	 * Set by scroll() after a click and consumed by refreshRowAttachments, which then moves focus
	 * into the focused widget's row.
	 */
	private boolean m_pendingFocusChange = false;

/**
 * Does nothing for a non-selectable grid. With firstdeselectall true, rows2deselect is ignored;
 * otherwise only its rows are cleared; rows in rows2select are then selected. Example in non-ncrs
 * mode: stored {2,5}, call with select {3} and firstdeselectall true clears rows 2 and 5, selects
 * 3 and stores {3}.
 */
public void changeRowSelection(final Vector<Integer> rows2select, final Vector<Integer> rows2deselect, final boolean firstdeselectall)
{
	if(!m_selectable)
		return;
	if(m_ncrsMode)
	{
		// the row headers are updated later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// In ncrs mode every row header is cleared, not only the stored selection.
				if(firstdeselectall)
					for(int i=m_rowHeaders.getSize()-1; i>=0; i--)
					{
						RowHeader rowHeader = m_rowHeaders.getElementAt(i);
						if(rowHeader!=null)
							rowHeader.setSelected(false);
					}
				else if(rows2deselect != null)
				{
					for(Enumeration e = rows2deselect.elements() ; e.hasMoreElements() ;)
					{
						// Each Integer is used directly as a position in m_rowHeaders, so it must
						// be a valid row index.
						RowHeader rowHeader = m_rowHeaders.getElementAt(((Integer) e.nextElement()).intValue());
						if(rowHeader!=null)
							rowHeader.setSelected(false);
					}
				}
				if(rows2select != null)
				{
					for(Enumeration e = rows2select.elements() ; e.hasMoreElements() ;)
					{
						RowHeader rowHeader = m_rowHeaders.getElementAt(((Integer) e.nextElement()).intValue());
						if(rowHeader!=null)
							rowHeader.setSelected(true);
					}
				}
				repaint();
			}
		});
	}
	else
	{
		// Here only the rows in the stored selection are cleared; when no selection is stored
		// yet, none are cleared.
		if(firstdeselectall)
			for(Enumeration e = (m_selectedRows != null ? m_selectedRows : new Vector<Integer>()).elements() ; e.hasMoreElements() ;)
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(((Integer)e.nextElement()).intValue());
				if(rowHeader!=null)
					rowHeader.setSelected(false);
			}
		else if(rows2deselect != null)
		{
			for(Enumeration e = rows2deselect.elements() ; e.hasMoreElements() ;)
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(((Integer) e.nextElement()).intValue());
				if(rowHeader!=null)
					rowHeader.setSelected(false);
			}
		}
		if(rows2select != null)
		{
			// The stored selection is replaced only when rows to select are given; passing null
			// keeps the old vector even if its rows were just cleared.
			m_selectedRows = rows2select;
			for(Enumeration e = rows2select.elements() ; e.hasMoreElements() ;)
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(((Integer) e.nextElement()).intValue());
				if(rowHeader!=null)
					rowHeader.setSelected(true);
			}
		}
		repaint();
	}
}

/**
 * Updates each row header's attachment command and warning icon, then, if scroll() left a focus
 * change pending, clears the flag and queues the focus move.
 */
public void refreshRowAttachments()
{
	for(int i=m_rowHeaders.getSize()-1; i>=0; i--)
	{
		RowHeader rowHeader = m_rowHeaders.getElementAt(i);
		if(rowHeader!=null)
		{
			rowHeader.updateRowAttachmentCommand();
			rowHeader.updateRowWarningIcon();
		}
	}
	if(m_pendingFocusChange)
	{
		m_pendingFocusChange = false;
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					com.calravio.webtop.client.widgets.XWidget xWidget = m_form.getFocusManager().getCurrentXWidget();
					// Only a widget inside the grid with a non-negative row number qualifies;
					// focus goes to the first editable component of that row, and nothing happens
					// if the row has none.
					if(xWidget!=null && xWidget.isInGrid() && xWidget.getRowNumber()>=0)
					{
						RowHeader rowHeader = getRowHeader(xWidget.getRowNumber());
						Component component = rowHeader.getFirstEditableComponentInRow();
						if(component != null)
							component.requestFocus();
					}
				}
			});
	}
}

/**
 * Row headers whose index is contained in the vector are disabled and all others enabled; with
 * three rows and vector {1}, rows 0 and 2 end up enabled and row 1 disabled.
 */
public void changeRowEnabling(Vector vector) //Integers
{
	for(int i=m_rowHeaders.getSize()-1; i>=0; i--)
	{
		RowHeader rowHeader = m_rowHeaders.getElementAt(i);
		if(vector.contains(new Integer(i)))
			rowHeader.setEnabled(false);
		else
			rowHeader.setEnabled(true);
	}
}

/**
 * Decides whether a widget can take focus: an XWidget when enabled and not read-only, or whenever
 * its accessibility flag is set; a text component when enabled and editable; anything else when
 * enabled and focusable; null never.
 */
private boolean accept(Component component)
{
	if(component == null)
		return false;
	if (component instanceof XWidget)
	{
		return (component.isEnabled() && !((XWidget)component).isReadOnly()) || (((XWidget)component).isAccessibility());
	}
	if(component instanceof JTextComponent)
		return component.isEnabled() && ((JTextComponent)component).isEditable();
	return component.isEnabled() && component.isFocusable();
}

/**
 * Returns the first acceptable widget of row-1 in display order, scanning from the right when
 * fromLastColumn is set. Example: row 4, order [2,0,1], from last column checks column 1 then 0
 * then 2 in row 3. An XWidget is replaced by its main component; null when none qualifies.
 */
private Component getComponentToGainFocus(int row, boolean fromLastColumn)
{
	// the widgets of the previous row are searched, starting at the last or the first column
	ArrayableVector columnsCurrentOrder = getColumnsInCurrentOrder();
	int colCount = columnsCurrentOrder.getSize();
	if(fromLastColumn)
		for(int col=colCount-1; col>-1; col--)
		{
			// Entries of the current order are indices into m_columns; null entries are skipped.
			Integer index = (Integer)columnsCurrentOrder.getElementAt(col);
			if(index != null)
			{
				int columnIndex = index.intValue();
				Component component = (Component)m_columns.elementAt(columnIndex).m_columnWidgets.getElementAt(row-1);
				if(accept(component))
				{
					if(component instanceof com.calravio.webtop.client.widgets.XWidget)
						component = ((com.calravio.webtop.client.widgets.XWidget)component).getMainComponent();
					return component;
				}
			}
		}
	else
		for(int col=0; col<colCount; col++)
		{
			Integer index = (Integer)columnsCurrentOrder.getElementAt(col);
			if(index != null)
			{
				int columnIndex = index.intValue();
				Component component = (Component)m_columns.elementAt(columnIndex).m_columnWidgets.getElementAt(row-1);
				if(accept(component))
				{
					if(component instanceof com.calravio.webtop.client.widgets.XWidget)
						component = ((com.calravio.webtop.client.widgets.XWidget)component).getMainComponent();
					return component;
				}
			}
		}
	return null;
}

/**
 * Returns true and marks a pending focus change only when the button is enabled and gets clicked;
 * otherwise returns false and changes nothing.
 */
public boolean scroll()
{
	if(m_dummyScrollOneDownButton==null)
	{
		m_dummyScrollOneDownButton = new JButton();
		m_gridListener.attachNextItem(m_dummyScrollOneDownButton);
	}
	if(m_dummyScrollOneDownButton.isEnabled())
	{
		m_dummyScrollOneDownButton.doClick();
		m_pendingFocusChange = true;
		return true;
	}
	return false;
	}

/**
 * Requests focus on the component chosen by getComponentToGainFocus and returns it, or null when
 * no widget qualifies.
 */
public Component rowReceivedFocus(int row, boolean fromLastColumn)
	{
	Component componentToGainFocus = getComponentToGainFocus(row, fromLastColumn);
	if(componentToGainFocus != null)
		componentToGainFocus.requestFocus();
	return componentToGainFocus;
	}

/**
 * A null color resets the row header to the look-and-feel Panel.background. Visible columns are
 * handled per widget: selected columns reapply their selected look, XWidgets get the color through
 * their data source field, other widgets are painted directly.
 */
public void setRowBackground(int row, Color c)
	{
	RowHeader rowHeader = m_rowHeaders.getElementAt(row);
	rowHeader.setBackgroundColor(c);
		rowHeader.setBackground(c!=null ? c : UIManager.getColor("Panel.background"));

	for(Enumeration e = m_columns.elements() ; e.hasMoreElements() ;)
	{
		Column col = (Column)e.nextElement();
		if(!col.isVisible())
			continue;
			JComponent widget = (JComponent)col.m_columnWidgets.getElementAt(row);
			if(widget != null)
			{
				if(col.isSelected())
					col.changeWidgetSelected(widget, true);
				else if(widget instanceof com.calravio.webtop.client.widgets.XWidget)
		{
					AbstractDatasource.Field field = m_dataSource.getField(row, col.m_colName);
			// The field color is only set when it differs from the current one, and reset when the
			// color is null.
			if(c==null)
				field.resetBackgroundColor(true);
			else if(!c.equals(field.getBackgroundColor()))
				field.setBackgroundColor(true, c);
				}
				else
					widget.setBackground(c!=null ? c : UIManager.getColor("Panel.background"));
				}
			}
	// The filler panels receive the color as given, including null.
	setFillColumnBackground(c, row);
		}

/**
 * Sets background color for a row in a "filler" column
 *
 */

public void setFillColumnBackground(Color c, int row)
{
	setFillColumnBackground(m_fillColumnPanels, c, row);
	// The right fixed filler panels are only touched while the fixed right panel is active.
	if(isFixedRightPanelActive())
		setFillColumnBackground(m_fillColumnFixedRightPanels, c, row);
}

private void setFillColumnBackground(ArrayableVector<JPanel> panels, Color c, int row)
{
	// Rows beyond the list and null panels are ignored, so filler panels need not exist for every
	// row.
	if(panels.getSize() > row)
	{
		JPanel p = panels.getElementAt(row);
		if(p != null)
			p.setBackground(c);
	}
}

/**
 * Clears every row selection, then reselects the previous rows only when both stored selections
 * exist and differ; otherwise all rows stay deselected. The stored selection becomes a copy of the
 * previous one.
 */
public void setRowSelectionBack()
	{
	setAllRowSelection(false);

	if((m_selectedRows != null) && (m_previousSelectedRows != null) && !(m_selectedRows.equals(m_previousSelectedRows)))
	{
		for(int i=m_previousSelectedRows.size()-1; i>=0; i--)
		{
			for(Enumeration e = m_previousSelectedRows.elements() ; e.hasMoreElements() ;)
			{
				RowHeader rowHeader = m_rowHeaders.getElementAt(((Integer) e.nextElement()).intValue());
				if(rowHeader!=null)
					rowHeader.setSelected(true);
			}
		}
		m_selectedRows = new Vector<Integer>(m_previousSelectedRows);

		this.repaint();
	}
	}

/**
 * Negative rows are ignored. For each visible column holding an XWidget in that row, the data
 * source field gets the given format descriptions, or its defaults when the vector is null or
 * empty.
 */
public void setRowFormatDescription(int row, Vector vector)
	{
	if( row >= 0 )
	{
		for(Enumeration e = m_columns.elements() ; e.hasMoreElements() ;)
	{
			Column col = (Column)e.nextElement();
			if(!col.isVisible())
				continue;
			JComponent widget = (JComponent)col.m_columnWidgets.getElementAt(row);
			if(widget != null && widget instanceof com.calravio.webtop.client.widgets.XWidget)
			{
				if(widget instanceof com.calravio.webtop.client.widgets.XWidget)
				{
					AbstractDatasource.Field field = m_dataSource.getField(row, col.m_colName);

					// if the vector has field format descriptions, they will be applied
					// else the default values for the data field will be applied
					if( vector != null && vector.size() > 0)
						field.setFormatDescription(field.getFieldFormatDescription(), vector);
					else
						field.resetFormatDescription(field.getFieldFormatDescription());
							}
						}
					}
	}
		}

	/**
	 * As the scroll pane's row header view, the frozen part scrolls vertically with the data but
	 * stays put horizontally.
	 */
	protected void addFreezedRowsPartToScrollPane()
	{
		m_scrollPane.setRowHeaderView(m_freezedPart);
	}

	protected void addNonFreezedColumnHeaderPartToScrollPane()
	{
		m_scrollPane.setColumnHeaderView(m_nonfreezedColumnHeaderPart);
	}

	/**
	 * This method and the next two are overridable hooks; here the data scroll bar and scroll pane
	 * are built with a true flag and real scroll bars are allowed.
	 */
	protected FixedScrollBar createDataScrollBar()
	{
		return new FixedScrollBar(true);
	}

	protected GridScrollPane createGridScrollPane(Component view)
	{
		return new GridScrollPane(view, true);
	}

	protected boolean canHaveRealScrollBar()
	{
		return true;
	}

	/**
	 * Sets the same height for currentRow in the frozen and non-frozen layouts and the right fixed
	 * column so the three parts line up; currentRow must be within the rowHeights arrays set up by
	 * resetLayoutInPanes.
	 */
	protected void adjustRowToBiggestWidget(int currentRow)
	{
		GridBagLayout freezelay = (GridBagLayout)m_freezedPart.getLayout();
		GridBagLayout nonfreezelay = (GridBagLayout)m_nonfreezedPart.getLayout();
		freezelay.rowHeights[currentRow] = m_tallestWidgetInRow;
		nonfreezelay.rowHeights[currentRow] = m_tallestWidgetInRow;
		m_rightFixedColumn.setRowHeight(currentRow,m_tallestWidgetInRow);
	}

	/**
	 * Does for header row 0 what adjustRowToBiggestWidget does for data rows.
	 */
	protected void adjustColumnHeaderToBiggestWidget()
	{
		GridBagLayout freezelay = (GridBagLayout)m_freezedColumnHeaderPart.getLayout();
		GridBagLayout nonfreezelay = (GridBagLayout)m_nonfreezedColumnHeaderPart.getLayout();
		freezelay.rowHeights[0] = m_tallestWidgetInColumnHeader;
		nonfreezelay.rowHeights[0] = m_tallestWidgetInColumnHeader;
		m_rightFixedColumn.setColumnHeaderHeight( m_tallestWidgetInColumnHeader );
	}

	/**
	 * Hidden columns are skipped; each visible column matches its header width to its column
	 * width.
	 */
	protected void syncColumnHeaderWithColumns()
	{
		for(Enumeration e = m_columns.elements() ; e.hasMoreElements() ;)
		{
			Column col = (Column)e.nextElement();
			if( col.isVisible() )
				col.syncColumnHeaderWithColumnWidth();
		}
	}

	/**
	 * Deselects all rows and installs new layouts whose height and width arrays are all zero, so
	 * heights set for earlier rows are dropped.
	 */
	public void resetLayoutInPanes()
	{
		setAllRowSelection(false);

		GridBagLayout invisiblelayout = new GridBagLayout();
		invisiblelayout.rowHeights = new int[MAX_ROWS];
		invisiblelayout.columnWidths = new int[MAX_COLS];
		m_freezedPart.setLayout(invisiblelayout);

		invisiblelayout = new GridBagLayout();
		invisiblelayout.rowHeights = new int[MAX_ROWS];
		invisiblelayout.columnWidths = new int[MAX_COLS];
		m_nonfreezedPart.setLayout(invisiblelayout);

		m_rightFixedColumn.setLayoutInRows();

		repaint();
	}

public void rebuildGrid()
{
	// Nothing is rebuilt before the grid is initialized.
	if(!isInitialized()) return;
	// Focus state is captured before the panes are emptied, because removing the components loses
	// the focus owner.
	boolean focusIsInGrid = containsFocusOwner();
	Component focusOwnerComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
	// First remove old listeners
	int listenersToRemoveCount = m_currentDataSourceListeners.size();
	for(int i=0; i<listenersToRemoveCount; i++)
		m_currentDataSourceListeners.elementAt(i).removeListeners();
	m_currentDataSourceListeners.clear();

	m_gridComponentSet.clear();
	m_filterComponentSet.clear();

		m_freezedColumnHeaderPart.removeAll();
		m_nonfreezedColumnHeaderPart.removeAll();

		m_freezedPart.removeAll();
		m_nonfreezedPart.removeAll();
		m_rightFixedColumn.rebuild();

	initializeVisibleSortedColumns();
	createHeader();
	int rowCount = m_dataSource.getRowCount();
	for(int i=0; i<rowCount; i++)
		rowAdded(i);
	// An empty data source still gets row 0 built.
	if(rowCount == 0)
		rowAdded(0);
	if(m_dataSource.getTotalsRow() != null)
		totalRowAdded();

	layoutGrid();

	// Now add the new listeners
	int listenersToAddCount = m_currentDataSourceListeners.size();
	for(int i=0; i<listenersToAddCount; i++)
		m_currentDataSourceListeners.elementAt(i).addListeners();

	if(m_framework.isInBidiMode())
	{
		// the horizontal scroll position is reset to 0 now and on the next three event cycles
		m_scrollPane.getHorizontalScrollBar().setValue(0);

		// A one-element array lets the runnable count its runs; it reposts itself after runs 1 and
		// 2 and stops after run 3.
		final int[] iter = {0};
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iter[0]++;
				m_scrollPane.getHorizontalScrollBar().setValue(0);
				if(iter[0]<3) {
					SwingUtilities.invokeLater(this);
				}
			}
		});
	}

	if(focusIsInGrid)
	{
		// focus must be put back into the grid for the user
		boolean focusPutBackOnGrid = false;

		// A focused row header gets focus back only if its row still exists after the rebuild; an
		// XWidget is checked the same way.
		if(focusOwnerComponent instanceof RowHeader)
		{
			RowHeader rowHeader = (RowHeader) focusOwnerComponent;
			if(rowHeader.m_rowNumber < m_dataSource.getRowCount())
			{
				focusPutBackOnGrid = true;
				getRowHeader(rowHeader.m_rowNumber).requestFocus();
			}
		}
		else
		{
			com.calravio.webtop.client.widgets.XWidget xwidget = FocusManager.getXWidget(focusOwnerComponent);
			if(xwidget != null)
			{
				if(xwidget.getRowNumber() < m_dataSource.getRowCount())
				{
					focusPutBackOnGrid = true;
					xwidget.requestFocus();
				}
			}
		}

		// When the old focus owner's row is gone, focus falls back to the grid's default
		// component, if any.
		if(!focusPutBackOnGrid && getComponentToGainFocus() != null)
			getComponentToGainFocus().requestFocus();
	}
}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();

		if(m_form != null)
		{
			int width = (int)dim.width;

			// Only when the form is narrower than 440 pixels is the width capped at the workbook
			// width minus 50; e.g. workbook 600 and preferred 700 give 550.
			if((m_form.getWidth() - 40) < 400)
			{
				dim.width = width;

				if(dim.width > (m_framework.getWorkbook().getWidth() - 50))
				{
					dim.width = m_framework.getWorkbook().getWidth() - 50;
				}
			}
		}

		return dim;
	}

	/**
	 * Creates a column that is not read-only; it is cloned into the originals only once the grid
	 * is initialized.
	 */
	public Column addColumn(String label, String fieldname, XVirtualGroup characterGroup, int position, int positionForLabel, boolean sortable, boolean showClearSorting)
	{
		Column col = headerFactory.createColumn(label, fieldname, characterGroup, position, positionForLabel, sortable, showClearSorting, false);
			addToOriginalsIfNeeded(col);
		return col;
	}

	public Column addColumn(String label, String fieldname, XVirtualGroup characterGroup, int position, int positionForLabel, boolean sortable, boolean showClearSorting, boolean isReadOnly)
	{
		Column col = headerFactory.createColumn(label, fieldname, characterGroup, position, positionForLabel, sortable, showClearSorting, isReadOnly);
			addToOriginalsIfNeeded(col);
		return col;
	}


	public Column addColumn(String label, String fieldname, XVirtualGroup characterGroup, int position, int positionForLabel, boolean sortable, boolean showClearSorting, boolean isReadOnly, boolean isCDF)
	{
		Column col = headerFactory.createColumn(label, fieldname, characterGroup, position, positionForLabel, sortable, showClearSorting, isReadOnly);
		// The CDF flag is set before the column is cloned into the originals.
		col.setCDF(isCDF);
		addToOriginalsIfNeeded(col);
		return col;
	}

	/**
	 * Clones the columns that are not yet among the original columns and adds
	 * the clones to them at the same positions, to keep the original order.
	 */
	public void addOriginalColumns()
	{
		int originalSize = m_originalColumns.size();
		int colSize = m_columns.size();

		Column col2Add, col2Clone;

		// Example: 3 originals and 5 columns clone columns 3 and 4 into positions 3 and 4; the
		// first originals are assumed to match the first columns.
		for( ; originalSize < colSize; originalSize++ )
		{
			col2Clone = ((Column)m_columns.elementAt(originalSize));
			col2Add = (Column)col2Clone.cloneColumn();

			m_originalColumns.insertElementAt(col2Add,originalSize);
		}
	}

	private void addToOriginalsIfNeeded(Column c)
	{
		if( m_initialized )
			m_originalColumns.add(c.cloneColumn());
	}

	/**
	 * Adds a sortable column with fixed label and field name "chargroup" and turns it into a
	 * character group column.
	 */
	protected Column addColumn(XCharacterGroup characterGroup)
	{
		Column col = headerFactory.createColumn("Character group", "chargroup", null, 1, 1, true, false, false);
		col.setTypeToCharacterGroup(characterGroup);
		addToOriginalsIfNeeded(col);
		return col;
	}

	public void addGridHeaderField(AbstractDatasource dataSrc, String fieldName, int width, int charCount)
	{
		// Creates an edit widget through the form's widget factory, bound to the data source
		// field.
		XEdit widget = m_form.getWF().createXEdit(width, width, charCount, dataSrc, fieldName, null, 0, "", null);
		m_headerFields.put(fieldName, widget);
	}

	public void addGridHeaderListBox(AbstractDatasource datasrc, String fieldName, int width, XListItem items[], boolean multipleSelection, int nvislines)
	{
		// Creates a list box through the form's widget factory, bound to the data source field.
		XListBox xlistbox = m_form.getWF().createXListBox(items, width, datasrc, fieldName, null, 0, nvislines, false, null, multipleSelection);
		m_headerFields.put(fieldName, xlistbox);
	}

	private com.calravio.webtop.client.widgets.XWidget getGridHeaderFieldWidget(String fieldName)
	{
		return m_headerFields.get(fieldName);
	}

	// keeps the horizontal position of the data viewport in line with the column header
	public void stateChanged(ChangeEvent ev)
	{
		if(m_initialized && ev.getSource() == m_scrollPane.getColumnHeader())
		{
			JViewport source = (JViewport) ev.getSource();
			JViewport nonfreeze = m_scrollPane.getViewport();

			Point sourcepos = source.getViewPosition();
			Point nonfreezeSpos = nonfreeze.getViewPosition();

			// Only x is copied, so the data's vertical scroll position is kept.
			nonfreezeSpos.x = sourcepos.x;
			nonfreeze.setViewPosition(nonfreezeSpos);
		}
	}

}
