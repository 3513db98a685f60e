/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.event;

import ilog.views.gantt.*;
import java.util.*;

public class ConstraintRemovedEvent extends ConstraintEvent
{
  private boolean removingActivity;
  public ConstraintRemovedEvent(IlvConstraint constraint, boolean removingActivity) { super(constraint); this.removingActivity = removingActivity; }
  public boolean isRemovingActivity() { return removingActivity; }
}
