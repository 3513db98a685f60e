package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.SplitButton;
import com.calravio.webtop.client.SplitDropDownMenu;
import com.calravio.webtop.client.SplitToolbarCheckboxButton;
import com.calravio.webtop.client.VerticalFlowLayout;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener , MouseListener, FrameworkReferent {
	private static String s_ascendingImage = "webtop/client/icons/order_ascending.gif";
	private static String s_descendingImage = "webtop/client/icons/order_descending.gif";
	private static String s_ascendingActiveImage = "webtop/client/icons/order_ascending_active.gif";
	private static String s_descendingActiveImage = "webtop/client/icons/order_descending_active.gif";
	private static Border s_sortButtonBorder = BorderFactory.createEmptyBorder(1, 2, 0, 2);
	private static Dimension s_buttonSize = new Dimension(16,16);
	private DataScrollBar m_dataScrollBar;
	protected int m_noOfFrozenColumns[] = new int[1];
	private boolean m_customizationDirty = false;
	private boolean m_columnOrderCustomized = false;
	private IGridListener m_gridListener;
	private AbstractFormWidget m_form;
	protected Vector<Column> m_columns = new Vector<Column> ();
	protected AbstractDatasource m_dataSource;
	private static int ASCENDING = 1;
	protected Framework m_framework;
    private ColumnHeader m_draggedColumnHeader;
    private ColumnHeader m_draggedOverColumnHeader;
    private Date m_draggedColumnsLastScrollTime;
    private boolean gridCustomizable = false;
    protected GridHeaderFactory headerFactory;
    private SplitDropDownMenu m_selectButton;
    
    /*
     * This class is used as a mouse listener. It informs the given
     * RepaintingClass when the mouse enters or exits, so that it can
     * repaint itself.
     */
    public class MouseRepaintListener implements MouseListener {
        
        private RepaintingClass repaintingClass; 
        
        /**
         * The default constructor. 
         * @param repaintingClass
         */
        public MouseRepaintListener( final RepaintingClass repaintingClass ) {
            this.repaintingClass = repaintingClass;
        }
        
        public void mouseClicked(MouseEvent e) {}
        
        public void mousePressed(MouseEvent e) {}
        
        public void mouseReleased(MouseEvent e) {}
        
        public void mouseEntered(MouseEvent e) {
            this.repaintingClass.setIsMouseOver( true );
        }
        
        public void mouseExited(MouseEvent e) {
            this.repaintingClass.setIsMouseOver( false );
        }
    };

    /**
     * This interface defines methods which are needed to do the repainting 
     * when the mouse enters or leaves
     */
    public interface RepaintingClass {
        
        /**
         * This method gets called by the listener to inform the Component of 
         * how the mouse has changed over
         * @param a_isMouseOver True if mouse is over the component
         */
        public void setIsMouseOver( boolean a_isMouseOver );
        
        /**
         * Returns whether the mouse is over the component.
         * @return
         */
        public boolean isMouseOver();
        
        /**
         * return whether the component needs to be repainted during change 
         * of mouse enter or exit
         * @return
         */
        public boolean isRepaintEnabled();

    };
    
	/**
	 * The column class used internally by the grid.
	 */
	public abstract class Column implements IHideable, Cloneable, MouseMotionListener, MouseListener {
	    private EasyFilterWidget m_easyFilterWidget = null;
	    
	    //The maximum number of characters which are allowed in the filter 
	    public int m_maxSize = -1;
	    /**
         * Whether the column header got a separator.
         */
        private boolean hasSeparator = false;
	    
	    /**
	     * Specialized edit control for the easy filter area.
	     * It applies the filter on the datasource when an action is performed.
	     */
	    public class FilterEdit extends XEdit implements ActionListener {
	        /*
	         * Create the filter edit with a given width.
	         */
	        public FilterEdit(Framework a_framework, int a_size, int a_type, String a_fieldName) {
	            // With a column maximum, the common UI uses it directly; otherwise 2 more
	            // characters are allowed for a leading comparison operator. Without a maximum the
	            // limit is the field width plus 20.
	            super( a_framework, 
	                   a_size , 
	                   (Column.this.m_maxSize > 0) ? (a_framework.getWebtop().inCommonUI()?Column.this.m_maxSize:Column.this.m_maxSize+2) : (a_size+20), 
	                   a_type, 
	                   a_fieldName, 
	                   null, 
	                   null);
	            setTriggerChangeAfterCalendar(true);
	            addActionListener(this);
	            setOpaque( false );
	        }

	        public void setOpaque( boolean opaque ) {
	        	super.setOpaque(opaque);
	        }
	        
	        /*
	         * Apply the filter with the new value on the datasource.
	         */
	        public void actionPerformed(ActionEvent e) {
	        	// The typed value is written to the datasource first; the filter is applied here
	        	// only when the form does not filter directly on each change.
	        	super.updateDatasourceWithValue(false);
	        	if ( !XGrid.this.m_form.isDirectFilteringWanted()) {
	        		XGrid.this.m_dataSource.applyFilter();
	        	}
	        }
	        
	        /*
	         * Assign the name to the field and to the calendar button (if there is one)
	         */
	        
	        public void setName(String a_name) {
	            super.setName(a_name);
	            if( m_calendarButton != null ) {
	                // The calendar button name comes from the field name by replacing the first
	                // "_ef" with "_ezc", so both can be found by matching names.
	                m_calendarButton.setName(a_name.replaceFirst("_ef","_ezc"));
	            }
	        }
	        
	        /**
	         * Outside the common UI only:
	         * the text field limit is m_maxSize, 
	         * but when the field value starts with >, < or = it is m_maxSize + 2
	         */
	        public void keyTyped(KeyEvent e) {
	        	if(!m_framework.getWebtop().inCommonUI()){
	        		if (Column.this.m_maxSize>0) {
	        			if (((JTextField)m_mainComponent).getDocument() instanceof XEdit.JTextFieldLimit) {
	        				XEdit.JTextFieldLimit theLimit = (XEdit.JTextFieldLimit)((JTextField)m_mainComponent).getDocument();
	        				// Now that we know we're dealing with a JTextFieldLimit ...
	        				if ( theLimit.hasLimit() )
	        				{
	        					// check whether the text begins with >, <, or = or the typed key is one of those symbols
	        					String text = (( JTextField )m_mainComponent).getText();
	        					// The limit switches to m_maxSize + 2 when the text starts with,
	        					// or the typed key is, '>', '<' or '='. Example: with m_maxSize
	        					// 10, ">=1234567890" fits in 12 characters.
	        					if (text.startsWith(">") || e.getKeyChar()=='>' 
	        					    || text.startsWith("<") || e.getKeyChar()=='<'
	        					    || text.startsWith("=") || e.getKeyChar()=='='){
	        						// The limit changes only when it is one of the two expected
	        						// values, so a limit set elsewhere is left alone.
	        						if (theLimit.getLimit()== Column.this.m_maxSize) {
	        							theLimit.setLimit(Column.this.m_maxSize+2);
	        						}
	        					} else {
	        						if (theLimit.getLimit()==Column.this.m_maxSize+2) theLimit.setLimit(Column.this.m_maxSize);
	        					}	
	        				}
	        			}
	        		}
	        	}
	        	
	        	// The limit is adjusted before the key reaches the field, so the operator
	        	// character that was just typed is already checked against the larger limit.
	        	super.keyTyped(e);
	        }
	    }

        /**
         * @return Returns the easy filter widget.
         */
        public EasyFilterWidget getEasyFilterWidget() {
            return m_easyFilterWidget;
        }
        
        /**
         * Marks that the column header got a separator.
         */
        public void setHasSeparator() {
            hasSeparator = true;
        }
        
        /**
         * Returns whether the column header got a separator 
         * @return
         */
        public boolean getHasSeparator() {
            return hasSeparator;
        }
	}
	
	/**
	 * The StandardUI ColumnHeader class.
	 * 
	 */
	public class StandardUIColumnHeader extends ColumnHeader implements StandardUIGridConstants {
        /**
         * Adds the customize and filter buttons to the upper left column header
         */
        protected void createUpperLeftColumnHeader(){
            super.createUpperLeftColumnHeader();
            
            if (m_form.authorizedToCustomizeGrid())
            {
                ImageButton customizeColumnsButton = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/customizebutton.gif"));
                customizeColumnsButton.setToolTipText(m_framework.getResource("WT_GRID.popupchangetooltip"));
                customizeColumnsButton.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        customizeColumns();
                    }
                });
                customizeColumnsButton.setPreferredSize(s_buttonSize);
                if (Webtop.inGuiTestMode())
                	customizeColumnsButton.setName(m_form.getTestId() + "_pg" + getTabNumber());
                add(customizeColumnsButton);
            }
            
            ColumnHeader.FilterButton filterButton = new ColumnHeader.FilterButton(getFramework());
            filterButton.setPreferredSize(s_buttonSize);
            add(filterButton);
        }
        
        public StandardUIColumnHeader() {
            super();
        }

        public StandardUIColumnHeader(Column column) {
            super(column);
        }
	}

	/**
	 * The CommonUI ColumnHeader class.
	 * 
	 */
	public class CommonUIColumnHeader extends ColumnHeader implements CommonUIGridConstants{
        private JComponent getSelectAllButton(boolean hasMenuSelection) {
		    JCheckBox m_SelectAllButton = hasMenuSelection ? new SplitToolbarCheckboxButton(getForm().getTestId() + "_selectAll_" + getTabNumber()) : new JCheckBox();
		    if (m_framework.isInBidiMode())
		    	m_SelectAllButton.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			Command command = m_dataSource.getCommand("edit.selectall");
			if (null != command) {
				command.attachWidget(m_SelectAllButton);
			}

			m_SelectAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AbstractButton abstractButton = (AbstractButton) e.getSource();
					ButtonModel buttonModel = abstractButton.getModel();
					Command command = m_dataSource.getCommand("edit.selectall");
					if (null != command) {
						// When the datasource has a select-all command, it does the selection; the
						// checkbox state picks between select-all and deselect-all.
						m_dataSource.invokeCommand(buttonModel.isSelected() ? "edit.selectall" : "edit.deselectall");
					} else {
						// Without that command only the rows that can be seen are selected or
						// deselected.
						selectAllVisible( buttonModel.isSelected() );
					}
				}
			});
			return m_SelectAllButton;
        }
        
        /**
         * This method creates a select all button in the upper left of the grid.
         * If the grid has a select button, the select all button is combined with it.
         * Otherwise just the select all button is displayed, unless the form supplies a select button.
         */
        protected void createUpperLeftColumnHeader() {
        	super.createUpperLeftColumnHeader();
            if (m_selectButton != null) {
                SplitButton bar = new SplitButton();
                bar.setOpaque(false);
                JComponent leftButton = this.getSelectAllButton(true);
                bar.add(leftButton);
                bar.add(m_selectButton);
                // The drop-down menu is made as wide as the select-all checkbox so the two look
                // like one control.
                m_selectButton.setMenuWidth(leftButton.getPreferredSize().width);
                super.add(bar);
            } else if ( !m_form.isSelectButtonSupplied()) {
                super.add(this.getSelectAllButton(false));
            }
        }
	    
        public CommonUIColumnHeader() {
            super();
        }

        public CommonUIColumnHeader(Column column) {
            super(column);
        }
	}

	/**
	 * The column header for a column.
	 * It holds the column label and, if the column can be sorted, a sort button.
	 */
	public abstract class ColumnHeader extends JPanel implements IDataSourceListener, DragGestureListener, DragSourceListener, DropTargetListener, MouseListener, RepaintingClass {
		private Column m_column;
        private ColumnLabel m_label;
		private String m_runtimeLabel = null;
		private ImageButton m_sortButton = null;
        private AbstractDatasource.Field m_datasourceField = null;
        
        private String m_labelText, m_label2Text, m_label3Text;

        /**
         * Indicator whether the mouse is over the ColumnHeader or not 
         */
        private boolean isMouseOver = false;
        
        /**
         * The separators on the left and right of the header.
         */
        private HeaderSeparator m_leftSeparator, m_rightSeparator;
        
        /**
         * Create a default column header.
         */
        public ColumnHeader() {
            init();
            
            // Add the controller which handles the mouse enter / exit
            this.addMouseListener( new MouseRepaintListener( this ) );
        }
        
        /**
         * Get the optimal width of label
         * @return optimal width or -1 if width cannot be determined    
         */
        public int getOptimalWidth()
        {
        	int textWidth = -1;
        	if (m_label != null)
        	{
        		// Labels can span several lines; the width comes from the longest line plus 5
        		// pixels of margin.
        		String splittedText[] = m_label.getText().split("\n");
        		String selectedString = "";
        		for (String currentString : splittedText) {
        			if (currentString.length() > selectedString.length())
        				selectedString = currentString;
        		}
        		// An empty label keeps the result at -1, meaning no width could be found.
        		if (selectedString.length() > 0)
        			textWidth = m_label.getFontMetrics(m_label.getFont()).stringWidth(selectedString) + 5;
        	}
        	return textWidth;
        }
        
        public HeaderSeparator getLeftSeparator() { return m_leftSeparator; }
        public HeaderSeparator getRightSeparator() { return m_rightSeparator; }
        public String getText() { return m_label != null ? m_label.getText() : null; }
        
        /**
         * this method creates the upper left corner of the grid
         */
        protected void createUpperLeftColumnHeader(){
            if(m_dataScrollBar instanceof RelativeScrollBar)
                addComponentListener((RelativeScrollBar)m_dataScrollBar);
            // In bidi mode the layout gets the value 2 as its first argument instead of 0, so the
            // corner contents follow right-to-left orientation.
            setLayout(new VerticalFlowLayout(m_framework.isInBidiMode()?2:0,1,2));
            // The corner gets the same size as a row header, so it lines up with the row header
            // column below it.
            RowHeader rh = headerFactory.createRowHeader(0);
            Dimension d = rh.getPreferredSize();
            setPreferredSize(d);
            setMinimumSize(d);
            
        }
        
        /**
         * Create a grid column header.
         */
        public ColumnHeader(Column column) {
            m_column = column;
            init();
            // Registers this header to get label changes for the column field from the datasource.
            m_datasourceField = m_dataSource.addDataSourceListener(
                this, 0, column.m_colName);
        }
        
        /**
         * True if there is a column associated with the header
         * @return
         */
        public boolean hasColumn() {
        	return (m_column != null);
        }

        public void dragGestureRecognized(DragGestureEvent e) {
        	// On macOS the drag does not start unless the platform check allows drag and drop on
        	// this component.
        	if (SystemUtil.isMacOS() && !SystemUtil.isDragAndDropAllowedOnMac(e.getComponent())) {
				return;
			}
            // The dragged header is stored in a field of the grid, so all headers of this grid
            // share one drag state until dragDropEnd clears it.
            m_draggedColumnHeader = this;
            e.startDrag(DragSource.DefaultMoveDrop,
                    new StringSelection(m_draggedColumnHeader.m_column.m_label), 
                    this);
        }

        private void checkCursor(DragSourceDragEvent dragEvent, DragSourceEvent sourceEvent) {
            // Drag source events may come as drag or plain source events; the context is taken
            // from whichever one is not null.
            DragSourceContext c = dragEvent == null ? sourceEvent.getDragSourceContext() : dragEvent.getDragSourceContext();
            if (acceptDrag())
                c.setCursor(DragSource.DefaultMoveDrop);
            else c.setCursor(DragSource.DefaultMoveNoDrop);
        }
        public void dragEnter(DragSourceDragEvent event) {
            checkCursor(event, null);
        }

        public void dragOver(DragSourceDragEvent event) {
            checkCursor(event, null);
        }

        public void dropActionChanged(DragSourceDragEvent event) {
        }

        public void dragExit(DragSourceEvent event) {
            checkCursor(null, event);
        }

        public void dragDropEnd(DragSourceDropEvent event) {
            m_draggedColumnHeader = null;
            if (m_draggedOverColumnHeader != null) {
                m_draggedOverColumnHeader.repaint();
                m_draggedOverColumnHeader = null;
            }
        }

        public void dragEnter(DropTargetDragEvent event) {
        }

        public void dragOver(DropTargetDragEvent event) {
            // The header that was the target before is repainted so its drop arrow is removed
            // before this header becomes the target.
            if (m_draggedOverColumnHeader != this)
            {
                if (m_draggedOverColumnHeader != null)
                    m_draggedOverColumnHeader.repaint();
            }
            
            if (m_draggedOverColumnHeader != this)
            {
                // Dragging onto a header on the other side of the frozen boundary clears the drop
                // target, so acceptDrag rejects it and no arrow is painted.
                if (m_draggedColumnHeader.isFrozen() != isFrozen())
                {
                    m_draggedOverColumnHeader = null;
                    repaint();
                }
                else
                {
                    m_draggedOverColumnHeader = this;
                    repaint();
                }
            }
            // The first dragOver starts the timer, so the grid scrolls at most once every 500 ms
            // while the pointer stays over headers.
            if (m_draggedColumnsLastScrollTime == null)
            {
                m_draggedColumnsLastScrollTime = new Date();
            }
            Date now = new Date();
            if (now.getTime() - m_draggedColumnsLastScrollTime.getTime() > 500)
            {
                m_draggedColumnsLastScrollTime = now;
                // Asks for a rectangle 30 pixels wider on each side so the neighbouring header
                // scrolls into view and dragging can continue past the visible edge.
                scrollRectToVisible(new Rectangle(-30,0,getWidth() + 60, 20));
                repaint();
            }
        }

        public void dropActionChanged(DropTargetDragEvent event) {
        }

        public void dragExit(DropTargetEvent event) {
        }

        private void moveColumn(ColumnHeader a_movedHeader, ColumnHeader a_to)
        {
            // The display order must be read before any m_order is changed, because the loop below
            // rewrites m_order and then looks up positions by the old order.
            ArrayableVector<Integer> orderedColumns = getColumnsInCurrentOrder();
            Hashtable<Integer,Integer> usedOrders = new Hashtable<Integer,Integer>();
            Hashtable<Column, Column> movedColumns = new Hashtable<Column, Column>();
            int oldOrder = a_movedHeader.m_column.m_order;
            for (int i=0; i<=a_movedHeader.m_column.m_numContinuations; i++)
            {
                // Walks the moved header and each of its continuation columns, so a multi-column
                // header keeps its parts together and in the same relative order.
                int index = oldOrder + i;
                Integer realIndex = orderedColumns.getElementAt(index);
                Column column = m_columns.elementAt(realIndex);
                int toIndex = a_to.m_column.m_order;
                if (toIndex > oldOrder) {
                    // if moving to the right, and needing to jump over a multi-column header,
                    // recalculate the value for the "to" header and get the proper forward position 
                    toIndex += a_to.m_column.m_numContinuations;
                    // Example: header at order 2 with 1 continuation, target at order 5 with 2
                    // continuations: toIndex becomes 7, so the parts land at 6 and 7, ending where
                    // the target group ended.
                    column.m_order = toIndex - a_movedHeader.m_column.m_numContinuations + i;
                } else {
                    // moving to the left, take no special action
                    column.m_order = toIndex + i;
                }
                usedOrders.put(column.m_order, column.m_order);
                movedColumns.put(column, column);
            }
            // Second pass renumbers every other visible column from 0 upward, skipping orders
            // already taken by the moved columns, so orders stay unique and without gaps.
            int order = 0;
            for (int i=0; i<m_columns.size(); i++)
            {
                // Iterates in the current display order rather than by index in m_columns, so
                // columns that are not moved keep their relative positions.
                Integer index = orderedColumns.getElementAt(i);
                if (index != null)
                {
	                int columnIndex = index;
	                Column column = m_columns.elementAt(columnIndex);
	                // Columns with order -1 are not shown and keep that value; they take no slot
	                // in the renumbering.
	                if (column.m_order == -1)
	                    continue;
	                if (movedColumns.get(column) != null)
	                    continue;
	                while (usedOrders.get(order) != null)
	                    order++;
	                column.m_order = order;
	                order++;
                }
            }
        }
        
        public void drop(DropTargetDropEvent event) {
            if (m_draggedColumnHeader != null && m_draggedOverColumnHeader != null)
            {
                // Both flags are set before the rebuild so the new order counts as a user
                // customization that has not been saved yet.
                m_customizationDirty = true;
                m_columnOrderCustomized = true;
                moveColumn(m_draggedColumnHeader, m_draggedOverColumnHeader);
                // The grid is rebuilt only after moveColumn has set the final orders; rebuilding
                // first would lay out the old order.
                rebuildGrid();
                if (m_form.isPersonalizationDialogByBackend())
                    saveCustomizations(false);
            }
            // Completion is reported even when nothing moved, so the drag session always ends and
            // dragDropEnd clears the drag state.
            event.dropComplete(true);
        }
        
        private boolean acceptDrag ()
        {
            if (m_draggedColumnHeader == null)
                return false;
            if (m_draggedOverColumnHeader == null)
                return false;
            if (m_draggedOverColumnHeader == m_draggedColumnHeader)
                return false;
            // A header may not be dropped across the frozen boundary; frozen and scrolling columns
            // are only reordered among themselves.
            if (m_draggedOverColumnHeader != this && m_draggedColumnHeader.isFrozen() != isFrozen())
                return false;
            return true;
        }
        
        public void paint(Graphics g)
        {
            super.paint(g);
            // The arrow is drawn only on the current target header, never on the dragged header
            // itself.
            if (m_draggedColumnHeader != m_draggedOverColumnHeader 
                    && m_draggedOverColumnHeader == this)
            {
                g.setColor(Color.DARK_GRAY);
                // When the dragged header is left of the target, the arrow points right and the
                // bar is drawn at the right edge; otherwise it points left at the left edge.
                if (m_draggedColumnHeader.getX() < m_draggedOverColumnHeader.getX()) {
                    int x = getSize().width - 12;
                    int y = (int)(0.5 * getSize().height);
                    // Seven points make a right-pointing arrow: a shaft 4 pixels high from x to
                    // x+5 and a head from y-5 to y+5 whose tip is at x+10.
                    g.fillPolygon(new int[]{x, x + 5, x + 5, x + 10, x + 5, x + 5, x}, 
                            new int[]{y-2, y-2, y-5, y, y+5, y+3, y+3}, 
                            7);
                    g.fillRect(x + 10, 0, 2, getSize().height);
                } else {
                    int x = 12;
                    int y = (int)(0.5 * getSize().height);
                    g.fillPolygon(new int[]{x, x - 5, x - 5, x - 10, x - 5, x - 5, x}, 
                            new int[]{y-2, y-2, y-5, y, y+5, y+3, y+3}, 
                            7);
                    g.fillRect(x - 12, 0, 2, getSize().height);

                }
            }
        }
        
        private void init() {
        		if (m_framework.isInBidiMode())
        			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);        		
        }
        
        public ColumnLabel createLabel(boolean hasSmartLink, String colName, String label) {
            // A runtime label, if set, replaces the label that was passed in.
            if (m_runtimeLabel != null)
                label = m_runtimeLabel;

            m_label = new ColumnLabel(hasSmartLink, colName, label);
            m_label.applyComponentOrientation(m_framework.getComponentOrientation());
            // The label covers most of the header, so the header's mouse listeners are copied to
            // it to keep hover and clicks working over the text.
            MouseListener[] mlisteners = getMouseListeners();
            if (mlisteners != null ) {
                for (int i = 0; i < mlisteners.length; i++){
                    m_label.addMouseListener(mlisteners[i]);
                }
            }
            add(m_label);
            
            if (gridCustomizable) {
	            DragSource dragSource = DragSource.getDefaultDragSource();
	            dragSource.createDefaultDragGestureRecognizer(m_label, DnDConstants.ACTION_MOVE, this);
	            new DropTarget(m_label, DnDConstants.ACTION_MOVE, this);
	            
	            // Drag and drop is also set up on each child of the label, since the mouse may
	            // press on a child instead of the label itself.
	            for (int i=0; i<m_label.getComponentCount(); i++)
	            {
		            dragSource.createDefaultDragGestureRecognizer(m_label.getComponent(i), DnDConstants.ACTION_MOVE, this);
		            new DropTarget(m_label.getComponent(i), DnDConstants.ACTION_MOVE, this);
	            }
            }
            
            // A sort button appears when the datasource holds all data or the column allows
            // sorting.
            if (m_dataSource.holdsCompleteDataSet() || m_column.isSortingAllowed()) {
                String image;
                m_sortButton = new ImageButton(getFramework());
                if (m_column.isSorted() == 0) {
                    if (m_column.isSortDirectionDesc())
                        image=s_descendingImage;
                    else {
                        image = s_ascendingImage;
                    }
                } else {
                    image = m_column.isSorted() > 0 ? s_ascendingActiveImage : s_descendingActiveImage;
                    // A column that is already sorted tells the grid listener about its sort
                    // direction while the header is built.
                    m_gridListener.sortColumn(m_column.m_colName, m_column.isSorted() == ASCENDING);
                }
                m_sortButton.setIcon(ResourceFactory.makeIcon(image));
                m_sortButton.setBorder(s_sortButtonBorder);
                m_sortButton.setAlignmentY(1.0f);

                m_sortButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        m_column.sort();
                    }
                });
                add(m_sortButton);
            }
            return m_label;
        }

		public boolean hasPopupMenu() {
			return m_column != null;
		}
		
		public boolean isFrozen()
		{
		    if (m_column != null && m_column.m_real)
		    {
			    // A real column is frozen when its display order is below the frozen count;
			    // headers without a column are never frozen.
			    return m_column.m_order < m_noOfFrozenColumns[0];
		    }
		    return false;
		}
		
        public void datasourceLabelChanged(String a_newLabel)
        {
            m_labelText = a_newLabel;
            setColumnHeaderLabel();
        }
        
        public void datasourceLabel2Changed(String a_newLabel)
        {
            m_label2Text = a_newLabel;
            setColumnHeaderLabel();
        }
        
        public void datasourceLabel3Changed(String a_newLabel)
        {
            m_label3Text = a_newLabel;
            setColumnHeaderLabel();
        }
	}
		
}
