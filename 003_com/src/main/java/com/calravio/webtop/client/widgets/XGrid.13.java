package com.calravio.webtop.client.widgets;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IGridListener;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener, MouseListener, FrameworkReferent {
	/** Preferred size of the header above the vertical scrollbar */
	private static Dimension s_upperRightColumnHeaderSize = new Dimension(14, 38);

    protected GridScrollPane m_scrollPane;
    protected JPanel m_frozenColumnHeaderPart;
    protected JPanel m_slidableColumnHeaderPart;
    protected JPanel m_slidablePart;
    protected AbstractFixedColumn m_rightFixedColumn;
    private DataScrollBar m_dataScrollBar;
    protected int m_tallestWidgetInRow = Framework.TEXTFIELD_HEIGHT + 1;
    /**
     * Kept in a one-element array so the count can be shared by reference; the accessors read and
     * write index 0.
     */
    protected int[] m_noOfFrozenColumns = new int[1];
    private ArrayableVector<RowHeader> m_rowHeaders = new ArrayableVector<>();
    protected Vector<Column> m_columns = new Vector<>();
    private Vector<Column> m_sortedColumns = null;
    protected AbstractDatasource m_dataSource;
    protected ColumnHeader m_upperLeftColumnHeader = null;

	/** panel with a fixed layout for the grid's right side */
    protected abstract class AbstractFixedColumn extends JPanel
    {
        public AbstractFixedColumn(LayoutManager layout)
        {
			super(layout);
        }

        public AbstractFixedColumn()
        {
            super();    
        }
        
        public abstract void setRowHeight(int row, int height);    
        
        public abstract void setColumnHeaderHeight(int height);
        
        public abstract void rebuild();
        
        public abstract void setLayoutInRows();
        
        public abstract void createColumnBottomFiller(GridBagConstraints gridBagConstraints);

        public abstract void handleRowAddedEvent(int row);
        
        public abstract void renderColumnHeader();
    }

    /**
     * Fixed column that does nothing, for grids that have no right fixed part.
     */
    public class NullableFixedColumn extends AbstractFixedColumn
    {
        
        public NullableFixedColumn()
        {
            super();
        }
        
        public void setRowHeight(int row, int height)
        {
        }    
        
        public void setColumnHeaderHeight(int height)
        {
        }
        
        public void rebuild()
        {
        }
        
        public void setLayoutInRows()
        {
        }
        
        public void createColumnBottomFiller(GridBagConstraints gridBagConstraints)
        {
        }

        public void handleRowAddedEvent(int row)
        {
        }
        
        public void renderColumnHeader()
        {
        }
    }

    /** header panel placed above the vertical scrollbar.
     */
    public class ComponentColumnHeader extends JPanel
    {
        public ComponentColumnHeader(JPanel panel)
        {
        }
    }

	/**
	 * Grid scrollbar implementation based on a JScrollBar.
	 */
	protected class RelativeScrollBar extends DataScrollBar implements ComponentListener, AdjustmentListener {
		private JScrollBar m_scrollbar;
		private ComponentColumnHeader m_upperRightColumnHeader;

		/** local scroll state, used to compute the scroll delta */
		private int m_scrollValue;

		public RelativeScrollBar() {
			super();

			setLayout(new BorderLayout());
			m_upperRightColumnHeader = new ComponentColumnHeader(this);

			m_upperRightColumnHeader.setLayout(new FixedBoxLayout(m_upperRightColumnHeader, 2));
			m_upperRightColumnHeader.setPreferredSize(s_upperRightColumnHeaderSize);

			add(m_upperRightColumnHeader, BorderLayout.NORTH);

			m_scrollbar = new JScrollBar(JScrollBar.VERTICAL);
			m_scrollValue = 1;

			add(m_scrollbar, BorderLayout.CENTER);

			// This 16 pixel strip at the bottom matches the spacer under the FixedScrollBar
			// buttons.
			add(Box.createRigidArea(new Dimension(-1, 16)), BorderLayout.SOUTH);

			setMaximumSize(m_scrollbar.getMaximumSize());
		}
		public Dimension getMaximumSize() {

			// The maximum height follows the grid content plus its column header and a 10 pixel
			// margin, so the scrollbar never grows past the rows.
			int gridHeight = m_slidablePart.getPreferredSize().height + m_slidableColumnHeaderPart.getPreferredSize().height + 10;

			return new Dimension(super.getMaximumSize().width, gridHeight);

		}

		public void setMinimum(int a_min) {
			m_scrollbar.setMinimum(a_min);
		}
		public int getMinimum() {
			return m_scrollbar.getMinimum();
		}
		public void setMaximum(int a_max) {
			m_scrollbar.setMaximum(a_max);
		}
		public int getMaximum() {
			return m_scrollbar.getMaximum();
		}
		public int getScrollBarHeight() {
			return m_scrollbar.getSize().height;
		}

		public void setDisabled(boolean a_disabled) {
			m_scrollbar.setEnabled(!a_disabled);
		}
		public boolean isEnabled()
		{
			return m_scrollbar.isEnabled();
		}


		/**
		 * The block increment equals the visible extent, so a page click moves by exactly the row
		 * count, which fireAdjustmentValueChange recognises as a block move.
		 */
		public void setScrollExtent(int a_extent) {
			m_scrollbar.setVisibleAmount(a_extent);
			m_scrollbar.setBlockIncrement(a_extent);
		}

		public void setAdjustable(boolean adjustable) {
			if (adjustable)
				m_scrollbar.addAdjustmentListener(this);
			else
				m_scrollbar.removeAdjustmentListener(this);
		}
		public void addMouseWheelListener(MouseWheelListener a_listener) {
			m_scrollbar.addMouseWheelListener(a_listener);
		}

		public int getValue() {
			return m_scrollbar.getValue();
		}
		/**
		 * Keeps the delta base in step with a value set from code; the listener, if attached, will
		 * still see this change.
		 */
		public void setValue(int a_value) {
			m_scrollValue = a_value;
			m_scrollbar.setValue(a_value);
		}
		/**
		 * Gives the header above the scrollbar the height of the upper left column header.
		 */
		public void componentResized(ComponentEvent e) {
			Dimension dim = new Dimension(14, m_upperLeftColumnHeader.getSize().height);
			m_upperRightColumnHeader.setPreferredSize(dim);
			doLayout();
			revalidate();
		}
		public void componentShown(ComponentEvent e) {
		}
		public void componentMoved(ComponentEvent e) {
		}
		public void componentHidden(ComponentEvent e) {
		}

		/**
		 * Translates a new scrollbar value into a navigation on the data source.
		 * @param a_newValue the new scrollbar value
		 */
		public void fireAdjustmentValueChange(int a_newValue) {
			// The delta is measured against the value last seen or set here, not against the
			// scrollbar's previous value, so setValue must keep m_scrollValue in step or the next
			// event computes a wrong delta.
			int deltaValue = a_newValue - m_scrollValue;
			m_scrollValue = a_newValue;

			// Reaching maximum minus the data source's row count means the thumb is at the bottom,
			// so the last record set is requested rather than a relative move.
			if (a_newValue == this.getMaximum() - m_dataSource.getRowCount()) {
				lastRec();

			} else if (a_newValue == this.getMinimum()) {
				firstRec();

			} else if (m_form.isGridCollectScrollingWanted()) {
				int type = SCROLL_UNIT;
				int direction = NEXT;
				int times = deltaValue;

				m_dataScrollBar.scrollRecs(type, direction, times);

			} else if (deltaValue == 1) {
				nextRec(1);
			} else if (deltaValue == -1 || deltaValue == -2 && m_scrollValue >= this.getMaximum() - m_dataSource.getRowCount() - 2) {
				prevRec(1);
			} else if (deltaValue == m_dataSource.getRowCount()) {
				nextBlock(1);
			} else if (Math.abs(deltaValue) == m_dataSource.getRowCount()) {
				prevBlock(1);

			} else {
				// Any other jump, such as a thumb drag, hands the absolute scrollbar value to the
				// data source instead of stepping record by record.
				m_dataSource.executeScrollCommand(a_newValue);
			}

		}

		/**
		 * Invokes the view.next command, if it is enabled, directly on the data source.
		 * @param a_times the number of times to do the navigation
		 */
		public void nextBlock(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.next");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.next");
				}
			}
		}

		public void nextRec(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.next.record");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.next.record");
				}
			}
		}

		public void prevBlock(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.previous");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.previous");
				}
			}
		}

		public void prevRec(int a_times) {
			for (int i = 0; i < a_times; i++) {
				Command com = m_dataSource.getCommand("view.previous.record");
				if (com != null && com.isEnabled()) {
					m_dataSource.invokeCommand("view.previous.record");
				}
			}
		}

		private void lastRec() {
			Command com = m_dataSource.getCommand("view.last");
			if (com != null && com.isEnabled()) {
				m_dataSource.invokeCommand("view.last");
			}
		}

		private void firstRec() {
			Command com = m_dataSource.getCommand("view.first");
			if (com != null && com.isEnabled()) {
				m_dataSource.invokeCommand("view.first");
			}
		}
		public void adjustmentValueChanged(AdjustmentEvent e) {
			// Events fired while the thumb is still being dragged are ignored, so only the final
			// position turns into navigation.
			if (!e.getValueIsAdjusting()) {
				int value = e.getValue();
				fireAdjustmentValueChange(value);

			}

		}

	}
    protected abstract class DataScrollBar extends JPanel implements ActionListener
    {
    	public static final int SCROLL_UNIT		= 0x01;
    	public static final int SCROLL_BLOCK	= 0x02;
    	public static final int NEXT			= 0x04;
    	public static final int PREVIOUS		= 0x08;
    	
        private Timer	m_timer;
        private ScrollEvent	m_curEvent;
        private int		m_scrolltimes;
        
        
        
        public void scrollRecs(int a_scrollType, int a_direction, int a_times)
        {
        	ScrollEvent event = new ScrollEvent(a_direction, a_scrollType, a_times);
        	// When scrolling is collected, the event is queued and the direction and type only
        	// matter through getRecordsToScroll; otherwise the matching navigation runs at once.
        	if (m_form.isGridCollectScrollingWanted())
        	{
        		queueEvent(event);
        	} else
        	{
        		if (a_direction == NEXT)
        		{
        			if (a_scrollType == SCROLL_BLOCK)
        				nextBlock(a_times);
        			else 
        				nextRec(a_times);
        		} else
        		{
        			if (a_scrollType == SCROLL_BLOCK)
        				prevBlock(a_times);
        			else
        				prevRec(a_times);
        		}
        	}
        }

        
        protected abstract void nextRec(int a_times);
	    protected abstract void nextBlock(int a_times);
	    protected abstract void prevRec(int a_times);
	    protected abstract void prevBlock(int a_times);
        
        public void actionPerformed(ActionEvent a_event) 
	    {
	        if (a_event.getSource() == m_timer)
	        {
	            // While the response thread is busy, the timer is restarted and the queued count
	            // keeps growing until the thread is free.
	            if (m_framework.getCommLib().getResponseHandleThread().isBusy())
	            {
	                m_timer.restart();
	            }
	            else
	                handleEventQueue();            
	        }
	    }    
        /**
         * The first event starts a 200 ms one-shot timer; later events arriving before it fires
         * only add to the pending count, so a burst of scrolling becomes one command. Example:
         * three unit steps of 1 and one PREVIOUS block with 10 rows per page give 3 - 10 = -7.
         */
        private synchronized void queueEvent(ScrollEvent a_event)
        {
        	if (m_curEvent != null)
        	{
      			m_scrolltimes += a_event.getRecordsToScroll();
        		
        	} else
        	{
        		setEvent(a_event);
        	}        		
        }
        
        private void setEvent(ScrollEvent a_event)
        {
        	m_curEvent = a_event;
        	m_scrolltimes = a_event.getRecordsToScroll();
        	m_timer = new Timer(200, this);
        	m_timer.setRepeats(false);
        	m_timer.start();
        }    
        
        /**
         * Dispatches the accumulated count once, then resets all state so the next queued event
         * starts a new timer; a net count of zero sends nothing.
         */
        private synchronized void handleEventQueue()
        {
        	if (m_scrolltimes != 0 && m_curEvent != null)
        		m_dataSource.executeScrollTimesCommand(m_scrolltimes);
        	
        	m_curEvent = null;
        	m_scrolltimes = 0;
        	m_timer = null;
        }
        
        private class ScrollEvent 
        {
        	private int m_direction, m_type, m_times;
        	
        	public ScrollEvent(int a_direction, int a_type, int a_times)
        	{
        		m_direction = a_direction;
        		m_type = a_type;
        		m_times = a_times;
        	}
        	
        	public int getDirection()
        	{
        		return m_direction;
        	}
        	
        	public int getType()
        	{
        		return m_type;
        	}
        	
        	public int getTimes()
        	{
        		return m_times;
        	}
        	
        	/**
        	 * Signed number of records: negated for PREVIOUS and multiplied by the current row
        	 * count for block scrolls. Example: PREVIOUS, SCROLL_BLOCK, 2 times, 15 rows gives
        	 * -30.
        	 */
        	public int getRecordsToScroll()
        	{
        		int scrollTimes = getTimes();
        		if (getDirection() == DataScrollBar.PREVIOUS)
        			scrollTimes *= -1;
        		
        		if (getType() == DataScrollBar.SCROLL_BLOCK)
        			scrollTimes *= m_dataSource.getRowCount();
        		
        		return scrollTimes;
        	}
        	
        }
    }
    
    /**
     * Scrollbar made of buttons that navigate to the first, previous, next and last records or record sets.
     */
    protected class FixedScrollBar extends DataScrollBar {
    	ImageButton firstset,prevset,previtem,nextitem,nextset,lastset;    	
    	private boolean m_vertical = true;
        
        /**
         * Create a new Scrollbar
         * @param verticalScrollBar If true this ScrollBar will have a 
         * vertical orientation. Otherwise it will be horizontal
         */
        public FixedScrollBar(boolean verticalScrollBar)
        {
            super();    
            
            m_vertical = verticalScrollBar;
            
            if (m_vertical)
                setLayout(new FixedBoxLayout(this, 3)); 
            else 
            {
                setLayout(new FixedBoxLayout(this, 2));
                setAlignmentX(Component.LEFT_ALIGNMENT);
            }
                
                // jumps to the first set of records
                this.firstset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/first_set" + (m_vertical?"":"_h") + ".png"));
                this.firstset.setFocusable(false);
			    // Test ids are only set in GUI test mode and join the form test id, the tab number
			    // and a button suffix.
			    if (Webtop.inGuiTestMode()) this.firstset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_first");
	            this.add(this.firstset);
	            m_gridListener.attachFirstSet(this.firstset);
	            
	            
	            
                // scrolls up a page
                this.prevset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/previous_set" + (m_vertical?"":"_h") + ".png"));
                this.prevset.setRepeatEnabled(true);
                this.prevset.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.prevset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_pageup");
                this.add(this.prevset);
                m_gridListener.attachPreviousSet(this.prevset);         
	            
	            
	            
	            // scrolls up 1 record
	            this.previtem = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/prev_item" + (m_vertical?"":"_h") + ".png"));
	            this.previtem.setRepeatEnabled(true);
	            this.previtem.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.previtem.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_up");
	            this.add(this.previtem);
	            m_gridListener.attachPreviousItem(this.previtem);
	            
	            if (m_vertical)
	            	this.add(Box.createVerticalGlue()); // space between the backward and the forward buttons
	            else
	            	this.add(Box.createHorizontalGlue());
	            
	            
	            // scrolls down 1 record
	            this.nextitem = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/next_item" + (m_vertical?"":"_h") + ".png"));
	            this.nextitem.setRepeatEnabled(true);
	            this.nextitem.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.nextitem.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_down");
	            this.add(this.nextitem);
	            m_gridListener.attachNextItem(this.nextitem);
	            
	            
	            
	            // scrolls down a page
	            this.nextset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/next_set" + (m_vertical?"":"_h") + ".png"));
	            this.nextset.setRepeatEnabled(true);
	            this.nextset.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.nextset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_pagedown");
	            this.add(this.nextset);
	            m_gridListener.attachNextSet(this.nextset);
	            
	            
	            // jumps to the last set of records
	            this.lastset = new ImageButton(getFramework(),ResourceFactory.makeIcon("webtop/client/icons/last_set" + (m_vertical?"":"_h") + ".png"));
	            this.lastset.setFocusable(false);
			    if (Webtop.inGuiTestMode()) this.lastset.setName(m_form.getTestId() + "_vb" + getTabNumber() + "_last");
	            this.add(this.lastset);
	            m_gridListener.attachLastSet(this.lastset);
	            
	            
	            
	            if (m_vertical)
	            	this.add(Box.createRigidArea(new Dimension(-1,16))); // vertical only 16 high, horizontal only 16 wide
	            else
	            	this.add(Box.createRigidArea(new Dimension(16,-1)));
        }    
    	/*
		 * @see java.awt.Component#getMaximumSize()
		 */
		public Dimension getMaximumSize() 
		{
			if (m_vertical)
			{
				int gridHeight = m_slidablePart.getPreferredSize().height + m_slidableColumnHeaderPart.getPreferredSize().height + 10;
			
	        	return new Dimension(super.getMaximumSize().width, gridHeight);
			}
			else
			{
                int gridWidth = m_slidablePart.getPreferredSize().width + m_slidableColumnHeaderPart.getPreferredSize().width + 10;

				return new Dimension(gridWidth, super.getMaximumSize().height);
			}
		}
		/**
		 * Clicks the button at most once whatever a_times is, and does nothing while the button is
		 * disabled.
		 */
		protected void nextBlock(int a_times)
		{
			if (this.nextset.isEnabled())
				this.nextset.doClick();			
		} 
	    
		protected void nextRec(int a_times)
		{
			if (this.nextitem.isEnabled())
				this.nextitem.doClick();	
		}
	    
		protected void prevBlock(int a_times)
		{
			if (this.prevset.isEnabled())
				this.prevset.doClick();
		}
	    
		protected void prevRec(int a_times)
		{
			if (this.previtem.isEnabled())
				this.previtem.doClick();
		}        
    } 
    
    //-----------------------------------------------------------------------//
    public void cdfChangedInAnotherGrid(Column a_column,  boolean isForever)
    {
		// A false flag makes a matching CDF column visible again, or adds it when none is found
		// and this is a CDF grid; a true flag hides every matching CDF column for good.
		if (isForever == false)
		{
		    // handle cdfChanged after it has been forevered in another grid;
		    // the column is added only if this is a CDF grid
			// note: it is assumed that a grid only contains ONE column like this
			boolean found = false;
			for (Enumeration<Column> e = m_columns.elements() ; e.hasMoreElements() ;) 
			{
			    Column gridColumn = e.nextElement();
			    if(gridColumn.isCDF() && a_column.m_colName.equals(gridColumn.m_colName))
			    {
			        gridColumn.m_foreverHidden = false;			        
			        found = true;
			        // Only the first match is restored here, while the forever branch hides every
			        // match.
			        break;
			    }
			}
			if (!found && m_isCDF)
			{
			    // The data source gets the column first, as a string column, so the grid column
			    // added next has a field to bind to.
			    m_dataSource.addColumn(a_column.m_colName,"string",false,false,null,null);
			    addColumn(a_column.m_name, a_column.m_colName,a_column.m_group,a_column.m_size,a_column.m_maxSize, true,false,false,true);
			}
		}
		else
		{
			for (Enumeration<Column> e = m_columns.elements() ; e.hasMoreElements() ;) 
			{
			    Column gridColumn = e.nextElement();
			    if(gridColumn.isCDF() && a_column.m_colName.equals(gridColumn.m_colName))
			    {
			        gridColumn.setForeverHidden();			        
			    }
			}
		}
		
    }
    
    public void setisCDF() {m_isCDF = true;}
    
    public int getNoOfFrozenColumns()
    {
    	return m_noOfFrozenColumns[0];
    }
    
    public void setNoOfFrozenColumns(int num)
    {
    	m_noOfFrozenColumns[0] = num;
    }
    
    private boolean m_isCDF = false;
    private IGridListener m_gridListener;
    
    
    private AbstractFormWidget m_form;
    protected Framework m_framework;

    protected boolean doResizeCall(int gridHeight, int headerAndFooterHeight)
    {
    	return headerAndFooterHeight != -1 && gridHeight != 0;
    }

    /** asks the data source for as many records as fit in the available height */
    private void fitToSize()
    {
    	int gridHeight = getGridSize();
    	int borderHeight = getBorderSize();
    	int headerAndFooterHeight = getNoneRecordSize();
    	// Resizing is skipped before the column headers exist (-1) or while the grid has no height
    	// yet.
    	boolean doCall = doResizeCall(gridHeight, headerAndFooterHeight);
    	if (doCall)
    	{
    		// Example: a 300 pixel grid with 2 pixels of border and 40 pixels of header leaves 258
    		// pixels for rows.
    		int availableSize = gridHeight - borderHeight - headerAndFooterHeight;
    		int nrOfRows = getNoOfRows(availableSize);
    		m_dataSource.setNumberOfRecords(nrOfRows);
    	}
    }

    protected int getGridSize()
    {
    	return getHeight();
    }

    protected int getBorderSize()
    {
    	int height = 0;
    	Border border = getBorder();
    	if (border != null)
    		height = border.getBorderInsets(this).bottom + border.getBorderInsets(this).top;
    	return height;
    }

    /** height of everything but the records, or -1 if there are no column headers yet */
    protected int getNoneRecordSize()
    {
    	if (m_frozenColumnHeaderPart.getComponentCount() == 0)
    		return -1;
    	int height = m_frozenColumnHeaderPart.getSize().height;
    	height += m_frozenColumnHeaderPart.getInsets().top;
    	height += m_frozenColumnHeaderPart.getInsets().bottom;
    	if (m_scrollPane.getHorizontalScrollBar().isVisible())
    		height += m_scrollPane.getHorizontalScrollBar().getHeight();
    	return height;
    }

    @Override
    public Dimension getMinimumSize()
    {
    	Dimension size = super.getMinimumSize();
    	// Reserves room for at least four rows of the tallest widget below the headers.
    	size.height = Math.max(size.height, getNoneRecordSize() + m_tallestWidgetInRow * 4);
    	return size;
    }

    @Override
    public void determinationNrOfRowsNeeded()
    {
    	fitToSize();
    }

    public Vector<Column> getSortedColumns()
    {
    	return m_sortedColumns;
    }

    protected AbstractFixedColumn getFixedColumn()
    {
    	return m_rightFixedColumn;
    }

    public void deselectAll()
    {
    	// Entries may be null and are skipped.
    	for (int i = m_rowHeaders.getSize() - 1; i >= 0; i--)
    	{
    		RowHeader rowHeader = m_rowHeaders.getElementAt(i);
    		if (rowHeader != null)
    			rowHeader.setSelected(false);
    	}
    }
    
}
