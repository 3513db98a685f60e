/*
 * Lets the user resize a component by dragging strips just outside its edges and corners,
 * listening for mouse events on the parent that contains it. The constructor builds eight
 * BorderPart hit areas from the four border thicknesses and registers itself on the parent. Moving
 * the mouse sets the parent's cursor to the cursor of the part under the pointer. A press picks
 * the part to drag and records the pointer position. Each drag event then passes that part only
 * the movement since the previous event, and the part rewrites the component's bounds within its
 * minimum and maximum sizes.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * MouseListener which enables resizing of a swing component.
 */
public class ResizeHandler implements MouseMotionListener, MouseListener {

  /**
   * Horizontal placement of a border part relative to the component; the vertical constants reuse
   * the same values 1 to 3 for the other axis.
   */
  public static final int H_LEFT = 1;
  public static final int H_MIDDLE = 2;
  public static final int H_RIGHT = 3;

  public static final int V_TOP = 1;
  public static final int V_MIDDLE = 2;
  public static final int V_BOTTOM = 3;

  /**
   * Mouse coordinates arrive in this component's space and are compared directly with the resized
   * component's bounds, so the component is expected to be a direct child of this parent.
   */
  private Component parent;
  private Component component;
  /**
   * Thickness in pixels of the grab strip outside each side of the component; the matching corner
   * parts use two of them as their size.
   */
  private int top;
  private int right;
  private int bottom;
  private int left;

  /**
   * Pointer position at the press or at the last drag event; each drag applies only the difference
   * from it.
   */
  private int baseX;
  private int baseY;
  /**
   * Part grabbed at the last press, or null when the press missed every part, which makes drags do
   * nothing.
   */
  private BorderPart dragPart;

  private BorderPart[] borderParts;

  /**
   * The parts are built before the listeners are registered, because every mouse event looks them
   * up through borderParts.
   */
  public ResizeHandler(Component parent, Component component, int top, int right, int bottom, int left) {
    this.parent = parent;
    this.component = component;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.left = left;

    defineBorder();

    parent.addMouseListener(this);
    parent.addMouseMotionListener(this);
  }

