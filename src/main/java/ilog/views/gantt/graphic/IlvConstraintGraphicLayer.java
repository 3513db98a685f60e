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
  
  public IlvConstraintGraphicLayer(int paramInt1, int paramInt2)
  {
    super(paramInt1, paramInt2);
  }
  
  /**
   * Null is ignored, and so is a call while the layer has no manager. The manager must be an
   * IlvGrapher. The link is placed on this layer and made non-editable.
   */
  public void addConstraintGraphic(IlvConstraintGraphic paramIlvConstraintGraphic)
  {
    if (paramIlvConstraintGraphic == null) {
      return;
    }
    IlvGrapher localIlvGrapher = (IlvGrapher)getManager();
    if (localIlvGrapher != null)
    {
      localIlvGrapher.addLink(paramIlvConstraintGraphic, getIndex(), true);
      localIlvGrapher.setEditable(paramIlvConstraintGraphic, false);
    }
  }
  
  /**
   * Null is ignored, and so is a call while the layer has no manager. The object is removed with a
   * redraw.
   */
  public void removeConstraintGraphic(IlvConstraintGraphic paramIlvConstraintGraphic)
  {
    if (paramIlvConstraintGraphic == null) {
      return;
    }
    IlvGrapher localIlvGrapher = (IlvGrapher)getManager();
    if (localIlvGrapher != null) {
      localIlvGrapher.removeObject(paramIlvConstraintGraphic, true);
    }
  }
  
  /**
   * Deletes every object on this layer without a redraw per object, then redraws once. The layer
   * must have a manager.
   */
  public void removeAllConstraintGraphics()
  {
    IlvManager localIlvManager = getManager();
    localIlvManager.deleteAll(getIndex(), false);
    localIlvManager.reDraw();
  }
  
  public Iterator<IlvConstraintGraphic> constraintGraphicsIterator()
  {
    return getConstraintGraphics().iterator();
  }
  
  /**
   * Returns a new list on each call, so removing graphics while iterating it does not disturb the
   * layer.
   */
  public Collection<IlvConstraintGraphic> getConstraintGraphics()
  {
    ArrayList localArrayList = new ArrayList(37);
    IlvGraphicEnumeration localIlvGraphicEnumeration = getElements();
    while (localIlvGraphicEnumeration.hasMoreElements())
    {
      IlvGraphic localIlvGraphic = localIlvGraphicEnumeration.nextElement();
      if ((localIlvGraphic instanceof IlvConstraintGraphic)) {
        localArrayList.add((IlvConstraintGraphic)localIlvGraphic);
      }
    }
    return localArrayList;
  }
  
  /**
   * Linear scan returning the first graphic whose constraint equals the argument. Null or no match
   * gives null.
   */
  public IlvConstraintGraphic getConstraintGraphic(IlvConstraint paramIlvConstraint)
  {
    if (paramIlvConstraint == null) {
      return null;
    }
    IlvGraphicEnumeration localIlvGraphicEnumeration = getElements();
    while (localIlvGraphicEnumeration.hasMoreElements())
    {
      IlvGraphic localIlvGraphic = localIlvGraphicEnumeration.nextElement();
      if ((localIlvGraphic instanceof IlvConstraintGraphic))
      {
        IlvConstraintGraphic localIlvConstraintGraphic = (IlvConstraintGraphic)localIlvGraphic;
        if (paramIlvConstraint.equals(localIlvConstraintGraphic.getConstraint())) {
          return localIlvConstraintGraphic;
        }
      }
    }
    return null;
  }
}
