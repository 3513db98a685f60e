package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

//
//This class is basic FlowLayout that actually wraps to the next line once the component to be displayed 
//does not fit on the current line
//
public class WrappingFlowLayout extends FlowLayout
{
	/**
	 * The same gap is used for both horizontal and vertical spacing, and for the outer margin.
	 */
	private int m_gap;
	private Framework m_fw;

	public WrappingFlowLayout(Framework a_fw, int a_align)
	{
	    this(a_fw, a_align, 5);
	}

	public WrappingFlowLayout(int a_align)
	{
		this(null, a_align, 5);
	}

	public WrappingFlowLayout(int a_align, int a_gap)
	{
	    this(null, a_align, a_gap);
    }

	public WrappingFlowLayout(Framework a_fw, int a_align, int a_gap)
	{
		super(a_align, a_gap, a_gap);
		m_gap = a_gap;
		m_fw = a_fw;
	}

	// Computes the size of the wrapped rows; when the target is narrower than
	// 200 the workbook width (or 500) is used as the available width instead.
	public Dimension preferredLayoutSize(Container target)
	{
		int width = target.getWidth();
		if (width<200)
		{
			// With no Framework, a fixed width of 500 is assumed.
			width = (m_fw!=null)?m_fw.getWorkbook().getWidth():500;
		}
		
		// Each row starts 10 pixels in, before the first gap.
		int startPos = 10;

        Dimension dim;
		synchronized (target.getTreeLock())
		{
			int lineHeight = 0;
			int lineWidth = startPos;

			dim = new Dimension(0, 0);

			int nmembers = target.getComponentCount();

			for (int i = 0; i < nmembers; i++)
			{
				Component m = target.getComponent(i);

				if (m.isVisible())
				{
					Dimension d = m.getPreferredSize();

					// A row wraps when gap plus width would pass the limit. With width 300 and gap
					// 5: 10 -> 115 -> 220, and a third 100-wide item would reach 325, so it moves
					// to a new row. The first item on a row is placed even if it alone is wider
					// than the limit.
					if ((lineWidth + m_gap + d.width) > width)
					{
						//Done with the last row, add the height and reset.
						dim.width = Math.max(lineWidth, dim.width);
						dim.height += m_gap;
						dim.height += lineHeight;

						lineWidth = startPos;
						lineHeight = 0;
					}

					// We haven't reached our maximum size, lets get increase the Line
					lineHeight = Math.max(lineHeight, d.height);
					lineWidth += m_gap;
					lineWidth += d.width;
				}
			}

			// We have seen every component now it is time for our final check.
			dim.width = Math.max(lineWidth, dim.width);
			dim.height += m_gap;
			dim.height += lineHeight;

			// Take care of the insets and padding.
			Insets insets = target.getInsets();

			dim.width += insets.left + insets.right + (m_gap * 2);
			dim.height += insets.top + insets.bottom + (m_gap * 2);
		}

		return dim;
	}

	public Dimension minimumLayoutSize(Container target)
	{
		// The minimum equals the preferred size, so the container is never laid out smaller than
		// the wrapped rows need.
		return preferredLayoutSize(target);
	}
}
