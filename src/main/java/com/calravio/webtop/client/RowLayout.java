/*
 * Lays out the visible children of a container one after another in a single row, top to bottom
 * or, in horizontal mode, left to right, separated by a fixed gap. Each child gets its preferred
 * length along that axis, except one optional filling child that takes whatever length is left
 * over. When automatic orientation is enabled, each layout or size query first decides the
 * direction from the container's dimensions. The layout keeps no list of its own and reads the
 * container's children on every call.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.shortcutbar.ShortcutItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class RowLayout implements LayoutManager{
	private static final Dimension s_minimumLayoutSize = new Dimension(0, 0); 
	private boolean m_alsoWidth;
	private int m_gap;
	private Component m_filling;
	private boolean m_autoHorizontalLayout;
	/**
	 * Current direction; only autoHorizontalLayout sets it to true, and it is reset to false when
	 * automatic orientation is turned off.
	 */
	private boolean m_horizontal;
	private JScrollPane m_alsoAutoHorizontalLayout;

	public RowLayout(){
		this(5);
	}
	
	/**
	 * This constructor ends with m_alsoWidth set to true, so the preferred size includes the
	 * widest child.
	 */
	public RowLayout(int gap){
		m_alsoWidth = false;
		m_autoHorizontalLayout = false;
		m_horizontal = false;
		
		m_gap = gap;
		m_alsoWidth = true;
	}
	
	public RowLayout(int gap, boolean a_alsoWidth)
	{
		m_alsoWidth = false;
		m_autoHorizontalLayout = false;
		m_horizontal = false;
		
		m_gap = gap;
		m_alsoWidth = a_alsoWidth;
	}
	
	public void setComponentFillingTheRemainder(Component comp){
		m_filling = comp;
	}

	public void setAutoHorizontalLayout(boolean a_horizontal){
		m_autoHorizontalLayout = a_horizontal;
		if(!a_horizontal)
		{
			m_horizontal = false;
		}
	}
	
	public boolean isHorizontalLayout(){
		return m_horizontal;
	}

	/**
	 * Nothing is recorded, because both layout passes read the container's children directly.
	 */
	public void addLayoutComponent(String name, Component comp){
		
	}
	
	public void removeLayoutComponent(Component comp){
		
	}
	
	/**
	 * Horizontal is chosen when the target is wider than it is tall and under 150 pixels high.
	 * When the target sits in a viewport, the call repeats on the viewport, and that later result
	 * replaces the target's own.
	 */
	private void autoHorizontalLayout(Container target) {
		if(m_autoHorizontalLayout)
		{
			m_horizontal = target.getWidth() > target.getHeight() && target.getHeight() < 150;
			if(target.getParent() instanceof JViewport)
			{
				autoHorizontalLayout(target.getParent());
			}
			if(m_alsoAutoHorizontalLayout != null)
			{
				((JComponent)m_alsoAutoHorizontalLayout.getComponent(0)).getComponent(0).doLayout();
			}
		}
	}
	
	/** Sets a scroll pane whose viewed component is laid out again
	    whenever this RowLayout recomputes its automatic orientation
	    (only while setAutoHorizontalLayout is enabled).
	    @param a_pane the scroll pane to lay out along with this layout.
	**/
	public void setScrollPaneToAutoHorizontalLayoutToo(JScrollPane a_pane)
	{
		m_alsoAutoHorizontalLayout = a_pane;
	}
	
	/**
	 * The length along the row is the insets plus each visible non-filling child's preferred
	 * length plus one gap each, less a final gap. Example: vertical, no insets, heights 20 and 30,
	 * gap 5 gives 20 + 5 + 30 + 5 - 5 = 55. The cross size is the largest preferred cross size
	 * plus insets, and it is counted only when m_alsoWidth is set.
	 */
	public Dimension preferredLayoutSize(Container target){
		autoHorizontalLayout(target);
		Insets insets = target.getInsets();
		int ncomponents = target.getComponentCount();
		int totalHeight = insets.top + insets.bottom;
		int totalWidth = 0;
		if(m_horizontal)
		{
			totalHeight = insets.left + insets.right;
		}
		for(int i = 0; i < ncomponents; ++i){
			Component comp = target.getComponent(i);
			if(comp.isVisible()){
				Dimension d = comp.getPreferredSize();
				if(comp != m_filling)
				{
					if(m_horizontal)
					{
						totalHeight = totalHeight + d.width + m_gap;
					}
					else
					{
						totalHeight = totalHeight + d.height + m_gap;
					}
				}
				if(m_alsoWidth)
				{
					if(m_horizontal)
					{
						totalWidth = Math.max(totalWidth, d.height + insets.top + insets.bottom);
					}
					else
					{
						totalWidth = Math.max(totalWidth, d.width + insets.left + insets.right);
					}
				}
			}
		}
		totalHeight = totalHeight - m_gap;
		
		if(m_horizontal)
		{	
			// In horizontal mode the two totals are swapped back into width and height.
			return new Dimension(totalHeight, totalWidth);
		}
		else
		{
			return new Dimension(totalWidth, totalHeight);
		}		
	}
	
	/**
	 * Always reports a zero size, whatever the children are.
	 */
	public Dimension minimumLayoutSize(Container target){
		return s_minimumLayoutSize;
	}
	
	public void layoutContainer(Container target){
		autoHorizontalLayout(target);
		Insets insets = target.getInsets();
		int ncomponents = target.getComponentCount();
		int totalHeight = insets.top + insets.bottom;
		if(m_horizontal)
		{
			totalHeight = insets.left + insets.right;
		}
		for(int i = 0; i < ncomponents; ++i){
			Component comp = target.getComponent(i);
			if(comp.isVisible() && comp != m_filling){
				Dimension d = comp.getPreferredSize();
				if(m_horizontal)
				{	
					// In horizontal mode, plain buttons other than ShortcutItem are sized as
					// squares, their length set to their preferred height; the second pass repeats
					// this so both passes agree.
					if( comp instanceof JButton && ! (comp instanceof ShortcutItem))
					{
						d.width = d.height;
					}
					
					totalHeight = totalHeight + d.width + m_gap;
				}
				else
				{
					totalHeight = totalHeight + d.height + m_gap;
				}
				
			}
		}
		totalHeight = totalHeight - m_gap;
		
		int targetWidth = target.getWidth(); 
		// The filling child later gets this remainder minus one gap, because its own separating
		// gap is not in the total. Example: height 200 with others totalling 55 leaves 145, and
		// the filling child gets 140.
		int remainderHeight = target.getHeight() - totalHeight;
		int h = insets.top;
		if(m_horizontal)
		{
			remainderHeight = targetWidth - totalHeight;
			h = insets.left;
		}
		
		for(int i = 0; i < ncomponents; ++i){
			Component comp = target.getComponent(i);
			if(comp.isVisible()){
				int height = 0;
				int width = 0;
				if(comp == m_filling){
					height = remainderHeight - m_gap;
				}
				else
				{
					Dimension d = comp.getPreferredSize();
					if(m_horizontal)
					{	
						if( comp instanceof JButton && ! (comp instanceof ShortcutItem))
						{
							d.width = d.height;
						}
						
						height = d.width;
					}
					else
					{
						height = d.height;
					}
				}
				
				if(m_horizontal)
				{
					// In horizontal mode every child, the filling one included, spans the full
					// inner height of the target.
					width = target.getHeight() - insets.top - insets.bottom;
					comp.setBounds(h, insets.top, height, width);
					h = h + height + m_gap;
				}
				else
				{
					// In vertical mode buttons keep their preferred width, reduced by the
					// horizontal insets; other children span the full inner width.
					if( comp instanceof JButton )
					{
						width = comp.getPreferredSize().width - insets.left - insets.right;
					}
					else
					{
						width = targetWidth - insets.left - insets.right;
					}
					
					comp.setBounds(insets.left, h, width, height);
					h = h + height + m_gap;
				}
			}
		}
	}
}
