/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.interactor;

import ilog.views.*;
import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import ilog.views.swing.IlvPopupMenuManager;

/** Selects the graphic under the mouse; selections may take the events over. */
public class IlvSelectInteractor extends IlvManagerViewInteractor
{
  /**
   * Opaque move, scroll timing and scroll distance are only stored; this stub only selects on
   * mouse down, never drags or scrolls.
   */
  private boolean opaqueMove;
  private boolean multipleSelection = true;

  private int scrollTiming = 100;
  private int maxScrollDistance = -1;

  public void setScrollTiming(int ms) { scrollTiming = ms; }
  public int getScrollTiming() { return scrollTiming; }
  public void setMaximumScrollDistance(int d) { maxScrollDistance = d; }
  public int getMaximumScrollDistance() { return maxScrollDistance; }
  public void selectObject(IlvGraphic g)
  {
    IlvManager m = getManager();
    if (!multipleSelection) m.deSelectAll(false);
    m.setSelected(g, true, true);
  }
  public void setOpaqueMove(boolean b) { opaqueMove = b; }
  public boolean isOpaqueMove() { return opaqueMove; }
  public void setMultipleSelectionMode(boolean b) { multipleSelection = b; }
  public boolean isMultipleSelectionMode() { return multipleSelection; }
  protected IlvManagerViewInteractor getMoveSelectionInteractor() { return null; }

  protected boolean mouseDown(MouseEvent e)
  {
    if (dispatchToSelection(e)) return true;
    IlvManagerView view = getManagerView();
    IlvManager m = view.getManager();
    IlvGraphic g = m.getObject(new IlvPoint(e.getX(), e.getY()), view);
    if (!multipleSelection || !e.isShiftDown()) m.deSelectAll(false);
    if (g != null) m.setSelected(g, true, false);
    m.reDraw();
    return g != null;
  }

  protected boolean dispatchToSelection(AWTEvent e) { return false; }
}
