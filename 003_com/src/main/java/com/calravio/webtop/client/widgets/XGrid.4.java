package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the Table that can be populated with Fields between Groups.
 * <p>
 * Columns can be frozen and rearranged, and the customizations can be saved
 * or reset.
 */

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener,
		MouseListener, FrameworkReferent {

	private boolean m_initialized = false;

	/**
	 * The number of rows in the grid layout; the bottom fillers go in the last
	 * one.
	 */
	protected int MAX_ROWS;

	/**
	 * The scroll pane holding the column header parts and the rows.
	 */
	protected GridScrollPane m_scrollPane;

	/**
	 * The part of Grid containing
	 * <code>ColumnHeader</code> objects representing a column(or two) not be
	 * scrolled horizontally.
	 */
	protected JPanel m_frozenColumnHeaderPart;

	/**
	 * The part of the grid holding the cells that are not scrolled
	 * horizontally.
	 */
	protected JPanel m_frozenPart;

	/**
	 * The part of Grid containing
	 * <code>ColumnHeader</code> objects representing the columns that are
	 * scrolled horizontally.
	 */
	protected JPanel m_slidableColumnHeaderPart;

	/**
	 * The part of the grid holding the cells that are scrolled horizontally.
	 */
	protected JPanel m_slidablePart;

	/**
	 * The column pushed to the far right of the grid, filling the space beyond
	 * the last column.
	 */
	protected AbstractFixedColumn m_rightFixedColumn;

	/**
	 * The number of frozen columns, held in element 0.
	 */
	protected int[] m_noOfFrozenColumns = new int[1];

	/**
	 * Set when the grid has customizations that are not saved yet.
	 */
	private boolean m_customizationDirty = false;

	private boolean m_columnOrderCustomized = false;

	/**
	 * The form this grid belongs to.
	 */
	private AbstractFormWidget m_form;

	/**
	 * This Vector holds a list of all the columns in this Grid.
	 */
	protected Vector<Column> m_columns = new Vector<Column>();

	/**
	 * This Vector holds a reference of original order of columns in this Grid.
	 */
	private Vector<Column> m_originalColumns = new Vector<Column>();

	private Vector<Column> m_sortedColumns = null;

	/**
	 * A grid refers to an instance of this class to help it record changes made
	 * to itself.
	 */
	private IGridCustomizationProvider m_customizationProvider;

	/**
	 * This is the index of the last non-virtual column, -1 when not known.
	 */
	private int m_lastRealColumn = -1;

	/**
	 * This Hashtable holds a list of all the fields being placed in the grid
	 * header
	 */
	private Hashtable<String, XWidget> m_headerFields = new Hashtable<String, XWidget>();

	/**
	 * The number of initial hidden columns in the grid.
	 */
	private int m_initialHiddenColumns = 0;

	protected AbstractDatasource m_dataSource;

	protected ColumnHeader m_upperLeftColumnHeader = null;

	private boolean m_selectable;

	private static Cursor s_columnCursor;

	private static Cursor s_rowCursor;

	private Vector<IDataSourceListener> m_currentDataSourceListeners = new Vector<IDataSourceListener>();

	protected Framework m_framework;
	protected GridHeaderFactory headerFactory;

	private boolean hasMandatoryFields = Boolean.FALSE;

	public Column addColumn(String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize,
			boolean a_visible, boolean a_hasSmartLink, boolean a_initialHidden, boolean a_isCDF, int pixels) {
		Column column = headerFactory.createColumn(a_description, a_columnName, a_group, a_size, a_maxSize, a_visible,
				a_hasSmartLink, a_initialHidden);
		column.setCDF(a_isCDF);
		column.setSizeInPx(pixels);
		addToOriginalsIfNeeded(column);
		return column;
	}

	public void addOriginalColumns() {
		// Only columns beyond the ones already recorded are cloned. This makes repeated calls add
		// each new column once and leave existing originals untouched.
		int i = m_originalColumns.size();
		for (int size = m_columns.size(); i < size; i++) {
			Column col = m_columns.elementAt(i);
			col = col.cloneColumn();
			m_originalColumns.insertElementAt(col, i);
		}
	}

	/**
	 * Before initialization, the originals are taken in bulk by addOriginalColumns. Afterwards,
	 * each added column is recorded here as a clone, so later order changes on it do not affect
	 * the original.
	 */
	private void addToOriginalsIfNeeded(Column a_col) {
		if (m_initialized) {
			m_originalColumns.add(a_col.cloneColumn());
		}
	}

	protected Column addColumn(XCharacterGroup a_fieldGroup) {
		Column col = headerFactory.createColumn("Character group", "chargroup", null, 1, 1, true, false, false);
		col.setTypeToCharacterGroup(a_fieldGroup);
		addToOriginalsIfNeeded(col);
		return col;
	}

	/**
	 * Creates an edit field for the grid header and registers it under its
	 * column name.
	 * 
	 * @param a_dataSource
	 *            the datasource that the header field belong to.
	 * @param a_columnName
	 *            the column the Field belongs to.
	 * @param a_size
	 *            the size of the field.
	 */
	public void addGridHeaderField(AbstractDatasource a_dataSource, String a_columnName, int a_size, int a_type) {
		XEdit headerEdit = m_form.getWF().createXEdit(a_size, a_size, a_type, a_dataSource, a_columnName, null, 0, "",
				null);
		m_headerFields.put(a_columnName, headerEdit);
	}

	/**
	 * Creates a list box for the grid header and registers it under its column
	 * name.
	 * 
	 * @param a_dataSource
	 *            the datasource that the header field belong to.
	 * @param a_columnName
	 *            the column the ListBox belongs to.
	 * @param a_size
	 *            the size of the field.
	 * @param a_listItems
	 *            The list of items for the combo box.
	 */
	public void addGridHeaderListBox(AbstractDatasource a_dataSource, String a_columnName, int a_size,
			XListItem[] a_listItems, boolean a_multiSelectListbox, int a_type) {
		XListBox headerListBox = m_form.getWF().createXListBox(a_listItems, a_size, a_dataSource, a_columnName, null, 0,
				a_type, false, null, a_multiSelectListbox);
		m_headerFields.put(a_columnName, headerListBox);
	}

	/**
	 * this method is used to retrive a field inserted into the grid header this
	 * method is called from the addFieldsToColumnHeader method
	 * 
	 * @param a_columnName
	 *            the name of the column the field belongs to.
	 * @return XWidget XWidget can be any type of widget. Current implementation
	 *         include XEdit and XListBox widgets.
	 */
	private XWidget getGridHeaderFieldWidget(String a_columnName) {

		return m_headerFields.get(a_columnName);
	}

	/**
	 * When the column header viewport moves, the rows viewport is moved to the
	 * same horizontal position.
	 * 
	 * @param changeEvent
	 *            The <code>ChangeEvent</code> being exercised.
	 */
	@Override
	public void stateChanged(ChangeEvent changeEvent) {
		// Only column-header viewport moves are mirrored, so that horizontal scrolling of the
		// headers drags the rows along while the rows keep their own vertical position.
		if (m_initialized && changeEvent.getSource() == m_scrollPane.getColumnHeader()) {
			JViewport colHeaderViewPort = (JViewport) changeEvent.getSource();
			JViewport rowsViewPort = m_scrollPane.getViewport();
			Point colHeaderViewPos = colHeaderViewPort.getViewPosition();
			Point rowsViewPos = rowsViewPort.getViewPosition();
			rowsViewPos.x = colHeaderViewPos.x;
			rowsViewPort.setViewPosition(rowsViewPos);
		}
	}

	/**
	 * Creates the column headers, the filter headers and the fillers, and adds
	 * them to the header parts and the scroll pane.
	 */
	protected void createHeader() {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0;
		c.ipady = 0;
		c.weighty = 1;

		ColumnHeader upperLeft = createUpperLeftColumnHeader();
		if (m_selectable) {

			// When columns are frozen, the upper-left header spans two rows so that it covers both
			// the header row and the filter row.
			if (m_noOfFrozenColumns[0] > 0) {
				c.gridheight = 2;
			}
			c.weightx = 1;
			addComponentToPanel(m_frozenColumnHeaderPart, upperLeft, c);
			c.gridheight = 1;
		}
		c.weightx = 0;
		c.weighty = 0;
		int lastSlidablePos = createColumnHeaders(c);

		adjustColumnHeaderToBiggestWidget();

		createEasyFilterHeaders(c);

		// The filler column goes one cell past the right-most slidable header. REMAINDER then
		// makes it absorb all the leftover width and height.
		lastSlidablePos++;
		c.gridx = lastSlidablePos;
		c.gridy = 0;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;

		JLabel label = new JLabel("") {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, Framework.TEXTFIELD_HEIGHT);
			}
		};
		createNonColumnHeader(m_slidableColumnHeaderPart, label, headerFactory.createColumnHeader(), c);
		
		m_rightFixedColumn.renderColumnHeader();

		m_scrollPane.setCorner(m_framework.isInBidiMode() ?  "UPPER_RIGHT_CORNER":"UPPER_LEFT_CORNER", m_frozenColumnHeaderPart);

		addSlidableColumnHeaderPartToScrollPane();

		// Fillers at the bottom of each part

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.gridx = 0;
		// The bottom fillers go in the last layout row and take all of the vertical weight, which
		// keeps the cell rows packed at the top.
		c.gridy = MAX_ROWS - 1;
		c.weighty = 1;
		c.weightx = 0;
		c.ipady = 0;
		c.ipadx = 0;

		JPanel frozenFiller = new JPanel();
		addComponentToPanel(m_frozenPart, frozenFiller, c);

		JPanel slidableFiller = new JPanel();
		addComponentToPanel(m_slidablePart, slidableFiller, c);

		m_rightFixedColumn.createColumnBottomFiller(c);

		m_frozenColumnHeaderPart.setBorder(getDummyCellBorder4UI());
		m_slidableColumnHeaderPart.setBorder(getDummyCellBorder4UI());

		// The listener is registered last, after the header parts are in place. stateChanged also
		// ignores events until the grid is initialized.
		m_scrollPane.getColumnHeader().addChangeListener(this);
	}

	private void createNonColumnHeader(JPanel container, Component filterFillerComponent, ColumnHeader header,
			GridBagConstraints c) {
		c.gridheight = headerFactory.getCellHeightContraint();
		addComponentToPanel(container, header, c);
		c.gridy++;

		c.weightx = 1;
		c.gridheight = GridBagConstraints.REMAINDER;
		EasyFilterWidget filterFiller = headerFactory.createFilterWidget(filterFillerComponent);
		addComponentToPanel(container, filterFiller, c);
		filterFiller.setVisible(m_form.isFilterHeaderWanted());
	}

	protected int createColumnHeaders(GridBagConstraints c) {
		boolean slidableAdded = false;
		int lastSlidablePos = 0;

		if (m_framework.isMandatoryFieldIndicationOn()) {
			for (Iterator<Column> iter = m_sortedColumns.iterator(); iter.hasNext();) {
				Column column = iter.next();
				if (column != null && column.m_real) {
					String colName = column.m_colName;
					AbstractDatasource.DataColumn col = m_dataSource.getColumn(colName);
					if (col.isMandatory()) {
						hasMandatoryFields = Boolean.TRUE;
						break;
					}
				}
			}
		}

		for (Iterator<Column> iter = m_sortedColumns.iterator(); iter.hasNext();) {
			Column column = iter.next();
			if (column != null && column.m_real) {
				slidableAdded |= addColumnHeader(column, c);
				if (slidableAdded && c.gridx > lastSlidablePos) {
					lastSlidablePos = c.gridx;
				}
			}
		}
		if (slidableAdded) {
			m_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		} else {
			m_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}

		return lastSlidablePos;
	}

	protected boolean addColumnHeader(Column column, GridBagConstraints c) {
		boolean slidableAdded = false;
		c.gridx = column.m_order;

		ColumnHeader headerComponent = column.createColumnHeader();

		// A column with continuations spans its own cell plus one cell for each continuation that
		// is shown. For example, 2 continuations that are both visible and showing give a
		// gridwidth of 3.
		if (column.m_numContinuations > 0) {
			c.gridwidth = 1;
			int columnIndex = m_columns.indexOf(column);
			for (int i = 0; i < column.m_numContinuations; i++) {
				// Continuations are taken to sit directly after their column in m_columns, so the
				// continuation at position i is read at columnIndex + i + 1.
				Column col = m_columns.elementAt(columnIndex + i + 1);
				if (col.isVisible() && column.m_real && isDatasourceShowing(col)) {
					c.gridwidth++;
				}
			}
		}
		// Frozen headers are shifted one grid cell to the right because cell 0 of the frozen
		// header part holds the upper-left header. For example, with 2 frozen columns, orders 0
		// and 1 land in cells 1 and 2.
		if (c.gridx < m_noOfFrozenColumns[0]) {
			// Headers in the frozen part are placed one cell further to the right.
			c.gridx++;
			c.weightx = 1;
			addComponentToPanel(m_frozenColumnHeaderPart, headerComponent, c);
			c.weightx = 0;
		} else {
			addComponentToPanel(m_slidableColumnHeaderPart, headerComponent, c);
			slidableAdded = true;
		}
		// The constraints object is shared across calls, so gridwidth is reset here so that a wide
		// column does not widen the next header.
		c.gridwidth = 1;
		return slidableAdded;
	}

	private void createEasyFilterHeaders(GridBagConstraints c) {
		c.gridy++;

		EasyFilterWidget easyFilterComponent = null;
		EasyFilterWidget previousEasyFilterWidget = null;
		for (Iterator<Column> iter = m_sortedColumns.iterator(); iter.hasNext();) {
			Column column = iter.next();
			if (column != null && isDatasourceShowing(column)) {
				c.gridx = column.m_order;
				easyFilterComponent = column.createEasyFilterComponent();
				if (easyFilterComponent != null) {
					if (previousEasyFilterWidget != null) {
						easyFilterComponent.setPreviousEasyFilterWidget(previousEasyFilterWidget);
					}
					Component[] components = easyFilterComponent.getComponents();
					for (int i = 0; i < components.length; i++) {
						Component component = components[i];
						m_filterComponentSet.add(component, c.gridx, c.gridy, i);
					}

					// The same one-cell shift as for the column headers keeps each filter widget
					// under its own header in the frozen part.
					if (c.gridx < m_noOfFrozenColumns[0]) {
						c.gridx++;
						addComponentToPanel(m_frozenColumnHeaderPart, easyFilterComponent, c);
					} else {
						addComponentToPanel(m_slidableColumnHeaderPart, easyFilterComponent, c);
					}
				}
				previousEasyFilterWidget = easyFilterComponent;
			}
		}
	}

	/**
	 * Adds the given component to the designated panel, after registering it
	 * (or its sub-components) as datasource listeners.
	 * 
	 * @param a_panel
	 *            the panel to add the component to
	 * @param a_component
	 *            the component to add
	 * @param a_constraints
	 *            the <code>GridBagConstraints</code> for this panel
	 */
	protected void addComponentToPanel(JPanel a_panel, Component a_component, GridBagConstraints a_constraints) {
		addDataSourceListeners(a_component);
		a_panel.add(a_component, a_constraints);
	}

	/**
	 * A recursive method for adding Components to the DataSourceListeners
	 * vector.
	 * <p>
	 * If the <code>Component</code> is a
	 * <code>IDataSourceListener</code>, then it's added to the vector
	 * directly (once). Otherwise, if it is a <code>JComponent</code>, the
	 * process is called for all its sub-components.
	 * 
	 * @param component
	 *            a <code>Component</code> to register
	 */
	private void addDataSourceListeners(Component component) {
		// A listener is registered once and its children are not searched. Only components that
		// are not listeners are descended into.
		if (component instanceof IDataSourceListener) {
			if (m_currentDataSourceListeners.contains(component) == false) {
				m_currentDataSourceListeners.addElement((IDataSourceListener) component);
			}
		} else if (component instanceof JComponent) {
			int count = ((JComponent) component).getComponentCount();
			for (int i = 0; i < count; i++) {
				Component comp = ((JComponent) component).getComponent(i);
				addDataSourceListeners(comp);
			}
		}
	}

	protected ColumnHeader createRightColumnHeader() {
		ColumnHeader header = headerFactory.createColumnHeader();
		return header;
	}

	protected ColumnHeader createUpperLeftColumnHeader() {

		// The upper-left header is created once and then reused, so rebuilding the header does not
		// make another one.
		if (m_upperLeftColumnHeader != null) {
			return m_upperLeftColumnHeader;
		}
		m_upperLeftColumnHeader = headerFactory.createColumnHeader();
		m_upperLeftColumnHeader.createUpperLeftColumnHeader();
		return m_upperLeftColumnHeader;
	}

	/**
	 * This method adds the header fields named in the given xml into the
	 * column header. A field is only added if a header widget has been
	 * registered for its column.
	 * 
	 * @param ch
	 *            the columnheader to add the field into.
	 * @param fieldXML
	 *            the CMD xml produced stating the field name and size.
	 * @return remainingCMD xml once the field has been removed from it.
	 */
	private String addFieldsToColumnHeader(ColumnHeader ch, String fieldXML) {
		int fieldStart = 0;
		while (fieldStart != -1) {
			// The loop expects a "<field ...>name</field>" element at each start. The first pass
			// begins at 0, so the text must open with a field element. The loop stops when no
			// further "<field " follows what remains.
			int fieldStartEnd = fieldXML.indexOf(">", fieldStart);
			int fieldEnd = fieldXML.indexOf("</field>");
			String colName = fieldXML.substring(fieldStartEnd + 1, fieldEnd);
			XWidget headerWidget = getGridHeaderFieldWidget(colName);
			if (headerWidget != null) {
				ch.add(headerWidget);
				headerWidget.setBackground(ch.getBackground());
				headerWidget.setMaximumSize(new Dimension(headerWidget.getMaximumSize().width, headerWidget
						.getPreferredSize().height));
				headerWidget.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			}
			// 8 is the length of "</field>", so this cuts the text just past the closing tag of
			// the field that was just handled.
			fieldXML = fieldXML.substring(fieldEnd + 8);
			fieldStart = fieldXML.indexOf("<field ");
		}
		return fieldXML;
	}

	/**
	 * Lays out the cell parts, the right fixed column and the column header
	 * parts of the grid, and applies right-to-left orientation in bidi mode.
	 */
	public void layoutGrid() {

		m_frozenPart.doLayout();
		m_slidablePart.doLayout();
		m_slidablePart.revalidate();
		m_rightFixedColumn.doLayout();

		// The cells are laid out first so that the column headers can be synchronized with the
		// column widths before the headers are laid out.
		syncColumnHeaderWithColumns();

		m_frozenColumnHeaderPart.doLayout();
		m_slidableColumnHeaderPart.doLayout();
		m_slidableColumnHeaderPart.revalidate();
		m_rightFixedColumn.doLayout();

		// In bidi mode, right-to-left orientation is applied after layout to the whole grid, and
		// the header corner is placed in the upper-right in createHeader to match.
		if (m_framework.isInBidiMode()) {
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	/**
	 * Freezes the given <code>Column</code> and rebuilds the grid. Columns
	 * that are not real are ignored.
	 * 
	 * @param a_column
	 *            the clicked <code>Column</code>
	 * @see #defrostColumn(Column)
	 */
	void freezeColumn(Column a_column) {
		if (a_column.m_real == false) {
			return;
		}
		if (m_form.isPersonalizationDialogByBackend()) {
			freezeColumnsTheMSExcelWay(a_column);
		} else {
			freezeColumnsTheInforWay(a_column);
		}
	}

	private void freezeColumnsTheMSExcelWay(Column a_column) {
		// Everything from order 0 up to and including the clicked column becomes frozen. For
		// example, a column at order 3 with 2 continuations gives 4 + 2 = 6 frozen columns. The
		// count can only grow here; a smaller target does nothing.
		int newNoOfFrozenColumns = a_column.m_order + 1;
		if (m_noOfFrozenColumns[0] < newNoOfFrozenColumns) {
			m_customizationDirty = true;
			for (int i = 0; i < a_column.m_numContinuations; i++) {
				newNoOfFrozenColumns++;
			}
			m_noOfFrozenColumns[0] = newNoOfFrozenColumns;
			rebuildGrid();
		}
	}

	private void freezeColumnsTheInforWay(Column a_column) {
		m_customizationDirty = true;

		int currentNoOfFrozenColumns = m_noOfFrozenColumns[0];
		int newNoOfFrozenColumns = currentNoOfFrozenColumns + 1;

		// First, we change the orders in the Column objects

		moveColumn(a_column, currentNoOfFrozenColumns);

		int columnIndex = m_columns.indexOf(a_column);
		for (int i = 0; i < a_column.m_numContinuations; i++) {
			Column col = m_columns.elementAt(columnIndex + i + 1);
			moveColumn(col, newNoOfFrozenColumns);
			newNoOfFrozenColumns++;
		}

		// Now we store the new number of frozen columns
		m_noOfFrozenColumns[0] = newNoOfFrozenColumns;

		rebuildGrid();
	}

	/**
	 * Unfreezes the given <code>Column</code> and rebuilds the grid. Columns
	 * that are not real are ignored.
	 * 
	 * @param a_column
	 *            the clicked <code>Column</code>
	 */
	void defrostColumn(Column a_column) {
		if (a_column.m_real == false) {
			return;
		}
		if (m_form.isPersonalizationDialogByBackend()) {
			defrostColumnsTheMSExcelWay(a_column);
		} else {
			defrostColumnsTheInforWay(a_column);
		}
	}

	private void defrostColumnsTheMSExcelWay(Column a_column) {
		
		// Unfreezing leaves frozen only the columns to the left of the clicked one. For example,
		// order 3 leaves 3 frozen columns. This applies only when the current count is at least
		// that number.
		int newNoOfFrozenColumns = a_column.m_order;
		
		if (m_noOfFrozenColumns[0] >= newNoOfFrozenColumns) {
			m_customizationDirty = true;

			m_noOfFrozenColumns[0] = newNoOfFrozenColumns;
			rebuildGrid();
		}
	}

	private void defrostColumnsTheInforWay(Column a_column) {
		m_customizationDirty = true;

		int currentNoOfFrozenColumns = m_noOfFrozenColumns[0];
		int newNoOfFrozenColumns = currentNoOfFrozenColumns - 1;
		Column originalColumn;
		int index;

		// First, we change the orders in the Column objects
		int index1 = m_columns.indexOf(a_column);
		// The original list is indexed by the column's position in m_columns, so both vectors must
		// stay in the same element order.
		Column originalColumn1 = m_originalColumns.elementAt(index1);
		// Don't move the column past the end of the columns
		if (originalColumn1.m_order + newNoOfFrozenColumns < m_columns.size()) {
			moveColumn(a_column, originalColumn1.m_order + newNoOfFrozenColumns);
		} else {
			moveColumn(a_column, newNoOfFrozenColumns + 1);
		}

		int columnIndex = m_columns.indexOf(a_column);
		// Continuations are handled from last to first, and each one lowers the frozen count by
		// one.
		for (int i = a_column.m_numContinuations - 1; i >= 0; i--) {
			Column col = m_columns.elementAt(columnIndex + i + 1);
			index = m_columns.indexOf(a_column);
			originalColumn = m_originalColumns.elementAt(index);
			moveColumn(col, originalColumn.m_order + newNoOfFrozenColumns);
			newNoOfFrozenColumns--;
		}

		m_noOfFrozenColumns[0] = newNoOfFrozenColumns;
		rebuildGrid();
	}

	/**
	 * This method adjusts the order property of a column with respect to its
	 * peers so that, in effect, it moves over to the new order position.
	 * 
	 * @param a_column
	 *            the <code>Column</code> to be moved
	 * @param a_newOrderPosition
	 *            the order to move it to
	 */
	private void moveColumn(Column a_column, int a_newOrderPosition) {
		if (a_column.m_order == a_newOrderPosition)
			return;

		// If we're moving it to the left, all columns in between need to have
		// their col order incremented, otherwise decremented.
		int move = a_column.m_order < a_newOrderPosition ? -1 : 1;
		Enumeration<Column> columns = m_columns.elements();
		while (columns.hasMoreElements()) {
			Column col = columns.nextElement();
			// The moved column itself matches neither range, because both bounds exclude its own
			// order. It is given its new order only after the loop, so the range tests keep
			// comparing against its old order throughout.
			if ((a_newOrderPosition <= col.m_order && col.m_order < a_column.m_order)
					|| (a_column.m_order < col.m_order && col.m_order <= a_newOrderPosition)) {
				col.m_order += move;
			}
		}
		a_column.m_order = a_newOrderPosition;
		// Any real move marks the order as customized. The same-position early return above is
		// what stops a no-op call from setting this flag.
		m_columnOrderCustomized = true;
	}

	/**
	 * Returns the cursor for <i>column</i> selection.
	 * 
	 * @return a <code>Cursor</code> for column selection
	 */
	public Cursor getColumnSelectionCursor() {
		return getVerticalArrowCursor();
	}

	/**
	 * Returns the cursor for <i>row</i> selection.
	 * 
	 * @return a <code>Cursor</code> for row selection
	 */
	public Cursor getRowSelectionCursor() {
		return getHorizontalArrowCursor();
	}

	/**
	 * Creates a <code>Cursor</code> with the image of a vertical arrow and
	 * offset.
	 * 
	 * @return an image <code>Cursor</code> representing a selected column
	 * @throws IndexOutOfBoundsException
	 *             an image points off an edge
	 * @throws HeadlessException
	 */
	protected static Cursor getVerticalArrowCursor() throws IndexOutOfBoundsException, HeadlessException {
		if (s_columnCursor == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image pointer = ResourceFactory.makeIcon("webtop/client/icons/selectcolumn_pointer.png").getImage();
			s_columnCursor = tk.createCustomCursor(pointer, new Point(6, 6), "columnSelect");
		}

		return s_columnCursor;
	}

	/**
	 * Creates a <code>Cursor</code> with the image of a horizontal arrow and
	 * offset.
	 * 
	 * @return an image <code>Cursor</code> representing a selected row
	 * @throws IndexOutOfBoundsException
	 *             an image points off an edge
	 * @throws HeadlessException
	 */
	protected static Cursor getHorizontalArrowCursor() throws IndexOutOfBoundsException, HeadlessException {
		if (s_rowCursor == null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Image pointer = ResourceFactory.makeIcon("webtop/client/icons/selectrow_pointer.png").getImage();
			s_rowCursor = tk.createCustomCursor(pointer, new Point(12, 6), "rowSelect");
		}

		return s_rowCursor;
	}

	/**
	 * Saves the customizations through the customization provider when there
	 * are unsaved changes.
	 */
	public void saveCustomizations(boolean a_onClose) {
		// Nothing is saved without a provider or without unsaved changes, but the dirty flag is
		// cleared in every case.
		if ((m_customizationProvider != null) && m_customizationDirty == true)
			m_customizationProvider.saveCustomizations(m_originalColumns, m_columns, m_sortedColumns,
					m_noOfFrozenColumns[0], a_onClose);
		m_customizationDirty = false;
	}
	
	/**
	 * Restores the grid to its original settings.
	 */
	public void resetCustomizations() {
		boolean warningNeeded = false;

		m_customizationProvider.getHiddenFields(false);

		// carry around the forever hidden info
		int size = m_columns.size();
		for (int i = 0; i < size; i++) {
			Column column = m_columns.elementAt(i);
			if (i < m_originalColumns.size()) {
				Column originalColumn = m_originalColumns.elementAt(i);
				originalColumn.m_foreverHidden = column.m_foreverHidden;
				originalColumn.m_fhCustomizationCheckDone = column.m_fhCustomizationCheckDone;
			}
		}

		// remove all and reset
		m_columns.removeAllElements();

		if (m_customizationProvider != null) {
			
			m_customizationProvider.removeAllCustomizations(m_originalColumns);
			
			// In version 2, the originals and hidden-column counts are discarded and rebuilt by
			// getHiddenFields(true). The loop below then expects m_columns to be filled again at
			// the same indexes.
			if (m_customizationProvider.getVersion() == 2) {
				m_originalColumns.removeAllElements();
				m_initialHiddenColumns = 0;
				m_lastRealColumn = -1;
				m_customizationProvider.getHiddenFields(true);

				size = m_originalColumns.size();
				for (int i = 0; i < size; i++) {
					Column column = m_originalColumns.elementAt(i);
					if (column.isInitialHidden() == false) {
						column.m_cufiVisible = true;
						column = m_columns.elementAt(i);
						column.setCufiVisible(true);
						// A column that becomes visible with no field in row 0 has that field
						// fetched and flagged, and the restart warning is shown afterwards.
						if(m_dataSource.getField(0, column.m_colName)==null) {
							AbstractDatasource.Field field=m_dataSource.retrieveField(0, column.m_colName);
							field.setState(3);
							warningNeeded = true;
						}
					}
				}
			}
		}
		// In version 1, m_columns is rebuilt from fresh clones of the originals, each with an
		// empty widget list, and a restart warning is always shown.
		if (m_customizationProvider.getVersion() == 1) {
			warningNeeded = true;
			size = m_originalColumns.size();
			for (int i = 0; i < size; i++) {
				Column originalColumn = m_originalColumns.elementAt(i).cloneColumn();
				originalColumn.m_columnWidgets = new ArrayableVector<>();
				m_columns.insertElementAt(originalColumn, i);
			}
		}

		// A reset always ends with no frozen columns and nothing unsaved, before the grid is
		// rebuilt.
		m_noOfFrozenColumns[0] = 0;

		m_customizationDirty = false;
		rebuildGrid();
		if (warningNeeded) {
			ModalDialog.showMessage(m_framework, m_framework.getResource("WT_GRID.LDRestartRequired.desc"), m_framework
					.getResource("WT_GRID.LDRestartRequired.title"), "warning.png", null);
		}
	}

	/**
	 * Return true if user has rearranged the columns, false if everything is in
	 * its original order.
	 */
	public boolean isColumnOrderCustomized() {
		// In version 1, the flag alone is not enough: orders are compared with the originals, so
		// moves that restore the original layout count as not customized.
		if (m_customizationProvider.getVersion() == 1) {
			if (m_columnOrderCustomized) {
				int size = m_originalColumns.size();
				for (int i = 0; i < size; i++) {
					Column originalColumn = m_originalColumns.elementAt(i);
					Column column = m_columns.elementAt(i);
					// Only columns that are not forever hidden are compared.
					if (column.isForeverHidden() == false && column.m_order != originalColumn.m_order) {
						return true;
					}
				}
			}
			return false;
		} else {
			return m_columnOrderCustomized;
		}
	}
	
	public void setColumnOrderCustomized(boolean columnOrderCustomized) {
		m_columnOrderCustomized = columnOrderCustomized;
	}
}
