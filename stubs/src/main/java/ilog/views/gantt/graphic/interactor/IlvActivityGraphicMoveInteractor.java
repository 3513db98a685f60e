/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.*;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.*;
import ilog.views.interactor.IlvSelectInteractor;
import java.awt.event.MouseEvent;
import java.util.Date;

/** Moves the selected activity graphics in time while the mouse is dragged. */
public class IlvActivityGraphicMoveInteractor extends IlvManagerViewInteractor
{
  private final IlvSelectInteractor parent;
  private IlvPoint last;
  public IlvActivityGraphicMoveInteractor(IlvSelectInteractor parent) { this.parent = parent; }
  public IlvSelectInteractor getParentInteractor() { return parent; }
  protected boolean mouseDown(MouseEvent e) { last = new IlvPoint(e.getX(), e.getY()); return true; }
  protected boolean mouseDragged(MouseEvent e)
  {
    if (last == null || !(getManagerView() instanceof IlvGanttSheet)) return false;
    IlvGanttSheet sheet = (IlvGanttSheet) getManagerView();
    IlvPoint a = new IlvPoint(last), b = new IlvPoint(e.getX(), e.getY());
    sheet.getTransformer().inverse(a); sheet.getTransformer().inverse(b);
    IlvTimeConverter tc = sheet.getTimeConverter();
    long delta = tc.getTime(b.x).getTime() - tc.getTime(a.x).getTime();
    for (IlvGraphic g : sheet.getManager().getSelectedObjects())
      if (g instanceof IlvActivityGraphic) {
        IlvActivity act = ((IlvActivityGraphic) g).getActivity();
        act.moveTo(new Date(act.getStartTime().getTime() + delta));
      }
    last = new IlvPoint(e.getX(), e.getY());
    return true;
  }
  protected boolean mouseUp(MouseEvent e) { last = null; getManagerView().popInteractor(); return true; }
}
