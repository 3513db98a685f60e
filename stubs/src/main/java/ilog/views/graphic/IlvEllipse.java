/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** An ellipse inscribed in a rectangle. */
public class IlvEllipse extends IlvRectangle
{
  public IlvEllipse(IlvRect r) { super(r); }
  public IlvEllipse(IlvRect r, boolean stroked, boolean filled) { super(r, stroked, filled); }
  public void draw(Graphics g, IlvTransformer t)
  {
    IlvRect r = boundingBox(t);
    if (isFillOn()) { g.setColor(getBackground()); g.fillOval((int) r.x, (int) r.y, (int) r.width, (int) r.height); }
    if (isStrokeOn()) { g.setColor(getForeground()); g.drawOval((int) r.x, (int) r.y, (int) r.width, (int) r.height); }
  }
}
