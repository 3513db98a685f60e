/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

import java.awt.geom.Point2D;

/** A point with float coordinates. */
public class IlvPoint extends Point2D.Float
{
  public IlvPoint() { }
  public IlvPoint(float x, float y) { super(x, y); }
  public IlvPoint(double x, double y) { super((float) x, (float) y); }
  public IlvPoint(IlvPoint p) { super(p.x, p.y); }
  public void move(float x, float y) { this.x = x; this.y = y; }
  public void translate(float dx, float dy) { x += dx; y += dy; }
  public int xFloor() { return (int) Math.floor(x); }
  public int yFloor() { return (int) Math.floor(y); }
}
