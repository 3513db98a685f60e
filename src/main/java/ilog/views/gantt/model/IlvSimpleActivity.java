package ilog.views.gantt.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityIDEvent;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.time.IlvCalendarUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Simple implementation of IlvActivity.
 * 
 */
public class IlvSimpleActivity extends IlvAbstractActivity {
  private String id;
  private String name;
  private IlvTimeInterval timeInterval;
  private boolean autoCalcTimeInterval;

  /**
   * Lets only time interval events from children reach processChildEvent.
   */
  private static final IlvUnaryPredicate<ActivityEvent> TIME_INTERVAL_EVENT_FILTER =
    new IlvUnaryPredicate<ActivityEvent>() {
      public boolean evaluate(ActivityEvent event) {
        return (event instanceof ActivityTimeIntervalEvent);
      }
    };
  
  /**
   * Creates a simple activity with the given name and interval.
   * 
   * @param id   The activity ID.
   * @param name The activity name.
   * @param timeInterval The activity time interval.
   */
  public IlvSimpleActivity(String id,
                           String name,
                           IlvTimeInterval timeInterval) {
    if (timeInterval == null)
      throw new IllegalArgumentException("Interval cannot be null");

    // New activities follow their children's span by default.
    autoCalcTimeInterval = true;
    this.id = id;
    this.name = name;
    this.timeInterval = timeInterval;
  }

  /**
   * Creates a simple activity with the given name, start date and end date.
   * 
   * @param id   The activity ID.
   * @param name The activity name.
   * @param start The activity start date. 
   * @param end The activity end date. 
   */
  public IlvSimpleActivity(String id,
                           String name, 
                           Date start,
                           Date end) {
    this(id, name, new IlvTimeInterval(start, end));
  }

  /**
   * Creates a simple activity with the given name, start date and duration.
   * 
   * @param id      The activity ID.
   * @param name    The activity name.
   * @param start   The activity start date. 
   * @param duration The activity duration. 
   */
  public IlvSimpleActivity(String id,
                           String name, 
                           Date start,
                           IlvDuration duration) {
    // The end is derived as start plus duration, for example start plus ONE_DAY.
    this(id, name, start,
         IlvTimeUtil.add(start, duration));
  }

  public String getID() {
    return id;
  }

  public void setID(String newID) {
    // Null-safe equality check. An unchanged ID fires no events.
    if (id == null) {
      if (newID == null)
        return;
    } else if (id.equals(newID))
      return;
    ActivityIDEvent event = fireIDAboutToChange(newID);
    if (event.isVetoed()) return;
    String oldID = id;
    // Stores the ID carried by the event after the about-to-change notification, not newID
    // directly.
    id = event.getNewID();
    fireIDChanged(oldID);
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    if (name == null) {
      if (newName == null)
        return;
    } else if (name.equals(newName))
      return;
    ActivityNameEvent event = fireNameAboutToChange(newName);
    if (event.isVetoed()) return;
    String oldName = name;
    name = event.getNewName();
    fireNameChanged(oldName);
  }

  public IlvTimeInterval getTimeInterval() {
    return timeInterval;
  }

  public void setTimeInterval(IlvTimeInterval interval) {
    if (interval == null)
      throw new IllegalArgumentException("Interval cannot be null");

    // While auto-calculated and having children, explicit intervals are ignored silently. The
    // children decide the span.
    if (autoCalcTimeInterval) {
      IlvGanttModel model = getGanttModel();
      if ((model != null) && (model.getChildActivityCount(this) > 0))
          return;
    }

    // timeInterval is never null here because both constructors reject null.
    if (timeInterval.equals(interval))
      return;
    ActivityTimeIntervalEvent event = fireTimeIntervalAboutToChange(interval);
    if (event.isVetoed()) return;
    IlvTimeInterval oldTimeInterval = timeInterval;
    // Keeps a clone of the event's interval rather than the caller's instance.
    timeInterval = (IlvTimeInterval) event.getNewTimeInterval().clone();
    fireTimeIntervalChanged(oldTimeInterval);
  }

  /**
   * Applies a computed interval with no veto check and no auto-calc guard. Listeners get a clone,
   * but the given instance itself is stored.
   */
  protected void updateTimeInterval(IlvTimeInterval interval) {
    if (!timeInterval.equals(interval)) {
      fireTimeIntervalAboutToChange((IlvTimeInterval)interval.clone());
      IlvTimeInterval oldTimeInterval = timeInterval;
      timeInterval = interval;
      fireTimeIntervalChanged(oldTimeInterval);
    }
  }

