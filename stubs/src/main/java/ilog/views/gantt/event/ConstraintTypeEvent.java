/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ConstraintTypeEvent extends ConstraintPropertyEvent
{
  private IlvConstraintType oldType, newType;
  public ConstraintTypeEvent(IlvConstraint constraint, IlvConstraintType newType) { super(constraint); this.newType = newType; }
  public IlvConstraintType getOldType() { return oldType; }
  public IlvConstraintType getNewType() { return newType; }
  public void setNewType(IlvConstraintType type) { if (isAboutToChangeEvent()) newType = type; }
  public void setOldType(IlvConstraintType type) { oldType = type; }
}
