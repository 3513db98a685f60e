/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

import java.awt.geom.Rectangle2D;

/** A rectangle with float coordinates. */
public class IlvRect extends Rectangle2D.Float
{
  public IlvRect() { }
  public IlvRect(float x, float y, float w, float h) { super(x, y, w, h); }
  public IlvRect(double x, double y, double w, double h) { super((float) x, (float) y, (float) w, (float) h); }
  public IlvRect(IlvRect r) { super(r.x, r.y, r.width, r.height); }
  public void reshape(float x, float y, float w, float h) { setRect(x, y, w, h); }
  public void moveResize(float x, float y, float w, float h) { setRect(x, y, w, h); }
  public void move(float x, float y) { this.x = x; this.y = y; }
  public void translate(float dx, float dy) { x += dx; y += dy; }
  public void expand(float dx, float dy) { x -= dx; y -= dy; width += 2 * dx; height += 2 * dy; }
  public void expand(float d) { expand(d, d); }
  public void add(IlvRect r) { if (r != null) super.add(r); }
  public void add(float px, float py) { super.add(px, py); }
  public boolean inside(float px, float py) { return px >= x && py >= y && px <= x + width && py <= y + height; }
  public boolean inside(IlvPoint p) { return inside(p.x, p.y); }
  public boolean contains(IlvRect r) { return super.contains(r); }
  public boolean intersects(IlvRect r) { return super.intersects(r); }
  public IlvRect intersection(IlvRect r)
  {
    Rectangle2D.intersect(this, r, this);
    return this;
  }
  public int xFloor() { return (int) Math.floor(x); }
  public int yFloor() { return (int) Math.floor(y); }
  public int widthFloor() { return (int) Math.floor(width); }
  public int heightFloor() { return (int) Math.floor(height); }
  public boolean isEmpty() { return width <= 0 || height <= 0; }
}
