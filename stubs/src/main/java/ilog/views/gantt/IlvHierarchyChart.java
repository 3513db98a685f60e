/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.*;
import ilog.views.gantt.event.*;
import ilog.views.gantt.graphic.*;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.swing.*;
import ilog.views.gantt.util.event.GenericEventListener;
import java.awt.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import javax.swing.*;
import javax.swing.event.*;

/**
 * A chart made of a table of rows (left) and a Gantt sheet under a time scale (right), both
 * showing the rows of one configuration. The configuration lists the visible rows of the model
 * (root row shown, children of expanded rows), their heights and the selected rows.
 */
public abstract class IlvHierarchyChart extends JComponent implements IlvTimeScrollable
{
  /** The rows shown by the chart. */
  protected class Configuration implements IlvGanttConfiguration, ActivityHierarchyListener, ResourceHierarchyListener, ActivityListener, ResourceListener, ConstraintListener, ReservationListener
  {
    private final int rowType;
    private final Set<IlvHierarchyNode> expanded = new HashSet<IlvHierarchyNode>();
    private final Map<IlvHierarchyNode, Integer> heights = new HashMap<IlvHierarchyNode, Integer>();
    private final List<IlvVerticalExpandable> expandables = new ArrayList<IlvVerticalExpandable>();
    private final List<VerticalScrollListener> scrollListeners = new ArrayList<VerticalScrollListener>();
    private final List<GanttModelListener> modelListeners = new ArrayList<GanttModelListener>();
    private final List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();
    private final List<ConstraintListener> constraintListeners = new ArrayList<ConstraintListener>();
    private final Map<GenericEventListener, Class> genericListeners = new LinkedHashMap<GenericEventListener, Class>();
    private List<IlvHierarchyNode> rows = new ArrayList<IlvHierarchyNode>();

    Configuration(int rowType) { this.rowType = rowType; }

    public IlvGanttModel getGanttModel() { return model; }
    public int getRowType() { return rowType; }
    public IlvHierarchyNode getRootRow()
    {
      if (model == null) return null;
      return rowType == ACTIVITY_ROWS ? model.getRootActivity() : model.getRootResource();
    }
    /**
     * Fixed at true in this stub, whereas the library lets a chart hide its root row, so every
     * visible-row list here starts with the root.
     */
    public boolean isRootRowVisible() { return true; }

    /** Lists the visible rows again: the root, and the children of expanded visible rows. */
    void refreshRows()
    {
      List<IlvHierarchyNode> l = new ArrayList<IlvHierarchyNode>();
      IlvHierarchyNode root = getRootRow();
      if (root != null) collect(root, l);
      rows = l;
    }
    private void collect(IlvHierarchyNode n, List<IlvHierarchyNode> l)
    {
      l.add(n);
      if (expanded.contains(n))
        for (int i = 0, c = model.getChildCount(n); i < c; i++) collect(model.getChild(n, i), l);
    }

    public int getVisibleRowCount() { return rows.size(); }
    public IlvHierarchyNode getRow(int i) { return rows.get(i); }
    public int getRowIndex(IlvHierarchyNode n) { return rows.indexOf(n); }
    public Iterator<IlvHierarchyNode> visibleRowsIterator(IlvHierarchyNode start)
    {
      int i = start == null ? 0 : Math.max(0, rows.indexOf(start));
      return new ArrayList<IlvHierarchyNode>(rows.subList(i, rows.size())).iterator();
    }
    public boolean isRowVisible(IlvHierarchyNode n) { return rows.contains(n); }
    public boolean isRowExpanded(IlvHierarchyNode n) { return expanded.contains(n); }

    public void expandRow(IlvHierarchyNode n)
    {
      if (model == null || model.getChildCount(n) == 0 || !expanded.add(n)) return;
      refreshRows();
      int first = rows.indexOf(n) + 1;
      int last = first;
      while (last < rows.size() && IlvGanttModelUtil.isDescendant(model, n, rows.get(last))) last++;
      if (rows.contains(n)) {
        RowExpandedEvent e = new RowExpandedEvent(this, n, first, last - 1, rows.subList(first, last).toArray(new IlvHierarchyNode[0]));
        for (IlvVerticalExpandable x : new ArrayList<IlvVerticalExpandable>(expandables)) x.rowExpanded(e);
      }
    }

