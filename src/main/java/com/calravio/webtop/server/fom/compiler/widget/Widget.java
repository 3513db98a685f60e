/*
 * Holds the state every widget shares: the container it sits in, the control or group it came
 * from, its position rectangle, whether it lies in a grid, and an alignment code. Each subclass
 * supplies addAllWidgetsTo to add itself or its parts to a WidgetSet, and
 * WidgetContainer.addWidget sets the container.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.util.Rectangle;

/**
 * Abstract base class for all widgets.
 * 
 */
public abstract class Widget
{
	/**
	 * Alignment codes count up from zero: left is 0, center is 1 and right is 2.
	 */
	public static int LEFT_ALIGNED   = 0;
	public static int CENTER_ALIGNED = LEFT_ALIGNED  + 1;
	public static int RIGHT_ALIGNED  = CENTER_ALIGNED + 1;
	
	private IContainer     m_container;
    private ControlOrGroup m_derivedFrom = null;
    private int            m_aligment    = LEFT_ALIGNED;
    private Rectangle      m_position;
    private boolean        m_inGrid      = false;

    public abstract void addAllWidgetsTo(WidgetSet a_widgetSet);

    public void setDerivedFrom(ControlOrGroup a_derivedFrom) 
    {
        m_derivedFrom = a_derivedFrom;
    }
    
    public ControlOrGroup getDerivedFrom() 
    {
        return m_derivedFrom;
    }
    
    /**
     * Compares by identity, not equals, so a widget with no source matches a null argument.
     */
    public boolean derivedFrom(ControlOrGroup a_controlOrGroup) 
    {
        return a_controlOrGroup == getDerivedFrom();
    }
    
    public void setContainer(IContainer a_container)
	{
		m_container = a_container;
	}
	
	public IContainer getContainer()
	{
		return m_container;
	}
	
	public void setPosition(Rectangle a_position)
	{
		m_position = a_position;
	}
	
	public Rectangle getPosition()
	{
		return m_position;
	}
	
	public void setInGrid(boolean a_inGrid)
	{
		m_inGrid = a_inGrid;
	}
	
	public boolean getInGrid()
	{
		return m_inGrid;
	}

	public boolean isRightAligned() 
	{
		return m_aligment == RIGHT_ALIGNED;
	}

	/**
	 * Passing false always sets left alignment, so a center-aligned widget becomes left-aligned.
	 */
	public void setRightAligned(boolean isRightAligned) 
	{
		if(isRightAligned)
			m_aligment = RIGHT_ALIGNED;
		else
			m_aligment = LEFT_ALIGNED;
	}
	
	public final int getAligment()
	{
		return m_aligment;
	}
	
	/**
	 * Stores any int unchecked, and isRightAligned only recognises RIGHT_ALIGNED.
	 */
	public final void setAligment(int aligment)
	{
		m_aligment = aligment;
	}
}
