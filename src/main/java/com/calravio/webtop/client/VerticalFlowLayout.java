/*
 * Measures and places the visible children of a container in one or more top-to-bottom columns,
 * always under the container's tree lock. The preferred size assumes a single column.
 * layoutContainer gives each visible child its preferred size and a position in the current
 * column. Once a column is full, placeColumn moves its children sideways by the alignment, and the
 * next column starts to the right of it.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components from top to bottom at their preferred sizes, starting a new
 * column when the next one no longer fits in the height. The alignment places each component in
 * its column: 0 left, 1 centre, 2 right (the values of FlowLayout).
 */
public class VerticalFlowLayout implements LayoutManager
{
  private int m_align;
  private int m_hgap;
  private int m_vgap;

  public VerticalFlowLayout(int a_align, int a_hgap, int a_vgap)
  {
    m_align = a_align;
    m_hgap = a_hgap;
    m_vgap = a_vgap;
  }

  public void addLayoutComponent(String a_name, Component a_comp)
  {
  }

  public void removeLayoutComponent(Component a_comp)
  {
  }

  public Dimension preferredLayoutSize(Container a_target)
  {
    synchronized (a_target.getTreeLock())
    {
      Dimension dim = new Dimension(0, 0);
      for (int i = 0; i < a_target.getComponentCount(); i++)
      {
        Component c = a_target.getComponent(i);
        if (c.isVisible())
        {
          Dimension d = c.getPreferredSize();
          dim.width = Math.max(dim.width, d.width);
          dim.height += d.height + m_vgap;
        }
      }
      Insets insets = a_target.getInsets();
      dim.width += insets.left + insets.right + 2 * m_hgap;
      dim.height += insets.top + insets.bottom + m_vgap;
      return dim;
    }
  }

  public Dimension minimumLayoutSize(Container a_target)
  {
    return preferredLayoutSize(a_target);
  }

  public void layoutContainer(Container a_target)
  {
    synchronized (a_target.getTreeLock())
    {
      Insets insets = a_target.getInsets();
      int maxHeight = a_target.getHeight() - insets.top - insets.bottom;
      int x = insets.left + m_hgap;
      int y = insets.top + m_vgap;
      int first = 0;
      int columnWidth = 0;
      int n = a_target.getComponentCount();
      for (int i = 0; i < n; i++)
      {
        Component c = a_target.getComponent(i);
        if (!c.isVisible())
        {
          continue;
        }
        Dimension d = c.getPreferredSize();
        c.setSize(d);
        // A new column starts only when the child would cross the bottom inset and the column
        // already holds an earlier child, so a child taller than the height still gets a column of
        // its own. With no insets, a height of 100, a gap of 5 and children 40 high, they go at y
        // 5 and 50, and the third, which would end at 135, starts the next column.
        if (y + d.height > insets.top + maxHeight && i > first)
        {
          placeColumn(a_target, x, columnWidth, first, i);
          x += columnWidth + m_hgap;
          y = insets.top + m_vgap;
          first = i;
          columnWidth = 0;
        }
        // This sets only the top of the column; placeColumn later corrects x by the alignment,
        // keeping y.
        c.setLocation(x, y);
        y += d.height + m_vgap;
        columnWidth = Math.max(columnWidth, d.width);
      }
      // a single column takes the whole width, so the alignment applies to it
      if (first == 0)
      {
        columnWidth = Math.max(columnWidth, a_target.getWidth() - insets.left - insets.right - 2 * m_hgap);
      }
      placeColumn(a_target, x, columnWidth, first, n);
    }
  }

  private void placeColumn(Container a_target, int a_x, int a_width, int a_from, int a_to)
  {
    for (int i = a_from; i < a_to; i++)
    {
      Component c = a_target.getComponent(i);
      int free = a_width - c.getWidth();
      // Centring a 60-wide child in a 100-wide column gives a free space of 40, so dx is 20; right
      // alignment gives 40. Any other align value leaves it at the left.
      int dx = m_align == 1 ? free / 2 : (m_align == 2 ? free : 0);
      c.setLocation(a_x + dx, c.getY());
    }
  }
}
