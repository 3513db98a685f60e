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

/** A Swing component that shows the layers of a manager through a transformer, drawn with Java2D. */
public class IlvManagerView extends JComponent
{
  /** Gives the area that a fit should show. */
  public interface FitAreaCalculator
  {
    IlvRect getAreaToFit(IlvManagerView view);
  }

  private final IlvManager manager;
  private IlvTransformer transformer = new IlvTransformer();
  private final LinkedList<IlvManagerViewInteractor> interactors = new LinkedList<IlvManagerViewInteractor>();
  private boolean keepingAspectRatio;
  private boolean doubleBuffering;
  private Insets viewMargins;

  public IlvManagerView(IlvManager manager)
  {
    this.manager = manager;
    manager.addView(this);
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  public IlvManager getManager() { return manager; }
  public IlvTransformer getTransformer() { return new IlvTransformer(transformer); }

  public void setTransformer(IlvTransformer t)
  {
    IlvTransformer old = transformer;
    transformer = new IlvTransformer(t);
    verifyTransformer();
    if (!old.equals(transformer)) transformerChanged(transformer, old);
    repaint();
  }

  /** Lets a subclass correct the transformer after it was set. */
  public void verifyTransformer() { }

  /** Called with the new and the old transformer after a change. */
  protected void transformerChanged(IlvTransformer newTransformer, IlvTransformer oldTransformer) { }

  public void translate(float dx, float dy, boolean redraw)
  {
    IlvTransformer t = getTransformer();
    t.translate(dx, dy);
    setTransformer(t);
    if (redraw) repaint();
  }

  public void zoom(IlvPoint p, double sx, double sy, boolean redraw)
  {
    IlvTransformer t = getTransformer();
    t.compose(new IlvTransformer(sx, 0, 0, sy, p.x - sx * p.x, p.y - sy * p.y));
    setTransformer(t);
  }

  public IlvRect computeBBox()
  {
    IlvRect r = null;
    for (IlvGraphicEnumeration e = manager.getObjects(); e.hasMoreElements();) {
      IlvRect b = e.nextElement().boundingBox(transformer);
      if (r == null) r = new IlvRect(b); else r.add(b);
    }
    return r == null ? new IlvRect() : r;
  }

  /** Scales and translates the transformer so that the calculator's area fills the view. */
  protected void fitTransformerToAreaImpl(Insets border, FitAreaCalculator calculator, int margin, boolean recursive)
  {
    IlvRect area = calculator == null ? computeBBox() : calculator.getAreaToFit(this);
    if (area == null || area.width <= 0) return;
    int left = margin + (border == null ? 0 : border.left), right = margin + (border == null ? 0 : border.right);
    float w = getWidth() - left - right;
    if (w <= 0) return;
    IlvTransformer t = getTransformer();
    double sx = w / area.width;
    IlvTransformer f = new IlvTransformer(sx, 0, 0, 1, left - sx * area.x, 0);
    t.compose(f);
    setTransformer(t);
  }
  public void fitTransformerToContent() { fitTransformerToAreaImpl(null, null, 0, false); }

  public Insets getViewMargins() { return viewMargins; }
  public void setViewMargins(Insets i) { viewMargins = i; }
  public com.ibm.icu.util.ULocale getULocale() { return com.ibm.icu.util.ULocale.forLocale(getLocale()); }

  /** Draws the layers that show the area, through the transformer, into g. */
  public void print(Graphics g, IlvRect area, IlvTransformer t, boolean confined, boolean printBackground)
  {
    if (printBackground) {
      IlvRect r = t == null ? area : t.boundingBox(area, false);
      g.setColor(getBackground());
      g.fillRect((int) r.x, (int) r.y, (int) r.width, (int) r.height);
    }
    for (IlvManagerLayer l : manager.layers())
      if (l.isVisible(this)) l.print(g, area, t);
  }

  /** Nothing to scroll: the view always shows its whole height. */
  public void ensureVisible(IlvRect rect) { }
  /**
   * This does nothing in this stub. In JViews the view is moved so that the point comes into
   * sight.
   */
  public void ensureVisible(IlvPoint p) { }

  public void pushInteractor(IlvManagerViewInteractor i, AWTEvent first)
  {
    pushInteractor(i);
    i.processEvent(first);
  }
  public Locale getLocale() { try { return super.getLocale(); } catch (IllegalComponentStateException e) { return Locale.getDefault(); } }
  public void setKeepingAspectRatio(boolean b) { keepingAspectRatio = b; }
  public boolean isKeepingAspectRatio() { return keepingAspectRatio; }
  public void setDoubleBuffering(boolean b) { doubleBuffering = b; setDoubleBuffered(b); }
  public boolean isDoubleBuffering() { return doubleBuffering; }

  public IlvManagerViewInteractor getInteractor() { return interactors.isEmpty() ? null : interactors.getFirst(); }
  public void setInteractor(IlvManagerViewInteractor i)
  {
    IlvManagerViewInteractor old = getInteractor();
    if (old != null) { old.detach(); interactors.removeFirst(); }
    if (i != null) { interactors.addFirst(i); i.attach(this); }
  }
  public void pushInteractor(IlvManagerViewInteractor i) { interactors.addFirst(i); i.attach(this); }
  public IlvManagerViewInteractor popInteractor()
  {
    if (interactors.isEmpty()) return null;
    IlvManagerViewInteractor i = interactors.removeFirst();
    i.detach();
    return i;
  }

  protected void processMouseEvent(MouseEvent e)
  {
    IlvManagerViewInteractor i = getInteractor();
    if (i != null) i.processEvent(e);
    super.processMouseEvent(e);
  }
  protected void processMouseMotionEvent(MouseEvent e)
  {
    IlvManagerViewInteractor i = getInteractor();
    if (i != null) i.processEvent(e);
    super.processMouseMotionEvent(e);
  }

  /** Fills the background, then draws every visible layer and the selections. */
  protected void paintComponent(Graphics g)
  {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    for (IlvManagerLayer l : manager.layers())
      if (l.isVisible(this)) l.draw(g, this);
    IlvTransformer t = getTransformer();
    for (IlvSelection s : manager.selections()) s.draw(g, t);
  }

  public void reDraw() { repaint(); }
  public void invalidateRect(IlvRect r) { repaint(); }
}
