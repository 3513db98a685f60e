/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.grid;

import ilog.views.*;
import java.awt.*;
import java.util.Date;

/** Vertical lines at each day. */
public class IlvVerticalGanttGrid implements IlvGanttGridRenderer
{
  private Color lineColor = new Color(230, 230, 230);
  public void setLineColor(Color c) { lineColor = c; }
  protected long getStep() { return 86400000L; }
  public void draw(Graphics g, IlvGanttGridContext c)
  {
    Rectangle clip = g.getClipBounds();
    if (clip == null || c.getTimeConverter() == null) return;
    IlvTransformer t = c.getTransformer();
    IlvPoint a = new IlvPoint(clip.x, 0), b = new IlvPoint(clip.x + clip.width, 0);
    if (t != null) { t.inverse(a); t.inverse(b); }
    long from = c.getTimeConverter().getTime(a.x).getTime(), to = c.getTimeConverter().getTime(b.x).getTime();
    long step = getStep();
    if (to <= from || (to - from) / step > 2000) return;
    g.setColor(lineColor);
    for (long ms = from - from % step; ms <= to; ms += step) {
      IlvPoint p = new IlvPoint((float) c.getTimeConverter().getUnits(new Date(ms)), 0);
      if (t != null) t.apply(p);
      g.drawLine((int) p.x, clip.y, (int) p.x, clip.y + clip.height);
    }
  }
}
