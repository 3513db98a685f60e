/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.graphic;

import ilog.views.*;
import java.awt.*;
import java.awt.geom.*;

/** A rectangle with a shadow and a centred label. */
public class IlvShadowLabel extends IlvRectangle implements IlvLabelInterface, IlvFontInterface
{
  private float thickness;
  private int shadowPosition;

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

  public IlvShadowLabel(IlvRect r, String label, float thickness, int shadowPosition) { super(r); setLabel(label); this.thickness = thickness; this.shadowPosition = shadowPosition; }
  public float getThickness() { return thickness; }
  public void setThickness(float t) { thickness = t; }
  public int getShadowPosition() { return shadowPosition; }
  public void setShadowPosition(int p) { shadowPosition = p; }
  public void draw(Graphics g, IlvTransformer t)
  {
    IlvRect r = boundingBox(t);
    // The shadow position is ignored: this stub always offsets the shadow down and to the right by
    // the thickness, while the library's shadow label places the shadow by that position.
    int d = (int) thickness;
    g.setColor(getForeground());
    g.fillRect((int) r.x + d, (int) r.y + d, (int) r.width - d, (int) r.height - d);
    g.setColor(getBackground());
    g.fillRect((int) r.x, (int) r.y, (int) r.width - d, (int) r.height - d);
    g.setColor(getForeground());
    g.drawRect((int) r.x, (int) r.y, (int) r.width - d, (int) r.height - d);
    drawLabel(g, new IlvRect(r.x, r.y, r.width - d, r.height - d));
  }
}
