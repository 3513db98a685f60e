/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;

/** Holds the model of an activity and fires its property events through that model. */
public abstract class IlvAbstractActivity implements IlvActivity
{
  private transient IlvGanttModel model;

  public IlvGanttModel getGanttModel() { return model; }
  public void setGanttModelImpl(IlvGanttModel model) { this.model = model; }

  protected void fireActivityEvent(ActivityEvent e)
  {
    if (model instanceof IlvAbstractGanttModel) ((IlvAbstractGanttModel) model).fireActivityEvent(e);
  }

  private <E extends ActivityPropertyEvent> E aboutToChange(E e) { fireActivityEvent(e); return e; }

  protected ActivityIDEvent fireIDAboutToChange(String newID) { return aboutToChange(new ActivityIDEvent(this, newID)); }
  protected void fireIDChanged(String oldID)
  {
    ActivityIDEvent e = new ActivityIDEvent(this, getID()); e.setOldID(oldID); e.setChangedEvent(); fireActivityEvent(e);
  }
  protected ActivityNameEvent fireNameAboutToChange(String newName) { return aboutToChange(new ActivityNameEvent(this, newName)); }
  protected void fireNameChanged(String oldName)
  {
    ActivityNameEvent e = new ActivityNameEvent(this, getName()); e.setOldName(oldName); e.setChangedEvent(); fireActivityEvent(e);
  }
  protected ActivityTimeIntervalEvent fireTimeIntervalAboutToChange(IlvTimeInterval interval)
  {
    ActivityTimeIntervalEvent e = new ActivityTimeIntervalEvent(this, interval);
    e.setOldTimeInterval(getTimeInterval());
    return aboutToChange(e);
  }
  protected void fireTimeIntervalChanged(IlvTimeInterval oldInterval)
  {
    ActivityTimeIntervalEvent e = new ActivityTimeIntervalEvent(this, getTimeInterval());
    e.setOldTimeInterval(oldInterval); e.setChangedEvent(); fireActivityEvent(e);
  }

  public Date getStartTime() { return getTimeInterval().getStart(); }
  public Date getEndTime() { return getTimeInterval().getEnd(); }
  public IlvDuration getDuration() { return IlvTimeUtil.subtract(getEndTime(), getStartTime()); }
  public void setStartTime(Date t) { setTimeInterval(t, getEndTime()); }
  public void setEndTime(Date t) { setTimeInterval(getStartTime(), t); }
  public void setDuration(IlvDuration d) { setTimeInterval(new IlvTimeInterval(getStartTime(), d)); }
  public void setTimeInterval(Date start, Date end) { setTimeInterval(new IlvTimeInterval(start, end)); }
  public void moveTo(Date start) { setTimeInterval(new IlvTimeInterval(start, getDuration())); }
  public boolean isMilestone() { return getStartTime().equals(getEndTime()); }
  public String toString() { return getName(); }
}
