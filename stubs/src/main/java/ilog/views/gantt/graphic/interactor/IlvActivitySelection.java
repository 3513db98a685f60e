/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic.interactor;

import ilog.views.*;
import ilog.views.gantt.graphic.IlvActivityGraphic;

/** The selection of an activity graphic. */
public class IlvActivitySelection extends IlvSelection
{
  private IlvRect cache;
  public IlvActivitySelection(IlvActivityGraphic g) { super(g); }
  public IlvActivityGraphic getActivityGraphic() { return (IlvActivityGraphic) getObject(); }
  public void invalidateCache() { cache = null; }
  public IlvRect boundingBox(IlvTransformer t)
  {
    if (cache == null || t != null) cache = super.boundingBox(t);
    return new IlvRect(cache);
  }
}
