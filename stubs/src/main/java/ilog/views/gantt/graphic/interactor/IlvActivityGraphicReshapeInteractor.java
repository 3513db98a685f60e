/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.gantt.graphic.*;
import java.util.*;

/** Lets a selected activity graphic be resized by its ends with the mouse. */
public class IlvActivityGraphicReshapeInteractor
{
  private static final Map<IlvGanttSheet, IlvTimeIndicatorReshapeFeedback> feedbacks = new WeakHashMap<IlvGanttSheet, IlvTimeIndicatorReshapeFeedback>();
  public static void addActivityGraphicInteractorListener(IlvGanttSheet sheet, IlvTimeIndicatorReshapeFeedback feedback) { feedbacks.put(sheet, feedback); }
  public static IlvTimeIndicatorReshapeFeedback getActivityGraphicInteractorListener(IlvGanttSheet sheet) { return feedbacks.get(sheet); }
}
