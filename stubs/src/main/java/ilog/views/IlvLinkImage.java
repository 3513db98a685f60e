/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import ilog.views.swing.IlvPopupMenuManager;

/** A line between two graphics, with an optional arrow at the destination. */
public class IlvLinkImage extends IlvGraphic
{
  private IlvGraphic from, to;
  private boolean oriented;
  private float lineWidth = 1;

  public IlvLinkImage() { }
  public IlvLinkImage(IlvGraphic from, IlvGraphic to, boolean oriented) { this.from = from; this.to = to; this.oriented = oriented; }
  public IlvGraphic getFrom() { return from; }
  public void setFrom(IlvGraphic g) { from = g; }
  public IlvGraphic getTo() { return to; }
  public void setTo(IlvGraphic g) { to = g; }
  public boolean isOriented() { return oriented; }
  public void setOriented(boolean b) { oriented = b; }
  public float getLineWidth() { return lineWidth; }
  public void setLineWidth(float w) { lineWidth = w; }
  public int getEndCap() { return BasicStroke.CAP_BUTT; }
  public int getLineJoin() { return BasicStroke.JOIN_MITER; }
  public boolean allowsPointInsertion() { return false; }
  public boolean allowsPointRemoval() { return false; }
  public int getPointsCardinal() { return 2; }
  public IlvPoint getPointAt(int index, IlvTransformer t) { return getLinkPoints(t)[index]; }
  protected float getArrowSize(float lineWidth, IlvTransformer t) { return 4 + lineWidth; }

  public void getConnectionPoints(IlvPoint src, IlvPoint dst, IlvTransformer t)
  {
    IlvRect a = from.boundingBox(t), b = to.boundingBox(t);
    src.move((float) a.getCenterX(), (float) a.getCenterY());
    dst.move((float) b.getCenterX(), (float) b.getCenterY());
  }

  public IlvPoint[] getLinkPoints(IlvTransformer t)
  {
    IlvPoint a = new IlvPoint(), b = new IlvPoint();
    getConnectionPoints(a, b, t);
    return new IlvPoint[] { a, b };
  }

  public IlvRect boundingBox(IlvTransformer t)
  {
    IlvRect r = null;
    for (IlvPoint p : getLinkPoints(t)) {
      if (r == null) r = new IlvRect(p.x, p.y, 0, 0); else r.add(p.x, p.y);
    }
    r.expand(getArrowSize(lineWidth, t), getArrowSize(lineWidth, t));
    return r;
  }

  public void draw(Graphics g, IlvTransformer t)
  {
    IlvPoint[] pts = getLinkPoints(t);
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(getForeground());
    g2.setStroke(new BasicStroke(lineWidth, getEndCap(), getLineJoin()));
    for (int i = 1; i < pts.length; i++)
      g2.drawLine((int) pts[i - 1].x, (int) pts[i - 1].y, (int) pts[i].x, (int) pts[i].y);
    if (oriented && pts.length > 1) {
      IlvPoint p = pts[pts.length - 2], q = pts[pts.length - 1];
      double ang = Math.atan2(q.y - p.y, q.x - p.x), s = getArrowSize(lineWidth, t);
      int[] xs = { (int) q.x, (int) (q.x - s * Math.cos(ang - 0.4)), (int) (q.x - s * Math.cos(ang + 0.4)) };
      int[] ys = { (int) q.y, (int) (q.y - s * Math.sin(ang - 0.4)), (int) (q.y - s * Math.sin(ang + 0.4)) };
      g2.fillPolygon(xs, ys, 3);
    }
  }
  public IlvSelection makeSelection() { return new IlvLinkImageSelection(this); }
}
