/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.*;
import ilog.views.gantt.event.*;
import java.awt.*;
import java.util.Date;

/** A vertical line at a time across the sheet. */
public class IlvTimeIndicator extends IlvGraphic implements VerticalScrollListener
{
  private Date time;
  private IlvTimeConverter converter;
  private Object constraint;
  public IlvTimeIndicator() { this(new Date()); }
  public IlvTimeIndicator(Date time) { this.time = time; setForeground(Color.red); }
  public Date getTime() { return time; }
  public void setTime(Date t) { time = t; reDraw(); }
  public Object getConstraint() { return constraint; }
  public void setConstraint(Object c) { constraint = c; }
  void setTimeConverter(IlvTimeConverter c) { converter = c; }
  private float x(IlvTransformer t)
  {
    IlvPoint p = new IlvPoint(converter == null ? 0 : (float) converter.getUnits(time), 0);
    if (t != null) t.apply(p);
    return p.x;
  }
  public IlvRect boundingBox(IlvTransformer t) { return new IlvRect(x(t) - 1, 0, 3, 100000); }
  public void draw(Graphics g, IlvTransformer t)
  {
    Rectangle clip = g.getClipBounds();
    int x = (int) x(t);
    g.setColor(getForeground());
    g.drawLine(x, clip == null ? 0 : clip.y, x, clip == null ? 10000 : clip.y + clip.height);
  }
  public void verticalPositionChanged(VerticalScrollEvent e) { reDraw(); }
  public void maxVerticalPositionChanged(VerticalScrollEvent e) { }
  public void verticalExtentChanged(VerticalScrollEvent e) { reDraw(); }
}
