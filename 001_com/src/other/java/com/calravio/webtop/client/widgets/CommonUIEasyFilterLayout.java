/*
 * Lays out one row of filter components. A lone SplitButton is centred vertically at its preferred
 * size. Otherwise each child is placed in turn at 22 pixels high, mirrored in right-to-left
 * orientation, and stretchable children take the width still left. Preferred and minimum sizes sum
 * the children's widths at a height of 28.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.FilterSplitButton;
import com.calravio.webtop.client.SplitButton;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class CommonUIEasyFilterLayout implements LayoutManager 
{
	/**
	 * Only checkContent sets this, and only ever to true, so once a FilterSplitButton has been
	 * seen it stays set for later layouts.
	 */
	private boolean hasFilter;
	
	/**
	 * default Constructor
	 *
	 */
	public CommonUIEasyFilterLayout()
	{
		hasFilter = false;
	}
	
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}
	
	public void layoutContainer(Container parent)
	{		
		Component[] comps = parent.getComponents();
		int count = comps.length;

		// 28 minus 6 gives a child height of 22.
		int componentHeight = FILTER_HEIGHT - 6;//accounts for margins
		checkContent(comps);
		
		int containerWidth = parent.getWidth();
		containerWidth -= 4;
		int containerHeight = parent.getPreferredSize().height;
		int y = SIDE_SPACE_WIDTH;
		int totalWidth = 0;
		
		if  ( (count == 1) && (comps[0] instanceof SplitButton) ) 
		{
			Component comp = comps[0];
			Dimension dim = comp.getPreferredSize();
			int x = 0;
			// Centres on the container's preferred height; with 28 and a 20-pixel button, y is 4.
			int newy = (containerHeight / 2) - ((dim.height/2));
			comp.setPreferredSize(dim);
			comp.setBounds(x, newy,dim.width, dim.height );
		}
		else
		{
			for(int i = 0; i < count; i++)
			{
				Component comp = comps[i];
				Dimension dim = comp.getPreferredSize();
				int componentWidth;
				
				// A filter button keeps its preferred width and shrinks the width left for
				// stretched children placed after it; 296 minus (60+4) leaves 232. HeaderSeparator
				// keeps its own width with no gap before it.
				if (hasFilter && (comp instanceof FilterSplitButton) )
				{
					containerWidth -= (dim.width + 4);
					totalWidth += SIDE_SPACE_WIDTH;
				}
				else
				if ( !(comp instanceof XGrid.HeaderSeparator) )
				{	
					// Stretched components get the full remaining width of the
					// container.
					dim.width = containerWidth;
					totalWidth += SIDE_SPACE_WIDTH;
				}			
				
				// The stretched width is stored as the child's preferred size, so a later
				// preferredLayoutSize call sums it.
				comp.setPreferredSize(dim);
				int x = totalWidth;
				//for it to work in Right-To-Left mode
				componentWidth = dim.width;		
					
				if (parent.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
				{
					// Mirrors the position from the right edge, using the same running total.
					int toBeX = parent.getWidth() - (totalWidth + componentWidth);
					comp.setBounds(toBeX,y, componentWidth, componentHeight);
				}
				else
					comp.setBounds(x,y, componentWidth, componentHeight);			
				totalWidth += componentWidth;
			}
		}
	}
	
	private void checkContent(Component[] comps)
	{
		for( int i = 0; i < comps.length; i++ )
		{
			if (comps[i] instanceof FilterSplitButton)
			{
				hasFilter = true;
			}
		}
	}
	public Dimension minimumLayoutSize(Container parent)
	{
		Component[] comps = parent.getComponents();
		int totalWidth = 0;
		
		for(int i = 0; i < comps.length; i++)
		{
			Component comp = comps[i];
			Dimension dim = comp.getMinimumSize();
			totalWidth += dim.width;
		}
		
		Dimension containerDim = new Dimension(totalWidth, FILTER_HEIGHT);
		return containerDim;
	}
	
	public Dimension preferredLayoutSize(Container parent)
	{
		Component[] comps = parent.getComponents();
		int totalWidth = 0;
		
		for(int i = 0; i < comps.length; i++)
		{
			Component comp = comps[i];
			Dimension dim = comp.getPreferredSize();
			totalWidth += dim.width;
		}
		
		Dimension containerDim = new Dimension(totalWidth, FILTER_HEIGHT);
		return containerDim;
	}
	
	private static final int FILTER_HEIGHT = 28;
	private static final int TEXT_FIELD_HEIGHT = 22;
	private static final int TOP_SPACE_HEIGHT = 2;
	private static final int SIDE_SPACE_WIDTH = 2;
	
}
