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

/**
 * Layout similar to Java's FlowLayout but makes it easy for the filling component
 * to be resized / filled remaining space.
 * 
 * Also provides a "auto horizontal layout" mode.
 */
public class RowLayout implements LayoutManager
{
   /**
    * A single shared instance is returned for every container.
    */
   private static final Dimension s_minimumLayoutSize = new Dimension(0, 0);

   // Gap
   private int m_gap;
   // Specify item receiving leftover space
   private Component m_filling;
   // Whether the preferred size also takes the components' widths into account
   private boolean m_alsoWidth = false;

   /**
    * When true, the orientation is recomputed on every layout pass. m_horizontal is then derived
    * state, not a setting.
    */
   private boolean m_autoHorizontalLayout = false;
   
   private boolean m_horizontal = false;

   /**
    * Uses a gap of 5 between components.
    */
   public RowLayout()
   {
      this(5);
   }

   /**
    * @param a_gap
    *           gap between components
    */
   public RowLayout(int a_gap)
   {
      // Unlike the two-argument constructor, this one also counts component widths.
      m_gap = a_gap;
      m_alsoWidth = true;
   }

   /**
    * 
    * @param a_gap
    *           gap between components
    * @param a_alsoWidth
    *           whether the preferred size should also take the components'
    *           widths into account
    */
   public RowLayout(int a_gap, boolean a_alsoWidth)
   {
      m_gap = a_gap;
      m_alsoWidth = a_alsoWidth;
   }

   /**
    * Set the component which will take the space if more remaining.
    * 
    * @param a_filling
    *           that component
    */
   public void setComponentFillingTheRemainder(Component a_filling)
   {
      m_filling = a_filling;
   }

   /**
    * When set to false, will provide the "vertical layout" (default). Set to
    * true, and it invokes the "horizontal mode" when the height is less than
    * the width and below 150. When the container is in a view port, the mode
    * is derived from the view port as well. Use
    * setScrollPaneToAutoHorizontalLayoutToo for other scroll panes.
    * 
    * @param a_autoHorizontalLayout
    */
   public void setAutoHorizontalLayout(boolean a_autoHorizontalLayout)
   {
      m_autoHorizontalLayout = a_autoHorizontalLayout;
      
      if (!a_autoHorizontalLayout)
      {
         m_horizontal = false;
      }
   }

   public boolean isHorizontalLayout()
	{
		 return m_horizontal;
	}

	public void addLayoutComponent(String a_name, Component a_component)
   {
   }

   public void removeLayoutComponent(Component a_component)
   {
   }

   private void autoHorizontalLayout(Container a_parent)
   {
      if (m_autoHorizontalLayout)
      {
         // Horizontal only for wide, short containers. A 600x100 parent is horizontal, while
         // 600x200 and 100x120 are not.
         boolean horizontal = a_parent.getWidth() > a_parent.getHeight() && a_parent.getHeight() < 150;
         m_horizontal = horizontal;
         
         // The enclosing viewport is evaluated last and overwrites m_horizontal, so the viewport's
         // shape decides the mode.
         if (a_parent.getParent() instanceof JViewport)
         {
            autoHorizontalLayout(a_parent.getParent());
         }
         
         if (m_alsoAutoHorizontalLayout != null)
         {
            // Assumes the scroll pane's first child is its viewport and that the viewport has a
            // view. Laying out that view recomputes its own mode.
            JComponent adjacentViewport = (JComponent) m_alsoAutoHorizontalLayout.getComponent(0);
            adjacentViewport.getComponent(0).doLayout();
         }
      }
   }

   private JScrollPane m_alsoAutoHorizontalLayout;
   
   public void setScrollPaneToAutoHorizontalLayoutToo(JScrollPane a_scrollPane)
   {
		m_alsoAutoHorizontalLayout = a_scrollPane;
	}

