package com.calravio.erp.client;

import com.calravio.webtop.client.widgets.SplitPane;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * This JComponent handles up to 2 panes in a SplitPane.
 *
 */
public class CPSSplitPane extends SplitPane
{

	/**
	 * These values are compared to getOrientation, so a horizontal splitter here means the height
	 * is the axis that is split.
	 */
	public static final int HORIZONTAL_SPLITTER = 0;
	public static final int VERTICAL_SPLITTER = 1;

    /**
     * Creates a CPSSplitPane.
     *
     */
    public CPSSplitPane()
    {
    	setEnabled(true);
    }

    /**
     * Adds a pane to this CPSSplitPane.
     * 
     * @param a_pane the component for the pane.
     */
    public void addPane(JComponent a_pane)
    {
    	// The count goes up before the check, so a third call still leaves it at 3 even though it
    	// throws.
    	m_paneCount++;
    	if (m_paneCount == 1)
    	{
    		setLeftComponent(a_pane);
    	}
    	else if (m_paneCount == 2)
    	{
    		setRightComponent(a_pane);
    	}
    	else
    	{
    		throw new RuntimeException("Cannot have more than 2 panes in the CPSSplitPane");
    	}
    }

    /**
     * Gets the number of panes in this CPSSplitPane.
     * 
     * @return the number of panes in this CPSSplitPane.
     */
    public int getPaneCount()
    {
    	return m_paneCount;
    }

    /**
     * Gets the pane that has the specified index.
     * 
     * @param a_index the index for the pane.
     * @return the pane that has the specified index.
     */
    public Component getPaneAt(int a_index)
    {
    	// Any index other than 0 returns the right pane.
    	if (a_index == 0)
    	{
    		return this.getLeftComponent();
    	}
    	else
    	{
    		return this.getRightComponent();
    	}
    }
    
    /**
     * Override to save the intended layout.
     * Sets the location of the divider as a proportion of the size.
     *
     */
    public void setDividerLocation(final double a_proportionalDividerLocation) 
    {
        m_dividerLocation = a_proportionalDividerLocation;
        super.setDividerLocation(a_proportionalDividerLocation);
    }
    
    /**
     * Override to save the intended layout.
     * Sets the location of the divider.  This is bounded
     * by the min/max sizes of the components.
     * <p>This change does not bypass the renderer, it is possible
     * that a look and feel would not provide a renderer, or that it
     * would reset the value, so that you will not see any change.
     *
     * @param a_proportionalDividerLocation an integer specifying the UI specific value
     *                 for the divider location
     *
     * @see #setResizeWeight
     */      
    public void setDividerLocation(final int a_proportionalDividerLocation) 
    {
        // Pixel locations are saved as a fraction of the current size; with a height of 400, 100
        // is stored as 0.25. Zero or negative values are passed on without being saved.
        if( a_proportionalDividerLocation > 0 )
        {
            Dimension size = getSize();
            if( getOrientation() == HORIZONTAL_SPLITTER )
            {
                if( size.height > 0 )
                {
                    m_dividerLocation = (double)a_proportionalDividerLocation/size.height;
                }
            }
            else
            {
                if( size.width > 0 )
                {
                    m_dividerLocation = (double)a_proportionalDividerLocation/size.width;
                }
            }
        }
        
        super.setDividerLocation(a_proportionalDividerLocation);
    }

    /**
    * Override to keep the intended layout when the CPSSplitPane is resized.
    */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x,y,width,height);
        int location;
        if( getOrientation() == HORIZONTAL_SPLITTER )
        {
            // The saved fraction is applied to the new size, so 0.25 at height 800 places the
            // divider at 200 and keeps the proportion across resizes.
            location = (int)(m_dividerLocation*height);
        }
        else
        {
            location = (int)(m_dividerLocation*width);
        }
        
        // The super call is used so the location is not converted back into a fraction against the
        // old size.
        super.setDividerLocation(location);
        
        updateUI();
    }

    
    
	private int m_paneCount = 0;
    private double m_dividerLocation = 0.5;
}
