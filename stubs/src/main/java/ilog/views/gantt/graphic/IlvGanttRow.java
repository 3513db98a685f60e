/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.gantt.*;
import java.util.*;

/** One row of a Gantt sheet: its node, its vertical extent and the graphics in it. */
public class IlvGanttRow
{
  private final IlvActivityGraphicLayer layer;
  private final IlvHierarchyNode identifier;
  private float top, height;
  private final List<IlvActivityGraphic> graphics = new ArrayList<IlvActivityGraphic>();

  IlvGanttRow(IlvActivityGraphicLayer layer, IlvHierarchyNode identifier, float top, float height)
  {
    this.layer = layer; this.identifier = identifier; this.top = top; this.height = height;
  }

  public Object getIdentifier() { return identifier; }
  public float getTop() { return top; }
  public float getHeight() { return height; }
  public float getBottom() { return top + height; }
  void setBounds(float top, float height) { this.top = top; this.height = height; }
  public IlvTimeConverter getTimeConverter() { return layer.getTimeConverter(); }
  public IlvHierarchyChart getHierarchyChart() { return (IlvHierarchyChart) javax.swing.SwingUtilities.getAncestorOfClass(IlvHierarchyChart.class, layer.getGanttSheet()); }
  public IlvActivityGraphic[] getActivityGraphics() { return graphics.toArray(new IlvActivityGraphic[0]); }
  void add(IlvActivityGraphic g) { graphics.add(g); }

  /** The graphics of the row whose activities overlap the interval. */
  public List<IlvActivityGraphic> a(IlvTimeInterval interval)
  {
    List<IlvActivityGraphic> l = new ArrayList<IlvActivityGraphic>();
    for (IlvActivityGraphic g : graphics)
      if (g.getActivity().getTimeInterval().overlaps(interval)) l.add(g);
    return l;
  }

  /** Takes the height the configuration gives the row. */
  public void h()
  {
    IlvGanttSheet s = layer.getGanttSheet();
    if (s != null && s.getGanttConfiguration() != null) height = s.getGanttConfiguration().getRowHeight(identifier);
  }

  /** Lays all graphics of the row out again. */
  public void i()
  {
    IlvActivityLayout l = layer.getActivityLayout();
    if (l != null) l.arrange(this, getActivityGraphics());
  }
}