  public boolean getAutoCalcTimeIntervalFromChildren() {
    return autoCalcTimeInterval;
  }

  public void setAutoCalcTimeIntervalFromChildren(boolean newValue) {
    if (autoCalcTimeInterval == newValue)
      return;

    autoCalcTimeInterval = newValue;
    // Turning the option on recomputes at once. Turning it off keeps the current interval.
    if (autoCalcTimeInterval)
      updateTimeIntervalFromChildren();
  }

  private void updateTimeIntervalFromChildren() {
    IlvTimeInterval interval = computeTimeIntervalFromChildren();
    // Null means no model or no children. The current interval is kept.
    if (interval == null)
      return;

    updateTimeInterval(interval);
  }

  protected IlvTimeInterval computeTimeIntervalFromChildren() {
    IlvGanttModel model = getGanttModel();
    if ((model == null) || !IlvGanttModelUtil.hasChildren(model, this))
      return null;

    // Starts from opposite extremes so the first child sets both bounds. Children [1,3] and [2,5]
    // yield [1,5].
    Date minStart = IlvTimeUtil.MAX_VALUE;
    Date maxEnd = IlvTimeUtil.MIN_VALUE;
    Iterator iter = model.childActivityIterator(this);
    while (iter.hasNext()) {
      IlvActivity child = (IlvActivity) iter.next();
      IlvTimeInterval childInterval = child.getTimeInterval();
      minStart = IlvCalendarUtil.min(minStart, childInterval.getStart());
      maxEnd = IlvCalendarUtil.max(maxEnd, childInterval.getEnd());
    }

    return new IlvTimeInterval(minStart, maxEnd);
  }

  /**
   * Tied to autoCalcTimeInterval. When it is off, no child event passes.
   */
  public IlvUnaryPredicate<ActivityEvent> getChildEventFilter() {
    if (autoCalcTimeInterval)
      return TIME_INTERVAL_EVENT_FILTER;
    else
      return IlvCollections.falseUnaryPredicate();
  }

  public void processChildEvent(ActivityEvent event) {
    // Reacts only to the changed notification, not to the about-to-change one.
    if (autoCalcTimeInterval && (event instanceof ActivityTimeIntervalEvent) &&
        ((ActivityTimeIntervalEvent)event).isChangedEvent())
      updateTimeIntervalFromChildren();
  }
  
  /* Models that already have a hierarchy listener attached. The second value (ie: "") is
   * not used but we need some value to put in the WeakHashMap to allow for using
   * a model as the key.
   */
  private static final WeakHashMap<IlvGanttModel, Object> modelsWithListener = new WeakHashMap<IlvGanttModel, Object>();
  
  /**
   * Several activities can share one model, so the listener is registered once per model.
   */
  @Override
  public void setGanttModelImpl(IlvGanttModel model) {
    super.setGanttModelImpl(model);
    if (model != null) {
      // The map is static and shared by every activity, whatever thread sets the model.
      synchronized (modelsWithListener) {
        // Weak keys let a model be collected once unreferenced. Its entry disappears with it.
        if (modelsWithListener.get(model) == null) {
          model.addActivityHierarchyListener(new ChildEventHandler());
          modelsWithListener.put(model, "");
        }
      }
    }
  }

  /* A single ChildEventHandler per model, shared by all its activities. It keeps
   * no reference to any activity instance.
   */
  private static class ChildEventHandler implements ActivityHierarchyListener {
  
    private void updateAutoInterval(IlvActivity activity) {
      // Also skips null, since instanceof is false for null.
      if (!(activity instanceof IlvSimpleActivity))
        return;
  
      IlvSimpleActivity simpleActivity = (IlvSimpleActivity) activity;
      if (simpleActivity.getAutoCalcTimeIntervalFromChildren())
        simpleActivity.updateTimeIntervalFromChildren();
    }
  
    public void activitiesInserted(ActivitiesInsertedEvent event) {
      updateAutoInterval(event.getActivity());
    }
  
    public void activitiesRemoved(ActivitiesRemovedEvent event) {
      updateAutoInterval(event.getActivity());
    }
  
    /**
     * Both parents are refreshed: one lost a child and the other gained one.
     */
    public void activityMoved(ActivityMovedEvent event) {
      updateAutoInterval(event.getOldParent());
      updateAutoInterval(event.getNewParent());
    }
  }
}
