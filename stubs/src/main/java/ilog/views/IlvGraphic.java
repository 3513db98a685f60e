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

/** A graphic object held by a manager; drawn with Java2D through a transformer. */
public abstract class IlvGraphic implements Cloneable
{
  private IlvGraphicBag bag;
  private boolean visible = true;
  private Color foreground = Color.black;
  private Color background = Color.white;
  private String toolTipText;
  private String popupMenuName;
  private Object name;

  public IlvGraphicBag getGraphicBag() { return bag; }
  public void setGraphicBag(IlvGraphicBag bag) { this.bag = bag; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public Color getForeground() { return foreground; }
  public void setForeground(Color c) { foreground = c; }
  public Color getBackground() { return background; }
  public void setBackground(Color c) { background = c; }
  public String getName() { return name == null ? null : name.toString(); }
  public void setName(String n) { name = n; }

  /** Box of the graphic in view coordinates. */
  public abstract IlvRect boundingBox(IlvTransformer t);
  public IlvRect boundingBox() { return boundingBox(null); }
  public abstract void draw(Graphics g, IlvTransformer t);
  public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) { return boundingBox(t).inside(tp.x, tp.y); }
  public boolean intersects(IlvRect rect, IlvTransformer t) { return boundingBox(t).intersects(rect); }
  /**
   * applyTransform, move and translate do nothing in this stub, so a graphic never changes place,
   * unlike JViews, where they reposition the object.
   */
  public void applyTransform(IlvTransformer t) { }
  public void move(float x, float y) { }
  public void translate(float dx, float dy) { }
  public boolean zoomable() { return true; }
  public IlvGraphic copy() { try { return (IlvGraphic) clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); } }
  public IlvSelection makeSelection() { return new IlvSelection(this); }
  public String getToolTipText() { return toolTipText; }
  public void setToolTipText(String s) { toolTipText = s; }
  public String getToolTipText(IlvPoint p, IlvTransformer t) { return getToolTipText(); }
  public String getPopupMenuName() { return popupMenuName; }
  public void setPopupMenuName(String n) { popupMenuName = n; }
  public JPopupMenu getPopupMenu(IlvPoint p, IlvTransformer t, IlvManagerView view, IlvPopupMenuManager m)
  {
    return popupMenuName == null || m == null ? null : m.getRegisteredMenu(popupMenuName);
  }
  public void reDraw() { if (bag != null) bag.reDrawObj(this); }
  /**
   * reshape, and so moveResize, and resize leave the graphic unchanged in this stub, unlike
   * JViews, where they change its bounding box.
   */
  public void reshape(IlvRect r) { }
  public void moveResize(IlvRect r) { reshape(r); }
  public void resize(float w, float h) { }
}
