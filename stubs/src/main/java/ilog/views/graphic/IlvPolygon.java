/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** A closed polygon; reshaping scales its points into the new rectangle. */
public class IlvPolygon extends IlvGraphic
{
  private IlvPoint[] points;
  private boolean stroked = true, filled = true;
  public IlvPolygon(IlvPoint[] points) { this.points = copy(points); }
  public IlvPolygon(IlvPoint[] points, boolean copy) { this.points = copy ? copy(points) : points; }
  private static IlvPoint[] copy(IlvPoint[] p) { IlvPoint[] c = new IlvPoint[p.length]; for (int i = 0; i < p.length; i++) c[i] = new IlvPoint(p[i]); return c; }
  public boolean isStrokeOn() { return stroked; }
  public void setStrokeOn(boolean b) { stroked = b; }
  public boolean isFillOn() { return filled; }
  public void setFillOn(boolean b) { filled = b; }
  public int getPointsCardinal() { return points.length; }
  private Polygon poly(IlvTransformer t)
  {
    Polygon p = new Polygon();
    for (IlvPoint q : points) { IlvPoint r = new IlvPoint(q); if (t != null) t.apply(r); p.addPoint(Math.round(r.x), Math.round(r.y)); }
    return p;
  }
  public IlvRect boundingBox(IlvTransformer t) { Rectangle b = poly(t).getBounds(); return new IlvRect(b.x, b.y, b.width, b.height); }
  public void translate(float dx, float dy) { for (IlvPoint p : points) p.translate(dx, dy); }
  public void moveResize(IlvRect r)
  {
    IlvRect b = boundingBox(null);
    float sx = b.width == 0 ? 1 : r.width / b.width, sy = b.height == 0 ? 1 : r.height / b.height;
    for (IlvPoint p : points) p.move(r.x + (p.x - b.x) * sx, r.y + (p.y - b.y) * sy);
  }
  public void reshape(IlvRect r) { moveResize(r); }
  public void draw(Graphics g, IlvTransformer t)
  {
    Polygon p = poly(t);
    if (filled) { g.setColor(getBackground()); g.fillPolygon(p); }
    if (stroked) { g.setColor(getForeground()); g.drawPolygon(p); }
  }
}
