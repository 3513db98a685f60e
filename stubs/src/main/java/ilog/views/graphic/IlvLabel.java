/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** A text label placed at a point. */
public class IlvLabel extends IlvGraphic implements IlvLabelInterface, IlvFontInterface
{
  private final IlvPoint anchor = new IlvPoint();

  private String label;
  private Font font = new Font("Dialog", Font.PLAIN, 12);
  private boolean antialiasing;
  public String getLabel() { return label; }
  public void setLabel(String s) { label = s; }
  public Font getFont() { return font; }
  public void setFont(Font f) { font = f; }
  public boolean isAntialiasing() { return antialiasing; }
  public void setAntialiasing(boolean b) { antialiasing = b; }
  public IlvRect getLabelBBox(IlvTransformer t) { return boundingBox(t); }
  protected void drawLabel(Graphics g, IlvRect r)
  {
    if (label == null || label.length() == 0) return;
    g.setFont(font);
    g.setColor(getForeground());
    FontMetrics fm = g.getFontMetrics();
    int x = (int) (r.x + (r.width - fm.stringWidth(label)) / 2);
    int y = (int) (r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
    if (antialiasing && g instanceof Graphics2D)
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.drawString(label, x, y);
  }

  public IlvLabel(IlvPoint p, String label) { anchor.move(p.x, p.y); setLabel(label); }
  /**
   * Moves the anchor, which is the centre of the bounding box, to (x, y); the library's graphics
   * place the top-left corner of their bounding box there instead.
   */
  public void move(float x, float y) { anchor.move(x, y); }
  public void translate(float dx, float dy) { anchor.translate(dx, dy); }
  public void reshape(IlvRect r) { anchor.move((float) r.getCenterX(), (float) r.getCenterY()); }
  public IlvRect boundingBox(IlvTransformer t)
  {
    FontMetrics fm = new Canvas().getFontMetrics(getFont());
    String s = getLabel() == null ? "" : getLabel();
    IlvPoint p = new IlvPoint(anchor);
    if (t != null) t.apply(p);
    float w = fm.stringWidth(s), h = fm.getHeight();
    return new IlvRect(p.x - w / 2, p.y - h / 2, w, h);
  }
  public void draw(Graphics g, IlvTransformer t) { drawLabel(g, boundingBox(t)); }
}