  private BorderPart createNorthWest() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
                                     H_LEFT,
                                     V_TOP,
                                     left,
                                     top);
    return part;
  }

  /**
   * An edge part passes 0 for the thickness along the edge, because a middle position takes its
   * length from the component's own width or height and ignores that thickness.
   */
  private BorderPart createNorth() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
                                     H_MIDDLE,
                                     V_TOP,
                                     0,
                                     top);
    return part;
  }

  private BorderPart createNorthEast() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
                                     H_RIGHT,
                                     V_TOP,
                                     right,
                                     top);
    return part;
  }

  private BorderPart createEast() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
                                     H_RIGHT,
                                     V_MIDDLE,
                                     right,
                                     0);
    return part;
  }

  private BorderPart createSouthEast() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR),
                                     H_RIGHT,
                                     V_BOTTOM,
                                     right,
                                     bottom);
    return part;
  }

  private BorderPart createSouth() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
                                     H_MIDDLE,
                                     V_BOTTOM,
                                     0,
                                     bottom);
    return part;
  }

  private BorderPart createSouthWest() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR),
                                     H_LEFT,
                                     V_BOTTOM,
                                     left,
                                     bottom);
    return part;
  }

  private BorderPart createWest() {
    BorderPart part = new BorderPart(component,
                                     Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
                                     H_LEFT,
                                     V_MIDDLE,
                                     left,
                                     0);
    return part;
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * If the press lands on no part, dragPart becomes null and the base position is still recorded
   * but unused until the next press.
   */
  public void mousePressed(MouseEvent e) {
    dragPart = getBorderPartForPosition(e.getX(), e.getY());
    baseX = e.getX();
    baseY = e.getY();
  }

  public void mouseReleased(MouseEvent e) {
    dragPart = null;
  }

  public void mouseMoved(MouseEvent event) {
    BorderPart part = getBorderPartForPosition(event.getX(), event.getY());
    if (part != null) {
      Cursor newCursor = part.getCursor();
      parent.setCursor(newCursor);
    } else {
      parent.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * The base is moved to the current pointer after every step, so a drag of 10 pixels split over
   * two events of 4 and 6 grows the size by 4 and then by 6.
   */
  public void mouseDragged(MouseEvent event) {
    if (dragPart != null) {
      int newX = event.getX();
      int newY = event.getY();
      dragPart.handleDrag(baseX, baseY, event.getX(), event.getY());
      baseX = newX;
      baseY = newY;
    }
  }

  /**
   * The order sets lookup priority: corners come before the edges next to them, so on a shared
   * boundary pixel the corner part wins.
   */
  private void defineBorder() {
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

  /**
   * Returns the first part in borderParts order that contains the point, or null when the point
   * lies outside all eight strips.
   */
  private BorderPart getBorderPartForPosition(int x, int y) {
    BorderPart foundPart = null;

    for (int i = 0; i < borderParts.length && foundPart == null; i++) {
      if (borderParts[i].inPart(x, y)) {
        foundPart = borderParts[i];
      }
    }

    return foundPart;
  }

  /**
   * One grab area around the component, described by its horizontal and vertical placement and its
   * strip thicknesses; its rectangle is recomputed from the component's current bounds on every
   * call, so it follows the component as it is resized or moved.
   */
  private class BorderPart {

    private Component component;
    private Cursor cursor;
    private int hPosition;
    private int vPosition;
    private int hThickness;
    private int vThickness;

    public BorderPart(Component component,
                      Cursor cursor,
                      int hPosition,
                      int vPosition,
                      int hThickness,
                      int vThickness) {
      this.component = component;
      this.cursor = cursor;
      this.hPosition = hPosition;
      this.vPosition = vPosition;
      this.hThickness = hThickness;
      this.vThickness = vThickness;
    }

    /**
     * Left parts start thickness pixels before the component, middle parts at its left edge, right
     * parts at its right edge. Example: component at x 100 with width 50 and thickness 5 gives 95,
     * 100 and 150.
     */
    private int getX() {
      int x = 0;
      switch (hPosition) {
        case H_LEFT:
          x = component.getX() - hThickness;
          break;
        case H_MIDDLE:
          x = component.getX();
          break;
        case H_RIGHT:
          x = component.getX() + component.getWidth();
          break;
      }
      return x;
    }

    private int getWidth() {
      int width = 0;
      switch (hPosition) {
        case H_LEFT:
          width = hThickness;
          break;
        case H_MIDDLE:
          width = component.getWidth();
          break;
        case H_RIGHT:
          width = hThickness;
          break;
      }
      return width;
    }

    private int getY() {
      int y = 0;
      switch (vPosition) {
        case V_TOP:
          y = component.getY() - vThickness;
          break;
        case V_MIDDLE:
          y = component.getY();
          break;
        case V_BOTTOM:
          y = component.getY() + component.getHeight();
          break;
      }
      return y;
    }

    private int getHeight() {
      int height = 0;
      switch (vPosition) {
        case V_TOP:
          height = vThickness;
          break;
        case V_MIDDLE:
          height = component.getHeight();
          break;
        case V_BOTTOM:
          height = vThickness;
          break;
      }
      return height;
    }

    public Cursor getCursor() {
      return cursor;
    }

    public Component getComponent() {
      return component;
    }

    /**
     * Both ranges are inclusive, so a strip of thickness 5 at x 95 matches x 95 through 100, one
     * pixel wider than its thickness.
     */
    private boolean inSquare(int pointX, int pointY, int squareX, int squareY, int height, int width) {
      boolean isIn = false;
      if (pointX >= squareX && pointX <= squareX + width) {
        isIn = true;
      }
      if (isIn && pointY >= squareY && pointY <= squareY + height) {
        return true;
      }
      return false;
    }

    public boolean inPart(int x, int y) {
      if (inSquare(x, y, getX(), getY(), getHeight(), getWidth())) {
        return true;
      }
      return false;
    }

    /**
     * The arguments are pointer positions in the parent's coordinates; the size change is taken
     * from their difference, clamped, and written in one setBounds call.
     */
    public void handleDrag(int baseX, int baseY, int newX, int newY) {
      int origWidth = component.getWidth();
      int origHeight = component.getHeight();
      int posX = component.getX();
      int posY = component.getY();

      int diffX = 0;
      switch (hPosition) {
        case H_LEFT:
          // A left or top handle grows the size by the distance moved outward and keeps the
          // opposite edge fixed. Example: base 100, new 90 gives x minus 10 and width plus 10.
          // The origin moves by the clamped size change below, so a clamped width leaves the
          // component in place.
          diffX = baseX - newX;
          break;
        case H_MIDDLE:
          // Edge parts along the top or bottom never change the width, and the V_MIDDLE case below
          // likewise leaves the height unchanged.
          diffX = 0;
          break;
        case H_RIGHT:
          // A right or bottom handle grows the size by the distance moved outward, so the origin
          // stays put.
          diffX = newX - baseX;
          break;
      }

      int diffY = 0;
      switch (vPosition) {
        case V_TOP:
          diffY = baseY - newY;
          break;
        case V_MIDDLE:
          diffY = 0;
          break;
        case V_BOTTOM:
          diffY = newY - baseY;
          break;
      }

      int newWidth = origWidth + diffX;
      int newHeight = origHeight + diffY;

      // Make width >= minimum size, ...
      newWidth = Math.max(newWidth, component.getMinimumSize().width);
      newHeight = Math.max(newHeight, component.getMinimumSize().height);

      // ... and <= maximum size
      newWidth = Math.min(newWidth, component.getMaximumSize().width);
      newHeight = Math.min(newHeight, component.getMaximumSize().height);

      // For a left handle the x origin moves by the clamped width change. Example: width 200
      // clamped to 180 moves x right by 20, keeping the right edge where it was.
      if (hPosition == H_LEFT) {
        posX += origWidth - newWidth;
      }
      if (vPosition == V_TOP) {
        posY += origHeight - newHeight;
      }

      component.setBounds(posX, posY, newWidth, newHeight);
    }
  }
}
