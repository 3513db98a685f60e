package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractDatasource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A simple DataSource that does not contain data, just scrolling controls
 * @see AbstractDatasource
 */
public abstract class AdminDataSource extends AbstractDatasource
{	
    /**
     * The index of the topmost row displayed in the XGrid that is bound to this
     * instance of the AdminDataSource
     */
    private int m_currentTopRow = 0;
    
    /**
     * The number of rows displayed in the XGrid that is bound to this
     * instance of the AdminDataSource
     */
    private int m_pageSize = Integer.MAX_VALUE;
    
    /**
     * Null-based index of the last row of data to be displayed in the Grid
     * that is bound to this instance of the AdminDataSource.
     * As a rule, this will be the total number of rows that could be displayed
     * in the XGrid not taking the scrolling into account. 
     */
    private int m_lastRow = 0;

    /**
     * Fills in the fields of the row-wrappers with the data from the
     * underlying data store
     */
    abstract public void populate();

    /**
     * The top row displayed in the grid that is bound to this instance
     * of the AdminDataSource
     * 
     * @return The topmost visible row
     */
    public int getCurrentTopRow() 
    {
        return m_currentTopRow;
    }

    /**
     * The number of rows displayed in the grid that is bound to this instance
     * of the AdminDataSource
     * 
     * @return The number of rows in the associated XGrid displayed at any given
     * time
     */
    public int getPageSize() 
    {
        return m_pageSize;
    }

    /**
     * Null-based index of the last row of data that could be displayed in the
     * XGrid that is bound to this instance of the AdminDataSource taking
     * the scrolling (and moving) into account
     * 
     * @return The null-based index of the last row of data that could be
     * displayed in the XGrid that is bound to this instance of the AdminDataSource
     */
    public int getLastRow() 
    {
        return m_lastRow;
    }

    /**
     * @param a_value Null-based index of the last row of data that could be
     * displayed in the XGrid that is bound to this instance of the
     * AdminDataSource taking the scrolling (and moving) into account
     */
    public void setLastRow(int a_value) 
    {
        m_lastRow = a_value;
    }

    /**
     * Attempts to move the topmost visible row in the grid that is bound to this
     * instance of the AdminDataSource as if the user clicked the "|<" button
     */
    private void first() 
    {
        m_currentTopRow = 0;
        populate();
    }

    /**
     * Attempts to move the topmost visible row in the grid that is bound to this
     * instance of the AdminDataSources as if the user clicked the "<<" button
     */
    private void prevset() 
    {
        // Moving back one page never goes below row 0, so a page size larger than the current top
        // row lands on the first row rather than a negative index.
        m_currentTopRow -= m_pageSize;
        if (m_currentTopRow < 0) 
        {
            m_currentTopRow = 0;
        }
        populate();
    }

    /**
     * Attempts to move the topmost visible row in the grid that is bound to this
     * instance of the AdminDataSource as if the user clicked the "<" button
     */
    private void previtem() 
    {
        // One row up, clamped at 0 so pressing "<" on the first row keeps the view where it is.
        m_currentTopRow--;
        if (m_currentTopRow < 0) 
        {
            m_currentTopRow = 0;
        }
        populate();
    }

    /**
     * Attempts to move the topmost visible row in the grid that is bound to this
     * instance of the AdminDataSource as if the user clicked the ">" button
     */
    private void nextitem() 
    {
        m_currentTopRow++;
        // The top row is capped at m_lastRow - m_pageSize. With the default page size of
        // Integer.MAX_VALUE that bound is negative (for m_lastRow 9 it is 9 - 2147483647), so the
        // top row is set below zero.
        if (m_currentTopRow > m_lastRow - m_pageSize) 
        {
            m_currentTopRow = m_lastRow - m_pageSize;
        }
        populate();
    }

    /**
     * Attempts to move the topmost visible row in the grid that is bound to this
     * instance of the AdminDataSource as if the user clicked the ">>" button
     */
    private void nextset() 
    {
        // Adding m_pageSize to the top row can overflow int when m_pageSize is still
        // Integer.MAX_VALUE; the clamp that follows then pulls the result back to m_lastRow -
        // m_pageSize.
        m_currentTopRow += m_pageSize;
        if (m_currentTopRow > m_lastRow - m_pageSize) 
        {
            m_currentTopRow = m_lastRow - m_pageSize;
        }
        populate();
    }

    /**
     * Attempts to move the topmost visible row in the grid that is bound to this
     * instance of the AdminDataSource as if the user clicked the ">|" button
     */
    private void last() 
    {
        // The last page starts m_pageSize rows before m_lastRow, e.g. m_lastRow 50 and m_pageSize
        // 10 give a top row of 40. Nothing here keeps this value at or above zero.
        m_currentTopRow = m_lastRow - m_pageSize;
        populate();
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractDatasource#attachFirstSet(javax.swing.JButton)
     */
    @Override
    public void attachFirstSet(JButton a_component)
    {
        // Each call adds another listener; attaching the same button twice makes a single click
        // move the view twice and call populate() twice.
        a_component.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) { 
                first();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractDatasource#attachPreviousSet(javax.swing.JButton)
     */
    @Override
    public void attachPreviousSet(JButton a_component)
    {
        a_component.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) { 
                prevset();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractDatasource#attachPreviousItem(javax.swing.JButton)
     */
    @Override
    public void attachPreviousItem(JButton a_component)
    {
        a_component.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) { 
                previtem();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractDatasource#attachNextItem(javax.swing.JButton)
     */
    @Override
    public void attachNextItem(JButton a_component)
    {
        a_component.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) { 
                nextitem();
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractDatasource#attachNextSet(javax.swing.JButton)
     */
    @Override
    public void attachNextSet(JButton a_component)
    {
        a_component.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) { 
                nextset();
            }
        });
    }

    /*
     * Moves the cursor into the last row
     * 
     * @see com.calravio.webtop.client.AbstractDatasource#attachLastSet(javax.swing.JButton)
     */
    @Override
    public void attachLastSet(JButton a_component)
    {
        a_component.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) { 
                last();
            }
        });
    }

	/**
	 * Row commands are ignored by this data source; scrolling is the only behaviour it adds.
	 */
	@Override
	public void executeRowCommand(int a_row) 
	{
		// no-op		
	}
}
