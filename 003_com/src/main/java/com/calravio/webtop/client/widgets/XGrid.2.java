package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridCustomizationProvider;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.SessionDragHandler;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

/** This is the client side object for the Grid widget that is added to a form
* with a datagrid tag
*/

public class XGrid extends JPanel implements IDataSourceRowListener,
        MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener,
        FrameworkReferent
{

    public Dimension getSlidablePartSize()
    {
        return m_slidablePart.getSize();
    }

    public void setScrollMin(int a_min)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setMinimum(a_min);
        }
    }

    public void setScrollMax(int a_max)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setMaximum(a_max);
        }
    }

    public void setScrollValue(int a_value)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setValue(a_value);
        }
    }

    public void setScrollDisabled(boolean a_disabled)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setDisabled(a_disabled);
        }
    }

    public void setScrollExtent(int a_extent)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setScrollExtent(a_extent);
        }
    }

    public void blockScrollbarEvents(boolean a_block)
    {
        if (m_dataScrollBar instanceof RelativeScrollBar)
        {
            ((RelativeScrollBar)m_dataScrollBar).setAdjustable(!a_block);
        }
    }

    private boolean m_initialized = false;

    protected int MAX_ROWS;

    protected boolean m_firstrowadded = false;

    protected JPanel m_frozenPart;
    
    protected JPanel m_slidablePart;

    protected AbstractFixedColumn m_rightFixedColumn;

    private DataScrollBar m_dataScrollBar;

    protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;

    protected int[] m_noOfFrozenColumns = new int[1];

    private IGridListener m_gridListener;

    private ImageIcon m_rowIcon = null;

    private String m_commandId;

    private ImageIcon m_rowRollOverIcon = null;

    private String m_rowTooltip = "";

    private boolean m_rowUseIcon = false;

    private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<RowHeader>();

    private AbstractFormWidget m_form;

    protected Vector<Column> m_columns = new Vector<Column>();

    private Vector<Column> m_originalColumns = new Vector<Column>();

    private Vector<Column> m_sortedColumns = null;

    private IGridCustomizationProvider m_customizationProvider;

    protected AbstractDatasource m_dataSource;

    private boolean m_customize = false;

    private static int ASCENDING = 1;

    private boolean m_ncrsMode = false;

    private boolean m_selectable;

    private boolean m_fillOut = true;

    private ArrayableVector<JPanel> m_fillColumnPanels = new ArrayableVector<JPanel>();

    private ArrayableVector<JPanel> m_fillColumnFixedRightPanels = new ArrayableVector<JPanel>();

    private boolean m_dragEnabled;

    private boolean m_dropEnabled;

    private SessionDragHandler m_dragHandler;

    private boolean m_toTellDataSourceTheNumberOfRowsToCreate;

    private ComponentSet m_gridComponentSet = new ComponentSet();

    protected GridHeaderFactory headerFactory;

    private JComponent m_gridButton;

    private JComponent m_filterButton;

    private SplitDropDownMenu m_selectButton;

    /**
     * Whether the row headers of this grid can receive focus.
     */
    private boolean m_rowHeadersAreFocusable = true;

    /**
     * Checks whether this grid contains the permanent focus owner.
     */
    private boolean containsFocusOwner()
    {
        Component focusComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (focusComp == null)
        {
            return false;
        }
        //walk up to the enclosing form or this grid
        Component parent = focusComp;
        // Stops at the first enclosing form, so focus inside a nested form within this grid does
        // not count as being in the grid.
        while (parent instanceof AbstractFormWidget == false && parent != this
               && parent != null)
        {
            parent = parent.getParent();
        }
        if (parent == this)
        {
            return true;
        }
        return false;
    }

    public Component getComponentToGainFocus()
    {
        // Only row 0 is considered. If its header cannot take focus, the first editable cell of
        // that row is used instead.
        RowHeader firstRow = m_rowHeaders.getElementAt(0);
        if (firstRow != null && firstRow.isFocusable())
        {
            return firstRow;
        }
        else if (firstRow != null)
        {
            return firstRow.getFirstEditableComponentInRow();
        }
        return null;
    }

    /** Scrolls down or up one row depending on mouse wheel direction
     * @param ev the mouse wheel event
     */
    public void mouseWheelMoved(MouseWheelEvent ev)
    {
        // The type value is 1 for unit scroll and 2 for block scroll. The direction is 8 when the
        // wheel rolls up (negative rotation) and 4 when it rolls down. Each wheel event always
        // moves exactly one step.
        int type;
        if (ev.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            type = 1;
        }
        else
        {
            type = 2;
        }

        int direction;
        if (ev.getWheelRotation() < 0)
        {
            direction = 8;
        }
        else
        {
            direction = 4;
        }
        
        m_dataScrollBar.scrollRecs(type, direction, 1);
    }


    /**
     * Requests focus for the grid if it does not already contain the focus owner.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (!containsFocusOwner())
        {
            requestFocusInWindow();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void setGridCustomizationProvider(
            IGridCustomizationProvider a_gridCustomizationProvider)
    {
        m_customizationProvider = a_gridCustomizationProvider;
    }

    public void initialize()
    {
        // Clone the columns 
        int size = m_columns.size();
        for (int i = 0; i < size; i++)
        {
            Column clonedColumn = m_columns.elementAt(i).cloneColumn();
            m_originalColumns.insertElementAt(clonedColumn, i);
        }

        // Apply the customized columns
        if (m_customizationProvider != null && !m_customize)
        {
            m_customizationProvider.applyCustomization(m_columns,
                    m_noOfFrozenColumns);
        }

        initializeVisibleSortedColumns();

        createHeader();

        // The resize listener is only installed when the data source should be told how many rows
        // fit.
        if (m_toTellDataSourceTheNumberOfRowsToCreate)
        {
            addResizeListener();
        }

        //update check boolean variable
        m_initialized = true;

        // Esc inside the grid moves focus to the current row header and then
        // runs the Esc action registered on the form.
        if (m_form != null && m_form.getTabPage() != null && m_form.getTabPage().hasModalTopForm() == false)
        {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escRow");
            getActionMap().put("escRow", new AbstractAction()
            {
                public final void actionPerformed(ActionEvent a_e)
                {
                    if (m_form != null && m_form.getFocusManager() != null)
                    {
                        XWidget w = m_form.getFocusManager()
                                .getCurrentXWidget();
                        if (w != null)
                        {
                            if (w.isInGrid() && w.getRowNumber() >= 0)
                            {
                                // getRowHeader reinitializes an existing header, or creates and
                                // stores a new one if that row has none yet.
                                RowHeader rh = getRowHeader(w.getRowNumber());
                                rh.requestFocus();
                            }
                        }
                    }
                    // Runs even when no row header received focus. If the form has an Esc key
                    // bound but no matching action in its action map, this throws a
                    // NullPointerException.
                    InputMap keyMap = m_form.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                    Object actionMapKey = keyMap.get(KeyStroke.getKeyStroke("ESCAPE"));

                    if (actionMapKey != null)
                    {
                        Action otherAction = m_form.getActionMap().get(actionMapKey);
                        otherAction.actionPerformed(null);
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
     * Sets {@link #m_rowHeadersAreFocusable} to false, so that the
     * {@link RowHeader}s of this grid will not receive focus.
     */
    public void rowHeadersAreNotFocusable()
    {
        m_rowHeadersAreFocusable = false;
    }

    /**
     * Sets the grid menu button, replacing the previous one in its parent
     * if that one is already shown.
     * @param a_comp the new button
     */

    public void setGridButton(JComponent a_comp)
    {
        if (m_gridButton != null && m_gridButton.getParent() != null)
        {
            JComponent parent = (JComponent) m_gridButton.getParent();
            parent.remove(m_gridButton);
            parent.add(a_comp, BorderLayout.CENTER);
            parent.validate();
        }
        m_gridButton = a_comp;
        m_gridButton.setBorder(new EmptyBorder(0, 1, 0, 1));
        if (Webtop.inGuiTestMode())
        {
            m_gridButton.setName(m_form.getTestId() + "_gridMenuButton" + getTabNumber());
        }
    }

    /**
     * Sets the filter button, replacing the previous one in its parent
     * if that one is already shown.
     * @param a_comp the new button
     */

    public void setFilterButton(JComponent a_comp)
    {
        if (m_filterButton != null && m_filterButton.getParent() != null)
        {
            JComponent parent = (JComponent) m_filterButton.getParent();
            parent.remove(m_filterButton);
            parent.add(a_comp, BorderLayout.CENTER);
            parent.validate();
        }
        m_filterButton = a_comp;
        m_filterButton.setBorder(new EmptyBorder(0, 1, 0, 1));
        if (Webtop.inGuiTestMode())
        {
            m_filterButton.setName(m_form.getTestId() + "_filterMenu" + getTabNumber());
        }     
    }

    /**
     * Sets the select button.
     * @param a_comp the select button
     */

    public void setSelectButton(SplitDropDownMenu a_comp)
    {
        m_selectButton = a_comp;
        if (Webtop.inGuiTestMode())
        {
            m_selectButton.setName(m_form.getTestId() + "_selectMenu" + getTabNumber());
        }     
    }

    public void setNCRSMode(boolean a_ncrs)
    {
        m_ncrsMode = a_ncrs;
    }

    public void setFillOut(boolean fillOut)
    {
        m_fillOut = fillOut;
    }

    public void setTransferHandler(TransferHandler newHandler)
    {
        // Any handler that is not a SessionDragHandler is ignored entirely, including null, so an
        // installed handler can't be cleared through this method.
        if (newHandler instanceof SessionDragHandler)
        {
            super.setTransferHandler(newHandler);
            m_dragHandler = (SessionDragHandler) newHandler;
        }
    }

    public void refreshGrid()
    {
        // When the source holds the whole data set, the listener is asked to sort again for every
        // sorted column before the widgets are dropped and rebuilt. Otherwise the widgets are just
        // cleared and rebuilt.
        if (m_dataSource.holdsCompleteDataSet())
        {
            int size = m_columns.size();
            for (int i = 0; i < size; i++)
            {
                Column c = m_columns.elementAt(i);
                if (c.isSorted() != 0)
                {
                    // Column is ascending when m_sorted equals ASCENDING (1); any other non-zero
                    // value sorts descending.
                    m_gridListener.sortColumn(c.m_colName, c.m_sorted == ASCENDING);
                }
                c.m_columnWidgets.removeAllElements();
            }
            rebuildGrid();
        } 
        else {
            int size = m_columns.size();
            for (int i = 0; i < size; i++)
            {
                Column c = m_columns.elementAt(i);
                c.m_columnWidgets.removeAllElements();
            }
            rebuildGrid();
        }
    }

    public void setDragEnabled(boolean a_dragEnabled)
    {
        m_dragEnabled = a_dragEnabled;
    }

    public boolean isDragEnabled()
    {
        return m_dragEnabled;
    }

    public void setDropEnaled(boolean a_dropEnabled)
    {
        m_dropEnabled = a_dropEnabled;
    }

    public boolean isDropEnabled()
    {
        return m_dropEnabled;
    }

    public void rowRemoved(int a_row)
    {
        int size = m_columns.size();
        for (int i = 0; i < size; i++)
        {
            Column c = m_columns.elementAt(i);
            // Columns with fewer widgets than the row index are left untouched, so removing a row
            // that was never built is harmless.
            if (c.m_columnWidgets.getSize() > a_row)
            {
                c.m_columnWidgets.removeElementAt(a_row);
            }
        }
    }

    /**
     * This method is implemented in the row added event
     * to add the row to the frozen and slidable part of grid
     *
     * @param a_row int
     */
    public void rowAdded(int a_row)
    {
        // Rows at MAX_ROWS - 2 and above are never built here; MAX_ROWS - 2 is the grid row used
        // by totalRowAdded, so a data row there would collide with the total row.
        if (a_row >= MAX_ROWS - 2)
        {
            return;
        }

        // create column constraint for grid layout
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = a_row;
        c.weightx = 0;
        c.weighty = 0;
        c.ipady = 0;

        // Get the row header and place it in the frozen part of grid
        RowHeader rowHeader = getRowHeader(a_row);
        if (m_selectable)
        {
            m_gridComponentSet.add(rowHeader, c.gridx, c.gridy);
            addComponentToPanel(m_frozenPart, rowHeader, c);
            rowHeader.repaint();
        }

        handleGridSpecificRowAdded(a_row);
        
        // m_sortedColumns is indexed by column order and holds nulls for hidden columns, so the
        // null check is required. It is built in initialize(); rowAdded before initialize() would
        // iterate a null vector.
        for (Column column : m_sortedColumns)
        {
            if (column != null && isDatasourceShowing(column))
            {
                c.gridx = column.m_order;
                Component c2 = column.createWidget(a_row);

                if (c2.isFocusable())
                {
                    // The focus set uses the column order plus one so that column 0 of the set
                    // stays free for the row header, which is added at gridx 0.
                    m_gridComponentSet.add(c2, c.gridx + 1, c.gridy + 0);
                }

                // Frozen widgets are shifted right by one inside the frozen panel because the row
                // header occupies gridx 0 there. Slidable widgets keep the raw column order.
                if (c.gridx < m_noOfFrozenColumns[0])
                {
                    c.gridx++;
                    addComponentToPanel(m_frozenPart, c2, c);
                }
                else
                {
                    addComponentToPanel(m_slidablePart, c2, c);
                    // Only widgets of the slidable part get the up and down arrow key handling.
                    if (c2 instanceof XWidget)
                    {
                        final XWidget widget = (XWidget) c2;
                        // Captured once when the widget is added. It is the widget's position plus
                        // one and is what panelKeyPress uses to search the neighbouring rows;
                        // later removals would shift the real positions.
                        final int compCount = m_slidablePart.getComponentCount();
                        widget.addKeyListener(new KeyListener()
                        {

                            public void keyReleased(KeyEvent ev)
                            {
                            }

                            public void keyPressed(KeyEvent ev)
                            {
                                if (widget.isEnabled() && ! widget.isDisplayOnly() && ! widget.isAutoCompleteVisible())
                                {
                                    panelKeyPress(m_slidablePart, widget, a_row,
                                            ev, compCount);
                                }
                            }

                            public void keyTyped(KeyEvent ev)
                            {
                            }
                        });

                        // Statement to cater for assistive technology if visible to the user
                        if (getFramework().isAccessibility())
                        {
                            JLabel jLabel = new JLabel(column.m_name);
                            jLabel.setLabelFor(widget.getMainComponent());
                        }
                    }
                }
            }
        }

        adjustRowToBiggestWidget(a_row);

        //add a fill panel at the end of the row
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx++;
        c.weightx = 1;
        JPanel dummyPanel = getScrollPartFillPanel(m_dataSource.getFieldRow(a_row), a_row);
        addComponentToPanel(m_slidablePart, dummyPanel, c);

        // Only the first row triggers a layout of the whole grid; later rows rely on the layout
        // already set up.
        if (m_firstrowadded == false)
        {
            m_firstrowadded = true;
            layoutGrid();
        }
    }
    
    protected void handleGridSpecificRowAdded(int a_row)
    {
        m_rightFixedColumn.handleRowAddedEvent(a_row);        
    }
     
    private void setAllRowSelection(boolean isSelected)
    {
        Enumeration<RowHeader> rowHeaders = m_rowHeaders.elements();
        while (rowHeaders.hasMoreElements())
        {
            RowHeader rowHeader = rowHeaders.nextElement();
            // The selection is only changed where it differs, which avoids needless updates on
            // headers that already match.
            if (rowHeader.isSelected() != isSelected)
            {
                rowHeader.setSelected(isSelected);
            }
        }
        repaint();
    }

    private void clearColumnSelection()
    {
        Enumeration<Column> columns = m_columns.elements();
        while (columns.hasMoreElements())
        {
            Column column = columns.nextElement();
            if (column.isSelected())
            {
                column.setSelected(false);
            }
        }
        repaint();
    }

    private void initializeVisibleSortedColumns(){
    	// Create a new Vector with the required size
    	m_sortedColumns = new Vector<Column>();
    	// Sized to the full column count so that setElementAt at any m_order below that count is
    	// valid. An m_order at or beyond the size throws, and two visible columns with the same
    	// order leave only the later one.
    	m_sortedColumns.setSize(m_columns.size());
    	
    	// Store all visible columns at the index given by their order
    	Enumeration<Column> columns = m_columns.elements();
    	while (columns.hasMoreElements()) {
    		Column column = columns.nextElement();
    		if(column.isVisible())
    			m_sortedColumns.setElementAt(column, column.m_order);
		}
    }
    
    /**
     * Checks whether the data source shows the field of the column,
     * judged by the field in the first row
     */
    protected boolean isDatasourceShowing(Column column)
    {
        boolean isVisible = true;
        if (m_dataSource != null && column != null)
        {
            // Visibility is judged from the field in row 0 only. If there is no such field, the
            // column counts as shown.
            AbstractDatasource.Field field = m_dataSource.getField(0, column.m_colName);
            if (field != null)
            {
                isVisible = field.isVisible();
            }
        }
        return isVisible;
    }

    /**
     * Returns the rowheader for this row, reinitializing an existing one
     * or creating a new one
     * @param a_row integer row number
     * @return RowHeader
     */
    private RowHeader getRowHeader(int a_row)
    {
        RowHeader rowHeader;
        // Existing headers are reused and reinitialized for the row; a new header is stored at the
        // row's index.
        if (m_rowHeaders != null && a_row < m_rowHeaders.getSize()
                && m_rowHeaders.getElementAt(a_row) != null)
        {
            rowHeader = m_rowHeaders.getElementAt(a_row);
            rowHeader.init(a_row);
        }
        else
        {
            rowHeader = headerFactory.createRowHeader(a_row);            
            m_rowHeaders.setElementAt(rowHeader, a_row);
        } 
        return rowHeader;
    }

    /** the panel to add as the last cell of a row in the scroll portion
     * to fill out the remaining space
     */
    private JPanel getScrollPartFillPanel(AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        return getFillPanel(m_fillColumnPanels, a_fieldRow, a_row, true);
    }

    /** the panel to add as the last cell of a row in the fixed right
     * portion to fill out the remaining space
     */
    private JPanel getFixedRightFillPanel(AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        JPanel panel = getFillPanel(m_fillColumnFixedRightPanels, a_fieldRow, a_row, isFixedRightPanelActive());
        // Only active fixed-right panels listen to the data source.
        if (isFixedRightPanelActive())
        {
            addDataSourceListeners(panel);
        }
        return panel;
    }

    protected boolean isFixedRightPanelActive()
    {
        return true;
    }

    /** shared code for both fill panel kinds; panels are kept per row
     * so they can be reused
     * @param fillPanels vector holding the panels
     * @param a_fieldRow fieldrow to be used in panels renderer
     * @param a_row the row for the panel
     * @param a_isActive if the panel should respond to mouse click
     * @return the existing or a new fill panel
     */
    private JPanel getFillPanel(ArrayableVector<JPanel> fillPanels, 
            AbstractDatasource.FieldRow a_fieldRow, int a_row,
            boolean a_isActive)
    {
        JPanel panel;
        // Panels are cached per row and reused; a slot that is missing or null gets a new panel.
        if (a_row <= fillPanels.getSize() - 1
                && fillPanels.getElementAt(a_row) != null )
        {
            panel = fillPanels.getElementAt(a_row);
        }
        else
        {
            panel = createFillPanel(a_fieldRow, a_row, a_isActive);
            fillPanels.setElementAt(panel, a_row);
        }
        return panel;
    }

    protected JPanel createFillPanel(AbstractDatasource.FieldRow a_fieldRow,
            int a_row, boolean a_isActive)
    {
        if (a_isActive)
        {
            return createActiveRowFillPanel(a_fieldRow, a_row);
        }
        // Inactive panels get no field row, so they don't fall back to a row colour when their
        // background is set to null.
        return createUnactiveRowFillPanel(null, a_row);
    }

    protected JPanel createActiveRowFillPanel(AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        JPanel panel = createUnactiveRowFillPanel(a_fieldRow, a_row);

        if  (Webtop.inGuiTestMode())
        {
            panel.setName(m_form.getTestId() + "_f" + getTabNumber() + "_fill" + "_" + a_row);
        }
        
        // the row header handles mouse and drag events on the fill panel
        RowHeader rowHeader = m_rowHeaders.getElementAt(a_row);
        panel.addMouseListener(rowHeader);
        makeComponentDragEnabled(panel, rowHeader, isDropEnabled(),
                isDragEnabled());
        return panel;
    }

    protected JPanel createUnactiveRowFillPanel(
            final AbstractDatasource.FieldRow a_fieldRow, int a_row)
    {
        JPanel panel = new JPanel()
        {
            private Color curBgColor;

            public void setBackground(Color bg)
            {
                if (bg == null && a_fieldRow != null)
                {
                    bg = a_fieldRow.getRowColor();
                }

                //Overwrites superbehavior by only setting background if different.
                //We do this as there are listeners registered to background color changes.
                //We should only notify them when it actually changes.
                if (bg == null || ! bg.equals(curBgColor))
                {
                    super.setBackground(bg);
                    curBgColor = bg;
                }
            }
        };
        panel.setBorder(getDummyCellBorder4UI());
        panel.setEnabled(false);
        return panel;
    }

    /** enables drag and drop on the component when a drag handler is set
     * @param c Jcomponent
     * @param listener drag gesture listener
     * @param isDropTarget boolean
     * @param isDragSource boolean
     */
    private void makeComponentDragEnabled(JComponent c,
            DragGestureListener listener, boolean isDropTarget,
            boolean isDragSource)
    {
        // Without a session drag handler the component gets no drag or drop support at all.
        if (m_dragHandler != null)
        {
            c.setTransferHandler(m_dragHandler);
            if (isDropTarget)
            {
                new DropTarget(c, m_dragHandler);
            }
            if (isDragSource)
            {
                DragSource drgSrc = DragSource.getDefaultDragSource();
                drgSrc.createDefaultDragGestureRecognizer(c, m_dragHandler
                        .getSourceActions(c), listener);
            }
        }
    }

    public int getNoOfRows(int pixels)
    {
        // Rows that fit in the given height, never fewer than 2. For example, 100 pixels with a
        // record size of 23 gives floor(4.35) = 4; 30 pixels gives 1, which is raised to 2.
        int maxTuples = (int)Math.floor(((double)pixels) / (double)getRecordSize());
        return Math.max(2, maxTuples);
    }

    protected int getRecordSize()
    {
        return m_tallestWidgetInRow;
    }
    
    public void rowChangeCompleted()
    {
    }

    /** handles changes between rows on up and down arrow keys
     * @param panel JPanel
     * @param widget XWidget
     * @param a_row int
     * @param ev keyevent
     * @param compCount component count of the panel when the widget was added
     */
    private void panelKeyPress(JPanel panel, XWidget widget, int a_row,
            KeyEvent ev, int compCount)
    {
    	// Widgets that handle up and down themselves get no row navigation from the grid.
    	if(!widget.handleUpDownByGrid())
    		return;
        if (ev.getKeyCode() == KeyEvent.VK_UP && !ev.isAltDown()
                && a_row != 0)
        {
            String colName = widget.getFieldName();

            // Walks backwards from two below the widget's own position to reach the same field in
            // the previous row. compCount was taken right after the widget was added, so the
            // widget sits at index compCount - 1. Index 0 is never examined.
            for (int i = compCount - 2; i > 0; i--)
            {
                Component compie = panel.getComponent(i);

                if (xWidgetKeyPress(compie, colName) == true)
                {
                    return;
                }
            }
        }
        else if (ev.getKeyCode() == KeyEvent.VK_DOWN && !ev.isAltDown()
                && a_row != m_dataSource.getRowCount() - 1)
        {
            String colName = widget.getFieldName();
            // Walks forward from the component after the widget. The last component of the panel
            // is skipped, so the search stops one short of the end.
            for (int i = compCount; i < panel.getComponentCount() - 1; i++)
            {
                Component compie = panel.getComponent(i);

                if (xWidgetKeyPress(compie, colName) == true)
                {
                    return;
                }

            }
        }
    }

    /**
     * Moves the focus to the component if it is an enabled, editable
     * widget of the given field.
     *
     * @param compie the component
     * @param colName Column name
     * @return true if the focus was requested
     */
    private boolean xWidgetKeyPress(Component compie, String colName)
    {
        if (compie instanceof XWidget)
        {
            String field = ((XWidget)compie).getFieldName();
            // Only an enabled, editable widget bound to the same field takes the focus.
            if (colName.equals(field)
                    && ((XWidget)compie).isEnabled()
                    && ((XWidget)compie).isDisplayOnly() == false)
            {
                compie.requestFocusInWindow();
                return true;
            }
        }
        return false;
    }

    /** handles the total row, which is not part of the datasource rows;
     * it is placed at row MAX_ROWS - 2
     */

    public void totalRowAdded()
    {

        // create column constraint for grid layout
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        // The total row always uses the fixed grid row MAX_ROWS - 2, which rowAdded never gives to
        // a data row.
        c.gridy = MAX_ROWS - 2;
        c.weightx = 0;
        c.weighty = 0;
        c.ipady = 0;

        Enumeration<Column> columns = m_columns.elements();
        while (columns.hasMoreElements())
        {
            Column column = columns.nextElement();

            // Unlike rowAdded, this uses every visible column in m_columns order and does not
            // check whether the data source shows the field.
            if (column.isVisible())
            {
                c.gridx = column.m_order;

                // Row index -1 marks the total row to the column.
                Component c2 = column.createWidget(-1);

                if (c2.isFocusable())
                {
                    m_gridComponentSet.add(c2, c.gridx + 1, c.gridy + 0);
                }

                if (c.gridx < m_noOfFrozenColumns[0])
                {
                    c.gridx++;
                    addComponentToPanel(m_frozenPart, c2, c);
                }
                else
                {
                    addComponentToPanel(m_slidablePart, c2, c);
                }
            }
        }

        adjustRowToBiggestWidget(c.gridy);
    }

    public void setRowCommandIconAndTooltip(ImageIcon icon,
            ImageIcon rollovericon, String tooltip, String id, boolean useIcon)
    {
        m_rowIcon = icon;
        m_rowRollOverIcon = rollovericon;
        m_rowTooltip = tooltip;
        m_commandId = id;
        m_rowUseIcon = useIcon;

        Enumeration<RowHeader> rowHeaders = m_rowHeaders.elements();
        while (rowHeaders.hasMoreElements())
        {
            RowHeader rowHeader = rowHeaders.nextElement();
            // Header slots can be null, for rows that never got a header.
            if (rowHeader != null)
            {
                rowHeader.updateRowCommand();
            }
        }

    }

}
