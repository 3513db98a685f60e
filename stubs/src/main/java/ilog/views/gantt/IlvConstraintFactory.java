/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt;

import ilog.views.gantt.event.*;
import ilog.views.util.collections.IlvUnaryPredicate;
import java.util.*;

public interface IlvConstraintFactory
{
  IlvConstraint createConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type);
}
