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

/** One drawing layer of a manager. */
public class IlvManagerLayer extends IlvIndexedSet
{
  private IlvManager manager;
  private int index = -1;
  private boolean visible = true;
  private String name;

  public IlvManagerLayer() { }
  /**
   * Both quadtree sizes are ignored, since this stub keeps no quadtree. In JViews they tune that
   * index.
   */
  public IlvManagerLayer(int maxInList, int maxInNode) { }
  public IlvManager getManager() { return manager; }
  void attach(IlvManager m, int i) { manager = m; index = i; }
  public int getIndex() { return index; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public boolean isVisible(IlvManagerView view) { return visible; }
  public String getName() { return name; }
  public void setName(String n) { name = n; }

  /** Draws the visible graphics of the layer into the view. */
  protected void draw(Graphics g, IlvManagerView view)
  {
    IlvTransformer t = view.getTransformer();
    for (IlvGraphicEnumeration e = getElements(); e.hasMoreElements();) {
      IlvGraphic obj = e.nextElement();
      if (obj.isVisible()) obj.draw(g, t);
    }
  }
  public void print(Graphics g, IlvRect area, IlvTransformer t)
  {
    for (IlvGraphicEnumeration e = getElements(); e.hasMoreElements();) {
      IlvGraphic obj = e.nextElement();
      if (obj.isVisible()) obj.draw(g, t);
    }
  }
}