    public void collapseRow(IlvHierarchyNode n)
    {
      if (!expanded.contains(n)) return;
      int first = rows.indexOf(n) + 1;
      int last = first;
      while (first > 0 && last < rows.size() && IlvGanttModelUtil.isDescendant(model, n, rows.get(last))) last++;
      expanded.remove(n);
      refreshRows();
      if (first > 0) {
        RowCollapsedEvent e = new RowCollapsedEvent(this, n, first, last - 1);
        for (IlvVerticalExpandable x : new ArrayList<IlvVerticalExpandable>(expandables)) x.rowCollapsed(e);
      }
    }

    public boolean isFixedRowHeight() { return heights.isEmpty(); }
    public int getRowHeight() { return rowHeight; }
    public int getRowHeight(IlvHierarchyNode n) { Integer h = heights.get(n); return h == null ? rowHeight : h; }
    public void setRowHeight(IlvHierarchyNode n, int h)
    {
      int old = getRowHeight(n);
      if (old == h) return;
      heights.put(n, h);
      RowHeightChangedEvent e = new RowHeightChangedEvent(this, n, old, h);
      for (IlvVerticalExpandable x : new ArrayList<IlvVerticalExpandable>(expandables)) x.rowHeightChanged(e);
    }
    void setRowHeight(int h)
    {
      heights.clear();
      for (IlvVerticalExpandable x : new ArrayList<IlvVerticalExpandable>(expandables)) x.validateRowHeights();
    }
    public void validateRowHeights() { for (IlvVerticalExpandable x : new ArrayList<IlvVerticalExpandable>(expandables)) x.validateRowHeights(); }

    public Rectangle getVisibleRowBounds(IlvHierarchyNode n)
    {
      int y = 0;
      for (IlvHierarchyNode r : rows) {
        int h = getRowHeight(r);
        if (r == n) return new Rectangle(0, y, 0, h);
        y += h;
      }
      return null;
    }
    public IlvHierarchyNode getDisplayedRowAtPosition(int y)
    {
      int top = 0;
      for (IlvHierarchyNode r : rows) {
        int h = getRowHeight(r);
        if (y >= top && y < top + h) return r;
        top += h;
      }
      return null;
    }
    /**
     * Fixed at 0 in this stub, so it never reflects vertical scrolling, unlike the library's
     * configuration, which reports the current vertical scroll position.
     */
    public int getVerticalPosition() { return 0; }

    public Iterator<IlvHierarchyNode> selectedRowsIterator()
    {
      List<IlvHierarchyNode> l = new ArrayList<IlvHierarchyNode>();
      for (int i : table.getSelectedRows()) if (i >= 0 && i < rows.size()) l.add(rows.get(i));
      return l.iterator();
    }
    /**
     * Empty in this stub, whereas the library fills its reservation cache for the rows; callers
     * here get no caching.
     */
    public void cacheAllReservations() { }

    public void addVerticalExpandable(IlvVerticalExpandable x) { expandables.add(x); x.setExpandableGanttConfigurationImpl(this); }
    public void removeVerticalExpandable(IlvVerticalExpandable x) { expandables.remove(x); x.setExpandableGanttConfigurationImpl(null); }
    public void addVerticalScrollListener(VerticalScrollListener l) { scrollListeners.add(l); }
    public void removeVerticalScrollListener(VerticalScrollListener l) { scrollListeners.remove(l); }
    public void addGanttModelListener(GanttModelListener l) { modelListeners.add(l); }
    public void removeGanttModelListener(GanttModelListener l) { modelListeners.remove(l); }
    public void addActivityListener(ActivityListener l) { activityListeners.add(l); }
    public void addConstraintListener(ConstraintListener l) { constraintListeners.add(l); }
    public void addListener(GenericEventListener l, Class eventClass) { genericListeners.put(l, eventClass); }
    public void removeListener(EventListener l) { activityListeners.remove(l); constraintListeners.remove(l); genericListeners.remove(l); }

