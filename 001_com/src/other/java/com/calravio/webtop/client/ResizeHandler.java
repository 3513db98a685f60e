/*
 * Lets the user resize a component by dragging just outside its edges and corners, using mouse
 * events received by a parent component. Eight border strips are built from the component's
 * current bounds plus a configured thickness, and they are tested in a fixed order to find the
 * strip under the pointer. mouseMoved shows that strip's resize cursor on the parent, and
 * mousePressed records the strip and the starting point. Each mouseDragged then passes the
 * movement since the previous event to the strip, which changes the component's bounds within its
 * minimum and maximum size. mouseReleased ends the drag.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ResizeHandler implements MouseMotionListener, MouseListener
{

   /**
    * Horizontal placement codes for BorderPart: a strip lies left of, across, or right of the
    * component. They share the values 1 to 3 with the vertical codes, so hPosition must be tested
    * only against H_ constants and vPosition only against V_ constants.
    */
   public static final int H_LEFT = 1;
   public static final int H_MIDDLE = 2;
   public static final int H_RIGHT = 3;
   public static final int V_TOP = 1;
   public static final int V_MIDDLE = 2;
   public static final int V_BOTTOM = 3;

   /**
    * Receives the mouse listeners and the cursor changes; pointer coordinates from its events are
    * compared directly with the component's getX and getY values.
    */
   private Component parent;
   private Component component;

   /**
    * Strip thicknesses in pixels outside each side; corners combine the two adjacent values, e.g.
    * the north-west strip is left wide and top high.
    */
   private int top;
   private int right;
   private int bottom;
   private int left;

   /**
    * Pointer position at the press or at the last drag event; each drag passes only the movement
    * since that point, so the steps add up over the gesture.
    */
   private int baseX;
   private int baseY;

   /**
    * Strip being dragged, or null when the press was outside every strip, in which case drags
    * change nothing.
    */
   private BorderPart dragPart;

   private BorderPart[] borderParts;

   public ResizeHandler(Component parent, Component component, int top, int right, int bottom, int left)
   {
      this.parent = parent;
      this.component = component;

      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.left = left;

      // The strips must exist before the listeners are added, because every mouse event looks them
      // up.
      defineBorder();

      parent.addMouseListener(this);
      parent.addMouseMotionListener(this);

   }

   /**
    * Corner strips pass both thicknesses; edge strips pass 0 for the axis along which they span
    * the whole side, where BorderPart uses the component's own width or height instead.
    */
   private BorderPart createNorthWest()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR), H_LEFT, V_TOP, left, top);
   }

   private BorderPart createNorth()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR), H_MIDDLE, V_TOP, 0, top);
   }

   private BorderPart createNorthEast()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR), H_RIGHT, V_TOP, right, top);
   }

   private BorderPart createEast()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR), H_RIGHT, V_MIDDLE, right, 0);
   }

   private BorderPart createSouthEast()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR), H_RIGHT, V_BOTTOM, right, bottom);
   }

   private BorderPart createSouth()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR), H_MIDDLE, V_BOTTOM, 0, bottom);
   }

   private BorderPart createSouthWest()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR), H_LEFT, V_BOTTOM, left, bottom);
   }

   private BorderPart createWest()
   {
      return new BorderPart(component, Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR), H_LEFT, V_MIDDLE, left, 0);
   }

   public void mouseDragged(MouseEvent e)
   {
      if (dragPart != null)
      {
         int newX = e.getX();
         int newY = e.getY();

         // Passes the previous and current pointer positions, then moves the base so the next
         // event sends only its own step. Example: a press at 300 followed by events at 304 and
         // 310 gives steps of 4 and 6.
         dragPart.handleDrag(baseX, baseY, e.getX(), e.getY());

         baseX = newX;
         baseY = newY;
      }
   }

   public void mouseMoved(MouseEvent e)
   {
      // Runs on every move over the parent, so the cursor follows the strip under the pointer and
      // falls back to the default everywhere else.
      BorderPart part = getBorderPartForPosition(e.getX(), e.getY());

      if (part != null)
      {
         Cursor cursor = part.getCursor();
         parent.setCursor(cursor);
      }
      else
      {
         parent.setCursor(Cursor.getDefaultCursor());
      }
   }

   private void defineBorder()
   {
      // The order fixes precedence: getBorderPartForPosition returns the first strip containing a
      // point, which decides the result where the inclusive bounds of neighbouring strips touch.
      borderParts = new BorderPart[8];
      borderParts[0] = createNorthWest();
      borderParts[1] = createNorth();
      borderParts[2] = createNorthEast();
      borderParts[3] = createEast();
      borderParts[4] = createSouthEast();
      borderParts[5] = createSouth();
      borderParts[6] = createSouthWest();
      borderParts[7] = createWest();
   }

   private BorderPart getBorderPartForPosition(int x, int y)
   {
      BorderPart result = null;

      // Stops at the first hit; null means the point is in no strip.
      for (int i = 0; i < borderParts.length && result == null; i++)
      {
         if (borderParts[i].inPart(x, y))
         {
            result = borderParts[i];
         }
      }

      return result;
   }

   public void mouseClicked(MouseEvent e)
   {
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   public void mousePressed(MouseEvent e)
   {
      // The strip is picked once at the press, so a drag keeps resizing the same side even after
      // the pointer leaves that strip.
      dragPart = getBorderPartForPosition(e.getX(), e.getY());
      baseX = e.getX();
      baseY = e.getY();
   }

   public void mouseReleased(MouseEvent e)
   {
      dragPart = null;
   }

   /**
    * One strip around the component. Its rectangle is recomputed from the component's bounds on
    * every call, so strips follow the component after each resize without being rebuilt.
    */
   private class BorderPart
   {

      private Component component;
      private Cursor cursor;

      private int hPosition;
      private int vPosition;
      private int hThickness;
      private int vThickness;

      public BorderPart(Component component, Cursor cursor, int hPosition, int vPosition, int hThickness, int vThickness)
      {
         this.component = component;
         this.cursor = cursor;
         this.hPosition = hPosition;
         this.vPosition = vPosition;
         this.hThickness = hThickness;
         this.vThickness = vThickness;
      }

      /**
       * Left strips start their thickness before the component's x, middle strips start at it, and
       * right strips start at its right edge. Example: x=100, width=200, thickness 5 gives 95, 100
       * and 300.
       */
      private int getX()
      {
         int result = 0;

         switch (hPosition)
         {
            case H_LEFT :
               result = component.getX() - hThickness;
               break;
            case H_MIDDLE :
               result = component.getX();
               break;
            case H_RIGHT :
               result = component.getX() + component.getWidth();
               break;
         }

         return result;
      }

      /**
       * Side strips are their thickness wide; the middle strip spans the component width.
       */
      private int getWidth()
      {
         int result = 0;

         switch (hPosition)
         {
            case H_LEFT :
               result = hThickness;
               break;
            case H_MIDDLE :
               result = component.getWidth();
               break;
            case H_RIGHT :
               result = hThickness;
               break;
         }

         return result;
      }

      private int getY()
      {
         int result = 0;

         switch (vPosition)
         {
            case V_TOP :
               result = component.getY() - vThickness;
               break;
            case V_MIDDLE :
               result = component.getY();
               break;
            case V_BOTTOM :
               result = component.getY() + component.getHeight();
               break;
         }

         return result;
      }

      private int getHeight()
      {
         int result = 0;

         switch (vPosition)
         {
            case V_TOP :
               result = vThickness;
               break;
            case V_MIDDLE :
               result = component.getHeight();
               break;
            case V_BOTTOM :
               result = vThickness;
               break;
         }

         return result;
      }

      public Cursor getCursor()
      {
         return cursor;
      }

      public Component getComponent()
      {
         return component;
      }

      private boolean inSquare(int pX, int pY, int sX, int sY, int sHeight, int sWidth)
      {
         boolean result = false;

         // Both ends are inclusive, so a strip of thickness 5 matches 6 pixel columns and adjacent
         // strips share their border line. Height comes before width in the parameters, matching
         // the call in inPart.
         result = (pX >= sX && pX <= sX + sWidth);
         result = result && (pY >= sY && pY <= sY + sHeight);

         return result;
      }

      public boolean inPart(int x, int y)
      {
         if (inSquare(x, y, getX(), getY(), getHeight(), getWidth()))
            return true;
         else
            return false;
      }

      /**
       * Left and top edges grow the size by the distance moved outward and shift the origin so the
       * opposite edge stays put. Right and bottom edges grow by the pointer's travel. For example,
       * dragging the left edge from 100 to 90 sets x=90 and adds 10 to the width.
       */
      public void handleDrag(int sPosX, int sPosY, int ePosX, int ePosY)
      {

         int originalWidth = component.getWidth();
         int originalHeight = component.getHeight();

         int originalX = component.getX();
         int originalY = component.getY();

         int deltaX = 0;
         int deltaY = 0;

         switch (hPosition)
         {
            case H_LEFT :
               // The origin is moved after clamping, so that the right edge stays where it is.
               deltaX = sPosX - ePosX;
               break;
            case H_MIDDLE :
               deltaX = 0;
               break;
            case H_RIGHT :
               deltaX = ePosX - sPosX;
               break;
         }

         switch (vPosition)
         {
            case V_TOP :
               deltaY = sPosY - ePosY;
               break;
            case V_MIDDLE :
               deltaY = 0;
               break;
            case V_BOTTOM :
               deltaY = ePosY - sPosY;
               break;
         }

         // Example: dragging the right edge from 300 to 310 gives deltaX 10 and widens by 10; the
         // result is then clamped to the component's minimum and maximum size.
         int finalWidth = originalWidth + deltaX;
         int finalHeight = originalHeight + deltaY;

         finalWidth = Math.max(finalWidth, component.getMinimumSize().width);
         finalHeight = Math.max(finalHeight, component.getMinimumSize().height);

         finalWidth = Math.min(finalWidth, component.getMaximumSize().width);
         finalHeight = Math.min(finalHeight, component.getMaximumSize().height);

         // Shifts the origin by how much the size actually changed after clamping. Example: width
         // 200, minimum 180, left edge dragged 40 to the right: the width becomes 180 and x moves
         // by 20, not 40.
         if (hPosition == H_LEFT)
            originalX += originalWidth - finalWidth;
         if (vPosition == V_TOP)
            originalY += originalHeight - finalHeight;

         component.setBounds(originalX, originalY, finalWidth, finalHeight);

      }

   }

}
