package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.FilterSplitButton;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent
{
    private enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    private boolean m_customizationDirty = false;
    private boolean m_columnOrderCustomized = false;
    private AbstractFormWidget m_form;
    protected Vector<Column> m_columns = new Vector<Column>();
    private Hashtable<String, Vector<Integer>> m_columnIndexByColumnName = new Hashtable<String, Vector<Integer>>();
    private IGridCustomizationProvider m_customizationProvider;
    private int m_lastRealColumn = -1;
    private int m_initialHiddenColumns = 0;
    protected AbstractDatasource m_dataSource;
    protected Framework m_framework;
    protected GridHeaderFactory headerFactory;

    public class CustomizeColumnsDialog extends InternalFrame {
    	DefaultListModel m_hiddenColumnsModel = new DefaultListModel();
        DefaultListModel m_columnOrderingModel = new DefaultListModel();
        ChangeColumnWidthPanel m_columnWidthsPanel = null;
        JList m_hiddenColumns;
        JList m_columnOrdering;
        private int m_customizedFrozenColumnCount;

        /**
         * Calculates the number of frozen columns under the current customization.
         * Continuation columns among the leading visible columns are not counted.
         * @param a_columnList
         * @return the customized number of frozen columns
         */
		private int calculateCustomizedFrozenColumnCount(List<Column> a_columnList)
		{
			int frozenColumnCount = XGrid.this.getNoOfFrozenColumns();
			if (frozenColumnCount > 0) {
				List<Column> orderedColumns = new ArrayList<Column>(a_columnList);

				Collections.sort(orderedColumns, new Comparator<Column>() {

					@Override
					public int compare(Column a_column1, Column a_column2) {
						// Orders are small non-negative numbers or -1, so subtracting them cannot
						// overflow.
						return a_column1.m_order - a_column2.m_order;
					}
				});

				// Hidden columns (order -1) sort first; drop them
				for (ListIterator<Column> iterator = orderedColumns.listIterator(); iterator.hasNext();)
				{
					Column column = iterator.next();
					if (column.m_order != -1) break;
					iterator.remove();
				}

				int size = orderedColumns.size();
				// Only the leading frozen-width part of the visible order is checked. Each
				// continuation column found there lowers the count by one, so the result counts
				// only real columns. For example, 3 frozen columns made of one real column and two
				// continuations gives 1.
				for (int i = 0; i < size && i < frozenColumnCount; i++) {
					Column column = orderedColumns.get(i);
					if (!column.m_real && frozenColumnCount > 0) frozenColumnCount--;
				}
			}
			return frozenColumnCount;
		}

        private void hideSelectedColumn() {

        	// Disallow hiding the last column
        	if (m_columnOrderingModel.getSize() == 1 )
        	{
                ModalDialog.showMessage(XGrid.this.m_framework,
                        XGrid.this.m_framework.getResource("WT_GRID.LDMinColsError.desc"),
                        XGrid.this.m_framework.getResource("WT_GRID.LDMinColsError.title"),
                        "warning.png", null);
                return;
           }

        	// Allow removal only if permitted
            int index = m_columnOrdering.getSelectedIndex();
            if (index >= 0) {
            	Column column = (Column)m_columnOrderingModel.elementAt(index);
                if (!mayColumnBeHiddenOrMoved(column, Direction.LEFT)) {
    		    	return;
                }

                // Dirty state 1 marks a column that was shown or hidden in this dialog. Cancel
                // resets it and OK reports it for CDF columns.
                column.setDirtyState(1, true);
            	m_columnOrderingModel.removeElementAt(index);
                m_hiddenColumnsModel.addElement(column);
                // The selection moves to the newly hidden column, which is always added at the end
                // of the hidden list.
                m_hiddenColumns.setSelectedIndex(m_hiddenColumnsModel.getSize()-1);
	        }
        }

        private void showSelectedColumn() {
            int index = m_hiddenColumns.getSelectedIndex();
            if (index >= 0) {
            	Column hiddenColumn = (Column) m_hiddenColumnsModel.elementAt(index);
                hiddenColumn.setDirtyState(1, true);
                boolean duplicateColumn = false;

                int i = 0;
                while (i < m_columnOrderingModel.getSize()) {
                	Column visibleColumn = (Column) m_columnOrderingModel.elementAt(i);

                    // The part of the name before the first "-" is the field key. For example, a
                    // column named "ITEM-2" gives the key "ITEM" of length 4. An index of 0 means
                    // the name starts with "-" or is empty, and such names are never matched.
                    int index1 = (visibleColumn.m_colName.indexOf("-") != -1) ? visibleColumn.m_colName.substring(0, visibleColumn.m_colName.indexOf("-")).length() : visibleColumn.m_colName.length();
                    int index2 = (hiddenColumn.m_colName.indexOf("-") != -1) ? hiddenColumn.m_colName.substring(0, hiddenColumn.m_colName.indexOf("-")).length() : hiddenColumn.m_colName.length();

                    // A visible column for the same field is swapped out for the shown one
                    if (index1 != 0 && index2 != 0 && visibleColumn.m_colName.substring(0, index1).equals(hiddenColumn.m_colName.substring(0, index2))) {
                        // The shown column and the visible column with the same key trade places.
                        // The visible column takes the hidden slot at index, and the shown column
                        // takes position i in the ordering.
                        m_hiddenColumnsModel.removeElementAt(index);
                        m_hiddenColumnsModel.insertElementAt(visibleColumn, index);
                        m_columnOrderingModel.removeElement(visibleColumn);
                        m_columnOrderingModel.insertElementAt(hiddenColumn, i);
                        m_columnOrdering.setSelectedIndex(i);

                        duplicateColumn = true;
                        visibleColumn.setDirtyState(1, true);
                        break;
                    }
                    ++i;
                }

                if (!duplicateColumn) {
                    m_hiddenColumnsModel.removeElementAt(index);
                    m_columnOrderingModel.addElement(hiddenColumn);
                    m_columnOrdering.setSelectedIndex(m_columnOrderingModel.getSize()-1);
                }

                m_columnOrderCustomized = true;
            }
        }

        private void moveSelectedColumnUp() {
        	int index = m_columnOrdering.getSelectedIndex();
            // Row 0 cannot move up, so the range starts at 1.
            if (index >= 1) {
            	Column column = (Column) m_columnOrderingModel.elementAt(index);
                if (!mayColumnBeHiddenOrMoved(column, Direction.UP)) {
    		    	return;
                }

            	m_columnOrderingModel.removeElementAt(index);
                m_columnOrderingModel.insertElementAt(column, index - 1);
                m_columnOrdering.setSelectedIndex(index - 1);
                m_columnOrderCustomized = true;
            }
        }

        private void moveSelectedColumnDown() {
        	int index = m_columnOrdering.getSelectedIndex();
            // The last row cannot move down.
            if (index >= 0 && index < m_columnOrderingModel.getSize() - 1) {
            	Column column = (Column) m_columnOrderingModel.elementAt(index);
                if (!mayColumnBeHiddenOrMoved(column, Direction.DOWN)) {
    		    	return;
                }

            	m_columnOrderingModel.removeElementAt(index);
                m_columnOrderingModel.insertElementAt(column, index + 1);
                m_columnOrdering.setSelectedIndex(index + 1);
                m_columnOrderCustomized = true;
            }
        }

        /**
         * Checks if the selected column may be hidden or moved.
         * This is not allowed for a FrozenColumn.
         * Also checks whether a client customization provider allows it.
         * @param column
         * @param a_direction
         * @return boolean
         */
        private boolean mayColumnBeHiddenOrMoved(Column column, Direction a_direction)
        {
        	int index = m_columnOrdering.getSelectedIndex();
	    	// The check uses the selected row, which is the row the callers pass in as column.
	    	// Rows above m_customizedFrozenColumnCount are frozen and cannot be hidden or moved.
	    	if (index < m_customizedFrozenColumnCount) {
	            ModalDialog.showMessage(
	            		getFramework(),
	            		getFramework().getResource("WT_GRID.LDNoHideOrMoveFrozenColumn.desc"),
	            		getFramework().getResource("WT_GRID.popupchange"),
	            		"warning.png", null);
            	return false;
	    	}
	    	else if (index == m_customizedFrozenColumnCount && Direction.UP == a_direction) {
	            ModalDialog.showMessage(
	            		getFramework(),
	            		getFramework().getResource("WT_GRID.LDNoMoveBeforeFrozenColumn.desc"),
	            		getFramework().getResource("WT_GRID.popupchange"),
	            		"warning.png", null);
            	return false;
	    	}
	    	else if (m_customizationProvider != null)
	    	{
	    		StringBuffer reason = new StringBuffer();
		    	// The provider can fill in the reason buffer, and that text is shown to the user
		    	// as the message.
		    	if (!m_customizationProvider.mayColumnBeHiddenOrMoved(column, reason))
		    	{
			        ModalDialog.showMessage(
			        		XGrid.this.m_framework,
			        		reason.toString(),
			        		XGrid.this.m_framework.getResource("WT_GRID.popupchange"),
			        		"warning.png", null);
		        	return false;
		    	}
	    	}

	    	return true;
        }

        @Override
        public boolean beforeOK() {
        	boolean cdfStateChange = false;
        	m_customizationDirty = true;

            for (Enumeration e = m_hiddenColumnsModel.elements(); e.hasMoreElements();) {
            	Column col = (Column) e.nextElement();
                // Hidden columns get order -1. This is the value the frozen-count sort and the
                // Column fields treat as hidden.
                col.m_order = -1;
                col.setCufiVisible(false);
                if (col.isCDF() && col.hasDirtyState()) {
                	// Only CDF columns that were shown or hidden in this dialog, as marked by
                	// dirty state 1, are reported to the customization provider.
                	m_customizationProvider.cdfStateChanged(col, false);
                	cdfStateChange = true;
                }
            }

            int order = 0;
            boolean warningDone = false;
            for (int i = 0; i < m_columnOrderingModel.getSize(); i++) {
            	Column column = (Column) m_columnOrderingModel.elementAt(i);
                // Each visible column gets the next order value, and its continuation columns take
                // the values right after it. For example, a real column at order 0 with two
                // continuations uses orders 0, 1 and 2, and the next column in the list gets 3.
                column.m_order = order++;

                // Continuation columns follow their real column in the ordering.
                for (int j = 1; j <= column.m_numContinuations; j++)
                {
                	// This assumes continuation columns sit at the indexes right after their real
                	// column in m_columns, which is how the Column constructor counts them.
                	Column subColumn = m_columns.elementAt(column.m_index + j);
                	subColumn.m_order = order++;
                }

                if (!column.isCufiVisible()) {
            		boolean warningNeeded = false;
            		AbstractDatasource.Field fld = XGrid.this.m_dataSource.retrieveField(0, column.m_colName);
            		// If fld is null, this either is an unmapped column or the fields have not been retrieved yet
            		// for example after this column has been moved in the middle of the grid, so it does not matter
            		if (fld != null) {
	            		int state = fld.getState();
		           		// Fields in state 4 or 0 are moved to state 3 when their column becomes
		           		// visible, and only this case raises the restart warning.
		           		if (state == 4 || state == 0) {
		           			fld.setState(3);
		           			warningNeeded = true;
		            	}
            		}

            		// Continuation columns get the same treatment as their real column.
            		for (int k = 0; k < column.m_numContinuations; k++)
            		{
            			Column col = (Column)m_columns.elementAt(column.m_index + k + 1);
            			fld = XGrid.this.m_dataSource.retrieveField(0, col.m_colName);

            			// If fld is null, this is an unmapped column or the fields have not been retrieved yet. See above.
                		if (fld != null)
                		{
                    		int state = fld.getState();
    		           		if (state == 4 || state == 0) {
    		           			fld.setState(3);
    		           			warningNeeded = true;
    		            	}
                		}
            		}

	            	// The restart warning is shown at most once per OK, however many columns need
	            	// it.
	            	if (!warningDone && warningNeeded) {
		            	ModalDialog.showMessage(XGrid.this.m_framework,
		            		XGrid.this.m_framework.getResource("WT_GRID.LDRestartRequired.desc"),
		            		XGrid.this.m_framework.getResource("WT_GRID.LDRestartRequired.title"), "warning.png", null);
	            		warningDone = true;
		            	m_columnOrderCustomized = true;
	        		}
                	column.setCufiVisible(true);

                	if (column.isCDF() && column.hasDirtyState()) {
                    	m_customizationProvider.cdfStateChanged(column, true);
                    	cdfStateChange = true;
                	}
                }
            }

            if (m_columnWidthsPanel != null)
            {
                m_columnWidthsPanel.applyWidthCustomization();
            }
            // Hidden flags, orders and widths must all be set before the grid is rebuilt, because
            // the rebuild reads them.
            rebuildGrid();

            // Done after the grid has been rebuilt
            if (cdfStateChange)
            {
            	// The final call with a null column comes after the rebuild, once per OK, and only
            	// if some CDF column changed state.
            	m_customizationProvider.cdfStateChanged(null, false);
            }

            return true;
        }

        @Override
        public void doCancel() {
        	// Cancel clears only the dirty state 1 marks set by hiding or showing a column. Other
        	// dirty states are kept.
        	for (int i = m_columns.size()-1; i >= 0; i--) {
        		Column col = m_columns.elementAt(i);
        		if (col.getDirtyState() == 1) {
        			col.setDirtyState(0, false);
        		}
        	}

        	super.doCancel();
        }

    }

    public class ChangeColumnWidthPanel extends JPanel
    {
        /* lookup to determine which columns text box registers to in the grid */
        private Vector<Integer> m_textToColumn = new Vector<Integer>();
        private Vector<JTextField> m_columnWidth = new Vector<JTextField>();
        JPanel m_colwidths = new JPanel();

        public ChangeColumnWidthPanel()
        {
            JScrollPane sp = new JScrollPane(m_colwidths);
            sp.setPreferredSize(new Dimension(325,200));
            m_colwidths.setLayout(new GridBagLayout());
            populate();
            add(sp);
        }

        public void populate()
        {
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            // gridy starts at -1 so the first real column moves it to row 0.
            c.gridy=-1;

            // Rows are built in the current display order. A real column starts a new grid row
            // with its label. Each continuation column adds another text field to the right on the
            // same row.
            ArrayableVector<Integer> columnOrder = getColumnsInCurrentOrder();
            int size = columnOrder.getSize();

            for (int i = 0; i < size; i ++)
            {
            	Integer colIndex = columnOrder.getElementAt(i);
                if (colIndex != null)
                {
                	Column column = m_columns.elementAt(colIndex.intValue());
	                if (column.m_real)
	                {
		                c.gridy++;
		                c.gridx=0;
		                m_colwidths.add( new JLabel(column.m_name.replace('\n', ' ')), c );
		                c.gridx=1;
	                }
	                else
	                    ++c.gridx;

	                JTextField t = JTextComponentCreator.createTextField();

		    		if (column.m_useColumnSize)
		    		{
		    			// update the size based on the pixels which was set in the pre-scanning of the xml
		    			column.setPixelsToSize();
		    		}

	                t.setText(String.valueOf(column.m_size));
		            t.setInputVerifier(new WidthVerifier());
		            t.setColumns(3);
				    m_colwidths.add(t, c);
				    // m_textToColumn and m_columnWidth are filled together, so the same position
				    // in both refers to the same column.
				    m_textToColumn.add(Integer.valueOf(column.m_index));
				    m_columnWidth.add(t);
                }
            }
        }

        public void applyWidthCustomization()
        {
            for (int i = 0; i < m_columnWidth.size(); i++)
            {
                int colIndex = (m_textToColumn.elementAt(i)).intValue();
                Column col = m_columns.elementAt(colIndex);

                // The verifier has already checked the text as an integer, so parseInt is expected
                // to succeed here. A column is resized only when the value really changed.
                if (col.m_size != Integer.parseInt((m_columnWidth.get(i)).getText()))
                {
	                col.changeColumnSize(Integer.parseInt(m_columnWidth.get(i).getText()));
                }
            }
        }

        /**
         * This copies the grid's current widths back into the text fields, in the same order the
         * fields were built.
         */
        public void updateWithGrid()
        {
            for (int i = 0; i< m_columnWidth.size(); i++)
            {
                int colIndex = (m_textToColumn.elementAt(i)).intValue();
                Column col = m_columns.elementAt(colIndex);
                (m_columnWidth.get(i)).setText(String.valueOf(col.m_size));
            }
        }

        class WidthVerifier extends InputVerifier {

            @Override
			public boolean verify(JComponent input) {
                JTextField tf = (JTextField)input;
                try
                {
                    // Any text that parses as an int is accepted, including zero and negative
                    // values.
                    Integer.parseInt(tf.getText());
                    return true;
                }
                catch( NumberFormatException e)
                {
                    return false;
                }
            }
        }
    }

    public class StandardUIColumn extends Column implements StandardUIGridConstants {

		public StandardUIColumn(String a_description, String a_columnName,
				XVirtualGroup a_group, int a_size, int a_maxSize,
				boolean a_visible, boolean a_hasSmartLink,
				boolean a_initial_hidden) {
			super(a_description, a_columnName, a_group, a_size, a_maxSize,
					a_visible, a_hasSmartLink, a_initial_hidden);
		}

		@Override
		public String getHighlightColourCode() {
			return "textHighlight";
		}
	}

	public class CommonUIColumn extends Column implements CommonUIGridConstants {
		public CommonUIColumn(String a_description, String a_columnName,
				XVirtualGroup a_group, int a_size, int a_maxSize,
				boolean a_visible, boolean a_hasSmartLink,
				boolean a_initial_hidden) {
			super(a_description, a_columnName, a_group, a_size, a_maxSize,
					a_visible, a_hasSmartLink, a_initial_hidden);
		}

		@Override
		public String getHighlightColourCode() {
			return "gridHighlight";
		}

        @Override
		protected EasyFilterWidget createFilterWidgetPart(XWidget a_widget) {
			// Filter widgets are bound to data source row -2, the same row the filter field below
			// is read from.
			a_widget.setDataSource(m_dataSource, -2);
			a_widget.setInGrid(true, true);

			AbstractDatasource.Field field = m_dataSource.getField(-2, m_colName);
			// The field is set to state 1, and its value is written back onto itself so the value
			// is set under the new state.
			field.setState(1);
			field.setValue(field.getValue());

			EasyFilterWidget easyFilterWidget = null;
			// Type 4 columns get a filter with no split button and their field is marked as a
			// checkbox. Other types get a FilterSplitButton bound to the widget.
			if (this.m_type == 4)
			{
				easyFilterWidget = headerFactory.createFilterWidget(a_widget, this);
        		if (field != null)
                	field.setIsCheckbox(true);
            }
	    	else
	    	{
				FilterSplitButton filterBtn = new FilterSplitButton(getFramework(), this.m_type, m_form, m_dataSource, this.m_colName);
				easyFilterWidget = headerFactory.createFilterWidget(filterBtn, a_widget, this);
				filterBtn.setAssociatedField(a_widget);
		    	// Test names are only assigned in GUI test mode, built from the form test id and
		    	// the column name.
		    	if (Webtop.inGuiTestMode())
		    		filterBtn.setName(m_form.getTestId() + "_fb_" + this.m_colName);
	    	}

	    	if (Webtop.inGuiTestMode())
	    		a_widget.setName(m_form.getTestId() + "_ef_" + this.m_colName);

	    	return easyFilterWidget;
		}
	}

    public abstract class Column implements IHideable, Cloneable, MouseMotionListener, MouseListener {
        public String m_name="";    // displayed column name
        private ArrayableVector<JComponent> m_columnWidgets = new ArrayableVector<JComponent>(); // the set of widgets within the column
        private JComponent m_totalWidget = null; // this is the widget that contains multiple widgets for the header
        private EasyFilterWidget m_easyFilterWidget = null;

        public int m_type = 1;
        private boolean m_displayOnly = false;
        public boolean m_hasSmartLink = false;
        public int m_widgetsubType = 2;
        private String m_smartLinkRef = "";              // smartlink used by each row of this column
        private boolean m_showSeconds = false;
        private String m_label;                         // label used for radiobutton on each row of the column
        private String m_checkedValue;                  // returned checked value of checkbox in each row of the column
        private String m_uncheckedValue;                // return unchecked value of checkbox in each row of the column
        private String m_yesValue;
        private String m_noValue;
        private Boolean m_readOnly = null;
        private XListItem[] m_options;                  // droplist options used by each row of the column
        public String m_colName = "";           // name that goes back into fields when run
        public int m_index;                     // index of column in m_columns

        // Position among the visible columns, -1 if hidden
        public int m_order = -1;
        public int m_numContinuations = 0;		// used for 3 dots column continuation

        public boolean m_real = true;
        private XWidget m_depOnParent = null;

        /**
         * m_size is in grid units. The width text fields and changeColumnSize use these same
         * units.
         */
        public int m_size = -1;                 // width of column (grid size, not pixels!!!)
        public int m_sizeInpx = 0;				// This is used for the size of the column in pixels
        public int m_maxSize = -1;				// width of maximum width of column (grid size, not pixels!!!)
        public int m_displaylength = -1;		// This is to set the column width from the 'displaylength' attribute in the xml.
        										// If the size was not set or the size is smaller than this value then
        										// readjust it.
        public boolean m_useColumnSize = false; // dictates whether to use the column size

        // Set to true when the column's size is customized
        public boolean m_sizeCustomized = false;
        public XVirtualGroup m_group;
        // A column can be forever hidden.
        private boolean m_foreverHidden = false;
        private boolean m_cufiVisible= true;
        private boolean m_multiSelectListbox = false;
        private int m_dirtyState = 0;

        private boolean m_ihForeverHiddenDone = false;

        private boolean m_fhCustomizationCheckDone = false;
        private ColumnHeader m_columnHeader;
        private String m_columnAlignment;

        // Whether the column was initially suppressed when building the grid
        public boolean m_initialHidden = false;

        // Whether the column is sorted by default
        public int m_sorted = 0;

        private boolean m_isSelected = false;

        private boolean m_isCDF = false;

        private boolean hasSeparator= false;

        /**
         * This variable stores the old width of the column.
         */
		private int m_oldWidth;

		/**
		 * This variable stores old x-position of the column.
		 */
		private int m_oldXPosition;

        public Column (String a_description, String a_columnName, XVirtualGroup a_group, int a_size, int a_maxSize,
                boolean a_visible, boolean a_hasSmartLink, boolean a_initial_hidden) {
            // Set fields of the column
            m_colName = a_columnName;
            // The index is the current column count, so a column knows its slot before it is
            // inserted at that same position below.
            m_index = m_columns.size();

            // Smartlinks do not get added if no link exists
            m_hasSmartLink = a_hasSmartLink && m_form.smartLinksAllowed();

            m_group = a_group;

            // A column that is not initially hidden is forever hidden if it is not visible
    		m_foreverHidden = a_initial_hidden ? false : !a_visible;

    		// Store initial visibility and set status
    		m_initialHidden = a_initial_hidden;
    		setCufiVisible(!m_initialHidden);

    		setSelected(false);

    		if (m_group != null)
                m_group.addMember(this);

            // If empty column, treat as a "continued" column of previous non-empty column.
            if (a_description != null) {
                m_name = a_description;
                m_numContinuations = 0;
                m_real = true;
                // m_lastRealColumn is grid state shared by every column, so the order in which
                // columns are built decides which real column a later empty-description column
                // continues.
                m_lastRealColumn = m_index;
            } else {
                m_name = "";
                m_numContinuations = 0;
                m_real = false;

                if (m_lastRealColumn >= 0) {
                    Column realColumn = m_columns.elementAt(m_lastRealColumn);
                    realColumn.setHasSeparator();

                    // Same visibility as the previous non-empty column: a continuation of it.
					if (a_visible != realColumn.m_foreverHidden) {
						// If the new column is initially hidden and the old one isn't, it cannot be a continuation.
						if (m_initialHidden && !realColumn.m_initialHidden)
							return;

						realColumn.m_numContinuations++;
						// A continuation takes the initial-hidden flag of its real column, so both
						// are hidden or shown together.
						m_initialHidden = realColumn.m_initialHidden;
					} else {
                        // Visibility differs from the previous non-empty column, so this starts a new column.
                        m_real = true;
                        m_lastRealColumn = m_index;
                    }
                } else {
                    // Not really an empty column, but the first column of a grid. Do nothing.
                    m_real = true;
                    m_lastRealColumn = m_index;
                }
            }

            // A negative size keeps both the default width and the default maximum width of -1.
            if (a_size> -1) {
                m_size = a_size;
                m_maxSize = a_maxSize;
            }

            if (m_foreverHidden || m_initialHidden)
            {
            	m_order = -1;
            	// Each hidden column increases the shared counter, which later columns subtract
            	// from their own index to get their visible order.
            	m_initialHiddenColumns++;
            }
            else
            	// Use the visible column counter rather than the column index
            	m_order = m_index - m_initialHiddenColumns;

            m_columns.insertElementAt(this, m_index);
            // Several columns can share one column name, so each name maps to a list of indexes in
            // the order they were created.
            Vector<Integer> indices = m_columnIndexByColumnName.get(a_columnName);
            if (indices == null)
            {
                indices = new Vector<Integer>();
                m_columnIndexByColumnName.put(a_columnName, indices);
            }

            indices.addElement(new Integer(m_index));
        }
    }

}
