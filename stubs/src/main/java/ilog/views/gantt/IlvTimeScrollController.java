/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;
import java.util.*;

/**
 * Keeps a visible time interval and makes several time scrollables show it: a change made
 * through the controller or through any of its scrollables is applied to all of them.
 */
public class IlvTimeScrollController implements IlvTimeScrollable, TimeScrollListener
{
  private IlvTimeScrollable owner;
  private final List<IlvTimeScrollable> scrollables = new ArrayList<IlvTimeScrollable>();
  private final List<TimeScrollListener> listeners = new ArrayList<TimeScrollListener>();
  private Date visibleTime = new Date(0);
  private IlvDuration visibleDuration = IlvDuration.ONE_WEEK;
  private Date minVisibleTime, maxVisibleTime;
  private IlvDuration minVisibleDuration = DEFAULT_MINIMUM_DURATION;
  private boolean adjusting;
  private boolean propagating;

  public IlvTimeScrollController() { }

  public IlvTimeScrollController(IlvTimeScrollController other)
  {
    visibleTime = other.visibleTime;
    visibleDuration = other.visibleDuration;
    minVisibleTime = other.minVisibleTime;
    maxVisibleTime = other.maxVisibleTime;
    minVisibleDuration = other.minVisibleDuration;
  }

  public void setOwner(IlvTimeScrollable owner) { this.owner = owner; }
  public IlvTimeScrollable getOwner() { return owner; }
  boolean isAdjusting() { return adjusting; }

  /** The first scrollable hands its interval to the controller; later ones take the controller's. */
  public void addTimeScrollable(IlvTimeScrollable s)
  {
    if (scrollables.contains(s)) return;
    if (scrollables.isEmpty()) applyVisibleTimeAndDuration(s.getVisibleTime(), s.getVisibleDuration(), false, false);
    else s.setVisibleInterval(visibleTime, visibleDuration);
    scrollables.add(s);
    s.addTimeScrollListener(this);
  }

  public void removeTimeScrollable(IlvTimeScrollable s)
  {
    if (scrollables.remove(s)) s.removeTimeScrollListener(this);
  }

  public Iterator<IlvTimeScrollable> timeScrollableIterator() { return new ArrayList<IlvTimeScrollable>(scrollables).iterator(); }

  void applyVisibleTime(Date t) { applyVisibleTimeAndDuration(t, visibleDuration, false, false); }
  void applyVisibleDuration(IlvDuration d) { applyVisibleTimeAndDuration(visibleTime, d, false, false); }

  /** Sets the interval, hands it to every scrollable and tells the listeners. */
  void applyVisibleTimeAndDuration(Date t, IlvDuration d, boolean duringAdjust, boolean adjustingNewDuration)
  {
    boolean timeChanged = !t.equals(visibleTime), durationChanged = !d.equals(visibleDuration);
    visibleTime = t;
    visibleDuration = d;
    if (!propagating) {
      propagating = true;
      adjusting = duringAdjust;
      try {
        for (IlvTimeScrollable s : new ArrayList<IlvTimeScrollable>(scrollables))
          if (!t.equals(s.getVisibleTime()) || !d.equals(s.getVisibleDuration())) s.setVisibleInterval(t, d);
      } finally {
        propagating = false;
        adjusting = false;
      }
    }
    Object source = owner != null ? owner : this;
    if (timeChanged) {
      VisibleTimeChangedEvent e = new VisibleTimeChangedEvent(source, t, duringAdjust);
      for (TimeScrollListener l : new ArrayList<TimeScrollListener>(listeners)) l.visibleTimeChanged(e);
    }
    if (durationChanged) {
      VisibleDurationChangedEvent e = new VisibleDurationChangedEvent(source, d, adjustingNewDuration);
      for (TimeScrollListener l : new ArrayList<TimeScrollListener>(listeners)) l.visibleDurationChanged(e);
    }
  }

  public Date getMinVisibleTime() { return minVisibleTime; }
  public void setMinVisibleTime(Date t) { minVisibleTime = t; }
  public Date getMaxVisibleTime() { return maxVisibleTime; }
  public void setMaxVisibleTime(Date t) { maxVisibleTime = t; }
  public IlvDuration getMinVisibleDuration() { return minVisibleDuration; }
  public void setMinVisibleDuration(IlvDuration d) { minVisibleDuration = d; }
  public Date getVisibleTime() { return visibleTime; }
  public void setVisibleTime(Date t) { applyVisibleTime(t); }
  public IlvDuration getVisibleDuration() { return visibleDuration; }
  public void setVisibleDuration(IlvDuration d) { applyVisibleDuration(d); }
  public IlvTimeInterval getVisibleInterval() { return new IlvTimeInterval(visibleTime, visibleDuration); }
  public void setVisibleInterval(Date t, IlvDuration d) { applyVisibleTimeAndDuration(t, d, false, false); }
  public void setVisibleTimeAndDuration(Date t, IlvDuration d) { applyVisibleTimeAndDuration(t, d, false, false); }
  public void addTimeScrollListener(TimeScrollListener l) { listeners.add(l); }
  public void removeTimeScrollListener(TimeScrollListener l) { listeners.remove(l); }

  // a scrollable changed by itself: pass the change on
  public void visibleTimeChanged(VisibleTimeChangedEvent e)
  {
    if (!propagating) applyVisibleTimeAndDuration(e.getTime(), visibleDuration, e.isAdjusting(), false);
  }
  public void visibleDurationChanged(VisibleDurationChangedEvent e)
  {
    if (!propagating) applyVisibleTimeAndDuration(visibleTime, e.getDuration(), false, e.isAdjusting());
  }
  public void minVisibleTimeChanged(TimeChangedEvent e) { }
  public void maxVisibleTimeChanged(TimeChangedEvent e) { }
}
