/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.*;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import java.awt.Graphics;

/** The graphic of an activity in a Gantt sheet: a definition rectangle drawn by a renderer. */
public class IlvActivityGraphic extends IlvGraphic
{
  private final IlvGanttSheet sheet;
  private final IlvActivity activity;
  private IlvActivityRenderer renderer;
  private final IlvRect definitionRect = new IlvRect();

  public IlvActivityGraphic(IlvGanttSheet sheet, IlvActivity activity, IlvActivityRenderer renderer)
  {
    this.sheet = sheet;
    this.activity = activity;
    this.renderer = renderer;
  }

  public IlvGanttSheet getGanttSheet() { return sheet; }
  public IlvActivity getActivity() { return activity; }
  public IlvActivityRenderer getActivityRenderer() { return renderer; }
  public void setActivityRenderer(IlvActivityRenderer r) { renderer = r; reDraw(); }
  public boolean isLeftToRight() { return sheet == null || sheet.getComponentOrientation().isLeftToRight(); }

  /** The rectangle in manager coordinates. */
  public IlvRect getDefinitionRect() { return new IlvRect(definitionRect); }
  public void setDefinitionRect(IlvRect r) { definitionRect.setRect(r); a(); }

  /** The rectangle in view coordinates. */
  public IlvRect getDefinitionRect(IlvTransformer t) { return t == null ? getDefinitionRect() : t.boundingBox(definitionRect, false); }

  /** Drops what was computed from the old rectangle (the selection bounds). */
  public void a()
  {
    if (getGraphicBag() instanceof IlvManager) {
      IlvSelection s = ((IlvManager) getGraphicBag()).getSelection(this);
      if (s instanceof ilog.views.gantt.graphic.interactor.IlvActivitySelection)
        ((ilog.views.gantt.graphic.interactor.IlvActivitySelection) s).invalidateCache();
    }
  }

  public IlvRect boundingBox(IlvTransformer t) { return renderer == null ? getDefinitionRect(t) : renderer.getBounds(this, t); }
  public void draw(Graphics g, IlvTransformer t) { if (renderer != null) renderer.draw(g, this, t); }
  public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) { return renderer != null && renderer.contains(this, p, tp, t); }
  public IlvSelection makeSelection() { return renderer == null ? super.makeSelection() : renderer.makeSelection(this); }
  public String getToolTipText(IlvPoint p, IlvTransformer t) { return renderer == null ? null : renderer.getToolTipText(this, p, t); }
  public void move(float x, float y) { definitionRect.move(x, y); }
  public void translate(float dx, float dy) { definitionRect.translate(dx, dy); }
  public void reshape(IlvRect r) { setDefinitionRect(r); }
  public String toString() { return "IlvActivityGraphic[" + activity + " " + definitionRect + "]"; }
}
