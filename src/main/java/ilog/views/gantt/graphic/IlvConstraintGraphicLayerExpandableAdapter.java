package ilog.views.gantt.graphic;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintPropertyEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;

import java.util.Iterator;

class IlvConstraintGraphicLayerExpandableAdapter
  implements ConstraintListener
{
  private IlvGanttSheet ganttSheet;
  private IlvGanttConfiguration configuration;
  
  public IlvConstraintGraphicLayerExpandableAdapter(IlvGanttSheet paramIlvGanttSheet)
  {
    this.ganttSheet = paramIlvGanttSheet;
  }
  
  private IlvGanttConfiguration getConfiguration()
  {
    return this.configuration;
  }
  
  private IlvGanttModel getGanttModel()
  {
    IlvGanttConfiguration localIlvGanttConfiguration = getConfiguration();
    return localIlvGanttConfiguration == null ? null : localIlvGanttConfiguration.getGanttModel();
  }
  
  private IlvGanttSheet getGanttSheet()
  {
    return this.ganttSheet;
  }
  
  private IlvActivityGraphicLayer getActivityGraphicLayer()
  {
    return getGanttSheet().getActivityGraphicLayer();
  }
  
  private IlvConstraintGraphicLayer getConstraintGraphicLayer()
  {
    return getGanttSheet().getConstraintGraphicLayer();
  }
  
  private IlvManager getManager()
  {
    return ((IlvManagerView)getGanttSheet()).getManager();
  }
  
  private IlvActivityGraphic findActivityGraphic(IlvActivity paramIlvActivity)
  {
    IlvActivityGraphicLayer localIlvActivityGraphicLayer = getActivityGraphicLayer();
    return localIlvActivityGraphicLayer != null ? localIlvActivityGraphicLayer.getActivityGraphic(paramIlvActivity) : null;
  }
  
  /**
   * The old model is read before the configuration is replaced, so the graphics cleared belong to
   * the configuration being detached.
   */
  public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration paramIlvGanttConfiguration)
  {
    if (this.configuration != null)
    {
      this.configuration.removeListener(this);
      removeConstraintGraphics(getGanttModel());
    }
    this.configuration = paramIlvGanttConfiguration;
    if (this.configuration != null) {
      this.configuration.addConstraintListener(this);
    }
  }
  
  /**
   * Only clears the old model's graphics; nothing is added here for the new model.
   */
  public void ganttModelChanged(GanttModelChangedEvent paramGanttModelChangedEvent)
  {
    if (!paramGanttModelChangedEvent.isChangedEvent()) {
      return;
    }
    removeConstraintGraphics(paramGanttModelChangedEvent.getOldGanttModel());
  }
  
  /**
   * An inserted constraint gets a graphic only if both activities already have graphics. A
   * property change always triggers a full redraw, even when no graphic is found.
   */
  public void constraintChanged(ConstraintEvent paramConstraintEvent)
  {
    if ((paramConstraintEvent instanceof ConstraintInsertedEvent))
    {
      addConstraintGraphic(paramConstraintEvent.getConstraint());
    }
    else if ((paramConstraintEvent instanceof ConstraintRemovedEvent))
    {
      IlvConstraintGraphic localIlvConstraintGraphic = getGanttSheet().getConstraintGraphic(paramConstraintEvent.getConstraint());
      if (localIlvConstraintGraphic != null) {
        removeConstraintGraphic(localIlvConstraintGraphic);
      }
    }
    else if (((paramConstraintEvent instanceof ConstraintPropertyEvent)) && (((ConstraintPropertyEvent)paramConstraintEvent).isChangedEvent()))
    {
      IlvConstraintGraphic localIlvConstraintGraphic = getGanttSheet().getConstraintGraphic(paramConstraintEvent.getConstraint());
      if (localIlvConstraintGraphic != null) {
        getGanttSheet().getConstraintGraphicLayerPolicy().updateConstraintGraphic(localIlvConstraintGraphic, (ConstraintPropertyEvent)paramConstraintEvent);
      }
      getManager().reDraw();
    }
  }
  
  /**
   * Removes through the manager with a redraw rather than through the layer policy.
   */
  private void removeConstraintGraphic(IlvConstraintGraphic paramIlvConstraintGraphic)
  {
    ((IlvManagerView)getGanttSheet()).getManager().removeObject(paramIlvConstraintGraphic, true);
  }
  
  final void addConstraintGraphics(IlvGanttModel paramIlvGanttModel)
  {
    if (paramIlvGanttModel == null) {
      return;
    }
    Iterator localIterator = paramIlvGanttModel.constraintIterator();
    while (localIterator.hasNext())
    {
      IlvConstraint localIlvConstraint = (IlvConstraint)localIterator.next();
      addConstraintGraphic(localIlvConstraint);
    }
  }
  
  /**
   * The model is only checked for null. All constraint graphics are then cleared through the
   * policy, whatever the model holds.
   */
  final void removeConstraintGraphics(IlvGanttModel paramIlvGanttModel)
  {
    if (paramIlvGanttModel == null) {
      return;
    }
    getGanttSheet().getConstraintGraphicLayerPolicy().removeAllConstraintGraphics();
  }
  
  /**
   * Requires a configuration with a model. Adds links in both directions to activities that
   * already have graphics. The existence check keeps a constraint from an activity to itself from
   * being added twice.
   */
  final void addConstraintGraphics(IlvActivityGraphic paramIlvActivityGraphic)
  {
    IlvActivity localIlvActivity = paramIlvActivityGraphic.getActivity();
    IlvGanttModel localIlvGanttModel = getGanttModel();
    IlvActivityGraphicLayer localIlvActivityGraphicLayer = getActivityGraphicLayer();
    Iterator localIterator = localIlvGanttModel.constraintIteratorFromActivity(localIlvActivity);
    while (localIterator.hasNext())
    {
      IlvConstraint localIlvConstraint = (IlvConstraint)localIterator.next();
      if (getGanttSheet().getConstraintGraphic(localIlvConstraint) == null)
      {
        IlvActivityGraphic localIlvActivityGraphic = localIlvActivityGraphicLayer.getActivityGraphic(localIlvConstraint.getToActivity());
        if (localIlvActivityGraphic != null) {
          addConstraintGraphic(paramIlvActivityGraphic, localIlvActivityGraphic, localIlvConstraint);
        }
      }
    }
    localIterator = localIlvGanttModel.constraintIteratorToActivity(localIlvActivity);
    while (localIterator.hasNext())
    {
      IlvConstraint localIlvConstraint = (IlvConstraint)localIterator.next();
      if (getGanttSheet().getConstraintGraphic(localIlvConstraint) == null)
      {
        IlvActivityGraphic localIlvActivityGraphic = localIlvActivityGraphicLayer.getActivityGraphic(localIlvConstraint.getFromActivity());
        if (localIlvActivityGraphic != null) {
          addConstraintGraphic(localIlvActivityGraphic, paramIlvActivityGraphic, localIlvConstraint);
        }
      }
    }
  }
  
  private void addConstraintGraphic(IlvConstraint paramIlvConstraint)
  {
    addConstraintGraphic(findActivityGraphic(paramIlvConstraint.getFromActivity()), findActivityGraphic(paramIlvConstraint.getToActivity()), paramIlvConstraint);
  }
  
  /**
   * When either end has no graphic, nothing is created and null is returned. The link can be added
   * later through addConstraintGraphics for the activity graphic.
   */
  private IlvConstraintGraphic addConstraintGraphic(IlvActivityGraphic paramIlvActivityGraphic1, IlvActivityGraphic paramIlvActivityGraphic2, IlvConstraint paramIlvConstraint)
  {
    if ((paramIlvActivityGraphic1 == null) || (paramIlvActivityGraphic2 == null)) {
      return null;
    }
    IlvConstraintGraphic localIlvConstraintGraphic = createConstraintGraphic(paramIlvActivityGraphic1, paramIlvActivityGraphic2, paramIlvConstraint);
    getGanttSheet().getConstraintGraphicLayerPolicy().addConstraintGraphic(localIlvConstraintGraphic);
    return localIlvConstraintGraphic;
  }
  
  private IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic paramIlvActivityGraphic1, IlvActivityGraphic paramIlvActivityGraphic2, IlvConstraint paramIlvConstraint)
  {
    return getGanttSheet().getConstraintGraphicFactory().createConstraintGraphic(paramIlvActivityGraphic1, paramIlvActivityGraphic2, paramIlvConstraint);
  }
}
