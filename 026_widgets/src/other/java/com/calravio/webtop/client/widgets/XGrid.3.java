package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel
		implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent {
	
	// Maximum number of grid rows; the bottom filler is placed in the last one.
	protected int MAX_ROWS; 

	protected GridScrollPane m_scrollPane; // contains left and main part of
											// grid
	protected JPanel m_freezedColumnHeaderPart;
	protected JPanel m_freezedPart;
	protected JPanel m_nonfreezedColumnHeaderPart;
	protected JPanel m_nonfreezedPart;

	protected AbstractFixedColumn m_rightFixedColumn;

	// number of frozen columns, held in an array so it can be shared by reference
	protected int[] m_noOfFreezedColumns = new int[1];

	private boolean m_customizationDirty = false;
	private boolean m_columnOrderCustomized = false;

	private IGridListener m_gridListener;
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();

	private AbstractFormWidget m_form;

	/** Fields to be displayed as columns. */
	protected Vector<Column> m_columns = new Vector<Column>();

	/**
	 * The columns with their original order and settings, used to detect and
	 * reset customizations.
	 */
	private Vector<Column> m_originalColumns = new Vector<Column>();

	/** The columns sorted by their in-grid position. */
	private Vector<Column> m_sortedColumns = null;

	/** Persists the column customizations of this grid. */
	private IGridCustomizationProvider m_customizationProvider;

	/** this will have the last index in the column vector for a real column */
	private int m_lastRealColumn = -1;

	/** this will have the number of initial hidden columns once grid is created*/
	private int m_initialHiddenColumns = 0;
	
	protected AbstractDatasource m_dataSource;

	private Vector<Integer> m_selectedRows = null; // holds the current
													// selected rows
	private Vector<Integer> m_previousSelectedRows = null; // holds the
															// previously
															// selected rows

	protected ColumnHeader m_upperLeftColumnHeader = null;

	private boolean m_selectable;

	private static Cursor s_columnCursor;

	private static Cursor s_rowCursor;
	
	private Vector<IDataSourceListener> m_currentDataSourceListeners = new Vector<IDataSourceListener>();
	protected Framework m_framework;
	protected GridHeaderFactory headerFactory;
	private boolean hasMandatoryFields = Boolean.FALSE;

	protected void createHeader() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.ipady = 0;

		// lets the upper left corner expand when needed
		gbc.weighty = 1.0;

		// renders the top left column header
		ColumnHeader ulch = createUpperLeftColumnHeader();

		if (m_selectable) {
			if (m_noOfFreezedColumns[0] > 0) {
				// The upper left header spans the header row and the filter row only when frozen
				// columns exist.
				gbc.gridheight = 2;
			}

			gbc.weightx = 1.0;
			addComponentToPanel(m_freezedColumnHeaderPart, ulch, gbc);
			// This is reset so the column headers that follow take a single row.
			gbc.gridheight = 1;
		}

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// renders the column headers (from left to right)
		int rightMost = createColumnHeaders(gbc);

		// after the headers have been created, adjust them to the largest
		// header component
		adjustColumnHeaderToBiggestWidget();

		// Filter widgets go in the row below the column headers and must follow them.
		// createEasyFilterHeaders advances gridy itself.
		createEasyFilterHeaders(gbc);

		// creates the filler header to the right of the last column header and
		// the filler cell below it in the filter row
		gbc.gridx = ++rightMost;
		// createEasyFilterHeaders left gridy on the filter row, so the filler goes back to the
		// header row.
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		// REMAINDER in both directions makes the filler take every cell to the right and below,
		// down to the filter row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;

		JComponent fillercell2 = new JLabel("") {
			public Dimension getPreferredSize() {
				// Only the height is forced to the text field height; the width stays the label's
				// own.
				return new Dimension(super.getPreferredSize().width, Framework.TEXTFIELD_HEIGHT);
			}
		};
		createNonColumnHeader(m_nonfreezedColumnHeaderPart, fillercell2, headerFactory.createColumnHeader(), gbc);
		m_rightFixedColumn.renderColumnHeader();

		// In bidi mode the frozen header panel goes to the upper right corner instead of the upper
		// left.
		m_scrollPane.setCorner(m_framework.isInBidiMode() ? ScrollPaneConstants.UPPER_RIGHT_CORNER : ScrollPaneConstants.UPPER_LEFT_CORNER, m_freezedColumnHeaderPart);

		addNonFreezedColumnHeaderPartToScrollPane();

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		// Fillers in the last grid row take all spare vertical space, which keeps the real rows
		// packed at the top.
		gbc.gridy =  MAX_ROWS-1;
		gbc.weighty = 1.0;
		gbc.weightx = 0.0;
		gbc.ipady = 0;
		gbc.ipadx = 0;
		JPanel fillerJPanel = new JPanel(); // Filler for left part
		addComponentToPanel(m_freezedPart, fillerJPanel, gbc);

		fillerJPanel = new JPanel();
		addComponentToPanel(m_nonfreezedPart, fillerJPanel, gbc);

		m_rightFixedColumn.createColumnBottomFiller(gbc);

		m_freezedColumnHeaderPart.setBorder(getDummyCellBorder4UI());
		m_nonfreezedColumnHeaderPart.setBorder(getDummyCellBorder4UI());
		// Scrolling the column header viewport calls this grid's stateChanged.
		m_scrollPane.getColumnHeader().addChangeListener(this);
	}

	private void createNonColumnHeader(JPanel freezedColumnHeaderPart, Component fillercell, ColumnHeader nonColumnHeader, GridBagConstraints gbc) {
		// The header height comes from the factory, so the filler matches the real column headers.
		gbc.gridheight = this.headerFactory.getCellHeightContraint();
		addComponentToPanel(freezedColumnHeaderPart, nonColumnHeader, gbc);
		// The filter cell goes into the row below the header.
		gbc.gridy++;
		gbc.weightx = 1.0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		EasyFilterWidget eFWidget = this.headerFactory.createFilterWidget(fillercell);
		addComponentToPanel(freezedColumnHeaderPart, eFWidget, gbc);
		// The filter cell beside the headers is shown only when the form asks for a filter header.
		eFWidget.setVisible(m_form.isFilterHeaderWanted());
	}

	protected int createColumnHeaders(GridBagConstraints gbc) {
		boolean headersAtRight = false;
		int rightMost = 0;
		
		// The first real column marked mandatory in the data source sets hasMandatoryFields. The
		// flag is only ever set to true here, never cleared.
		if(m_framework.isMandatoryFieldIndicationOn()){
			for (Column col : m_sortedColumns) {
				if (col != null && col.m_real) {
					String colName = col.m_colName;
					if (m_dataSource.getColumn(colName).isMandatory()) {
						hasMandatoryFields = Boolean.TRUE;
						break;
					}
				}
			}
		}

		// rightMost only follows headers placed in the non-frozen panel. With no such header it
		// stays 0 and the horizontal scrollbar is switched off.
		for (Column col : m_sortedColumns) { // headers ordered left right
			if (col != null && col.m_real) {
				headersAtRight |= addColumnHeader(col, gbc);
				// headersAtRight stays true once any header has gone to the non-frozen panel. From
				// then on rightMost follows the largest gridx seen.
				if (headersAtRight && gbc.gridx > rightMost) {
					rightMost = gbc.gridx;
				}
			}
		}

		if (headersAtRight) {
			m_scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		} else {
			// hide horizontal scrollbar
			m_scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return rightMost;
	}
	
	protected boolean addColumnHeader(Column col, GridBagConstraints gbc) {
		boolean isFreezed = false;
		gbc.gridx = col.m_order;
		ColumnHeader ch = col.createColumnHeader();
		
		// The header spans its own cell plus one cell per continuation that is visible and shown
		// by the data source. A header with two continuations, one of them hidden, gets a
		// gridwidth of 2.
		if (col.m_numContinuations > 0) {
			// The header starts at one cell before continuations are added.
			gbc.gridwidth = 1;
			
			// Need to work out which continuation components to set a width for 
			int colPositionInColumns = m_columns.indexOf(col);
			
			for(int i = 0; i < col.m_numContinuations; i++){
				// Continuations are taken to follow their column directly in m_columns.
				Column nextCol =  m_columns.elementAt(colPositionInColumns + i + 1);
				if(nextCol.isVisible() && col.m_real && isDatasourceShowing(nextCol)){
					gbc.gridwidth += 1;
				}
			}
		}
		// Column 0 of the frozen header panel holds the upper left header, so frozen headers are
		// shifted one cell right. Headers placed in the non-frozen panel return true, which the
		// caller uses to size the scroll area.
		if (gbc.gridx < m_noOfFreezedColumns[0]) {
			gbc.gridx++;
			gbc.weightx = 1.0;
			addComponentToPanel(m_freezedColumnHeaderPart, ch, gbc);
			gbc.weightx = 0.0;
		} else {
			addComponentToPanel(m_nonfreezedColumnHeaderPart, ch, gbc);
			isFreezed = true;
		}
		// gridwidth is restored so the next header does not inherit this span.
		gbc.gridwidth = 1;
		return isFreezed;
	}
	
	private void createEasyFilterHeaders(GridBagConstraints gbc) {
		// Each filter component is recorded with its grid cell and its index inside the widget.
		gbc.gridy++;

		for (Column col : m_sortedColumns) {
			if(col != null && isDatasourceShowing(col)){
				gbc.gridx = col.m_order;
				EasyFilterWidget eFWidget = col.createEasyFilterComponent();
				if (eFWidget != null) {
					Component cp[] = eFWidget.getComponents();
					for (int i=0;i<cp.length;i++) {
						Component component = cp[i];
						// The recorded gridx is the column order, taken before it is shifted by
						// one for the frozen panel below.
						m_filterComponentSet.add(component, gbc.gridx, gbc.gridy, i);
					}
					
					if (gbc.gridx < m_noOfFreezedColumns[0]) {
						gbc.gridx++;
						addComponentToPanel(m_freezedColumnHeaderPart, eFWidget, gbc);				
					} else {
						addComponentToPanel(m_nonfreezedColumnHeaderPart, eFWidget, gbc);
					}
				}
			}
		}
	}
	
	protected void addComponentToPanel(JPanel parent, Component child, GridBagConstraints gbc) {
		// Listeners are collected before the component is added, including any nested inside it.
		addDataSourceListeners(child);
		parent.add(child, gbc);
	}
	
	/**
	 * Registration descends through child containers until it meets a listener. A listener's own
	 * children are not searched, and a listener already present is not added twice.
	 */
	private void addDataSourceListeners(Component component) {
		if(component instanceof IDataSourceListener){
			if(!m_currentDataSourceListeners.contains(component)){
				m_currentDataSourceListeners.addElement((IDataSourceListener)component);
			}
		}else if(component instanceof JComponent){
			int num = ((JComponent)component).getComponentCount();
			for (int i = 0; i < num; i++) {
				addDataSourceListeners(((JComponent)component).getComponent(i));
			}
		}
	}

	/** creates the column header for the right fixed column */
	protected ColumnHeader createRightColumnHeader() {
		return headerFactory.createColumnHeader();
	}

	/** this creates the top left Header */
	protected ColumnHeader createUpperLeftColumnHeader() {
		// The upper left header is created once and reused on every rebuild.
		if (m_upperLeftColumnHeader != null) {
			return m_upperLeftColumnHeader;
		}

		m_upperLeftColumnHeader = headerFactory.createColumnHeader();
		m_upperLeftColumnHeader.createUpperLeftColumnHeader();

		return m_upperLeftColumnHeader;
	}

	// fields in columheaders are resolved to widgets.
	private String addFieldsToColumnHeader(ColumnHeader b, String s) {
		int i = 0;

		// Each pass resolves the text between the first '>' after i and the next "</field>" into a
		// widget. It then cuts the string after that closing tag. The text left after the last
		// field is returned.
		while (i != -1) {
			// indexOf("</field>") searches from the start of s, not from i. This works because s
			// is cut after each closing tag. For "A<field x>n</field>B", the widget is built from
			// "n" and "B" is returned. Text before the first tag, like "A", is not returned.
			int iCloseBracket = s.indexOf(">", i);
			// s must contain a '>' followed by "</field>" on every pass. Otherwise substring
			// throws StringIndexOutOfBoundsException.
			int iEndField = s.indexOf("</field>");

			XWidget c = getGridHeaderFieldWidget(s.substring(iCloseBracket + 1, iEndField));
			if (c != null) {
				b.add(c);
				c.setBackground(b.getBackground());
				// The maximum height is capped at the preferred height, so the widget is not
				// stretched vertically inside the header.
				c.setMaximumSize(new Dimension(c.getMaximumSize().width, c.getPreferredSize().height));
				c.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);// Force the
																// widget to be
																// aligned at the
																// bottom
			}

			s = s.substring(iEndField + ("</field>").length());
			i = s.indexOf("<field ");
		}
		return s;
	}

	/**
	 * Layout the grid. Sync the column header positions with the data columns.
	 */
	public void layoutGrid() {

		// we need to first layout the contents of rows and make sure that
		// heights of all row panels are adjusted.
		m_freezedPart.doLayout();
		m_nonfreezedPart.doLayout();
		m_nonfreezedPart.revalidate();

		m_rightFixedColumn.doLayout();

		syncColumnHeaderWithColumns();

		m_freezedColumnHeaderPart.doLayout();
		m_nonfreezedColumnHeaderPart.doLayout();
		m_nonfreezedColumnHeaderPart.revalidate();

		m_rightFixedColumn.doLayout();

	}

	void freezeColumn(Column column) {
		if (!column.m_real)
			return;

		if (m_form.isCUFIDialogByBackend()) {
			freezeColumnsTheMSExcelWay(column);
		} else {
			freezeColumnsTheInforWay(column);
		}
	}

	/*
	 * Freezes all columns up to and including the given column and its
	 * continuations, without moving any column.
	 */
	private void freezeColumnsTheMSExcelWay(Column col) {
		// The frozen count covers every column up to and including this one and its continuations.
		// Order 2 with one continuation gives 4 frozen columns. Nothing changes if the column is
		// already inside the frozen area.
		int iColNo = col.m_order + 1;
		// The comparison is strict, so a column whose order plus one equals the frozen count
		// causes no rebuild.
		if (m_noOfFreezedColumns[0] < iColNo) {
			// the customizations have to be saved
			m_customizationDirty = true;

			for (int i = 0; i < col.m_numContinuations; i++)
				iColNo++;

			m_noOfFreezedColumns[0] = iColNo;
			rebuildGrid();
		}
	}

	private void freezeColumnsTheInforWay(Column column) {
		m_customizationDirty = true;

		// move the column behind the frozen columns, its continuations
		// are moved too.
		int freezePos = m_noOfFreezedColumns[0];
		int nextFreezePos = freezePos + 1;
		moveColumn(column, freezePos);
		// moveColumn changes only m_order and never the position inside m_columns. The index found
		// here is therefore still the column's slot in the vector, and its continuations are the
		// slots right after it.
		int colPositionInColumns = m_columns.indexOf(column);
		for (int i = 0; i < column.m_numContinuations; i++) {
			Column c = m_columns.elementAt(colPositionInColumns + i + 1);
			moveColumn(c, nextFreezePos);
			nextFreezePos++;
		}

		// Worked example: with 2 frozen columns and a column with one continuation, the column
		// moves to order 2 and the continuation to order 3. The frozen count becomes 4.
		m_noOfFreezedColumns[0] = nextFreezePos;

		rebuildGrid();
	}

	void unFreezeColumn(Column column) {
		if (!column.m_real) {
			return;
		}

		if (m_form.isCUFIDialogByBackend()) {
			unFreezeColumnsTheMSExcelWay(column);
		} else {
			unFreezeColumnsTheInforWay(column);
		}
	}

	/**
	 * Unfreezes the given column and all frozen columns to its right.
	 * @param column the column to unfreeze
	 */
	private void unFreezeColumnsTheMSExcelWay(Column column) {
		// case unfreeze a column that is not in the frozen area. do nothing.
		int colNo = column.m_order;
		// The frozen count drops to this column's order, which unfreezes it and every frozen
		// column to its right. A column at order 3 with 5 frozen columns leaves 3.
		if (m_noOfFreezedColumns[0] >= colNo) {
			m_customizationDirty = true;

			m_noOfFreezedColumns[0] = colNo;
			rebuildGrid();
		}
	}

	private void unFreezeColumnsTheInforWay(Column column) {
		m_customizationDirty = true;

		int colPositionInColumns = 0;

		// for moving and for getting back to the original order constraint
		int freePosRight = m_noOfFreezedColumns[0] - 1;

		colPositionInColumns = m_columns.indexOf(column);

		// m_originalColumns is read by the same index as m_columns, so both vectors must stay
		// parallel in length and order.
		Column origCol = m_originalColumns.elementAt(colPositionInColumns);
		// The column goes back to its original order, offset past the frozen block, when that fits
		// inside the column count. Otherwise it goes to the first position after the frozen block.
		if ((origCol.m_order + freePosRight) < m_columns.size()) {
			moveColumn(column, origCol.m_order + freePosRight);
		} else {
			moveColumn(column, freePosRight + 1);
		}

		int nextUnfreezePos = freePosRight;
		colPositionInColumns = m_columns.indexOf(column);
		// Continuations are moved from last to first, each by its original order, so the positions
		// already filled are not disturbed.
		for (int i = column.m_numContinuations - 1; i >= 0; i--) {
			Column c = m_columns.elementAt(colPositionInColumns + i + 1);
			colPositionInColumns = m_columns.indexOf(column);
			// colPositionInColumns is taken from the frozen column again on each pass, so every
			// continuation uses that column's original order.
			Column origC = m_originalColumns.elementAt(colPositionInColumns);
			moveColumn(c, origC.m_order + nextUnfreezePos);
			nextUnfreezePos--;
		}

		// The count ends one below the last frozen position for each continuation moved. With 4
		// frozen columns and one continuation, freePosRight is 3 and the count drops to 2.
		m_noOfFreezedColumns[0] = nextUnfreezePos;
		rebuildGrid();
	}

	/** changes the order of the columns */
	private void moveColumn(Column col, int newPosition) {
		if (col.m_order == newPosition) {
			return;
		}

		// shift the columns between the old and the new position
		int shift = (col.m_order < newPosition ? -1 : 1);
		Enumeration<Column> columns = m_columns.elements();

		while (columns.hasMoreElements()) {
			Column column = columns.nextElement();
			if ((newPosition <= column.m_order && column.m_order < col.m_order) || (col.m_order < column.m_order && column.m_order <= newPosition)) {
				column.m_order += shift;
			}
		}
		col.m_order = newPosition;
		// The flag is set even if a later move restores the old order. The version 1 check in
		// isColumnOrderCustomized compares the actual orders for that reason.
		m_columnOrderCustomized = true;
	}

	public Cursor getColumnSelectionCursor() {
		return getVerticalArrowCursor();
	}

	public Cursor getRowSelectionCursor() {
		return getHorizontalArrowCursor();
	}

	protected static Cursor getVerticalArrowCursor() throws IndexOutOfBoundsException, HeadlessException {
		// Both cursors are created once and shared by all grids. The Point is the hotspot inside
		// the icon.
		if (s_columnCursor == null) {
			// createCustomCursor throws HeadlessException without a display and
			// IndexOutOfBoundsException when the hotspot lies outside the image.
			s_columnCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceFactory.makeIcon("webtop/client/icons/selectcolumn_pointer.png").getImage()
					, new Point(6,6), "columnSelect");
		}
		return s_columnCursor;
	}

	protected static Cursor getHorizontalArrowCursor() throws IndexOutOfBoundsException, HeadlessException {
		if (s_rowCursor == null) {
			s_rowCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceFactory.makeIcon("webtop/client/icons/selectrow_pointer.png").getImage()
					, new Point(12,6), "rowSelect");
		}
		return s_rowCursor;
	}

	/**
	 * save customizations of columns to persistent storage
	 * 
	 * @param forAllClients
	 *            passed on to the customization provider
	 */
	public void saveCustomizations(boolean forAllClients) {
		// if we are not customized, we remove all customizations.
		if (m_customizationProvider != null && m_customizationDirty) {
			if (isCustomized()) {
				m_customizationProvider.saveCustomizations(m_originalColumns, m_columns, m_sortedColumns, m_noOfFreezedColumns[0], forAllClients);
			} else {
				m_customizationProvider.removeAllCustomizations(m_originalColumns);
			}
		}
		// reset the flag
		m_customizationDirty = false;
	}

	/** reset customizations of columns */
	public void resetCustomizations() {
		boolean displayLDRestart = false;
		if (m_customizationProvider != null) {
			// This is called before the forever hidden state is copied, so the copy sees what the
			// provider sets on m_columns.
			m_customizationProvider.getHiddenFields(false);
		}
		// carry the forever hidden state over to the original columns
		int size = m_columns.size();
		for (int i = 0; i < size; i++) {
			Column column = m_columns.elementAt(i);
			int colcount = m_originalColumns.size();
			if (i<colcount) {
				Column origCol = m_originalColumns.elementAt(i);
				origCol.m_foreverHidden = column.m_foreverHidden;
				origCol.m_fhCustomizationCheckDone = column.m_fhCustomizationCheckDone;
			}
		}

		// After this clear the version 2 loop reads m_columns by index. The getHiddenFields(true)
		// call must therefore refill both m_originalColumns and m_columns.
		m_columns.removeAllElements();

		if (m_customizationProvider != null) {
			m_customizationProvider.removeAllCustomizations(m_originalColumns);

			// Only version 2 providers reload hidden fields. Columns not initially hidden are made
			// visible again. A field missing from row 0 of the data source is retrieved and a
			// restart message is flagged.
			if (m_customizationProvider.getVersion() == 2L) {
				m_originalColumns.removeAllElements();
				m_initialHiddenColumns = 0;
				m_lastRealColumn = -1; //reset this value as the referenced vector is cleared
				m_customizationProvider.getHiddenFields(true);
				//set the column objects's visibility based on what is returned
				//from the backend
				int originalColumnsCount = m_originalColumns.size();
				for (int i = 0; i < originalColumnsCount; i++){
					Column column = m_originalColumns.elementAt(i);
					if (!column.isInitialHidden()) {	
						column.m_cufiVisible  = true;
						Column columnInCurrentLayout = m_columns.elementAt(i);
						columnInCurrentLayout.setCufiVisible(true);
						// a field that is missing in the datasource is retrieved and reset,
						// a restart is required to show it
						if( m_dataSource.getField(0, columnInCurrentLayout.m_colName) == null ){
							m_dataSource.retrieveField(0, columnInCurrentLayout.m_colName).setState(3);
							displayLDRestart = true;
						}
					}
				}
			}
		}
		// rebuild the columns from the original columns (also without a provider)
		if (m_customizationProvider == null || m_customizationProvider.getVersion() == 1L) {
			// This overrides any value set above. A version 1 provider always triggers the restart
			// message, and no provider never does.
			displayLDRestart = m_customizationProvider != null;
			int originalColumnsCount = m_originalColumns.size();
			for (int i = 0; i < originalColumnsCount; i++) {
				Column col = (Column) m_originalColumns.elementAt(i);
				// The clone keeps later edits to m_columns from changing the originals. Each clone
				// starts with an empty widget vector.
				col = col.cloneColumn();
				col.m_columnWidgets = new ArrayableVector<JComponent>();
				m_columns.insertElementAt(col, i);
			}
		}
		
		// After a reset nothing is frozen and nothing is left to save.
		m_noOfFreezedColumns[0] = 0;
		// Clearing the flag means a later saveCustomizations writes nothing until the next change.
		m_customizationDirty = false;

		rebuildGrid();

		// display the message stating that a restart is required
		if (displayLDRestart) {
			ModalDialog.showMessage(m_framework, m_framework.getResource("WT_GRID.LDRestartRequired.desc"), m_framework.getResource("WT_GRID.LDRestartRequired.title"), "warning.png", null);
		}
	}

	/**
	 * Checks if the order of the columns is customized.
	 * 
	 */
	public boolean isColumnOrderCustomized() {
		// For version 1 a changed order counts only when a column that is not forever hidden has
		// an order different from its original. Version 2 reports the raw flag.
		if (m_customizationProvider.getVersion() == 1l) {
			// flag the boolean if only there is change in the order
			if (m_columnOrderCustomized) {
				int size = m_originalColumns.size();
				for (int i = 0; i < size; i++) {
					Column icustomized = (Column) m_originalColumns.elementAt(i);
					Column ioriginal = (Column) m_columns.elementAt(i);
					if (ioriginal.isForeverHidden()) {
						continue;
					}
					if (ioriginal.m_order != icustomized.m_order) {
						return true;
					}
				}
			}
			return false;
		}
		return m_columnOrderCustomized;
	}
	
	/**
	 * Set the value of column order customized
	 * @param val
	 */
	public void setColumnOrderCustomized(boolean val){
		m_columnOrderCustomized = val;
	}
	
	/**
	 * Checks if the columns this XGrid is showing have had any customisation's
	 * done to their visibility, order of display, width etc.
	 * 
	 */
	public boolean isColumnCustomized() {
		int size = m_originalColumns.size();
		for (int i = 0; i < size; i++) {
			Column icustomized = (Column) m_originalColumns.elementAt(i);
			// m_columns must hold at least as many elements as m_originalColumns.
			Column ioriginal = (Column) m_columns.elementAt(i);
			// if there is change in the order or column-size or visibility
			if (ioriginal.m_order != icustomized.m_order) {
				return true;
			} else if (ioriginal.m_size != icustomized.m_size) {
				return true;
			}
			// initial hidden columns that are shown
			else if((!ioriginal.isInitialHidden() && !ioriginal.isCufiVisible())
					|| (ioriginal.isInitialHidden() && ioriginal.isCufiVisible())) {
				return true;
			}
		}
		return false;
	}

	public boolean isCustomized() {
		// A grid with any frozen column counts as customized even when the columns match.
		return isColumnCustomized()
				|| m_noOfFreezedColumns[0] != 0;
	}
	
	public boolean isFilterHeaderShown(){
		return m_form.isFilterHeaderWanted();
	}

	protected boolean hasColumnSizingSupport() {
		return true;
	}
	
	/**
	 * Select all the rows in the grid regardless of visibility
	 * Add all the current selections to an additional vector, then add
	 * the remaining rows to calculate the additional selections.
	 */
	private void onSelectAll() {
	    Vector<Integer> selectedRows = new Vector<Integer>();
	    Vector<Integer> unSelectedRows = new Vector<Integer>();
	    
	    //save the previously selected rows
	    m_previousSelectedRows = new Vector<Integer>(m_selectedRows);
	    
	    int rowsCount = m_rowHeaders.getSize();
	    for (int i=0; i < rowsCount; i++){
	        Integer rowNumber = new Integer(i);
            // Only enabled rows that are not yet selected join m_selectedRows. The listener still
            // receives every row index, including disabled and already selected ones.
            if (!m_selectedRows.contains(rowNumber) && m_dataSource.isRowEnabled(i) == true) {
                m_selectedRows.addElement(rowNumber);
            }
			selectedRows.addElement(rowNumber);
	    }
	    
	    // select all rows
	    m_gridListener.changeRowSelection(selectedRows, unSelectedRows, false, false);
	}

	/**
	 * Select all the visible rows on the grid without considering
	 * the currently selected rows. The boolean selectValue is used 
	 * to determine whether to select or unselect.
	 * Add the selected or unselected rows to an additional vector.
	 */
	private void selectAllVisible(boolean selectedValue) {
	    Vector<Integer> selectedRows = new Vector<Integer>();
	    Vector<Integer> unSelectedRows = new Vector<Integer>();
	    
	    //save the previously selected rows
	    m_previousSelectedRows = new Vector<Integer>(m_selectedRows);
	    
	    // Selecting reports only the enabled rows that were newly added.
	    if(selectedValue) {
		    int rowsCount = m_rowHeaders.getSize();
		    for (int i=0; i < rowsCount; i++){
		        Integer rowNumber = new Integer(i);
		        if (!m_selectedRows.contains(rowNumber) && m_dataSource.isRowEnabled(i) == true) {
		        	selectedRows.addElement(rowNumber);
		        	m_selectedRows.addElement(rowNumber);
		        }
		    }
	
		    // select all rows
		    m_gridListener.changeRowSelection(selectedRows, unSelectedRows, false, true);
	    }else{
	    	// Unselecting reports every enabled row, but clears m_selectedRows entirely, including
	    	// disabled rows.
	    	int rowsCount = m_rowHeaders.getSize();
		    for (int i=0; i < rowsCount; i++){
		        Integer rowNumber = new Integer(i);
		        if (m_dataSource.isRowEnabled(i) == true) {
		        	unSelectedRows.addElement(rowNumber);
		        }
		    }
	    	// A new vector replaces the selection, and m_previousSelectedRows keeps the old one.
	    	m_selectedRows = new Vector<Integer>();
	    	// unselect all rows
	    	m_gridListener.changeRowSelection(selectedRows, unSelectedRows, false, false);
	    }	    
	}

}
