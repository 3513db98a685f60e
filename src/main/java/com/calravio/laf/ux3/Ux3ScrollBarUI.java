/*
 * Skins a scroll bar with the ux3 image set. The constructor points the inherited thumb, track and
 * arrow image-path fields at ux3 icons, and painting turns on text antialiasing before the
 * superclass renderer draws.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSAScrollBarUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class Ux3ScrollBarUI extends SSAScrollBarUI
{
  public Ux3ScrollBarUI (JComponent com)
  {
    super (com);
    // These run after the superclass constructor has returned, so these twelve paths replace any
    // values it assigned to the same fields.
    HORIZONTAL_RIGHT_THUMB="laf/ux3/icons/scrollbar/sbthumbhorright.png";
    HORIZONTAL_LEFT_THUMB="laf/ux3/icons/scrollbar/sbthumbhorleft.png";
    HORIZONTAL_THUMB="laf/ux3/icons/scrollbar/sbthumbhor.png";
    VERTICAL_BOTTOM_THUMB="laf/ux3/icons/scrollbar/sbthumbverbottom.png";
    VERTICAL_TOP_THUMB="laf/ux3/icons/scrollbar/sbthumbvertop.png";
    VERTICAL_THUMB="laf/ux3/icons/scrollbar/sbthumbver.png";
    HORIZONTAL_TRACKER="laf/ux3/icons/scrollbar/sbtrackhor.png";
    VERTICAL_TRACKER="laf/ux3/icons/scrollbar/sbtrackver.png";
    ARROW_NORTH="laf/ux3/icons/scrollbar/sbtop.png";
    ARROW_WEST="laf/ux3/icons/scrollbar/sbleft.png";
    ARROW_SOUTH="laf/ux3/icons/scrollbar/sbbottom.png";
    ARROW_EAST="laf/ux3/icons/scrollbar/sbright.png";
  }
    public static ComponentUI createUI (JComponent c)
  {
    return new Ux3ScrollBarUI (c);
  }
   /**
    * The hint is set on the Graphics the superclass then draws with, so it applies to everything
    * the superclass paints in this call.
    */
   @Override
   public void paint(Graphics g, JComponent c) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g, c);         
   }
   @Override
   protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        super.paintTrack(g, c, trackBounds);
   }
}
