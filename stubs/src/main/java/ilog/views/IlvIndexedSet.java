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

/** An ordered set of graphics. */
public class IlvIndexedSet
{
  private final List<IlvGraphic> objects = new ArrayList<IlvGraphic>();
  private boolean quadtree = true;

  public void addObject(IlvGraphic g) { if (!objects.contains(g)) objects.add(g); }
  public void removeObject(IlvGraphic g) { objects.remove(g); }
  public void removeAll() { objects.clear(); }
  public int getCardinal() { return objects.size(); }
  public boolean contains(IlvGraphic g) { return objects.contains(g); }
  public IlvGraphicEnumeration getElements()
  {
    final Iterator<IlvGraphic> it = new ArrayList<IlvGraphic>(objects).iterator();
    return new IlvGraphicEnumeration() {
      public boolean hasMoreElements() { return it.hasNext(); }
      public IlvGraphic nextElement() { return it.next(); }
    };
  }
  public List<IlvGraphic> getObjects() { return Collections.unmodifiableList(objects); }
  /**
   * This stub only stores the flag and keeps a plain list. In JViews the flag switches the
   * quadtree index on or off.
   */
  public void setQuadtreeEnabled(boolean b) { quadtree = b; }
  public boolean isQuadtreeEnabled() { return quadtree; }
}