	/**
	 * In horizontal mode the main axis is swapped. The running "height" total sums widths, and the
	 * result is transposed on return.
	 */
	public Dimension preferredLayoutSize(Container a_parent)
   {
      autoHorizontalLayout(a_parent);
      
      Insets insets = a_parent.getInsets();
      int nComponents = a_parent.getComponentCount();
      int height = insets.top + insets.bottom;
      int width = 0;
      
      if (m_horizontal)
      {
      	// Uses the left and right insets only in horizontal mode, replacing top and bottom.
      	height = insets.left + insets.right;
      }

      for (int i = 0; i < nComponents; i++)
      {
         Component comp = a_parent.getComponent(i);
         if (comp.isVisible())
         {
            Dimension dim = comp.getPreferredSize();
			// The filling component adds nothing to the main axis, because it only takes the
			// leftover space. It still counts toward the cross-axis size.
			if (comp != m_filling)
			{
				if (m_horizontal)
				{
					height += dim.width + m_gap;
				}
				else
				{
					height += dim.height + m_gap;
				}
			}

            if (m_alsoWidth)
            {
            	if (m_horizontal)
					width = Math.max(width, dim.height + insets.top + insets.bottom);
				else
					width = Math.max(width, dim.width + insets.left + insets.right);
            }
         }
      }
      
      // Removes the gap added after the last component. With no visible components this can leave
      // the total below the insets.
      height -= m_gap;
      
      if (m_horizontal)
      {
      	return new Dimension(height,width);
      }
      else
      {
      	return new Dimension(width,height);
      }
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      return s_minimumLayoutSize;
   }

   public void layoutContainer(Container a_parent)
   {
      autoHorizontalLayout(a_parent);
      
      // Initial first pass to look for final height to derive excess height
      Insets insets = a_parent.getInsets();
      int nComponents = a_parent.getComponentCount();
      int height = insets.top + insets.bottom;
      
      if (m_horizontal)
      {
      	height = insets.left + insets.right;
      }

      for (int i = 0; i < nComponents; i++)
      {
         Component comp = a_parent.getComponent(i);
         if (comp.isVisible() && comp != m_filling)
         {
            Dimension dim = comp.getPreferredSize();
            if (m_horizontal)
            {
				  if (comp instanceof JButton)
					{
						  // Plain buttons become square; shortcut items keep their own width
						  if (!(comp instanceof ShortcutItem))
						  {
								dim.width = dim.height;
						  }
					}
               height += dim.width + m_gap;
            }
            else
            {
               height += dim.height + m_gap;
            }
         }
      }
      
      height -= m_gap;

      // Second pass to actually set the dimensions
      int width = a_parent.getWidth();
      // y is the leftover space on the main axis, and the filling component receives it minus one
      // gap. If the content overflows, this is negative.
      int y = a_parent.getHeight() - height;
      int currentPos = insets.top;
      if (m_horizontal)
      {
      	y = width - height;
      	currentPos = insets.left;
      }
   
      for (int i = 0; i < nComponents; i++)
      {
         Component comp = a_parent.getComponent(i);
         
         if (!comp.isVisible())
        	 continue;
         
         int h = 0;
         int w = 0;
         if (comp == m_filling)
         {
            // Both w and h get the leftover, because the same value serves the main axis in either
            // orientation.
            h = y - m_gap;
            w = y - m_gap;
         }
         else
         {
            Dimension dim = comp.getPreferredSize();
            if (m_horizontal)
            {
					if (comp instanceof JButton)
					{
						// Plain buttons become square; shortcut items keep their own width
						if (!(comp instanceof ShortcutItem))
						{
						 dim.width = dim.height;
						}
				 }
				w = dim.width;
				}
            else
            {
            // In vertical mode w is not used for bounds. The cross size is computed separately
            // below.
            w = dim.height;
            }
   
            h = dim.height;
         }
         if (m_horizontal)
         {
            // In horizontal mode every component spans the full inner height, whatever its
            // preferred height.
            int h1 = a_parent.getHeight() - insets.top - insets.bottom;
            comp.setBounds(currentPos, insets.top, w, h1);
         	currentPos += w + m_gap;
         }
         else
         {
            if (comp instanceof JButton)
            {
            	// Buttons keep their preferred width minus the insets, and other components
            	// stretch to the inner width.
            	width = comp.getPreferredSize().width - insets.left - insets.right;
            }
            else
            {
            	width = a_parent.getWidth() - insets.left - insets.right;
            }
            comp.setBounds(insets.left, currentPos, width, h);
            currentPos += h + m_gap;
         }
      }
   }

}
