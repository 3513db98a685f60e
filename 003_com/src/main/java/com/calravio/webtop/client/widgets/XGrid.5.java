package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel
		implements
			IDataSourceRowListener,   
			MouseWheelListener,
			ClipboardOwner,
			ChangeListener,
			MouseListener,
			FrameworkReferent
			
{
	protected int[] m_noOfFrozenColumns = new int[1];
	private IGridListener m_gridListener;
	private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<>();
	private AbstractFormWidget m_form;

	protected Vector<Column> m_columns = new Vector<>(); // vector of Column objects

	private Vector<Column> m_originalColumns = new Vector<>();

	private IGridCustomizationProvider m_customizationProvider;
	
	/**
	 * The grid's data source.
	 */
	protected AbstractDatasource m_dataSource;
	
	// List of Integer objects for the indexes of the selected rows
	private Vector<Integer> m_selectedRows = null;	
	
	/**
	 * The selected rows as they were before the last selection change.
	 */
	private Vector<Integer> m_previousSelectedRows = null;
	
	private boolean m_customize = false;
	private boolean m_ncrsMode = false;

	/** Whether rows are selectable or not. */
	private boolean m_selectable;

	protected Framework m_framework;

	
	/**
	 * Checks if any columns have been customized.
	 * @return true if the columns have been customized, false otherwise
	 */
	public boolean isColumnCustomized() {
		int size = m_originalColumns.size();

		for (int i = 0; i < size; i++) {
			Column originalColumn = (Column)m_originalColumns.elementAt(i);
			Column column = (Column)m_columns.elementAt(i);

			// Compares by position, so m_columns must hold at least as many entries as
			// m_originalColumns, in the same order. If m_columns is shorter, elementAt throws.
			if (column.m_order != originalColumn.m_order) {
				return true;
			}

			if (column.m_size != originalColumn.m_size) {
				return true;
			}
			// Customized when visibility differs from the starting state: a column that did not
			// start hidden but is not visible now, or one that started hidden and is visible now.
			if (((!column.isInitialHidden()) && (!column.isCufiVisible())) || ((column.isInitialHidden()) && (column.isCufiVisible()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return whether the columns are customized or frozen columns are set
	 */
	public boolean isCustomized() {
		// A frozen-column count other than zero counts as a customization even when no column was
		// changed.
		return isColumnCustomized() || m_noOfFrozenColumns[0] != 0;
	}	
	
	/**
	 * Returns whether the filter header is shown for this grid.
	 * @return whether the filter header is shown for this grid.
	 */
	public boolean isFilterHeaderShown() {
		return m_form.isFilterHeaderWanted();
	}

	/**
	 * Returns true if the constructor for Grid wants to support column sizing and resizing.
	 * The default behavior returns true, and if you want to not support it, return false from
	 * your implementation.
	 * @return whether the grid has column sizing support.
	 */
	protected boolean hasColumnSizingSupport() {
		return true;
	}	
	
	private void onSelectAll() {
		Vector rows2select = new Vector();
		// Throws if m_selectedRows is still null, because only onChangeRowSelection creates it on
		// demand.
		m_previousSelectedRows = new Vector(m_selectedRows);
		Vector rows2deselect = new Vector();
		int size = m_rowHeaders.getSize();

		for (int i = 0; i < size; i++) {
			Integer row = new Integer(i);

			// Rows that are already selected or are disabled are skipped, so only newly selected
			// rows go to the listener and m_selectedRows gets no duplicates. The listener receives
			// an empty deselect list.
			if (!m_selectedRows.contains(row) && m_dataSource.isRowEnabled(i)) {
				m_selectedRows.addElement(row);
				rows2select.addElement(row);
			}
		}

		m_gridListener.changeRowSelection(rows2select, rows2deselect, false, false);
	}

	private void selectAllVisible(boolean bool) {
		Vector rows2select = new Vector();
		Vector rows2deselect = new Vector();

		// Throws if m_selectedRows is still null, because only onChangeRowSelection creates it on
		// demand.
		m_previousSelectedRows = new Vector(m_selectedRows);

		if (bool == true) {
			int size = m_rowHeaders.getSize();

			for (int i = 0; i < size; i++) {
				Integer row = new Integer(i);

				if ((!m_selectedRows.contains(row)) && m_dataSource.isRowEnabled(i)) {
					rows2select.addElement(row);
					m_selectedRows.addElement(row);
				}
			}

			// The fourth argument is true here and false in onSelectAll; that is the only
			// difference between the two select paths.
			m_gridListener.changeRowSelection(rows2select, rows2deselect, false, true);
		}
		else {
			int size = m_rowHeaders.getSize();

			for (int i = 0; i < size; i++) {
				Integer row = new Integer(i);

				// Only enabled rows are reported as deselected, yet the whole selection is dropped
				// below, so a selected disabled row leaves m_selectedRows without being reported.
				if (m_dataSource.isRowEnabled(i)) {
					rows2deselect.addElement(row);
				}
			}

			m_selectedRows = new Vector();
			m_gridListener.changeRowSelection(rows2select, rows2deselect, false, false);
		}
	}

	private void onChangeRowSelection(boolean a_select, int a_row, int a_modifier) {
		if (!m_selectable) {
			return;
		}

		boolean ctrlSelected = false;
		boolean shiftSelected = false;

		if ((a_modifier & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK) {
			ctrlSelected = true;
		}

		if ((a_modifier & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK) {
			shiftSelected = true;
		}

		// The selection vector is created on demand, so the first click works before any selection
		// exists.
		if (m_selectedRows == null) {
			m_selectedRows = new Vector();
		}

		m_previousSelectedRows = new Vector(m_selectedRows);

		Vector rows2deselect = new Vector();

		// In this mode m_selectedRows is not updated here; the listener gets only the clicked row
		// and the modifier flags. getSelectedRows reads the row headers in this mode.
		if (m_ncrsMode) {
			if (!a_select && !ctrlSelected) {
				// a plain click on an unselected row selects it; shift-click does nothing
				if (!shiftSelected) {
					Vector selectedRows = new Vector();
					selectedRows.addElement(new Integer(a_row));
					m_gridListener.changeRowSelection(selectedRows, rows2deselect, shiftSelected, ctrlSelected);
				}
			}
			else {
				Vector selectedRows = new Vector();
				selectedRows.addElement(new Integer(a_row));
				m_gridListener.changeRowSelection(selectedRows, rows2deselect, shiftSelected, ctrlSelected);
			}
		}
		else {
			if (a_select) {
				// A shift-click extends the range from the current lowest or highest selected row
				// up to the clicked row. For example, with rows 5 to 7 selected, a shift-click on
				// row 2 adds rows 2, 3 and 4, and a shift-click on row 9 adds rows 8 and 9. A
				// click inside the range adds only the clicked row, which may duplicate an
				// existing entry.
				if (shiftSelected && (m_selectedRows.size() > 0)) {
					int firstSelected = getFirstSelectedRow();
					int lastSelected = getLastSelectedRow();

					if (a_row < firstSelected) {
						for (int i = a_row; i < firstSelected; ++i) {
							m_selectedRows.addElement(new Integer(i));
						}
					}
					else {
						if (a_row > lastSelected) {
							for (int i = lastSelected + 1; i <= a_row; ++i) {
								m_selectedRows.addElement(new Integer(i));
							}
						}
						else {
							m_selectedRows.addElement(new Integer(a_row));
						}
					}
				}
				else {
					if (ctrlSelected) {
						m_selectedRows.addElement(new Integer(a_row));
					}
					else {
						// The old vector is handed over as the deselect list and a new one
						// replaces it, so the two lists never share an instance.
						rows2deselect = m_selectedRows;
						m_selectedRows = new Vector();
						m_selectedRows.addElement(new Integer(a_row));
					}
				}
			}
			else {
				// A plain click on a selected row reduces the selection to that row alone. With
				// shift or ctrl held, the row is removed instead.
				if (!shiftSelected && !ctrlSelected) {
					rows2deselect = new Vector(m_selectedRows);
					m_selectedRows.clear();
					m_selectedRows.addElement(new Integer(a_row));
				}
				else {
					rows2deselect.addElement(new Integer(a_row));
					// Removal uses equals on Integer, so only the first matching entry is removed.
					m_selectedRows.removeElement(new Integer(a_row));
				}
			}

			m_gridListener.changeRowSelection(m_selectedRows, rows2deselect, shiftSelected, ctrlSelected);
		}
	}

	public AbstractFormWidget getForm() {
		return m_form;
	}

	public String getTabNumber() {
		String formGroup = "1";
		Component parent = getParent();

		// Walks up to the nearest enclosing XContainer. If there is none, or its id is null or
		// "-1", the default is "1".
		while (parent != null && !(parent instanceof XContainer)) {
			parent = parent.getParent();
		}

		if (parent != null) {
			formGroup = ((XContainer)parent).getContainerId();
			if (formGroup == null || formGroup.equals("-1"))
				formGroup = "1";
		}

		return formGroup;
	}

	/**
	 * @return Vector of Integer, the row indexes
	 */
	public Vector<Integer> getSelectedRows() {
		if (m_ncrsMode) {
			Vector<Integer> result = new Vector<>();

			// Scans from the last row down, so indexes are returned in descending order; null
			// headers are skipped. In the other mode the live m_selectedRows vector is returned
			// and not a copy.
			for (int i = m_rowHeaders.getSize() - 1; i >= 0; --i) {
				RowHeader rowHeader = (RowHeader)m_rowHeaders.getElementAt(i);

				if (rowHeader != null) {
					if (rowHeader.isSelected()) {
						result.addElement(new Integer(i));
					}
				}
			}

			return result;
		}

		return m_selectedRows;
	}

	private int getFirstSelectedRow() {
		// Throws on an empty selection; the caller checks size() > 0 first.
		int firstRow = ((Integer)m_selectedRows.get(0)).intValue();
		Integer row = null;

		for (Iterator i = m_selectedRows.iterator(); i.hasNext();) {
			row = (Integer)i.next();

			if (row.intValue() < firstRow) {
				firstRow = row.intValue();
			}
		}

		return firstRow;
	}


	private int getLastSelectedRow() {
		// Throws on an empty selection; the caller checks size() > 0 first.
		int lastRow = ((Integer)m_selectedRows.get(0)).intValue();
		Integer row = null;

		for (Iterator i = m_selectedRows.iterator(); i.hasNext();) {
			row = (Integer)i.next();

			if (row.intValue() > lastRow) {
				lastRow = row.intValue();
			}
		}

		return lastRow;
	}
	
    public int getLastEnabledRow() {
        return -1;
    }

	public String getColumnName(int a_index) {
		return ((Column)m_columns.elementAt(a_index)).m_name;
	}

	public void setColumnName(int a_index, String a_name) {
		((Column)m_columns.elementAt(a_index)).m_name = a_name;
	}

	public int getColumnSize(int a_index) {
		return ((Column)m_columns.elementAt(a_index)).m_size;
	}

	public Vector<Column> getColumns() {
		return m_columns;
	}
	
	/**
	 * Returns the number of visible columns.
	 * @return int
	 */
	private int getVisibleColumnsCount() {
		int count = 0;
		for (Iterator it = m_columns.iterator(); it.hasNext(); ) {
			Column column = (Column) it.next();

			if (column.isVisible())
			{
				count++;
			}
		}
		return count;
	}	
	
	/**
	 * Checks if the grid has any visible columns.
	 * @return true if the grid has visible columns, false otherwise
	 */
	private boolean hasVisibleColumns() {
		for (Iterator it = m_columns.iterator(); it.hasNext(); ) {
			Column column = (Column) it.next();

			if (column.isVisible())
			{
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Checks to see if the grid has a visible column with at least one continuation field
	 * @return true if such a column exists, false otherwise
	 */
	private boolean hasVisibleColumnWithContinuations() {
		for (int i = 0; i < m_columns.size(); i++) {
			Column column = (Column)m_columns.elementAt(i);

			if (column.m_numContinuations > 0 && column.isVisible()) {
				return true;
			}
		}

		return false;
	}


	public ArrayableVector<Integer> getColumnsInCurrentOrder() {
		ArrayableVector<Integer> orderedColumns = new ArrayableVector<>();
		int size = m_columns.size();

		for (int i = 0; i < size; i++) {
			Column column = (Column)m_columns.elementAt(i);

			if (column.isVisible()) {
				// Puts each visible column at the slot given by its m_order, so the list index is
				// the display position and the value is the column's index in m_columns. Slots
				// that no visible column claims stay null, and callers must skip them.
				orderedColumns.setElementAt(new Integer(i), column.m_order);
			}
		}

		return orderedColumns;
	}

	/*
	 *  (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(Clipboard arg0, Transferable arg1) {
	}
	
	public void copySelectedRowsToClipBoard() {
		StringBuffer result = new StringBuffer();

		ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();
		int orderedColSize = orderedColumns.getSize();

		// Rows come from the data source's selection, not from m_selectedRows. Each row is written
		// as its cells in display order, each cell followed by a tab, with a newline after each
		// row. Null slots for hidden columns are skipped.
		Vector<Integer> selectedRows = m_dataSource.getSelectedRows();
		int size = selectedRows.size();

		for (int i = 0; i < size; i++) {
			int rownumber = ((Integer)(selectedRows.elementAt(i))).intValue();

			AbstractDatasource.FieldRow fields = m_dataSource.getFieldRow(rownumber);
			for (int j = 0; j < orderedColSize; j++) {
				Integer index = (Integer)(orderedColumns.getElementAt(j));

				if (index != null) {
					int columnIndex = index.intValue();
					Column column = (Column)(m_columns.elementAt(columnIndex));

					AbstractDatasource.Field field = fields.getField(column.m_colName);
					String fang = field.getValueForCopy();

					result.append(fang);
					result.append("\t"); //$NON-NLS-1$
				}
			}
			result.append("\n"); //$NON-NLS-1$
		}

		String resultString = result.toString();

		// The clipboard is left untouched when no rows are selected.
		if (resultString.length() > 0) {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection stringSelection = new StringSelection(resultString);
			clipboard.setContents(stringSelection, this);
		}
	}
	
	
	/**
	 * Grabs current column widths and transforms it into a dictionary of column
	 * name, column width pairs.
	 * @return a Hashtable of String, String column name, column width pairs
	 */
	public Hashtable<String, String> getColumnWidths() {

		Hashtable<String, String> sizes = new Hashtable<>();

		ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();

		int size = orderedColumns.getSize();
		for (int j = 0; j < size; j++) {
			Integer index = (Integer) (orderedColumns.getElementAt(j));

			if (index != null) {
				int columnIndex = index.intValue();
				Column column = (Column) (m_columns.elementAt(columnIndex));
				if (column != null) {
					// Stores the width scaled by 0.75 and rounded half up, so a width of 100 is
					// saved as "75" and a width of 101 as "76" (75.75 + 0.5 truncates to 76). The
					// value is kept as a decimal string.
					sizes.put(column.m_colName, new Integer((int) (column.getWidth() * 0.75 + 0.5)).toString());
				}
			}
		}
		return sizes;
	}	
	
	/**
	 * Opens the column personalization, either through the backend or with the local dialog.
	 */
	public void customizeColumns() {
		// When the backend handles personalization, the current customizations are saved first so
		// the backend sees them. Otherwise the dialog is queued on the response-handling thread
		// and is not shown directly from here.
		if (m_form.isPersonalizationDialogByBackend()) {
			saveCustomizations(false);
			m_dataSource.personalize();
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
					CustomizeColumnsDialog dlg = new CustomizeColumnsDialog();
					dlg.showModal();
				}
			};
			m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
		}
	}

	public void customize(ICustomizeHandler a_handler) {
		// Replaces all of the grid's children with a single label; the grid content is not
		// restored here.
		m_customize = true;
		removeAll();
		add(new JLabel(m_framework.getResource("CUSTOMIZE.nogrid")));
	}

	public Column getColumn(String a_colName) {
		int colsize = m_columns.size();

		for (int i = 0; i < colsize; i++) {
			Column col = (Column)m_columns.elementAt(i);

			// Throws when a_colName is null. Returns the first column whose name matches, or null
			// if none does.
			if (a_colName.equals(col.m_colName)) {
				return col;
			}
		}

		return null;
	}
	
	/**
	 * Internal frame for allowing user to make grid column visual changes.
	 */
	public class CustomizeColumnsDialog extends InternalFrame {

		DefaultListModel m_hiddenColumnsModel = new DefaultListModel();
		DefaultListModel m_columnOrderingModel = new DefaultListModel();
		ChangeColumnWidthPanel m_columnWidthsPanel = null;
		JList m_hiddenColumns;
		JList m_columnOrdering;
		private int m_customizedFrozenColumnCount;

		/**
		 * Constructor for CustomizeColumnsDialog.
		 */
		public CustomizeColumnsDialog() {
			super(XGrid.this.m_framework);

			// This value is only provisional; populate() recalculates it from the columns.
			m_customizedFrozenColumnCount = XGrid.this.getNoOfFrozenColumns();

			setResizable(false);

			final JTabbedPane tab = new JTabbedPane();
			if (Webtop.inGuiTestMode()) {
				setName("dialog_personalize_columns");
			}
			//create panel 1:
			JPanel columnsArrangePanel = new JPanel();
			columnsArrangePanel.setLayout(new FixedBoxLayout(columnsArrangePanel, 2));

			JPanel hiddenPart = new JPanel();
			hiddenPart.setLayout(new FixedBoxLayout(hiddenPart, 3));
			JLabel hiddenLabel = new JLabel(XGrid.this.m_framework.getResource("CUSTOMIZE.hidden"));
			hiddenLabel.setAlignmentX(LEFT_ALIGNMENT);
			m_hiddenColumns = new JList(m_hiddenColumnsModel);
			m_hiddenColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane hiddenColumnsScrollPane = new JScrollPane(m_hiddenColumns);
			hiddenColumnsScrollPane.setPreferredSize(new Dimension(200, 250));
			hiddenColumnsScrollPane.setAlignmentX(LEFT_ALIGNMENT);
			m_hiddenColumns.setVisibleRowCount(10);
			m_hiddenColumns.addKeyListener(new KeyAdapter() {
				/**
				 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
				 */
				public void keyPressed(KeyEvent e) {
					// Enter with no modifier keys moves the selected hidden column to the visible
					// list.
					if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
						showSelectedColumn();
						e.consume();
					}
				}
			});

			hiddenPart.add(hiddenLabel);
			hiddenPart.add(hiddenColumnsScrollPane);

			JPanel hideShowButtons = new JPanel();
			hideShowButtons.setLayout(new FixedBoxLayout(hideShowButtons, 3));
			boolean bidi = XGrid.this.m_framework.isInBidiMode();

			ImageIcon lefticon = ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif");
			ImageIcon lefticon_mo = ResourceFactory.makeIcon("webtop/client/icons/leftbutton_mo.gif");
			ImageIcon righticon = ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif");
			ImageIcon righticon_mo = ResourceFactory.makeIcon("webtop/client/icons/rightbutton_mo.gif");

			// In bidi mode the left and right icons are swapped so the arrows keep pointing toward
			// the target list.
			ImageButton hideButton = new ImageButton(getFramework(), bidi ? righticon : lefticon);
			hideButton.setRolloverIcon(bidi ? righticon_mo : lefticon_mo);
			hideButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					hideSelectedColumn();
				}
			});
			ImageButton showButton = new ImageButton(getFramework(), bidi ? lefticon : righticon); 
			showButton.setRolloverIcon(bidi ? lefticon_mo : righticon_mo);
			showButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					showSelectedColumn();
				}
			});
			hideShowButtons.add(hideButton);
			hideShowButtons.add(showButton);

			JPanel visiblePart = new JPanel();
			visiblePart.setLayout(new FixedBoxLayout(visiblePart, 3));
			JLabel visibleLabel = new JLabel(XGrid.this.m_framework.getResource("CUSTOMIZE.visible"));
			visibleLabel.setAlignmentX(LEFT_ALIGNMENT);
			m_columnOrdering = new JList(m_columnOrderingModel);
			m_columnOrdering.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane columnOrderingScrollPane = new JScrollPane(m_columnOrdering);
			columnOrderingScrollPane.setPreferredSize(new Dimension(200, 250));
			columnOrderingScrollPane.setAlignmentX(LEFT_ALIGNMENT);
			m_columnOrdering.setVisibleRowCount(10);
			m_columnOrdering.addKeyListener(new KeyAdapter() {
				/**
				 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
				 */
				public void keyPressed(KeyEvent e) {
					// Enter with no modifier keys moves the selected visible column to the hidden
					// list.
					if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown()) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							hideSelectedColumn();
							e.consume();
						}
					}
				}
			});
			visiblePart.add(visibleLabel);
			visiblePart.add(columnOrderingScrollPane);

			JPanel upDownButtons = new JPanel();
			upDownButtons.setLayout(new FixedBoxLayout(upDownButtons, 3));

			ImageButton upButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/upbutton.gif"));
			upButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/upbutton_mo.gif"));
			upButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					moveSelectedColumnUp();
				}
			});
			ImageButton downButton = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/downbutton.gif"));
			downButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/downbutton_mo.gif"));
			downButton.addActionListener(new ActionListener() {
				/**
				 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					moveSelectedColumnDown();
				}
			});
			upDownButtons.add(upButton);
			upDownButtons.add(downButton);

			columnsArrangePanel.add(hiddenPart);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnsArrangePanel.add(hideShowButtons);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnsArrangePanel.add(visiblePart);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));
			columnsArrangePanel.add(upDownButtons);
			columnsArrangePanel.add(Box.createRigidArea(new Dimension(10, 10)));

			tab.addTab(XGrid.this.m_framework.getResource("WT_GRID.LDArrangeColumns"), columnsArrangePanel);


			JPanel content = new JPanel();
			content.add(tab);
			setContent(content);

			addOKButton();
			addCancelButton();
			setTitle(XGrid.this.m_framework.getResource("WT_GRID.popupchange")); 

			if (Webtop.inGuiTestMode()) {
				if (m_hiddenColumns != null) {
					m_hiddenColumns.setName("dialog_list_hidden");
				}
			
				if (m_columnOrdering != null) {
					m_columnOrdering.setName("dialog_list_show");
				}
				
				if (hideButton != null) {
					hideButton.setName("button.hide");
				}
				
				if (showButton != null) {
					showButton.setName("button.show");
				}
				
				if (downButton != null) {
					downButton.setName("button.down");
				}
				
				if (upButton != null) {
					upButton.setName("button.up");
				}
			}
			
			populate();
		}

		
		/**
		 * Add a Reset button to the dialog.
		 * @see InternalFrame#addOtherButtons(JPanel)
		 */
		protected void addOtherButtons(JPanel buttonPanel) {
			JButton resetButton = new JButton(XGrid.this.m_framework.getResource("WT_GRID.LDReset"));
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The cancel and reset run queued on the response-handling thread, in this
					// order, so the dialog is closed before the grid resets its customizations.
					Runnable r = new Runnable() {
						public void run() { 
							doCancel();
				            XGrid.this.resetCustomizations();
						}
					};
					XGrid.this.m_framework.getCommLib().getResponseHandleThread().addRunnable(r);										
				}
			});
			if (Webtop.inGuiTestMode() && (resetButton != null)) {
				resetButton.setName("button.reset");
			}
			buttonPanel.add(resetButton);
		}
		
		/**
		 * Fills the dialog's hidden and ordering lists from the grid's columns.
		 */
		private void populate() {
			XGrid.this.m_customizationProvider.getHiddenFields(false);
			// Both lists are cleared first, so calling this again does not leave duplicates.
			m_hiddenColumnsModel.removeAllElements();
			m_columnOrderingModel.removeAllElements();

			int size = XGrid.this.m_columns.size();

			for (int i = 0; i < size; ++i) {
				Column column = (Column)XGrid.this.m_columns.elementAt(i);
				// A column is listed as hidden only if it is real and not visible under
				// customization. Columns that are hidden for good are left out unless they have a
				// dirty state.
				if ((column.hasDirtyState() || !column.isForeverHidden()) && 
						column.m_real && !column.m_cufiVisible) {
					m_hiddenColumnsModel.addElement(column);
				}
			}

			ArrayableVector<Integer> columnOrder = XGrid.this.getColumnsInCurrentOrder();
			int size1 = columnOrder.getSize();

			for (int i = 0; i < size1; ++i) {
				Integer colIndex = (Integer)columnOrder.getElementAt(i);

				if (colIndex != null) {
					Column column = (Column)XGrid.this.m_columns.elementAt(colIndex.intValue());
					// Only real columns are offered for reordering, in their current display
					// order.
					if (column.m_real) {
						m_columnOrderingModel.addElement(column);
					}
				}
			}
			
			m_customizedFrozenColumnCount = calculateCustomizedFrozenColumnCount(XGrid.this.m_columns); 

			// The first visible column is preselected so the buttons have a target. An empty list
			// leaves nothing selected.
			if (m_columnOrderingModel.getSize() > 0) {
				m_columnOrdering.setSelectedIndex(0);
			}
		}
	}

}
