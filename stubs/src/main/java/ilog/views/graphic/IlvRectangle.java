/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** A rectangle graphic defined in manager coordinates. */
public class IlvRectangle extends IlvGraphic
{
  protected final IlvRect drawrect = new IlvRect();
  private boolean filled = true, stroked = true;

  public IlvRectangle() { }
  public IlvRectangle(IlvRect rect) { drawrect.setRect(rect); }
  public IlvRectangle(IlvRect rect, boolean stroked, boolean filled) { this(rect); this.stroked = stroked; this.filled = filled; }

  public IlvRect getDefinitionRect() { return new IlvRect(drawrect); }
  public void setDefinitionRect(IlvRect r) { drawrect.setRect(r); }
  public void moveResize(IlvRect r) { drawrect.setRect(r); }
  public void reshape(IlvRect r) { drawrect.setRect(r); }
  public void move(float x, float y) { drawrect.move(x, y); }
  public void translate(float dx, float dy) { drawrect.translate(dx, dy); }
  public void resize(float w, float h) { drawrect.width = w; drawrect.height = h; }
  public boolean isFillOn() { return filled; }
  public void setFillOn(boolean b) { filled = b; }
  public boolean isStrokeOn() { return stroked; }
  public void setStrokeOn(boolean b) { stroked = b; }
  public IlvRect boundingBox(IlvTransformer t) { return t == null ? getDefinitionRect() : t.boundingBox(drawrect, false); }
  public void draw(Graphics g, IlvTransformer t)
  {
    IlvRect r = boundingBox(t);
    if (filled) { g.setColor(getBackground()); g.fillRect((int) r.x, (int) r.y, (int) r.width, (int) r.height); }
    if (stroked) { g.setColor(getForeground()); g.drawRect((int) r.x, (int) r.y, (int) r.width, (int) r.height); }
  }
}
