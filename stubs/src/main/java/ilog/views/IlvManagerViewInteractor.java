/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views;

import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import ilog.views.swing.IlvPopupMenuManager;

/** Handles the mouse and key events of a manager view. */
public class IlvManagerViewInteractor
{
  private IlvManagerView view;
  private boolean ensureVisible = true;

  public IlvManagerView getManagerView() { return view; }
  public IlvManager getManager() { return view == null ? null : view.getManager(); }
  public IlvTransformer getTransformer() { return view == null ? null : view.getTransformer(); }
  protected void attach(IlvManagerView v) { view = v; }
  protected void detach() { view = null; }
  public boolean allowEnsureVisible() { return ensureVisible; }
  public void setAllowEnsureVisible(boolean b) { ensureVisible = b; }
  public void allowEnsureVisible(boolean b) { ensureVisible = b; }
  public void processEvent(AWTEvent e)
  {
    if (e instanceof MouseEvent) {
      MouseEvent m = (MouseEvent) e;
      switch (m.getID()) {
      case MouseEvent.MOUSE_PRESSED: mouseDown(m); break;
      case MouseEvent.MOUSE_RELEASED: mouseUp(m); break;
      case MouseEvent.MOUSE_DRAGGED: mouseDragged(m); break;
      case MouseEvent.MOUSE_MOVED: mouseMoved(m); break;
      default: break;
      }
    }
  }
  protected boolean mouseDown(MouseEvent e) { return false; }
  protected boolean mouseUp(MouseEvent e) { return false; }
  protected boolean mouseDragged(MouseEvent e) { return false; }
  protected boolean mouseMoved(MouseEvent e) { return false; }
}
