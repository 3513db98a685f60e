/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

/** Announces (aboutToChange true) or reports the replacement of the Gantt model of a chart. */
public class GanttModelChangedEvent extends EventObject
{
  private final IlvGanttModel oldModel, newModel;
  private final boolean aboutToChange;
  public GanttModelChangedEvent(Object source, IlvGanttModel oldModel, IlvGanttModel newModel, boolean aboutToChange)
  { super(source); this.oldModel = oldModel; this.newModel = newModel; this.aboutToChange = aboutToChange; }
  public GanttModelChangedEvent(Object source, IlvGanttModel oldModel, IlvGanttModel newModel) { this(source, oldModel, newModel, false); }
  public IlvGanttModel getOldGanttModel() { return oldModel; }
  public IlvGanttModel getNewGanttModel() { return newModel; }
  public boolean isAboutToChangeEvent() { return aboutToChange; }
  public boolean isChangedEvent() { return !aboutToChange; }
}
