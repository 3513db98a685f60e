/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** A rectangle drawn in relief with a centred label. */
public class IlvReliefLabel extends IlvRectangle implements IlvLabelInterface, IlvFontInterface
{
  private int thickness;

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

  public IlvReliefLabel(IlvPoint p, String label, int thickness) { super(new IlvRect(p.x, p.y, 0, 0)); setLabel(label); this.thickness = thickness; }
  public IlvReliefLabel(IlvRect r, String label, int thickness) { super(r); setLabel(label); this.thickness = thickness; }
  public int getThickness() { return thickness; }
  public void setThickness(int t) { thickness = t; }
  public void draw(Graphics g, IlvTransformer t)
  {
    IlvRect r = boundingBox(t);
    g.setColor(getBackground());
    // Thickness is ignored here: the stub always draws a raised 3D rectangle with the fixed
    // one-pixel AWT edge, while the library's relief label draws its relief with the given
    // thickness.
    g.fill3DRect((int) r.x, (int) r.y, (int) r.width, (int) r.height, true);
    drawLabel(g, r);
  }
}