    private void generic(EventObject e)
    {
      for (Map.Entry<GenericEventListener, Class> en : new ArrayList<Map.Entry<GenericEventListener, Class>>(genericListeners.entrySet()))
        if (en.getValue() == null || en.getValue().isInstance(e)) en.getKey().inform(e);
    }

    void listen(IlvGanttModel m, boolean add)
    {
      if (m == null) return;
      if (add) {
        m.addActivityHierarchyListener(this); m.addResourceHierarchyListener(this); m.addActivityListener(this);
        m.addResourceListener(this); m.addConstraintListener(this); m.addReservationListener(this);
      } else {
        m.removeActivityHierarchyListener(this); m.removeResourceHierarchyListener(this); m.removeActivityListener(this);
        m.removeResourceListener(this); m.removeConstraintListener(this); m.removeReservationListener(this);
      }
    }

    /** Tells everyone that the model was replaced (or that its hierarchy changed). */
    void fireModelChanged(IlvGanttModel oldModel, IlvGanttModel newModel, boolean aboutToChange)
    {
      if (!aboutToChange) refreshRows();
      GanttModelChangedEvent e = new GanttModelChangedEvent(IlvHierarchyChart.this, oldModel, newModel, aboutToChange);
      for (IlvVerticalExpandable x : new ArrayList<IlvVerticalExpandable>(expandables)) x.ganttModelChanged(e);
      for (GanttModelListener l : new ArrayList<GanttModelListener>(modelListeners)) l.ganttModelChanged(e);
    }

