/*
 * Paints grid header separators as flat bars whose colour changes on hover, and leaves every other
 * separator transparent and unpainted. A mouse listener added at install time sets a per-UI hover
 * flag that paint reads.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSASeparatorUI;
import com.calravio.webtop.client.widgets.XGrid;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

public class Ux3SeparatorUI extends SSASeparatorUI
{
   public static ComponentUI createUI (JComponent c)
   {
      return new Ux3SeparatorUI();
   }

   /**
    * Each separator gets its own UI from createUI, so this hover flag belongs to a single
    * component.
    */
   private boolean m_mouseOver = false;

   public void installDefaults (final JSeparator s)
   {
      super.installDefaults (s);

      s.setOpaque (false);

      if (s instanceof XGrid.HeaderSeparator) {
         s.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e)
            {
               m_mouseOver = true;
               s.repaint();
            }
            public void mouseExited(MouseEvent e)
            {
               m_mouseOver = false;
               s.repaint();
            }
         });
      }
   }

   public void paint (Graphics g, JComponent c)
   {
      // Separators that are not header separators fall through and draw nothing. That works
      // because installDefaults made them non-opaque.
      if (c instanceof XGrid.HeaderSeparator) {
         XGrid.HeaderSeparator hs = (XGrid.HeaderSeparator)c;
         // Hovering over either the separator itself or its column header selects the highlight
         // colour.
         if (m_mouseOver || hs.isMouseOverColumnHeader()) {
            g.setColor (Ux3LookAndFeel.getColorProperty("separator"));
            g.fillRect (0, 0, c.getWidth(), c.getHeight());
         }
         else {
            g.setColor (Ux3LookAndFeel.getColorProperty("GridHeader.backgroundColor"));
            g.fillRect (0, 0, c.getWidth(), c.getHeight());
         }
      }
   }
}
