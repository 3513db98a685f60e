/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;
import ilog.views.util.collections.IlvUnaryPredicate;
import java.util.*;

public interface IlvActivity extends IlvHierarchyNode
{
  String getID();
  void setID(String id);
  String getName();
  void setName(String name);
  Date getStartTime();
  void setStartTime(Date time);
  Date getEndTime();
  void setEndTime(Date time);
  IlvDuration getDuration();
  void setDuration(IlvDuration duration);
  IlvTimeInterval getTimeInterval();
  void setTimeInterval(IlvTimeInterval interval);
  void setTimeInterval(Date start, Date end);
  void moveTo(Date start);
  boolean isMilestone();
  IlvUnaryPredicate<ActivityEvent> getChildEventFilter();
  void processChildEvent(ActivityEvent event);
  void setGanttModelImpl(IlvGanttModel model);
}
