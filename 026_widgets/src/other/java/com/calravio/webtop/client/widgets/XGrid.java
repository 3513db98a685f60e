package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.SessionDragHandler;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * Title <: XGrid
 * </p>
 * <p>
 * Description: This class emulates the behavior provided by a data grid. It provides a non model based system that
 * allows widgets to be added to any cell of a 2d grid.
 * </p>
 * <p>
 * A grid is populated with data coming from a data source. This class listens to this data source and gets informed
 * about rows added and removed.
 * </p>
 */
public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner,
        ChangeListener, MouseListener, FrameworkReferent
{
	/**
	 * Flag is used to show if the grid is initialized
	 */
	private boolean m_initialized = false;
	/**
	 * Number of rows set for grid
	 */
	protected int MAX_ROWS;
	/**
	 * Flag specifying whether or not the first row has been added.
	 */
	protected boolean m_firstrowadded = false;

	/**
	 * A GridBagLayout panel holding the columns of the grid which are frozen
	 */
	protected JPanel m_freezedPart;
	/**
	 * A GridBagLayout panel holding the columns of the grid which are not frozen
	 */
	protected JPanel m_nonfreezedPart;
	/**
	 * A JPanel containing the right fixed column of the grid
	 */
	protected AbstractFixedColumn m_rightFixedColumn;
	/**
	 * The scrollbar responsible for scrolling records in the grid
	 */
	private DataScrollBar m_dataScrollBar;
	/**
	 * The height, in pixels of the tallest widget in a single row.
	 */
	protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
	/**
	 * Array holding a single element specifying the number of frozen columns. It is passed by reference to keep track
	 * of this value.
	 */
	protected int[] m_noOfFreezedColumns = new int[1];
	/**
	 * The interface that clients may implement when they are expecting grid events.
	 */
	private IGridListener m_gridListener;
	/** True if a row command button should be placed on each row */
	private boolean m_useRowCommand = false;
	/** Specifies the row command icon, if m_useRowCommand is true */
	private ImageIcon m_rowIcon = null;
	/** The ID of the command to be tied to the button or hyperlink on each row, if m_useRowCommand is true */
	private String m_commandId;
	/** Specifies the row command icon rollover image, if m_useRowCommand is true */
	private ImageIcon m_rowRollOverIcon = null;
	/** Specifies the tooltip for the row command, if m_useRowCommand is true */
	private String m_rowTooltip = "";
	/** If there's a command, this specifies if it's a pushbutton so it can size accordingly */
	private boolean m_rowUseIcon = false;
	/** Holds the row header components, the first column of buttons in a grid */
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();
	/** A reference to the WEBTOP form that indirectly contains this grid component */
	private AbstractFormWidget m_form;
	/** The list of <code>Column</code> instances describing the set of columns of this grid */
	protected Vector<Column> m_columns = new Vector<Column>();
	/** The list of column <code>Column</code> instances as initially configured */
	private Vector<Column> m_originalColumns = new Vector<Column>();
	/** Columns indexed by their order for faster access */
	private Vector<Column> m_sortedColumns = null;
	/** GridCustomizationProvider to decouple the XGrid and GridFactory class */
	private IGridCustomizationProvider m_customizationProvider;

	/** Holding a reference to the data-source providing the row/col-values. */
	protected AbstractDatasource m_dataSource;

	/**
	 * When set, the customization provider is not applied on initialization.
	 */
	private boolean m_customize = false;

	/**
	 * Compared with Column.m_sorted to pick the sort direction passed to the listener; any other
	 * non-zero value counts as descending.
	 */
	private static int ASCENDING = 1;

	/**
	 * Specifies if the grid is in NCRS mode.
	 */
	private boolean m_ncrsMode = false;
	
	/** 
	 * Specifies if the grid is selectable. 
	 */
	private boolean m_selectable;

	/**
	 * Specifies if the grid is to be filled out
	 */
	private boolean m_fillOut = true;

	/**
	 * Fill panels of the scroll part, indexed by row
	 */
	private ArrayableVector<JPanel> m_fillColumnPanels = new ArrayableVector<JPanel>();

	/**
	 * Fill panels of the fixed right part, indexed by row
	 */
	private ArrayableVector<JPanel> m_fillColumnFixedRightPanels = new ArrayableVector<JPanel>();

	/**
	 * Specifies if this component can be a source of a drag event, I.E. the source of 'dragged' data
	 */
	private boolean m_dragEnabled;

	/**
	 * Specifies if this component can be a drop target for dragged data
	 */
	private boolean m_dropEnabled;

	/**
	 * A <code>DragHandler</code> instance that takes care of the transfer of data and the selection of draggable
	 * components during a drag'n'drop operation
	 */
	private SessionDragHandler m_dragHandler;

	/**
	 * If <code>true</code>, a resize listener is installed when the grid is initialized
	 */
	private boolean m_toTellDataSourceTheNumberOfRowsToCreate;

	/**
	 * A Set containing the focusable widgets of the grid together with their grid positions.
	 */
	private ComponentSet m_gridComponentSet = new ComponentSet();

	protected GridHeaderFactory headerFactory;

	/**
	 * Grid menu button associated with the grid.
	 */
	private JComponent m_gridButton;

	/**
	 * Filter button associated with the grid.
	 */
	private JComponent m_filterButton;

	public void setScrollValue(int value)
	{
		if (m_dataScrollBar instanceof RelativeScrollBar)
		{
			((RelativeScrollBar) m_dataScrollBar).setValue(value);
		}
	}

	public void setScrollDisabled(boolean disabled)
	{
		if (m_dataScrollBar instanceof RelativeScrollBar)
		{
			((RelativeScrollBar) m_dataScrollBar).setDisabled(disabled);
		}
	}

	public void setScrollExtent(int extent)
	{
		if (m_dataScrollBar instanceof RelativeScrollBar)
		{
			((RelativeScrollBar) m_dataScrollBar).setScrollExtent(extent);
		}
	}

	/**
	 * Block/release any further events from the grid's scrollbar.
	 * 
	 * @param block
	 *            block if true, release otherwise.
	 */
	public void blockScrollbarEvents(boolean block)
	{
		if (m_dataScrollBar instanceof RelativeScrollBar)
		{
			((RelativeScrollBar) m_dataScrollBar).setAdjustable(!block);
		}
	}

	/**
	 * Checks if this XGrid owns the focus
	 * 
	 * @return true if the permanent focus owner lies within this grid
	 */
	private boolean containsFocusOwner()
	{
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

		if (null == owner)
			return false;

		Component parent = owner;
		// The walk stops at the first enclosing form widget, so focus inside a form nested in this
		// grid does not count as the grid's.
		while (!(parent instanceof AbstractFormWidget) && (parent != this) && (parent != null))
		{
			parent = parent.getParent();
		}

		if (parent == this)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Component getComponentToGainFocus()
	{
		// If the first row header is missing or not focusable, this function returns null
		RowHeader header = m_rowHeaders.getElementAt(0);
		if (header != null && header.isFocusable())
		{
			return header;
		}

		return null;
	}

	public void mouseWheelMoved(MouseWheelEvent evt)
	{
		// The values 1/2 and 8/4 are passed to scrollRecs as given; one record step is scrolled
		// per wheel event, whatever the rotation amount.
		int scrollDirection = (evt.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) ? 1 : 2;
		int dir = (evt.getWheelRotation() < 0) ? 8 : 4;
		m_dataScrollBar.scrollRecs(scrollDirection, dir, 1);
	}

	public void mouseClicked(MouseEvent e2)
	{
		// Focus is requested only when it is not already inside the grid, so a click does not take
		// focus away from a cell.
		if (!containsFocusOwner())
		{
			requestFocus();
		}
	}

	public void mouseEntered(MouseEvent e2)
	{
	}

	public void mouseExited(MouseEvent e2)
	{
	}

	public void mouseReleased(MouseEvent e2)
	{
	}

	public void mousePressed(MouseEvent e2)
	{
	}

	/**
	 * Sets the customization provider of this grid. It is applied to the <code>Column</code> instances and the number
	 * of frozen columns on initialization.
	 * 
	 * @param provider
	 *            an <code>IGridCustomizationProvider</code>
	 */
	public void setGridCustomizationProvider(IGridCustomizationProvider provider)
	{
		m_customizationProvider = provider;
	}

	public void initialize()
	{
		// keep a copy of the list of columns as initially configured
		int size = m_columns.size();
		for (int i = 0; i < size; i++)
		{
			Column column = (Column) m_columns.elementAt(i);
			m_originalColumns.insertElementAt(column.cloneColumn(), i);
		}

		// When m_customize is set, the provider is skipped and the columns are used as configured.
		if (m_customizationProvider != null && m_customize == false)
		{
			m_customizationProvider.applyCustomization(m_columns, m_noOfFreezedColumns);
		}
		// Sorted columns must be built before the header and before any rowAdded call, because
		// rowAdded iterates m_sortedColumns.
		initializeVisibleSortedColumns();

		createHeader();

		if (m_toTellDataSourceTheNumberOfRowsToCreate)
		{
			addResizeListener();
		}
		m_initialized = true;

		// Unless the tab page has a modal top form, bind Escape to move the focus to the row header
		// of the focused cell's row
		if (m_form != null && m_form.getTabPage() != null && !m_form.getTabPage().hasModalTopForm())
		{
			InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escRow");
			ActionMap actionMap = getActionMap();
			actionMap.put("escRow", new AbstractAction()
			{
				public final void actionPerformed(ActionEvent e)
				{
					if (m_form != null && m_form.getFocusManager() != null)
					{
						XWidget focused = m_form.getFocusManager().getCurrentXWidget();
						// Negative row numbers, such as the total row's -1, get no row-header
						// focus.
						if (focused != null && focused.isInGrid() && focused.getRowNumber() >= 0)
						{
							getRowHeader(focused.getRowNumber()).requestFocus();
						}
					}
				}
			});
		}

	}
	
	public boolean isInitialized()
	{
		return m_initialized;
	}

	/**
	 * Set the grid menu button.
	 * 
	 * @param button
	 */
	public void setGridButton(JComponent button)
	{
		// if we already created a button
		if(m_gridButton != null && m_gridButton.getParent() != null)
		{
			JComponent container = (JComponent) m_gridButton.getParent();
			// remove the button from the parent
			container.remove(m_gridButton);
			// add the new button to the container
			container.add(button, BorderLayout.CENTER);
			container.validate();
		}
		
		// assign the new button as grid menu button
		m_gridButton = button;
		m_gridButton.setBorder(new EmptyBorder(0,1,0,1));
		// Test names use m_form, so in GUI test mode the form must be set before this call.
		if (Webtop.inGuiTestMode())
			m_gridButton.setName(m_form.getTestId() + "_gridMenuButton" + getTabNumber());
	}

	/**
	 * Set the filter button.
	 * 
	 * @param button
	 */
	public void setFilterButton(JComponent button)
	{
		// if we already created a button
		if(m_filterButton != null && m_filterButton.getParent() != null)
		{
			JComponent container = (JComponent) m_filterButton.getParent();
			// remove the button from the parent
			container.remove(m_filterButton);
			// add the new button to the container
			container.add(button, BorderLayout.CENTER);
			container.validate();
		}

		// assign the new button as filter button
		m_filterButton = button;
		m_filterButton.setBorder(new EmptyBorder(0,1,0,1));
		if (Webtop.inGuiTestMode())
			m_filterButton.setName(m_form.getTestId() + "_filterMenu" + getTabNumber());
	}

	/**
	 * Sets the NCRS mode flag of this grid.
	 */
	public void setNCRSMode(boolean mode)
	{
		m_ncrsMode = mode;
	}

	/**
	 * Sets if the grid is to be filled out
	 * 
	 * @param fillOut
	 *            <code>true</code> if the remaining space is to be filled out, <code>false</code> otherwise
	 */
	public void setFillOut(boolean fillOut)
	{
		m_fillOut = fillOut;
	}

	/**
	 * Sets the grid's transfer handler; only a <code>SessionDragHandler</code> is accepted
	 * 
	 * @param transferHandler
	 *            a <code>TransferHandler</code>
	 */
	@Override
	public void setTransferHandler(TransferHandler transferHandler)
	{
		// Any other kind of handler is ignored, which keeps m_dragHandler and the component's
		// handler the same.
		if (transferHandler instanceof SessionDragHandler)
		{
			super.setTransferHandler(transferHandler);
			m_dragHandler = (SessionDragHandler) transferHandler;
		}
	}

	public void refreshGrid()
	{
		// When the data source holds every row, sorted columns are sorted again through the
		// listener before rebuilding; otherwise only the cached widgets are cleared.
		if (m_dataSource.holdsCompleteDataSet())
		{
			int size = m_columns.size();
			for (int i = 0; i < size; i++)
			{
				Column column = (Column) m_columns.elementAt(i);
				if (column.isSorted() != 0)
				{
					m_gridListener.sortColumn(column.m_colName, column.m_sorted == ASCENDING);
				}
				// Cached widgets are dropped so that rebuildGrid creates fresh ones for each row.
				column.m_columnWidgets.removeAllElements();
			}
			rebuildGrid();
		}
		else
		{

			int size = m_columns.size();
			for (int i = 0; i < size; i++)
			{
				Column column = (Column) m_columns.elementAt(i);
				column.m_columnWidgets.removeAllElements();
			}

			rebuildGrid();
		}
	}

	/**
	 * Sets GridDragEnabled to allow dragging
	 * 
	 * @param dragEnabled
	 *            <code>true</code> drag enabled, <code>false</code> drag disabled
	 */
	public void setDragEnabled(boolean dragEnabled)
	{
		m_dragEnabled = dragEnabled;
	}

	/**
	 * Returns if this grid is drag enabled or not
	 * 
	 * @return GridDragEnabled
	 */
	public boolean isDragEnabled()
	{
		return m_dragEnabled;
	}

	/**
	 * Sets GridDropEnaled to allow dropping
	 * 
	 * @param dropEnabled
	 *            <code>true</code> drop enabled, <code>false</code> drop disabled
	 */
	public void setDropEnaled(boolean dropEnabled)
	{
		m_dropEnabled = dropEnabled;
	}

	/**
	 * Returns if this grid is drop enabled or not
	 * 
	 * @return GridDropEnabled
	 */
	public boolean isDropEnabled()
	{
		return m_dropEnabled;
	}

	public void rowRemoved(int rowToRemove)
	{
		int size = m_columns.size();
		for (int i = 0; i < size; i++)
		{
			Column column = (Column) m_columns.elementAt(i);

			ArrayableVector<JComponent> v = column.m_columnWidgets;
			// Rows past a column's cached widgets are ignored, so removing a row that has no
			// widget yet does nothing.
			if (v.getSize() > rowToRemove)
			{
				v.removeElementAt(rowToRemove);
			}
		}
	}

	public void rowAdded(final int a_row)
	{

		// Rows from MAX_ROWS - 2 upward get no widgets here; totalRowAdded places the total row at
		// gridy MAX_ROWS - 2, so data rows must stay below it.
		if (a_row >= MAX_ROWS - 2)
			return;

		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.fill = GridBagConstraints.BOTH;
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		gbc1.gridwidth = 1;
		gbc1.gridheight = 1;
		gbc1.gridx = 0;
		gbc1.gridy = a_row;
		gbc1.weightx = 0.0;
		gbc1.weighty = 0.0;
		gbc1.ipady = 0;
		RowHeader rowHeader = getRowHeader(a_row);
		// Row headers are placed in the frozen panel at x 0 and join the focus set only for
		// selectable grids; the header is still created or re-initialized in any case.
		if (m_selectable)
		{
			m_gridComponentSet.add(rowHeader, gbc1.gridx, gbc1.gridy);
			addComponentToPanel(m_freezedPart, rowHeader, gbc1);
			rowHeader.repaint();
		}

		handleGridSpecificRowAdded(a_row);

		Iterator<Column> iter = m_sortedColumns.iterator();
		while (iter.hasNext())
		{
			Column column = (Column) iter.next();

			if (column != null && isDatasourceShowing(column))
			{
				// Column order is used as the grid x position; frozen cells shift one right
				// because column 0 of the frozen panel holds the row header.
				gbc1.gridx = column.m_order;
				Component w = column.createWidget(a_row);
				// The focus set always records order + 1, so set positions match the frozen panel
				// layout even for non-frozen columns.
				if (w.isFocusable())
					m_gridComponentSet.add(w, gbc1.gridx + 1, gbc1.gridy + 0);

				// Example: with 2 frozen columns, orders 0 and 1 go to the frozen panel at x 1 and
				// 2, and order 2 goes to the scroll panel at x 2.
				if (gbc1.gridx < m_noOfFreezedColumns[0])
				{
					gbc1.gridx++;
					addComponentToPanel(m_freezedPart, w, gbc1);
				}
				else
				{
					addComponentToPanel(m_nonfreezedPart, w, gbc1);
					if (w instanceof XWidget)
					{
						final XWidget widget = (XWidget) w;
						// The component count right after adding marks this widget's position in
						// the panel; panelKeyPress searches backwards or forwards from it for the
						// same field in the previous or next row.
						final int compCount = m_nonfreezedPart.getComponentCount();
						widget.addKeyListener(new KeyListener()
						{
							public void keyReleased(KeyEvent e)
							{
							}

							/**
							 * Moves the focus up or down within the column on arrow keys
							 */
							public void keyPressed(KeyEvent e)
							{
								if (widget.isEnabled() && !widget.isDisplayOnly() && !widget.isAutoCompleteVisible())
								{
									panelKeyPress(m_nonfreezedPart, widget, a_row, e, compCount);
								}
							}

							public void keyTyped(KeyEvent e)
							{
							}
						});

						// The label is not added to any container; it exists only to link the
						// column name to the widget's main component.
						if (getFramework().isAccessibility())
						{
							// assigning a dummy JLabel carrying the column name
							JLabel label = new JLabel(column.m_name);
							label.setLabelFor(widget.getMainComponent());
						}
					}
				}
			}
		}

		// size the row according to its tallest widget
		adjustRowToBiggestWidget(a_row);

		// REMAINDER with weightx 1.0 makes the fill panel take the rest of the row's width, so the
		// row stretches to the panel's right edge.
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		gbc1.gridx++;
		gbc1.weightx = 1.0;

		// The fill panel is cached per row index, so a row added again reuses its panel instead of
		// building a new one.
		JPanel scrollPartFillPanel = getScrollPartFillPanel(m_dataSource.getFieldRow(a_row), a_row);
		addComponentToPanel(m_nonfreezedPart, scrollPartFillPanel, gbc1);


		// Layout runs only once, for the first row, so that the row structure is correct without
		// re-laying out on every added row.
		if (!m_firstrowadded)
		{
			this.m_firstrowadded = true;

			// make sure that row structure is correct on the first time
			// but only call when the first record is added
			layoutGrid();
		}
	}

	protected void handleGridSpecificRowAdded(int rowIndex)
	{
		m_rightFixedColumn.handleRowAddedEvent(rowIndex);
	}

	/**
	 * Sets the selected property for each row header in this grid
	 */
	private void setAllRowSelection(boolean isSelected)
	{
		Enumeration enumeration = m_rowHeaders.elements();
		while (enumeration.hasMoreElements())
		{
			RowHeader header = (RowHeader) enumeration.nextElement();
			if (header.isSelected() != isSelected)
			{
				header.setSelected(isSelected);
			}
		}
		repaint();
	}

	/**
	 * Deactivates any column-selection previously set
	 */
	private void clearColumnSelection()
	{
		Enumeration enumeration = m_columns.elements();
		while (enumeration.hasMoreElements())
		{
			Column column = (Column) enumeration.nextElement();
			if (column.isSelected())
			{
				column.setSelected(false);
			}
		}
		repaint();
	}

	/**
	 * Initializes the set of visible columns, order by their appearance (left to right) in this grid
	 */
	private void initializeVisibleSortedColumns()
	{
		// NOTE: assuming that 'm_columns' has been already populated when this method is called
		m_sortedColumns = new Vector<Column>();
		// The vector is sized to every column, so each visible column can be stored at index
		// m_order. Hidden columns leave null gaps, which rowAdded skips. An m_order at or beyond
		// the column count throws.
		m_sortedColumns.setSize(m_columns.size());
		Iterator<Column> iter = m_columns.iterator();
		while (iter.hasNext())
		{
			Column column = (Column) iter.next();
			if (column.isVisible())
			{
				// This indexing requires each visible column's m_order to be unique and below
				// m_columns.size().
				m_sortedColumns.setElementAt(column, column.m_order);
			}
		}
	}

	/**
	 * Returns if the column is dynamically visible via datasource field visibility
	 * 
	 * @param column
	 *            a <code>Column</code>
	 * @return <code>boolean</code> true if visible, false otherwise
	 */
	protected boolean isDatasourceShowing(Column column)
	{
		boolean visible = true;
		if (m_dataSource != null && column != null)
		{
			// Visibility is read from field row 0 only, so it is decided per column and not per
			// row.
			AbstractDatasource.Field field = m_dataSource.getField(0, column.m_colName);
			if (field != null)
			{
				visible = field.isVisible();
			}
		}
		return visible;
	}

	/**
	 * Return the header for a row. If one exists, it is re-initialized and used. Otherwise one is created and added
	 * to the row headers array.
	 * 
	 * @param rowNumber
	 *            the row number.
	 * @return The header for the row.
	 */
	private RowHeader getRowHeader(int rowNumber)
	{
		RowHeader header = null;

		// A missing header is created and stored at that index. An existing header is
		// re-initialized for the row, so headers are reused when rows are rebuilt.
		if ((m_rowHeaders == null) || (rowNumber >= m_rowHeaders.getSize()) || (m_rowHeaders.getElementAt(rowNumber) == null))
		{
			header = headerFactory.createRowHeader(rowNumber);
			m_rowHeaders.setElementAt(header, rowNumber);
		}
		else
		{
			header = (RowHeader) m_rowHeaders.getElementAt(rowNumber);
			header.init(rowNumber);
		}
		return header;
	}

	/**
	 * Returns a <code>JPanel</code> without specific size nor border to be placed as the least cell on any row,
	 * besdies the row header
	 * 
	 * @param fieldRow
	 *            the <code>AbstractDatasource.FieldRow</code> corresponding to the row for which the fill-panel is being
	 *            created
	 * @param rowIndex
	 *            the row rowIndex for which the fill-panel is being built
	 * @return a <code>JPanel</code>
	 */
	private JPanel getScrollPartFillPanel(AbstractDatasource.FieldRow fieldRow, int rowIndex)
	{

		return getFillPanel(m_fillColumnPanels, fieldRow, rowIndex, true);
	}

	/**
	 * Returns a <code>JPanel</code> without specific size nor border to be placed as the least cell on any row, besdies
	 * the row header or at the right of all XGrid cells
	 * 
	 * @param fieldRow
	 *            the <code>AbstractDatasource.FieldRow</code> corresponding to the row for which the fill-panel is being
	 *            created
	 * @param rowIndex
	 *            the row rowIndex for which the fill-panel is being built
	 * 
	 * @return a <code>JPanel</code>
	 */
	private JPanel getFixedRightFillPanel(AbstractDatasource.FieldRow fieldRow, int rowIndex)
	{
		JPanel fbPanel = getFillPanel(m_fillColumnFixedRightPanels, fieldRow, rowIndex, isFixedRightPanelActive());
		if (isFixedRightPanelActive())
		{
			addDataSourceListeners(fbPanel);
		}
		return fbPanel;
	}

	/**
	 * Returns if the fixed right panel (if any) is 'active' or not. By default it is always active.
	 * 
	 * @return true if the fixed right panel is active
	 */
	protected boolean isFixedRightPanelActive()
	{
		return true;
	}

	/**
	 * Returns a panel to be used for as fill panel in the scroll-part or fixed-right part ot this XGrid for the
	 * <code>rowIndex</code> th row
	 * 
	 * @param array
	 *            an <code>ArrayableVector</code>, holding the fill panels to search for
	 * @param fieldRow
	 *            the <code>AbstractDatasource.FieldRow</code> corresponding to the row for which the fill-panel is being
	 *            created
	 * @param rowIndex
	 *            the row rowIndex for which the fill-panel is being built
	 * @param activate
	 *            <code>true</code> to create an active fill panel if there was none, <code>false</code> otherwise
	 * @return the fill <code>JPanel</code>
	 */
	private JPanel getFillPanel(ArrayableVector<JPanel> array, AbstractDatasource.FieldRow fieldRow, int rowIndex, boolean activate)
	{
		JPanel panel = null;
		// Creates the panel when the index is past the end or the slot is empty; otherwise the
		// cached panel is returned and the activate flag is ignored.
		if ((rowIndex > array.getSize() - 1) || (array.getElementAt(rowIndex) == null))
		{
			panel = createFillPanel(fieldRow, rowIndex, activate);
			array.setElementAt(panel, rowIndex);
		}
		else
		{
			panel = (JPanel) array.getElementAt(rowIndex);
		}
		return panel;
	}

	/**
	 * Returns a new fill panel for this grid
	 * 
	 * @param fieldRow
	 *            the row's <code>AbstractDatasource.FieldRow</code> instance (This is needed for row coloring!)
	 * @param rowIndex
	 *            the row of this new panel
	 * @param activate
	 *            true if activated, false otherwise
	 * @return a <code>JPanel</code>
	 */
	protected JPanel createFillPanel(AbstractDatasource.FieldRow fieldRow, int rowIndex, boolean activate)
	{
		if (activate)
		{
			return createActiveRowFillPanel(fieldRow, rowIndex);
		}
		else
		{
			return createUnactiveRowFillPanel(null, rowIndex);
		}
	}

	/**
	 * Returns a new 'active' row-fill-panel that passes mouse events to the row header and supports drag and drop.
	 * 
	 * @param fieldRow
	 * @param rowNumber
	 * @return the fill panel
	 */
	protected JPanel createActiveRowFillPanel(AbstractDatasource.FieldRow fieldRow, int rowNumber)
	{
		JPanel panel = createUnactiveRowFillPanel(fieldRow, rowNumber);
		if (Webtop.inGuiTestMode())
		{
			panel.setName(new StringBuilder().append(m_form.getTestId()).append("_f").append(getTabNumber())
					.append("_fill").append("_").append(rowNumber).toString());
		}
		// The row header must already exist for this row, as rowAdded ensures through
		// getRowHeader, because it receives the fill panel's mouse events and serves as the drag
		// gesture listener.
		RowHeader rowheadertemp = (RowHeader) m_rowHeaders.getElementAt(rowNumber);
		panel.addMouseListener(rowheadertemp);
		makeComponentDragEnabled(panel, rowheadertemp, isDropEnabled(), isDragEnabled());
		return panel;
	}

	/**
	 * Returns a new disabled row-fill-panel whose background falls back to the <code>FieldRow</code>'s row color
	 * 
	 * @param a_fieldRow
	 * @param rowNumber
	 * @return the fill panel
	 */
	protected JPanel createUnactiveRowFillPanel(final AbstractDatasource.FieldRow a_fieldRow, final int rowNumber)
	{
		JPanel tempFillPanel = new JPanel()
		{
			private Color curBgColor;

			/**
			 * Uses the row color when no color is given and skips setting the same color again
			 */
			@Override
			public void setBackground(Color c)
			{
				// A null color falls back to the row color, so clearing the background keeps the
				// row coloring.
				if (c == null && a_fieldRow != null)
				{
					c = a_fieldRow.getRowColor();
				}

				// Setting the same color again is skipped, which avoids needless repaints; null is
				// always passed through.
				if (c == null || !c.equals(curBgColor))
				{
					super.setBackground(c);
					curBgColor = c;
				}
			}
		};
		tempFillPanel.setBorder(getDummyCellBorder4UI());
		tempFillPanel.setEnabled(false);
		return tempFillPanel;
	}

	/**
	 * Sets the provided <code>component</code> enables for mouse-dragging
	 * 
	 * @param component
	 *            a <code>JComponent</code>
	 * @param dragGestureRecognizer
	 *            a <code>DragGestureListener</code> for this <code>component</code>
	 * @param enableDrop
	 *            true to make the component a drop target
	 * @param enableDrag
	 *            true to make the component a drag source
	 */
	private void makeComponentDragEnabled(JComponent component, DragGestureListener dragGestureRecognizer,
			boolean enableDrop, boolean enableDrag)
	{

		// Without a SessionDragHandler set through setTransferHandler, no drag or drop is
		// installed, whatever the flags say.
		if (m_dragHandler != null)
		{
			component.setTransferHandler(m_dragHandler);
			if (enableDrop)
			{
				new DropTarget(component, m_dragHandler);
			}

			if (enableDrag)
			{
				DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(component,
						m_dragHandler.getSourceActions(component), dragGestureRecognizer);
			}
		}
	}

	/**
	 * Computes the number of rows that fit into the given height, at least 2.
	 * 
	 * @return the number of rows for the grid
	 */
	public int getNoOfRows(int height)
	{
		// Example: height 100 with a record size of 21 gives floor(4.76) = 4 rows; a height below
		// two records still gives 2.
		return Math.max(2, (int) Math.floor(((double) height) / ((double) getRecordSize())));
	}

	protected int getRecordSize()
	{
		return m_tallestWidgetInRow;
	}

	public void rowChangeCompleted()
	{
	}

	/**
	 * Handle up-arrow-key and down-arrow-key press events in the grid cells respectively
	 */
	private void panelKeyPress(JPanel panel, XWidget w, int a_row, KeyEvent ke, int compCount)
	{
		if (!w.handleUpDownByGrid())
			return;

		if (ke.getKeyCode() == KeyEvent.VK_UP && !ke.isAltDown()) // Up
		{
			if (a_row == 0)
			{
				return; // we are at top
			}

			String fieldName = w.getFieldName();
			// Get the next component (previous row) on the grid which
			// matches in fieldName, and request focus on it.
			for (int i = compCount - 2; i > 0; --i)
			{
				Component c = panel.getComponent(i);
				if (xWidgetKeyPress(c, fieldName))
				{
					break;
				}
			}
		}
		else if (ke.getKeyCode() == KeyEvent.VK_DOWN && !ke.isAltDown()) // Down
		{
			// The bottom is taken from the data source row count, so the focus does not move past
			// the last record.
			if (a_row == m_dataSource.getRowCount() - 1)
			{
				return; // we are at bottom
			}

			String fieldName = w.getFieldName();
			// Get the next component (next row) on the grid which
			// matches in fieldName, and request focus on it.
			for (int i = compCount; i < panel.getComponentCount() - 1; ++i)
			{
				Component c = panel.getComponent(i);
				if (xWidgetKeyPress(c, fieldName))
				{
					break;
				}
			}
		}
	}

	/**
	 * Implements generic mechanism to respond to up and down arrow keys.
	 * 
	 * @param c
	 *            component to consider responding with focus request.
	 * @param fieldName
	 *            field name we're looking for in the component.
	 * @return true if we responded, false otherwise.
	 */
	private boolean xWidgetKeyPress(Component c, String fieldName)
	{
		if (c instanceof XWidget && fieldName.equals(((XWidget) c).getFieldName()) && ((XWidget) c).isEnabled()
				&& !((XWidget) c).isDisplayOnly())
		{
			c.requestFocus();
			return true;
		}
		return false;
	}

	public void totalRowAdded()
	{
		// ///////////////////////////////////////////////////////
		// Total Row.
		// ///////////////////////////////////////////////////////
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.fill = GridBagConstraints.BOTH;
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		gbc1.gridwidth = 1;
		gbc1.gridheight = 1;
		gbc1.gridx = 0;
		// The total row always sits at gridy MAX_ROWS - 2, the slot that rowAdded leaves free.
		gbc1.gridy = MAX_ROWS - 2;
		gbc1.weightx = 0.0;
		gbc1.weighty = 0.0;
		gbc1.ipady = 0;

		Enumeration enumeration = m_columns.elements();
		while (enumeration.hasMoreElements())
		{
			Column column = (Column) enumeration.nextElement();
			if (column.isVisible())
			{
				gbc1.gridx = column.m_order;
				// Row index -1 asks the column for a total-row widget rather than a data-row
				// widget.
				Component w = column.createWidget(-1);
				if (w.isFocusable())
					m_gridComponentSet.add(w, gbc1.gridx + 1, gbc1.gridy + 0);

				if (gbc1.gridx < m_noOfFreezedColumns[0])
				{
					gbc1.gridx++;
					addComponentToPanel(m_freezedPart, w, gbc1);
				}
				else
				{
					addComponentToPanel(m_nonfreezedPart, w, gbc1);
				}
			}
		}

		adjustRowToBiggestWidget(gbc1.gridy);
	}


	/**
	 * Set the row command display information and update the row headers accordingly.
	 * 
	 * @param a_rowIcon
	 * @param a_rowRollOverIcon
	 * @param a_rowTooltip
	 */
	public void setRowCommandIconAndTooltip(ImageIcon a_rowIcon, ImageIcon a_rowRollOverIcon, String a_rowTooltip,
			String a_commandId, boolean a_useIcon)
	{
		m_rowIcon = a_rowIcon;
		m_rowRollOverIcon = a_rowRollOverIcon;
		m_rowTooltip = a_rowTooltip;
		m_commandId = a_commandId;
		m_rowUseIcon = a_useIcon;
		for (Enumeration e = m_rowHeaders.elements(); e.hasMoreElements();)
		{
			RowHeader header = (RowHeader) e.nextElement();
			if (header != null)
			{
				header.updateRowCommand();
			}
		}
	}

	public void setUseRowCommandIfPresent()
	{
		m_useRowCommand = true;
	}
}