    private void hierarchyChanged() { fireModelChanged(model, model, false); repaint(); }
    public void activitiesInserted(ActivitiesInsertedEvent e) { if (rowType == ACTIVITY_ROWS) hierarchyChanged(); }
    public void activitiesRemoved(ActivitiesRemovedEvent e) { if (rowType == ACTIVITY_ROWS) { expanded.removeAll(e.getChildren()); hierarchyChanged(); } }
    public void activityMoved(ActivityMovedEvent e) { if (rowType == ACTIVITY_ROWS) hierarchyChanged(); }
    public void resourcesInserted(ResourcesInsertedEvent e) { if (rowType == RESOURCE_ROWS) hierarchyChanged(); }
    public void resourcesRemoved(ResourcesRemovedEvent e) { if (rowType == RESOURCE_ROWS) { expanded.removeAll(e.getChildren()); hierarchyChanged(); } }
    public void resourceMoved(ResourceMovedEvent e) { if (rowType == RESOURCE_ROWS) hierarchyChanged(); }
    public void activityChanged(ActivityEvent e)
    {
      for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners)) l.activityChanged(e);
      generic(e);
    }
    public void resourceChanged(ResourceEvent e) { generic(e); }
    public void constraintChanged(ConstraintEvent e)
    {
      for (ConstraintListener l : new ArrayList<ConstraintListener>(constraintListeners)) l.constraintChanged(e);
      generic(e);
    }
    public void reservationChanged(ReservationEvent e) { generic(e); repaint(); }
  }

  /** The time scale above the sheet: day ticks with their dates over the visible interval. */
  private class TimeScale extends JComponent
  {
    TimeScale() { setPreferredSize(new Dimension(100, 40)); setOpaque(true); }
    protected void paintComponent(Graphics g)
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(getForeground());
      g.setFont(getFont());
      IlvTimeInterval iv = getVisibleInterval();
      long start = iv.getStart().getTime(), len = Math.max(1, iv.getDuration().getMillis());
      long step = len > 60L * 86400000L ? 7 * 86400000L : len > 2L * 86400000L ? 86400000L : 3600000L;
      SimpleDateFormat f = new SimpleDateFormat(step >= 86400000L ? "dd.MM.yy" : "HH:mm");
      for (long t = start - start % step; t < start + len; t += step) {
        int x = (int) ((t - start) * (double) getWidth() / len);
        g.drawLine(x, getHeight() - 6, x, getHeight());
        g.drawString(f.format(new Date(t)), x + 2, getHeight() - 8);
      }
      g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }
  }

  protected final Configuration configuration;
  private final IlvJTable table;
  private final IlvGanttSheet sheet;
  private final TimeScale timeScale = new TimeScale();
  private final JSplitPane splitPane;
  private final IlvJScrollPane tableScrollPane;
  private final JScrollPane sheetScrollPane;
  private final IlvTimeScrollController timeController = new IlvTimeScrollController();
  private IlvGanttModel model;
  private int rowHeight = 20;
  private int animationSteps;

  protected IlvHierarchyChart(int rowType)
  {
    configuration = new Configuration(rowType);
    table = new IlvJTable();
    sheet = new IlvGanttSheet();
    timeController.setOwner(this);
    configuration.addVerticalExpandable(table);
    configuration.addVerticalExpandable(sheet);
    createColumns(table);
    setLayout(new BorderLayout());
    tableScrollPane = new IlvJScrollPane(table);
    JPanel right = new JPanel(new BorderLayout());
    right.add(timeScale, BorderLayout.NORTH);
    sheetScrollPane = new JScrollPane(sheet, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    right.add(sheetScrollPane, BorderLayout.CENTER);
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScrollPane, right);
    splitPane.setDividerLocation(300);
    add(splitPane, BorderLayout.CENTER);
    timeController.addTimeScrollable(sheet);
    timeController.addTimeScrollListener(new TimeScrollListener() {
      public void minVisibleTimeChanged(TimeChangedEvent e) { }
      public void maxVisibleTimeChanged(TimeChangedEvent e) { }
      public void visibleTimeChanged(VisibleTimeChangedEvent e) { timeScale.repaint(); }
      public void visibleDurationChanged(VisibleDurationChangedEvent e) { timeScale.repaint(); }
    });
  }

  /** Adds the default columns of the chart's table. */
  protected abstract void createColumns(IlvJTable table);

  public IlvJTable getTable() { return table; }
  public IlvGanttSheet getGanttSheet() { return sheet; }
  public IlvGanttConfiguration getGanttConfiguration() { return configuration; }
  /** The time scale of the chart, shown above the sheet. */
  public IlvTimeScrollable getTimeScale() { return this; }

  public IlvGanttModel getGanttModel() { return model; }
  public void setGanttModel(IlvGanttModel m)
  {
    IlvGanttModel old = model;
    if (old == m) return;
    configuration.fireModelChanged(old, m, true);
    configuration.listen(old, false);
    model = m;
    configuration.expanded.clear();
    IlvHierarchyNode root = configuration.getRootRow();
    if (root != null) configuration.expanded.add(root);
    configuration.listen(m, true);
    configuration.fireModelChanged(old, m, false);
    revalidate();
    repaint();
  }
  public void addGanttModelListener(GanttModelListener l) { configuration.addGanttModelListener(l); }
  public void removeGanttModelListener(GanttModelListener l) { configuration.removeGanttModelListener(l); }

  public int getRowHeight() { return rowHeight; }
  public void setRowHeight(int h)
  {
    rowHeight = h;
    table.setRowHeight(h);
    sheet.setRowHeight(h);
    configuration.setRowHeight(h);
  }
  public int getVisibleIntervalAnimationSteps() { return animationSteps; }
  public void setVisibleIntervalAnimationSteps(int n) { animationSteps = n; }

  public IlvHierarchyNode getRootRow() { return configuration.getRootRow(); }
  public int getVisibleRowCount() { return configuration.getVisibleRowCount(); }
  public IlvHierarchyNode getVisibleRow(int i) { return configuration.getRow(i); }
  public boolean isRowExpanded(IlvHierarchyNode n) { return configuration.isRowExpanded(n); }
  public void expandRow(IlvHierarchyNode n) { configuration.expandRow(n); }
  public void collapseRow(IlvHierarchyNode n) { configuration.collapseRow(n); }
  public void expandAllRows()
  {
    if (model == null) return;
    IlvHierarchyNode root = configuration.getRootRow();
    if (root == null) return;
    for (Iterator it = IlvGanttModelUtil.preorderIterator(model, root); it.hasNext();) {
      IlvHierarchyNode n = (IlvHierarchyNode) it.next();
      if (model.getChildCount(n) > 0) configuration.expanded.add(n);
    }
    configuration.fireModelChanged(model, model, false);
  }
  public void selectRow(IlvHierarchyNode n, boolean select)
  {
    int i = configuration.getRowIndex(n);
    if (i < 0) return;
    if (select) table.addRowSelectionInterval(i, i); else table.removeRowSelectionInterval(i, i);
  }
  public IlvHierarchyNode[] getSelectedRows()
  {
    List<IlvHierarchyNode> l = new ArrayList<IlvHierarchyNode>();
    for (Iterator<IlvHierarchyNode> it = configuration.selectedRowsIterator(); it.hasNext();) l.add(it.next());
    return l.toArray(new IlvHierarchyNode[0]);
  }
  /** The graphics selected in the sheet. */
  protected List<IlvGraphic> getSelectedGraphics() { return Arrays.asList(sheet.getManager().getSelectedObjects()); }

  public int getDividerLocation() { return splitPane.getDividerLocation(); }
  public void setDividerLocation(int l) { splitPane.setDividerLocation(l); }
  public void setDividerOneTouchExpandable(boolean b) { splitPane.setOneTouchExpandable(b); }
  public int getHeaderHeight() { return timeScale.getPreferredSize().height; }
  public void setVerticalScrollBarPolicy(int p) { tableScrollPane.setVerticalScrollBarPolicy(p); }
  public void setActivityRendererFactory(IlvActivityRendererFactory f) { sheet.setActivityRendererFactory(f); }
  public void setGanttSheetBackground(Color c) { sheet.setBackground(c); }
  public void setTableGridColor(Color c) { table.setGridColor(c); }
  public void setTableHeaderBackground(Color c) { table.getTableHeader().setBackground(c); }
  public void setTableHeaderForeground(Color c) { table.getTableHeader().setForeground(c); }
  public void setTableHeaderFont(Font f) { table.getTableHeader().setFont(f); }
  public void setTimeScaleBackground(Color c) { timeScale.setBackground(c); }
  public void setTimeScaleForeground(Color c) { timeScale.setForeground(c); }
  public void setTimeScaleFont(Font f) { timeScale.setFont(f); }

  public Action getZoomInAction() { return new ilog.views.gantt.action.IlvZoomInAction(this); }
  public Action getZoomOutAction() { return new ilog.views.gantt.action.IlvZoomOutAction(this); }

  // the visible time interval, shared by the sheet and the time scale
  public Date getMinVisibleTime() { return timeController.getMinVisibleTime(); }
  public void setMinVisibleTime(Date t) { timeController.setMinVisibleTime(t); }
  public Date getMaxVisibleTime() { return timeController.getMaxVisibleTime(); }
  public void setMaxVisibleTime(Date t) { timeController.setMaxVisibleTime(t); }
  public IlvDuration getMinVisibleDuration() { return timeController.getMinVisibleDuration(); }
  public void setMinVisibleDuration(IlvDuration d) { timeController.setMinVisibleDuration(d); }
  public Date getVisibleTime() { return timeController.getVisibleTime(); }
  public void setVisibleTime(Date t) { timeController.setVisibleTime(t); }
  public IlvDuration getVisibleDuration() { return timeController.getVisibleDuration(); }
  public void setVisibleDuration(IlvDuration d) { timeController.setVisibleDuration(d); }
  public IlvTimeInterval getVisibleInterval() { return timeController.getVisibleInterval(); }
  public void setVisibleInterval(Date t, IlvDuration d) { timeController.setVisibleInterval(t, d); }
  public void addTimeScrollListener(TimeScrollListener l) { timeController.addTimeScrollListener(l); }
  public void removeTimeScrollListener(TimeScrollListener l) { timeController.removeTimeScrollListener(l); }
}
