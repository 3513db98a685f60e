/*
 * Holds the constraint links of a grapher layer. Adds and removes go through the owning
 * IlvGrapher, while lookups scan the layer's elements one by one. Each add, remove or lookup takes
 * one graphic or constraint at a time.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.gantt.IlvConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class IlvConstraintGraphicLayer
  extends IlvManagerLayer
{
  public IlvConstraintGraphicLayer() {}
  
  public IlvConstraintGraphicLayer(int maxInList, int maxInNode)
  {
    super(maxInList, maxInNode);
  }
  
  public void addConstraintGraphic(IlvConstraintGraphic graphic)
  {
    if (graphic == null) {
      return;
    }
    // The owning manager must be an IlvGrapher or the cast throws; a layer with no manager makes
    // this a no-op.
    IlvGrapher grapher = (IlvGrapher)getManager();
    if (grapher != null)
    {
      // The link goes into this layer's index and is then made non-editable.
      grapher.addLink(graphic, getIndex(), true);
      grapher.setEditable(graphic, false);
    }
  }
  
  public void removeConstraintGraphic(IlvConstraintGraphic graphic)
  {
    if (graphic == null) {
      return;
    }
    IlvGrapher grapher = (IlvGrapher)getManager();
    if (grapher != null) {
      grapher.removeObject(graphic, true);
    }
  }
  
  public void removeAllConstraintGraphics()
  {
    IlvManager manager = getManager();
    // Requires a manager, and deletes every object in the layer, not only constraint graphics.
    manager.deleteAll(getIndex(), false);
    manager.reDraw();
  }
  
  public Iterator<IlvConstraintGraphic> constraintGraphicsIterator()
  {
    return getConstraintGraphics().iterator();
  }
  
  public Collection<IlvConstraintGraphic> getConstraintGraphics()
  {
    // Builds a fresh list on each call, so later changes to the layer do not affect it or its
    // iterator.
    ArrayList graphics = new ArrayList(37);
    IlvGraphicEnumeration elements = getElements();
    while (elements.hasMoreElements())
    {
      IlvGraphic graphic = elements.nextElement();
      if ((graphic instanceof IlvConstraintGraphic)) {
        graphics.add((IlvConstraintGraphic)graphic);
      }
    }
    return graphics;
  }
  
  public IlvConstraintGraphic getConstraintGraphic(IlvConstraint constraint)
  {
    if (constraint == null) {
      return null;
    }
    IlvGraphicEnumeration elements = getElements();
    while (elements.hasMoreElements())
    {
      IlvGraphic graphic = elements.nextElement();
      if ((graphic instanceof IlvConstraintGraphic))
      {
        IlvConstraintGraphic constraintGraphic = (IlvConstraintGraphic)graphic;
        // Matches with equals and returns the first match found; the cost grows with the number of
        // objects in the layer.
        if (constraint.equals(constraintGraphic.getConstraint())) {
          return constraintGraphic;
        }
      }
    }
    return null;
  }
}
