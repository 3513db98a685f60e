/*
 * Keeps each visible child at its current location and only resizes it to the size given by
 * getCompSize from the BiLayoutManager superclass. Preferred size is the bottom-right extent of
 * the visible children. Each axis is computed only when its compute flag is set; otherwise that
 * axis takes the fixed set width or height.
 */
package com.calravio.erp.client.bi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

public class ViewLayout extends BiLayoutManager
{
   /**
    * Registration does nothing because both layout methods walk the container's own children.
    */
   public void addLayoutComponent(String name,Component c) { }

   public void addLayoutComponent(Component c, Object o) { }

   public void removeLayoutComponent(Component c) { }

   public Dimension minimumLayoutSize(Container target) {
      return preferredLayoutSize(target);
   }

   public Dimension preferredLayoutSize(Container target) {
      Dimension d = new Dimension(0,0);
      int n = target.getComponentCount();
      // Example: children at (10, 20) sized 100 by 50 and at (0, 90) sized 40 by 40 give 110 by
      // 130.
      if ( m_compute_width || m_compute_height ) {
         for (int i = 0 ; i < n ; i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
               Dimension cd = getCompSize(c);
               Point p = c.getLocation();
               int _w = p.x + cd.width;
               d.width = Math.max(d.width,_w);
               int _h = p.y + cd.height;
               d.height = Math.max(d.height,_h);
            }
         }
      }
      Dimension set_size = new Dimension(m_set_width,m_set_height);
      if ( ! m_compute_width )
         d.width = set_size.width;
      if ( ! m_compute_height )
         d.height = set_size.height;
      return d;
   }

   public void layoutContainer(Container target) {
      int n = target.getComponentCount();
      for (int i = 0 ; i < n ; i++) {
          Component c = target.getComponent(i);
          if (c.isVisible()) {
              Point p = c.getLocation();
              Dimension cd = getCompSize(c);
              c.setBounds(p.x, p.y, cd.width, cd.height);
          }
      }
   }
}
