/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.grid;

import ilog.views.*;
import ilog.views.gantt.graphic.IlvGanttRow;
import java.awt.*;

/** Lines (and optionally alternate fills) between the rows. */
public class IlvHorizontalGanttGrid implements IlvGanttGridRenderer
{
  private boolean filled = true;
  private Color lineColor = new Color(220, 220, 220), fillColor = new Color(245, 245, 245);
  public boolean isFilled() { return filled; }
  public void setFilled(boolean b) { filled = b; }
  public void setLineColor(Color c) { lineColor = c; }
  public void draw(Graphics g, IlvGanttGridContext c)
  {
    IlvTransformer t = c.getTransformer();
    Rectangle clip = g.getClipBounds();
    int x0 = clip == null ? 0 : clip.x, w = clip == null ? 10000 : clip.width;
    for (int i = 0, n = c.getVisibleGanttRowCount(); i < n; i++) {
      IlvGanttRow r = c.getVisibleGanttRowAt(i);
      IlvPoint top = new IlvPoint(0, r.getTop()), bottom = new IlvPoint(0, r.getBottom());
      if (t != null) { t.apply(top); t.apply(bottom); }
      if (filled && i % 2 == 1) { g.setColor(fillColor); g.fillRect(x0, (int) top.y, w, (int) (bottom.y - top.y)); }
      g.setColor(lineColor);
      g.drawLine(x0, (int) bottom.y - 1, x0 + w, (int) bottom.y - 1);
    }
  }
}
