/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;

/** Holds the model of a constraint and fires its property events through that model. */
public abstract class IlvAbstractConstraint implements IlvConstraint
{
  private transient IlvGanttModel model;

  public IlvGanttModel getGanttModel() { return model; }
  public void setGanttModelImpl(IlvGanttModel model) { this.model = model; }

  protected void fireConstraintEvent(ConstraintEvent e)
  {
    if (model instanceof IlvAbstractGanttModel) ((IlvAbstractGanttModel) model).fireConstraintEvent(e);
  }
  protected ConstraintTypeEvent fireTypeAboutToChange(IlvConstraintType newType)
  {
    ConstraintTypeEvent e = new ConstraintTypeEvent(this, newType); e.setOldType(getType()); fireConstraintEvent(e); return e;
  }
  protected void fireTypeChanged(IlvConstraintType oldType)
  {
    ConstraintTypeEvent e = new ConstraintTypeEvent(this, getType()); e.setOldType(oldType); e.setChangedEvent(); fireConstraintEvent(e);
  }
}
