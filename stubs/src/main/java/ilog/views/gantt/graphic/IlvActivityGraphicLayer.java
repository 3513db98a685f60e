/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.*;
import ilog.views.gantt.*;
import java.util.*;

/**
 * The layer of activity graphics: one row per visible row of the sheet's configuration, each
 * holding the graphics of its activity (activity rows) or of its reservations (resource rows),
 * placed by the activity layout.
 */
public class IlvActivityGraphicLayer extends IlvManagerLayer
{
  private IlvTimeConverter timeConverter;
  private IlvActivityLayout layout = new IlvActivitySimpleLayout();
  private int rowHeight = 20;
  private boolean multipleRowGraphics;
  private IlvGanttSheet sheet;
  private boolean reservationRows;
  private final List<IlvGanttRow> rows = new ArrayList<IlvGanttRow>();
  private final Map<Object, IlvGanttRow> rowsByNode = new HashMap<Object, IlvGanttRow>();
  private final Map<IlvActivity, List<IlvActivityGraphic>> graphics = new LinkedHashMap<IlvActivity, List<IlvActivityGraphic>>();
  private final Map<IlvReservation, IlvReservationGraphic> reservationGraphics = new HashMap<IlvReservation, IlvReservationGraphic>();

  public IlvActivityGraphicLayer(IlvTimeConverter converter) { timeConverter = converter; }

  void attach(IlvGanttSheet sheet, boolean reservationRows) { this.sheet = sheet; this.reservationRows = reservationRows; }
  public IlvGanttSheet getGanttSheet() { return sheet; }
  public IlvTimeConverter getTimeConverter() { return timeConverter; }
  public void setTimeConverter(IlvTimeConverter c) { timeConverter = c; g(); }
  public IlvActivityLayout getActivityLayout() { return layout; }
  public void setActivityLayout(IlvActivityLayout l) { layout = l; g(); }
  public int getRowHeight() { return rowHeight; }
  public void setRowHeight(int h) { rowHeight = h; g(); }

  public IlvActivityGraphic getActivityGraphic(IlvActivity a) { List<IlvActivityGraphic> l = graphics.get(a); return l == null || l.isEmpty() ? null : l.get(0); }
  public List<IlvActivityGraphic> getActivityGraphics(IlvActivity a) { List<IlvActivityGraphic> l = graphics.get(a); return l == null ? Collections.<IlvActivityGraphic>emptyList() : new ArrayList<IlvActivityGraphic>(l); }
  public Collection<IlvActivityGraphic> getActivityGraphics()
  {
    List<IlvActivityGraphic> all = new ArrayList<IlvActivityGraphic>();
    for (List<IlvActivityGraphic> l : graphics.values()) all.addAll(l);
    return all;
  }
  public Iterator<IlvActivityGraphic> activityGraphicsIterator() { return getActivityGraphics().iterator(); }
  public Iterator<IlvActivityGraphic> activityGraphicsIterator(IlvActivity a) { return getActivityGraphics(a).iterator(); }
  public IlvReservationGraphic getReservationGraphic(IlvReservation r) { return reservationGraphics.get(r); }

  public IlvGanttRow getGanttRowByIdentifier(IlvHierarchyNode node) { return rowsByNode.get(node); }
  public int getVisibleGanttRowCount() { return rows.size(); }
  public IlvGanttRow getVisibleGanttRowAt(int i) { return rows.get(i); }
  public int getVisibleGanttRowIndex(IlvGanttRow row) { return rows.indexOf(row); }
  /** Number of rows. */
  public int b() { return rows.size(); }
  /** The rows from top to bottom. */
  public Iterator<IlvGanttRow> c() { return new ArrayList<IlvGanttRow>(rows).iterator(); }
  /** The row at manager ordinate y, or null. */
  public IlvGanttRow a(float y)
  {
    for (IlvGanttRow r : rows) if (y >= r.getTop() && y < r.getBottom()) return r;
    return null;
  }
  public boolean e() { return multipleRowGraphics; }
  public void a(boolean b) { multipleRowGraphics = b; }

  /** Builds the rows and graphics again from the configuration, and lays them out. */
  public void g()
  {
    IlvManager m = getManager();
    for (IlvActivityGraphic old : getActivityGraphics()) {
      if (m != null) m.removeObject(old, false); else removeObject(old);
    }
    rows.clear(); rowsByNode.clear(); graphics.clear(); reservationGraphics.clear();
    IlvGanttConfiguration cfg = sheet == null ? null : sheet.getGanttConfiguration();
    IlvGanttModel model = cfg == null ? null : cfg.getGanttModel();
    if (model != null) {
      IlvActivityRendererFactory f = sheet.getActivityRendererFactory();
      float top = 0;
      for (int i = 0, n = cfg.getVisibleRowCount(); i < n; i++) {
        IlvHierarchyNode node = cfg.getRow(i);
        int h = cfg.isFixedRowHeight() ? rowHeight : cfg.getRowHeight(node);
        IlvGanttRow row = new IlvGanttRow(this, node, top, h);
        rows.add(row); rowsByNode.put(node, row);
        if (!reservationRows) {
          if (node instanceof IlvActivity) add(row, new IlvActivityGraphic(sheet, (IlvActivity) node, f.createActivityRenderer((IlvActivity) node)), m);
        } else {
          for (Iterator<IlvReservation> it = model.reservationIterator((IlvResource) node); it.hasNext();) {
            IlvReservation r = it.next();
            IlvReservationGraphic g = new IlvReservationGraphic(sheet, r, f.createActivityRenderer(r.getActivity()));
            reservationGraphics.put(r, g);
            add(row, g, m);
          }
        }
        if (layout != null && row.getActivityGraphics().length > 0)
          layout.arrange(row, row.getActivityGraphics());
        top += h;
      }
    }
    if (m != null) m.reDraw();
  }

  private void add(IlvGanttRow row, IlvActivityGraphic g, IlvManager m)
  {
    row.add(g);
    List<IlvActivityGraphic> l = graphics.get(g.getActivity());
    if (l == null) graphics.put(g.getActivity(), l = new ArrayList<IlvActivityGraphic>());
    l.add(g);
    if (m != null) m.addObject(g, getIndex(), false); else addObject(g);
  }
}
